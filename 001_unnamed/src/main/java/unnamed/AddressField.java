/*
 * Declares a text-entry item holding city, street, zip, type, label and note, plus an id and a
 * font; Window.createText returns one.
 */
package unnamed;

public interface AddressField extends Item {
    
    public String getCity();

    public void setCity(String str);

    public String getStreet();

    public int getZip();

    public void setZip(int i);

    public int getType();

    public void setStreet(String str);

    public String getLabel();

    public String getNote();

    public void setType(int i);

    public int getId();

    public void setFont(TextLayoutSource font);

    public TextLayoutSource getFont2();

}
