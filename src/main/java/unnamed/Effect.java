/*
 * Holds one sprite made by MathUtil.createSprite from a name, palette start and position; active
 * starts true.
 */
package unnamed;

public final class Effect {

    AnimatedSprite sprite;
    boolean active = true;

    public Effect(String animName, int palStart,
                    int x, int y) {
        sprite = MathUtil.createSprite(
                    animName, palStart, 0, x, y);
    }

}
