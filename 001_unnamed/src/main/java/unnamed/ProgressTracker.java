/*
 * Advances a simulated progress value from 0 to 100 on each event of value 52 that the base widget
 * does not consume, slowing down as it nears the end, and maps that progress into the range
 * minLevel to maxLevel.
 */
package unnamed;

public final class ProgressTracker extends AbstractWidget
implements Panel
{
    public int minLevel = 0;
    public int maxLevel = 100;
    public int progress = 0;

    public int value = 0;

    public int tick = 0;

    public int step = 1;

    protected ProgressTracker(AbstractListener itemId, Window listener)
    {
        super(2, listener);

        setFontStyle(listener.getSelected());
        setLayoutManager(itemId);
    }

    public final boolean handleEvent(ActionEvent sender)
    {
        boolean handled = super.handleEvent(sender);

        if (!handled)
        {
            // step becomes 100 divided by the remaining percent, capped at 20, and tick restarts.
            // At progress 50 the bar moves on every second event; from progress 96 onward it moves
            // only on every twentieth.
            if ((sender.value == 52) && (this.tick % this.step == 0))
            {
                int rest = 100 - this.progress;

                if (rest > 0)
                {
                    this.step = (100 / rest);
                    this.tick = 0;
                }
                if (this.step > 20) {
                    this.step = 20;
                }
                this.progress += 1;
                if (this.progress > 100) {
                    this.progress = 100;
                }
                // With minLevel 0, maxLevel 200 and progress 30, value becomes 60.
                this.value = (this.minLevel + this.progress * (this.maxLevel - this.minLevel) / 100);

                invalidate();
                repaint();

                handled = true;
            }
            this.tick += 1;
        }
        return handled;
    }
}
