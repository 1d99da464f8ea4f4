/*
 * Downloads a top-ten list over HTTP and shows it as form text, driven by tick() from the shared
 * timer task. The state field counts ticks once it is positive: at 1 a wait message is appended,
 * and at 10 the download and parse run on the timer thread, which blocks further ticks until they
 * finish. Success lists the entries with a Back command and sets state to 0. Failure and Back both
 * clear the form, set the menu state to 2 and the task phase to 0, and show the menu.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GlobalScoreForm extends Form implements CommandListener {

    private String[][] scores;
    private String response;
    private Command backCommand;
    private Alert errorAlert;
    int state;

    Crash160 game;

    GlobalScoreForm(Crash160 midlet) {
        super("Global Scorecard");
        game = midlet;
        backCommand = new Command("Back", Command.BACK, 1);
        errorAlert = new Alert("Connection Error");
        errorAlert.setString("Couldn't retrieve data from the server.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(3000);
        setCommandListener(this);
    }

    /**
     * Starting from 1, the wait text appears on the first tick and the fetch runs on the tenth,
     * about 540 ms later. The fetch is checked before the message so a success, which sets state
     * to 0, also skips the increment.
     */
    public final void tick() {
        if (state == 10) {
            fetchScores();
        }

        if (state == 1) {
            append("Please wait while retrieving online scores...");
        }

        if (state > 0) {
            ++state;
        }
    }

    private void fetchScores() {
        HttpConnection c = null;
        InputStream is = null;
        try {
            // Eleven rows let the parser fill rows 0 to 10 before it stops; only the first ten are
            // listed.
            scores = new String[11][2];
            response = "";
            String url = "http://www.scores.example/backend/globalhighscore.asp?game=CrashTestDummies&series=N40_128_160&top=10";
            c = (HttpConnection) Connector.open(url);
            is = c.openInputStream();
            c.getType();
            c.getLength();
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }

        byte[] data = new byte[512];
        int n;
        while ((n = is.read(data)) != -1) {
            for (int i = 0; i < n; i++) {
                // Each byte is cast to one char and added to response, which parseScores then
                // splits.
                response += (char)data[i];
            }
        }
            parseScores();
        } catch (Exception e) {
            // Menu state 2 and phase 0 hand ticks back to the menu; the alert shows for three
            // seconds, then the menu appears.
            game.menu.state = 2;
            game.scoreTask.phase = 0;
            game.display.setCurrent(errorAlert, game.menu);
            while (size() > 0) {
                delete(size() - 1);
            }
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void parseScores() {
        try{
        // Removes the wait message appended at state 1. On an empty form this throws, and the
        // outer catch ends parsing with no list and no Back command.
        delete(0);
        int row = 0;
        int column = 0;

        // Response is "name~~score~~name~~score..."; "~~" switches column, every second one starts a new row
        scores[0][0] = "";
        // For "a~~5~~b": 'a' fills [0][0], the first "~~" moves to column 1, '5' fills [0][1], and
        // the next moves to row 1, column 0. Each new cell is set to "" first so += never starts
        // from null, and k++ skips the second '~'.
        for (int k = 0; k < response.length(); k++) {
            if (response.charAt(k) == '~' && k + 1 < response.length() && response.charAt(k + 1) == '~') {
                if (column == 1) {
                    row++;
                    column = 0;
                    // Stops before writing once a twelfth row would begin, so scores is never
                    // indexed past row 10.
                    if (row >= scores.length) {
                        break;
                    }
                } else {
                     column++;
                }
                scores[row][column] = "";
                k++;
            } else {
                scores[row][column] += response.charAt(k);
            }
        }

        try {
            while (size() > 0) {
                delete(size() - 1);
            }

            append("Top 10 scores\n");

            for (int count = 0; count < 10; count++) {
                // Rows never reached stay null and are skipped. So is a row with an empty name and
                // no score, such as one after a trailing "~~".
                if (scores[count][0] != null && (scores[count][0].length() != 0 || scores[count][1] != null)) {
                    append((count + 1) + ". " + scores[count][0] + " - " + scores[count][1] + "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        addCommand(backCommand);
        // Zero stops tick() from counting, so the fetch does not repeat.
        state = 0;
        } catch (Exception e) {}
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            game.menu.state = 2;
            game.scoreTask.phase = 0;
            game.display.setCurrent(game.menu);

            // Clearing the items and removing Back leaves the form empty for the next fetch, which
            // appends the wait text and adds Back again.
            while (size() > 0) {
                delete(size() - 1);
            }

            removeCommand(backCommand);
        }
    }
}
