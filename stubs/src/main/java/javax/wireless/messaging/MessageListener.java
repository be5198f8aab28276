/*
 * Stand-in for JSR 120 (Wireless Messaging API), which MicroEmulator lacks: told when a message
 * waits on a connection.
 */
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
