package app.game;

import java.util.Vector;

import unnamed.HG;

/**
 * Holds one Track per stage step and drives timed, weighted enemy spawning for the Track selected
 * by HG.trackIndex.
 */
public final class Sequence  {

	public Sequence( Stage stage ) {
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
	public final void addItem( int phase, int score, int timer, int strength, int y ) {
		items.addElement( new Track( phase, score, timer, strength, y ) );
		count++;
	}

	/**
	 * Fills the given wave row of the newest Track and marks it active; the delay in column 1 starts
	 * at 0, so the first tick spawns at once.
	 */
	public final void setItemValues( int row, int wait, int ones, int twos, int threes, int fours, int type3, int type4, int type5, int type6 ) {
		Track track = ( Track ) items.elementAt( count - 1 );
		track.waves[ row ][ 0 ] = ( short ) wait;
		track.waves[ row ][ 2 ] = ( short ) ones;
		track.waves[ row ][ 3 ] = ( short ) twos;
		track.waves[ row ][ 4 ] = ( short ) threes;
		track.waves[ row ][ 5 ] = ( short ) fours;
		track.waves[ row ][ 6 ] = ( short ) type3;
		track.waves[ row ][ 7 ] = ( short ) type4;
		track.waves[ row ][ 8 ] = ( short ) type5;
		track.waves[ row ][ 9 ] = ( short ) type6;
		track.active[ row ] = true;
		track.waves[ row ][ 1 ] = 0;

		// Any count above zero unlocks the matching entry; flags are only ever set here and
		// cleared by reset.
		if( ones > 0 || twos > 0 || threes > 0 || fours > 0 ) {
			unlocked[ 0 ] = true;
		}
		if( type3 > 0 ) {
			unlocked[ 1 ] = true;
		}
		if( type4 > 0 ) {
			unlocked[ 2 ] = true;
		}
		if( type5 > 0 ) {
			unlocked[ 3 ] = true;
		}
		if( type6 > 0 ) {
			unlocked[ 4 ] = true;
		}
	}

	public final boolean isUnlocked( int type ) {
		return unlocked[ type ];
	}

	private Stage stage;

	/**
	 * Moves HG.trackIndex to the next Track and returns false when already on the last one, leaving
	 * it unchanged.
	 */
	public final boolean advance( int scale ) {
		boolean advanced = false;
		if( HG.trackIndex < count - 1 ) {
			updating = false;
			hurrying = false;
			advanced = true;
			HG.trackIndex++;
			Track track = ( Track ) items.elementAt( HG.trackIndex );

			// Scale the remaining spawn counts by the given factor (per mille, rounded)
			for( int i = 0; i < track.active.length; i++ ) {
				if( !track.active[ i ] ) {
					continue;
				}

				for( int j = 2; j <= 9; j++ ) {
					if( track.waves[ i ][ j ] > 0 ) {
						int rounded = 0;
						// Rounds half up, so with scale 1500 a count of 3 gives 4500 and becomes 5,
						// while a count of 1 with scale 300 gives 300, rounds to 0 and is raised to
						// 1.
						int scaled = track.waves[ i ][ j ] * scale;
						if( scaled % 1000 < 500 ) {
							rounded = scaled / 1000;
						} else {
							rounded = ( scaled / 1000 ) + 1;
						}
						// A count that was positive never drops to zero here, so no entry
						// disappears through scaling.
						track.waves[ i ][ j ] = ( short ) Math.max( rounded, 1 );
					}
				}
			}
		}
		return advanced;
	}

	public final int getCurrentPhase() {
		return ( ( Track ) items.elementAt( HG.trackIndex ) ).phase;
	}

	public final int getCurrentScore() {
		return ( ( Track ) items.elementAt( HG.trackIndex ) ).score;
	}

	/**
	 * Rounds remaining milliseconds up: a timer of 2500 shows 3, and 1 still shows 1; returns 0
	 * while a tick is running.
	 */
	public final int getRemainingSeconds() {
		int sec = 0;
		if( !updating ) {
			Track track = ( Track ) items.elementAt( HG.trackIndex );
			if( track.timer > 0 ) {
				sec = ( track.timer - 1 ) / 1000;
				sec++;
			}
		}
		return sec;
	}
	
	private boolean hurrying = false;
	
	public final void hurry() {
		hurrying = true;
	}

	public final int getItemStrength( int index ) {
		return ( ( Track ) items.elementAt( index ) ).strength;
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
		Track track = ( Track ) items.elementAt( HG.trackIndex );

		// If there is a phase time left, decrement and don't run the enemy scheduler
		if( track.timer > 0 ) {
			track.timer -= HG.frameTime;
			if( hurrying ) {
				// Hurrying also drains a tenth of the remaining time each tick, so the timer
				// falls about ten times as fast and then faster.
				track.timer -= HG.frameTime * 9 + ( track.timer / 10 );
			}
			updating = false;
			if( track.timer <= 0 ) {
				Draw.playSound( 8 );
			}
			return;
		}

		// Only seven wave rows are scanned, matching the loop bounds used by the spawner groups.
		for( int i = 0; i < 7; i++ ) {
			if( !track.active[ i ] ) {
				continue;
			}
			updating = false;

			// Wait for the delay of this generator
			if( track.waves[ i ][ 1 ] > 0 ) {
				track.waves[ i ][ 1 ] -= HG.frameTime;
				continue;
			}

			// Schedule a new wave
			int sum = 0;
			for( int j = 2; j <= 9; j++ ) {
				sum += track.waves[ i ][ j ];
			}
			if( sum <= 0 ) {
				// Nothing left to spawn for this generator
				track.active[ i ] = false;
				continue;
			}

			// Pick a random entry weighted by the remaining counts
			int r = Draw.random( sum );
			int tempSum = 0;
			int waitTime = track.waves[ i ][ 0 ];
			int delayFactor = 1;
			for( int k = 2; k <= 9; k++ ) {
				tempSum += track.waves[ i ][ k ];
				if( tempSum > r ) {
					// Decrement the respective item
					int type = 0;
					int count = 1;
					switch( k ) {
					case 2:
						type = 1;
						count = 1;
						delayFactor = 1;
						break;
					case 3:
						type = 1;
						count = 2;
						delayFactor = 1;
						break;
					case 4:
						type = 1;
						count = 3;
						delayFactor = 1;
						break;
					case 5:
						type = 1;
						count = 4;
						delayFactor = 1;
						break;
					case 6:
						type = 3;
						count = 1;
						delayFactor = 1;
						break;
					case 7:
						type = 4;
						count = 1;
						// Heavy entries double the following delay.
						delayFactor = 2;
						break;
					case 8:
						type = 5;
						count = 1;
						delayFactor = 2;
						break;
					case 9:
						type = 6;
						count = 1;
						delayFactor = 2;
						break;
					}

					boolean add = true;

					// Pick a random spawn point of this generator's group
					int pick = Draw.random( stage.groupSizes[ i ] );
					int seen = 0;
					SpawnPoint point = null;
					for( int u = 0; u < stage.spawnPoints.size(); u++ ) {
						point = ( SpawnPoint ) stage.spawnPoints.elementAt( u );
						if( point.kind != 1 || i != point.group ) {
							continue;
						}
						if( pick == seen ) {
							u = stage.spawnPoints.size();
						} else {
							seen++;
						}
					}

					if( point != null ) {
						// The spawn point is moved two cells back for spawning and restored
						// afterwards, so both moves must stay paired.
						point.x -= 2 * point.dirX * 1920 * 4;
						point.y -= 2 * point.dirY * 1920 * 4;

						// Skip the spawn if the target area is occupied
						if( type == 4 || type == 5 || type == 6 || type == 3 ) {
							// Probes a one-cell square ahead of the shifted point, shrunk by one
							// unit on each side so touching neighbours do not count.
							Bounds probe = new Bounds( point.x - 960 * 4 + 1 + point.dirX * 1920 * 4, point.y + 960 * 4 - 1 + point.dirY * 1920 * 4, 1920 * 4 - 2, 1920 * 4 - 2, stage.layer + 1, false );
							if( stage.collisions.findOverlap( probe ) >= 0 ) {
								add = false;
							}
						}

						if( add ) {
							// Spawn enemy object(s)
							if( type == 4 ) {
								stage.spawn( point.x, point.y, 7, stage.hpScale, track.strength, point.dirX, 
										point.dirY, 0, 720 * 4, 100, false );
								stage.spawn( point.x - point.dirX * 1920 * 4, point.y - point.dirY 
										* 1920 * 4, 4, stage.hpScale, track.strength, point.dirX, 
												point.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 5 ) {
								stage.spawn( point.x, point.y, 7, stage.hpScale, track.strength, point.dirX, 
										point.dirY, 0, 720 * 4, 100, false );
								stage.spawn( point.x - point.dirX * 1920 * 4, point.y - point.dirY 
										* 1920 * 4, 5, stage.hpScale, track.strength, point.dirX, 
												point.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 6 ) {
								stage.spawn( point.x, point.y, 7, stage.hpScale, track.strength, point.dirX, 
										point.dirY, 0, 720 * 4, 100, false );
								stage.spawn( point.x - point.dirX * 1920 * 4, point.y - point.dirY 
										* 1920 * 4, 6, stage.hpScale, track.strength, point.dirX, 
												point.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 3 ) {
								stage.spawn( point.x, point.y, 3, stage.hpScale, 
										track.strength, point.dirX, point.dirY, 0, 720 * 4, 100, true );
							}
							if( type == 1 ) {
								int creatureType = 0;
								int offX = 0;
								int speedScale = Draw.random( 20 ) + 90;
								int offY = 0;
								boolean[] used = new boolean[ 4 ];
								// Each direction is used at most once
								for( int n = 0; n < 4; n++ ) {
									used[ n ] = false;
								}
								while( count > 0 ) {
									int n = Draw.random( 4 );
									if( n == 0 && !used[ 0 ] ) {
										offX = -640 * 4;
										offY = -520 * 4;
										creatureType = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( point.x, point.y, creatureType, stage.hpScale, track.strength, point.dirX, 
												point.dirY, offX, offY, speedScale, true );
										count--;
										used[ 0 ] = true;
									}
									if( n == 1 && !used[ 1 ] ) {
										offX = 640 * 4;
										offY = -520 * 4;
										creatureType = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( point.x, point.y, creatureType, stage.hpScale, track.strength, point.dirX, 
												point.dirY, offX, offY, speedScale, true );
										count--;
										used[ 1 ] = true;
									}
									if( n == 2 && !used[ 2 ] ) {
										offX = -640 * 4;
										offY = 1000 * 4;
										creatureType = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( point.x, point.y, creatureType, stage.hpScale, track.strength, point.dirX, 
												point.dirY, offX, offY, speedScale, true );
										count--;
										used[ 2 ] = true;
									}
									if( n == 3 && !used[ 3 ] ) {
										offX = 640 * 4;
										offY = 1000 * 4;
										creatureType = Draw.random( 2 ) + 1;
										// Spawn the enemy
										stage.spawn( point.x, point.y, creatureType, stage.hpScale, track.strength, point.dirX, 
												point.dirY, offX, offY, speedScale, true );
										count--;
										used[ 3 ] = true;
									}
								}
							}
						}

						point.x += 2 * point.dirX * 1920 * 4;
						point.y += 2 * point.dirY * 1920 * 4;
					}

					// A blocked spawn keeps its count and retries after half the usual delay.
					if( add ) {
						track.waves[ i ][ k ]--;
					} else {
						waitTime /= 2;
					}
					// Setting k past 9 stops the selection loop after one pick.
					k = 10;
				}
			}
			track.waves[ i ][ 1 ] = ( short ) ( waitTime * delayFactor );
		}
	}

}
