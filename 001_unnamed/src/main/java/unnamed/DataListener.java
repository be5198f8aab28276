package unnamed;

/**
 * Told to rebuild its softkey commands when a toggle changed (ResultListController).
 */
public interface DataListener {

    void rebuildCommands();
}
