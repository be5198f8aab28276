package emailapp.xml;

/** A place in an XML text: the content of the element last found, and the offset after it. */
public final class XmlCursor {
    public String text = "";
    public int offset = -1;
}
