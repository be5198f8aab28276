package unnamed;

/**
 * An action on a screen: a menu row, a soft key or a button. save() carries it out.
 */
public interface Command {
    public void save();

    public String getLabel();
}
