/*
 * Builds a ResourceTable. load turns each palette entry into a Color, kept in the order given, and
 * then calls applyTheme to add fonts and painters. Subclasses extend applyTheme, and the two font
 * fields are set only once load has run.
 */
package unnamed;

/**
 * The theme: the colour palette, the two fonts and the shared painters and renderers. Subclasses
 * add their entries in applyTheme.
 */
public abstract class ThemeBase implements ResourceSource {
    /**
     * Seventy-one RGB values read by index through ResourceTable.getColor, so reordering them
     * changes every colour taken by number.
     */
    private static final int[] PALETTE = {
        0xe06000, 0xffffff, 0xe0e0e0, 0xffffff, 0x303040, 0x505060, 0xffcc00, 0x304060, // 0-7
        0x101828, 0x8090b0, 0x8090b0, 0x202030, 0x202030, 0x202030, 0x202030, 0x202030, // 8-15
        0x202030, 0x404050, 0x303040, 0x8090b0, 0xc0d0f0, 0xffffff, 0x203050, 0x101828, // 16-23
        0xffffff, 0x405070, 0x203050, 0x202030, 0x202030, 0x202030, 0x202030, 0x202030, // 24-31
        0x202030, 0x8090b0, 0x283048, 0xc0d0f0, 0x101828, 0xffffff, 0x202030, 0x8090b0, // 32-39
        0x202030, 0x202030, 0xffcc00, 0x405070, 0x202030, 0x202030, 0x202030, 0x202030, // 40-47
        0x202030, 0x202030, 0x202030, 0xffcc00, 0x405070, 0x283048, 0x202030, 0x405070, // 48-55
        0x203050, 0xffcc00, 0x506890, 0x304060, 0x8090b0, 0x8090b0, 0x101828, 0x101828, // 56-63
        0xa0b0d0, 0xffffff, 0x8090b0, 0x181c28, 0x202030, 0x283048, 0x101828            // 64-70
    };

    public BitmapFont smallFont;
    public BitmapFont boldFont;

    public final ResourceTable load() {
        // Each load makes new Color objects, so every table owns its palette.
        Color[] colors = new Color[PALETTE.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = new Color(PALETTE[i]);
        }
        ResourceTable table = new ResourceTable(colors);
        applyTheme(table);
        return table;
    }

    public void applyTheme(ResourceTable table) {
        smallFont = new BitmapFont(111, 107);
        boldFont = new BitmapFont(112, 108);
        table.put("Font.bold", boldFont);
        // One font object serves both the popup menu key and the notice key.
        BitmapFont white = new BitmapFont(110, 106);
        table.put("PopupMenu.font", white);
        table.put("Notice.font", white);
        table.put("ScrollBarUI", new ScrollBarRenderer());
        // The width is stored as a string, unlike the other entries.
        table.put("ScrollBar.width", "4");
        table.put("IconCellRenderer.highlighter", new FocusFrameRenderer());
        table.put("TextCellRenderer.highlighter", new ColorHighlighter(42, 43, 1));
    }
}
