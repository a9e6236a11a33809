package app.game;

import java.util.Vector;

import unnamed.HG;

/**
 * Spawns creatures on a timer through free turrets and places portals on a separate timer, both
 * counted down by frameTime.
 */
public final class Spawner {

    private EntityManager manager;

    public byte[] limits;

    public byte[] available;

    public byte[] spawned;

    public int spawnTimer;

    public int portalTimer;

    public int portalsLeft;

    private Vector patches;

    private int spawnInterval = 15000;

    private int portalInterval;

    public Spawner(EntityManager entityManager) {
        this.manager = entityManager;
        reset();
    }

    public final void reset() {
        this.available = new byte[4];
        this.spawned = new byte[4];
        this.limits = new byte[4];
        this.patches = new Vector();
        this.portalInterval = CreatureStats.levels[HG.currentLevel - 1][3];
        this.portalsLeft = CreatureStats.levels[HG.currentLevel - 1][2];
        this.spawnTimer = this.spawnInterval;
        this.portalTimer = this.portalInterval;
    }

    public final void addPatch(int i, int i2, int i3, int i4, int i5, int i6) {
        byte[] bArr = new byte[4];
        bArr[0] = (byte) i3;
        bArr[1] = (byte) i4;
        bArr[2] = (byte) i5;
        bArr[3] = (byte) i6;
        Patch patch = new Patch((byte) i2, (byte) i, bArr);
        this.patches.addElement(patch);
    }

    /**
     * Waves are matched one-based, so wave i applies patches stored with wave i + 1.
     */
    public final void applyPatches(int i) {
        for (int i2 = 0; i2 < this.patches.size(); i2++) {
            Patch patch = (Patch) this.patches.elementAt(i2);
            if (patch.wave == i + 1) {
                switch (patch.kind) {
                    case 0:
                        byte[] bArr = patch.values;
                        for (int i3 = 0; i3 < bArr.length; i3++) {
                            // Adding wraps at byte range; kinds 1 and 3 share the patch array
                            // itself, so later additions change the patch too.
                            this.available[i3] = (byte) (this.available[i3] + bArr[i3]);
                        }
                        break;
                    case 1:
                        this.available = patch.values;
                        break;
                    case 2:
                        byte[] bArr2 = patch.values;
                        for (int i4 = 0; i4 < this.limits.length; i4++) {
                            this.limits[i4] = (byte) (this.limits[i4] + bArr2[i4]);
                        }
                        break;
                    case 3:
                        this.limits = patch.values;
                        break;
                }
            }
        }
    }

    public final void update() {
        this.spawnTimer -= HG.frameTime;
        this.portalTimer -= HG.frameTime;
        if (this.spawnTimer < 0) {
            int i = 4;
            int randomInt = Draw.random(4);
            boolean z = false;
            // Starts at a random type and tries all four in turn, taking the first that has stock
            // and is under its limit.
            while (!z && i > 0) {
                if (this.available[randomInt] > 0 && this.spawned[randomInt] < this.limits[randomInt]) {
                    z = true;
                } else {
                    randomInt = (randomInt + 1) % 4;
                    i--;
                }
            }
            if (z) {
                int i2 = 0;
                int i3 = 0;
                // Types 0 and 1 both use turret type 1; an i3 of -1 matches no turret.
                if (randomInt == 0) {
                    i2 = 1;
                    i3 = -1;
                }
                if (randomInt == 1) {
                    i2 = 1;
                    i3 = -1;
                }
                if (randomInt == 2) {
                    i2 = 2;
                    i3 = -1;
                }
                if (randomInt == 3) {
                    i2 = 3;
                    i3 = -1;
                }
                boolean z2 = false;
                // With no turrets, the size passed is 0; the search below then skips, and the
                // spawn timer still resets.
                int randomInt2 = Draw.random(this.manager.spawners.size());
                int size = this.manager.spawners.size();
                while (!z2 && size > 0) {
                    Spawner2 spawner2 = (Spawner2) this.manager.spawners.elementAt(randomInt2);
                    if ((spawner2.type == i2 || spawner2.type == i3) && !spawner2.emitting) {
                        z2 = true;
                    } else {
                        randomInt2 = (randomInt2 + 1) % this.manager.spawners.size();
                        size--;
                    }
                }
                if (z2) {
                    ((Spawner2) this.manager.spawners.elementAt(randomInt2)).startSpawning(randomInt);
                    this.available[randomInt] = (byte) (this.available[randomInt] - 1);
                    this.spawned[randomInt] = (byte) (this.spawned[randomInt] + 1);
                }
            }
            this.spawnTimer = this.spawnInterval;
        }
        if (this.portalTimer < 0) {
            if (this.portalsLeft > 0 && this.manager.portals.size() < CreatureStats.levels[HG.currentLevel - 1][8]) {
                int i4 = 0;
                int i5 = 0;
                int randomInt3 = Draw.random(4) + 1;
                // Type 4 is rerolled while the enemy count is within 5 of the maximum.
                while (randomInt3 == 4 && HG.enemyCount > HG.enemyMax - 5) {
                    randomInt3 = Draw.random(4) + 1;
                }
                boolean z3 = true;
                // Starts from tile 0,0 flagged as blocked, forcing at least one random pick; picks
                // skip the outer column and the top two rows and repeat until a free passable tile
                // is found.
                while (!HG.tileMap.isPassable(i4, i5) || HG.tileMap.getOverlay(i4, i5) != 0 || z3) {
                    i4 = Draw.random(this.manager.map.width - 2) + 1;
                    i5 = Draw.random(this.manager.map.height - 3) + 2;
                    z3 = this.manager.isOccupied(i4, i5);
                }
                // Tiles are 7680 units across; adding 3840 puts the portal at the tile centre.
                Portal portal = new Portal(i4 * 7680 + 3840, i5 * 7680 + 3840, randomInt3, HG.portalLevel);
                this.manager.addEntity(portal);
                this.portalsLeft--;
            }
            this.portalTimer = this.portalInterval;
        }
        for (int i6 = 0; i6 < this.manager.portals.size(); i6++) {
            Portal portal2 = (Portal) this.manager.portals.elementAt(i6);
            Portal portal3 = portal2;
            Portal portal4 = portal2;
            if (portal2.opening) {
                portal4.timer -= HG.frameTime;
                if (portal4.timer <= 0) {
                    portal4.timer = 0;
                    portal4.opening = false;
                }
            }
            if (portal4.closing) {
                portal4.timer -= HG.frameTime;
                if (portal4.timer <= 0) {
                    portal4.timer = 0;
                    portal4.closing = false;
                    portal4.removed = true;
                }
            }
            // Removing from the list while iterating skips the next portal until the following
            // update.
            if (portal3.removed) {
                this.manager.entities.removeElement(portal3);
                this.manager.portals.removeElement(portal3);
            }
        }
    }
}
