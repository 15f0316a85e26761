/*
 * Builds and runs one level. The constructor reads the level table into a CollisionMap and a set
 * of actors, then reset places the player and one patroller per spawn point. Each paint first
 * checks for an end (nextScreen 3, or no items left), runs update while playing, and then draws
 * walls, pads, actors, patrollers, bullets and a mini-map around a camera centred on the player.
 * Keys only set the wanted direction, fire or leave; the turn is applied in the next update. leave
 * saves the lives and hands control to a new MapScreen.
 */
package unnamed;

import com.GameCanvas;
import com.Main;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen (state 4): the level from /bin/level.txt, the player with the selected card's
 * stats, the patrollers, the teleport pads, the items, the gates and the bullets.
 */
public final class Config {

    // The play area in pixels: the level's cells times the screen size.
    public static int areaWidth;
    public static int areaHeight;
    // Where the hit effect is drawn, relative to the player.
    public static int effectOffsetX = 0;
    public static int effectOffsetY = 0;
    // Cell symbols of the one-way gates and the decoration, types 15 to 21 in order.
    private static final String GATES = "^v<>|-o";

    /**
     * Centres of the teleport pads ('T' cells), in level order.
     */
    public short[][] positions;
    /**
     * Centres of the 'E' cells, in level order; null when the level has none.
     */
    public short[][] spawnPoints;
    // While true, play runs: the player moves and the patrollers and bullets update.
    public boolean playing = true;
    // Lives left.
    public int lives;
    /**
     * A value of 3 makes the next paint end the game with mode 8.
     */
    public byte nextScreen;
    public CollisionMap walls;
    public ActorList actors = new ActorList();
    /**
     * Rebuilt on every update from the bullets still running; null when there are none.
     */
    public Bullet[] bullets;
    private Patroller[] patrollers;
    private Effect[] pads;
    private Actor player;
    /**
     * Centre of the 'P' cell, where the player starts and restarts.
     */
    private short[] start;
    /**
     * Set by keys and only applied to the player in update, so a turn waits until play runs.
     */
    private byte wantedDirection;
    /**
     * Count of type-1 items not yet taken; when it reaches 0 the next paint ends the level as won.
     */
    private int itemsLeft;
    /**
     * When the last type-3 item was taken; the power-up lasts cardRange seconds from then.
     */
    private long powerUpTime;

