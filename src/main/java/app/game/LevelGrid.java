/*
 * Builds a column-major byte grid from text rows, padding short rows with spaces, and reads cells
 * with a bounds check.
 */
package app.game;

/**
 * The raw map of a level, one character code per cell as the level file writes it; cells outside
 * the map read as 0.
 */
public final class LevelGrid {

	public byte width;

	public byte height;

	public byte[][] cells;

	public LevelGrid(String[] rows) {
		// Sizes are stored as bytes, so more than 127 rows or columns wrap to negative values.
		height = (byte) rows.length;
		int w = 0;
		for (int i = 0; i < rows.length; i++) {
			w = Math.max(w, rows[i].length());
		}
		width = (byte) w;
		// Indexed [x][y], column first.
		cells = new byte[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each char is cut to its low 8 bits.
				cells[x][y] = (byte) (x < rows[y].length() ? rows[y].charAt(x) : ' ');
			}
		}
	}

	public final byte getCell(int x, int y) {
		// Outside the grid the result is 0, which differs from the space used for padding.
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return 0;
		}
		return cells[x][y];
	}
}
