package unnamed;

/**
 * Adds no members; any implementation is just a ServiceLocator2.
 */
public interface ScreenContext extends ServiceLocator2 {
    
}