    public Config() {
        // The selected card's stats are loaded first, since lives and the player below read them.
        CardData.loadCard(CardData.selectedCard);
        lives = CardData.cardHealth;
        // Each non-empty row of the level block is one map row, with cells split by tabs; every
        // row is taken to be as long as the first.
        String[][] level = MathUtil.splitTable(MathUtil.readText("/bin/level.txt"), "level:", "levelEnd", null, "\t");
        byte[][] cells = new byte[level.length][level[0].length];
        // With 4 columns on a 240-pixel-wide screen the area is 960 pixels wide.
        areaWidth = level[0].length * DeviceInfo.screenWidth;
        areaHeight = level.length * DeviceInfo.screenHeight;
        for (int row = 0; row < level.length; row++) {
            for (int col = 0; col < level[row].length; col++) {
                String cell = level[row][col];
                // Centre of the cell in pixels: column 2 on a 240-wide screen gives x 2 * 240 +
                // 120 = 600.
                short[] centre = {(short) (col * DeviceInfo.screenWidth + DeviceInfo.screenWidth / 2),
                    (short) (row * DeviceInfo.screenHeight + DeviceInfo.screenHeight / 2)};
                if (cell.equals("#")) {
                    // 7 sets all three layer bits, blocking patrollers, the player and bullets.
                    cells[row][col] = 7;
                } else if (cell.equals("~")) {
                    // 1 sets only layer 0, so a '~' cell stops patrollers alone.
                    cells[row][col] = 1;
                } else if (cell.equals("P")) {
                    start = centre;
                } else if (cell.equals("E")) {
                    spawnPoints = MathUtil.appendRect(spawnPoints, centre);
                } else if (cell.equals("T")) {
                    positions = MathUtil.appendRect(positions, centre);
                    pads = CardData.appendTile(pads, new Effect("pad", 0, centre[0], centre[1]));
                } else if (GATES.indexOf(cell) >= 0) {
                    // Gates are solid, and their sprites use action type - 15.
                    addActor(15 + GATES.indexOf(cell), "gate", centre).solid = true;
                } else if (!cell.equals(".")) {
                    if (addActor(MathUtil.parseByte(cell), "item", centre).type == 1) {
                        itemsLeft++;
                    }
                }
            }
        }
        // Cells are screen-sized, matching the centres computed above.
        walls = new CollisionMap(cells, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
        player = new Actor();
        player.speed = CardData.cardSpeed;
        player.shields = (byte) CardData.cardPower;
        player.sprite = MathUtil.createSprite("player", 0, 0, 0, 0);
        player.effectSprite = MathUtil.createSprite("effect", 0, 0, 0, 0);
        player.shadowSprite = MathUtil.createSprite("shadow", 0, 0, 0, 0);
        player.shadowSprite.visible = false;
        actors.add(player);
        CardData.cardSprite = player;
        // reset reads start, so the level needs a 'P' cell.
        reset();
    }

    // Items and gates: the sprite's action is the type's place in its animation.
    private Actor addActor(int type, String anim, short[] centre) {
        Actor actor = new Actor();
        actor.type = (byte) type;
        actor.x = centre[0];
        actor.y = centre[1];
        // Items 1 to 14 use action type - 1 and gates 15 and up use type - 15: type 3 gets action
        // 2, and type 17 also gets action 2.
        actor.sprite = MathUtil.createSprite(anim, 0, type < 15 ? type - 1 : type - 15, actor.x, actor.y);
        actors.add(actor);
        return actor;
    }

    /**
     * After a lost life: the player and the patrollers back at their starts, bullets gone, taken
     * items stay taken.
     */
    public final void reset() {
        player.x = start[0];
        player.y = start[1];
        // A turn pressed before the life was lost is dropped, so the player keeps its current
        // heading.
        wantedDirection = player.direction;
        bullets = null;
        // New patrollers replace the old ones, one per spawn point in level order.
        patrollers = null;
        for (int i = 0; spawnPoints != null && i < spawnPoints.length; i++) {
            Patroller patroller = new Patroller();
            patroller.positionX = spawnPoints[i][0];
            patroller.positionY = spawnPoints[i][1];
            // Each patroller gets its own colour.
            patroller.sprite = MathUtil.createSprite("patroller", i + 1, 0, 0, 0);
            patrollers = CardData.appendItem(patrollers, patroller);
        }
    }

    /**
     * A patroller reached the player: play halts until Actor has played the hit.
     */
    public final void onCollision() {
        playing = false;
    }

    public final void handleKey(int kc) {
        if (kc == KeyMap.UP || kc == KeyMap.DOWN || kc == KeyMap.LEFT || kc == KeyMap.RIGHT) {
            // KeyMap's UP, DOWN, LEFT and RIGHT are -1 to -4, the directions 0 to 3.
            wantedDirection = (byte) (-1 - kc);
        } else if (kc == KeyMap.FIRE && playing) {
            // Only fires while play runs.
            CardData.addBullet(new Bullet());
        } else if (kc == KeyMap.softRight) {
            leave(1);
        }
    }

    /**
     * A tap turns the player toward it; the bottom-right corner is the right soft key.
     */
    public final void pointerPressed(int tx, int ty) {
        int w = GameCanvas.instance.getWidth();
        int h = GameCanvas.instance.getHeight();
        // The right soft key's zone is the 65 by 30 box in the bottom-right corner, edges
        // included.
        if (MathUtil.hitTest(w - 65, h - 30, 65, 30, tx, ty, 0, 0)) {
            handleKey(KeyMap.softRight);
        } else if (Math.abs(tx - w / 2) > Math.abs(ty - h / 2)) {
            handleKey(tx < w / 2 ? KeyMap.LEFT : KeyMap.RIGHT);
        } else {
            handleKey(ty < h / 2 ? KeyMap.UP : KeyMap.DOWN);
        }
    }

    private void update() {
        player.setDirection(wantedDirection);
        // Actions 4 to 7 show the player while it still has shields, 0 to 3 without.
        player.sprite.setAction(player.direction + (player.shields > 0 ? 4 : 0));
        player.move();
        for (int i = 0; i < actors.items.length; i++) {
            Actor item = actors.items[i];
            // An item is taken only when the player's position equals the item's centre exactly;
            // gates (15 and up) and type 0 are skipped.
            if (item.type > 0 && item.type < 15 && item.visible && item.x == player.x && item.y == player.y) {
                item.visible = false;
                if (item.type == 1) {
                    itemsLeft--;
                } else if (item.type == 2) {
                    player.shields++;
                } else if (item.type == 3) {
                    player.poweredUp = true;
                    player.shadowSprite.visible = true;
                    powerUpTime = System.currentTimeMillis();
                }
            }
        }
        // cardRange is in seconds: a cardRange of 5 ends the power-up 5000 ms after pickup.
        if (player.poweredUp && System.currentTimeMillis() - powerUpTime >= CardData.cardRange * 1000L) {
            player.poweredUp = false;
            player.shadowSprite.visible = false;
        }
        for (int i = 0; i < patrollers.length; i++) {
            patrollers[i].update();
        }
        // The array is taken and cleared so that only the bullets still running are added back.
        Bullet[] all = bullets;
        bullets = null;
        for (int i = 0; all != null && i < all.length; i++) {
            all[i].update();
            // A bullet goes once its flight or its explosion has run.
            if (all[i].sprite.getFrame() < all[i].sprite.getFrameCount() - 1) {
                CardData.addBullet(all[i]);
            }
        }
    }

    /**
     * Ends the game: the progress is saved and the map screen opens in the given mode (1 menu,
     * 8 game over, 11 win).
     */
    private void leave(int mode) {
        RecordStorage.lives = (short) lives;
        RecordStorage.saveData();
        Main.self.stopMusic();
        GameCanvas.instance.mapScreen = new MapScreen();
        GameCanvas.instance.mapScreen.mode = (byte) mode;
        // The game screen is gone after this, so each paint caller returns right after leave.
        GameCanvas.gameScreen = null;
        GameCanvas.state = 3;
    }

    // The next card, unless it is the last one or owned already; 0 when none is unlocked.
    private short unlockNextCard() {
        short next = (short) (CardData.selectedCard + 1);
        // The number of cards is the length of the first row of the card table; with 5 cards,
        // selected card 5 gives next 6 and nothing is unlocked.
        if (next > MathUtil.splitTable(MathUtil.readText("/bin/card.txt"), "card:", "cardEnd", null, "\t")[0].length) {
            return 0;
        }
        for (int i = 0; i < CardData.cardIds.length; i++) {
            if (CardData.cardIds[i] == next) {
                return 0;
            }
        }
        // The new card goes at the end, so the card choice lists cards in the order they were
        // unlocked.
        short[] arr = new short[CardData.cardIds.length + 1];
        System.arraycopy(CardData.cardIds, 0, arr, 0, CardData.cardIds.length);
        arr[arr.length - 1] = next;
        CardData.cardIds = arr;
        return next;
    }

    public final void paint(Graphics g) {
        // The end checks come before update and drawing.
        if (nextScreen == 3) {
            leave(8);
            return;
        }
        if (itemsLeft == 0) {
            // Unlocked before leave, so the saveData in leave runs after cardIds has grown.
            short unlocked = unlockNextCard();
            leave(11);
            // Set after leave, which creates the MapScreen it is written to.
            GameCanvas.instance.mapScreen.unlockedCard = unlocked;
            return;
        }
        if (playing) {
            update();
        }
        int w = GameCanvas.instance.getWidth();
        int h = GameCanvas.instance.getHeight();
        // The camera keeps the player in the middle of the screen.
        int camX = w / 2 - player.x;
        int camY = h / 2 - player.y;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        // Only the cells from one screen before to one screen after the player are drawn; isWall
        // wraps their indices, so the map repeats past its edges.
        for (int row = (player.y - h) / h; row <= (player.y + h) / h; row++) {
            for (int col = (player.x - w) / w; col <= (player.x + w) / w; col++) {
                // Walls fill their cell; those that stop only patrollers are outlined.
                if (walls.isWall(row, col, 1)) {
                    g.setColor(0x2030A0);
                    g.fillRect(col * w + camX + 2, row * h + camY + 2, w - 4, h - 4);
                } else if (walls.isWall(row, col, 0)) {
                    g.setColor(0x803020);
                    g.drawRect(col * w + camX + 2, row * h + camY + 2, w - 5, h - 5);
                }
            }
        }
        // Pads and bullets are drawn in level coordinates, so the graphics are shifted by the
        // camera and shifted back afterwards; actors and patrollers take the camera offsets as
        // arguments instead.
        g.translate(camX, camY);
        for (int i = 0; i < pads.length; i++) {
            pads[i].sprite.paint(g);
            // Pads step one frame every fourth canvas frame, and bullets every second one below.
            if (GameCanvas.frameIndex % 4 == 0) {
                pads[i].sprite.advanceFrame(true);
            }
        }
        g.translate(-camX, -camY);
        actors.paint(g, camX, camY);
        CardData.sortItems(patrollers, 0);
        for (int i = 0; i < patrollers.length; i++) {
            patrollers[i].paint(g, camX, camY);
        }
        g.translate(camX, camY);
        for (int i = 0; bullets != null && i < bullets.length; i++) {
            bullets[i].sprite.paint(g);
            if (GameCanvas.frameIndex % 2 == 0) {
                bullets[i].sprite.advanceFrame(true);
            }
        }
        g.translate(-camX, -camY);
        // The mini-map sits at (4, 4), with 10 pixels per cell.
        paintMap(g, 4, 4, 10);
        g.setColor(0xFFFFFF);
        g.drawString("Жизни: " + lives, w - 2, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString("Щиты: " + player.shields, w - 2, 2 + MathUtil.lineSpacing, Graphics.TOP | Graphics.RIGHT);
        g.drawString("Меню", w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // The level in miniature, one cell a square of the given size.
    private void paintMap(Graphics g, int left, int top, int size) {
        // Back to cell counts, since areaWidth was the number of columns times screenWidth.
        int rows = areaHeight / DeviceInfo.screenHeight;
        int cols = areaWidth / DeviceInfo.screenWidth;
        g.setColor(0x202020);
        g.fillRect(left, top, cols * size, rows * size);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (walls.isWall(row, col, 1)) {
                    g.setColor(0x4060FF);
                    g.fillRect(left + col * size, top + row * size, size, size);
                }
            }
        }
        for (int i = 0; i < actors.items.length; i++) {
            Actor actor = actors.items[i];
            if (actor.visible && actor != player) {
                // Items green, gates blue.
                g.setColor(actor.type < 15 ? 0x00FF00 : 0x8080FF);
                // Actor positions are cell centres, so dividing by the screen size gives the cell:
                // x 600 on a 240-wide screen is column 2, drawn from left + 20 + 2.
                g.fillRect(left + actor.x / DeviceInfo.screenWidth * size + 2, top + actor.y / DeviceInfo.screenHeight * size + 2, size - 4, size - 4);
            }
        }
        g.setColor(0xFF0000);
        for (int i = 0; i < patrollers.length; i++) {
            // Patrollers and the player are placed in proportion within their cells: x 600 with
            // size 10 and width 240 gives 6000 / 240 = 25, so the 4-pixel dot starts at left + 23.
            g.fillRect(left + patrollers[i].positionX * size / DeviceInfo.screenWidth - 2, top + patrollers[i].positionY * size / DeviceInfo.screenHeight - 2, 4, 4);
        }
        g.setColor(0xFFFF00);
        g.fillRect(left + player.x * size / DeviceInfo.screenWidth - 2, top + player.y * size / DeviceInfo.screenHeight - 2, 4, 4);
    }
}
