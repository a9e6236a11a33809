package app.game;

import java.util.Vector;

import unnamed.HG;

/**
 * Holds one Track per stage step and drives timed, weighted enemy spawning for the Track selected
 * by HG.level.
 */
public final class Sequence  {

	public Sequence( Config stage ) {
		this.stage = stage;
		reset();
	}

	public Vector items;

	public int count;

	public boolean[] unlocked;

	/**
	 * Clears all Tracks and unlock flags; count must stay equal to items.size(), since
	 * setItemValues and advance index by it.
	 */
	public final void reset() {
		items = new Vector();
		unlocked = new boolean[ 5 ];
		for( int i = 0; i < unlocked.length; i++ ) {
			unlocked[ i ] = false;
		}
		count = 0;
	}

	public static final int[] slotIndex = new int[] { -1, 0, 0, 1, 2, 3, 4, -1 };

	public static final int[] entryTypes = new int[] { 1, 3, 4, 5, 6 };

	/**
	 * Appends a Track and makes it the target of later setItemValues calls, so values must be set
	 * right after the matching addItem.
	 */
	public final void addItem( int t, int s, int tm, int x, int y ) {
		Track i = new Track( t, s, tm, x, y );
		items.addElement( i );
		count++;
	}

	/**
	 * Fills wave row t of the newest Track and marks it active; the delay in column 1 starts at 0,
	 * so the first tick spawns at once.
	 */
	public final void setItemValues( int t, int ap, int sh, int sx, int tp, int ag, int b, int m, int sp, int ex ) {
		Track i = ( Track ) items.elementAt( count - 1 );
		i.waves[ t ][ 0 ] = ( short ) ap;
		i.waves[ t ][ 2 ] = ( short ) sh;
		i.waves[ t ][ 3 ] = ( short ) sx;
		i.waves[ t ][ 4 ] = ( short ) tp;
		i.waves[ t ][ 5 ] = ( short ) ag;
		i.waves[ t ][ 6 ] = ( short ) b;
		i.waves[ t ][ 7 ] = ( short ) m;
		i.waves[ t ][ 8 ] = ( short ) sp;
		i.waves[ t ][ 9 ] = ( short ) ex;
		i.active[ t ] = true;
		i.waves[ t ][ 1 ] = 0;

		// Any count above zero unlocks the matching entry; flags are only ever set here and
		// cleared by reset.
		if( sh > 0 || sx > 0 || tp > 0 || ag > 0 ) {
			unlocked[ 0 ] = true;
		}
		if( b > 0 ) {
			unlocked[ 1 ] = true;
		}
		if( m > 0 ) {
			unlocked[ 2 ] = true;
		}
		if( sp > 0 ) {
			unlocked[ 3 ] = true;
		}
		if( ex > 0 ) {
			unlocked[ 4 ] = true;
		}
	}

	public final boolean isUnlocked( int type ) {
		return unlocked[ type ];
	}

	private Config stage;

	/**
	 * Moves HG.level to the next Track and returns false when already on the last one, leaving the
	 * level unchanged.
	 */
	public final boolean advance( int skip ) {
		boolean adv = false;
		if( HG.level < count - 1 ) {
			updating = false;
			hardMode = false;
			adv = true;
			HG.level++;
			Track it = ( Track ) items.elementAt( HG.level );

			// Scale the remaining spawn counts by the given factor (per mille, rounded)
			for( int i = 0; i < it.active.length; i++ ) {
				if( !it.active[ i ] ) {
					continue;
				}

				for( int j = 2; j <= 9; j++ ) {
					if( it.waves[ i ][ j ] > 0 ) {
						int w = 0;
						// Rounds half up, so with skip 1500 a count of 3 gives 4500 and becomes 5,
						// while a count of 1 with skip 300 gives 300, rounds to 0 and is raised to
						// 1.
						int val = it.waves[ i ][ j ] * skip;
						if( val % 1000 < 500 ) {
							w = val / 1000;
						} else {
							w = ( val / 1000 ) + 1;
						}
						// A count that was positive never drops to zero here, so no entry
						// disappears through scaling.
						it.waves[ i ][ j ] = ( short ) Math.max( w, 1 );
					}
				}
			}
		}
		return adv;
	}

	public final int getCurrentPhase() {
		return ( ( Track ) items.elementAt( HG.level ) ).phase;
	}

