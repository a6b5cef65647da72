/*
 * Counts to 10000 as a short pause, then re-enables the map cursor and restores the city prompt
 * after a refused attack target.
 */
package jallano;

class AttackDeniedThread extends Thread {
    int dtmp = 0;
    private final StrategyScreen screen;

    AttackDeniedThread(StrategyScreen refScrn) {
        this.screen = refScrn;
    }

    public void run() {
        while (this.dtmp < 10000) {
            this.dtmp++;
        }
        this.screen.cityCursor.active = true;
        this.screen.statusText = "请选择目标的城市";
    }
}
