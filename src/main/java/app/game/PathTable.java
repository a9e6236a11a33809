package app.game;

/**
 * Walk and fire animations: pairs of frame and limit, the last limit being the cycle's length.
 */
public final class PathTable {

	/**
	 * Per creature type 0..7, by distance walked.
	 */
	public static final int[][] segments = {
		{ 0, 1920, 1, 3840 },
		{ 0, 1920, 1, 3840 },
		{ 0, 1920, 1, 3840 },
		{ 0, 2560, 1, 5120 },
		{ 0, 3840, 1, 7680 },
		{ 0, 3840, 1, 7680 },
		{ 0, 3840, 1, 7680 },
		{ 0, 3840, 1, 7680 },
	};

	/**
	 * Per unit row, by distance walked.
	 */
	public static final int[][] pathLengths = {
		{ 0, 1920, 1, 3840, 2, 5760, 1, 7680 },
		{ 0, 1920, 1, 3840, 2, 5760, 1, 7680 },
		{ 0, 1920, 1, 3840, 2, 5760, 1, 7680 },
		{ 0, 1920, 1, 3840, 2, 5760, 1, 7680 },
		{ 0, 7680 },
		{ 0, 7680 },
	};

	/**
	 * Per unit row, by time since the last shot.
	 */
	public static final int[][] fireTiming = {
		{ 0, 100, 1, 200 },
		{ 0, 100, 1, 200 },
		{ 0, 150, 1, 300 },
		{ 0, 100, 1, 200 },
		{ 0, 200, 1, 400 },
		{ 0, 100 },
	};
}
