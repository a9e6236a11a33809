package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Creature extends Actor2 {

    int velX;
    int velY;
    int prevX, prevY;
    private int speedScale;
    private int pathTimer;
    private int pathSegment;
    private int pathDir;
    public int frame;
    public int hp;
    public int speed;
	public int range;
	private int facing;
	public byte[] resistances;
	public int poisonTicks;
	public int poisonLevel;
	public int spawnOrder, timeLeft, delay;
	private byte kind;
	public byte state;
	public boolean waiting, skipMove, hidden;
	public Bounds listener;
    
    public Creature(int posX,int posY,int type, int oldLevel,int oldIndex,int offsetX, int offsetY, int speedScale,  int spawnOrder)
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
		this.speedScale = (CreatureStats.table[type-1][0] * speedScale) / 100;
		// Hit points grow with the product of the two level values: 3*4 gives 24<<1 = 48, /10 = 4,
		// times the row value 500 gives 2000, /2000 = 1. Integer division can drop small products
		// to zero.
		this.speed = ((((oldLevel*oldIndex)<<1)/10)*CreatureStats.table[type-1][1])/2000;
		this.range = CreatureStats.table[type-1][2];
		for(int i=0;i<3;i++)
		{
			resistances[i] = (byte)CreatureStats.table[type-1][i+3];
		}
		// Clamped so a new creature never starts with zero or negative hp.
		if (speed <= 0) {
			speed = 1;
		}
		// Starting hp is the clamped value above, so speed and hp begin equal.
		hp = speed;
		this.drawOffsetX = offsetX;
		this.drawOffsetY = offsetY;
		this.spawnOrder = spawnOrder;
		pathTimer = 0;
		pathSegment=0;
		pathDir = 0;	
		facing = 0;
		waiting=true;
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
		
		setFrameForType(type);
    }
    
    public final void setInput(int steerX, int steerY)
    {
    	velX = steerX * speedScale;
    	velY = steerY * speedScale;
    }
    
    public final void steer(int prevX, int prevY, int dx, int dy) {
		setFrameForType(type);
		frame+=2;
		// Only the four turn cases change facing; for any other pair the previous facing stays.
		// Adding 512 sets the flag that distinguishes the right-facing variants.
		if((prevX==-1 && dy==1)||(prevY==1&&dx==-1)) {
			facing = 0;
		}
		if((prevX==1 && dy==1)||(prevY==1&&dx==1)) {
			facing = 512;
		}
		if((prevX==-1 && dy==-1)||(prevY==-1&&dx==-1)) {
			facing = 1;
		}
		if((prevX==1 && dy==-1)||(prevY==-1&&dx==1)) {
			facing = 513;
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

    private void setFrameForType(int t)
    {
        switch(t)
        {
        case 1:
            frame = 57;
            break;

        case 2:
            frame = 59;
            break;

        case 3:
            frame = 65;
            break;

        case 4:
            frame = 69;
            break;

        case 5:
            frame = 73;
            break;

        case 6:
            frame = 77;
            break;

        case 7:
            frame = 61;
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
        if(listener != null)
        {
            listener.moveTo(x, y);
        }
        // Restarting the timer puts the walk cycle back at its first segment after the bump.
        pathTimer = 0;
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
			if (listener != null) {
				listener.moveTo(x, y);
			}

			// While delay is positive the creature still moves but its walk frame is held and the
			// delay runs down.
			if (delay <= 0) {
				setFrameForType(type);
				// walk frame follows the distance covered, facing follows the main direction of travel
				pathTimer += Math.abs(x - prevX) + Math.abs(y - prevY);

				// The last entry of the segment table is the cycle length, so distance wraps
				// around the walk loop.
				pathTimer %= PathTable.segments[type][PathTable.segments[type].length - 1];
				int b = 0;
				pathSegment = 0;
				if ((Math.abs(x - prevX) > 0) || (Math.abs(y - prevY) > 0)) {
					// Entries come in pairs of frame and distance limit; this finds the first pair
					// whose limit the timer has not passed. The loop ends because the timer stays
					// below the last entry.
					while (pathTimer > PathTable.segments[type][(pathSegment << 1) + 1]) {
						pathSegment++;
					}

					pathSegment = PathTable.segments[type][pathSegment << 1];
					// Horizontal wins only when it is strictly larger; equal steps count as
					// vertical.
					if (Math.abs(x - prevX) > Math.abs(y - prevY)) {
						if (x > prevX) {
							pathDir = 0;
							// Moving right uses the same row as left with 0x200 added, the same
							// flag steer uses.
							b = 0x200;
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

					facing = pathSegment + (pathDir << 4) + b;
				}
			} else {
				delay -= HG.frameTime;
			}
		} else {
			skipMove = false;
		}
    }

	public final int getTier() {
		int r = 1;
		if (type == 4) {
			r = 2;
		}
		if (type == 5) {
			r = 3;
		}
		if (type == 6) {
			r = 4;
		}
		return r;
	}
	
	public final void die() {
		waiting = false;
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
			frame = 154;
			facing = 5 - timeLeft / 100;
			break;
		}
	}

	public final void takeHit(Projectile shot) {
		// Type 7 takes no damage or poison at all.
		if (type != 7) {
			int cooldown=shot.cooldown;
			// The shot's cooldown field picks one of the three resistance slots, so it must be
			// 0..2; the resistance is a percentage, 50 halving 40 damage to 20.
			int damage = (shot.range * resistances[cooldown])/100;
			hp -= damage;
			if (shot.reloadTime > 0) {
				poisonTicks = shot.reloadTime;
				// A new poison hit resets the duration but keeps the stronger of the two levels.
				if (poisonLevel < shot.splashRadius) {
					poisonLevel = shot.splashRadius;
				}
			}
		}
	}
    
    public final void draw(Graphics g, int xView, int yView) {
		// Waiting creatures are always drawn; once not waiting, kind 1 stays visible and kinds 11
		// and 21 vanish when timeLeft reaches 350 or below.
		if((this.kind==11&&this.timeLeft>350 && !waiting) || (this.kind==21&&this.timeLeft>350 && !waiting) || (this.kind==1&&!waiting)|| waiting) {
			Draw.drawSprite(g,
					((x + (drawOffsetX) - xView) * HG.zoomScale) / 7680,
					((y + drawOffsetY - yView) * HG.zoomScale)
							/ 7680, frame, facing, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if(!waiting) {
			if(this.kind==11) {
				// Overlay frame follows the countdown: 799 gives 0 and 300 gives 4.
				int overlay = 7-timeLeft/100;
				Draw.drawSprite(g,
						((x + (drawOffsetX) - xView) * HG.zoomScale)
								/ 7680,
						((y + drawOffsetY - yView) * HG.zoomScale)
								/ 7680, 159, overlay, Graphics.HCENTER | Graphics.BOTTOM);
			} 
			if(this.kind==21) {
				int overlay = 7-timeLeft/100;
				Draw.drawSprite(g,
						((x + (drawOffsetX) - xView) * HG.zoomScale)
								/ 7680,
						((y + drawOffsetY - yView) * HG.zoomScale)
								/ 7680, 159, overlay, Graphics.HCENTER | Graphics.BOTTOM);
			} 
		}
		if (waiting) {
			if (this == HG.selected) {
				Draw.drawSprite(g,
						((x + (drawOffsetX) - xView) * HG.zoomScale)
								/ 7680,
						((y + drawOffsetY - yView) * HG.zoomScale)
								/ 7680- Draw.spriteHeight(frame) / 2, 142, 0,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (poisonTicks > 0 && waiting) {
			int z = (HG.tick/100)%5;
			Draw.drawSprite(g,
					((x + (drawOffsetX) - xView) * HG.zoomScale) / 7680,
					((y + drawOffsetY - yView) * HG.zoomScale) / 7680- Draw.spriteHeight(frame) / 2,
					157, z,
					Graphics.HCENTER | Graphics.BOTTOM);
			if(type==4||type==6||type==5) {
				// The larger types show two extra poison marks 640 units to each side, each offset
				// in the cycle so they animate out of step.
				Draw.drawSprite(g,
						((x + (drawOffsetX) - xView-640) * HG.zoomScale) / 7680,
						((y + drawOffsetY - yView+640) * HG.zoomScale) / 7680- Draw.spriteHeight(frame) / 2,
						157, (z+2)%5,
						Graphics.HCENTER | Graphics.BOTTOM);
				Draw.drawSprite(g,
						((x + (drawOffsetX) - xView+640) * HG.zoomScale) / 7680,
						((y + drawOffsetY - yView+640) * HG.zoomScale) / 7680- Draw.spriteHeight(frame) / 2,
						157, (z+4)%5,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}
	
}
