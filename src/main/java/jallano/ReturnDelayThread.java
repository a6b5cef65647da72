/*
 * Counts to 10000 as a short pause, then re-enables the map cursor and restores the city prompt
 * after a refused move.
 */
package jallano;

class ReturnDelayThread extends Thread {
    int delay = 0;
    private final StrategyScreen screen;

    ReturnDelayThread(StrategyScreen refScrn) {
        this.screen = refScrn;
    }

    public void run() {
        while (this.delay < 10000) {
            this.delay++;
        }
        this.screen.cityCursor.active = true;
        this.screen.statusText = "请选择目标的城市";
    }
}
