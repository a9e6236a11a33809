/*
 * Builds a shot from a unit toward a creature. The constructor picks a muzzle point and a
 * direction from the shooter to the target, turns the shooter that way, and copies damage, poison,
 * splash and flight time from the shooter's stats row. draw renders the shot by kind, with kinds 3
 * and 4 following an arc driven by flightLeft and switching to explosion frames driven by
 * blastLeft once exploded. This class sets flightLeft, blastLeft and exploded only in the
 * constructor.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Projectile extends Entity {
	/**
	 * draw shows the kind 1 and 2 line only when both target coordinates are nonzero.
	 */
	public int targetX;
	
	public int targetY;
	
	public int lastX;
	
	public int lastY;
	
	public int hitPoints;
	
	public int attackPower;
	
	public int damage;
	
	public int damageKind;
	
	public int kind;
	
	public int poisonTime;
	
	public int poisonDamage;
	
	/**
	 * Squared splash radius in whole tiles; the radius is truncated before squaring.
	 */
	public int splashArea;
	
	private int animFrame;
	
	private int animId;
	
	public boolean active;
	
	public boolean exploded;
	
	public boolean landed;
	
	public Creature target;
	
	public int flightTime;
	
	/**
	 * Counts down from flightTime; draw uses flightLeft/flightTime for the arc height.
	 */
	public int flightLeft;
	
	private int blastTime;
	
	/**
	 * Starts at 799 for kinds 3 and 4 and at 0 otherwise.
	 */
	public int blastLeft;

	public Projectile(int x, int y, int z, Unit shooter, Creature target, int distance, int maxDistance) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.target = target;
		// Muzzle height offset per shooter type; other types fire from the shooter's own position.
		int originY = 0;
		switch(shooter.type) {
		case 1:
			originY = -3840;
			break;
		case 2:
			originY = -3840;
			break;
		case 3:
			originY = -3840;
			break;
		case 4:
			originY = -3840;
			break;
		case 12:
			originY = -5760;
			break;
		case 22:
			originY = -3072;
			break;
		}

		int originX = 0;
		switch(shooter.type) {
		case 12:
			originX = 1152;
			break;
		case 22:
			originX = 1152;
		}

		// The larger axis sets its sign, and the smaller axis joins in only when it exceeds half
		// the larger. Example: deltaX 100, deltaY -60 gives dirX 1 and, since 60 > 50, dirY -1.
		int deltaX = target.x - (shooter.x + originX);
		int deltaY = target.y - (shooter.y + originY);
		int dirX = 0;
		int dirY = 0;
		if(Math.abs(deltaX) > Math.abs(deltaY)) {
			if(deltaX > 0) {
				dirX = 1;
				if(deltaY < 0 && -deltaY > deltaX / 2) {
					dirY = -1;
				}

				if(deltaY > 0 && deltaY > deltaX / 2) {
					dirY = 1;
				}
			}

			if(deltaX < 0) {
				dirX = -1;
				if(deltaY < 0 && -deltaY > -deltaX / 2) {
					dirY = -1;
				}

				if(deltaY > 0 && deltaY > -deltaX / 2) {
					dirY = 1;
				}
			}
		} else {
			if(deltaY > 0) {
				dirY = 1;
				if(deltaX < 0 && -deltaX > deltaY / 2) {
					dirX = -1;
				}

				if(deltaX > 0 && deltaX > deltaY / 2) {
					dirX = 1;
				}
			}

			if(deltaY < 0) {
				dirY = -1;
				if(deltaX < 0 && -deltaX > -deltaY / 2) {
					dirX = -1;
				}

				if(deltaX > 0 && deltaX > -deltaY / 2) {
					dirX = 1;
				}
			}
		}

		shooter.dirX = dirX;
		shooter.dirY = dirY;
		int offsetX;
		int offsetY;
		// Diagonal shots start 3072 along each axis and straight ones 4300, so both end up about
		// the same distance from the muzzle.
		if(dirX != 0 && dirY != 0) {
			offsetX = originX + dirX * 7680 * 40 / 100;
			offsetY = originY + dirY * 7680 * 40 / 100;
		} else {
			offsetX = originX + dirX * 7680 * 56 / 100;
			offsetY = originY + dirY * 7680 * 56 / 100;
		}

		// Type 3 firing with dirY 1 starts a further 1920 along y.
		if(shooter.type == 3 && dirY > 0) {
			offsetY += dirY * 7680 / 4;
		}

		int fixedShare = 0;
		this.x += offsetX;
		this.y += offsetY;
		this.lastX = this.x;
		this.lastY = this.y;
		this.tileX = this.x / 7680;
		this.tileY = this.y / 7680;
		this.layer = z / 7680;
		this.active = true;
		this.landed = false;
		this.exploded = false;
		int statsIndex = shooter.typeIndex;
		// In hard mode, stats row 4 is replaced by Draw.random(5) for this shot.
		if(HG.hardMode && statsIndex == 4) {
			statsIndex = Draw.random(5);
		}

		this.damage = CreatureStats.stats[statsIndex][shooter.level][3];
		this.damageKind = CreatureStats.stats[statsIndex][shooter.level][2];
		this.kind = CreatureStats.stats[statsIndex][shooter.level][12];
		this.poisonTime = CreatureStats.stats[statsIndex][shooter.level][6];
		this.poisonDamage = CreatureStats.stats[statsIndex][shooter.level][7];
		// Column 5 times 10 over 7680, truncated, then squared: a value of 1536 gives radius 2 and
		// area 4.
		this.splashArea = CreatureStats.stats[statsIndex][shooter.level][5] * 10 / 7680 * (CreatureStats.stats[statsIndex][shooter.level][5] * 10 / 7680);
		this.flightTime = CreatureStats.stats[statsIndex][shooter.level][9];
		this.blastTime = 0;
		// fixedShare is the percent of flightTime kept whatever the distance; kinds 3 and 4 also
		// get a blast time.
		switch(this.kind) {
		case 0:
			this.blastTime = 0;
			fixedShare = 10;
			break;
		case 1:
			this.blastTime = 0;
			fixedShare = 50;
			break;
		case 2:
			this.blastTime = 0;
			fixedShare = 50;
			break;
		case 3:
			this.blastTime = 799;
			fixedShare = 75;
			break;
		case 4:
			this.blastTime = 799;
			fixedShare = 75;
		}

		// Flight time scales with distance/maxDistance, but the kind's share is kept regardless.
		// Example: share 50, time 200, distance 1 of 4 gives (10000 + 5000) / 100 = 150. maxDistance
		// must not be zero.
		this.flightTime = (fixedShare * this.flightTime + (100 - fixedShare) * this.flightTime * distance / maxDistance) / 100;
		// flightLeft starts at the flight time, so the draw-time ratio starts at 256.
		this.flightLeft = this.flightTime;
		this.blastLeft = this.blastTime;
		// Effect 3 raises damage and poison time by half.
		if(shooter.effect == 3) {
			this.damage = this.damage * 150 / 100;
			this.poisonTime = this.poisonTime * 150 / 100;
		}

		// The launch effect is chosen by kind; kind 3 spawns none.
		if(HG.effects != null) {
			switch(this.kind) {
			case 0:
				if(shooter.type == 1) {
					HG.effects.spawnEffect(0, this.x, this.y);
				} else {
					HG.effects.spawnEffect(3, this.x, this.y);
				}
				break;
			case 1:
			case 2:
				HG.effects.spawnEffect(2, this.x, this.y);
				break;
			case 4:
				HG.effects.spawnEffect(1, this.x, this.y);
			}
		}

	}

	public final void draw(Graphics graphics, int camX, int camY) {
		int lift = 0;
		int flight = 0;
		if(this.kind == 4) {
			// flight runs from 256 at launch toward 0 as flightLeft falls; lift is a linear rise
			// plus a sine bump, giving an arc. flightTime must be nonzero.
			flight = (this.flightLeft << 8) / this.flightTime;
			int wave = Draw.sine(256 - flight);
			lift = flight * 1920 / 256 + wave * 11520 / 65536;
		}

		// Same arc as kind 4 with a higher bump, 15360 instead of 11520.
		if(this.kind == 3) {
			flight = (this.flightLeft << 8) / this.flightTime;
			int wave = Draw.sine(256 - flight);
			lift = flight * 1920 / 256 + wave * 15360 / 65536;
		}

		switch(this.kind) {
		case 0:
			graphics.setColor(127, 0, 0);
			graphics.fillRect((this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680 - 1, (this.y + this.drawOffsetY - camY) * HG.zoomScale / 7680 - 1, 2, 2);
			break;
		case 1:
		case 2:
			// Both ends use the same draw offset. The drawn segment is the screen distance to the
			// target times 50/frameTime, so at frameTime 100 it reaches halfway.
			if(this.targetX != 0 && this.targetY != 0) {
				int startX = (this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680;
				int startY = (this.y + this.drawOffsetY - camY) * HG.zoomScale / 7680;
				int endX = (this.targetX + this.drawOffsetX - camX) * HG.zoomScale / 7680;
				int endY = (this.targetY + this.drawOffsetY - camY) * HG.zoomScale / 7680;
				int stepX = (endX - startX) * 50 / HG.frameTime;
				int stepY = (endY - startY) * 50 / HG.frameTime;
				this.animId = 157;
				// The frame advances every 100 ticks and cycles through five.
				this.animFrame = HG.tick / 100 % 5;
				graphics.setColor(63, 0, 0);
				graphics.drawLine(startX, startY, startX + stepX, startY + stepY);
				if(this.kind == 2) {
					Draw.drawSprite(graphics, startX, startY + 4, this.animId, this.animFrame, 33);
				}
			}
			break;
		case 3:
			if(!this.exploded) {
				this.animId = 156;
				this.animFrame = HG.tick / 100 % 3;
			}

			if(this.exploded) {
				this.animId = 158;
				// Explosion frames follow blastLeft in hundreds: 799 shows frame 0, 0 shows frame
				// 7.
				this.animFrame = 7 - this.blastLeft / 100;
			}

			Draw.drawSprite(graphics, (this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680, (this.y - lift + this.drawOffsetY - camY) * HG.zoomScale / 7680, this.animId, this.animFrame, 33);
			break;
		case 4:
			if(!this.exploded) {
				this.animId = 155;
				this.animFrame = 0;
			}

			if(this.exploded) {
				this.animId = 158;
				this.animFrame = 7 - this.blastLeft / 100;
			}

			Draw.drawSprite(graphics, (this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680, (this.y - lift + this.drawOffsetY - camY) * HG.zoomScale / 7680, this.animId, this.animFrame, 33);
		}

		// While an arcing shot flies over a blocked tile with no overlay, a 9-pixel line is drawn
		// at its unlifted position.
		if((this.kind == 4 || this.kind == 3) && !this.exploded) {
			if(HG.tileMap.isBlocked(this.tileX, this.tileY) && HG.tileMap.getOverlay(this.tileX, this.tileY) == 0) {
				graphics.setColor(122, 50, 35);
				graphics.drawLine((this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680 - 4, (this.y + this.drawOffsetY - camY) * HG.zoomScale / 7680, (this.x + this.drawOffsetX - camX) * HG.zoomScale / 7680 + 4, (this.y + this.drawOffsetY - camY) * HG.zoomScale / 7680);
			}

			// descending and close to the ground: drop to the ground layer
			if(flight < 128 && lift < 7680 && this.layer == 1) {
				this.layer = 0;
				this.z = 0;
				HG.entityManager.updateOrder(this, true);
			}
		}

	}
}
