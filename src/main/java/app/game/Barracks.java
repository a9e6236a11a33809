/*
 * A building that produces units: startSpawning arms a countdown, and update runs that countdown
 * down each frame. When a third of the countdown is left, update tries to place a Unit on the
 * barracks' own tile through the shared EntityManager and its world. While emitting, draw lays a
 * second sprite over the building. The barracks' own footprint is registered in the CollisionWorld
 * at construction.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Barracks extends Entity {
	/**
	 * Counted down by HG.frameTime in update; emitting ends once this reaches zero or below.
	 */
	private int spawnTimer;
	
	private int spriteId;
	
	private int offsetX;
	
	private int offsetY;
	
	public boolean emitting;
	
	private EntityManager manager;
	
	private Unit spawned;
	
	/**
	 * Unit type still to spawn, or -1 when there is none; the Unit receives this value plus one.
	 */
	private int pendingType;
	
	/**
	 * Spawning triggers below 1500 / 3 = 500, so the spawn comes after the first 1000 of the
	 * countdown.
	 */
	private static int SPAWN_DELAY = 1500;

	/**
	 * shift moves type 3 half a tile left after tile coordinates are taken, so the tile stays that
	 * of the given x.
	 */
	public Barracks(int x, int y, int type, CollisionWorld world, EntityManager manager) {
		int shift = 0;
		this.type = type;
		this.manager = manager;
		switch(type) {
		case 1:
			this.spriteId = 123;
			this.offsetX = 4;
			this.offsetY = -16;
			break;
		case 2:
			this.spriteId = 121;
			this.offsetX = 0;
			this.offsetY = -8;
			break;
		case 3:
			this.spriteId = 119;
			this.offsetX = 12;
			this.offsetY = 0;
			shift = 3840;
		}

		this.x = x;
		// The position drops a fifth of a tile (1536 of 7680), while tileY still comes from the
		// given y.
		this.y = y + 1536;
		this.z = 7680;
		this.tileX = x / 7680;
		this.tileY = y / 7680;
		this.layer = 1;
		this.x -= shift;
		this.type = type;
		this.spawnTimer = 0;
		this.emitting = false;
		this.pendingType = -1;
		// register reads x and y now, so the footprint gets the shifted position and not the tile.
		world.register(this);
	}

	/**
	 * The timer restarts at the full delay; the unit appears once a third of it remains.
	 */
	public final void startSpawning(int type) {
		this.pendingType = type;
		this.emitting = true;
		this.spawnTimer = SPAWN_DELAY;
	}

	public final void update() {
		if(this.emitting) {
			this.spawnTimer -= HG.frameTime;
			// pendingType drops to -1 after a spawn, so one call spawns at most one unit.
			if(this.spawnTimer < SPAWN_DELAY / 3 && this.pendingType >= 0) {
				// The spot is centred across the tile and three quarters down it; e.g. tile (2, 3)
				// gives (19200, 28800).
				this.spawned = new Unit(this.tileX * 7680 + 3840, this.tileY * 7680 + 5760, this.pendingType + 1, this.manager.nextId, 0, this.manager.world);
				// A negative result means the spot was free and the unit is committed with the
				// next id.
				if(this.manager.world.findOverlap(this.spawned.footprint) < 0) {
					this.spawned.setCommand(2);
					this.manager.addEntity(this.spawned);
					this.manager.nextId++;
					this.pendingType = -1;
				} else {
					// the spot is taken: release it and try again later
					this.manager.world.remove(this.spawned.footprint);
					this.spawned = null;
					// Resetting the timer keeps emitting true, so the spawn retries after another
					// two-thirds of the delay.
					this.spawnTimer = SPAWN_DELAY;
				}
			}

			// After a spawn the last third still runs down, so the glow lasts the whole delay.
			if(this.spawnTimer <= 0) {
				this.emitting = false;
			}
		}

	}

	public final void draw(Graphics graphics, int camX, int camY) {
		// Anchor 33 is HCENTER | BOTTOM; e.g. a two-tile offset (15360) at zoomScale 16 lands 32
		// pixels from the camera.
		Draw.drawSprite(graphics, (this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680, (this.y + this.drawOffsetY - camY) * HG.zoomScale / 7680, this.spriteId, 0, 33);
		if(this.emitting) {
			// the glow sits at a fixed pixel shift, not zoom-scaled
			Draw.drawSprite(graphics, (this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680 + this.offsetX, (this.y + this.drawOffsetY - camY) * HG.zoomScale / 7680 + this.offsetY, this.spriteId + 1, 0, 33);
		}
	}
}
