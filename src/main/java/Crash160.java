import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Crash160 extends MIDlet {

    Display display = Display.getDisplay(this);

    Timer timer = new Timer();
    ScoreTimerTask scoreTask = new ScoreTimerTask(this);
    Settings config = new Settings();

    PlayerProfile profile;
    SubmitScoreForm submitForm;
    RaceCanvas gameScreen;
    RaceCanvas2 resultScreen;
    GlobalScoreForm globalScores;
    SubmitPointsForm submitPoints;

    public Crash160() {
        Settings.init();
        profile = new PlayerProfile();
        gameScreen = new RaceCanvas(this);
        submitForm = new SubmitScoreForm(this);
        resultScreen = new RaceCanvas2(this);
        globalScores = new GlobalScoreForm(this);
        submitPoints = new SubmitPointsForm(this);
    }

    public void startApp() {
        timer.schedule(scoreTask, 0, 60);
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

}
