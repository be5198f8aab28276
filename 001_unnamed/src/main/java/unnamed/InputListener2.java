package unnamed;

/**
 * Marker interface extending DataSource.
 */
public interface InputListener2 extends DataSource
{
}
