/*
 * Builds JAD property lines for a test run from src/main/jad/app.jad. It drops MIDlet- keys and
 * any key an override names, swaps 18002 for the port, then appends the overrides.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/** The part's own JAD properties, with the music server on the given loopback port. */
final class Jad {
    static String[] lines(int port, String... overrides) throws Exception {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new FileReader("src/main/jad/app.jad"));
        for (String line; (line = in.readLine()) != null;) {
            // A line without a colon makes substring throw.
            String key = line.substring(0, line.indexOf(':'));
            boolean overridden = false;
            for (String o : overrides) {
                // Matches the key plus its colon, so an override for a longer key sharing this
                // prefix does not drop this line.
                overridden |= o.startsWith(key + ":");
            }
            if (!key.startsWith("MIDlet-") && !overridden) {
                lines.add(line.replace("18002", String.valueOf(port)));
            }
        }
        in.close();
        for (String o : overrides) {
            lines.add(o);
        }
        return lines.toArray(new String[0]);
    }
}
