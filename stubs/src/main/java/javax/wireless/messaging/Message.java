/*
 * Stand-in for JSR 120 (Wireless Messaging API), which MicroEmulator lacks: only the members the
 * parts call. A message that arrived on an sms:// connection.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
