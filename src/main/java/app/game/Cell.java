/*
 * Stores a grid position, a timer starting at 1499 and a frame.
 */
package app.game;

public final class Cell {

    int x;

    int y;

    int timer;

    int frame;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
        this.timer = 1499;
    }
}
