/*
 * Declares one int-returning count method for implementing types to provide.
 */
package unnamed;

public interface Sized
{
    public int count();
}
