/*
 * Runs the MIDlet's life cycle. The first startApp reads the device, loads the saved store, builds
 * the GameCanvas and sets state 2 so the splash shows; later calls only restart the canvas.
 * showSoundSet and showCover move GameCanvas.state to 1 and 3, and showCover turns the sound
 * prompt's volume into the stored setting. playMusic and stopMusic share the one static
 * SoundPlayer, so starting a track always stops the previous one first.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CardData;
import unnamed.DeviceInfo;
import unnamed.MapScreen;
import unnamed.RecordStorage;
import unnamed.SoundPlayer;
import unnamed.SplashScreen;

/**
 * The MIDlet: builds the canvas on the first start, switches between the top screens and plays
 * the music.
 */
public final class Main extends MIDlet {

    /**
     * Set in the constructor so other classes can reach the MIDlet; Config.leave, for one, calls
     * Main.self.stopMusic.
     */
    public static Main self;
    public static SoundPlayer music;
    /**
     * startApp runs again after every resume, and this flag keeps the setup to the first call.
     */
    private boolean started;

    public Main() {
        self = this;
    }

    protected void startApp() {
        if (!started) {
            started = true;
            // Runs before the canvas is built, so the soft-key codes and the sound check are
            // already set.
            DeviceInfo.init(this);
            // A new store owns card 1 and has the sound off.
            if (!RecordStorage.loadData() || CardData.cardIds == null) {
                CardData.cardIds = new short[] {1};
                CardData.selectedCard = 1;
            }
            // Volume 80 when the stored setting is on, 0 otherwise; showCover later reads a volume
            // above 0 as sound on.
            CardData.musicVolume = (short) (RecordStorage.soundEnabled ? 80 : 0);
            new GameCanvas(Display.getDisplay(this));
            // The screen size is read only once the canvas exists, and Config uses it as the size
            // of one level cell.
            DeviceInfo.screenWidth = GameCanvas.instance.getWidth();
            DeviceInfo.screenHeight = GameCanvas.instance.getHeight();
            GameCanvas.instance.splashScreen = new SplashScreen();
            GameCanvas.state = 2;
        }
        // Reached on every start, first or resumed.
        GameCanvas.instance.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // The music is stopped and the store saved before the canvas stops and the MIDlet reports
        // itself destroyed.
        stopMusic();
        RecordStorage.saveData();
        GameCanvas.instance.stop();
        notifyDestroyed();
    }

    public void showSoundSet() {
        GameCanvas.instance.splashScreen = null;
        GameCanvas.state = 1;
    }

    /**
     * Coming from the sound prompt, its answer is the sound setting and is saved.
     */
    public void showCover() {
        // From any state but 1 the stored sound setting is left as it is.
        if (GameCanvas.state == 1) {
            RecordStorage.soundEnabled = CardData.musicVolume > 0;
            RecordStorage.saveData();
        }
        GameCanvas.instance.splashScreen = null;
        GameCanvas.instance.mapScreen = new MapScreen();
        GameCanvas.instance.mapScreen.mode = 0;
        GameCanvas.state = 3;
    }

    /**
     * Errors are printed and the game goes on without music.
     */
    public void playMusic(String path, int loops, int volume) {
        stopMusic();
        // The SoundPlayer is made once and reused; each call replaces only its player.
        if (music == null) {
            music = new SoundPlayer();
        }
        try {
            // A missing resource or an unsupported format throws here and lands in the catch
            // below, so no track starts.
            music.player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            music.player.realize();
            music.player.setLoopCount(loops);
            music.setVolume(volume);
            music.player.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopMusic() {
        // Does nothing before the first playMusic, while music is still null.
        if (music != null) {
            music.stop();
            music.release();
        }
    }
}
