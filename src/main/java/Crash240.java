/*
 * MIDlet that builds its shared display, timer, registry, store, screens, sound and input objects
 * in one method and starts the repeating task and shows the game canvas in another; the second
 * reads fields the first assigns, so it must run afterwards.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Crash240 extends MIDlet {

    Display display;

    Timer timer;

    PulseTask refreshTask;

    Registry registry;

    Store store;

    MainCanvas listScreen;

    MainCanvas2 gameCanvas;

    GameCanvas pulseTask;

    SoundPlayer soundPlayer;

    InputHandler inputHandler;

    public void VSERV_BCI_orgApp_Start_001() {
        // Fixed-delay schedule: first run at once, then about 60 ms after each previous run.
        timer.schedule(refreshTask, 0, 60);
        display.setCurrent(gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void VSERV_BCI_orgApp_Start_000() {
        display = Display.getDisplay(this);
        timer = new Timer();
        refreshTask = new PulseTask(this);
        registry = new Registry();
        Registry.init();
        store = new Store();
        gameCanvas = new MainCanvas2(this);
        listScreen = new MainCanvas(this);
        pulseTask = new GameCanvas(this);
        soundPlayer = new SoundPlayer(this);
        inputHandler = new InputHandler(this);
    }

    protected void startApp() {
        // Startup is handed to this object, which receives the MIDlet itself.
        new VSERV_BCI_CLASS_000(this).showAtStart();
    }
}
