/*
 * Models a unit on the map. The constructor registers it with a collision world and loads speed,
 * price, range and fire rate from a stats row chosen by its type and level. Each frame, move
 * applies the current push, advances an animation frame picked by walked distance or by time since
 * the last shot, and sets a facing. onFire resets the shot timer and starts the firing animation.
 * draw turns the packed frame into sprites and adds level, effect, marker and squad overlays.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Unit extends Entity {
	/**
	 * Returned by world.register in the constructor and shifted by every move step.
	 */
	public Bounds footprint;
	
	public CollisionWorld world;
	
	/**
	 * Target marker set by onFire for type 3 and cleared by move when its timer runs out.
	 */
	private Point marker;
	
	public Squad squad;
	
	public int command;
	
	/**
	 * Velocity per 100 time units, set by setPush as direction times baseSpeed; move clears it
	 * unless command is 2 or 3.
	 */
	public int pushX;
	
	public int pushY;
	
	/**
	 * Shot direction, each -1, 0 or 1, written by the Projectile constructor; move turns it into a
	 * facing while firing.
	 */
	public int dirX;
	
	public int dirY;
	
	private int prevX;
	
	private int prevY;
	
	public int baseSpeed;
	
	/**
	 * Walked distance, wrapped by the last entry of this type's pathLengths row, that selects the
	 * walk frame.
	 */
	private int pathDistance;
	
	public int animFrame;
	
	public int facing;
	
	public int frame;
	
	private int sprite;
	
	private int frameOffset;
	
	public int price;
	
	public int level;
	
	public int owner;
	
	public int typeIndex;
	
	public int effect;
	
	public int effectTier;
	
	public boolean skipMove;
	
	public boolean stopped;
	
	/**
	 * Squared range in whole tiles, computed like Projectile.splashArea but from stats column 4.
	 */
	public int rangeSq;
	
	public int shotInterval;
	
	public int shotTimer;
	
	public int shotsLeft;
	
	private boolean firing;
	
	private int fireTime;

	public Unit(int x, int y, int type, int owner, int level, CollisionWorld world) {
		this.x = x;
		// y is stored shifted by 1920 while tileY uses the given y, which matches move's (y -
		// 1920) / 7680.
		this.y = y + 1920;
		this.z = 7680;
		this.tileX = x / 7680;
		this.tileY = y / 7680;
		this.layer = 1;
		this.type = type;
		this.level = level;
		this.owner = owner;
		this.world = world;
		// Registration happens before the switch so footprint exists for every type.
		this.footprint = world.register(this);
		switch(type) {
		case 10:
			this.drawOffsetY = 1920;
			this.squad = new Squad();
			break;
		case 11:
			this.drawOffsetY = 1920;
			break;
		case 12:
			this.drawOffsetY = 1920;
			break;
		case 20:
			this.drawOffsetY = 3840;
			break;
		case 21:
			this.drawOffsetY = 3840;
			this.squad = new Squad();
			break;
		case 22:
			this.drawOffsetY = 3840;
		}

		this.setAnimation(type);
		this.pushX = 0;
		this.pushY = 0;
		// Maps type to a stats row: 12 and 22 use row 4, and 10, 11, 20 and 21 use row 5. Other
		// types use type - 1, so type 3 uses row 2.
		int index = type;
		if(type == 12 || index == 22) {
			index = 5;
		}

		if(index == 10 || index == 11 || index == 20 || index == 21) {
			index = 6;
		}

		this.typeIndex = index - 1;
		this.rangeSq = CreatureStats.stats[this.typeIndex][level][4] * 10 / 7680 * (CreatureStats.stats[this.typeIndex][level][4] * 10 / 7680);
		this.baseSpeed = CreatureStats.stats[this.typeIndex][level][0];
		this.price = CreatureStats.stats[this.typeIndex][level][1];
		this.shotInterval = CreatureStats.stats[this.typeIndex][level][8];
		// The first shot waits half an interval.
		this.shotTimer = this.shotInterval / 2;
		this.shotsLeft = CreatureStats.stats[this.typeIndex][level][11];
		this.skipMove = false;
		this.stopped = false;
	}

	/**
	 * While command is 4, frame drops its 512 mirror flag because those frame sets have no
	 * mirrored half.
	 */
	public final void setAnimation(int type) {
		// Types 1 to 4 pick a walk set, switched to a separate set while command is 4. Types 12
		// and 22 share sprite 97, and other types keep their current sprite.
		switch(type) {
		case 1:
			this.sprite = 81;
			if(this.command == 4) {
				this.sprite = 101;
				if(this.frame >= 512) {
					this.frame -= 512;
				}
			}
			break;
		case 2:
			this.sprite = 93;
			if(this.command == 4) {
				this.sprite = 104;
				if(this.frame >= 512) {
					this.frame -= 512;
				}
			}
			break;
		case 3:
			this.sprite = 89;
			if(this.command == 4) {
				this.sprite = 103;
				if(this.frame >= 512) {
					this.frame -= 512;
				}
			}
			break;
		case 4:
			this.sprite = 85;
			if(this.command == 4) {
				this.sprite = 102;
				if(this.frame >= 512) {
					this.frame -= 512;
				}
			}
			break;
		case 12:
		case 22:
			this.sprite = 97;
		}

	}

	public final boolean canUpgradeTo(int maxLevel) {
		boolean result = false;
		// Both the caller's cap and the last stats row bound the level, so nextPrice is only safe
		// when this is true.
		if(this.level < maxLevel && this.level < CreatureStats.stats[this.typeIndex].length - 1) {
			result = true;
		}

		return result;
	}

	public final int nextPrice() {
		return CreatureStats.stats[this.typeIndex][this.level + 1][1];
	}

	/**
	 * True when the position crosses a tile's center, 3840 in, on either axis in the direction of
	 * travel; y is measured without its 1920 shift. Example: prevX 3800 to x 3900 returns true.
	 */
	public final boolean crossedLine() {
		return this.prevX % 7680 < 3840 && this.x % 7680 >= 3840 && this.x > this.prevX || this.prevX % 7680 > 3840 && this.x % 7680 <= 3840 && this.x < this.prevX || (this.prevY - 1920) % 7680 < 3840 && (this.y - 1920) % 7680 >= 3840 && this.y > this.prevY || (this.prevY - 1920) % 7680 > 3840 && (this.y - 1920) % 7680 <= 3840 && this.y < this.prevY;
	}

	public final void setCommand(int command) {
		this.command = command;
		// Command 2 pushes along +y at baseSpeed; command 4 stops the unit and switches to its
		// command 4 sprite set.
		if(this.command == 2) {
			this.setPush(0, 1);
		}

		if(this.command == 4) {
			this.setPush(0, 0);
		}

		this.setAnimation(this.type);
	}

	public final void setEffect(int effect, int effectTier) {
		this.effect = effect;
		this.effectTier = effectTier;
	}

	public final boolean move() {
		// The previous position feeds the step facing, crossedLine, draw's snapping and the return
		// value, which is true when y decreased during this call.
		this.prevX = this.x;
		this.prevY = this.y;
		// skipMove suppresses movement for one call only and is cleared here.
		if(!this.skipMove) {
			int stepX = this.pushX * HG.frameTime / 100;
			int stepY = this.pushY * HG.frameTime / 100;
			if(stepX != 0 || stepY != 0) {
				if(this.effect == 2) {
					stepX = stepX * 150 / 100;
					stepY = stepY * 150 / 100;
				}

				this.x += stepX;
				this.y += stepY;
				this.firing = false;
				this.tileX = this.x / 7680;
				this.tileY = (this.y - 1920) / 7680;
				// Adds the larger axis step, so a step of (300, 200) adds 300.
				this.pathDistance += Math.max(Math.abs(this.x - this.prevX), Math.abs(this.y - this.prevY));
				this.pathDistance %= PathTable.pathLengths[this.typeIndex][PathTable.pathLengths[this.typeIndex].length - 1];
				this.footprint.translate(stepX, stepY);
				if(this == HG.player && HG.followCamera) {
					HG.cameraX += stepX;
					HG.cameraY += stepY;
				}
			}
		} else {
			this.skipMove = false;
		}

		this.animFrame = 0;
		this.setAnimation(this.type);
		// After a shot, the firing animation (sprite + 2) plays by elapsed time until its timing
		// table runs out, then the walk set is restored.
		if(this.firing) {
			this.sprite += 2;
			// fireTiming rows hold pairs of (frame, end time), and the loop stops at the first
			// pair whose end has not been passed. The row's last entry is the total length.
			while(this.fireTime > PathTable.fireTiming[this.typeIndex][(this.animFrame << 1) + 1]) {
				++this.animFrame;
			}

			this.animFrame = PathTable.fireTiming[this.typeIndex][this.animFrame << 1];
			this.frameOffset = 0;
			// Facing 0 is diagonal toward +y, 1 sideways, 2 diagonal toward -y, 3 toward +y and 4
			// toward -y; +x directions add the 512 mirror flag.
			if(this.dirX == -1 && this.dirY == -1) {
				this.facing = 2;
			}

			if(this.dirX == -1 && this.dirY == 0) {
				this.facing = 1;
			}

			if(this.dirX == -1 && this.dirY == 1) {
				this.facing = 0;
			}

			if(this.dirX == 0 && this.dirY == -1) {
				this.facing = 4;
			}

			if(this.dirX == 0 && this.dirY == 1) {
				this.facing = 3;
			}

			if(this.dirX == 1 && this.dirY == -1) {
				this.facing = 2;
				this.frameOffset = 512;
			}

			if(this.dirX == 1 && this.dirY == 0) {
				this.facing = 1;
				this.frameOffset = 512;
			}

			if(this.dirX == 1 && this.dirY == 1) {
				this.facing = 0;
				this.frameOffset = 512;
			}

			this.fireTime += HG.frameTime;
			if(this.fireTime > PathTable.fireTiming[this.typeIndex][PathTable.fireTiming[this.typeIndex].length - 1]) {
				this.firing = false;
				this.sprite -= 2;
				this.animFrame = 0;
			}
		} else if(Math.abs(this.x - this.prevX) > 0 || Math.abs(this.y - this.prevY) > 0) {
			while(this.pathDistance > PathTable.pathLengths[this.typeIndex][(this.animFrame << 1) + 1]) {
				this.animFrame++;
			}

			this.animFrame = PathTable.pathLengths[this.typeIndex][this.animFrame << 1];
			this.frameOffset = 0;
			// The minor axis counts toward the facing only when its step exceeds half the major
			// axis step.
			if(Math.abs(this.x - this.prevX) > Math.abs(this.y - this.prevY)) {
				if(this.x > this.prevX) {
					this.facing = 1;
					this.frameOffset = 512;
					if(this.y - this.prevY < -(this.x - this.prevX) / 2) {
						this.facing = 2;
					}

					if(this.y - this.prevY > (this.x - this.prevX) / 2) {
						this.facing = 0;
					}
				}

				if(this.x < this.prevX) {
					this.facing = 1;
					if(this.y - this.prevY > -(this.x - this.prevX) / 2) {
						this.facing = 0;
					}

					if(this.y - this.prevY < (this.x - this.prevX) / 2) {
						this.facing = 2;
					}
				}
			} else {
				if(this.y > this.prevY) {
					this.facing = 3;
					if(this.x - this.prevX < -(this.y - this.prevY) / 2) {
						this.facing = 0;
					}

					if(this.x - this.prevX > (this.y - this.prevY) / 2) {
						this.facing = 0;
						this.frameOffset = 512;
					}
				}

				if(this.y < this.prevY) {
					this.facing = 4;
					if(this.x - this.prevX < (this.y - this.prevY) / 2) {
						this.facing = 2;
					}

					if(this.x - this.prevX > -(this.y - this.prevY) / 2) {
						this.facing = 2;
						this.frameOffset = 512;
					}
				}
			}
		}

		// The frame packs the animation frame, facing times 16, and the mirror flag 512.
		this.frame = this.animFrame + (this.facing << 4) + this.frameOffset;
		if(this.marker != null) {
			this.marker.timer -= HG.frameTime;
			// The frame counts up as the timer falls, so timer 250 gives frame 2; the frame is
			// capped at 4.
			this.marker.frame = 4 - this.marker.timer / 100;
			if(this.marker.frame > 4) {
				this.marker.frame = 4;
			}

			if(this.marker.timer <= 0) {
				this.marker = null;
			}
		}

		// A push lasts one call unless command 2 or 3 keeps it.
		if(this.command != 2 && this.command != 3) {
			this.pushX = 0;
			this.pushY = 0;
		}

		if(this.prevY > this.y) {
			return true;
		}

		return false;
	}

	public final void onFire(Projectile shot) {
		// shotTimer is reset to full on every shot; each time shotsLeft runs out it adds the reload
		// time and refills.
		this.shotTimer = this.shotInterval;
		--this.shotsLeft;
		this.firing = true;
		this.fireTime = 0;
		if(this.shotsLeft <= 0) {
			this.shotsLeft = CreatureStats.stats[this.typeIndex][this.level][11];
			this.shotTimer += CreatureStats.stats[this.typeIndex][this.level][10];
		}

		if(this.effect == 2) {
			// Effect 2 also cuts the wait to two thirds.
			this.shotTimer = this.shotTimer * 100 / 150;
		}

		// Type 3 leaves a marker at the shot's current position.
		if(this.type == 3) {
			this.marker = new Point(shot.x, shot.y);
		}

	}

	public final void setPush(int dirX, int dirY) {
		this.pushX = dirX * this.baseSpeed;
		this.pushY = dirY * this.baseSpeed;
	}

	/**
	 * Half a tile for every type except 20, 21 and 22, which return 0.
	 */
	public final int flightOffset() {
		int offset = 3840;
		switch(this.type) {
		case 20:
			offset = 0;
			break;
		case 21:
			offset = 0;
			break;
		case 22:
			offset = 0;
		}

		return offset;
	}

	public final void draw(Graphics graphics, int camX, int camY) {
		boolean snapX = true;
		boolean snapY = true;
		int drawX = this.x + this.drawOffsetX;
		int drawY = this.y + this.drawOffsetY;
		// Only units of the followed player's owner skip snapping, and only on an axis they moved
		// along this frame.
		if(HG.followCamera && HG.player != null && HG.player.owner == this.owner) {
			if(this.prevX != this.x) {
				snapX = false;
			}

			if(this.prevY != this.y) {
				snapY = false;
			}
		}

		// align to whole screen pixels unless the followed unit is moving on that axis
		if(snapX) {
			// Rounds down to a multiple of 7680 / zoomScale, one screen pixel in world units; for
			// example, zoomScale 16 rounds to 480.
			camX -= camX % (7680 / HG.zoomScale);
			drawX -= drawX % (7680 / HG.zoomScale);
		}

		if(snapY) {
			camY -= camY % (7680 / HG.zoomScale);
			drawY -= drawY % (7680 / HG.zoomScale);
		}

		int screenX = drawX - camX;
		int screenY = drawY - camY;
		// A type below 10 under command 4 draws an animated overlay one tile above a still frame
		// of its command 4 set.
		if(this.command == 4 && this.type < 10) {
			int frame = HG.tick / 200 % 3;
			if(HG.staticSprites) {
				frame = 0;
			}

			Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680, (screenY - 7680) * HG.zoomScale / 7680, 164, frame, 33);
			Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680, screenY * HG.zoomScale / 7680, this.sprite, 0, 33);
		} else if(this.type < 10) {
			Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680, screenY * HG.zoomScale / 7680, this.sprite, this.frame, 33);
			int frame;
			if(this.level > 0) {
				// Badge frames cycle 0, 1, 2, 1 every 100 ticks, and sprite 146 + level - 1 shows
				// the level.
				frame = HG.tick / 100 % 4;
				if(frame == 3) {
					frame = 1;
				}

				Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680 + Draw.spriteWidth(this.sprite) / 2, screenY * HG.zoomScale / 7680, 146 + this.level - 1, frame, 40);
			}

			if(this.effect > 0 && this.effectTier > 0) {
				frame = HG.tick / 100 % 4;
				if(frame == 3) {
					frame = 1;
				}

				int bob = (Draw.sine(HG.tick / 4 % 512) << 2) / 65536;
				Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680, screenY * HG.zoomScale / 7680 - Draw.spriteHeight(this.sprite) - bob, 149 + this.effect - 1, frame, 33);
			}

			if(this.marker != null) {
				Draw.drawSprite(graphics, (this.marker.x - camX) * HG.zoomScale / 7680, (this.marker.y - camY) * HG.zoomScale / 7680, 162, this.marker.frame, 33);
			}
		} else {
			// Types 10 and up draw a base sprite. Types 12 and 22 under a command above 4 add
			// their unit sprite raised by lift, and a unit with a squad draws each member.
			int sprite = 0;
			int lift = 0;
			switch(this.type) {
			case 10:
				sprite = 125;
				break;
			case 11:
				sprite = 126;
				break;
			case 12:
				sprite = 127;
				lift = 6912;
				break;
			case 20:
				sprite = 128;
				break;
			case 21:
				sprite = 129;
				break;
			case 22:
				sprite = 130;
				lift = 4992;
			}

			Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680, screenY * HG.zoomScale / 7680, sprite, 0, 33);
			if(this.command > 4 && (this.type == 12 || this.type == 22)) {
				Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680, (screenY - lift) * HG.zoomScale / 7680, this.sprite, this.frame, 3);
				if(this.level > 0) {
					int frame = HG.tick / 100 % 4;
					if(frame == 3) {
						frame = 1;
					}

					Draw.drawSprite(graphics, screenX * HG.zoomScale / 7680 + 8, (screenY - lift) * HG.zoomScale / 7680 + 12, 146 + this.level - 1, frame, 3);
				}
			}

			if(this.squad != null) {
				for(int index = 0; index < this.squad.members.size(); ++index) {
					Cell member = (Cell)this.squad.members.elementAt(index);
					Draw.drawSprite(graphics, (member.x - camX) * HG.zoomScale / 7680, (member.y - camY) * HG.zoomScale / 7680, 163, member.frame, 33);
				}
			}
		}

	}
}
