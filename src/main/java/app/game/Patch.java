/*
 * Holds one queued spawn change: its kind, the wave it applies to, and four byte values.
 */
package app.game;

public final class Patch {

    byte kind;

    byte wave;

    byte[] values = new byte[4];

    public Patch(byte kind, byte wave, byte[] values) {
        this.kind = kind;
        this.wave = wave;
        this.values = values;
    }
}
