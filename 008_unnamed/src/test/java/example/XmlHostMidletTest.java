/*
 * Starts the example host in the emulator and reads back everything its form shows. It checks the
 * walk of the bundled file, that no node source stays registered, and that Malformed adds a
 * failure line.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import testkit.Emulator;

public class XmlHostMidletTest {

    /**
     * Each Form.append of a string adds a StringItem, so joining their texts rebuilds what the
     * form shows.
     */
    private static String shown(XmlHostMidlet host) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < host.form.size(); i++) {
            text.append(((StringItem) host.form.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void exampleParsesBundledFileWalksItAndShowsTheFailureOfABrokenOne() throws Exception {
        XmlHostMidlet host = (XmlHostMidlet) Emulator.start(XmlHostMidlet.class);
        assertEquals("loaded: /sample.xml\n"
                + "root children: 3\n"
                + "0 book id=b1 text=Tom & Jerry <3> AB \"q\" 'a'\n"
                + "1 book id=b2 text=<raw> & text\n"
                + "2 note id=null text=\n", shown(host));
        // Both node sets made in dispatch have been detached by now.
        assertTrue(host.registered.isEmpty());

        // Because the host answers requests at once, the failure line is already shown when this
        // returns.
        Emulator.display().commandAction(XmlHostMidlet.MALFORMED, host.form);
        assertTrue(shown(host), shown(host).endsWith("failed: /broken.xml\n"));
    }
}
