/*
 * Sends one score, name, email and country to a server as query parameters of an HTTP request, and
 * shows the progress on a form. show() writes the details and adds OK. OK or Try Again sets
 * waitTicks to 1, and tick(), called while the timer task's phase is 3, counts it up and submits
 * on the timer thread. Success clears the form and returns to the menu with menu state 2 and phase
 * 0. Failure swaps OK for Try Again and shows a failure line.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SubmitPointsForm extends Form implements CommandListener {

    private Command cancelCommand;
    private Command okCommand;
    private Command tryAgainCommand;
    private String playerName;
    private int score;
    private int attempts;
    public int waitTicks;

    Crash160 game;

    SubmitPointsForm(Crash160 midlet) {
        super("Submit Points");
        game = midlet;
        okCommand = new Command("OK", Command.SCREEN, 1);
        tryAgainCommand = new Command("Try Again", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
    
    // Starts a fresh submission of this score and name: shows what will be sent, and OK sends it.
    final void show(int points, String name) {
        score = points;
        playerName = name;
        attempts = 0;
        waitTicks = 0;
        append("Name: " + name + "\nScore: " + points + "\n");
        addCommand(okCommand);
    }

    final void tick() {
        // Zero means idle. From 1, the submission runs on the ninth tick, when the count reaches
        // 10. After that the count keeps rising past 10, so it does not send again until a command
        // sets it back to 1.
        if (waitTicks > 0) {
            waitTicks++;
        }

        // Submission is delayed a few ticks so the wait message gets shown first
        if (waitTicks == 10) {
            submitScore();
        }
    }

    private void submitScore() {
        HttpConnection hc = null;
        try {
            // Spaces in the name become underscores; no other character of the name, email or
            // country is changed.
            String url = "http://www.scores.example/backend/scoresubmission.asp?game=CrashTestDummies&name="
                    + playerName.replace(' ', '_')
                    + "&score=" + score
                    + "&series=N40_128_160"
                    + "&email=" + game.submitForm.savedEmail
                    + "&country=" + game.submitForm.country;

            hc = (HttpConnection) Connector.open(url);
            // Any status other than 200 is thrown into the failure branch, which offers Try Again.
            if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + hc.getResponseCode());
            }
            // On success the form is emptied and both commands are removed, so the next show()
            // starts from a clean form.
            while (size() > 0) {
                delete(size() - 1);
            }
            removeCommand(okCommand);
            removeCommand(tryAgainCommand);
            game.menu.state = 2;
            game.scoreTask.phase = 0;
            game.display.setCurrent(game.menu);
        } catch (Exception e) {
            e.printStackTrace();
            removeCommand(okCommand);
            addCommand(tryAgainCommand);
            while (size() >= 1) {
                delete(size() - 1);
            }
            // Resetting attempts lets the next Try Again press count as the first one and start
            // the wait.
            attempts = 0;
            append("Connection Failed\n");
        } finally {
            try {
                if (hc != null) {
                    hc.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            // Cancel clears items and commands so a later show() does not stack text or commands.
            while (size() > 0) {
                delete(size() - 1);
            }

            removeCommand(okCommand);
            removeCommand(tryAgainCommand);
            attempts = 0;
            game.menu.state = 2;
            game.scoreTask.phase = 0;
            game.display.setCurrent(game.menu);
            return;
        }

        if (command == okCommand) {
            // Only the first press after show() or a failure starts the wait; later presses raise
            // attempts and do nothing else.
            ++attempts;
            if (attempts == 1) {
                waitTicks = 1;
                append("Submiting your score please wait...");
                return;
            }
        } else if (command == tryAgainCommand) {
            ++attempts;
            if (attempts == 1) {
                waitTicks = 1;
                // Keeps the first item, the failure line, and drops anything after it before
                // adding the wait text.
                while (size() > 1) {
                    delete(size() - 1);
                }

                append("Submiting your score please wait...");
            }
        }
    }
}
