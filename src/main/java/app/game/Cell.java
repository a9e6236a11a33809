package app.game;

/**
 * A grid position with a countdown that starts at 1499.
 */
public final class Cell {

    int x;

    int y;

    int timer;

    int state;

    public Cell(int i, int i2) {
        this.x = i;
        this.y = i2;
        this.timer = 1499;
    }
}
