/*
 * Keeps a row of particles around one point, steps each by gravity and velocity every frame, and
 * draws each as a sprite raised on screen by its height. update removes a particle once it is no
 * longer rising and is below height 7680.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ParticleField extends Entity {
	public Vector particles;

	public ParticleField(int x, int y) {
		this.x = x;
		this.y = y;
		this.z = 7680;
		this.particles = new Vector();

		// Spacing is 7680/20 = 384, so index -10 sits at x + 3840 and index 9 at x - 3456.
		for(int index = -10; index < 10; ++index) {
			this.particles.addElement(new Particle(this.x - index * 7680 / 20, this.y));
		}

	}

	public final void update() {
		for(int index = 0; index < this.particles.size(); ++index) {
			Particle particle = (Particle)this.particles.elementAt(index);
			particle.velZ -= particle.gravity * HG.frameTime / 100;
			particle.x += particle.velX * HG.frameTime / 100;
			particle.y += particle.velY * HG.frameTime / 100;
			particle.z += particle.velZ * HG.frameTime / 100;
			if(particle.z < 0) {
				particle.z = 0;
				particle.velX = 0;
				particle.velY = 0;
				particle.velZ = 0;
			}

			if(particle.velZ <= 0 && particle.z < 7680) {
				// A particle clamped to the ground is removed here too, since its velZ was just
				// zeroed; index steps back so the element that shifts into this slot is not
				// skipped.
				this.particles.removeElement(particle);
				--index;
			}
		}

	}

	public final void draw(Graphics graphics, int camX, int camY) {
		for(int index = 0; index < this.particles.size(); ++index) {
			Particle particle = (Particle)this.particles.elementAt(index);
			Draw.drawSprite(graphics, (particle.x - camX) * HG.zoomScale / 7680, (particle.y - particle.z - camY) * HG.zoomScale / 7680, 160, particle.frame, 33);
		}

	}
}
