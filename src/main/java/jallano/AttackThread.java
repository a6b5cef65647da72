/*
 * Carries out the player's confirmed attack on its own thread, with the army leaving the capital
 * with marchAmounts' troops, grain and gold. A won battle that ends the game stops here; otherwise
 * one action point is spent and the menu returns.
 */
package jallano;

class AttackThread extends Thread {
    final StrategyScreen screen;

    AttackThread(StrategyScreen mf) {
        this.screen = mf;
    }

    public void run() {
        if (this.screen.resolveBattle(GameData.playerLord, this.screen.selectedGenerals, GameData.playerLord.capital, this.screen.cityCursor.selectedCell, this.screen.marchAmounts[2], GameData.stages[GameData.playerLord.capital].stats[10], this.screen.marchAmounts[1], this.screen.marchAmounts[0])) {
            this.screen.checkBattleEnd();
            if (this.screen.game.state == 11 || this.screen.game.state == 12) {
                return;
            }
        }
        if (--GameData.playerLord.actionPoints == 0) {
            new AttackTurnEndThread(this).start();
        }
        this.screen.returnToMenu();
    }
}
