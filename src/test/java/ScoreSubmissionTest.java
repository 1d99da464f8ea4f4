/*
 * Follows a won score from the submit notice through the name form, country choice and upload to
 * the server on the proxy port, then reads it back through the global scorecard. It also covers
 * refused empty fields, failed and retried uploads, cancelling mid-upload, the scorecard with no
 * server, and declining a low score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoreSubmissionTest extends GameTest {

    ScoreServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.http.stop(0);
        }
    }

    /** Wins a race and answers Yes on the submit notice: the name form. */
    void wonAndYes() throws Exception {
        mainMenu(false);
        win(race(0, 0));
        press(FIRE);
        // At state 29, STAR answers Yes and opens the name form.
        assertEquals(29, game.menu.state);
        press(STAR);
        assertSame(game.submitForm, shown());
    }

    @Test
    public void aSubmittedScoreIsListedByTheGlobalScorecard() throws Exception {
        server = ScoreServer.start(PROXY_PORT);
        wonAndYes();
        int score = game.menu.score;
        enter("Ann Lee", "ann@example.com");
        assertSame(game.menu, shown());
        // OK on a filled form opens the country list, state 60, where RIGHT then DOWN selects
        // Bangladesh.
        assertEquals(60, game.menu.state);
        press(RIGHT);
        press(DOWN);
        assertTrue(screenText().contains("Bangladesh"));
        press(FIRE);
        assertSame(game.submitPoints, shown());
        assertTrue(formText().contains("Ann Lee") && formText().contains("" + score));
        command("OK");
        // The upload needs ticks after OK before the menu returns.
        assertTrue(formText().contains("please wait"));
        ticks(10);
        assertSame(game.menu, shown());
        assertEquals(2, game.menu.state);
        Map<String, String> sent = server.submissions.get(0);
        // Spaces in the name are sent as underscores, and the series is a fixed value.
        assertEquals("Ann_Lee", sent.get("name"));
        assertEquals("" + score, sent.get("score"));
        assertEquals("N40_128_160", sent.get("series"));
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("Bangladesh", sent.get("country"));

        choose(4);
        // The scorecard screen waits for STAR, while POUND, drawn as #Back, returns to the main
        // menu.
        assertTrue(screenText().contains("#Back"));
        press(POUND);
        assertEquals(2, game.menu.state);
        choose(4);
        press(STAR);
        assertSame(game.globalScores, shown());
        tick();
        assertTrue(formText().startsWith("Please wait"));
        tickUntil(() -> formText().startsWith("Top 10"));
        // The server's "name~~score" reply is shown as a numbered list under "Top 10 scores".
        assertEquals("Top 10 scores\n1. Ann_Lee - " + score + "\n", formText());
        command("Back");
        assertSame(game.menu, shown());
        assertEquals(2, game.menu.state);
    }

    @Test
    public void theNameFormRefusesAnEmptyField() throws Exception {
        wonAndYes();
        enter("", "ann@example.com");
        assertSame(game.submitForm, shown());
        enter("Ann", "");
        assertSame(game.submitForm, shown());
        command("Cancel");
        assertSame(game.menu, shown());
        assertEquals(2, game.menu.state);
    }

    @Test
    public void withTheServerDownOrAnsweringAnErrorTheSubmissionFailsAndTryAgainSendsItOnceItIsUp() throws Exception {
        wonAndYes();
        enter("Ann", "ann@example.com");
        press(FIRE);
        command("OK");
        ticks(10);
        assertSame(game.submitPoints, shown());
        // With nothing listening on the proxy port the upload fails, and Try Again fails the same
        // way.
        assertEquals("Connection Failed\n", formText());
        command("Try Again");
        assertTrue(formText().endsWith("please wait..."));
        ticks(10);
        assertEquals("Connection Failed\n", formText());
        // A server answering 500 also counts as a failed connection.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PROXY_PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        command("Try Again");
        ticks(10);
        failing.stop(0);
        assertSame(game.submitPoints, shown());
        assertEquals("Connection Failed\n", formText());
        server = ScoreServer.start(PROXY_PORT);
        command("Try Again");
        ticks(10);
        assertSame(game.menu, shown());
        assertEquals("Ann", server.submissions.get(0).get("name"));
    }

    @Test
    public void cancelDuringTheWaitSendsNothing() throws Exception {
        server = ScoreServer.start(PROXY_PORT);
        wonAndYes();
        enter("Ann", "ann@example.com");
        press(FIRE);
        command("OK");
        ticks(5);
        // Cancel after five ticks returns to the main menu, and ten more ticks still send nothing.
        command("Cancel");
        assertSame(game.menu, shown());
        assertEquals(2, game.menu.state);
        ticks(10);
        assertTrue(server.submissions.isEmpty());
    }

    @Test
    public void theScorecardWithNoServerShowsTheErrorAndTheMainMenu() throws Exception {
        mainMenu(false);
        choose(4);
        press(STAR);
        ticks(10);
        // With no server the scorecard shows an Alert over menu state 2, and scoreTask.phase is
        // back at 0.
        assertTrue(shown() instanceof Alert);
        assertEquals(2, game.menu.state);
        assertEquals(0, game.scoreTask.phase);
    }

    @Test
    public void noWithAScoreThatBeatsNoneOfTheFiveGoesStraightToTheMainMenu() throws Exception {
        mainMenu(false);
        crash(race(0, 0));
        assertEquals(0, game.menu.score);
        press(FIRE);
        // A crash scores 0, which enters none of the five, so POUND goes straight to the main
        // menu.
        press(POUND);
        assertSame(game.menu, shown());
        assertEquals(2, game.menu.state);
    }
}
