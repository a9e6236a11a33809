package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Creature extends Entity {

    int velX;
    int velY;
    int prevX, prevY;
    private int speed;
    private int pathDistance;
    private int animFrame;
    private int pathDir;
    public int sprite;
    public int hp;
    public int maxHp;
	public int score;
	private int frame;
	public byte[] resistances;
	public int poisonTicks;
	public int poisonLevel;
	public int spawnOrder, timeLeft, delay;
	private byte kind;
	public byte state;
	public boolean alive, skipMove, hidden;
	public Bounds footprint;
    
    public Creature(int posX,int posY,int type, int hpScale,int strength,int offsetX, int offsetY, int speedScale,  int spawnOrder)
    {
		this.x=posX;
		this.y = posY;
		layer = 0;
		tileX = posX/7680;
		tileY = posY/7680;
		group = 0;
		resistances = new byte[3];
		this.type = type;
		// Base speed column of the stats row scaled by a percentage, so 150 on a row value of 40
		// gives 60; the row is type-1, so type must be 1..7.
		this.speed = (CreatureStats.table[type-1][0] * speedScale) / 100;
		// Hit points grow with hpScale times strength: 3*4 gives 24<<1 = 48, /10 = 4,
		// times the row value 500 gives 2000, /2000 = 1. Integer division can drop small products
		// to zero.
		this.maxHp = ((((hpScale*strength)<<1)/10)*CreatureStats.table[type-1][1])/2000;
		this.score = CreatureStats.table[type-1][2];
		for(int i=0;i<3;i++)
		{
			resistances[i] = (byte)CreatureStats.table[type-1][i+3];
		}
		// Clamped so a new creature never starts with zero or negative hp.
		if (maxHp <= 0) {
			maxHp = 1;
		}
		// Starting hp is the clamped value above, so maxHp and hp begin equal.
		hp = maxHp;
		this.drawOffsetX = offsetX;
		this.drawOffsetY = offsetY;
		this.spawnOrder = spawnOrder;
		pathDistance = 0;
		animFrame=0;
		pathDir = 0;	
		frame = 0;
		alive=true;
		skipMove = false;
		state = 0;
		
		// timeLeft counts down in hundreds; updateAnimation and draw turn it into a frame with
		// timeLeft/100, so 599 gives 5 and 799 gives 7.
		switch (type) {
		case 1:
			timeLeft = 599;
			kind = 1;
			break;
		case 2:
			timeLeft = 599;
			kind = 1;
			break;
		case 3:
			timeLeft = 799;
			kind = 21;
			break;
		case 4:
			timeLeft = 799;
			kind = 11;
			hidden = false;
			break;
		case 5:
			timeLeft = 799;
			kind = 11;
			hidden = false;
			break;
		case 6:
			timeLeft = 799;
			kind = 11;
			hidden = false;
			break;
		case 7:
			timeLeft = 799;
			kind = 21;
			break;
		}
		
		setSpriteForType(type);
    }
    
    public final void setInput(int steerX, int steerY)
    {
    	velX = steerX * speed;
    	velY = steerY * speed;
    }
    
    public final void steer(int dirX, int dirY, int newDirX, int newDirY) {
		setSpriteForType(type);
		sprite+=2;
		// Only the four turn cases change the frame; for any other pair the previous frame stays.
		// Adding 512 sets the flag that distinguishes the right-facing variants.
		if((dirX==-1 && newDirY==1)||(dirY==1&&newDirX==-1)) {
			frame = 0;
		}
		if((dirX==1 && newDirY==1)||(dirY==1&&newDirX==1)) {
			frame = 512;
		}
		if((dirX==-1 && newDirY==-1)||(dirY==-1&&newDirX==-1)) {
			frame = 1;
		}
		if((dirX==1 && newDirY==-1)||(dirY==-1&&newDirX==1)) {
			frame = 513;
		}
	}
    
    public final int signX()
    {
    	int result = 0;
    	if(velX!=0)
    	{
    		// Gives -1, 0 or 1 from the sign of the velocity, whatever its size.
    		result = velX/Math.abs(velX);
    	}
    	return result;
    }
    
    public final int signY()
    {
    	int result = 0;
    	if(velY!=0)
    	{
    		result = velY/Math.abs(velY);
    	}
    	return result;
    }

    private void setSpriteForType(int type)
    {
        switch(type)
        {
        case 1:
            sprite = 57;
            break;

        case 2:
            sprite = 59;
            break;

        case 3:
            sprite = 65;
            break;

        case 4:
            sprite = 69;
            break;

        case 5:
            sprite = 73;
            break;

        case 6:
            sprite = 77;
            break;

        case 7:
            sprite = 61;
            break;
        }
    }

    /**
     * Moves the creature back to where it stood before the last advance, then takes the new
     * velocity, so a blocked step is undone first.
     */
    public final void setVelocity(int vx, int vy)
    {
        x = prevX;
        y = prevY;
        tileX = x/7680;
    	tileY = y/7680;
        velX = vx;
        velY = vy;
        if(footprint != null)
        {
            footprint.moveTo(x, y);
        }
        // Restarting the distance puts the walk cycle back at its first segment after the bump.
        pathDistance = 0;
    }

    public final void advance() {
		if (!skipMove) {
			prevX = x;
			prevY = y;
			// Velocity is per 100 time units, so velX 200 with frameTime 50 moves 100 position
			// units; 7680 units make one tile.
			x += (velX * HG.frameTime) / 100;
			y += (velY * HG.frameTime) / 100;
			tileX = x/7680;
	    	tileY = y/7680;
			if (footprint != null) {
				footprint.moveTo(x, y);
			}

			// While delay is positive the creature still moves but its walk frame is held and the
			// delay runs down.
			if (delay <= 0) {
				setSpriteForType(type);
				// walk frame follows the distance covered, its row follows the main direction of travel
				pathDistance += Math.abs(x - prevX) + Math.abs(y - prevY);

				// The last entry of the segment table is the cycle length, so distance wraps
				// around the walk loop.
				pathDistance %= PathTable.segments[type][PathTable.segments[type].length - 1];
				int mirror = 0;
				animFrame = 0;
				if ((Math.abs(x - prevX) > 0) || (Math.abs(y - prevY) > 0)) {
					// Entries come in pairs of frame and distance limit; this finds the first pair
					// whose limit the distance has not passed. The loop ends because the distance stays
					// below the last entry.
					while (pathDistance > PathTable.segments[type][(animFrame << 1) + 1]) {
						animFrame++;
					}

					animFrame = PathTable.segments[type][animFrame << 1];
					// Horizontal wins only when it is strictly larger; equal steps count as
					// vertical.
					if (Math.abs(x - prevX) > Math.abs(y - prevY)) {
						if (x > prevX) {
							pathDir = 0;
							// Moving right uses the same row as left with 0x200 added, the same
							// flag steer uses.
							mirror = 0x200;
						}
						if (x < prevX) {
							pathDir = 0;
						}
					} else {
						if (y > prevY) {
							pathDir = 1;
						}
						if (y < prevY) {
							pathDir = 2;
						}
					}

					frame = animFrame + (pathDir << 4) + mirror;
				}
			} else {
				delay -= HG.frameTime;
			}
		} else {
			skipMove = false;
		}
    }

	public final int getTier() {
		int tier = 1;
		if (type == 4) {
			tier = 2;
		}
		if (type == 5) {
			tier = 3;
		}
		if (type == 6) {
			tier = 4;
		}
		return tier;
	}
	
	public final void die() {
		alive = false;
		if(HG.effects!=null) {
			if(type==4||type==5||type==6) {
				HG.effects.spawnEffect(12, x,y);
			}
			if(type==2||type==1) {
				HG.effects.spawnEffect(11, x,y);
			}
		}
		if(HG.selected == this) {
			HG.selected = null;
		}
	}
	public final void updateAnimation() {
		switch (kind) {
		case 1:
			sprite = 154;
			frame = 5 - timeLeft / 100;
			break;
		}
	}

	public final void takeHit(Projectile shot) {
		// Type 7 takes no damage or poison at all.
		if (type != 7) {
			// The shot's damage kind picks one of the three resistance slots, so it must be
			// 0..2; the resistance is a percentage, 50 halving 40 damage to 20.
			int damage = (shot.damage * resistances[shot.damageKind])/100;
			hp -= damage;
			if (shot.poisonTime > 0) {
				poisonTicks = shot.poisonTime;
				// A new poison hit resets the duration but keeps the stronger of the two levels.
				if (poisonLevel < shot.poisonDamage) {
					poisonLevel = shot.poisonDamage;
				}
			}
		}
	}
    
    public final void draw(Graphics g, int camX, int camY) {
		// Living creatures are always drawn; once dead, kind 1 stays visible and kinds 11
		// and 21 vanish when timeLeft reaches 350 or below.
		if((this.kind==11&&this.timeLeft>350 && !alive) || (this.kind==21&&this.timeLeft>350 && !alive) || (this.kind==1&&!alive)|| alive) {
			Draw.drawSprite(g,
					((x + (drawOffsetX) - camX) * HG.zoomScale) / 7680,
					((y + drawOffsetY - camY) * HG.zoomScale)
							/ 7680, sprite, frame, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if(!alive) {
			if(this.kind==11) {
				// Overlay frame follows the countdown: 799 gives 0 and 300 gives 4.
				int overlay = 7-timeLeft/100;
				Draw.drawSprite(g,
						((x + (drawOffsetX) - camX) * HG.zoomScale)
								/ 7680,
						((y + drawOffsetY - camY) * HG.zoomScale)
								/ 7680, 159, overlay, Graphics.HCENTER | Graphics.BOTTOM);
			} 
			if(this.kind==21) {
				int overlay = 7-timeLeft/100;
				Draw.drawSprite(g,
						((x + (drawOffsetX) - camX) * HG.zoomScale)
								/ 7680,
						((y + drawOffsetY - camY) * HG.zoomScale)
								/ 7680, 159, overlay, Graphics.HCENTER | Graphics.BOTTOM);
			} 
		}
		if (alive) {
			if (this == HG.selected) {
				Draw.drawSprite(g,
						((x + (drawOffsetX) - camX) * HG.zoomScale)
								/ 7680,
						((y + drawOffsetY - camY) * HG.zoomScale)
								/ 7680- Draw.spriteHeight(sprite) / 2, 142, 0,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (poisonTicks > 0 && alive) {
			int poisonFrame = (HG.tick/100)%5;
			Draw.drawSprite(g,
					((x + (drawOffsetX) - camX) * HG.zoomScale) / 7680,
					((y + drawOffsetY - camY) * HG.zoomScale) / 7680- Draw.spriteHeight(sprite) / 2,
					157, poisonFrame,
					Graphics.HCENTER | Graphics.BOTTOM);
			if(type==4||type==6||type==5) {
				// The larger types show two extra poison marks 640 units to each side, each offset
				// in the cycle so they animate out of step.
				Draw.drawSprite(g,
						((x + (drawOffsetX) - camX-640) * HG.zoomScale) / 7680,
						((y + drawOffsetY - camY+640) * HG.zoomScale) / 7680- Draw.spriteHeight(sprite) / 2,
						157, (poisonFrame+2)%5,
						Graphics.HCENTER | Graphics.BOTTOM);
				Draw.drawSprite(g,
						((x + (drawOffsetX) - camX+640) * HG.zoomScale) / 7680,
						((y + drawOffsetY - camY+640) * HG.zoomScale) / 7680- Draw.spriteHeight(sprite) / 2,
						157, (poisonFrame+4)%5,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}
	
}
