/*
 * Wraps a media Player: setVolume records a level and applies it through the player's
 * VolumeControl, stop halts playback, and release frees the player. A MediaException from stopping
 * is printed, not thrown.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    public Player player;
      private byte volume = 100;

    private VolumeControl volumeControl;


    /**
     * The level is stored even when there is no player. The VolumeControl is looked up again
     * whenever a player exists; otherwise the last one found is reused.
     */
    public final void setVolume(int level) {
        this.volume = (byte)level;
        if (this.player != null) {
            this.volumeControl = ((VolumeControl)this.player.getControl("VolumeControl"));

        }
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(this.volume);

        }
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();

            } catch (MediaException ex) {
                ex.printStackTrace();

            }
        }
    }


    /**
     * Deallocates, closes and drops the player, then asks for garbage collection and waits 20 ms
     * before returning.
     */
    public final void release() {
        if (this.player != null) {
            this.player.deallocate();
            this.player.close();
            this.player = null;

        }
        System.gc();
        try {
            Thread.sleep(20L);

        } catch (InterruptedException ex) {
            ex.printStackTrace();

        }
    }



}
