package unnamed;

/**
 * Where a result list came from.
 */
public class ListSource {
}
