/*
 * Runs on the timer thread each period and passes the tick to one screen chosen by phase: 0 menu,
 * 1 race, 2 global scores, 3 points submission. Any other value does nothing.
 */
import java.util.TimerTask;

public final class ScoreTimerTask  extends TimerTask {

    int phase;


    Crash160 game;

    public ScoreTimerTask(Crash160 p) {
        game = p;
    }

    public final void run() {
        switch(phase) {
        case 0:
            game.menu.resume();
            break;
        case 1:
            game.raceCanvas.update();
            break;
        case 2:
            game.globalScores.tick();
            break;
        case 3:
            game.submitPoints.tick();
            break;
        }
    }
}
