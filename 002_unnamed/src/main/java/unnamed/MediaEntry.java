package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Contains data for a single media item.
 */
public final class MediaEntry extends TypedMessage {
    /** The item's kind (song, video...). */
    public int kind = -1;
    /** Indicates that the entry is checked (in a list of check-boxes). */
    public boolean selected = false;
    /** The field that is displayed as the text of the item.*/
    public String text = null;
    /** Title of item. */
    public String title = null;
    /** Additional data such as duration... */
    public String subtitle = null;
    /** The icon that is present on the item. */
    public Image icon = null;
    /** Count value of the item. */
    public int count = 0;
    /** Index of the item. */
    public int index = 0;

    /** Construct a new media item with a specific kind.
     * @param kind The kind of the item (song, video...).
     * @param selected indicates if the MediaEntry is checked in a list of check-boxes. 
     */
    public MediaEntry(final int kind, final boolean selected) {
        // Every entry uses message type 10011. The item kind is kept separately in this class's
        // kind field.
        super(10011);
        this.kind = kind;
        this.selected = selected;
    }

    /** Construct a new media item with a specific kind.
     * @param kind The kind of the item (song, video...).
     */
    public MediaEntry(final int kind) {
        // Entries created this way start unselected.
        this(kind, false);
    }
}
