/*
 * Stand-in for JSR 120 (Wireless Messaging API), which MicroEmulator lacks: a text SMS.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();
}
