/*
 * Soft-key command that keeps its label and internal id alongside an lcdui Command whose type is
 * derived from that id; subclasses supply the action in execute.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public abstract class SoftKeyCommand extends Command {
    public String label;
    public int keyCode;
    public int extra;

    public SoftKeyCommand(String name, int command) {
        this(name, command, 0);
    }

    public SoftKeyCommand(String name, int command, int extra) {
        super(name, toCommandType(command), 0);
        label = name;
        keyCode = command;
        this.extra = extra;
    }

    public abstract void execute();

    public String toString() {
        return label;
    }

    // Maps an internal command id to an lcdui Command type (OK, BACK, CANCEL, EXIT or SCREEN).
    private static int toCommandType(int command) {
        // Ids other than the six listed map to SCREEN, and every command is given priority 0.
        switch (command) {
            case 65542:
            case 65546:
                return 4;
            case 65543:
            case 65548:
                return 2;
            case 65547:
                return 3;
            case 65549:
                return 7;
            default:
                return 1;
        }
    }
}
