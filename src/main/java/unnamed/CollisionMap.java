/*
 * Answers wall questions for a grid of screen-sized cells. isWall reads one layer bit of a cell
 * after wrapping the row and column into the grid, and collides turns a pixel box into the cells
 * it spans and asks isWall about each one.
 */
package unnamed;

/**
 * The level's walls, one cell a screen. Each cell holds a bit per layer: layer 0 blocks
 * patrollers, layer 1 the player and layer 2 bullets. The map repeats past its edges, so the
 * player can wrap around.
 */
public final class CollisionMap {

    private byte[][] cells;
    private int cellWidth;
    private int cellHeight;

    public CollisionMap(byte[][] cells, int cellWidth, int cellHeight) {
        this.cells = cells;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public final boolean isWall(int row, int col, int layer) {
        int rows = cells.length;
        int cols = cells[0].length;
        // Wrapping works for negatives too: with 5 rows, row -1 gives (-1 % 5 + 5) % 5 = 4 and row
        // 7 gives 2.
        return (cells[(row % rows + rows) % rows][(col % cols + cols) % cols] >> layer & 1) != 0;
    }

    /**
     * Whether any cell that the x, y, w, h box touches is a wall of the layer; a box of size 0
     * tests its point.
     */
    public final boolean collides(short[] rect, int layer) {
        // The last pixel covered; a width of 0 counts as 1, so x 10 with w 0 gives right 10.
        int right = rect[0] + Math.max(rect[2], 1) - 1;
        int bottom = rect[1] + Math.max(rect[3], 1) - 1;
        for (int row = cell(rect[1], cellHeight); row <= cell(bottom, cellHeight); row++) {
            for (int col = cell(rect[0], cellWidth); col <= cell(right, cellWidth); col++) {
                if (isWall(row, col, layer)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Rounds down, also left of and above the map.
    private static int cell(int v, int size) {
        // Plain division rounds toward zero, so negatives are shifted: with size 100, v -1 gives 0
        // / 100 - 1 = -1, and v -101 gives -100 / 100 - 1 = -2.
        return v >= 0 ? v / size : (v + 1) / size - 1;
    }
}
