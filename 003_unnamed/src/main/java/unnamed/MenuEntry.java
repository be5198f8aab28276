/*
 * A menu record parsed from a TokenReader in a fixed order: id, three strings, order, four flags
 * and a trailing image, so the data must list them exactly so; a zero image length leaves icon
 * null.
 */
package unnamed;

public final class MenuEntry {
    public GlyphSheet icon;
    public String title;
    public String subtitle;
    public String description;
    public int id;
    public int order;
    public boolean enabled;
    public boolean visible;
    public boolean selectable;
    public boolean checked;

    public MenuEntry(final TokenReader tokenReader) {
        this.id = tokenReader.readInt();
        this.title = tokenReader.readString();
        this.subtitle = tokenReader.readString();
        this.description = tokenReader.readString();
        this.order = tokenReader.readInt();
        this.enabled = tokenReader.readBoolean();
        this.visible = tokenReader.readBoolean();
        this.selectable = tokenReader.readBoolean();
        this.checked = tokenReader.readBoolean();
        this.icon = tokenReader.readImage();
    }
}
