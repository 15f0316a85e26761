/*
 * Moves one enemy over a grid of cells DeviceInfo.screenWidth by DeviceInfo.screenHeight pixels in
 * size, and handles its contact with the player. Each update runs one step of the current state.
 * In state 0, advance moves speed pixels if the box built by probeRect is free. If the box is
 * blocked, advance clears canMove so the next update picks a new heading from freeDirections.
 * isBlocked is the one collision test for walls, area edges and other actors, and it also applies
 * player contact, which can cost a life or call startBounce. paint shares only the position fields
 * and visible with update, drawing at the stored position shifted by the camera.
 */
package unnamed;

import com.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy with three states: 0 walks up, down, left or right and turns at cell centres, 1 bounces
 * diagonally off the area edges after touching a powered-up player, and 2 stays hidden before
 * respawning.
 */
public final class Patroller
{
  /**
   * Pixels moved per step in state 0, and also the distance probeRect looks ahead.
   */
  private short speed;
  public short spriteWidth;
  public short positionX;
  public short positionY;
  public byte direction;
  /**
   * Collision box as x offset, y offset, width and height relative to positionX/positionY;
   * probeRect and isBlocked add the position to the first two entries.
   */
  public short[] bounds;
  public byte state;
  public AnimatedSprite sprite;
  /**
   * Cleared by advance when the step ahead is blocked; update then chooses a new direction before
   * moving again.
   */
  private boolean canMove;
  private boolean visible;
  /**
   * Diagonal heading used in state 1, set by startBounce and changed by update at each edge hit.
   */
  private byte bounceDirection;
  /**
   * Edge hits since startBounce; reaching four ends the bounce.
   */
  private byte bounceCount;
  /**
   * Position captured by startBounce, where the hidden patroller waits during state 2.
   */
  private short[] homePosition;
  /**
   * Start of state 2, compared against the 4000 ms respawn delay.
   */
  private long stateStartTime;
  
  public Patroller()
  {
    this.speed = 2;
    this.state = 0;
    this.canMove = true;
    this.visible = true;
    // The box is one pixel smaller than a cell and centred on the position: with 16-pixel cells
    // the offset is -7 and the size 15, covering positionX-7 to positionX+7.
    this.bounds = new short[] { (short)(-DeviceInfo.screenWidth / 2 + 1), (short)(-DeviceInfo.screenHeight / 2 + 1), (short)(DeviceInfo.screenWidth - 1), (short)(DeviceInfo.screenHeight - 1) };
  }
  
  public final void paint(Graphics graphics, int camX, int camY)
  {
    if (!visible) return;
    
    // Translation by the camera is undone at the end so the caller's origin is left unchanged.
    graphics.translate(camX, camY);
    
    if (sprite != null)
    {
      sprite.x = positionX;
      sprite.y = positionY;
      // The sprite is drawn 8 pixels below the logical position used for collisions.
      sprite.y += 8;
      sprite.paint(graphics);
      
      // The animation moves on only on every third canvas frame, so it runs slower than the game
      // loop.
      if (GameCanvas.instance.frameIndex % 3 == 0)
      {
        sprite.advanceFrame(true);
      }
    }
    else
    {
      graphics.drawImage(null, positionX, positionY, Graphics.VCENTER | Graphics.HCENTER);
    }
    
    graphics.translate(-camX, -camY);
  }
  
  /**
   * Restarts the animation at frame 0 of the given action; update passes the direction value as
   * the action.
   */
  private void setSpriteAction(int action)
  {
    sprite.setAction(action);
    sprite.setFrame(0);
  }
  
