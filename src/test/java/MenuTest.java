/*
 * Checks the main menu's seven rows: wrapping selection, the text screens, the sound toggle, the
 * top-five table kept between runs, and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class MenuTest extends GameTest {

    @Test
    public void upAndDownWrapAndFireOpensTheRow() throws Exception {
        mainMenu(false);
        // UP from row 0 wraps to row 6, and DOWN from row 6 wraps back to 0.
        press(UP);
        assertEquals(6, game.menu.menuIndex);
        press(DOWN);
        assertEquals(0, game.menu.menuIndex);
        press(DOWN);
        press(FIRE);
        assertEquals(11, game.menu.state);
    }

    @Test
    public void instructionsAndAboutReturnToTheMainMenu() throws Exception {
        mainMenu(false);
        choose(1);
        assertTrue(screenText().contains("and championship mode."));
        press(FIRE);
        assertEquals(2, game.menu.state);
        choose(5);
        assertTrue(screenText().contains("Get Hooked!"));
        press(FIRE);
        assertEquals(2, game.menu.state);
    }

    @Test
    public void soundTurnsOffAndOnAgain() throws Exception {
        mainMenu(false);
        // Row 2 flips soundMuted without leaving the menu; the second FIRE needs a tick before the
        // flag and label are checked.
        choose(2);
        assertEquals(1, game.menu.soundMuted);
        assertEquals(2, game.menu.state);
        assertTrue(screenText().contains("Sound OFF"));
        press(FIRE);
        tick();
        assertEquals(0, game.menu.soundMuted);
        assertTrue(screenText().contains("Sound ON"));
    }

    @Test
    public void topScoreShowsTheFiveBestKeptAcrossRuns() throws Exception {
        mainMenu(false);
        choose(3);
        // Each table line is drawn as rank, name and score after three earlier texts, and a fresh
        // store shows "---" and 0.
        assertEquals(Arrays.asList("1", "---", "0"), screenText().subList(3, 6));
        press(FIRE);
        win(race(0, 0));
        int second = game.menu.score;
        press(FIRE);
        // POUND declines the online submission, but a score that enters the top five still opens
        // the name form.
        press(POUND);
        enter("Bob", "bob@example.com");
        press(FIRE);
        RaceCanvas race = race(0, 0);
        // Shifting whenever revs pass 95 makes this run faster, so its score ranks first.
        for (int i = 0; i < 60; i++) {
            tick();
            if (race.revs > 95) {
                press(FIRE);
            }
        }
        win(race);
        int first = game.menu.score;
        assertTrue(first > second);
        press(FIRE);
        press(POUND);
        enter("Ann", "ann@example.com");
        press(FIRE);
        assertEquals(2, game.menu.state);

        // Restarting without clearing the store reloads both entries and refills the form from the
        // saved profile.
        mainMenu(true);
        choose(3);
        assertEquals(Arrays.asList("1", "Ann", "" + first, "2", "Bob", "" + second, "3", "---", "0"), screenText().subList(3, 12));
        assertEquals("Ann", ((TextField) game.submitForm.get(0)).getString());
        assertEquals("ann@example.com", ((TextField) game.submitForm.get(1)).getString());
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        mainMenu(false);
        choose(6);
        assertTrue(ended());
    }
}
