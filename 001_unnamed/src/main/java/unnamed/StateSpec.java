/*
 * Supplies on-state and off-state metrics by choosing the field for the given state. The off width
 * and the on height are fixed at -1 by the constructor, and getCount returns the constructor's
 * onHeight argument.
 */
package unnamed;

public final class StateSpec implements ItemMetrics
{
    private int onIndex;
    private int offIndex;
    private int onAlt;
    private int offAlt;
    private int size;
    private TextLayoutSource onImage;
    private TextLayoutSource offImage;

    public StateSpec(int onWidth, int offHeight, int onHeight, TextLayoutSource onIcon, TextLayoutSource offIcon)
    {
        this.onIndex = onWidth;
        this.offIndex = -1;
        this.onAlt = -1;
        this.offAlt = offHeight;
        this.size = onHeight;
        this.onImage = onIcon;
        this.offImage = offIcon;
    }

    public final int measureWidth(boolean isOn) { return isOn ? this.onIndex : this.offIndex; }
    public final int measureHeight(boolean isOn) { return isOn ? this.onAlt : this.offAlt; }
    public final TextLayoutSource getFont(boolean isOn) { return isOn ? this.onImage : this.offImage; }
    public final int getCount() { return this.size; }
}
