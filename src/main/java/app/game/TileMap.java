/*
 * Converts a LevelGrid's source codes into two byte grids, cells and overlays, and answers
 * passability and collision queries on them. The constructor first maps raw codes to cells 0, 48
 * and 96 and to overlay ids. Neighbour masks then turn open cells beside solid ones, and solid
 * cells beside open ones, into edge tiles. Next, overlay pieces are joined to adjacent pieces, and
 * last, some ids are swapped for random variants. Each pass matches value ranges that the earlier
 * passes produced, so changing the order changes the output. Reads outside the grid return 0.
 */
package app.game;

/**
 * Builds cell and overlay tile ids from a LevelGrid source; the build steps in the constructor
 * depend on each other's output.
 */
public final class TileMap {
	/**
	 * Only the sign of an entry is read: the negative entries at index 0, 6, 9 and 15 (no corner,
	 * two opposite corners, all four) leave the cell unchanged.
	 */
	public static final byte[] upMask = { -1, 33, 18, 0, 32, 3, -1, 34, 19, -1,
			1, 17, 2, 35, 16, -1 };

	/**
	 * Same entries as upMask; it gates the pass that writes ids 96 to 111.
	 */
	public static final byte[] downMask = { -1, 33, 18, 0, 32, 3, -1, 34, 19,
			-1, 1, 17, 2, 35, 16, -1 };

	public static final byte[] sideMask = { 19, 34, 32, 16, 33, 2, 1, 51, 35, 3,
			0, 49, 17, 48, 50, 18 };

	private LevelGrid source;
	/**
	 * Both grids are indexed [x][y], while the build loops walk row by row.
	 */
	private byte[][] cells;
	private byte[][] overlays;
	public byte width;
	public byte height;

	public TileMap(LevelGrid src) {
		this.width = src.width;
		this.height = src.height;
		this.source = src;

		this.cells = new byte[this.width][this.height];
		this.overlays = new byte[this.width][this.height];

		buildBase();
		buildOverlay();
		buildAutotile();
		buildCorners();
		applyVariants();
	}

	/**
	 * Mode 0 reads cells and mode 1 reads overlays; any other mode reads as 0.
	 */
	private byte getCellByMode(int x, int y, int mode) {
		byte tileId = 0;
		switch (mode) {
		case 0:
			tileId = getCell(x, y);
			break;
		case 1:
			tileId = getOverlay(x, y);
			break;
		}
		return tileId;
	}

	public final byte getCell(int x, int y) {
		byte tileId = 0;
		if ((x >= 0) && (y >= 0) && (x < this.width)
				&& (y < this.height)) {
			tileId = this.cells[x][y];
		}
		return tileId;
	}

	public final byte getOverlay(int x, int y) {
		byte overlay = 0;
		if ((x >= 0) && (y >= 0) && (x < this.width) && (y < this.height)) {
			overlay = this.overlays[x][y];
		}
		return overlay;
	}

	public final boolean isPassable(int x, int y) {
		boolean ok = false;
		if ((x >= 0) && (y >= 0) && (x < this.width) && (y < this.height)) {

			// Passable ids are 0 and 16 to 19; coordinates outside the grid are not passable, even
			// though getCell reads them as 0.
			ok = ((getCell(x, y) == 0) || ((getCell(x, y) >= 16) && (getCell(x,
					y) < 20)));
		}
		return ok;
	}

	public final boolean isBlocked(int x, int y) {
		boolean result = false;
		if ((x >= 0) && (y >= 0) && (x < this.width) && (y < this.height)) {
			// 48 to 95 spans base 48 cells, their variants 64 to 75 and the edge ids 56 to 62.
			result = (getCell(x, y) >= 48) && (getCell(x, y) < 96);
		}
		return result;
	}

	public final boolean isReachable(Bounds bounds) {
		int tileX = 0;
		int tileY = 0;
		boolean ok = true;

		// Tests the four corners of the box, and the first corner on a blocking cell ends the scan
		// with false.
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				tileX = bounds.x1;
				tileY = bounds.y1;
				break;
			case 1:
				tileX = bounds.x2;
				tileY = bounds.y2;
				break;
			case 2:
				tileX = bounds.x1;
				tileY = bounds.y2;
				break;
			case 3:
				tileX = bounds.x2;
				tileY = bounds.y1;
			}

