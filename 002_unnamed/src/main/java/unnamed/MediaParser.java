package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds information retrieved from the server.
 */
public abstract class MediaParser {
    
    /**
     * Specifies the dimensions of the icon.
     */
    public static final int IMAGE_SIZE = 
            AppProperties.requireInt("Mspot-ImageSize");

    public String text;

    public String title;
    public String subtitle;
    
    public int count;
    public int index;
    public String url;
    public Image icon;

    public int kind;
    public int selected;

    /**
     * Clears all fields.
     */
    public void reset() {
        // -1 marks an unset number and null an unset reference.
        this.text = null;

        this.title = null;
        this.subtitle = null;

        this.count = -1;
        this.index = -1;
        this.url = null;
        this.icon = null;

        this.kind = -1;
        this.selected = -1;
    }

    /**
     * Fields start at 0 and null, not -1, until reset is called. Loading this class reads
     * Mspot-ImageSize, which throws if the MIDlet is not yet set or the property is absent.
     */
    public MediaParser() {
    }
}
