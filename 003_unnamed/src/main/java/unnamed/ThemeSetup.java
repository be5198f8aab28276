/*
 * Extends the base theme: after the base applyTheme runs, registers fonts, a progress view and a
 * window eraser paint in the resource table under fixed keys.
 */
package unnamed;

public final class ThemeSetup extends ThemeBase {
    public final void applyTheme(ResourceTable table) {
        super.applyTheme(table);
        Object eraserPaint;
        // The eraser property picks a tiled glyph background when it equals 1 and a solid colour
        // fill for any other value.
        if (AppUtil.getIntProperty("eraser") == 1) {
            GlyphSheet glyphs = GlyphSheet.forId(105);
            eraserPaint = new TiledBackground(glyphs, true);
        } else {
            eraserPaint = new ColorFill(0x43);
        }

        BitmapFont smallWhite = new BitmapFont(110, 106);

        try {
            table.put("Font.small", smallFont);
            table.put("Font.smallBold", boldFont);
            table.put("Font.small3", smallFont);
            table.put("Font.smallWhite", smallWhite);
            table.put("PageBanner.font", smallWhite);
            table.put("ProgressUI", new ProgressView());
            table.put("CommandBar.font", smallWhite);
            table.put("PageBanner.font", smallWhite);
            table.put("TitleBanner.font", boldFont);
            table.put("Window.eraser", eraserPaint);
        } catch (Exception e) {
            return;
        }
    }
}
