/*
 * Covers start-up on the emulator: splash timing, the sound question, pause on hide, the debug
 * overlay and the device-code key swap. canvas() returns the shared canvas paused, and frame()
 * paints it into a 240x320 image so white() can count lit columns in a region. Tests set
 * GameCanvas.state directly and put back the global device settings they change.
 */
package com;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import unnamed.*;

/** Issue 2: splash, sound prompt, pause, debug overlay, device codes. */
public class StartTest {

    static GameCanvas canvas() throws Exception {
        GameCanvas c = Phone.start();
        // Pausing and then waiting lets the running loop see the flag before the test sends
        // events.
        c.paused = true;
        Thread.sleep(100);
        return c;
    }

    static Image frame(GameCanvas c) {
        Image img = Image.createImage(240, 320);
        c.paint(img.getGraphics());
        return img;
    }

    /** Columns of (x, y, w, h) holding a white pixel. */
    static int white(Image img, int x, int y, int w, int h) {
        // Pixels are read row by row with scan length w, so pixel (i, j) is at j * w + i.
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // One white pixel counts the column; break moves on to the next column.
                if ((px[j * w + i] & 0xFFFFFF) == 0xFFFFFF) { n++; break; }
            }
        }
        return n;
    }

    @Test
    public void splashShowsTwoSecondsThenSoundPrompt() throws Exception {
        GameCanvas c = Phone.start();
        // Stopping, waiting past the splash length and starting again checks that a loop that has
        // ended can be restarted.
        c.stop(); // a loop that has ended starts again
        Thread.sleep(2100);
        c.start();
        Thread.sleep(300); // past the host's show and hide notices
        long t0 = System.currentTimeMillis();
        c.splashScreen = new SplashScreen();
        GameCanvas.state = 2;
        // The splash's top row is white across all 240 columns.
        assertEquals(240, white(frame(c), 0, 0, 240, 1));
        c.paused = false;
        while (GameCanvas.state == 2 && System.currentTimeMillis() - t0 < 6000) Thread.sleep(20);
        long shown = System.currentTimeMillis() - t0;
        c.paused = true;
        assertEquals(1, GameCanvas.state);
        assertTrue("splash shown " + shown + " ms", shown >= 2000);
        assertNull(c.splashScreen);
    }

    @Test
    public void soundPromptAnswers() throws Exception {
        GameCanvas c = canvas();
        GameCanvas.state = 1;
        // Fire and key 52 do not answer the sound question; only the soft keys or their tap zones
        // do.
        c.keyPressed(-5);
        c.keyPressed(52);
        assertEquals(1, GameCanvas.state);
        c.keyPressed(-6);
        assertEquals(3, GameCanvas.state);
        assertEquals(80, CardData.musicVolume);
        assertEquals(0, c.mapScreen.mode);
        assertTrue(RecordStorage.soundEnabled);
        GameCanvas.state = 1;
        // A tap at the bottom centre is ignored, and one in the bottom-right corner answers no.
        c.pointerPressed(120, 300);
        assertEquals(1, GameCanvas.state);
        c.pointerPressed(230, 310);
        assertEquals(3, GameCanvas.state);
        assertEquals(0, CardData.musicVolume);
        assertFalse(RecordStorage.soundEnabled);
    }

    @Test
    public void pauseShowsAndKeyResumesScreen() throws Exception {
        GameCanvas c = canvas();
        c.splashScreen = null;
        c.mapScreen = new MapScreen();
        c.mapScreen.mode = 1;
        GameCanvas.state = 3;
        c.hideNotify();
        // Hiding the canvas pauses it and shows the pause screen, state 6, with white text across
        // the middle band.
        assertEquals(6, GameCanvas.state);
        assertTrue(c.paused);
        assertTrue(white(frame(c), 0, 140, 240, 40) > 50);
        // Any key resumes the screen that was showing, with its mode kept.
        c.keyPressed(-5);
        assertEquals(3, GameCanvas.state);
        assertEquals(1, c.mapScreen.mode);
        assertFalse(c.paused);
    }

    @Test
    public void debugOverlayFromMidletAttribute() throws Exception {
        GameCanvas c = canvas();
        GameCanvas.state = 6;
        try {
            // init reads the Debug attribute from the jad again, which turns the overlay on in the
            // bottom-left corner.
            DeviceInfo.init(Main.self);
            assertTrue(white(frame(c), 0, 280, 100, 40) > 20);
        } finally {
            DeviceInfo.debug = false;
        }
        assertEquals(0, white(frame(c), 0, 280, 100, 40));
    }

    @Test
    public void motorolaCodeSwapsLabelsAndSoftKeys() throws Exception {
        GameCanvas c = canvas();
        GameCanvas.state = 1;
        Image plain = frame(c);
        // Normally the bottom-right label is wider in white than the bottom-left one.
        assertTrue(white(plain, 0, 300, 60, 20) < white(plain, 180, 300, 60, 20));
        String old = System.getProperty("microedition.platform");
        // A platform string starting with motorola gives device code E398, swaps the labels, and
        // makes -21 and -22 the soft keys in place of -6.
        System.setProperty("microedition.platform", "motorola E398");
        try {
            DeviceInfo.init(Main.self);
            assertEquals("E398", DeviceInfo.deviceCode);
            Image moto = frame(c);
            assertTrue(white(moto, 0, 300, 60, 20) > white(moto, 180, 300, 60, 20));
            c.keyPressed(-6);
            assertEquals(1, GameCanvas.state);
            c.keyPressed(-21);
            assertEquals(3, GameCanvas.state);
            assertEquals(80, CardData.musicVolume);
            GameCanvas.state = 1;
            c.keyPressed(-22);
            assertEquals(3, GameCanvas.state);
            assertEquals(0, CardData.musicVolume);
        } finally {
            if (old == null) System.clearProperty("microedition.platform");
            else System.setProperty("microedition.platform", old);
            // Putting the property back and running init again restores the normal soft keys,
            // checked below.
            DeviceInfo.init(Main.self);
            DeviceInfo.debug = false;
        }
        assertEquals(-6, KeyMap.softLeft);
    }
}
