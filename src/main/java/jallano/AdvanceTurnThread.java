/*
 * Starting this thread runs the screen's rival lords' turn on its own thread, so the caller
 * returns at once.
 */
package jallano;

/**
 * Ends the player's turn: runs the rival lords' turn off the key thread, since runAiTurn waits on
 * painted frames.
 */
class AdvanceTurnThread extends Thread {
    private final StrategyScreen screen;

    AdvanceTurnThread(StrategyScreen refScrn) {
        this.screen = refScrn;
    }

    public void run() {
        this.screen.runAiTurn();
    }
}
