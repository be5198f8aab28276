/*
 * Base type for the items on a form: it keeps the state every item shares (text, enabled and
 * selectable flags, alignment, anchor, focus, a painted flag and a countdown timer) plus links to
 * neighbouring items, while subclasses supply painting, sizing and selection handling. Key and
 * command hooks default to returning false or null, so a subclass overrides only what it needs.
 */
package emailapp.widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    protected short   actionType;
    private   String  text;
    public    boolean selectable = true;
    public    boolean enabled = true;
    protected short   alignment  = 0;
    protected short   anchor = 1;
    protected boolean painted = true;
    protected boolean focused     = false;
    protected boolean highlighted = false;
    protected boolean timerRunning = false;
    /**
     * Timer period in milliseconds, since resetDeadline adds it to System.currentTimeMillis; 1000
     * until startTimer sets another.
     */
    protected int     timeout    = 1000;
    /**
     * Stays -1 until startTimer or resetDeadline first runs; stopTimer clears only the running
     * flag and leaves the last deadline.
     */
    private long      deadline   = -1;

    public CanvasForm form;
    protected Widget prevItem;
    protected Widget nextItem;

    protected int contentWidth;
    protected int contentHeight;

    public Widget leftItem = null;
    public Widget rightItem = null;

     final boolean                isEnabled()                                       { return enabled; }

     final short                  getAlignment()                                    { return alignment; }

    public final void setAlignment(short a) { alignment = a; }

    public final short getAnchor() { return anchor; }

   // Stores the given anchor.
   public final void setAnchor(short a) { anchor = a; }

    public final boolean getPainted() { return painted; }

    // The argument is ignored.
    public final void invalidate(boolean hard) {
        painted = false;
    }

     final boolean                isFocused()                                       { return focused; }

    public final void setFocused(boolean f) {
      focused = f;
    }

     final boolean                isTimerRunning()                                  { return timerRunning; }

    // The argument is ignored.
    public final void stopTimer(boolean updatePaintState) {
        timerRunning = false;
    }

   /**
    * Order matters: timeout is stored before resetDeadline, which reads it. For example a call at
    * time 5000 with 250 sets the deadline to 5250.
    */
   protected final void startTimer(int msec) {
      timerRunning = true;
      timeout = msec;
      resetDeadline();
   }

     final int                    getTimeout()                                      { return timeout; }

    public final long getDeadline() {
        return deadline;
    }

   protected final void resetDeadline() {
      deadline = System.currentTimeMillis() + timeout;
   }

     final boolean                isHighlighted()                                   { return highlighted; }

    public final String getText() { return text; }

    public final void setText(String s) { text = s; }

    public final int getContentWidth() { return contentWidth; }

    public final int getContentHeight() { return contentHeight; }

   abstract protected void      paint(Graphics g, boolean horizontal, boolean vertical);

   abstract protected void      onSelectionChanged(boolean selected);

    public boolean handleKey(int keyCode) { return false; }

   protected boolean            handleKeyReleased(int keyCode)                    { return false; }

   abstract protected int       getWidth();

   abstract protected int       getMinHeight();

   abstract protected int       getHeight();

   protected Command[] getCommands() { return null; }

   protected Command    getDefaultCommand()                                    { return null; }

   protected boolean    handleCommand(Command c)                               { return false; }

   protected void       onShow()                                               { }
   protected void       onHide()                                               { }

}
