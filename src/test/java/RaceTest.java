/*
 * Drives single races through GameTest and checks the selection screens, the countdown, shifting,
 * braking and each way a race ends: engine blown, stopped short, wall crash and won. It also
 * checks pause with POUND and the pause menu that STAR opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RaceTest extends GameTest {

    @Test
    public void startGameGoesThroughRulesCarAndModeToARaceAndItsResult() throws Exception {
        mainMenu(false);
        choose(0);
        // Menu state 10 shows the rules, 19 the car choice and 20 the mode choice.
        assertEquals(10, game.menu.state);
        assertTrue(screenText().contains("let the race begin."));
        press(FIRE);
        assertEquals(19, game.menu.state);
        // Car choice stops at both ends: LEFT at car 0 stays at 0 and four RIGHTs stop at car 3.
        press(LEFT);
        assertEquals(0, game.menu.carIndex);
        for (int i = 0; i < 4; i++) {
            press(RIGHT);
        }
        assertEquals(3, game.menu.carIndex);
        assertTrue(screenText().contains("Horsepower:"));
        press(FIRE);
        assertEquals(20, game.menu.state);
        // The two modes wrap, so UP from Single Race selects Championship.
        press(UP);
        assertEquals(1, game.menu.modeIndex);
        press(DOWN);
        assertEquals(Arrays.asList("Single Race", "Championship"), screenText());
        press(FIRE);
        tick();

        RaceCanvas race = game.raceCanvas;
        assertSame(race, shown());
        assertNotEquals(3, race.opponentCar);
        // After the tick that shows the race, 55 more ticks leave it counting down and the next
        // one starts it.
        ticks(55);
        assertFalse(race.racing);
        tick();
        assertTrue(race.racing);

        // automatic speed; fire shifts up before the revs get hot, and past 5600 brakes
        for (int i = 0; shown() == race; i++) {
            assertTrue("the race does not end", i < 5000);
            tick();
            // Past 5600, FIRE brakes once distance + speed²/4 + 2·speed would pass 5990; at speed
            // 30 that is 225 + 60 = 285, so braking begins past 5705. Before that, FIRE shifts up
            // whenever revs exceed 95.
            if (race.distance > 5600 ? race.distance + race.speed * race.speed / 4 + 2 * race.speed > 5990 : race.revs > 95) {
                press(FIRE);
            }
            if (race.speed > 9 && race.racing && shown() == race) {
                List<String> readOuts = screenText(race::paint);
                // Speed and tenths are drawn as one string and the seconds with two digits; both
                // are checked from speed 10 on while the race still runs.
                assertTrue(readOuts.contains("" + race.speed + race.tenths));
                assertTrue(readOuts.contains(String.format("%02d", race.seconds)));
            }
        }
        assertTrue(race.topSpeed > 100);
        assertEquals(21, game.menu.state);
        List<String> result = screenText();
        assertTrue(result.containsAll(Arrays.asList("Race time:", "" + race.topSpeed, "Score:", "" + game.menu.score)));
    }

    @Test
    public void aShiftDropsTheRevsAndMovesUpAGear() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        tickUntil(() -> race.revs >= 80);
        int before = race.revs;
        press(FIRE);
        // FIRE cuts the revs by 60 at once, and two ticks later the gear reads 1.
        assertEquals(before - 60, race.revs);
        ticks(2);
        assertEquals(1, race.gear);
    }

    @Test
    public void heatReaching250BlowsTheEngineAndTheRaceIsLost() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        // Without shifting the heat reaches 250, race state becomes 1 with speed 0, and the next
        // tick marks the engine blown; the result scores 0.
        tickUntil(() -> race.state == 1);
        assertTrue(race.engineHeat >= 250);
        assertEquals(0, race.speed);
        tick();
        assertTrue(race.engineBlown);
        raceToTheEnd();
        assertEquals(21, game.menu.state);
        assertFalse(race.endedFar);
        assertEquals(0, game.menu.score);
    }

    @Test
    public void brakingToAStopPast5950WinsAndScores() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        win(race);
        assertTrue(race.endedFar);
        assertEquals(21, game.menu.state);
        assertTrue(race.topSpeed > 50);
        assertEquals((5 - race.bestMinutes) * race.topSpeed, game.menu.score);
    }

    @Test
    public void theBrakeWorksWhileTheEngineSmokes() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        // FIRE still brakes while smokeTimer runs, so the race is won as in win.
        tickUntil(() -> race.smokeTimer > 0);
        race.distance = 5990;
        race.opponentDistance = 0;
        press(FIRE);
        raceToTheEnd();
        assertTrue(race.endedFar);
    }

    @Test
    public void stoppingShortLetsTheOpponentTakeTheRace() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        // Braking from 5700 stops short of the line, letting the opponent from 5000 pass and win
        // with a score of 0.
        race.distance = 5700;
        race.opponentDistance = 5000;
        press(FIRE);
        tickUntil(() -> race.speed == 0);
        assertTrue(race.stoppedShort);
        raceToTheEnd();
        assertTrue(race.opponentDistance > race.distance);
        assertFalse(race.endedFar);
        assertEquals(0, game.menu.score);
    }

    @Test
    public void reaching6124IsTheWallCrash() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        // Driving on from 6050 crashes with distance held at exactly 6124.
        race.distance = 6050;
        race.opponentDistance = 0;
        tickUntil(() -> race.crashed);
        assertEquals(6124, race.distance);
        raceToTheEnd();
        assertEquals(21, game.menu.state);
        assertFalse(race.endedFar);
        assertEquals(0, game.menu.score);
    }

    @Test
    public void poundPausesAndResumes() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        ticks(10);
        int distance = race.distance;
        // While paused, ten ticks leave distance unchanged and paint draws "pause"; a second POUND
        // lets the next tick move the car.
        press(POUND);
        ticks(10);
        assertEquals(distance, race.distance);
        assertTrue(screenText(race::paint).contains("pause"));
        press(POUND);
        tick();
        assertTrue(race.distance > distance);
    }

    @Test
    public void starLeavesForThePauseMenuWhichContinuesTheSameRaceOrStartsANewGame() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 0);
        ticks(30);
        int distance = race.distance;
        press(STAR);
        assertSame(game.menu, shown());
        // STAR shows the pause menu, state 3, with four rows. Continue returns to the same race
        // after two ticks with distance unchanged, and only the tick after that moves it.
        assertEquals(3, game.menu.state);
        assertEquals(Arrays.asList("Continue Game", "New Game", "Main menu", "Exit"), screenText());
        press(FIRE);
        ticks(2);
        assertSame(race, shown());
        assertEquals(distance, race.distance);
        tick();
        assertTrue(race.distance > distance);

        distance = race.distance;
        press(STAR);
        // The main menu keeps the race: its first row reads Continue Game and FIRE on it returns
        // to the race.
        choose(2);
        assertEquals(2, game.menu.state);
        assertEquals("Continue Game", screenText().get(0));
        press(FIRE);
        tick();
        assertSame(race, shown());
        assertEquals(distance, race.distance);

        press(STAR);
        // New Game opens the rules screen, state 10, as Start Game does.
        choose(1);
        tick();
        assertEquals(10, game.menu.state);
        assertTrue(screenText().contains("let the race begin."));
    }

    @Test
    public void exitFromThePauseMenuEndsTheProgram() throws Exception {
        mainMenu(false);
        race(0, 0);
        press(STAR);
        choose(3);
        tick();
        assertTrue(ended());
    }
}
