import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Starts Crash160 in MicroEmulator, headless and in this JVM, and drives it as the phone does: keys
 * and soft-key commands go through the emulator's display, and each tick runs the MIDlet's own timer
 * task, which the tests run themselves so that every step is in order.
 */
public abstract class GameTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    /** The port that the JVM's HTTP proxy setting names; the score server stand-in listens there when a test starts it. */
    static final int PROXY_PORT = freePort();

    static {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + PROXY_PORT);
    }

    Crash160 game;

    /** Starts the program; fresh drops what an earlier run kept in the RecordStore. */
    void start(boolean fresh) throws Exception {
        if (fresh) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320", "Crash160"});
        game = (Crash160) MIDletBridge.getCurrentMIDlet();
        game.timer.cancel();
        settle();
    }

    /** Starts the program, with what earlier runs kept or without, and goes past the preloader and intro to the main menu. */
    void mainMenu(boolean keep) throws Exception {
        start(!keep);
        tickUntil(() -> game.menu.state == 1);
        press(FIRE);
    }

    /** Opens the main or pause menu's row. */
    void choose(int row) {
        while (game.menu.menuIndex != row) {
            press(DOWN);
        }
        press(FIRE);
        tick();
    }

    /** From the main menu: Start Game, the rules, this car, this mode, and the countdown until the race runs. */
    RaceCanvas race(int car, int mode) {
        choose(0);
        press(FIRE);
        for (int i = 0; i < car; i++) {
            press(RIGHT);
        }
        press(FIRE);
        for (int i = 0; i < mode; i++) {
            press(DOWN);
        }
        press(FIRE);
        tick();
        tickUntil(() -> game.raceCanvas.racing);
        return game.raceCanvas;
    }

    /** Ticks the race until it hands over to the menu. */
    void raceToTheEnd() {
        tickUntil(() -> shown() != game.raceCanvas);
    }

    /** Brakes from the last stretch, ahead of the opponent, to a stop past 5950: a won race. */
    void win(RaceCanvas race) {
        tickUntil(() -> race.racing);
        ticks(12);
        race.distance = 5990;
        race.opponentDistance = 0;
        press(FIRE);
        raceToTheEnd();
    }

    /** Drives on into the wall: a lost race. */
    void crash(RaceCanvas race) {
        tickUntil(() -> race.racing);
        race.distance = 6100;
        race.opponentDistance = 0;
        raceToTheEnd();
    }

    /** Types into the name form's fields and presses OK. */
    void enter(String name, String email) throws Exception {
        ((TextField) game.submitForm.get(0)).setString(name);
        ((TextField) game.submitForm.get(1)).setString(email);
        command("OK");
    }

    /** The text that the shown form holds. */
    String formText() {
        Form form = (Form) shown();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    /** The texts that a screen's paint draws now. */
    static List<String> screenText(Consumer<Graphics> paint) {
        final List<String> texts = new ArrayList<String>();
        paint.accept(new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }

            public void setColor(int rgb) {
            }

            public void setFont(Font font) {
            }
        });
        return texts;
    }

    List<String> screenText() {
        return screenText(game.menu::paint);
    }

    /** Whether the program has ended, which the emulator does on its own thread after notifyDestroyed. */
    boolean ended() throws InterruptedException {
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(game) != null; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getMIDletContext(game) == null;
    }

    void tickUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 5000) {
                throw new AssertionError("not reached in 5000 ticks");
            }
            tick();
        }
    }

    void tick() {
        game.scoreTask.run();
        settle();
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    void press(int key) {
        display().keyPressed(key);
        settle();
    }

    /** Presses the soft key that holds the command with this label on the shown screen. */
    void command(String label) throws Exception {
        Displayable shown = display().getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(shown)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, shown);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    Displayable shown() {
        return display().getCurrent();
    }

    /** Waits until the emulator's event thread has handled every key, screen change and paint queued so far. */
    void settle() {
        // twice, for what the first round's events queue in turn
        for (int i = 0; i < 2 && display() != null; i++) {
            display().serviceRepaints();
            CountDownLatch done = new CountDownLatch(1);
            game.display.callSerially(done::countDown);
            try {
                // the event thread ends with the MIDlet
                done.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The emulator's display of the program, or null once the program has ended. */
    DisplayAccess display() {
        MIDletContext context = MIDletBridge.getMIDletContext(game);
        return context == null ? null : context.getMIDletAccess().getDisplayAccess();
    }

    static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) {
            for (File i : inside) {
                delete(i);
            }
        }
        f.delete();
    }
}