  public final void update()
  {
    if (state == 0)
    {
      // Normal patrol state
      byte oppositeDirection = 0;
      
      // Pairs 0 with 1 and 2 with 3, which probeRect treats as up/down and left/right reverses;
      // freeDirections excludes both this and the current direction, so only turns are offered.
      if (direction == 0 || direction == 2)
      {
        oppositeDirection = (byte)(direction + 1);
      }
      else if (direction == 1 || direction == 3)
      {
        oppositeDirection = (byte)(direction - 1);
      }
      
      // The previous step was blocked: a random free turn is chosen, or the reverse when there is
      // none, and the patroller moves within this same update.
      if (!canMove)
      {
        // Try to find a new valid direction
        byte[] freeDirections = freeDirections(oppositeDirection);
        
        if (freeDirections != null)
        {
          direction = freeDirections[MathUtil.randomInRange(0, freeDirections.length - 1)];
        }
        else
        {
          direction = oppositeDirection;
        }
        
        setSpriteAction(direction);
        canMove = true;
        // canMove is set before advance because advance clears it again if the new heading is
        // blocked too.
        advance();
      }
      else
      {
        // Randomly change direction
        if ((positionX - DeviceInfo.screenWidth / 2) % DeviceInfo.screenWidth == 0 && 
            (positionY - DeviceInfo.screenHeight / 2) % DeviceInfo.screenHeight == 0)
        {
          // Reached only at a cell centre, where positionX is screenWidth/2 plus a multiple of
          // screenWidth; with 16-pixel cells that is x = 8, 24, 40 and so on, and the same rule
          // holds for y.
          byte[] freeDirections = freeDirections(oppositeDirection);
          int[] perpendicularFreeDirections = null;
          
          // Collect directions whose two neighbouring diagonal cells are both free
          for (int i = 0; freeDirections != null && i < freeDirections.length; ++i)
          {
            if (freeDirections[i] == 0)
            {
              // These probes are points (width and height 0) one cell away diagonally; every
              // isBlocked call also runs the player contact test, so contact can be handled here
              // as well.
              if (!isBlocked(new short[] { (short)(positionX - DeviceInfo.screenWidth), (short)(positionY - DeviceInfo.screenHeight), 0, 0 }) && 
                  !isBlocked(new short[] { (short)(positionX + DeviceInfo.screenWidth), (short)(positionY - DeviceInfo.screenHeight), 0, 0 }))
              {
                perpendicularFreeDirections = MathUtil.appendValue(perpendicularFreeDirections, freeDirections[i]);
              }
            }
            else if (freeDirections[i] == 1)
            {
              if (!isBlocked(new short[] { (short)(positionX - DeviceInfo.screenWidth), (short)(positionY + DeviceInfo.screenHeight), 0, 0 }) && 
                  !isBlocked(new short[] { (short)(positionX + DeviceInfo.screenWidth), (short)(positionY + DeviceInfo.screenHeight), 0, 0 }))
              {
                perpendicularFreeDirections = MathUtil.appendValue(perpendicularFreeDirections, freeDirections[i]);
              }
            }
            else if (freeDirections[i] == 2)
            {
              if (!isBlocked(new short[] { (short)(positionX - DeviceInfo.screenWidth), (short)(positionY - DeviceInfo.screenHeight), 0, 0 }) && 
                  !isBlocked(new short[] { (short)(positionX - DeviceInfo.screenWidth), (short)(positionY + DeviceInfo.screenHeight), 0, 0 }))
              {
                perpendicularFreeDirections = MathUtil.appendValue(perpendicularFreeDirections, freeDirections[i]);
              }
            }
            else if (freeDirections[i] == 3)
            {
              if (!isBlocked(new short[] { (short)(positionX + DeviceInfo.screenWidth), (short)(positionY - DeviceInfo.screenHeight), 0, 0 }) && 
                  !isBlocked(new short[] { (short)(positionX + DeviceInfo.screenWidth), (short)(positionY + DeviceInfo.screenHeight), 0, 0 }))
              {
                perpendicularFreeDirections = MathUtil.appendValue(perpendicularFreeDirections, freeDirections[i]);
              }
            }
          }
          
          // After removal, a turn survives only when a wall, edge or actor occupies at least one
          // diagonal cell on that side.
          for (int i = 0; perpendicularFreeDirections != null && i < perpendicularFreeDirections.length; ++i)
          {
            freeDirections = MathUtil.removeValue(freeDirections, perpendicularFreeDirections[i]);
          }
          
          // Sometimes pick a new direction
          if (freeDirections != null)
          {
            // A turn is taken only when this roll is 1; otherwise the current direction is kept.
            int changeDirection = MathUtil.randomInRange(1, 3);
            
            if (changeDirection == 1)
            {
              direction = freeDirections[MathUtil.randomInRange(0, freeDirections.length - 1)];
              setSpriteAction(direction);
            }
          }
        }
        
        // Runs whether or not the direction changed; if the chosen direction is blocked, canMove
        // is cleared for the next update.
        advance();
      }
    }
    else if (state == 1)
    {
      // Bounce state
      switch (bounceDirection)
      {
        case 0: // Move top-left
          // Bounce steps move 20 pixels on each axis and ignore walls and actors; only the edges
          // at 0, Config.areaWidth and Config.areaHeight turn it. For example x=15 heading up-left
          // becomes x=-5, so the heading becomes 2 (up-right) and bounceCount rises to 1.
          positionX -= 20;
          positionY -= 20;
          
          if (positionX <= 0 || positionY <= 0)
          {
            // When both edges are crossed in one step, the x edge is checked first and decides the
            // new heading.
            if (positionX <= 0)
            {
              bounceDirection = 2;
            }
            else if (positionY <= 0)
            {
              bounceDirection = 1;
            }
            bounceCount++;
          }
          break;
          
        case 1: // Move bottom-left
          positionX -= 20;
          positionY += 20;
          
          if (positionX <= 0 || positionY >= Config.areaHeight)
          {
            if (positionX <= 0)
            {
              bounceDirection = 3;
            }
            else if (positionY >= Config.areaHeight)
            {
              bounceDirection = 0;
            }
            bounceCount++;
          }
          break;
          
        case 2: // Move top-right
          positionX += 20;
          positionY -= 20;
          
          if (positionX >= Config.areaWidth || positionY <= 0)
          {
            if (positionX >= Config.areaWidth)
            {
              bounceDirection = 0;
            }
            else if (positionY <= 0)
            {
              bounceDirection = 3;
            }
            bounceCount++;
          }
          break;
          
        case 3: // Move bottom-right
          positionX += 20;
          positionY += 20;
          
          if (positionX >= Config.areaWidth || positionY >= Config.areaHeight)
          {
            if (positionX >= Config.areaWidth)
            {
              bounceDirection = 1;
            }
            else if (positionY >= Config.areaHeight)
            {
              bounceDirection = 2;
            }
            bounceCount++;
          }
          break;
      }
      
      // After four edge hits the patroller hides, parks at the position where the bounce began and
      // starts the respawn timer.
      if (bounceCount >= 4)
      {
        visible = false;
        positionX = homePosition[0];
        positionY = homePosition[1];
        stateStartTime = System.currentTimeMillis();
        state = 2; // Respawn state
      }
    }
    else if (state == 2)
    {
      // Respawn state
      if (System.currentTimeMillis() - stateStartTime >= 4000L)
      {
        // Reappears at a random spawn point, not at homePosition; direction and canMove keep their
        // values from before the bounce.
        int spawnIndex = MathUtil.randomBetween(0, GameCanvas.instance.gameScreen.spawnPoints.length - 1);
        positionX = GameCanvas.instance.gameScreen.spawnPoints[spawnIndex][0];
        positionY = GameCanvas.instance.gameScreen.spawnPoints[spawnIndex][1];
        visible = true;
        state = 0;
      }
    }
  }
  
