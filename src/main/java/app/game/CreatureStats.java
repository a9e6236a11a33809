package app.game;

/**
 * The game's balance tables.
 */
public final class CreatureStats {

	/**
	 * Per creature type 1..7 (row type - 1): speed, hit points, score, and the percentage of damage
	 * taken from each of the three damage kinds. Type 7 walks ahead of the big creatures and cannot
	 * be hurt.
	 */
	public static final int[][] table = {
		{ 700, 600, 10, 100, 100, 100 },
		{ 600, 800, 12, 100, 80, 120 },
		{ 500, 1500, 25, 80, 100, 100 },
		{ 350, 3000, 40, 60, 100, 120 },
		{ 350, 4000, 50, 100, 60, 100 },
		{ 350, 5000, 60, 80, 80, 80 },
		{ 350, 1, 0, 0, 0, 0 },
	};

	/**
	 * Per unit row (types 1..4, turrets, structures) and level 0..2: push speed, upgrade price,
	 * damage kind, damage, range, splash radius, poison time, poison damage, time between shots,
	 * flight time, reload time, shots per reload, projectile kind.
	 */
	public static final int[][][] stats = {
		{
			{ 1200, 0, 0, 3, 34560, 0, 0, 0, 800, 200, 1500, 6, 0 },
			{ 1200, 40, 0, 4, 38400, 0, 0, 0, 700, 200, 1400, 6, 0 },
			{ 1300, 70, 0, 5, 42240, 0, 0, 0, 600, 200, 1200, 8, 0 },
		},
		{
			{ 1000, 0, 1, 2, 30720, 0, 0, 0, 400, 100, 2000, 10, 1 },
			{ 1000, 50, 1, 3, 32640, 0, 0, 0, 350, 100, 1800, 10, 1 },
			{ 1100, 80, 1, 4, 34560, 0, 0, 0, 300, 100, 1600, 12, 1 },
		},
		{
			{ 900, 0, 2, 4, 42240, 11520, 0, 0, 1500, 700, 2000, 4, 3 },
			{ 900, 60, 2, 5, 46080, 13440, 0, 0, 1400, 700, 1800, 4, 3 },
			{ 1000, 90, 2, 7, 49920, 15360, 0, 0, 1300, 700, 1600, 5, 3 },
		},
		{
			{ 1000, 0, 1, 1, 34560, 0, 3000, 2, 1000, 150, 1500, 5, 2 },
			{ 1000, 50, 1, 2, 38400, 0, 3500, 3, 900, 150, 1400, 5, 2 },
			{ 1100, 80, 1, 2, 42240, 0, 4000, 4, 800, 150, 1300, 6, 2 },
		},
		{
			{ 0, 0, 2, 6, 49920, 7680, 0, 0, 2000, 900, 2500, 3, 4 },
			{ 0, 80, 2, 8, 53760, 9600, 0, 0, 1800, 900, 2300, 3, 4 },
			{ 0, 120, 2, 10, 57600, 11520, 0, 0, 1600, 900, 2000, 4, 4 },
		},
		{
			{ 0, 0, 0, 0, 0, 0, 0, 0, 1000, 100, 1000, 1, 0 },
		},
	};

	/**
	 * Per level 1..n: most creatures allowed on the map, starting money, portals, time between
	 * portals, four unused columns, most portals open at once.
	 */
	public static final int[][] levels = {
		{ 20, 60, 3, 20000, 0, 0, 0, 0, 1 },
		{ 25, 80, 4, 18000, 0, 0, 0, 0, 2 },
	};
}
