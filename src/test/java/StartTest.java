/*
 * Checks the preloader-to-intro start, and that a host pause and resume keep the race shown and
 * advancing on each tick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest extends GameTest {

    @Test
    public void preloaderFillsToTheIntroAndFireOpensTheMainMenu() throws Exception {
        start(true);
        assertSame(game.menu, shown());
        assertEquals(0, game.menu.state);
        int filled = game.menu.loadProgress;
        tick();
        assertEquals(filled + 5, game.menu.loadProgress);
        // Each tick adds 5; if loadProgress is 10 here, (100 - 10) / 5 - 1 = 17 ticks reach 95,
        // still state 0, and the next reaches 100 and the intro, state 1.
        ticks((100 - game.menu.loadProgress) / 5 - 1);
        assertEquals(0, game.menu.state);
        tick();
        assertEquals(1, game.menu.state);
        press(FIRE);
        assertEquals(2, game.menu.state);
    }

    @Test
    public void aResumeAfterAPauseKeepsTheShownScreenAndItsTicks() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        MIDletAccess host = MIDletBridge.getMIDletAccess(game);
        host.pauseApp();
        host.startApp();
        assertSame(race, shown());
        int distance = race.distance;
        tick();
        assertTrue(race.distance > distance);
    }
}
