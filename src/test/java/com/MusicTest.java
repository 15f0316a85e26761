/*
 * Checks the game's music with the MIDI player: starting a game plays at the chosen volume, hiding
 * the canvas stops it, resuming restarts it, leaving for the menu stops it, and a missing tune
 * only prints an error. startGame goes through the card-choice screen with one card and volume 80,
 * and each test stops the music in a finally block.
 */
package com;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.microedition.media.Player;
import org.junit.Test;
import unnamed.*;

/** Issue 6: the game's music. No audio device here: the MIDI player still reaches STARTED. */
public class MusicTest {

    static GameCanvas startGame() throws Exception {
        GameCanvas c = MenuTest.menu(10);
        CardData.cardIds = new short[] {1};
        CardData.musicVolume = 80;
        c.keyPressed(-6);
        assertEquals(4, GameCanvas.state);
        return c;
    }

    static boolean playing() {
        // Playing means a player exists and is in STARTED; a null music object or player counts as
        // silent.
        Player p = Main.music == null ? null : Main.music.player;
        return p != null && p.getState() == Player.STARTED;
    }

    @Test
    public void gameStartPlaysAtChosenVolume() throws Exception {
        // Makes sure the tune resource is a readable MIDI sequence with length, so a silent result
        // points at the game code.
        assertTrue(javax.sound.midi.MidiSystem.getSequence(
            Main.class.getResourceAsStream("/music/game1.mid")).getTickLength() > 0);
        startGame();
        try {
            assertTrue(playing());
            // MicroEmulator's MIDI VolumeControl is a stub (getLevel always 0): read what
            // SoundPlayer.setVolume was given and handed to it.
            java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("volume");
            f.setAccessible(true);
            assertEquals((byte) 80, f.get(Main.music));
        } finally {
            Main.self.stopMusic();
        }
    }

    @Test
    public void hideStopsAndResumeRestarts() throws Exception {
        GameCanvas c = startGame();
        try {
            c.hideNotify();
            assertFalse(playing());
            // After hideNotify, key 53 resumes the game (state stays 4) and restarts the tune; the
            // right soft key then leaves for the menu.
            c.keyPressed(53);
            assertEquals(4, GameCanvas.state);
            assertTrue(playing());
            c.keyPressed(-7);
            assertEquals(3, GameCanvas.state);
            assertFalse(playing());
        } finally {
            Main.self.stopMusic();
        }
    }

    @Test
    public void missingTunePrintsAndGoesOn() throws Exception {
        StartTest.canvas();
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard error is captured so the test can see the failure was printed, and the finally
        // block restores it even if playMusic throws.
        System.setErr(new PrintStream(buf, true));
        try {
            Main.self.playMusic("/music/none.mid", -1, 80);
        } finally {
            System.setErr(err);
        }
        assertTrue(buf.size() > 0);
    }
}
