package com;

/** Background thread that builds and prepares the next-mode screen for a
 * LoadingScreen.
 *
 * <p>Flow:
 * + Call GameMain.initScreen() to construct the next-mode target screen
 *   into nextScreen.
 * + If previousScreen is non-null, reset it; then clear the reference.
 * + Trigger System.gc().
 * + subMode 1: reset the load index to 0.
 * + subMode 2: reset the world and drop the reference to it.
 * + Call nextScreen.prepare with an increasing load index until it returns
 *   true, then mark the load as done on the loader. */
final class LoadThread extends Thread {
    /** Owning LoadingScreen (loader state). */
    private final LoadingScreen loader;

    LoadThread(LoadingScreen loader) {
        this.loader = loader;
    }

    public final void run() {
        // Runs on the loader thread while the canvas keeps painting the LoadingScreen.
        GameMain.initScreen();
        if (GameMain.previousScreen != null) {
            // The screen is reset after initScreen(), so the screen it saved is released and not
            // the new one.
            GameMain.previousScreen.reset();
        }
        GameMain.previousScreen = null;
        System.gc();
        switch (GameMain.subMode) {
            case 1:
                LoadingScreen.resetLoadIndex(loader, 0);
                break;
            case 2:
                // Assumes a world exists when subMode is 2. It is created only in mode 2 or 3, or
                // by earlier gameplay.
                GameMain.world.reset();
                GameMain.world = null;
                break;
        }
        // Prepare steps go 0, 1, 2, ... with the index stored on the loader, until the screen
        // reports it is ready.
        while (!GameMain.nextScreen.prepare(LoadingScreen.getLoadIndex(loader))) {
            LoadingScreen.nextLoadIndex(loader);
        }
        // From here update() jumps the bar to 240, and on the next frame calls finishLoading().
        LoadingScreen.markLoadDone(loader, true);
    }
}
