package unnamed;

/**
 * Loads the table of fonts, colours and painters that Resources serves.
 */
public interface ResourceSource {
    ResourceTable load();
}
