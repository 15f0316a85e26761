/*
 * Plays real games on the emulator's canvas frame by frame: a game is set up the way card choice
 * does it, then paint is called directly to step it and keys are sent through the private
 * handlers. Helpers place the player, find items by cell and reach the patrollers by reflection,
 * and positions are checked against cell centres (240 col + 120, 320 row + 160). Card 1 moves 4 px
 * a frame and card 2 moves 5, so frame counts turn into pixels and cells.
 */
package unnamed;

import static org.junit.Assert.*;

import com.GameCanvas;
import com.Phone;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * Issue 4: games started as the card choice does, stepped frame by frame. In bin/level.txt cell
 * (col, row) has its centre at (240 col + 120, 320 row + 160): start (3,1), patrollers (3,3) and
 * (3,5), pads (5,1) and (1,5), power-up (1,3), shield (4,3), '~' (3,2), gate '>' (2,3).
 */
public class GameTest {

    Image screen;
    GameCanvas canvas;
    Config game;
    Actor player;

    void begin(int card) throws Exception {
        canvas = Phone.start();
        screen = Image.createImage(240, 320);
        // The start's showNotify can unpause the canvas late, so paused is set again until it
        // holds while the canvas is shown.
        for (int i = 0; i < 50; i++) { // until the start's showNotify has unpaused
            canvas.paused = true;
            Thread.sleep(100);
            if (canvas.paused && canvas.isShown()) {
                break;
            }
        }
        CardData.selectedCard = card;
        GameCanvas.gameScreen = game = new Config();
        canvas.mapScreen = null;
        GameCanvas.state = 4;
        GameCanvas.frameIndex = 0;
        // The player is the card's sprite, made when the Config is built.
        player = CardData.cardSprite;
    }

