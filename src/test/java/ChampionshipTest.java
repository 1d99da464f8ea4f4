/*
 * Drives championship mode through GameTest's helpers: nine won heats over three rounds, and a
 * first round with one win that ends the run early. Both reach menu state 29 after the last
 * result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChampionshipTest extends GameTest {

    @Test
    public void threeRoundsOfThreeRacesAgainstTheNextCarEachRoundMakeTheChampion() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(1, 1);
        // With car 1 chosen, the opponent for rounds 0, 1 and 2 is car 0, 2 and 3.
        int[] opponents = {0, 2, 3};
        for (int round = 0; round < 3; round++) {
            for (int heat = 0; heat < 3; heat++) {
                assertSame(race, shown());
                assertEquals(opponents[round], race.opponentCar);
                assertEquals(round, race.roundIndex);
                assertEquals(heat, race.raceIndex);
                win(race);
                assertEquals(22, game.menu.state);
                // Each heat scores (5 - bestMinutes) * topSpeed, so 1 minute at top speed 120
                // gives 4 * 120 = 480.
                assertEquals((5 - race.bestMinutes) * race.topSpeed, game.menu.score);
                if (race.wins == 0) {
                    List<String> result = screenText();
                    int at = result.indexOf("Race time:");
                    assertEquals(Arrays.asList("Race time:", "secs", race.minutes + "." + race.seconds, "Top Speed:"), result.subList(at, at + 4));
                }
                // After the ninth heat FIRE is kept for the final check, which ends the
                // championship instead of opening another heat.
                if (round < 2 || heat < 2) {
                    press(FIRE);
                    tick();
                }
            }
        }
        assertEquals(2, race.wins);
        press(FIRE);
        assertEquals(29, game.menu.state);
    }

    @Test
    public void fewerThanTwoWinsInARoundEndsTheChampionship() throws Exception {
        mainMenu(false);
        RaceCanvas race = race(0, 1);
        assertEquals(1, race.opponentCar);
        crash(race);
        press(FIRE);
        tick();
        win(race);
        press(FIRE);
        tick();
        crash(race);
        assertEquals(1, race.wins);
        assertEquals((5 - race.bestMinutes) * race.topSpeed, game.menu.score);
        press(FIRE);
        assertEquals(29, game.menu.state);
    }
}
