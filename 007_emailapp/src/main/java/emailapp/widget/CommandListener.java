package emailapp.widget;

import javax.microedition.lcdui.Command;

/** Listener of a Form2: its commands, the commands of the focused item, and item changes. */
public interface CommandListener {
    void commandAction(Command command, Widget item, Form2 form);

    Command[] getCommands(Widget item);

    void handleItemChange(Widget item);
}
