package emailapp.widget;

import javax.microedition.lcdui.Command;

/** Listener of a CanvasForm: its commands, the commands of the focused item, and item changes. */
public interface CommandListener {
    void commandAction(Command command, Widget item, CanvasForm form);

    Command[] getCommands(Widget item);

    void handleItemChange(Widget item);
}
