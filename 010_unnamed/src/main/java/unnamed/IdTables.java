/*
 * Holds static key-code tables and the shared settings array. Both lookups scan their table
 * linearly and stop at the first match. settings[1] is the unit index that DisplayFormat reads.
 */
package unnamed;

public final class IdTables {
    public static int ids[] = {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12};
    public static int[] clearKeys = {9,};
    public static int[] selectKeys = {10, 11, 12, 6};
    public static int[] settings = {1, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static boolean isSelectKey(int key) {
        boolean found = false;
        int i = 0;
        do {
            // The loop ends at the first match or at the end of the table, so an empty table
            // returns false.
            if (i >= IdTables.selectKeys.length || found) {
                break;
            }
            found = key == IdTables.selectKeys[i];
            i++;
        } while (true);
        return found;
    }
    
    public static boolean isClearKey(int key) {
        boolean found = false;
        int i = 0;
        do {
            if (i >= IdTables.clearKeys.length || found) {
                break;
            }
            found = key == IdTables.clearKeys[i];
            i++;
        } while (true);
        return found;
    }
}
