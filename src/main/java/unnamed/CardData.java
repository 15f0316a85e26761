/*
 * Keeps card data in static fields shared across the game and provides helpers for growing and
 * ordering object arrays. loadCard parses the card table once and copies one card's power, health,
 * range and speed into static fields. addBullet and the append helpers grow arrays by one element,
 * and sortItems orders patrollers by positionY in place. getSpriteRect turns a sprite's relative
 * bounds into a positioned rectangle.
 */
package unnamed;

import com.GameCanvas;

import javax.microedition.lcdui.Image;

public final class CardData {
      public static short[] cardOrder = {
        7, 1, 2, 4, 5, 6, 3, 11, 8, 9, 31, 32, 10, 33, 0, 34, 12, 13, 14, 16, 15, 17, 18, 19, 20, 21
    };
      public static short[] cardIds;
   public static byte cardBytes[];
    public static short[] extraCardIds = new short[]{
    36, 37
    };
   public static Actor cardSprite;
   public static Image cardImage;
    public static String cardNames[];
    public static byte cardLevel = 2;
    public static short musicVolume;
    public static short[] cardFlags;
      public static short cardHealth;
      public static short cardPower;
      public static byte cardRange;
      public static byte cardSpeed;
      public static int selectedCard;
      private static String tableData[][];

    /**
     * cardIndex is 1-based: loadCard(1) reads column 0 of the first four rows, in the order power,
     * health, range, speed. The table is parsed on the first call and cached in tableData.
     */
    public static void loadCard(int cardIndex){
        if(tableData==null) {
            tableData = MathUtil.splitTable(MathUtil.readText("/bin/card.txt"), "card:", "cardEnd", null, "\t");
        }
        cardPower = MathUtil.parseShort(tableData[0][cardIndex-1]);
          cardHealth = MathUtil.parseShort(tableData[1][cardIndex-1]);
          cardRange = MathUtil.parseByte(tableData[2][cardIndex-1]);
          cardSpeed = MathUtil.parseByte(tableData[3][cardIndex-1]);

    }
    /**
     * Each call copies bullets into a new array one longer, with the bullet placed last.
     * gameScreen must already exist.
     */
    public static void addBullet(Bullet bullet) {
        if (GameCanvas.instance.gameScreen.bullets == null) {
            GameCanvas.instance.gameScreen.bullets = new Bullet[1];

        } else {
            Bullet[] arr = new Bullet[GameCanvas.instance.gameScreen.bullets.length + 1];
            System.arraycopy(GameCanvas.instance.gameScreen.bullets, 0, arr, 0, GameCanvas.instance.gameScreen.bullets.length);

            GameCanvas.instance.gameScreen.bullets = arr;
        }
        GameCanvas.instance.gameScreen.bullets[GameCanvas.instance.gameScreen.bullets.length - 1] = bullet;

    }
    /**
     * Returns a new array one element longer with item last, and a one-element array for null
     * input; the caller must keep the returned array, since the input is not changed.
     */
    public static Patroller[] appendItem(Patroller[] items, Patroller item) {
        Patroller[] arr;
        if (items == null) {
            arr = new Patroller[1];

        } else {
            arr = new Patroller[items.length + 1];
            System.arraycopy(items, 0, arr, 0, items.length);


        }
        arr[arr.length - 1] = item;
        return arr;
    }
     /**
      * Returns null when the sprite or its bounds is missing. Otherwise the first two bounds
      * entries are offsets added to the sprite position and the last two are copied unchanged;
      * e.g. x 50 with bounds[0] of -8 gives 42. The sums are cast to short.
      */
     public  static short[] getSpriteRect(Actor sprite) {
     if (sprite == null || sprite.bounds == null) {
     return null;
     }
     return new short[]{

     (short) (sprite.x + sprite.bounds[0]),
     (short) (sprite.y + sprite.bounds[1]),
     sprite.bounds[2],sprite.bounds[3]
     };


     }
  
     /**
      * Same growth rule as appendItem, for Effect arrays.
      */
     public static Effect[] appendTile(Effect[] tiles, Effect tile) {
     Effect[] arr;
     if (tiles == null) {
     arr = new Effect[1];

     } else {
     arr = new Effect[tiles.length + 1];
     System.arraycopy(tiles, 0, arr, 0, tiles.length);


     }
     arr[arr.length - 1] = tile;
     return arr;

     }



    // shell sort by positionY, null entries go last
    public static void sortItems(Patroller[] items,int state) {
        if (items == null) {
            return;
        }
        int length = items.length;


        for (int gap = length / 2; gap != 0; gap /= 2) {
            for (int i = gap; i < length; i++) {
                short key;
                Patroller item = null;
                short otherKey;
                if (items[i] == null) {
                    // Giving an empty slot the largest key is what moves null entries to the end.
                    key = Short.MAX_VALUE;

                } else {
                    key = (item = items[i]).positionY;

                }
                int j = i - gap;
                if (items[j] == null) {
                    otherKey = Short.MAX_VALUE;

                } else {
                    otherKey = items[j].positionY;

                }
                while (key < otherKey) {
                    // j starts at i - gap, which is never negative; these checks end the shift
                    // once j steps below the start of the array.
                    if (j < 0 || j >= length) {
                        break;
                    }

                    items[j + gap] = items[j];
                    if ((j -= gap) < 0 || j >= length) {
                        break;
                    }
                    if (items[j] == null) {
                        otherKey = Short.MAX_VALUE;

                    } else {
                        otherKey = items[j].positionY;

                    }
                }
                // When items[i] was null, item is still null here, so the null moves into the slot
                // opened by the shift.
                items[j + gap] = item;

            }
        }
    }




    }
