/*
 * Collects a name and email on a form, filled in beforehand from the stored profile string, and
 * inserts a race score into the profile's ranked arrays. OK with both fields filled stores them,
 * then sets menu index 0, menu state 60 and task phase 0. Cancel sets the menu state to 2, and
 * both then show the menu. The submission screen reads savedEmail and country when it builds its
 * request.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SubmitScoreForm extends Form implements CommandListener {

    private Command cancelCommand;
    private Command okCommand;
    private String playerData;
    private String[] parts = new String[4];
    private TextField nameField;
    private TextField emailField;
    String savedEmail;
    String country;
    String playerName;
    int submission;
    boolean submitted;

    Crash160 game;

    SubmitScoreForm(Crash160 midlet) {
        super("Submit your score");
        game = midlet;
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);

        if (game.profile.profileData != null && game.profile.profileData != "") {
            playerData = game.profile.profileData;
            int index = 0;

            // Stored profile is a "::"-separated list: name, email, ...
            while (playerData.indexOf("::") != -1) {
                // For "Ann::a@b::" this gives parts "Ann" and "a@b"; any text after the last "::"
                // is not stored.
                this.parts[index] = playerData.substring(0, playerData.indexOf("::"));
                playerData = playerData.substring(playerData.indexOf("::") + 2);
                ++index;
            }

            nameField.setString(parts[0]);
            emailField.setString(parts[1]);
            // Stored here as well as in the field so the submission has an email before OK is
            // pressed.
            savedEmail = parts[1];
        }

        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // With either field empty, OK leaves the form showing and changes no state.
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0) {
                return;
            }

            playerName = nameField.getString();
            // Overwrites the profile email; the submission reads this field, not the text field.
            savedEmail = emailField.getString();
            game.menu.menuIndex = 0;
            game.menu.state = 60;
            game.scoreTask.phase = 0;
        } else {
            if (command != cancelCommand) {
                return;
            }

            game.menu.state = 2;
        }

        game.display.setCurrent(game.menu);
    }

    // Takes the race score for the submission and puts it into the top five when it beats one.
    final void prepare() {
        submission = game.menu.score;
        int[] scores = game.profile.scores;
        String[] names = game.profile.names;
        // scores and names are the profile's own arrays, changed in place. With scores
        // {50,40,30,20,10} and 35, i stops at 2, 30 and 20 shift down to 3 and 4, 10 drops off,
        // and 35 goes in at 2. A tie does not displace an equal entry, so the new score ranks
        // below it.
        for (int i = 0; i < scores.length; i++) {
            if (submission > scores[i]) {
                for (int j = scores.length - 1; j > i; j--) {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                scores[i] = submission;
                // Uses the name from the last accepted OK, which is still null if OK has not been
                // accepted yet.
                names[i] = playerName;
                return;
            }
        }
    }
}
