/*
 * A shot from the card sprite, placed half a screen unit ahead of it in its direction, with a
 * small hit box on the leading side. In state 0, update tests that box against walls and against
 * bullets facing up, and explode sets state 1 and switches the sprite to action 1.
 */
package unnamed;

public final class Bullet {

    public short x;
    public short y;
    public byte state;
    public byte direction;
    AnimatedSprite sprite;
    short size = 14;
    private short[] hitOffsets;
    boolean alive = true;

    public Bullet() {
        direction = CardData.cardSprite.direction;
        if ((direction == 0) || (direction == 1)) {
            x = (short)CardData.cardSprite.x;
            if (direction == 0) {
                y = (short)(CardData.cardSprite.y
                            -DeviceInfo.screenHeight / 2);
                // Hit boxes are x offset, y offset, width and height; a bullet at (40, 20) facing
                // up tests x 40 to 41 and y 16 to 20.
                hitOffsets = new short[] {0, -4, 1, 4};
            }
            else {
                y = (short)(CardData.cardSprite.y
                            +DeviceInfo.screenHeight / 2);
                hitOffsets = new short[] {0, 0, 1, 4};
            }
        }
        else {
            y = (short)CardData.cardSprite.y;
            if (direction == 2) {
                x = (short)(CardData.cardSprite.x
                            -DeviceInfo.screenWidth / 2);
                hitOffsets = new short[] {-4, 0, 1, 4};
            }
            else {
                x = (short)(CardData.cardSprite.x
                            +DeviceInfo.screenWidth / 2);
                hitOffsets = new short[] {0, 0, 1, 4};
            }
        }
        sprite = MathUtil.createSprite("bullet",
                                        0, direction, x, y);
    }

    // STATE 1: explode
    private void explode() {
        sprite.setAction(1);
        sprite.setFrame(0);
        state = 1;
    }

    // UPDATE TEST
    public final void update() {
        // Exploding bullets are not tested again.
        if (state == 0) {
            short[] coordsOnMap = new short[4];
            for (int i = 0; hitOffsets != null
                            && i < hitOffsets.length; i++) {
                coordsOnMap[i] = hitOffsets[i];
            }
            coordsOnMap[0] += x;
            coordsOnMap[1] += y;
            if (com.GameCanvas.gameScreen.walls
                    .collides(coordsOnMap, 2)) {
                this.explode();
            }
            for (int i = 0; com.GameCanvas.gameScreen.bullets != null &&
                            i < com.GameCanvas.gameScreen.bullets.length; i++) {
                // Only bullets facing up are tested, each as a 15-by-15 box around its position;
                // on overlap both explode.
                if (com.GameCanvas.gameScreen.bullets[i].direction == 0) {
                    if (MathUtil.intersects(coordsOnMap,
                        new short[] {
                            (short)(com.GameCanvas.gameScreen.bullets[i]
                                        .x - 7),
                            (short)(com.GameCanvas.gameScreen.bullets[i]
                                        .y - 7), 15, 15})) {
                        this.explode();
                        com.GameCanvas.gameScreen.bullets[i].explode();
                    }
                }
            }
        }
    }
   
}
