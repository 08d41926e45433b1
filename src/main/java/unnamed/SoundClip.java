/*
 * Wraps one MIDP media Player loaded from a resource and prepared ahead of time, so play can start
 * without delay. If the resource is missing or creating the player fails, the player stays null,
 * and then play, stop and close do nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundClip {

    private Player player;

    public SoundClip() {
    }

    /**
     * Realizing and prefetching at load time moves the costly setup out of play. loop goes to
     * setLoopCount, where -1 means repeat without end. Exceptions are printed rather than thrown.
     */
    public SoundClip(String filename, String type, int loop) {
        try {
            InputStream is;
            if ((is = getClass().getResourceAsStream(filename)) == null) {
                System.out.println(new StringBuffer().append("Error Loading Sound File : ").append(filename).toString());
                return;
            }
            this.player = Manager.createPlayer(is, type);
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(loop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void play() {
        try {
            // REALIZED and PREFETCHED are the only states from which start is issued here.
            if (this.player != null && this.player.getState() == Player.REALIZED) {
                this.player.start();
            } else if (this.player != null && this.player.getState() == Player.PREFETCHED) {
                this.player.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        try {
            // Stop is called only while playing.
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the player for good; after close, play and stop do nothing for this instance.
     * System.gc runs even when there was no player.
     */
    public final void close() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
            System.gc();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
}
