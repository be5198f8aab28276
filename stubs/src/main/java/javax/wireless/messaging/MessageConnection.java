/*
 * Stand-in for JSR 120 (Wireless Messaging API), which MicroEmulator lacks: an sms:// connection
 * (org.microemu.cldc.sms.Connection serves the scheme).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message receive() throws IOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
