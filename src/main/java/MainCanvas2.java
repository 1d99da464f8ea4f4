/*
 * Drives the game's menu and information screens on a full-screen canvas: one integer, state,
 * picks what paint() draws, and key presses move the highlighted row or change state. keyPressed()
 * moves indices and, on select, calls handleSelect(), which maps the current screen and row to the
 * next state. Some states are transient and are resolved inside paint() itself, which either hops
 * to another state or releases images and hands the display to midlet.pulseTask. Key handling
 * never repaints, so changes show on the next paint, such as one asked for by refresh(), which
 * also restarts menu music on most screens. Fields of the midlet's pulseTask, store, listScreen,
 * refreshTask and soundPlayer are read and written here directly.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Extends FullCanvas so the menus cover the whole display; coordinates throughout assume a
 * 240-pixel-wide screen with x = 120 as the middle.
 */
public final class MainCanvas2 extends FullCanvas {

    /**
     * Codes 0 to 3 are the logo with its progress bar, the intro picture, the main menu and the
     * pause menu; SCR_LOGO moves on to SCR_INTRO by itself after twenty paints.
     */
    static final int SCR_LOGO = 0;
    static final int SCR_INTRO = 1;
    static final int SCR_MAIN = 2;
    static final int SCR_PAUSE = 3;
    /**
     * Codes 10 to 16 follow the order of mainMenuItems, because handleSelect() sets state =
     * menuIndex + 10; "Top Score" at index 3 gives 13, SCR_SCORECARD. What each code draws follows
     * its menu position, not its name: 11 draws the instructions text and 15 the about text.
     * Adding or reordering a menu item needs these codes changed to match.
     */
    static final int SCR_PLAY = 10;
    static final int SCR_PAUSED_PLAY = 11;
    static final int SCR_TOGGLE_MUSIC = 12;
    static final int SCR_SCORECARD = 13;
    static final int SCR_SCORECARD_NOTICE = 14;
    static final int SCR_HOWTOPLAY = 15;
    static final int SCR_QUIT = 16;
    /**
     * Codes 19 to 22 form the race setup and result flow: car selection, mode selection, then a
     * single race or championship result screen.
     */
    static final int SCR_SELECT = 19;
    static final int SCR_MODE = 20;
    static final int SCR_RACE_RESULT = 21;
    static final int SCR_CHAMP_RESULT = 22;

    /**
     * Code 29 asks whether to submit a score. Codes 30 to 33 follow pauseMenuItems, since a pause
     * menu choice sets state = menuIndex + 30; none of 30 to 33 draws anything, each only moves
     * state on during paint().
     */
    static final int SCR_SUBMIT_NOTICE = 29;
    static final int SCR_SETUP = 30;
    static final int SCR_RESUME = 31;
    static final int SCR_MAIN_MENU = 32;
    static final int SCR_EXIT = 33;
    /**
     * Country picker, reached only by assignment elsewhere; handleSelect() on it saves the player
     * entry.
     */
    static final int SCR_REGION = 60;
    /**
     * Codes 40 and 41 start a fresh race or rerun one; paint() releases images and hands the
     * display to pulseTask while state keeps these values.
     */
    static final int SCR_NEW = 40;
    static final int SCR_RETRY = 41;

    /**
     * Gives access to the display and to the shared game objects whose fields this canvas reads
     * and writes.
     */
    Crash240 midlet;
    /**
     * Current screen code, one of the SCR_ constants; a value with no case in paint() draws
     * nothing.
     */
    int state;
    /**
     * 0 means music plays, 1 means it is muted; SCR_TOGGLE_MUSIC flips it, and refresh() and the
     * handovers check it before starting or stopping the player.
     */
    int musicOff;
    /**
     * Highlighted row in whichever of the main or pause menu is showing; both menus share it and
     * it wraps at either end.
     */
    int menuIndex;
    /**
     * Width in pixels of the black part of the 100-pixel logo bar; it grows by 5 per logo paint,
     * so twenty paints reach 100 and move on to the intro.
     */
    int loadProgress;
    /**
     * Index 0 to 25 into both alphabet and countries, so the highlighted letter and the listed
     * names move together; left and right wrap between 0 and 25.
     */
    int countryIndex;
    /**
     * Row in countries[countryIndex]; reset to 0 whenever the letter changes because rows differ
     * in length (the D row has two entries, the S row twelve).
     */
    int regionIndex;
    /**
     * Car shown on the selection screen, clamped to 0..3 with no wrap; also used to skip one track
     * index when a championship moves to its next stage.
     */
    int carIndex;
    /**
     * Highlighted row of modeItems, 0 or 1; set back to 0 each time the race description screen is
     * left.
     */
    int modeIndex;
    /**
     * Points shown on both result screens and compared with the five stored top scores when the
     * player declines to submit; nothing in this class assigns it.
     */
    int score;

    /**
     * Menu graphics, loaded in loadImages() (logo and intro in the constructor) and dropped by
     * releaseImages(); each must be loaded before its screen paints, since MIDP drawImage rejects
     * a null image.
     */
    Image championImage;
    Image wonImage;
    Image lostImage;
    Image redBar;
    Image blackBar;
    Image logoImage;
    Image introImage;
    Image pessImage;
    Image menuBackground;
    Image leftArrow;
    Image rightArrow;
    Image car1Image;
    Image car1Tyre;
    Image car2Image;
    Image car2Tyre;
    Image car3Image;
    Image car3Tyre;
    Image car4Image;
    Image car4Tyre;