  /**
   * Picks one of two diagonals that share the player's facing. For example, facing left (2) gives
   * 0 or 1, both moving toward smaller x. A facing outside 0..3 keeps the previous bounce
   * direction.
   */
  public final void startBounce()
  {
    int randomDirection = MathUtil.randomInRange(0, 1);
    
    if (CardData.cardSprite.direction == 0)
    {
      bounceDirection = (new byte[] { 0, 2 })[randomDirection];
    }
    else if (CardData.cardSprite.direction == 1)
    {
      bounceDirection = (new byte[] { 1, 3 })[randomDirection];
    }
    else if (CardData.cardSprite.direction == 2)
    {
      bounceDirection = (new byte[] { 0, 1 })[randomDirection];
    }
    else if (CardData.cardSprite.direction == 3)
    {
      bounceDirection = (new byte[] { 2, 3 })[randomDirection];
    }
    
    homePosition = new short[] { positionX, positionY };
    // Reset so that each new bounce needs four fresh edge hits.
    bounceCount = 0;
    state = 1;
  }
  
  /**
   * Returns the directions, other than the current one and avoidDirection, whose one-step probe is
   * not blocked, or null when none qualify.
   */
  private byte[] freeDirections(byte avoidDirection)
  {
    byte[] freeDirections = null;
    
    for (byte dir = 0; dir < 4; ++dir)
    {
      if (dir != direction && dir != avoidDirection && !isBlocked(probeRect(dir)))
      {
        freeDirections = MathUtil.appendByte(freeDirections, dir);
      }
    }
    
    return freeDirections;
  }
  
