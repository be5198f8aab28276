package unnamed;

/**
 * Where spoken prompts get their position from.
 */
public class LocationSource {
}