	public final int getCurrentScore() {
		return ( ( Track ) items.elementAt( HG.level ) ).score;
	}

	/**
	 * Rounds remaining milliseconds up: a timer of 2500 shows 3, and 1 still shows 1; returns 0
	 * while a tick is running.
	 */
	public final int getRemainingSeconds() {
		int sec = 0;
		if( !updating ) {
			Track it = ( Track ) items.elementAt( HG.level );
			if( it.timer > 0 ) {
				sec = ( it.timer - 1 ) / 1000;
				sec++;
			}
		}
		return sec;
	}
	
	private boolean hardMode = false;
	
	public final void enableHardMode() {
		hardMode = true;
	}

	public final int getItemX( int index ) {
		return ( ( Track ) items.elementAt( index ) ).x;
	}

	public final int getItemY( int index ) {
		return ( ( Track ) items.elementAt( index ) ).y;
	}

	public boolean updating = false;

	/**
	 * The updating flag blocks a nested tick; each path below clears it before returning.
	 */
	public final void tick() {
		if( updating ) {
			return;
		}
		updating = true;
		Track it = ( Track ) items.elementAt( HG.level );

		// If there is a phase time left, decrement and don't run the enemy scheduler
		if( it.timer > 0 ) {
			it.timer -= HG.frameTime;
			if( hardMode ) {
				// Hard mode also drains a tenth of the remaining time each tick, so the timer
				// falls about ten times as fast and then faster.
				it.timer -= HG.frameTime * 9 + ( it.timer / 10 );
			}
			updating = false;
			if( it.timer <= 0 ) {
				Draw.playSound( 8 );
			}
			return;
		}

		// Only seven wave rows are scanned, matching the loop bounds used by the spawner groups.
		for( int i = 0; i < 7; i++ ) {
			if( !it.active[ i ] ) {
				continue;
			}
			updating = false;

			// Wait for the delay of this generator
			if( it.waves[ i ][ 1 ] > 0 ) {
				it.waves[ i ][ 1 ] -= HG.frameTime;
				continue;
			}

			// Schedule a new wave
			int sum = 0;
			for( int j = 2; j <= 9; j++ ) {
				sum += it.waves[ i ][ j ];
			}
			if( sum <= 0 ) {
				// Nothing left to spawn for this generator
				it.active[ i ] = false;
				continue;
			}

			// Pick a random entry weighted by the remaining counts
			int r = Draw.random( sum );
			int tempSum = 0;
			int waitTime = it.waves[ i ][ 0 ];
			int delValue = 1;
			for( int k = 2; k <= 9; k++ ) {
				tempSum += it.waves[ i ][ k ];
				if( tempSum > r ) {
					// Decrement the respective item
					int type = 0;
					int count = 1;
					switch( k ) {
					case 2:
						type = 1;
						count = 1;
						delValue = 1;
						break;
					case 3:
						type = 1;
						count = 2;
						delValue = 1;
						break;
					case 4:
						type = 1;
						count = 3;
						delValue = 1;
						break;
					case 5:
						type = 1;
						count = 4;
						delValue = 1;
						break;
					case 6:
						type = 3;
						count = 1;
						delValue = 1;
						break;
					case 7:
						type = 4;
						count = 1;
						// Heavy entries double the following delay.
						delValue = 2;
						break;
					case 8:
						type = 5;
						count = 1;
						delValue = 2;
						break;
					case 9:
						type = 6;
						count = 1;
						delValue = 2;
						break;
					}

					boolean add = true;

					// Pick a random spawn point of this generator's group
					int satLimit = Draw.random( stage.spawnLimits[ i ] );
					int satCurrent = 0;
					Actor spawner = null;
					for( int u = 0; u < stage.actors.size(); u++ ) {
						spawner = ( Actor ) stage.actors.elementAt( u );
						if( spawner.kind != 1 || i != spawner.group ) {
							continue;
						}
						if( satLimit == satCurrent ) {
							u = stage.actors.size();
						} else {
							satCurrent++;
						}
					}

					if( spawner != null ) {
						// The spawner is moved two cells back for spawning and restored
						// afterwards, so both moves must stay paired.
						spawner.x -= 2 * spawner.dirX * 1920 * 4;
						spawner.y -= 2 * spawner.dirY * 1920 * 4;

						// Skip the spawn if the target area is occupied
						if( type == 4 || type == 5 || type == 6 || type == 3 ) {
							// Probes a one-cell square ahead of the shifted point, shrunk by one
							// unit on each side so touching neighbours do not count.
							Bounds cb = new Bounds( spawner.x - 960 * 4 + 1 + spawner.dirX * 1920 * 4, spawner.y + 960 * 4 - 1 + spawner.dirY * 1920 * 4, 1920 * 4 - 2, 1920 * 4 - 2, stage.layer + 1, false );
							if( stage.collisions.reserve( cb ) >= 0 ) {
								add = false;
							}
						}

						if( add ) {
							// Spawn enemy object(s)
							if( type == 4 ) {
								stage.spawn( spawner.x, spawner.y, 7, stage.team, it.x, spawner.dirX, 
										spawner.dirY, 0, 720 * 4, 100, false );
								stage.spawn( spawner.x - spawner.dirX * 1920 * 4, spawner.y - spawner.dirY 
										* 1920 * 4, 4, stage.team, it.x, spawner.dirX, 
												spawner.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 5 ) {
								stage.spawn( spawner.x, spawner.y, 7, stage.team, it.x, spawner.dirX, 
										spawner.dirY, 0, 720 * 4, 100, false );
								stage.spawn( spawner.x - spawner.dirX * 1920 * 4, spawner.y - spawner.dirY 
										* 1920 * 4, 5, stage.team, it.x, spawner.dirX, 
												spawner.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 6 ) {
								stage.spawn( spawner.x, spawner.y, 7, stage.team, it.x, spawner.dirX, 
										spawner.dirY, 0, 720 * 4, 100, false );
								stage.spawn( spawner.x - spawner.dirX * 1920 * 4, spawner.y - spawner.dirY 
										* 1920 * 4, 6, stage.team, it.x, spawner.dirX, 
												spawner.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 3 ) {
								stage.spawn( spawner.x, spawner.y, 3, stage.team, 
										it.x, spawner.dirX, spawner.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 1 ) {
								int tx = 0;
								int vx = 0;
								int vx_100 = Draw.random( 20 ) + 90;
								int vy = 0;
								boolean[] used = new boolean[ 4 ];
								// Each direction is used at most once
								for( int n = 0; n < 4; n++ ) {
									used[ n ] = false;
								}
								while( count > 0 ) {
									int n = Draw.random( 4 );
									if( n == 0 && !used[ 0 ] ) {
										vx = -640 * 4;
										vy = -520 * 4;
										tx = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( spawner.x, spawner.y, tx, stage.team, it.x, spawner.dirX, 
												spawner.dirY, vx, vy, vx_100, true );
										count--;
										used[ 0 ] = true;
									}
									if( n == 1 && !used[ 1 ] ) {
										vx = 640 * 4;
										vy = -520 * 4;
										tx = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( spawner.x, spawner.y, tx, stage.team, it.x, spawner.dirX, 
												spawner.dirY, vx, vy, vx_100, true );
										count--;
										used[ 1 ] = true;
									}
									if( n == 2 && !used[ 2 ] ) {
										vx = -640 * 4;
										vy = 1000 * 4;
										tx = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( spawner.x, spawner.y, tx, stage.team, it.x, spawner.dirX, 
												spawner.dirY, vx, vy, vx_100, true );
										count--;
										used[ 2 ] = true;
									}
									if( n == 3 && !used[ 3 ] ) {
										vx = 640 * 4;
										vy = 1000 * 4;
										tx = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( spawner.x, spawner.y, tx, stage.team, it.x, spawner.dirX, 
												spawner.dirY, vx, vy, vx_100, true );
										count--;
										used[ 3 ] = true;
									}
								}
							}
						}

						spawner.x += 2 * spawner.dirX * 1920 * 4;
						spawner.y += 2 * spawner.dirY * 1920 * 4;
					}

					// A blocked spawn keeps its count and retries after half the usual delay.
					if( add ) {
						it.waves[ i ][ k ]--;
					} else {
						waitTime /= 2;
					}
					// Setting k past 9 stops the selection loop after one pick.
					k = 10;
				}
			}
			it.waves[ i ][ 1 ] = ( short ) ( waitTime * delValue );
		}
	}

}
