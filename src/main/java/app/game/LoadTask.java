/*
 * Runs one loading sequence on its own thread; sequence 0 first loads fonts, three resources,
 * sound, images and menu setup. The value returned for the sequence replaces result unless it is
 * -1, then display and menu resources are reloaded and progress jumps from 0 to 100.
 */
package app.game;

import unnamed.HG;

public final class LoadTask extends Thread {

    public int progress = 0;

    public int sequence;

    public int result;

    public int mode;

    public LoadTask(int sequence, int mode) {
        this.sequence = sequence;
        this.mode = mode;
        this.result = -1;
    }

    public final void run() {
        try {
            switch (this.sequence) {
                case 0:
                    HG.setup();
                    Draw.initFonts();
                    Draw.loadResource("/gt");
                    Draw.loadResource("/c");
                    Draw.loadResource("/f");
                    HG.assetsLoaded = true;
                    Draw.initSound();
                    Draw.initImages();
                    Menu.initMoreGames();
                    break;
            }
            int taskResult = HG.runTask(this.sequence);
            if (taskResult != -1) {
                this.result = taskResult;
            }
            Draw.resetDisplay();
            Draw.clearScreen();
            Menu.loadResources();
            Draw.flushCache();
            this.progress = 100;
            HG.teardown();
            System.gc();
        } catch (Throwable e) {
            this.result = -1;
        }
    }
}