  /**
   * Builds the box the patroller would occupy after one step of speed pixels in dir. Example:
   * bounds {-7,-7,15,15}, position (24,40), speed 2 and dir 0 give {17,31,15,15}.
   */
  private short[] probeRect(byte dir)
  {
    short[] rect = new short[4];
    
    // A null bounds leaves a zero-sized box at the position.
    for (int i = 0; bounds != null && i < bounds.length; ++i)
    {
      rect[i] = bounds[i];
    }
    
    rect[0] += positionX;
    rect[1] += positionY;
    
    switch (dir)
    {
      case 0: rect[1] -= speed; break;
      case 1: rect[1] += speed; break;
      case 2: rect[0] -= speed; break;
      case 3: rect[0] += speed; break;
    }
    
    return rect;
  }
  
  /**
   * Moves speed pixels in the current direction when the probe is free; otherwise stays put and
   * clears canMove so update picks a new direction next time.
   */
  private void advance()
  {
    short[] probeRect = probeRect(direction);
    
    if (!isBlocked(probeRect))
    {
      switch (direction)
      {
        case 0: positionY -= speed; break;
        case 1: positionY += speed; break;
        case 2: positionX -= speed; break;
        case 3: positionX += speed; break;
      }
    }
    else
    {
      canMove = false;
    }
  }
  
  // Also handles contact with the player before testing the rectangle
  private boolean isBlocked(short[] rect)
  {
    // Contact uses the patroller's current box, not rect, and uses the patroller's own width and
    // height for the player's box as well, so every isBlocked call in one update sees the same
    // contact.
    if (MathUtil.rectsOverlap(positionX + bounds[0], positionY + bounds[1], bounds[2], bounds[3], 
        CardData.cardSprite.x + CardData.cardSprite.bounds[0], 
        CardData.cardSprite.y + CardData.cardSprite.bounds[1], bounds[2], bounds[3]))
    {
      // Only player states 0 and 1 react; the first hit moves the player to state 1 without
      // power-up or to state 4, so later calls in the same update do nothing.
      if (CardData.cardSprite.state == 0)
      {
        Actor player = CardData.cardSprite;
        
        if (!player.poweredUp)
        {
          // Players at phase 2 or above take no damage from contact.
          if (player.phase < 2)
          {
            if (player.shields > 0)
            {
              // The shields are spent on this contact instead of costing the hit.
              player.shields = 0;
              player.timer = 0;
              CardData.cardSprite.stateTime = System.currentTimeMillis();
              player.state = 1;
            }
            else
            {
              // The death effect is placed at the player's position plus the Config offsets, and
              // the player sprite is hidden while state 4 runs.
              GameCanvas.instance.gameScreen.onCollision();
              GameCanvas.instance.gameScreen.lives--;
              player.effectSprite.setAction(0);
              player.effectSprite.setFrame(0);
              player.effectSprite.x = (short)(player.x + Config.effectOffsetX);
              player.effectSprite.y = (short)(player.y + Config.effectOffsetY);
              player.sprite.visible = false;
              player.state = 4;
            }
          }
        }
        else
        {
          // A powered-up player sends the patroller into state 1 instead of taking damage.
          startBounce();
        }
      }
      else if (CardData.cardSprite.state == 1 && CardData.cardSprite.poweredUp)
      {
        startBounce();
      }
    }
    
    // A box that leaves the play area, even partly, counts as blocked, which keeps the patroller
    // inside it.
    if (rect[0] >= 0 && rect[0] + rect[2] <= Config.areaWidth && 
        rect[1] >= 0 && rect[1] + rect[3] <= Config.areaHeight)
    {
      if (GameCanvas.instance.gameScreen.walls.collides(rect, 0))
      {
        return true;
      }
      else
      {
        for (int i = 0; GameCanvas.instance.gameScreen.actors != null && 
             GameCanvas.instance.gameScreen.actors.items != null && 
             i < GameCanvas.instance.gameScreen.actors.items.length; ++i)
        {
          // Only visible actors of type 1 to 14 block, and type 3 is passed through.
          if (GameCanvas.instance.gameScreen.actors.items[i].type > 0 && 
              GameCanvas.instance.gameScreen.actors.items[i].type < 15 && 
              GameCanvas.instance.gameScreen.actors.items[i].visible && 
              GameCanvas.instance.gameScreen.actors.items[i].type != 3 && 
              MathUtil.rectsOverlap(rect, CardData.getSpriteRect(GameCanvas.instance.gameScreen.actors.items[i])))
          {
            return true;
          }
        }
        return false;
      }
    }
    else
    {
      return true;
    }
  }
}
