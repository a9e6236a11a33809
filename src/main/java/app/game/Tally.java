/*
 * Moves a stage's kill counts into five rows of counts and scores, stepwise through advance or all
 * at once through finish; each kill scores column 2 of the creature row for that entry's type, and
 * total sums every row. pending is the Stage's own kills array, so both methods zero the stage's
 * counts as they move them.
 */
package app.game;

import unnamed.HG;

public final class Tally {

    private int[] pending = new int[5];

    public int total;

    public int[] counts = new int[5];

    public int[] scores = new int[5];

    private int index;

    public boolean done;

    public Tally(Stage stage) {
        this.pending = stage.kills;
        this.done = false;
    }

    public final void finish() {
        for (int i = 0; i < 5; i++) {
            int score = CreatureStats.table[Sequence.entryTypes[i] - 1][2];
            this.counts[i] += this.pending[i];
            this.scores[i] += this.pending[i] * score;
            this.total += score * this.pending[i];
            this.pending[i] = 0;
        }
        this.done = true;
    }

    public final void advance() {
        if (this.done) {
            return;
        }
        int factor = 1;
        if (this.pending[this.index] > 0) {
            if (HG.frameTime > 50) {
                factor = HG.frameTime / 25;
            }
            // Moves a tenth of the pending count per call, scaled by frameTime / 25 above speed
            // 50, and at least 1; 30 pending at normal speed moves 3.
            int step = factor * (this.pending[this.index] / 10);
            if (step > this.pending[this.index]) {
                step = this.pending[this.index];
            }
            if (step <= 0) {
                step = 1;
            }
            int score = CreatureStats.table[Sequence.entryTypes[this.index] - 1][2];
            this.pending[this.index] -= step;
            this.counts[this.index] += step;
            this.scores[this.index] += score * step;
            this.total += score * step;
        } else if (this.index < 4) {
            this.index++;
        } else {
            this.done = true;
        }
    }
}
