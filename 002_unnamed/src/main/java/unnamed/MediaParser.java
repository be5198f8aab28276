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

    /** Tag values of the last parse; durations in seconds, sizes in bytes. */
    public String artist;
    public String album;
    public String remixer;
    public Image albumArt;
    public int duration;
    public int bitrate;
    public int dataSize;
    public int tagSize;
    /** "mp4" for MP4 files; dataOffset is where the media data starts. */
    public String format;
    public int dataOffset;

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

        this.artist = null;
        this.album = null;
        this.remixer = null;
        this.albumArt = null;
        this.duration = 0;
        this.bitrate = 0;
        this.dataSize = 0;
        this.tagSize = 0;
        this.format = null;
        this.dataOffset = 0;
    }

    /**
     * Fields start at 0 and null, not -1, until reset is called. Loading this class reads
     * Mspot-ImageSize, which throws if the MIDlet is not yet set or the property is absent.
     */
    public MediaParser() {
    }
}
