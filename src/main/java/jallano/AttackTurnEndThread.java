/*
 * Joining the attack thread before calling runAiTurn puts the battle's end before the rivals'
 * turn; an interrupt during the wait skips that turn entirely.
 */
package jallano;

/**
 * Ends the turn after a battle that spent the last action point: waits for the attack thread to
 * finish, then runs the rival lords' turn, so the two never change game.state at once.
 */
class AttackTurnEndThread extends Thread {
    private final AttackThread attack;

    AttackTurnEndThread(AttackThread attack) {
        this.attack = attack;
    }

    public void run() {
        try {
            this.attack.join();
        } catch (InterruptedException e) {
            return;
        }
        this.attack.screen.runAiTurn();
    }
}
