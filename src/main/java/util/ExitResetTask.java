/*
 * Clears DebugConfig.backPressedOnce when run, so the next BACK counts as a first press again.
 */
package util;

/** Runs a second after the first BACK on the login page: BACK has to be pressed twice again to exit. */
public class ExitResetTask implements Runnable {
    @Override
    public void run() {
        DebugConfig.backPressedOnce = false;
    }
}
