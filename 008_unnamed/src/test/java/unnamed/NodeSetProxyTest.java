/*
 * Drives a node set only through invokeMethod ids, the way a script would, over a small built
 * document. It checks cursor moves, count and index, then lookups and selection. The host records
 * every register and unregister.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import example.XmlHostMidlet.Call;

public class NodeSetProxyTest {

    private final RecordingHost host = new RecordingHost();

    /**
     * An unsupported call comes back as the string "unsupported" so assertions can compare it
     * directly.
     */
    private static Object call(NodeSetProxy nodes, int method, Object... arguments) {
        Call call = new Call(arguments);
        nodes.invokeMethod(0, method, call);
        return call.unsupported ? "unsupported" : call.result;
    }

    private XmlNode document() {
        // Ids: list 0, item 1 (id 1, "one"), item 2 (id 2, "two") and end 3, all children of list.
        XmlNode doc = new XmlNode(host);
        doc.startElement("list");
        doc.startElement("item");
        doc.addAttribute("id", "1");
        doc.addText("one");
        doc.endElement();
        doc.startElement("item");
        doc.addAttribute("id", "2");
        doc.addText("two");
        doc.endElement();
        doc.startElement("end");
        doc.endElement();
        doc.endElement();
        doc.finish();
        return doc;
    }

    @Test
    public void cursorMovesOverTheAttachedNodes() {
        NodeSetProxy nodes = new NodeSetProxy(host);
        nodes.attach(document(), new int[] {1, 2});
        assertEquals(Integer.valueOf(2), call(nodes, 8));
        // Before the first advance the cursor is at -1.
        assertEquals(Integer.valueOf(-1), call(nodes, 9));
        assertEquals(Boolean.TRUE, call(nodes, 6));
        assertEquals("1", call(nodes, 1, "id"));
        assertEquals(Boolean.TRUE, call(nodes, 6));
        // Advancing past the last node returns FALSE, and the cursor stays on position 1, as the
        // next line shows.
        assertEquals(Boolean.FALSE, call(nodes, 6));
        assertEquals(Integer.valueOf(1), call(nodes, 9));
        assertEquals("two", call(nodes, 2, ""));
        // Method 7 moves the cursor back before the first node.
        call(nodes, 7);
        assertEquals(Integer.valueOf(-1), call(nodes, 9));
        assertEquals(Boolean.TRUE, call(nodes, 10, Integer.valueOf(1)));
        // Method 10 moves to a given position; position 2 is out of range, so it returns FALSE and
        // the cursor stays at 1.
        assertEquals(Boolean.FALSE, call(nodes, 10, Integer.valueOf(2)));
        assertEquals(Integer.valueOf(1), call(nodes, 9));
        assertEquals("unsupported", call(nodes, 11));
    }

    @Test
    public void lookupsSelectionAndRegistration() {
        NodeSetProxy root = new NodeSetProxy(host);
        root.attach(document(), new int[] {0});
        // Puts the cursor on the root so that the lookups below act on it.
        call(root, 6);
        assertEquals(Arrays.asList("one", "two"), Arrays.asList((String[]) call(root, 0, "item")));
        assertEquals(Arrays.asList("item", "item", "end"), Arrays.asList((String[]) call(root, 3, "")));
        // Method 4 tells whether the path reaches any element.
        assertEquals(Boolean.TRUE, call(root, 4, "end"));
        assertEquals(Boolean.FALSE, call(root, 4, "missing"));
        NodeSetProxy items = (NodeSetProxy) ((DataEvent) call(root, 5, "item")).data;
        assertEquals(Integer.valueOf(2), call(items, 8));
        items.detach();
        root.detach();
        // Each attach, including the one inside select, registers once, and each detach
        // unregisters once.
        assertEquals(Arrays.asList("register", "register", "unregister", "unregister"), host.calls);
    }
}
