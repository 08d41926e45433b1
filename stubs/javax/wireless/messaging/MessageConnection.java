/*
 * Compile-time stand-in for the phone's messaging API (JSR-120), which no registry serves.
 * Only what unnamed.SmsSender uses. Nothing implements it under the emulator: opening an
 * "sms://" connection fails, so no message is ever sent.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
