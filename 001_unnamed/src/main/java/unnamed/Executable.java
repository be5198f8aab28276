package unnamed;

/**
 * A piece of work run by its owner: a map overlay action or a toggle.
 */
public interface Executable {

    void execute();
}
