/*
 * Stand-in for the "sms:" protocol of JSR 120, which MicroEmulator lacks (its Connector loads
 * org.microemu.cldc.<scheme>.Connection). A server connection "sms://:<port>" receives text
 * messages fed from a setting: the system property "sms.inbox" names a folder, and a file
 * "<port>.sms" written there is delivered as one text message to that port (its text is the
 * payload) and then deleted. deliver() feeds a message in directly.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection, Runnable {

    /** Messages waiting per port, kept while no connection has read them. */
    private static final Hashtable waiting = new Hashtable();

    private String port;
    private MessageListener listener;
    private volatile boolean open = true;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sms://:")) {
            throw new IOException("only sms:// server connections are supported: " + name);
        }
        Connection connection = new Connection();
        connection.port = name.substring("sms://:".length());
        Integer.parseInt(connection.port);
        Thread poller = new Thread(connection, "sms inbox " + connection.port);
        poller.setDaemon(true);
        poller.start();
        return connection;
    }

    /** True when a message waits for the push connection "sms://:<port>". */
    public static boolean hasWaiting(String connection) {
        Vector queue = (Vector) waiting.get(connection.substring("sms://:".length()));
        return queue != null && !queue.isEmpty();
    }

    /** Queues a text message for the port, as if it had arrived from the network. */
    public static void deliver(String port, String text) {
        synchronized (waiting) {
            Vector queue = (Vector) waiting.get(port);
            if (queue == null) {
                queue = new Vector();
                waiting.put(port, queue);
            }
            queue.addElement(text);
        }
    }

    public void run() {
        while (open) {
            String inbox = System.getProperty("sms.inbox");
            if (inbox != null) {
                File file = new File(inbox, port + ".sms");
                try {
                    if (file.isFile()) {
                        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
                        file.delete();
                        deliver(port, text);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            MessageListener target = listener;
            if (target != null && hasWaiting("sms://:" + port)) {
                target.notifyIncomingMessage(this);
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public Message receive() throws IOException {
        synchronized (waiting) {
            Vector queue = (Vector) waiting.get(port);
            if (!open || queue == null || queue.isEmpty()) {
                throw new IOException("no message waiting");
            }
            final String text = (String) queue.elementAt(0);
            queue.removeElementAt(0);
            return new TextMessage() {
                public String getPayloadText() {
                    return text;
                }

                public String getAddress() {
                    return "sms://:" + port;
                }
            };
        }
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public void close() {
        open = false;
    }
}