			// world coordinates to tile coordinates
			tileX /= 7680;
			// One tile spans 7680 units, so 15360 is tile 2; division truncates toward zero, so
			// coordinates from -7679 to -1 land in tile 0.
			tileY /= 7680;
			// A corner blocks when its cell is 12 to 14, 20 to 23, 48 to 75 or exactly 96 and its
			// overlay is 0; a non-zero overlay lets it pass, and off-map cells read 0 and pass.
			if ((((getCell(tileX, tileY) < 12) || (getCell(tileX, tileY) > 14))
					&& ((getCell(tileX, tileY) < 20) || (getCell(tileX, tileY) > 23))
					&& ((getCell(tileX, tileY) < 48) || (getCell(tileX, tileY) > 75)) && (getCell(
					tileX, tileY) != 96))
					|| (getOverlay(tileX, tileY) != 0))
				continue;
			ok = false;
			break;
		}

		return ok;
	}

	public final boolean isSpecialTile(int x, int y) {
		// Covers joined overlay pieces 16 to 31 and their variants made in applyVariants.
		if ((getOverlay(x, y) >= 16) && (getOverlay(x, y) < 40)) {
			return true;
		}
		return false;
	}

	private void buildBase() {
		for (int row = 0; row < this.height; row++) {
			for (int col = 0; col < this.width; col++) {
				int typeId = 0;

				// Codes not listed stay 0.
				switch (this.source.getCell(col, row)) {
				case 32:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 48:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
				case 62:
				case 63:
				case 64:
				case 65:
				case 66:
				case 80:
				case 81:
					typeId = 48;
					break;
				case 36:
					typeId = 0;
					break;
				case 88:
				case 89:
					// A stacked 88/89 tile is solid only when the tile above is also 88 or 89; row
					// -1 is passed straight to getCell.
					if ((this.source.getCell(col, row - 1) == 88)
							|| (this.source.getCell(col, row - 1) == 89))
						typeId = 48;
					else {
						typeId = 0;
					}
					break;
				case 124:
				case 125:
				case 126:
					typeId = 96;
					break;
				}
				this.cells[col][row] = (byte) typeId;
			}
		}
	}

	private void applyVariants() {
		for (int row = 0; row < this.height; row++) {
			for (int col = 0; col < this.width; col++) {
				byte kind;
				// First pass: each base id moves into a four-wide range by adding Draw.random(4);
				// kind is read once, so a cell changes at most once.
				if ((kind = this.cells[col][row]) == 0) {
					this.cells[col][row] = (byte) (16 + Draw.random(4));
				}
				if (kind == 48) {
					this.cells[col][row] = (byte) (64 + Draw.random(4));
				}
				if (kind == 12) {
					this.cells[col][row] = (byte) (20 + Draw.random(4));
				}
				if (kind == 5) {
					this.cells[col][row] = (byte) (24 + Draw.random(4));
				}
				if (kind == 3) {
					this.cells[col][row] = (byte) (28 + Draw.random(4));
				}
				if (kind == 10) {
					this.cells[col][row] = (byte) (32 + Draw.random(4));
				}
				if (kind == 56) {
					this.cells[col][row] = (byte) (68 + Draw.random(4));
				}
				if (kind == 57) {
					this.cells[col][row] = (byte) (72 + Draw.random(4));
				}
				if (kind == 108) {
					this.cells[col][row] = (byte) (112 + Draw.random(4));
				}
				if (kind == 101) {
					this.cells[col][row] = (byte) (116 + Draw.random(4));
				}
				if (kind == 99) {
					this.cells[col][row] = (byte) (120 + Draw.random(4));
				}
				if (kind == 106) {
					this.cells[col][row] = (byte) (124 + Draw.random(4));
				}
			}
		}

		for (int row = 0; row < this.height; row++) {
			for (int col = 0; col < this.width; col++) {
				byte kind;
				// Piece 28 (neighbours left and right) and piece 19 (up and down) become 32 + roll
				// or 36 + roll on a non-zero roll and stay plain otherwise.
				if ((kind = this.overlays[col][row]) == 28) {
					int roll = Draw.random(4);
					if (roll > 0) {
						this.overlays[col][row] = (byte) (32 + roll);
					}
				}
				if (kind == 19) {
					int roll = Draw.random(4);
					if (roll > 0) {
						this.overlays[col][row] = (byte) (36 + roll);
					}
				}
			}
		}

		for (int row = 0; row < this.height; row++) {
			for (int col = 0; col < this.width; col++) {
				byte kind;
				// A zero offset produced the first id of each range (16, 20, 64 and so on); this
				// pass maps those back to the base id, so the base tile stays one of the outcomes.
				if ((kind = this.cells[col][row]) == 64) {
					this.cells[col][row] = 48;
				}
				if (kind == 68) {
					this.cells[col][row] = 56;
				}
				if (kind == 72) {
					this.cells[col][row] = 57;
				}
				if (kind == 20) {
					this.cells[col][row] = 12;
				}
				if (kind == 24) {
					this.cells[col][row] = 5;
				}
				if (kind == 28) {
					this.cells[col][row] = 3;
				}
				if (kind == 32) {
					this.cells[col][row] = 10;
				}
				if (kind == 16) {
					this.cells[col][row] = 0;
				}
				if (kind == 112) {
					this.cells[col][row] = 108;
				}
				if (kind == 116) {
					this.cells[col][row] = 101;
				}
				if (kind == 120) {
					this.cells[col][row] = 99;
				}
				if (kind == 124) {
					this.cells[col][row] = 106;
				}
			}
		}
	}

	private void buildOverlay() {
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				int tile = 0;

				// Unlisted codes give 0; codes 16 and 112 to 114 give 16, the only id that
				// buildCorners later joins.
				switch (this.source.getCell(x, y)) {
				case 16:
				case 112:
				case 113:
				case 114:
					tile = 16;
					break;
				case 80:
					tile = 64;
					break;
				case 81:
					tile = 68;
					break;
				case 82:
				case 83:
				case 84:
				case 85:
					tile = 72;
					break;
				case 88:
					tile = 76;
					break;
				case 89:
					tile = 80;
					break;
				case 90:
				case 91:
				case 92:
				case 93:
					tile = 84;
				}

				this.overlays[x][y] = (byte) tile;
			}
		}
	}

	private void buildAutotile() {
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				int topLeft = 0;
				int topRight = 0;
				int bottomRight = 0;
				int bottomLeft = 0;

				// Pass 1: for an open cell (0 to 15), bits mark solid neighbours (48 to 91): 1 up,
				// 2 down, 4 left, 8 right, 16 up-right, 32 down-right, 64 down-left, 128 up-left.
				short mask = neighbourMask(x, y, 0, 15, 48, 91, 0);

				// A corner is set when either side touching it, or the diagonal between them, is
				// solid.
				if (((mask & 4) == 4) || ((mask & 128) == 128)
						|| ((mask & 1) == 1)) {
					topLeft = 1;
				}

				if (((mask & 1) == 1) || ((mask & 16) == 16)
						|| ((mask & 8) == 8)) {
					topRight = 1;
				}

				if (((mask & 8) == 8) || ((mask & 32) == 32)
						|| ((mask & 2) == 2)) {
					bottomRight = 1;
				}

				if (((mask & 2) == 2) || ((mask & 64) == 64)
						|| ((mask & 4) == 4)) {
					bottomLeft = 1;
				}

				// Solid only above gives mask 1, which sets top-left and top-right, so the index
				// is 3 and the cell becomes 3. A solid cell gets mask 0 and stays 48.
				int index = 0;
				if (topLeft != 0) {
					index++;
				}
				if (topRight != 0) {
					index += 2;
				}
				if (bottomLeft != 0) {
					index += 4;
				}
				if (bottomRight != 0) {
					index += 8;
				}

				// Writes stay in 0 to 15, outside the neighbour range, so scan order does not
				// affect the result.
				if (upMask[index] >= 0)
					this.cells[x][y] = (byte) index;
			}
		}

		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				int kind = -1;
				short mask;
				// Pass 2: for a solid cell (48 to 95), bits mark open neighbours (0 to 15). Later
				// tests override earlier ones, and the cell becomes 56 plus the last kind matched.
				// 0x91 selects up, up-right and up-left.
				if ((((mask = neighbourMask(x, y, 48, 95, 0, 15, 0)) & 0x91) == 129)
						|| ((mask & 0x91) == 17)
						|| ((mask & 0x91) == 145)) {
					kind = 0;
				}

				// 0x38 selects right, up-right and down-right; right plus either diagonal gives
				// kind 1.
				if (((mask & 0x38) == 40) || ((mask & 0x38) == 24)
						|| ((mask & 0x38) == 56)) {
					kind = 1;
				}

				// 0x19 selects up, right and up-right: only up-right open gives 5, only up open
				// gives 6, all three give 3.
				if (((mask & 0x19) == 16) && (x > 0)) {
					kind = 5;
				}

				if (((mask & 0x19) == 1) && (x < this.width - 1)) {
					kind = 6;
				}

				if ((mask & 0x95) == 149) {
					kind = 2;
				}

				if ((mask & 0x19) == 25) {
					kind = 3;
				}

				// Open only directly above, away from the right edge, gives mask 1; that matches
				// only the kind-6 test, so the cell becomes 62.
				if (((mask & 0x18) == 8) && (y > 0)) {
					kind = 4;
				}
				if (kind >= 0)
					this.cells[x][y] = (byte) (56 + kind);
			}
		}

		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				int topLeft = 0;
				int topRight = 0;
				int bottomRight = 0;
				int bottomLeft = 0;

				// Pass 3 repeats pass 1 for open cells against neighbours equal to 96 and
				// overrides it where both apply. Index 0 is skipped, so no cell is set to 96 and
				// scan order again does not matter.
				short mask = neighbourMask(x, y, 0, 15, 96, 96, 0);

				if (((mask & 4) == 4) || ((mask & 0x80) == 128)
						|| ((mask & 1) == 1)) {
					topLeft = 1;
				}

				if (((mask & 1) == 1) || ((mask & 16) == 16)
						|| ((mask & 8) == 8)) {
					topRight = 1;
				}

				if (((mask & 8) == 8) || ((mask & 32) == 32)
						|| ((mask & 2) == 2)) {
					bottomRight = 1;
				}

				if (((mask & 2) == 2) || ((mask & 64) == 64)
						|| ((mask & 4) == 4)) {
					bottomLeft = 1;
				}

				int index = 0;
				if (topLeft != 0) {
					index++;
				}
				if (topRight != 0) {
					index += 2;
				}
				if (bottomLeft != 0) {
					index += 4;
				}
				if (bottomRight != 0) {
					index += 8;
				}

				if (downMask[index] >= 0)
					this.cells[x][y] = (byte) (96 + index);
			}
		}
	}

	private void buildCorners() {
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				if ((getCellByMode(x, y, 1) >= 16)
						&& (getCellByMode(x, y, 1) < 32)) {
					// The low four bits are the up, down, left and right neighbours that are also
					// pieces; pieces above and to the right give 16 + 1 + 8 = 25. Results stay in
					// 16 to 31, so cells scanned later still see this one as a piece.
					short mask = neighbourMask(x, y, 16, 31, 16, 31, 1);
					this.overlays[x][y] = (byte) (16 + (mask & 0xF));
				}
			}
		}
	}

	// bit set of the eight neighbours whose value lies in [minB, maxB],
	// computed only when the cell itself lies in [minA, maxA]
	private short neighbourMask(int x, int y, int minA, int maxA, int minB,
			int maxB, int mode) {
		short mask = 0;

		if ((getCellByMode(x, y, mode) >= minA)
				&& (getCellByMode(x, y, mode) <= maxA)) {
			if ((y > 0)
					&& (getCellByMode(x, y - 1, mode) >= minB)
					&& (getCellByMode(x, y - 1, mode) <= maxB)) {
				mask += 1;
			}
			if ((y < this.source.height - 1)
					&& (getCellByMode(x, y + 1, mode) >= minB)
					&& (getCellByMode(x, y + 1, mode) <= maxB)) {
				mask += 2;
			}
			if ((x > 0) && (getCellByMode(x - 1, y, mode) >= minB)
					&& (getCellByMode(x - 1, y, mode) <= maxB)) {
				mask += 4;
			}
			if ((x < this.source.width - 1)
					&& (getCellByMode(x + 1, y, mode) >= minB)
					&& (getCellByMode(x + 1, y, mode) <= maxB)) {
				mask += 8;
			}
			if ((y > 0) && (x < this.source.width - 1)
					&& (getCellByMode(x + 1, y - 1, mode) >= minB)
					&& (getCellByMode(x + 1, y - 1, mode) <= maxB)) {
				mask += 16;
			}
			if ((y < this.source.height - 1)
					&& (x < this.source.width - 1)
					&& (getCellByMode(x + 1, y + 1, mode) >= minB)
					&& (getCellByMode(x + 1, y + 1, mode) <= maxB)) {
				mask += 32;
			}
			if ((y < this.source.height - 1) && (x > 0)
					&& (getCellByMode(x - 1, y + 1, mode) >= minB)
					&& (getCellByMode(x - 1, y + 1, mode) <= maxB)) {
				mask += 64;
			}
			if ((y > 0) && (x > 0)
					&& (getCellByMode(x - 1, y - 1, mode) >= minB)
					&& (getCellByMode(x - 1, y - 1, mode) <= maxB)) {
				mask += 128;
			}
		}

		return mask;
	}
}
