/*
 * Plays the script host for the XML plug-ins inside a MIDlet. startApp sets up the form and asks
 * the loader for a bundled file through handleEvent. The loader calls back request, which reads
 * the jar resource at once and answers through resolveRequest with the bytes, or with null when
 * the resource is missing or unreadable. The loader then calls dispatch: a non-zero code appends a
 * failure line, and code 0 hands over a DataEvent whose data is the parsed XmlNode. That node is
 * walked through NodeSetProxy method ids, using the same Call objects a script would pass.
 * register and unregister keep the registered vector in step with the node sets that are attached.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.ByteSource;
import unnamed.Callback;
import unnamed.DataEvent;
import unnamed.HostContext;
import unnamed.NodeSetProxy;
import unnamed.NodeSource;
import unnamed.XmlLoader;
import unnamed.XmlNode;

/**
 * Example host for the XML plug-ins, doing the script host's part and no more: it gives XmlLoader
 * and NodeSetProxy a context, asks the loader for a bundled XML file, shows what is dispatched
 * back and walks the document with node sets. "Malformed" loads a broken file.
 */
public class XmlHostMidlet extends MIDlet implements HostContext, CommandListener {

    static final Command MALFORMED = new Command("Malformed", Command.SCREEN, 1);
    static final Command EXIT = new Command("Exit", Command.EXIT, 2);

    final Form form = new Form("XML");
    /**
     * Holds the node sources whose node sets are attached at the moment; it is empty again once
     * dispatch has detached both of its sets.
     */
    final Vector registered = new Vector();
    private XmlLoader loader;

    protected void startApp() {
        // startApp can run again after a pause, so this guard limits setup and the first load to a
        // single run.
        if (loader == null) {
            loader = new XmlLoader(this);
            form.addCommand(MALFORMED);
            form.addCommand(EXIT);
            form.setCommandListener(this);
            Display.getDisplay(this).setCurrent(form);
            load("/sample.xml");
        }
    }

    void load(String name) {
        // Action 0 loads; the file name is its only argument, and the loader requests it with that
        // name as both key and tag.
        loader.handleEvent(0, 0, new Call(new Object[] {name}));
    }

    public void commandAction(Command c, Displayable d) {
        if (c == MALFORMED) {
            load("/broken.xml");
        } else {
            notifyDestroyed();
        }
    }

    /** Answers at once from the jar, so no request is ever outstanding for cancel. */
    public void request(String key, String tag) {
        byte[] bytes = null;
        // A missing resource gives null here and leaves bytes null, which the loader reports
        // through dispatch with a non-zero code.
        InputStream in = getClass().getResourceAsStream(key);
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                in.close();
                bytes = out.toByteArray();
            } catch (IOException e) {
                // A read error is treated like a missing resource, so the loader reports a failure
                // and gets no partial data.
                bytes = null;
            }
        }
        // Copied into a final local so the anonymous ByteSource can capture it.
        final byte[] data = bytes;
        // A null source, rather than a source returning null, is how the failure reaches the
        // loader.
        loader.resolveRequest(key, data == null ? null : new ByteSource() {
            public byte[] getBytes() {
                return data;
            }
        });
    }

    public void cancel(String key, String tag) {
    }

    public void dispatch(int eventId, int code, Object[] values) {
        // On failure values[0] is the requested key, so the line names the file that could not be
        // loaded.
        if (code != 0) {
            form.append("failed: " + values[0] + "\n");
            return;
        }
        form.append("loaded: " + values[0] + "\n");
        NodeSetProxy document = new NodeSetProxy(this);
        // The set holds the single node 0, the root element; its cursor starts before the first
        // node.
        document.attach((XmlNode) ((DataEvent) values[1]).data, new int[] {0});
        // Method 6 moves the cursor onto the next node, here the root, and later lookups act on
        // the node under the cursor.
        call(document, 6, null);
        // Method 3 with an empty path gives the names of the current node's child elements, in
        // document order.
        String[] children = (String[]) call(document, 3, "");
        form.append("root children: " + children.length + "\n");
        // Method 5 returns a DataEvent whose data is a new, separately registered node set over
        // every child element ("*").
        NodeSetProxy nodes = (NodeSetProxy) ((DataEvent) call(document, 5, "*")).data;
        while (Boolean.TRUE.equals(call(nodes, 6, null))) {
            // Method 9 is the cursor's position in the set. Because the selected children are in
            // document order too, it indexes the matching name in children. A missing attribute
            // prints as id=null.
            form.append(call(nodes, 9, null) + " " + children[((Integer) call(nodes, 9, null)).intValue()]
                    + " id=" + call(nodes, 1, "id") + " text=" + call(nodes, 2, "") + "\n");
        }
        // Both sets are detached so that each one unregisters from this host.
        nodes.detach();
        document.detach();
    }

    /**
     * Wraps a single argument, runs the method and returns its result. An unsupported call just
     * returns null.
     */
    private static Object call(NodeSetProxy nodes, int method, Object argument) {
        Call call = new Call(new Object[] {argument});
        nodes.invokeMethod(0, method, call);
        return call.result;
    }

    public Object create(String kind) {
        // Only "XMLData" gives an object, a node whose sets are made for this host.
        return "XMLData".equals(kind) ? new XmlNode(this) : null;
    }

    public void release(Object object) {
    }

    public void register(NodeSource source) {
        registered.addElement(source);
    }

    public void unregister(NodeSource source) {
        registered.removeElement(source);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** A script call with its arguments. */
    public static final class Call implements Callback {
        final Object[] arguments;
        public Object result;
        public boolean unsupported;

        public Call(Object[] arguments) {
            this.arguments = arguments;
        }

        /**
         * A slot that holds a Class is a required argument of that type. Any other slot holds a
         * default, and its class is the type to match. Example: slots {STRING_TYPE} with no
         * arguments returns false, while slots {"default"} with no arguments returns true and
         * keeps "default".
         */
        public boolean readArguments(Object[] slots) {
            for (int i = 0; i < slots.length; i++) {
                Class type = slots[i] instanceof Class ? (Class) slots[i] : slots[i].getClass();
                if (i < arguments.length && type.isInstance(arguments[i])) {
                    slots[i] = arguments[i];
                } else if (slots[i] instanceof Class) {
                    return false;
                }
            }
            return true;
        }

        public void unsupported() {
            unsupported = true;
        }

        public void setResult(Object result) {
            this.result = result;
        }
    }
}
