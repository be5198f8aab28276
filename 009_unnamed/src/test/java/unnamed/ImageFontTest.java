/*
 * Checks ImageFont with real and built fonts. glyphs turns characters into glyph indexes by
 * subtracting 33, matching the game's font. The first test loads font 1 through ResourceBank,
 * measures "FULL" and counts lit pixels after drawing it. The second builds fonts with and without
 * kerning and checks pair spacing and clipping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.MonkeyApp;
import testkit.Emulator;

public class ImageFontTest {

    private static byte[] glyphs(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (s.charAt(i) - 33);
        }
        return b;
    }

    @Test
    public void fontFromResourceBankDrawsAndMeasuresText() throws Exception {
        Emulator.start(MonkeyApp.class);
        ImageFont font = ImageFont.loadFont(new ResourceBank(), 1, 1);
        byte[] text = glyphs("FULL");
        // Fits the rule seen in the second test, n*(w+1)-1 for n glyphs of width w with a 1-pixel
        // gap: 4*9-1 is 35.
        assertEquals(4 * 9 - 1, font.measureText(text, 0, text.length));

        Image image = Image.createImage(60, 20);
        // The new Graphics draws in black by default, so the image is cleared to black and any
        // pixel that is not black afterwards came from a glyph.
        image.getGraphics().fillRect(0, 0, 60, 20);
        // Centred on (30, 10), the middle of the 60x20 image.
        font.drawText(image.getGraphics(), text, 0, text.length, 30, 10,
                ImageFont.DRAW_HCENTER | ImageFont.DRAW_VCENTER);
        int[] row = new int[60 * 20];
        image.getRGB(row, 0, 60, 0, 0, 60, 20);
        int lit = 0;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xFFFFFF) != 0) {
                lit++;
            }
        }
        assertTrue("glyph pixels drawn: " + lit, lit > 10);
    }

    @Test
    public void variableFontKernsPairsAndStopsAtNegativeBytes() {
        int[][] frames = new int[60][];
        for (int i = 0; i < frames.length; i++) {
            // Every one of the 60 glyphs gets the same frame; the measurements below show a width
            // of 6.
            frames[i] = new int[] {0, 0, 6};
        }
        ImageFont kerned = ImageFont.createVariable(null, 10, 1, (byte) 0, 60, frames, true);
        ImageFont plain = ImageFont.createVariable(null, 10, 1, (byte) 0, 60, frames, false);
        byte[] at = glyphs("AT");
        // Without kerning, two 6-wide glyphs with a 1-pixel gap measure 13.
        assertEquals(6 + 1 + 6, plain.measureText(at, 0, 2));
        // With kerning on, the pair "AT" is drawn 2 pixels tighter, measuring 11.
        assertEquals(6 + 1 + 6 - 2, kerned.measureText(at, 0, 2));
        byte[] cut = {glyphs("A")[0], glyphs("T")[0], -1, glyphs("A")[0]};
        // The -1 byte ends the text, so only the two glyphs before it count.
        assertEquals(2, kerned.clipLength(cut, 0, 4));
    }
}
