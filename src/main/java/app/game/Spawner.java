/*
 * Per-type counters gate which of four unit types may spawn: available is the stock left, spawned
 * the count started, limits the cap on spawned. update picks a type and a free barracks for it,
 * places portals up to the level's caps, and runs each portal's opening and closing timers.
 * Patches queued by addPatch change the counters when applyPatches is called for their wave.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

/**
 * Spawns units on a timer through free barracks and places portals on a separate timer, both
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

    /**
     * All counters start at zero, so nothing spawns until patches raise available and limits; the
     * patch list is cleared too, so addPatch calls belong after reset. currentLevel is read
     * 1-based; column 2 of its row is the portal count and column 3 the interval.
     */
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

    public final void addPatch(int wave, int kind, int a, int b, int c, int d) {
        byte[] values = new byte[4];
        values[0] = (byte) a;
        values[1] = (byte) b;
        values[2] = (byte) c;
        values[3] = (byte) d;
        this.patches.addElement(new Patch((byte) kind, (byte) wave, values));
    }

    public final void applyPatches(int wave) {
        for (int i = 0; i < this.patches.size(); i++) {
            Patch patch = (Patch) this.patches.elementAt(i);
            // Patches carry a 1-based wave, so applyPatches(0) applies those added with wave 1;
            // matches apply in the order added, so a later replace overrides earlier adds.
            if (patch.wave == wave + 1) {
                switch (patch.kind) {
                    case 0:
                        for (int j = 0; j < patch.values.length; j++) {
                            // Sums are stored back as bytes and wrap past 127.
                            this.available[j] += patch.values[j];
                        }
                        break;
                    case 1:
                        // Kinds 1 and 3 install the patch's own array, so later changes to
                        // available or limits write into that Patch.
                        this.available = patch.values;
                        break;
                    case 2:
                        for (int j = 0; j < this.limits.length; j++) {
                            this.limits[j] += patch.values[j];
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
            // Tries each type once in cyclic order from a random start (start 2 tries 2, 3, 0, 1),
            // taking the first with stock left and spawned below its limit.
            int tries = 4;
            int type = Draw.random(4);
            boolean found = false;
            while (!found && tries > 0) {
                if (this.available[type] > 0 && this.spawned[type] < this.limits[type]) {
                    found = true;
                } else {
                    type = (type + 1) % 4;
                    tries--;
                }
            }
            if (found) {
                int barracksType = 0;
                int otherType = 0;
                // Types 0 and 1 both use barracks type 1; an otherType of -1 matches no barracks.
                if (type == 0) {
                    barracksType = 1;
                    otherType = -1;
                }
                if (type == 1) {
                    barracksType = 1;
                    otherType = -1;
                }
                if (type == 2) {
                    barracksType = 2;
                    otherType = -1;
                }
                if (type == 3) {
                    barracksType = 3;
                    otherType = -1;
                }
                boolean free = false;
                // With no barracks, the size passed is 0; the search below then skips, and the
                // spawn timer still resets.
                int index = Draw.random(this.manager.spawners.size());
                int left = this.manager.spawners.size();
                // The barracks search also wraps from a random index and needs a matching type
                // that is not emitting; if none is free, no counter changes and the type keeps its
                // stock.
                while (!free && left > 0) {
                    Barracks barracks = (Barracks) this.manager.spawners.elementAt(index);
                    if ((barracks.type == barracksType || barracks.type == otherType) && !barracks.emitting) {
                        free = true;
                    } else {
                        index = (index + 1) % this.manager.spawners.size();
                        left--;
                    }
                }
                if (free) {
                    ((Barracks) this.manager.spawners.elementAt(index)).startSpawning(type);
                    this.available[type]--;
                    this.spawned[type]++;
                }
            }
            // Reset to the full interval whether or not a unit spawned; time past zero is dropped.
            this.spawnTimer = this.spawnInterval;
        }
        if (this.portalTimer < 0) {
            // Needs portals left for the level and fewer open than column 8 of its row allows.
            if (this.portalsLeft > 0 && this.manager.portals.size() < CreatureStats.levels[HG.currentLevel - 1][8]) {
                int tileX = 0;
                int tileY = 0;
                int portalType = Draw.random(4) + 1;
                while (portalType == 4 && HG.enemyCount > HG.enemyMax - 5) {
                    portalType = Draw.random(4) + 1;
                }
                boolean occupied = true;
                // occupied starts true so at least one tile is drawn; draws repeat until a tile is
                // passable, has no overlay and is unoccupied.
                while (!HG.tileMap.isPassable(tileX, tileY) || HG.tileMap.getOverlay(tileX, tileY) != 0 || occupied) {
                    tileX = Draw.random(this.manager.map.width - 2) + 1;
                    tileY = Draw.random(this.manager.map.height - 3) + 2;
                    occupied = this.manager.isOccupied(tileX, tileY);
                }
                // tile * 7680 + 3840 is the middle of a 7680-unit tile: tile 3 gives 26880.
                this.manager.addEntity(new Portal(tileX * 7680 + 3840, tileY * 7680 + 3840, portalType, HG.portalLevel));
                this.portalsLeft--;
            }
            this.portalTimer = this.portalInterval;
        }
        // A closing portal that reaches zero is marked removed and leaves both lists in the same
        // pass; the next portal then shifts into slot i and is handled on the following update.
        for (int i = 0; i < this.manager.portals.size(); i++) {
            Portal portal = (Portal) this.manager.portals.elementAt(i);
            if (portal.opening) {
                portal.timer -= HG.frameTime;
                if (portal.timer <= 0) {
                    portal.timer = 0;
                    portal.opening = false;
                }
            }
            if (portal.closing) {
                portal.timer -= HG.frameTime;
                if (portal.timer <= 0) {
                    portal.timer = 0;
                    portal.closing = false;
                    portal.removed = true;
                }
            }
            if (portal.removed) {
                this.manager.entities.removeElement(portal);
                this.manager.portals.removeElement(portal);
            }
        }
    }
}
