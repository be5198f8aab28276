/*
 * Wraps a decoded reply map: fromHashtable takes the Integer under "responseCode" and the
 * "parameters" table, and get and put then work on that table.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The server's answer to one RemoteModelRequest: a response code (600-602 success, 603-609 and
 * 700/701 failures) and named values.
 */
public final class HessianResponse {
    public int responseCode;
    private Hashtable parameters = new Hashtable();

    public static HessianResponse fromHashtable(Hashtable table) {
        HessianResponse response = new HessianResponse();
        response.responseCode = ((Integer) table.get("responseCode")).intValue();
        Hashtable values = (Hashtable) table.get("parameters");
        // Without parameters the empty table from the field stays, so get returns null instead of
        // failing.
        if (values != null) {
            response.parameters = values;
        }
        return response;
    }

    public final Object get(String key) {
        return parameters.get(key);
    }

    public final void put(String key, Object value) {
        // Null values are skipped because Hashtable rejects them.
        if (value != null) {
            parameters.put(key, value);
        }
    }

    public final boolean isSuccess() {
        return responseCode == 600 || responseCode == 601 || responseCode == 602;
    }
}
