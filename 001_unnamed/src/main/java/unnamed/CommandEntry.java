package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A class encapsulating a menu command and its semantic action.
 */
public final class CommandEntry {

    public int index;
    public int kind;
    public Command command;

    protected CommandEntry(int index, String label, int kind) {
        // Kind 0 makes an OK command at priority 0. Any other kind makes an EXIT command at
        // priority 1.
        if (kind == 0) {
            command = new Command(label, Command.OK, 0);
        } else {
            command = new Command(label, Command.EXIT, 1);
        }

        this.index = index;
        this.kind = kind;
    }
}
