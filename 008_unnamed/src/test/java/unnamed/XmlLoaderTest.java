/*
 * Feeds the loader documents through the real load, request and resolve path, with a recording
 * host, then checks the parsed XmlNode or the failure it dispatched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import example.XmlHostMidlet.Call;

public class XmlLoaderTest {

    private final RecordingHost host = new RecordingHost();
    private final XmlLoader loader = new XmlLoader(host);

    private XmlNode parse(String xml) throws Exception {
        return parse(xml.getBytes("UTF-8"));
    }

    private XmlNode parse(final byte[] bytes) {
        // The load must come first, because an answer for a key that is not pending is ignored.
        loader.handleEvent(0, 0, new Call(new Object[] {"doc"}));
        loader.resolveRequest("doc", new ByteSource() {
            public byte[] getBytes() {
                return bytes;
            }
        });
        // Code 1 is a failure, dispatched with the key and 0 as its values.
        if (host.dispatchedCode == 1) {
            assertEquals(Arrays.asList("doc", Integer.valueOf(0)), Arrays.asList(host.dispatched));
            return null;
        }
        assertEquals(0, host.dispatchedCode);
        assertEquals("doc", host.dispatched[0]);
        return (XmlNode) ((DataEvent) host.dispatched[1]).data;
    }

    @Test
    public void loadCancelsThePreviousRequestCancelCancelsAndOtherActionsAreRejected() {
        loader.handleEvent(0, 0, new Call(new Object[] {"a"}));
        loader.handleEvent(0, 0, new Call(new Object[] {"b"}));
        loader.handleEvent(0, 1, new Call(new Object[] {}));
        Call other = new Call(new Object[] {});
        loader.handleEvent(0, 2, other);
        // The second load cancels the pending first one, and action 1 cancels the current load.
        // Key and tag are equal throughout.
        assertEquals(Arrays.asList("request a a", "cancel a a", "request b b", "cancel b b"), host.calls);
        assertTrue(other.unsupported);

        // With no argument, the key and tag fall back to DEFAULT_KEY.
        loader.handleEvent(0, 0, new Call(new Object[] {}));
        assertEquals("request default default", host.calls.lastElement());
    }

    @Test
    public void parsesMarkupReferencesCommentsCdataAndLineEnds() throws Exception {
        // Covers a byte order mark, the declaration, a DOCTYPE with an internal subset, references
        // in both quote styles, character references, CRLF and lone CR, a comment, CDATA, and
        // multi-byte UTF-8, including a character outside the BMP.
        XmlNode doc = parse("\uFEFF<?xml version=\"1.0\"?>\r\n<!DOCTYPE a [<!ENTITY x \"y\">]>\r\n"
                + "<a k=\"&quot;v&apos;\" j='\"'>x&#x41;&#66;\r\ny<!-- c --><![CDATA[&lt;]]>\r<b/>&amp;&lt;&gt;\u00e9\u20ac\ud83d\ude00</a>");
        assertEquals("\"v'", doc.lookupValue(0, "k"));
        assertEquals("\"", doc.lookupValue(0, "j"));
        // Traced: "x", then A from &#x41; and B from &#66;, then CRLF becomes \n, then "y". The
        // comment is dropped, the CDATA keeps &lt; as written, the lone CR becomes \n, the empty b
        // adds nothing, and &amp;&lt;&gt; become &<>.
        assertEquals("xAB\ny&lt;\n&<>\u00e9\u20ac\ud83d\ude00", doc.lookupText(-1, "a"));
        assertEquals(Arrays.asList("b"), Arrays.asList(doc.lookupChildren(0, "")));
        assertEquals("doc", doc.key);
        // The single ISO-8859-1 byte for é, which is not valid UTF-8, still decodes to é.
        assertEquals("\u00e9", parse("<a>\u00e9</a>".getBytes("ISO-8859-1")).lookupText(-1, "a"));
    }

    @Test(timeout = 10000)
    public void failuresAndStrayAnswersAreReportedOrIgnored() throws Exception {
        // In order: an unquoted attribute value, a tag cut off at the end, and a malformed comment
        // opener are each reported as failures.
        assertNull(parse("<a><b x=1/></a>"));
        assertNull(parse("<a>x<"));
        assertNull(parse("<a><!-x</a>"));
        // Input with a zero byte before each markup character fails too, as does empty input
        // below.
        assertNull(parse(new byte[] {-2, -1, 0, '<', 0, 'a', 0, '/', 0, '>'}));
        assertNull(parse(new byte[0]));

        loader.handleEvent(0, 0, new Call(new Object[] {"doc"}));
        // A null answer to the pending request is reported as a failure.
        loader.resolveRequest("doc", null);
        assertEquals(1, host.dispatchedCode);

        host.dispatchedCode = -1;
        // The request was already answered, so this stray answer dispatches nothing.
        loader.resolveRequest("doc", null);
        loader.handleEvent(0, 0, new Call(new Object[] {"doc"}));
        // Answers for a key other than the pending one are ignored as well.
        loader.resolveRequest("other", null);
        assertEquals(-1, host.dispatchedCode);
    }
}
