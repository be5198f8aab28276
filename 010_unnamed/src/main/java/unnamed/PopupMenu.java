package unnamed;

/**
 * A titled menu laid over a screen; fire or the left soft key sends leftCommand, the right soft
 * key rightCommand, and getLabel names the focused entry.
 */
public class PopupMenu extends Component {
    public String title;
    public int leftCommand;
    public int rightCommand;
    private String[] labels = new String[0];
    private int index;

    public PopupMenu(String title) {
        this.title = title;
        selected = false;
    }

    public void setLeftCommand(int command) {
        leftCommand = command;
    }

    public void setRightCommand(int command) {
        rightCommand = command;
    }

    public void setItems(String[] labels, int[] ids) {
        this.labels = labels;
        index = 0;
    }

    public void show() {
        selected = true;
        BasePage.refresh();
    }

    public void dismiss() {
        selected = false;
        BasePage.refresh();
    }

    public String getLabel() {
        return labels[index];
    }

    public void move(int step) {
        index = (index + step + labels.length) % labels.length;
    }

    public String[] lines() {
        String[] lines = new String[labels.length + 1];
        lines[0] = title;
        for (int i = 0; i < labels.length; i++) {
            lines[i + 1] = (i == index ? "> " : "  ") + labels[i];
        }
        return lines;
    }
}
