/*
 * Keeps actors in an array that grows by one slot on each add, copying the old entries, and paints
 * them in order under one translation, so each actor paints at zero offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActorList {

    public Actor[] items;

    // ADD ITEM
    public final void add(Actor item) {
        if (items == null) {
            items = new Actor[1];
        }
        else {
            Actor[] newList = new Actor[items.length + 1];
            System.arraycopy(items, 0, newList, 0, items.length);
            items = newList;
        }
        items[items.length - 1] = item;
    }

    // PAINT ALL ITEMS
    public final void paint(Graphics g, int xO, int yO) {
        g.translate(xO, yO);
        for (int i = 0; items != null && i < items.length; i++) {
            items[i].paint(g, 0, 0);
        }
        g.translate(-xO, -yO);
    }
   
}
