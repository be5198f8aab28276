/*
 * Declares a pack step, size queries and a TileRequest getter and setter.
 */
package unnamed;

public interface TxSession {
    void pack();
    int getWidth();
    int getHeight();
    TileRequest getRequest();
    void setRequest(TileRequest caller);
}
