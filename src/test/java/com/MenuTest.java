/*
 * Drives the menu screens through GameCanvas key and pointer events and checks the resulting state
 * and MapScreen mode: cover, menu, pages, options, card choice, game over, win, exit, tap zones
 * and saving. menu() puts a paused canvas into state 3 with a new MapScreen in a given mode, so
 * each test starts from a known screen. Global values such as GameCanvas.state, the card list and
 * the sound flag are shared between tests, so several tests set them first.
 */
package com;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;
import unnamed.*;

/** Issue 5: menus, options, card choice, end screens, exit, saving. */
public class MenuTest {

    static GameCanvas menu(int mode) throws Exception {
        // The canvas comes paused from StartTest, so its own loop does not repaint or step while
        // keys are sent.
        GameCanvas c = StartTest.canvas();
        c.splashScreen = null;
        c.mapScreen = new MapScreen();
        c.mapScreen.mode = (byte) mode;
        GameCanvas.state = 3;
        return c;
    }

    @Test
    public void coverAndMenuByKeys() throws Exception {
        GameCanvas c = menu(0);
        // On the cover, fire does nothing; the left soft key opens the menu and the right one goes
        // back.
        c.keyPressed(-5);
        assertEquals(0, c.mapScreen.mode);
        c.keyPressed(-6);
        assertEquals(1, c.mapScreen.mode);
        c.keyPressed(-7);
        assertEquals(0, c.mapScreen.mode);
        c.keyPressed(-6);
        // This key sequence moves through the menu to the page in mode 3.
        c.keyPressed(56);
        c.keyPressed(-2);
        c.keyPressed(-1);
        c.keyPressed(-2);
        c.keyPressed(53);
        assertEquals(3, c.mapScreen.mode);
        // From there, two right soft presses and a further sequence end on the exit question, mode
        // 7.
        c.keyPressed(-7);
        c.keyPressed(-7);
        c.keyPressed(-6);
        c.keyPressed(-1);
        c.keyPressed(-6);
        assertEquals(7, c.mapScreen.mode);
    }

    @Test
    public void pagesGoBackToMenu() throws Exception {
        // Card pages read the card list, so one is set before painting.
        CardData.cardIds = new short[] {1, 2};
        for (int mode = 3; mode <= 5; mode++) {
            GameCanvas c = menu(mode);
            // Each page is painted once before keys, so its drawing runs with the given card list.
            StartTest.frame(c);
            c.keyPressed(-6);
            assertEquals(mode, c.mapScreen.mode);
            c.keyPressed(-7);
            assertEquals(1, c.mapScreen.mode);
        }
    }

    @Test
    public void optionsToggleSavedAndBack() throws Exception {
        GameCanvas c = menu(1);
        // Stored as off first, so the later loadData can only read on if the toggle saved it.
        RecordStorage.soundEnabled = false;
        RecordStorage.saveData();
        c.keyPressed(-2);
        c.keyPressed(-5);
        // Down then fire on the menu opens the options page, state 10.
        assertEquals(10, GameCanvas.state);
        StartTest.frame(c);
        c.keyPressed(-4);
        assertEquals(80, CardData.musicVolume);
        // Clearing the flag in memory and reloading shows the value came from the store.
        RecordStorage.soundEnabled = false;
        RecordStorage.loadData();
        assertTrue(RecordStorage.soundEnabled);
        c.keyPressed(-3);
        assertEquals(0, CardData.musicVolume);
        // The right soft key leaves the page; the test then checks the menu mode and that the
        // screen object was dropped.
        c.keyPressed(-7);
        assertEquals(3, GameCanvas.state);
        assertEquals(1, c.mapScreen.mode);
        assertNull(c.optionsScreen);
    }

    @Test
    public void cardChoiceStartsGameWithBrowsedCard() throws Exception {
        GameCanvas c = menu(1);
        CardData.cardIds = new short[] {1, 2, 3};
        CardData.selectedCard = 1;
        c.keyPressed(-6);
        assertEquals(10, c.mapScreen.mode);
        // Browsing left once and right twice from card 1 ends on card 2, which the left soft key
        // then starts.
        c.keyPressed(-3);
        c.keyPressed(-4);
        c.keyPressed(-4);
        StartTest.frame(c);
        c.keyPressed(-6);
        // Music started by the game is stopped so it does not carry into other tests.
        Main.self.stopMusic();
        assertEquals(4, GameCanvas.state);
        assertEquals(2, CardData.selectedCard);
        assertNotNull(GameCanvas.gameScreen);
        // Starting a game replaces the menu: gameScreen is made and mapScreen cleared.
        assertNull(c.mapScreen);
        c = menu(10);
        c.keyPressed(-7);
        assertEquals(1, c.mapScreen.mode);
    }

