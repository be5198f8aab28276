/*
 * Declares a DataSource subtype that adds no members of its own.
 */
package unnamed;

public interface ExtendedHandler extends DataSource {
}
/* @(#)ExtendedHandler.java */
