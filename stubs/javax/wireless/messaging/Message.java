/*
 * Compile-time stand-in for the phone's messaging API (JSR-120), which no registry serves.
 * Only what unnamed.SmsSender uses. No implementation exists under the emulator, so
 * Connector.open("sms://...") fails there and every SMS purchase ends unpaid.
 */
package javax.wireless.messaging;

public interface Message {
}
