/*
 * Sends one text message on its own thread and reports the result through static flags on the
 * controller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
	private final Ticker controller;

	SmsSender(Ticker controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		MessageConnection conn = null;
		try {
			conn = ((MessageConnection) Connector.open(new StringBuffer().append("sms://").append((String) null).toString()));
			TextMessage message = (TextMessage) conn.
					newMessage("text");
			message.setPayloadText(null);
			conn.send(message);
			conn.close();
			Ticker.setPending(controller, true);

		} catch (Exception exception) {
			try {
				// Any failure sets cancelled and closes the connection if it was opened; the
				// finally block still sets pending, so pending ends up true on both paths.
				Ticker.setCancelled(controller, true);
				if (conn != null) conn.close();
				return;
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
				return;
			}
		} finally {
			Ticker.setPending(controller, true);
			System.gc();
		}
	}
}
