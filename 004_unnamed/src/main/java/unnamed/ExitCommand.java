/*
 * A ViewNode whose save() forwards key code 14 to the widget UiManager reports as current, and
 * does so only when that widget is an OptionDialog.
 */
package unnamed;

public final class ExitCommand extends ViewNode
{
    public final void save()
    {
        Widget widget = UiManager.getCurrentItem();
        if (widget != null && (widget instanceof OptionDialog))
            ((OptionDialog)widget).onKeyPressed(14);
    }

    public ExitCommand(Controller controller, int requestCode, ResultHandler resulthandler, String s)
    {
        super(requestCode, resulthandler, s);
    }
}