    /**
     * MIDI player for the menu music; if creation fails it stays null, and each later start or
     * stop call, all inside catch-all blocks, ends in a swallowed exception.
     */
    Player music;
    // menu labels
    String[] mainMenuItems = {
        "Start Game", "Instructions", "Sound ON", "Top Score",
        "Global Scorecard", "About Pufferplay", "Exit"};
    /**
     * Order matters: handleSelect() adds 30 to the chosen index, so Continue Game leads to code 30
     * and Exit to 33. mainMenuItems works the same way with an offset of 10, and its third label
     * is rewritten when sound is toggled.
     */
    String[] pauseMenuItems = {"Continue Game", "New Game", "Main menu", "Exit"};
    /**
     * Shown on SCR_MODE; handleSelect() sends either choice to SCR_NEW, and this class reads
     * modeIndex only to highlight the row.
     */
    String[] modeItems = {"Single Race", "Championship"};
    /**
     * Drawn 14 pixels apart on SCR_SCORECARD_NOTICE, above the two key choices that keyPressed()
     * answers by raw key code.
     */
    String[] scorecardNotice = {
        "Retrieval of Global", "Scorecard will depend",
        "on carrier networks", "and handset compatibility"
    };
    /**
     * Text of the about screen, SCR_HOWTOPLAY, drawn 14 pixels apart from y = 100.
     */
    String[] introLines = {
        "Did you know that Fugu", "is a fatal delicacy?",
        "Now experience the same", "heart pounding but yet",
        "deliciously prepared", "menu of games @",
        "www.pufferplay.example.", "What r u waiting for?", "Get Hooked!"
    };
    /**
     * Twenty-six one-letter labels for the country picker; index i matches row i of countries, so
     * both arrays must keep the same length.
     */
    String[] alphabet = {
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
        "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
    };
    /**
     * Shown on SCR_SUBMIT_NOTICE after a result screen, above the Yes and No choices.
     */
    String[] submitNotice = {
        "Submit your score to", "compete with gamers",
        "all round the globe.", "(This feature will",
        "depend on carrier ", "networks and handset",
        "compatibility.)"
    };
    /**
     * Shown on SCR_PLAY while no resume is pending; twelve lines at 14 pixels from y = 100 end at
     * y = 254.
     */
    String[] raceDescription = {
        "Race them, wreck them,", "smash them, they still", "come out standing. Push",
        "your racer to the limit", "and if you crash, just", "start again. With Crash",
        "Test Dummies you can be", "sure that you aren't", "breaking any safety",
        "regulations, so strap", "on your seat belt and", "let the race begin."
    };
    /**
     * Instructions text, shown on SCR_PAUSED_PLAY, which main menu row 1 leads to.
     */
    String[] howToPlayLines = {
        "Select your car and choose", "between a single race mode", "and championship mode.",
        "Your racer accelerates", "automatically, however, you", "need to press 5 / joystick",
        "to change gears on time", "(watch the RPM meter). Press", "5 / Joystick again after",
        "you cross the finishing", "line, to bring your car to", "a halt before it hits the",
        "wall (watch the Race Map)."
    };
    /**
     * Country names grouped by first letter, one row per entry of alphabet, each row ending in
     * "other"; built in loadImages() and cleared together with the images.
     */
    String[][] countries;

