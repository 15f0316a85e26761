/*
 * Moves and draws one map actor. move and setDirection test the box from boundsFor against
 * collidesWith before stepping or turning, and paint places the sprite and the shadow sprite each
 * frame. For the actor held in CardData.cardSprite, paint also runs a state machine shared with
 * com.GameCanvas.gameScreen. When move lands exactly on a listed position it clears playing and
 * sets state 2. States 2 and 3 carry the actor to the other position, states 4 and 5 play an
 * effect forward and back, and state 1 flashes; paint must keep running for them to progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor {
    
    public byte type;
    public byte layer;
    public byte state;
    /**
     * Index into gameScreen.positions of the position move last landed on; states 2 and 3 use it
     * to pick the other one.
     */
    private int positionIndex;
    public short x;
    public short y;
    public AnimatedSprite sprite;
    public AnimatedSprite effectSprite;
    public AnimatedSprite shadowSprite;
    /**
     * Box as x offset, y offset, width and height around x and y; with a screenWidth of 16 the
     * constructor gives offset -7 and width 15.
     */
    short[] bounds;
    // 0 is up
    // 1 is down
    // 2 is left
    // 3 is right
    public byte direction;
    /**
     * Pixels per move step and the distance boundsFor probes ahead; move only notices a position
     * when x and y land on it exactly.
     */
    public byte speed = 4;
    boolean visible;
    boolean moving;
    boolean stunned;
    boolean solid;
    /**
     * Time the flash of state 1 began; paint ends the flash 2000 ms later.
     */
    long stateTime;
    /**
     * Above zero it selects the shielded actions in setDirection; state 5 clears it.
     */
    byte shields;
    byte counter;
    byte timer;
    byte phase;
    byte step;
    byte index;
    byte count;
    byte flag;
    byte mark;
    public boolean done;
    boolean poweredUp;
    long lastMoveTime;

    public Actor() {
        bounds = new short[] {
            (short)(-DeviceInfo.screenWidth / 2 + 1),
            (short)(-DeviceInfo.screenHeight / 2 + 1),
            (short)(DeviceInfo.screenWidth - 1),
            (short)(DeviceInfo.screenHeight - 1)
        };
        visible = true;
        moving = false;
        stunned = false;
        state = 0;
    }

    // MOVEMENT RENDERER
    public final void paint(Graphics g, int xO, int yO) {
        // Only the card sprite runs the states below; every other actor goes straight to drawing.
        if (this == CardData.cardSprite) {
            // Flash
            if (state == 1) {
                // Toggling visible every third frame makes the early return below skip drawing in
                // turns, which shows as flashing.
                if (com.GameCanvas.frameIndex % 3 == 0) {
                    visible = !visible;
                }
                if (System.currentTimeMillis()
                        - stateTime >= 2000) {
                    visible = true;
                    state = 0;
                }
            }
            // Rise out of the reached position, then jump above the other one
            else if (state == 2) {
                // Rises 2 px every third frame, so 8 px takes four steps. Example: positions at y
                // 40 and y 88, starting on index 0, y goes from 40 to 32, then jumps to y 80 at
                // the second position's x.
                if (com.GameCanvas.frameIndex % 3 == 0) {
                    y -= 2;
                }
                if (com.GameCanvas.gameScreen
                        .positions[positionIndex][1] - y >= 8) {
                    // Only two positions are handled: index 1 when positionIndex is 0, index 0 for
                    // any other value.
                    int otherIndex = 0;
                    if (positionIndex == 0) {
                        otherIndex = 1;
                    }
                    x = com.GameCanvas.gameScreen.positions[otherIndex][0];
                    y = (short)(com.GameCanvas.gameScreen
                        .positions[otherIndex][1] - 8);
                    state = 3;
                }
            }
            // Sink into the other position
            else if (state == 3) {
                // Starting 8 px above and moving in steps of 2, y meets the target exactly after
                // four steps, as the equality test needs; playing then undoes the false set by
                // move.
                if (com.GameCanvas.frameIndex % 3 == 0) {
                    y += 2;
                }
                int otherIndex = 0;
                if (positionIndex == 0) {
                    otherIndex = 1;
                }
                if (y == com.GameCanvas.gameScreen
                        .positions[otherIndex][1]) {
                    visible = true;
                    state = 0;
                    com.GameCanvas.gameScreen.playing = true;
                }
            }
            // Play effect forward, then go on or switch to screen 3
            else if (state == 4) {
                // The end test runs before the advance, so the last frame is painted before the
                // state changes; with no lives left the effect is not rewound and nextScreen
                // becomes 3.
                com.GameCanvas.gameScreen.playing = false;
                effectSprite.paint(g);
                if (effectSprite.getFrame() >=
                        effectSprite.getFrameCount() - 1) {
                    if (com.GameCanvas.gameScreen.lives > 0) {
                        state = 5;
                    }
                    else {
                        state = 0;
                        com.GameCanvas.gameScreen.playing = true;
                        com.GameCanvas.gameScreen.nextScreen = 3;
                    }
                }
                if (com.GameCanvas.frameIndex % 2 == 0) {
                    effectSprite.advanceFrame(true);
                }
            }
            // Play effect backward, then reset and flash
            else if (state == 5) {
                // The frame-0 test comes before rewindFrame, which would wrap frame 0 to the last
                // frame, so the state ends on frame 0. It then clears power-up and shields, resets
                // gameScreen and starts the flash.
                effectSprite.paint(g);
                if (effectSprite.getFrame() <= 0) {
                    shadowSprite.visible = false;
                    sprite.visible = true;
                    this.poweredUp = false;
                    this.done = false;
                    this.shields = 0;
                    this.phase = 0;
                    com.GameCanvas.gameScreen.reset();
                    stateTime = System.currentTimeMillis();
                    state = 1;
                    com.GameCanvas.gameScreen.playing = true;
                }
                if (com.GameCanvas.frameIndex % 2 == 0) {
                    effectSprite.rewindFrame(true, true);
                }
            }
        }
        // Returning before translate keeps the Graphics origin balanced.
        if (!visible) {
            return;
        }
        g.translate(xO, yO);        
        if (sprite != null) {
            sprite.x = this.x;
            sprite.y = this.y;
            sprite.y += 8;
            // Type 0 animates every third frame but holds still in states 2 and 3; other types
            // animate every fourth frame.
            if (type == 0) {
                if (!(state == 2) && !(state == 3)) {
                    if (com.GameCanvas.frameIndex % 3 == 0) {
                        sprite.advanceFrame(true);                      
                    }      
                }
            }
            else {
                if (com.GameCanvas.frameIndex % 4 == 0)
                    sprite.advanceFrame(true);
            }
            sprite.paint(g);        
        }
        // Shadow sprite
        if (shadowSprite != null) {
            // The shadow uses the same 8 px offset and the type 0 timing whatever the type.
            shadowSprite.x = this.x;
            shadowSprite.y = this.y;
            shadowSprite.y += 8;
            if (!(state == 2) && !(state == 3)) {
                if (com.GameCanvas.frameIndex % 3 == 0) {
                    shadowSprite.advanceFrame(true);                      
                }
            }
            shadowSprite.paint(g);
        }
        g.translate(-xO, -yO);
    }

    // SET DIRECTION
    public final void setDirection(int dir) {
        if (dir == direction) {
            return;
        }
        short[] newBounds = boundsFor((byte)dir);
        // Turns only when the box one step ahead in the new direction is clear and x and y lie on
        // the grid; with screenWidth 16, x of 8, 24 or 40 passes and 12 fails. A refused turn
        // changes nothing.
        if (!collidesWith(newBounds, (byte)dir)
            && (x - DeviceInfo.screenWidth / 2)
            %DeviceInfo.screenWidth == 0
            && (y - DeviceInfo.screenHeight / 2)
            %DeviceInfo.screenHeight == 0) {
                direction = (byte)dir;
                if (sprite != null) {
                    // Actions 0-3 are the four directions, and 4-7 the same directions while
                    // shielded.
                    if (shields > 0) {
                        sprite.setAction(direction + 4);
                    }
                    else {
                        sprite.setAction(direction);
                    }
                    if (shadowSprite != null) {                      
                       if (shields > 0) {
                           shadowSprite.setAction(direction + 4);
                    }
                       else {
                           shadowSprite.setAction(direction);
                    }
                }
                    // Both sprites restart at frame 0 of the new action.
                    sprite.setFrame(0);
                    if (shadowSprite != null) {
                        shadowSprite.setFrame(0);
                    }
            }

        }
    }

    // GET BOUNDS
    private short[] boundsFor(byte dir) {
        // Returns a new array and leaves bounds untouched. With x 24, offset -7 and speed 4,
        // direction 3 gives a left edge of 21; other direction values leave the box unshifted.
        short[] coordsOnMap = new short[4];
        for (int i = 0; bounds != null &&
                i < bounds.length; i++) {
            coordsOnMap[i] = bounds[i];
        }
        coordsOnMap[0] += x;
        coordsOnMap[1] += y;
        switch (dir) {
            case 3:
                coordsOnMap[0] += speed;
                break;
            case 2:
                coordsOnMap[0] -= speed;
                break;
            case 1:
                coordsOnMap[1] += speed;
                break;
            case 0:
                coordsOnMap[1] -= speed;
                break;
        }
        return coordsOnMap;
    }

    // MOVE
    public final void move() {
        if (!collidesWith(boundsFor(this.direction),
                this.direction)) {
            switch (direction) {
                case 3:
                    // Wrap around at the map edge
                    if (x > Config.areaWidth - 8) {
                        // Wrapping comes before the step: with areaWidth 160, x 156 becomes -4,
                        // then 0.
                        x -= Config.areaWidth;
                    }
                    x += speed;
                    break;
                case 2:
                    // Wrap around at the map edge
                    if (x < 8) {
                        x += Config.areaWidth;
                    }
                    x -= speed;
                    break;
                case 1:
                    // Wrap around at the map edge
                    if (y > Config.areaHeight - 8) {
                        y -= Config.areaHeight;
                    }
                    y += speed;
                    break;
                case 0:
                    // Wrap around at the map edge
                    if (y < 8) {
                        y += Config.areaHeight;
                    }
                    y -= speed;
                    break;
            }
            // A match pauses gameScreen.playing and hands over to state 2 in paint; positions off
            // the speed grid are never matched.
            for (int i = 0; 
                    com.GameCanvas.gameScreen.positions != null &&
                    i < com.GameCanvas.gameScreen.positions.length; i++) {
                if (x == com.GameCanvas.gameScreen
                        .positions[i][0] &&
                        y == com.GameCanvas.gameScreen
                        .positions[i][1]) {
                    com.GameCanvas.gameScreen.playing = false;
                    // Position reached: start moving to the other one
                    positionIndex = i;
                    state = 2;
                }
            }
        }
    }

    // MOVE PRECHECK
    public final boolean collidesWith(short[] bounds, byte dir) {
        // MAP EDGE TESTS
        if (this != CardData.cardSprite &&
                (bounds[0] < 0 || bounds[0] + bounds[2] > Config.areaWidth ||
                    bounds[1] < 0 || bounds[1] + bounds[3] > Config.areaHeight)) {
                // The card sprite skips this edge test, so move can wrap it across the area.
                return true;
        }
        // The parameter bounds shadows the field, so every test here uses the box passed in.
        if (com.GameCanvas.gameScreen
                .walls.collides(bounds, 1)) {
            return true;
        }
        if (this == CardData.cardSprite) {
            boolean blocked = false;
            ActorList actors =
                com.GameCanvas.gameScreen
                .actors;
            // This local shadows the field, so the tests below follow the proposed direction, not
            // the current one.
            byte direction = (byte)dir;
            // Solid actors
            for (int solidTest = 0; actors.items != null && solidTest < actors.items.length; solidTest++) {
                // Solid actors of type 15 or more can block, and type 21 never does. Right passes
                // 18 and 20, left passes 17 and 20, down passes 16 and 19, up passes 15 and 19.
                if (actors.items[solidTest].solid && actors
                        .items[solidTest].type >= 15) {
                    if (MathUtil.intersects(bounds, CardData.getSpriteRect(actors.items[solidTest]))) {
                        if (actors.items[solidTest].type != 21) {
                            switch (direction) {
                                case 3:
                                    if (!(actors.items[solidTest].type == 18 ||  
                                          actors.items[solidTest].type == 20)) {
                                        // Setting the index to the length ends the scan at the
                                        // first blocking actor.
                                        solidTest = actors.items.length;
                                        blocked = true;
                                    }
                                    break;
                                case 2:
                                    if (!(actors.items[solidTest].type == 17 ||
                                          actors.items[solidTest].type == 20)) {
                                        solidTest = actors.items.length;
                                        blocked = true;
                                    }
                                    break;
                                case 1:
                                    if (!(actors.items[solidTest].type == 16 ||
                                          actors.items[solidTest].type == 19)) {
                                        solidTest = actors.items.length;
                                        blocked = true;
                                    }
                                    break;
                                case 0:
                                    if (!(actors.items[solidTest].type == 15 ||
                                          actors.items[solidTest].type == 19)) {
                                        solidTest = actors.items.length;
                                        blocked = true;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            if (blocked) {
                return true;
            }
        }
        return false;
    }
  
}
