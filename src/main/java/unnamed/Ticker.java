/*
 * Drives a repeated send through SmsSender: start2 launches one send and marks the ticker active,
 * the static setters record that the send finished or was cancelled, and tick acts only once both
 * active and pending are set, either starting the next send until the host's sentCount reaches
 * totalCount or passing the stored action, or -1 on cancel, to the host's onAction.
 */
package unnamed;

public final class Ticker {

	private GameContext host;

	private boolean pending;

	private String text;

	private boolean cancelled;

	private boolean active;

	private int count;

	Ticker(GameContext app) {
		this.host = app;
	}

	public final boolean onEvent(int type) {
		switch (type) {
		case 0:
			return false;
		case 1:
			this.text = null;
			return false;
		}
		return true;
	}

	final void tick() {
		if (!this.active || !this.pending) {
			return;
		}
		if (!this.cancelled) {
			this.host.sentCount++;
			if (this.host.sentCount < this.host.totalCount) {
				this.pending = false;
				this.cancelled = false;
				this.active = false;
				start2(this.count);
				return;
			}
			this.host.onAction(this.count);
		} else {
			this.host.onAction(-1);
		}
		this.pending = false;
		this.cancelled = false;
		this.active = false;
	}

	final void start2(int action) {
		GameContext.tipActive = true;
		Game.pauseMusic();
		new SmsSender(this).start();
		this.count = action;
		this.active = true;
	}

	/**
	 * Both setters store true whatever the second argument is.
	 */
	static boolean setPending(Ticker ticker, boolean callback) {
		return ticker.pending = true;
	}

	static boolean setCancelled(Ticker ticker, boolean value) {
		return ticker.cancelled = true;
	}
}
