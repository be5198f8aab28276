/*
 * A five-icon rating control holding a FixedPoint level; digit commands and two step commands
 * change the level, and paint draws full, half and empty icons from frames 0, 1 and 2 of one
 * sprite sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DifficultyItem extends Component {
    private SpriteSheet bar;
    public FixedPoint level;

    public DifficultyItem(final FixedPoint level, final boolean focusable) {
        super(focusable);
        this.level = level;
        // The sheet from image 104 supplies the three frames paint uses, and the width fits five
        // cells side by side.
        this.bar = new SpriteSheet(GlyphSheet.load(104), 1, 3);
        this.bounds.set(0, 0, this.bar.cellWidth * 5, this.bar.cellHeight);
    }

    public final boolean handleCommand(final int id, final Object args) {
        switch (id) {
            default:
                return false;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
                final int digit;
                // Command ids 49 to 53 are the characters '1' to '5', so subtracting 48 gives the
                // level; id 51 sets level 3. The command is consumed even when the level does not
                // change.
                if ((digit = id - 48) != this.level.intPart()) {
                    this.level = FixedPoint.fromInt(digit);
                    return true;
                }
                return true;
            case 65540:
            case 65541:
                final int intPart;
                final int clamp;
                // A step that would leave 1..5 makes the clamped value differ, so the command
                // returns false and the level stays; from level 5, 65541 is rejected. The fraction
                // is dropped, so 2.5 stepped by 65541 becomes 3.
                if ((clamp = AppUtil.clamp(intPart = this.level.intPart() + ((id == 65540) ? -1 : 1), 1, 5)) == intPart) {
                    this.level = FixedPoint.fromInt(clamp);
                    return true;
                }
                return false;
        }
    }

    // Draws five icons: full, half (fraction of at least 0.5) or empty.
    public final void paint(final Graphics graphics) {
        final int intPart = this.level.intPart();
        final int hundredths = this.level.hundredths();
        int x = this.bounds.x;
        int y = this.bounds.y;
        for (int i = 0; i < 5; ++i) {
            SpriteSheet bar;
            int frame;
            // With level 2.5 this draws two full icons, a half icon at index 2, and two empty
            // ones.
            if (i < intPart) {
                bar = this.bar;
                frame = 0;
            } else if (i == intPart && hundredths >= 50) {
                bar = this.bar;
                frame = 1;
            } else {
                bar = this.bar;
                frame = 2;
            }
            bar.setFrame(frame);
            this.bar.dragTo(x, y);
            this.bar.paint(graphics);
            x += this.bar.cellWidth;
        }
    }
}
