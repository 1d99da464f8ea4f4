/*
 * Builds every screen once at construction, and the screens reach each other and the shared
 * display and timer task through this object's fields. On the first start it schedules the task to
 * tick every 60 ms and shows the menu; the task's phase then decides which screen each tick
 * drives.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Crash160 extends MIDlet {

    Display display = Display.getDisplay(this);

    Timer timer = new Timer();
    /**
     * The task reads the screen fields through this object, so they must all be assigned before
     * startApp schedules it, which the constructor does.
     */
    ScoreTimerTask scoreTask = new ScoreTimerTask(this);
    TextPainter config = new TextPainter();

    PlayerProfile profile;
    SubmitScoreForm submitForm;
    MenuCanvas menu;
    RaceCanvas raceCanvas;
    GlobalScoreForm globalScores;
    SubmitPointsForm submitPoints;

    boolean started;

    public Crash160() {
        TextPainter.init();
        profile = new PlayerProfile();
        menu = new MenuCanvas(this);
        menu.setFullScreenMode(true);
        submitForm = new SubmitScoreForm(this);
        raceCanvas = new RaceCanvas(this);
        raceCanvas.setFullScreenMode(true);
        globalScores = new GlobalScoreForm(this);
        submitPoints = new SubmitPointsForm(this);
    }

    public void startApp() {
        // A resume after pauseApp finds the task scheduled and the shown screen in place.
        if (!started) {
            started = true;
            // Zero delay with a 60 ms period: the first tick runs at once and about sixteen follow
            // each second.
            timer.schedule(scoreTask, 0, 60);
            display.setCurrent(menu);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

}
