/*
 * Compile-time stand-in for the phone's messaging API (JSR-120), which no registry serves.
 * Only what unnamed.SmsSender uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