    @Test
    public void gameOverAnyKeyOrTapToCover() throws Exception {
        GameCanvas c = menu(8);
        // On game over (mode 8) any key, here 48, and also a tap go to the cover.
        c.keyPressed(48);
        assertEquals(0, c.mapScreen.mode);
        c.mapScreen.mode = 8;
        c.pointerPressed(120, 160);
        assertEquals(0, c.mapScreen.mode);
    }

    @Test
    public void winLeadsToUnlockedCardOrMenu() throws Exception {
        GameCanvas c = menu(11);
        CardData.cardIds = new short[] {1, 2};
        CardData.selectedCard = 1;
        // After a win (mode 11) the left soft key leads to card choice and then starts the
        // unlocked card.
        c.mapScreen.unlockedCard = 2;
        c.keyPressed(-7);
        assertEquals(1, c.mapScreen.mode);
        c.mapScreen.mode = 11;
        c.keyPressed(-6);
        assertEquals(10, c.mapScreen.mode);
        c.keyPressed(-6);
        Main.self.stopMusic();
        assertEquals(2, CardData.selectedCard);
    }

    @Test
    public void exitAsksYesOrNo() throws Exception {
        GameCanvas c = menu(7);
        c.keyPressed(-7);
        assertEquals(1, c.mapScreen.mode);
        c.mapScreen.mode = 7;
        // Yes ends in state 5; state is set back to 3 so the next steps and tests start on the
        // menu screen.
        c.keyPressed(-6);
        assertEquals(5, GameCanvas.state);
        GameCanvas.state = 3;
        // A tap on the right half answers no, and one near the left edge answers yes.
        c.pointerPressed(200, 200);
        assertEquals(1, c.mapScreen.mode);
        c.mapScreen.mode = 7;
        c.pointerPressed(30, 200);
        assertEquals(5, GameCanvas.state);
        GameCanvas.state = 3;
    }

    @Test
    public void tapZonesActAsSoftKeys() throws Exception {
        GameCanvas c = menu(0);
        // A tap in the middle of the cover is ignored; the bottom corners act as the left and
        // right soft keys.
        c.pointerPressed(120, 160);
        assertEquals(0, c.mapScreen.mode);
        c.pointerPressed(40, 300);
        assertEquals(1, c.mapScreen.mode);
        c.pointerPressed(220, 310);
        assertEquals(0, c.mapScreen.mode);
        c.mapScreen.mode = 4;
        c.pointerPressed(200, 300);
        assertEquals(1, c.mapScreen.mode);
        c.pointerPressed(20, 310);
        assertEquals(10, c.mapScreen.mode);
    }

    @Test
    public void progressSavedAndLoaded() throws Exception {
        // Saves the card list, chosen card, lives and sound, clears them, and expects loadData to
        // restore all four.
        StartTest.canvas();
        CardData.cardIds = new short[] {1, 3};
        CardData.selectedCard = 3;
        RecordStorage.lives = 2;
        RecordStorage.soundEnabled = true;
        assertTrue(RecordStorage.saveData());
        CardData.cardIds = null;
        CardData.selectedCard = 0;
        RecordStorage.lives = 0;
        RecordStorage.soundEnabled = false;
        assertTrue(RecordStorage.loadData());
        assertArrayEquals(new short[] {1, 3}, CardData.cardIds);
        assertEquals(3, CardData.selectedCard);
        assertEquals(2, RecordStorage.lives);
        assertTrue(RecordStorage.soundEnabled);
        RecordStorage.saveData();
        // With the store deleted, loadData reports false and leaves the values in memory as they
        // were.
        RecordStore.deleteRecordStore("cdzrms");
        assertFalse(RecordStorage.loadData());
        assertArrayEquals(new short[] {1, 3}, CardData.cardIds);
        RecordStore.deleteRecordStore("cdzrms"); // the empty store was closed again
    }
}
