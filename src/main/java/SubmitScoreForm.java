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
    String savedName;

    Crash160 game;

    SubmitScoreForm(Crash160 midlet) {
        super("Submit your score");
        game = midlet;
        okCommand = new Command("OK", 1, 1);
        cancelCommand = new Command("Cancel", 3, 1);
        nameField = new TextField("Your name:", "", 15, 0);
        emailField = new TextField("Email:", "", 30, 0);

        if (game.profile.profileData != null && game.profile.profileData != "") {
            playerData = game.profile.profileData;
            int index = 0;

            // Stored profile is a "::"-separated list: name, email, ...
            while (playerData.indexOf("::") != -1) {
                this.parts[index] = playerData.substring(0, playerData.indexOf("::"));
                playerData = playerData.substring(playerData.indexOf("::") + 2);
                ++index;
            }

            nameField.setString(parts[0]);
            emailField.setString(parts[1]);
            savedEmail = parts[1];
        }

        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        setCommandListener(this);
    }

    public final void commandAction(Command paramCommand, Displayable paramDisplayable) {
        if (paramCommand == okCommand) {
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0) {
                return;
            }

            nameField.getString();
            savedEmail = emailField.getString();
            game.gameScreen.menuIndex = 0;
            game.gameScreen.screenState = 60;
            game.scoreTask.phase = 0;
        } else {
            if (paramCommand != cancelCommand) {
                return;
            }

            game.gameScreen.screenState = 2;
        }

        game.display.setCurrent(game.gameScreen);
    }
}