    void call(String name, Class<?> type, Object arg) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        m.invoke(canvas, arg);
    }

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            call("paint", Graphics.class, screen.getGraphics());
            // Steps the frame counter as the canvas loop would, wrapping at 127.
            GameCanvas.frameIndex = (short) ((GameCanvas.frameIndex + 1) % 127);
        }
    }

    void until(BooleanSupplier done) throws Exception {
        // Steps at most 300 frames, so a condition that never comes true cannot hang the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            frames(1);
        }
    }

    void key(int code) throws Exception {
        call("keyPressed", int.class, code);
    }

    // Arrows: -1 up, -2 down, -3 left, -4 right.
    void go(int x, int y, int arrow) throws Exception {
        player.x = (short) x;
        player.y = (short) y;
        // Turns the player to face the arrow first (-1 up gives 0, -2 down 1, -3 left 2, -4 right
        // 3), so the key keeps the heading and adds no turn.
        player.direction = (byte) (-1 - arrow);
        key(arrow);
    }

    void take(Actor item) throws Exception {
        // One step short of the item, facing it, so one frame moves the player onto its cell.
        go(item.x - player.speed, item.y, -4);
        frames(1);
    }

    Actor item(int col, int row) {
        for (Actor a : game.actors.items) {
            // Items have type above 0 and stand on their cell centre.
            if (a.type > 0 && a.x == col * 240 + 120 && a.y == row * 320 + 160) {
                return a;
            }
        }
        return null;
    }

    Patroller[] patrollers() throws Exception {
        Field f = Config.class.getDeclaredField("patrollers");
        f.setAccessible(true);
        return (Patroller[]) f.get(game);
    }

    // Outside the area a patroller can neither move nor touch.
    void removePatrollers() throws Exception {
        for (Patroller p : patrollers()) {
            // At y -10000 a patroller is far off the map.
            p.positionY = -10000;
        }
    }

    void at(int x, int y) {
        assertEquals(x, player.x);
        assertEquals(y, player.y);
    }

    int rgb(int x, int y) {
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    @Test
    public void playerWalksAtCardSpeedStopsAtWallsTurnsByKeyOrTap() throws Exception {
        begin(2); // speed 5
        key(-3);
        frames(1);
        // Card 2 walks 5 px a frame: one frame left from the start at 840 gives 835.
        assertEquals(835, player.x);
        frames(99);
        // 99 more frames would pass 360, but the wall on (0,1) stops the player on the centre of
        // (1,1).
        at(360, 480); // walked on, stopped by the wall on (0,1)
        // A tap below the screen centre turns the player down, 5 px in one frame.
        canvas.pointerPressed(120, 300); // below the centre
        frames(1);
        assertEquals(485, player.y);
    }

    @Test
    public void turnWaitsForTheNextCentreWhereTheWayIsClear() throws Exception {
        begin(1);
        key(-3);
        frames(1);
        // At speed 4 the player is at 836; down is blocked below (2,1), so the turn waits for the
        // centre of (1,1) at x 360.
        key(-2); // at 836; below (2,1) is a wall, below (1,1) not
        until(() -> player.direction != 2);
        // The turn happens on the centre and one 4 px step follows: 480 + 4 = 484.
        at(360, 484);
        key(-1); // back up, but only from the centre of (1,2)
        until(() -> player.direction != 1);
        // Up is taken only at the centre of (1,2), y 800, and one step gives 796.
        assertEquals(796, player.y);
    }

    @Test
    public void playerWrapsAroundTheMapEdgeBothWays() throws Exception {
        begin(1);
        removePatrollers();
        go(1560, 1120, -4);
        // 60 frames of 4 px is 240 px, one cell: from x 1560 the player comes out at 120, so the
        // map wraps at 1680.
        frames(60);
        assertEquals(120, player.x);
        key(-3);
        frames(60);
        at(1560, 1120);
    }

    @Test
    public void oneWayGateLetsThePlayerThroughOnlyItsWay() throws Exception {
        begin(1);
        removePatrollers();
        go(840, 1120, -3);
        frames(5);
        // Moving left into the gate on (2,3) is blocked, so x stays 840 after 5 frames.
        assertEquals(840, player.x);
        go(360, 1120, -4);
        // Going right, the player passes the gate and reaches x 840 within 120 frames.
        frames(120);
        assertEquals(840, player.x);
    }

    @Test
    public void teleportLiftsThePlayerOutAndSetsItDownOnTheOtherPad() throws Exception {
        begin(1);
        go(1316, 480, -4);
        // From 1316 one 4 px step reaches the pad centre at 1320: the player is lifted (state 2)
        // and play stops.
        frames(1);
        assertEquals(2, player.state);
        assertFalse(game.playing);
        until(() -> player.state == 0);
        // It comes down on the other pad's centre, cell (1,5).
        at(360, 1760);
        assertTrue(game.playing);
    }

    @Test
    public void patrollersWalkTurnAtCentresAndStopAtLayer0WallsAndItems() throws Exception {
        begin(1);
        Patroller p = patrollers()[0]; // on (3,3) facing '~', the shield to its right
        frames(2);
        // Two frames after the start the first patroller heads left (direction 2).
        assertEquals(2, p.direction);
        frames(400); // left past walls and items, back from the edge
        // After 400 frames it has come back from the map edge and walks right on row 3, x below
        // 240.
        assertTrue(p.direction == 3 && p.positionY == 1120 && p.positionX < 240);
        // On (3,1) between two items, with '#' above and '~' below, it cannot leave.
        go(360, 480, -3);
        // Placed on (3,1) facing down, where '~' blocks it, with items on both sides.
        p.positionX = 840;
        p.positionY = 480;
        p.direction = 1;
        frames(4);
        assertTrue(p.positionX == 840 && p.positionY == 480);
        // Hiding the item on (2,1) opens the way, so it turns left and moves.
        item(2, 1).visible = false;
        frames(2);
        assertEquals(2, p.direction);
        assertTrue(p.positionX < 840);
    }

    @Test
    public void hitWithoutShieldCostsALifePlaysTheEffectResetsAndFlashes() throws Exception {
        begin(1);
        // Taking this coin first shows taken items stay gone after the reset.
        take(item(2, 1));
        player.shields = 0;
        // The patroller on (2,3) and the player moving up from its centre touch in the first
        // frame.
        patrollers()[0].positionX = 600; // the player meets it on (2,3)
        go(600, 1120, -1);
        frames(1);
        assertEquals(2, game.lives);
        assertEquals(4, player.state);
        int last = 0;
        boolean back = false;
        // Runs until the player is back in state 1, recording the effect's highest frame and
        // whether state 5 came up.
        for (int i = 0; i < 100 && player.state != 1; i++) {
            frames(1);
            last = Math.max(last, player.effectSprite.getFrame());
            back |= player.state == 5;
        }
        assertEquals(player.effectSprite.getFrameCount() - 1, last);
        assertTrue(back);
        assertEquals(1, player.state);
        at(840, 480);
        Patroller p = patrollers()[0]; // back on its spawn
        // The patroller is back on its spawn, the centre of (3,3).
        assertTrue(p.positionX == 840 && p.positionY == 1120);
        assertFalse(item(2, 1).visible);
        assertTrue(game.playing);
    }

    @Test
    public void shieldIsSpentInsteadOfALife() throws Exception {
        begin(1);
        player.shields = 1;
        go(840, 1120, -1);
        // The player keeps touching the patroller for 5 frames, but the flashing state 1 means
        // only one shield is spent.
        frames(5); // still touching while it flashes
        assertEquals(0, player.shields);
        assertEquals(3, game.lives);
        assertEquals(1, player.state);
    }

    @Test
    public void lastLifeEndsOnTheGameOverMessageWithProgressSaved() throws Exception {
        begin(1);
        player.shields = 0;
        game.lives = 1;
        go(840, 1120, -1);
        until(() -> GameCanvas.state != 4);
        assertEquals(3, GameCanvas.state);
        assertEquals(8, canvas.mapScreen.mode);
        // -1 cannot come from a load that succeeded, so reading 0 shows the final lives were
        // saved.
        RecordStorage.lives = -1;
        assertTrue(RecordStorage.loadData());
        assertEquals(0, RecordStorage.lives);
    }

    @Test
    public void poweredUpTouchSendsAPatrollerFlyingTillItHidesAndReturns() throws Exception {
        begin(1);
        take(item(1, 3));
        Patroller p = patrollers()[0];
        go(p.positionX, p.positionY, -4);
        frames(1);
        // A powered-up touch sends the patroller flying, state 1.
        assertEquals(1, p.state);
        go(360, 480, -3); // away, facing a wall
        int was = 0, turns = -1;
        for (int i = 0; i < 2000 && p.state == 1; i++) {
            int x = p.positionX, y = p.positionY;
            frames(1);
            if (p.state == 1) {
                int dx = p.positionX - x, dy = p.positionY - y;
                // In flight it moves 20 px on both axes each frame.
                assertTrue(Math.abs(dx) == 20 && Math.abs(dy) == 20);
                // 3 dx + dy tells the four diagonals apart (80, 40, -40, -80); turns starts at -1
                // so the first move counts as none.
                turns += 3 * dx + dy != was ? 1 : 0;
                was = 3 * dx + dy;
            }
        }
        assertEquals(3, turns); // hidden at the fourth edge
        assertEquals(2, p.state);
        // Hidden at 3.5 seconds, back (state 0) by 4.1 seconds, on a spawn of (3,3) or (3,5).
        Thread.sleep(3500);
        frames(1);
        assertEquals(2, p.state);
        Thread.sleep(600);
        frames(1);
        assertEquals(0, p.state);
        assertTrue(p.positionX == 840 && (p.positionY == 1120 || p.positionY == 1760));
    }

    @Test
    public void powerUpEndsAfterTheCardsRangeInSeconds() throws Exception {
        begin(3); // range 5
        take(item(1, 3));
        assertTrue(player.poweredUp);
        assertTrue(player.shadowSprite.visible);
        // Card 3 powers up for 5 seconds: still on after 4.6 seconds, off after 5.2.
        Thread.sleep(4600);
        frames(1);
        assertTrue(player.poweredUp);
        Thread.sleep(600);
        frames(1);
        assertFalse(player.poweredUp);
        assertFalse(player.shadowSprite.visible);
    }

    @Test
    public void bulletHalfAScreenAheadExplodesOnLayer2WallsAndGoes() throws Exception {
        begin(1); // at the start, facing the wall above
        key(-5);
        Bullet up = game.bullets[0];
        // At the start the player faces up, so the shot starts 160 px (half a screen) above the
        // player at 480: y 320.
        assertEquals(840, up.x);
        assertEquals(320, up.y);
        key(-2);
        frames(1);
        key(-5); // toward the '~', a wall for patrollers only
        Bullet down = game.bullets[1];
        // The player has moved down 4 px to 484, so this shot starts at 484 + 160 = 644.
        assertEquals(644, down.y);
        frames(1);
        assertEquals(1, up.state);
        // After one frame the upward shot hits a layer-2 wall and explodes (state 1); the downward
        // one carries on through '~', which stops patrollers only.
        assertEquals(0, down.state);
        // The bullet array goes back to null once no shot is left.
        until(() -> game.bullets == null);
        assertNull(game.bullets);
        // Shots up from (3,3) and down from above it meet in the '~': both explode.
        go(840, 1120, -1);
        key(-5);
        go(840, 800, -2);
        key(-5);
        Bullet[] met = game.bullets;
        frames(1);
        assertEquals(1, met[0].state);
        assertEquals(1, met[1].state);
    }

    @Test
    public void itemsAreTakenByReachingTheirCell() throws Exception {
        begin(1);
        removePatrollers();
        Actor coin = item(2, 1);
        take(coin);
        assertFalse(coin.visible);
        take(item(4, 3));
        // Taking the shield item raises the count to 4.
        assertEquals(4, player.shields);
        take(item(1, 3));
        assertTrue(player.poweredUp);
        assertTrue(player.shadowSprite.visible);
    }

    @Test
    public void everyCoinTakenUnlocksAndSavesTheNextCardAndShowsTheWin() throws Exception {
        // With only card 1 unlocked, the win unlocks card 2 and saves it.
        CardData.cardIds = new short[] {1};
        begin(1);
        removePatrollers();
        for (Actor a : game.actors.items) {
            if (a.type == 1) {
                // State is checked before each take, so the win must come only after the last
                // coin.
                assertEquals(4, GameCanvas.state);
                take(a);
            }
        }
        frames(1);
        assertEquals(3, GameCanvas.state);
        assertEquals(11, canvas.mapScreen.mode);
        assertEquals(2, canvas.mapScreen.unlockedCard);
        CardData.cardIds = null;
        RecordStorage.loadData();
        assertArrayEquals(new short[] {1, 2}, CardData.cardIds);
    }

    @Test
    public void viewFollowsThePlayerAndRightSoftKeyLeavesForTheMenu() throws Exception {
        begin(1);
        frames(1);
        assertEquals(0xFF8000, rgb(120, 165)); // the shielded player
        assertEquals(0, rgb(120, 302));
        key(-2);
        // At 4 px a frame the view moves 20 px down: its top goes from 320 to 340, so row 2,
        // starting at 640, shows from screen y 300.
        frames(5); // 20 px down: the top of '~' on (3,2) scrolls in
        assertEquals(0xFF8000, rgb(120, 165));
        assertEquals(0x803020, rgb(120, 302));
        // The right soft key leaves the game for the menu and drops gameScreen.
        key(-7);
        assertEquals(3, GameCanvas.state);
        assertEquals(1, canvas.mapScreen.mode);
        assertNull(GameCanvas.gameScreen);
    }
}