    /**
     * Builds the music player first, then the logo and intro pictures, then everything else
     * through loadImages(); state starts at 0, so the first paint is the logo screen.
     */
    public MainCanvas2(Crash240 midlet) {
        this.midlet = midlet;
        try {
            // The MIDI file is read from the application's resources; realize() is done up front
            // so the first start() has less to prepare.
            music = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            music.realize();
        } catch (IOException ex) {
            System.out.println("" + ex);
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        // Logo and intro sit in their own try block, so a missing menu image cannot keep the first
        // two screens from loading; loadImages() never reloads these two.
        try {
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
        } catch (Exception ex) {
        }
        loadImages();
    }

    /**
     * Loads every menu image and builds the country table. All images share one try block, so the
     * first failure leaves that image and every later one in the list null and the error is
     * discarded; countries is built after the block and is set either way. In this class only the
     * constructor calls it.
     */
    final void loadImages() {
        try {
            pessImage = Image.createImage("/pess.png");
            menuBackground = Image.createImage("/menubg.png");
            leftArrow = Image.createImage("/left.png");
            rightArrow = Image.createImage("/right.png");
            car1Image = Image.createImage("/car1.png");
            car1Tyre = Image.createImage("/car1Tyre1.png");
            car2Image = Image.createImage("/car2.png");
            car2Tyre = Image.createImage("/car2Tyre1.png");
            car3Image = Image.createImage("/car3.png");
            car3Tyre = Image.createImage("/car3Tyre1.png");
            car4Image = Image.createImage("/car4.png");
            car4Tyre = Image.createImage("/car4Tyre1.png");
            redBar = Image.createImage("/red.png");
            blackBar = Image.createImage("/black.png");
            wonImage = Image.createImage("/youWon.png");
            lostImage = Image.createImage("/youLost.png");
            championImage = Image.createImage("/champion.png");
        } catch (Exception ex) {
        }

        // Twenty-six rows, index 0 for A through 25 for Z; the W and X rows hold only "other".
        countries = new String[][] {
            {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
            {"Denmark", "other"},
            {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"},
            {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"},
            {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
            {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
            {"Oman", "other"},
            {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
            {"Qatar", "other"}, {"Romania", "Russia", "other"},
            {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa",
                "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
            {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
            {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"},
            {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}
        };
    }

    /**
     * Drops every image and the country table before control passes to pulseTask, so their memory
     * can be reclaimed. Afterwards every menu screen that draws an image, and the country picker,
     * needs loadImages() to run again, and the logo and intro need their images set again since
     * loadImages() does not load them.
     */
    private void releaseImages() {
        logoImage = null;
        introImage = null;
        pessImage = null;
        menuBackground = null;
        leftArrow = null;
        rightArrow = null;
        car1Image = null;
        car1Tyre = null;
        car2Image = null;
        car2Tyre = null;
        car3Image = null;
        car3Tyre = null;
        car4Image = null;
        car4Tyre = null;
        redBar = null;
        blackBar = null;
        wonImage = null;
        lostImage = null;
        championImage = null;
        countries = null;
    }

    /**
     * Draws items one per row at x = 120, 30 pixels apart starting at top + 4; only the row equal
     * to selected uses highlightFont. For top = 100, row 2 lands at y = 164. A selected value
     * outside the list highlights nothing.
     */
    private void drawMenu(Graphics graphics, String[] items, int selected, int top) {
        for (int index = 0; index < items.length; index++) {
            if (index == selected) {
                Registry.drawText(graphics, items[index], 120, top + index * 30 + 4, 20, 0, Registry.highlightFont);
            } else {
                Registry.drawText(graphics, items[index], 120, top + index * 30 + 4, 20, 0, Registry.normalFont);
            }
        }
    }

    /**
     * Draws each line at x, stepping lineHeight pixels down; with y = 100 and lineHeight = 14, the
     * line at index 4 is at y = 156.
     */
    private void drawLines(Graphics graphics, String[] lines, int x, int y, int lineHeight) {
        for (int index = 0; index < lines.length; index++) {
            Registry.drawText(graphics, lines[index], x, y + index * lineHeight, 20, Registry.textStyle);
        }
    }

    /**
     * Draws the screen for state. Several cases also change state or hand the display elsewhere,
     * so paint() is where transient codes (toggle music, quit, setup, resume, main menu, exit,
     * new, retry) take effect; a state assigned here is only drawn on a later paint.
     */
    public final void paint(Graphics gfx) {
        int index;

        switch (state) {
            case SCR_LOGO:
                // The bar is filled red over its full 100-pixel width, then black over
                // loadProgress pixels, so the black part grows 5 pixels per paint.
                gfx.setColor(255, 255, 255);
                gfx.fillRect(0, 0, 240, 300);
                loadProgress += 5;
                gfx.drawImage(logoImage, 120, 150, Graphics.VCENTER | Graphics.HCENTER);
                gfx.setColor(255, 0, 0);
                gfx.fillRect(70, 250, 100, 8);
                gfx.setColor(0, 0, 0);
                gfx.fillRect(70, 250, loadProgress, 8);
                // Exact equality is enough because loadProgress only moves from 0 in steps of 5;
                // resetting it lets the logo run again if state returns to 0.
                if (loadProgress == 100) {
                    state = SCR_INTRO;
                    loadProgress = 0;
                }
                break;
            case SCR_INTRO:
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so images drawn with it are placed by
                // their top-left corner; the intro stays until a select key moves on to the main
                // menu.
                gfx.drawImage(introImage, 0, 0, 20);
                break;
            case SCR_MAIN:
                gfx.drawImage(menuBackground, 0, 0, 20);
                drawMenu(gfx, mainMenuItems, menuIndex, 100);
                break;
            case SCR_PAUSE:
                gfx.drawImage(menuBackground, 0, 0, 20);
                drawMenu(gfx, pauseMenuItems, menuIndex, 100);
                break;
            case SCR_PLAY:
                // When pulseTask.resumeRequested is set this screen is a handover: music stops if
                // it was on, images are released, the race object is reset and given the display.
                // Clearing the flag makes the next visit to this screen show the description
                // instead.
                if (midlet.pulseTask.resumeRequested) {
                    try {
                        if (musicOff == 0) {
                            music.stop();
                        }
                    } catch (Exception ex) {
                    }
                    releaseImages();
                    midlet.pulseTask.resetState();
                    midlet.pulseTask.raceOver = false;
                    midlet.refreshTask.mode = 1;
                    midlet.pulseTask.resumeRequested = false;
                    midlet.display.setCurrent(midlet.pulseTask);
                } else {
                    gfx.drawImage(menuBackground, 0, 0, 20);
                    drawLines(gfx, raceDescription, 120, 100, 14);
                }
                break;
            // Instructions screen for main menu row 1; a select key returns to the main menu.
            case SCR_PAUSED_PLAY:
                gfx.drawImage(menuBackground, 0, 0, 20);
                drawLines(gfx, howToPlayLines, 120, 100, 14);
                break;
            // Draws nothing itself: it flips musicOff, rewrites the main menu's third label to
            // match, returns to SCR_MAIN and asks for a repaint, then stops or starts the player.
            // Reached from main menu row 2, since 2 + 10 = 12.
            case SCR_TOGGLE_MUSIC:
                if (musicOff == 0) {
                    musicOff = 1;
                    mainMenuItems[2] = "Sound OFF";
                    state = SCR_MAIN;
                    repaint();
                    try {
                        music.stop();
                    } catch (Exception ex) {
                    }
                } else {
                    musicOff = 0;
                    mainMenuItems[2] = "Sound ON";
                    state = SCR_MAIN;
                    repaint();
                    try {
                        music.start();
                    } catch (Exception ex) {
                    }
                }
                break;
            // Builds three columns from the five stored names and scores under a header row;
            // store.names and store.scores must each hold at least five entries.
            case SCR_SCORECARD:
                gfx.drawImage(menuBackground, 0, 0, 20);
                String[] rows = {"Top5", "1", "2", "3", "4", "5"};
                String[] nameRow = {"Name", midlet.store.names[0], midlet.store.names[1], midlet.store.names[2], midlet.store.names[3], midlet.store.names[4]};
                String[] scoreRow = {"Score", "" + midlet.store.scores[0], "" + midlet.store.scores[1], "" + midlet.store.scores[2], "" + midlet.store.scores[3], "" + midlet.store.scores[4]};

                // Row i sits at y = 78 + 30i with a red rule 17 pixels below it; TOP | 17 equals
                // TOP | HCENTER, so each cell is centred on its column x (67, 115, 172). The last
                // rule, for row 5, is at y = 245.
                for (index = 0; index < nameRow.length; index++) {
                    gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    gfx.setColor(255, 255, 255);
                    gfx.drawString(rows[index], 67, 78 + index * 30, Graphics.TOP | 17);
                    gfx.drawString(nameRow[index], 115, 78 + index * 30, Graphics.TOP | 17);
                    gfx.drawString(scoreRow[index], 172, 78 + index * 30, Graphics.TOP | 17);
                    gfx.setColor(255, 0, 0);
                    gfx.drawLine(35, 95 + index * 30, 200, 95 + index * 30);
                }
                break;
            // Notice shown before the global scorecard; keyPressed() answers it with key code -6
            // (go on to soundPlayer) or -7 (back to the main menu).
            case SCR_SCORECARD_NOTICE:
                gfx.drawImage(menuBackground, 0, 0, 20);
                drawLines(gfx, scorecardNotice, 120, 120, 14);
                Registry.drawText(gfx, "#Back", 200, 260, 20, Registry.textStyle);
                Registry.drawText(gfx, "Continue*", 50, 260, 20, Registry.textStyle);
                break;
            // Main menu row 5 lands here and draws the introLines text; a select key returns to
            // the main menu.
            case SCR_HOWTOPLAY:
                gfx.drawImage(menuBackground, 0, 0, 20);
                drawLines(gfx, introLines, 120, 100, 14);
                break;
            // Reached from main menu row 6 (6 + 10 = 16) or through SCR_EXIT from the pause menu;
            // music is stopped before destroyApp(false) and showAtEnd() run, all inside paint().
            case SCR_QUIT:
                try {
                    music.stop();
                } catch (Exception ex) {
                }
                midlet.destroyApp(false);
                new VSERV_BCI_CLASS_000(midlet).showAtEnd();
                break;
            // Each car case draws the body, two tyres at offsets for that car, and only the arrows
            // that lead somewhere: no left arrow on car 0 and no right arrow on car 3, matching
            // the clamped carIndex.
            case SCR_SELECT:
                gfx.drawImage(menuBackground, 0, 0, 20);
                Registry.drawText(gfx, "select car", 120, 110, 20, 0, Registry.normalFont);
                switch (carIndex) {
                    case 0:
                        gfx.drawImage(car1Image, 82, 135, 20);
                        gfx.drawImage(car1Tyre, 88, 153, 20);
                        gfx.drawImage(car1Tyre, 144, 153, 20);
                        gfx.drawImage(rightArrow, 177, 140, 20);
                        // Each rating row has eight 7-pixel slots from x = 122, and the count of
                        // red slots before the black ones is the rating; car 0 shows Engine 7, Top
                        // Speed 5, Horsepower 6.
                        Registry.drawText(gfx, "Engine:", 96, 185, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 185, 20);
                        gfx.drawImage(redBar, 129, 185, 20);
                        gfx.drawImage(redBar, 136, 185, 20);
                        gfx.drawImage(redBar, 143, 185, 20);
                        gfx.drawImage(redBar, 150, 185, 20);
                        gfx.drawImage(redBar, 157, 185, 20);
                        gfx.drawImage(redBar, 164, 185, 20);
                        gfx.drawImage(blackBar, 171, 185, 20);
                        Registry.drawText(gfx, "Top Speed:", 86, 200, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 200, 20);
                        gfx.drawImage(redBar, 129, 200, 20);
                        gfx.drawImage(redBar, 136, 200, 20);
                        gfx.drawImage(redBar, 143, 200, 20);
                        gfx.drawImage(redBar, 150, 200, 20);
                        gfx.drawImage(blackBar, 157, 200, 20);
                        gfx.drawImage(blackBar, 164, 200, 20);
                        gfx.drawImage(blackBar, 171, 200, 20);
                        Registry.drawText(gfx, "Horsepower:", 82, 215, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 215, 20);
                        gfx.drawImage(redBar, 129, 215, 20);
                        gfx.drawImage(redBar, 136, 215, 20);
                        gfx.drawImage(redBar, 143, 215, 20);
                        gfx.drawImage(redBar, 150, 215, 20);
                        gfx.drawImage(redBar, 157, 215, 20);
                        gfx.drawImage(blackBar, 164, 215, 20);
                        gfx.drawImage(blackBar, 171, 215, 20);
                        break;
                    case 1:
                        // Car 1 ratings: Engine 5, Top Speed 5, Horsepower 7.
                        gfx.drawImage(car2Image, 82, 135, 20);
                        gfx.drawImage(car2Tyre, 93, 145, 20);
                        gfx.drawImage(car2Tyre, 142, 145, 20);
                        gfx.drawImage(leftArrow, 52, 140, 20);
                        gfx.drawImage(rightArrow, 177, 140, 20);
                        Registry.drawText(gfx, "Engine:", 96, 185, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 185, 20);
                        gfx.drawImage(redBar, 129, 185, 20);
                        gfx.drawImage(redBar, 136, 185, 20);
                        gfx.drawImage(redBar, 143, 185, 20);
                        gfx.drawImage(redBar, 150, 185, 20);
                        gfx.drawImage(blackBar, 157, 185, 20);
                        gfx.drawImage(blackBar, 164, 185, 20);
                        gfx.drawImage(blackBar, 171, 185, 20);
                        Registry.drawText(gfx, "Top Speed:", 86, 200, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 200, 20);
                        gfx.drawImage(redBar, 129, 200, 20);
                        gfx.drawImage(redBar, 136, 200, 20);
                        gfx.drawImage(redBar, 143, 200, 20);
                        gfx.drawImage(redBar, 150, 200, 20);
                        gfx.drawImage(blackBar, 157, 200, 20);
                        gfx.drawImage(blackBar, 164, 200, 20);
                        gfx.drawImage(blackBar, 171, 200, 20);
                        Registry.drawText(gfx, "Horsepower:", 82, 215, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 215, 20);
                        gfx.drawImage(redBar, 129, 215, 20);
                        gfx.drawImage(redBar, 136, 215, 20);
                        gfx.drawImage(redBar, 143, 215, 20);
                        gfx.drawImage(redBar, 150, 215, 20);
                        gfx.drawImage(redBar, 157, 215, 20);
                        gfx.drawImage(redBar, 164, 215, 20);
                        gfx.drawImage(blackBar, 171, 215, 20);
                        break;
                    case 2:
                        // Car 2 ratings: Engine 6, Top Speed 6, Horsepower 6.
                        gfx.drawImage(car3Image, 82, 135, 20);
                        gfx.drawImage(car3Tyre, 96, 150, 20);
                        gfx.drawImage(car3Tyre, 141, 150, 20);
                        gfx.drawImage(leftArrow, 52, 140, 20);
                        gfx.drawImage(rightArrow, 177, 140, 20);
                        Registry.drawText(gfx, "Engine:", 96, 185, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 185, 20);
                        gfx.drawImage(redBar, 129, 185, 20);
                        gfx.drawImage(redBar, 136, 185, 20);
                        gfx.drawImage(redBar, 143, 185, 20);
                        gfx.drawImage(redBar, 150, 185, 20);
                        gfx.drawImage(redBar, 157, 185, 20);
                        gfx.drawImage(blackBar, 164, 185, 20);
                        gfx.drawImage(blackBar, 171, 185, 20);
                        Registry.drawText(gfx, "Top Speed:", 86, 200, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 200, 20);
                        gfx.drawImage(redBar, 129, 200, 20);
                        gfx.drawImage(redBar, 136, 200, 20);
                        gfx.drawImage(redBar, 143, 200, 20);
                        gfx.drawImage(redBar, 150, 200, 20);
                        gfx.drawImage(redBar, 157, 200, 20);
                        gfx.drawImage(blackBar, 164, 200, 20);
                        gfx.drawImage(blackBar, 171, 200, 20);
                        Registry.drawText(gfx, "Horsepower:", 82, 215, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 215, 20);
                        gfx.drawImage(redBar, 129, 215, 20);
                        gfx.drawImage(redBar, 136, 215, 20);
                        gfx.drawImage(redBar, 143, 215, 20);
                        gfx.drawImage(redBar, 150, 215, 20);
                        gfx.drawImage(redBar, 157, 215, 20);
                        gfx.drawImage(blackBar, 164, 215, 20);
                        gfx.drawImage(blackBar, 171, 215, 20);
                        break;
                    case 3:
                        // Car 3 ratings: Engine 5, Top Speed 7, Horsepower 6.
                        gfx.drawImage(car4Image, 82, 135, 20);
                        gfx.drawImage(car4Tyre, 93, 149, 20);
                        gfx.drawImage(car4Tyre, 145, 149, 20);
                        gfx.drawImage(leftArrow, 52, 140, 20);
                        Registry.drawText(gfx, "Engine:", 96, 185, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 185, 20);
                        gfx.drawImage(redBar, 129, 185, 20);
                        gfx.drawImage(redBar, 136, 185, 20);
                        gfx.drawImage(redBar, 143, 185, 20);
                        gfx.drawImage(redBar, 150, 185, 20);
                        gfx.drawImage(blackBar, 157, 185, 20);
                        gfx.drawImage(blackBar, 164, 185, 20);
                        gfx.drawImage(blackBar, 171, 185, 20);
                        Registry.drawText(gfx, "Top Speed:", 86, 200, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 200, 20);
                        gfx.drawImage(redBar, 129, 200, 20);
                        gfx.drawImage(redBar, 136, 200, 20);
                        gfx.drawImage(redBar, 143, 200, 20);
                        gfx.drawImage(redBar, 150, 200, 20);
                        gfx.drawImage(redBar, 157, 200, 20);
                        gfx.drawImage(redBar, 164, 200, 20);
                        gfx.drawImage(blackBar, 171, 200, 20);
                        Registry.drawText(gfx, "Horsepower:", 82, 215, 20, Registry.textStyle);
                        gfx.drawImage(redBar, 122, 215, 20);
                        gfx.drawImage(redBar, 129, 215, 20);
                        gfx.drawImage(redBar, 136, 215, 20);
                        gfx.drawImage(redBar, 143, 215, 20);
                        gfx.drawImage(redBar, 150, 215, 20);
                        gfx.drawImage(redBar, 157, 215, 20);
                        gfx.drawImage(blackBar, 164, 215, 20);
                        gfx.drawImage(blackBar, 171, 215, 20);
                        break;
                }
                break;
            // The mode list starts lower than the other menus, at top = 140, so its two rows sit
            // at y = 144 and 174.
            case SCR_MODE:
                gfx.drawImage(menuBackground, 0, 0, 20);
                drawMenu(gfx, modeItems, modeIndex, 140);
                break;
            // Single race result: the won or lost picture, then the time. The winner's time comes
            // from raceSecs and raceFrac, the loser's from lostSecs and lostFrac, joined with a
            // dot as plain integers; raceSecs 4 and raceFrac 59 print "4.59".
            case SCR_RACE_RESULT:
                gfx.drawImage(menuBackground, 0, 0, 20);
                if (midlet.pulseTask.playerWon) {
                    gfx.drawImage(wonImage, 120, 120, 17);
                    Registry.drawText(gfx, "" + midlet.pulseTask.raceSecs + "." + midlet.pulseTask.raceFrac, 132, 190, 20, Registry.textStyle);
                } else {
                    gfx.drawImage(lostImage, 120, 120, 17);
                    Registry.drawText(gfx, "" + midlet.pulseTask.lostSecs + "." + midlet.pulseTask.lostFrac, 132, 190, 20, Registry.textStyle);
                }
                // Labels use labelStyle and values textStyle; rows are 15 pixels apart, with
                // labels at x = 82, values at 132 and units at 162.
                Registry.drawText(gfx, "Race time:", 82, 190, 20, Registry.labelStyle);
                Registry.drawText(gfx, "secs", 162, 190, 20, Registry.labelStyle);
                Registry.drawText(gfx, "Top Speed:", 82, 205, 20, Registry.labelStyle);
                Registry.drawText(gfx, "" + midlet.pulseTask.topSpeed, 132, 205, 20, Registry.textStyle);
                Registry.drawText(gfx, "kmph", 162, 205, 20, Registry.labelStyle);
                Registry.drawText(gfx, "Score:", 82, 220, 20, Registry.labelStyle);
                Registry.drawText(gfx, "" + score, 132, 220, 20, Registry.textStyle);
                Registry.drawText(gfx, "points", 162, 220, 20, Registry.labelStyle);
                break;
            // Championship result. When pulseTask.modeIndex is 2, a roundIndex above 1 shows the
            // won picture, and stage 2 adds the champion picture with the won picture moved up to
            // y = 100; otherwise the lost picture shows. Any other modeIndex falls back to
            // playerWon, as on the single race screen.
            case SCR_CHAMP_RESULT:
                gfx.drawImage(menuBackground, 0, 0, 20);
                if (midlet.pulseTask.modeIndex == 2) {
                    if (midlet.pulseTask.roundIndex > 1) {
                        if (midlet.pulseTask.stage == 2) {
                            gfx.drawImage(wonImage, 120, 100, 17);
                            gfx.drawImage(championImage, 120, 155, 17);
                        } else {
                            gfx.drawImage(wonImage, 120, 120, 17);
                        }
                    } else {
                        gfx.drawImage(lostImage, 120, 120, 17);
                    }
                } else if (midlet.pulseTask.playerWon) {
                    gfx.drawImage(wonImage, 120, 120, 17);
                } else {
                    gfx.drawImage(lostImage, 120, 120, 17);
                }

                Registry.drawText(gfx, "Race time:", 82, 190, 20, Registry.labelStyle);
                // The time source is chosen by roundIndex, not playerWon: any roundIndex of 1 or
                // more shows the raceSecs time.
                if (midlet.pulseTask.roundIndex >= 1) {
                    Registry.drawText(gfx, "" + midlet.pulseTask.raceSecs + "." + midlet.pulseTask.raceFrac, 132, 190, 20, Registry.textStyle);
                } else {
                    Registry.drawText(gfx, "" + midlet.pulseTask.lostSecs + "." + midlet.pulseTask.lostFrac, 132, 190, 20, Registry.textStyle);
                }
                Registry.drawText(gfx, "secs", 162, 190, 20, Registry.labelStyle);
                Registry.drawText(gfx, "Top Speed:", 82, 205, 20, Registry.labelStyle);
                Registry.drawText(gfx, "" + midlet.pulseTask.topSpeed, 132, 205, 20, Registry.textStyle);
                Registry.drawText(gfx, "kmph", 162, 205, 20, Registry.labelStyle);
                Registry.drawText(gfx, "Score:", 82, 220, 20, Registry.labelStyle);
                Registry.drawText(gfx, "" + score, 132, 220, 20, Registry.textStyle);
                Registry.drawText(gfx, "points", 162, 220, 20, Registry.labelStyle);
                break;
            // Submit prompt; keyPressed() treats -6 as yes, opening listScreen for a new entry,
            // and -7 as no.
            case SCR_SUBMIT_NOTICE:
                gfx.drawImage(menuBackground, 0, 0, 20);
                drawLines(gfx, submitNotice, 120, 140, 14);
                Registry.drawText(gfx, "#No", 200, 260, 20, Registry.textStyle);
                Registry.drawText(gfx, "Yes*", 50, 260, 20, Registry.textStyle);
                break;
            // Codes 30 and 31 come from the pause menu's first two rows and both return to the
            // race description screen. Code 30 leaves resumeRequested as it is, so if it is set
            // the next paint of SCR_PLAY hands over to the race; code 31 clears it first.
            case SCR_SETUP:
                state = SCR_PLAY;
                break;
            case SCR_RESUME:
                midlet.pulseTask.resumeRequested = false;
                state = SCR_PLAY;
                break;
            // Pause menu row 2; menuIndex is reset so the main menu opens on its first row.
            case SCR_MAIN_MENU:
                menuIndex = 0;
                state = SCR_MAIN;
                break;
            // Pause menu row 3; the shutdown itself happens on the next paint, under SCR_QUIT.
            case SCR_EXIT:
                state = SCR_QUIT;
                break;
            // Starts a race after mode selection: clearRace() runs before resetState(), images are
            // released, refreshTask.mode is set to 1 and pulseTask takes the display. state stays
            // SCR_NEW, which refresh() excludes from restarting music.
            case SCR_NEW:
                releaseImages();
                midlet.pulseTask.clearRace();
                midlet.pulseTask.resetState();
                midlet.pulseTask.raceOver = false;
                midlet.refreshTask.mode = 1;
                midlet.pulseTask.resumeRequested = false;
                midlet.display.setCurrent(midlet.pulseTask);
                break;
            // Reruns or continues after a championship result: the same handover as SCR_NEW but
            // without clearRace(), and resumeRequested is left as it is.
            case SCR_RETRY:
                releaseImages();
                midlet.pulseTask.resetState();
                midlet.pulseTask.raceOver = false;
                midlet.refreshTask.mode = 1;
                midlet.display.setCurrent(midlet.pulseTask);
                break;
            // Country picker: a light grey full-screen fill, a strip of fifteen letters between
            // braces, and the chosen letter's row of names below it, 10 pixels apart from y = 50.
            case SCR_REGION:
                gfx.setColor(233, 233, 233);
                gfx.fillRect(0, 0, 240, 320);
                Registry.drawText(gfx, "select your country", 120, 10, 20, 0, Registry.listFont);
                Registry.drawText(gfx, "{", 42, 30, 20, 0, Registry.listFont);
                Registry.drawText(gfx, "}", 199, 30, 20, 0, Registry.listFont);
                // The strip shows fifteen of the twenty-six letters. While countryIndex is under
                // 15 it shows a to o and highlights slot countryIndex; from 15 on, the window
                // shifts by countryIndex - 14 so the chosen letter always sits in the last slot.
                // For countryIndex 20 it shows letters 6 to 20 (g to u) with u highlighted, and at
                // 25 it ends on z.
                for (index = 0; index < 15; index++) {
                    if (countryIndex < 15) {
                        if (index == countryIndex) {
                            Registry.drawText(gfx, alphabet[index], 50 + index * 10, 30, 20, 0, Registry.highlightFont);
                        } else {
                            Registry.drawText(gfx, alphabet[index], 50 + index * 10, 30, 20, 0, Registry.listFont);
                        }
                    } else if (index == 14) {
                        Registry.drawText(gfx, alphabet[index + (countryIndex - 14)], 50 + index * 10, 30, 20, 0, Registry.highlightFont);
                    } else {
                        Registry.drawText(gfx, alphabet[index + (countryIndex - 14)], 50 + index * 10, 30, 20, 0, Registry.listFont);
                    }
                }
                // Needs countries, so this screen cannot paint after releaseImages() until
                // loadImages() runs again; the S row's twelve names reach y = 160.
                for (index = 0; index < countries[countryIndex].length; index++) {
                    if (index == regionIndex) {
                        Registry.drawText(gfx, countries[countryIndex][index], 120, 50 + index * 10, 20, 0, Registry.highlightFont);
                    } else {
                        Registry.drawText(gfx, countries[countryIndex][index], 120, 50 + index * 10, 20, 0, Registry.listFont);
                    }
                }
                gfx.drawImage(pessImage, 120, 280, 17);
                break;
        }
    }

    /**
     * Turns a key into a move within the current list or a selection. getGameAction() maps the key
     * first: up and down move the menu, mode or region row, left and right change letter or car,
     * fire selects, and other keys are checked by raw code. Each branch returns once it acts. Any
     * exception is caught and dropped, leaving fields as they were at that point, and nothing here
     * repaints.
     */
    public final void keyPressed(int keyCode) {
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                case KEY_NUM2:
                    if (state == SCR_MAIN) {
                        // Moving up from row 0 wraps to the last row: 0 + (7 - 1) = 6 for the
                        // seven-row main menu; otherwise the row drops by one.
                        menuIndex = menuIndex <= 0 ? menuIndex + (mainMenuItems.length - 1) : menuIndex - 1;
                        return;
                    }
                    if (state == SCR_PAUSE) {
                        menuIndex = menuIndex <= 0 ? menuIndex + (pauseMenuItems.length - 1) : menuIndex - 1;
                        return;
                    }
                    if (state == SCR_MODE) {
                        modeIndex = modeIndex <= 0 ? modeIndex + (modeItems.length - 1) : modeIndex - 1;
                        return;
                    }
                    if (state == SCR_REGION) {
                        // Wraps within the current letter's row, whose length runs from 1 to 12
                        // entries.
                        regionIndex = regionIndex <= 0 ? regionIndex + (countries[countryIndex].length - 1) : regionIndex - 1;
                        return;
                    }
                    break;
                case LEFT:
                case KEY_NUM4:
                    if (state == SCR_REGION) {
                        // Letter index wraps between 0 and 25; regionIndex resets because the new
                        // row may be shorter than the old one.
                        countryIndex = countryIndex <= 0 ? countryIndex + 25 : countryIndex - 1;
                        regionIndex = 0;
                        return;
                    }
                    if (state == SCR_SELECT) {
                        // Car selection clamps instead of wrapping, which keeps the arrows drawn
                        // by paint() accurate.
                        if (carIndex > 0) {
                            carIndex--;
                        }
                        return;
                    }
                    break;
                case RIGHT:
                case KEY_NUM6:
                    if (state == SCR_REGION) {
                        countryIndex = countryIndex >= 25 ? 0 : countryIndex + 1;
                        regionIndex = 0;
                        return;
                    } else if (state == SCR_SELECT) {
                        if (carIndex < 3) {
                            carIndex++;
                        }
                        return;
                    }
                    break;
                case DOWN:
                case KEY_NUM8:
                    if (state == SCR_MAIN) {
                        // Moving down from the last row wraps to 0.
                        menuIndex = menuIndex >= mainMenuItems.length - 1 ? 0 : menuIndex + 1;
                        return;
                    }
                    if (state == SCR_PAUSE) {
                        menuIndex = menuIndex >= pauseMenuItems.length - 1 ? 0 : menuIndex + 1;
                        return;
                    }
                    if (state == SCR_MODE) {
                        modeIndex = modeIndex >= modeItems.length - 1 ? 0 : modeIndex + 1;
                        return;
                    }
                    if (state == SCR_REGION) {
                        regionIndex = regionIndex >= countries[countryIndex].length - 1 ? 0 : regionIndex + 1;
                        return;
                    }
                    break;
                // Select on every screen goes through handleSelect(), which ignores states it has
                // no case for.
                case FIRE:
                case KEY_NUM5:
                    handleSelect();
                    return;
                default:
                    // Raw codes -6 and -7 answer the two-choice notices: -6 takes the choice drawn
                    // on the left of the screen and -7 the one on the right. On the scorecard
                    // notice, -6 sets soundPlayer.mode and refreshTask.mode and gives soundPlayer
                    // the display.
                    if (keyCode == -6 && state == SCR_SCORECARD_NOTICE) {
                        try {
                            midlet.soundPlayer.mode = 1;
                            midlet.refreshTask.mode = 2;
                            midlet.display.setCurrent(midlet.soundPlayer);
                        } catch (Exception ex) {
                        }
                        return;
                    }
                    if (keyCode == -7 && state == SCR_SCORECARD_NOTICE) {
                        state = SCR_MAIN;
                        return;
                    }
                    if (keyCode == -6 && state == SCR_SUBMIT_NOTICE) {
                        midlet.listScreen.newEntry = true;
                        midlet.display.setCurrent(midlet.listScreen);
                        return;
                    }
                    // Declining still opens the list screen, with newEntry false, when score beats
                    // at least one stored top score; only when all five are at least score does it
                    // return to the main menu. With stored scores 50, 40, 30, 20, 10 and score 15,
                    // the last is lower, so the list screen opens.
                    if (keyCode == -7 && state == SCR_SUBMIT_NOTICE) {
                        if (midlet.store.scores[0] >= score && midlet.store.scores[1] >= score
                                && midlet.store.scores[2] >= score && midlet.store.scores[3] >= score
                                && midlet.store.scores[4] >= score) {
                            state = SCR_MAIN;
                            return;
                        }
                        midlet.listScreen.newEntry = false;
                        midlet.display.setCurrent(midlet.listScreen);
                        return;
                    }
                    // On every other screen -6 acts like the select key.
                    if (keyCode == -6) {
                        handleSelect();
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Decides the next screen when select is pressed, from state and the current row. Most cases
     * only assign state; the championship case also rewrites many pulseTask fields and loads the
     * next track, and the region case saves the player entry.
     */
    private void handleSelect() {
        switch (state) {
            case SCR_INTRO:
                state = SCR_MAIN;
                break;
            case SCR_MAIN:
                // Main menu: index + 10 picks the screen, so row 2 gives 12, SCR_TOGGLE_MUSIC,
                // which paint() then resolves.
                state = menuIndex + 10;
                break;
            case SCR_HOWTOPLAY:
                state = SCR_MAIN;
                break;
            case SCR_SCORECARD:
                state = SCR_MAIN;
                break;
            case SCR_PLAY:
                // Leaving the description for car selection sets the mode highlight and the
                // pulseTask time fields to starting values; raceSecs 4 and raceFrac 59 print as
                // "4.59" on a result screen while unchanged.
                modeIndex = 0;
                midlet.pulseTask.topSpeed = 0;
                midlet.pulseTask.raceFrac = 59;
                midlet.pulseTask.raceSecs = 4;
                state = SCR_SELECT;
                break;
            case SCR_PAUSED_PLAY:
                state = SCR_MAIN;
                break;
            case SCR_PAUSE:
                // Pause menu: index + 30, so "Main menu" at row 2 gives 32, SCR_MAIN_MENU.
                state = menuIndex + 30;
                break;
            case SCR_MODE:
                // Music stops when a mode is chosen; refresh() skips SCR_MODE, SCR_NEW and
                // SCR_RETRY, so it is not restarted before the race takes the display.
                try {
                    if (musicOff == 0) {
                        music.stop();
                    }
                } catch (Exception ex) {
                }
                state = SCR_NEW;
                break;
            case SCR_SELECT:
                state = SCR_MODE;
                break;
            case SCR_RACE_RESULT:
                // A single race result leads straight to the submit prompt.
                state = SCR_SUBMIT_NOTICE;
                break;
            case SCR_CHAMP_RESULT:
                // With pulseTask.modeIndex at 2, a roundIndex above 1 moves to the next stage
                // while stage is below 2 and otherwise ends the championship at the submit prompt;
                // a roundIndex of 1 or less also goes to the prompt.
                if (midlet.pulseTask.modeIndex == 2) {
                    if (midlet.pulseTask.roundIndex > 1) {
                        if (midlet.pulseTask.stage < 2) {
                            midlet.pulseTask.stage++;
                            midlet.pulseTask.topSpeed = 0;
                            midlet.pulseTask.modeIndex = 0;
                            midlet.pulseTask.roundIndex = 0;
                            // The next track index skips the value equal to carIndex, wrapping
                            // past 3 to 0 only in that case. With trackIndex 0 and carIndex 1 it
                            // becomes 1, equals carIndex and moves on to 2; with trackIndex 2 and
                            // carIndex 3 it becomes 3, then 4, and wraps to 0.
                            midlet.pulseTask.trackIndex++;
                            if (midlet.pulseTask.trackIndex == carIndex) {
                                midlet.pulseTask.trackIndex++;
                                if (midlet.pulseTask.trackIndex > 3) {
                                    midlet.pulseTask.trackIndex = 0;
                                }
                            }
                            // loadTrack() runs before state becomes SCR_RETRY, so the next paint
                            // releases images and gives the newly loaded track the display.
                            midlet.pulseTask.loadTrack();
                            state = SCR_RETRY;
                        } else {
                            // Last stage done: stage and trackIndex go back to 0 so the next
                            // championship starts from the first track.
                            midlet.pulseTask.stage = 0;
                            midlet.pulseTask.trackIndex = 0;
                            state = SCR_SUBMIT_NOTICE;
                        }
                    } else {
                        state = SCR_SUBMIT_NOTICE;
                    }
                } else if (midlet.pulseTask.crashed) {
                    midlet.pulseTask.modeIndex++;
                    midlet.pulseTask.gear = 5;
                    midlet.pulseTask.playerX = -200;
                    midlet.pulseTask.shiftTimer = 0;
                    midlet.pulseTask.throttleTimer = 0;
                    midlet.pulseTask.brakeTimer = 0;
                    midlet.pulseTask.maxGear = 5;
                    midlet.pulseTask.steerAngle = 0;
                    midlet.pulseTask.engineHeat = 0;
                    midlet.pulseTask.fuelLevel = 0;
                    midlet.pulseTask.lapDone = false;
                    midlet.pulseTask.lapProgress = 0;
                    midlet.pulseTask.tyreSpin = 0;
                    midlet.pulseTask.speedAccum = 0;
                    midlet.pulseTask.throttleTimer = 0;
                    midlet.pulseTask.wheelFrame = 0;
                    midlet.pulseTask.crashed = false;
                    midlet.pulseTask.wreckTimer = 0;
                    midlet.pulseTask.crashFrame = 0;
                    midlet.pulseTask.nitroLeft = 0;
                    midlet.pulseTask.finishPending = 0;
                    midlet.pulseTask.elapsedTicks = 0;
                    midlet.pulseTask.damage = 0;
                    midlet.pulseTask.obstacleCount = 0;
                    midlet.pulseTask.carLane = 0;
                    midlet.pulseTask.barrierHits = 0;
                    midlet.pulseTask.stalled = false;
                    midlet.pulseTask.jumping = false;
                    midlet.pulseTask.playerWon = false;
                    midlet.pulseTask.crashCount = 0;
                    midlet.pulseTask.wheelieTicks = 0;
                    midlet.pulseTask.nitroOn = false;
                    midlet.pulseTask.flagWaved = false;
                    midlet.pulseTask.skidding = false;
                    midlet.pulseTask.lostFrac = 0;
                    midlet.pulseTask.phase = 0;
                    midlet.pulseTask.lostSecs = 0;
                    midlet.pulseTask.tick = 0;
                    state = SCR_RETRY;
                } else {
                    // Race finished without a crash: both counters advance. After two such races
                    // modeIndex and roundIndex are both 2, which the result screen shows as won;
                    // after one crashed and one clean race, roundIndex is only 1 and the lost
                    // picture shows.
                    midlet.pulseTask.modeIndex++;
                    midlet.pulseTask.roundIndex++;
                    midlet.pulseTask.gear = 5;
                    midlet.pulseTask.playerX = -200;
                    midlet.pulseTask.shiftTimer = 0;
                    midlet.pulseTask.throttleTimer = 0;
                    midlet.pulseTask.brakeTimer = 0;
                    midlet.pulseTask.maxGear = 5;
                    midlet.pulseTask.elapsedTicks = 0;
                    midlet.pulseTask.steerAngle = 0;
                    midlet.pulseTask.engineHeat = 0;
                    midlet.pulseTask.fuelLevel = 0;
                    midlet.pulseTask.lapProgress = 0;
                    midlet.pulseTask.lapDone = false;
                    midlet.pulseTask.tyreSpin = 0;
                    midlet.pulseTask.speedAccum = 0;
                    midlet.pulseTask.throttleTimer = 0;
                    midlet.pulseTask.wheelFrame = 0;
                    midlet.pulseTask.crashed = false;
                    midlet.pulseTask.crashCount = 0;
                    midlet.pulseTask.wreckTimer = 0;
                    midlet.pulseTask.crashFrame = 0;
                    midlet.pulseTask.nitroLeft = 0;
                    midlet.pulseTask.finishPending = 0;
                    midlet.pulseTask.damage = 0;
                    midlet.pulseTask.obstacleCount = 0;
                    midlet.pulseTask.carLane = 0;
                    midlet.pulseTask.barrierHits = 0;
                    midlet.pulseTask.stalled = false;
                    midlet.pulseTask.jumping = false;
                    midlet.pulseTask.playerWon = false;
                    midlet.pulseTask.wheelieTicks = 0;
                    midlet.pulseTask.nitroOn = false;
                    midlet.pulseTask.flagWaved = false;
                    midlet.pulseTask.skidding = false;
                    midlet.pulseTask.lostFrac = 0;
                    midlet.pulseTask.phase = 0;
                    midlet.pulseTask.lostSecs = 0;
                    midlet.pulseTask.tick = 0;
                    state = SCR_RETRY;
                }
                break;
            case SCR_REGION:
                // Region select: the chosen country goes to listScreen, then the entry saved to
                // store joins playerName, region and country, each followed by "::". New entries
                // continue to inputHandler with refreshTask.mode set to 3; otherwise the main menu
                // returns.
                midlet.listScreen.country = countries[countryIndex][regionIndex];
                midlet.listScreen.build();
                midlet.store.entry = midlet.listScreen.playerName + "::" + midlet.listScreen.region + "::" + midlet.listScreen.country + "::";
                midlet.store.save();
                if (midlet.listScreen.newEntry) {
                    midlet.refreshTask.mode = 3;
                    midlet.inputHandler.begin(midlet.listScreen.avatar, midlet.listScreen.playerName);
                    midlet.display.setCurrent(midlet.inputHandler);
                } else {
                    state = SCR_MAIN;
                }
                break;
        }
    }

    // Resumes the menu music on screens that play it, then redraws.
    public final void refresh() {
        // Excluded are the logo, both result screens, the country picker and the mode and
        // race-start codes, where the player is left as it is, so music stopped on choosing a mode
        // stays stopped. On every other state start() is called on each refresh while musicOff is
        // 0.
        if (state != SCR_LOGO && state != SCR_RACE_RESULT && state != SCR_CHAMP_RESULT
                && state != SCR_REGION && state != SCR_MODE && state != SCR_NEW
                && state != SCR_RETRY) {
            try {
                if (musicOff == 0) {
                    music.start();
                }
            } catch (Exception ex) {
            }
        }
        // repaint() only queues a paint; transient states such as SCR_SETUP are resolved during
        // that paint.
        repaint();
    }
}
