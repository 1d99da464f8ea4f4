import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// The menu flow: preloader, intro screen, main and pause menus, instructions,
// top scores, car and race-mode selection, race results, score submission and
// country selection. The menu music plays while this canvas is shown.
public final class MenuCanvas extends GameCanvas {

    Crash160 midlet;

    /**
     * The screen shown: 0 preloader, 1 intro, 2 main menu, 3 pause menu, 10 to 16 main-menu
     * screens, 19 to 22 race setup and results, 29 submit, 30 to 33 pause actions, 40 and 41 race
     * start, 60 country selection.
     */
    int state;

    /**
     * 0 plays the menu music; 1 keeps it stopped.
     */
    int soundMuted;
    int menuIndex;

    int loadProgress;            // grows by 5 per paint during the preload bar
    int letterIndex;             // selected letter on the country screen
    int countryIndex;            // selected country within that letter

    /**
     * Ranges from 0 to 3; it is also the car a championship opponent skips.
     */
    int carIndex;
    int modeIndex;

    int score;                   // the final score of the last race

    // All the screen graphics.
    Image championImage;
    Image youWonImage;
    Image youLostImage;
    Image redImage;
    Image blackImage;
    Image fuguLogoImage;
    Image introImage;
    Image pressButtonImage;
    Image menuBackgroundImage;
    Image leftArrowImage;
    Image rightArrowImage;
    Image car1Image;
    Image car1TyreImage;
    Image car2Image;
    Image car2TyreImage;
    Image car3Image;
    Image car3TyreImage;
    Image car4Image;
    Image car4TyreImage;

    Player musicPlayer;

    /**
     * Order matters: index i opens state 10 + i, and the sound toggle rewrites index 2.
     */
    String[] mainMenuItems = {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Fugumobile", "Exit"};
    /**
     * Index i opens state 30 + i.
     */
    String[] pauseMenuItems = {"Continue Game", "New Game", "Main menu", "Exit"};
    String[] raceModes = {"Single Race", "Championship"};

    String[] globalScoreText = {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
    String[] aboutText = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared", "menu of games @", "www.fugumobile.com.", "What r u waiting for?", "Get Hooked!"};
    String[] countryLetters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    String[] submitScoreText = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};

    String[] rulesText = {"Race them, wreck them,", "smash them, they still", "come out standing. Push", "your racer to the limit", "and if you crash, just", "start again. With Crash", "Test Dummies you can be", "sure that you aren't", "breaking any safety", "regulations, so strap", "on your seat belt and", "let the race begin."};
    String[] helpText = {"Select your car and choose", "between a single race mode", "and championship mode.", "Your racer accelerates", "automatically, however, you", "need to press 5 / joystick", "to change gears on time", "(watch the RPM meter). Press", "5 / Joystick again after", "you cross the finishing", "line, to bring your car to", "a halt before it hits the", "wall (watch the Race Map)."};

    String[][] countryNames;     // a per-letter list of countries (plus "other")

    public MenuCanvas(Crash160 midlet) {
        super(false);   // key events are delivered to keyPressed()
        this.midlet = midlet;

        // Load the intro soundtrack as a JSR-135 Player.
        try {
            // The player is only realized here; it starts in resume() or when sound is toggled on.
            // If creation fails, musicPlayer stays null. Every later start() or stop() sits in a
            // try that catches Exception, so the game then runs without music.
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            musicPlayer.realize();
        } catch (IOException ex) {
            System.out.println("" + ex);
        } catch (MediaException ex) {
            ex.printStackTrace();
        }

        // The Fugu logo and the intro splash; everything else is loaded in loadImages().
        try {
            fuguLogoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
        } catch (Exception ex) {
        }

        loadImages();
    }

    // Loads the menu background, arrows, car/tyre sprites, meter cells and
    // result banners, and builds the country list.
    final void loadImages() {
        // All images load in one try block. If one fails, the rest of the block is skipped and
        // those fields stay null, while countryNames below is still built.
        try {
            pressButtonImage = Image.createImage("/pess.png");
            menuBackgroundImage = Image.createImage("/menubg.png");
            leftArrowImage = Image.createImage("/left.png");
            rightArrowImage = Image.createImage("/right.png");
            car1Image = Image.createImage("/car1.png");
            car1TyreImage = Image.createImage("/car1Tyre1.png");
            car2Image = Image.createImage("/car2.png");
            car2TyreImage = Image.createImage("/car2Tyre1.png");
            car3Image = Image.createImage("/car3.png");
            car3TyreImage = Image.createImage("/car3Tyre1.png");
            car4Image = Image.createImage("/car4.png");
            car4TyreImage = Image.createImage("/car4Tyre1.png");
            redImage = Image.createImage("/red.png");
            blackImage = Image.createImage("/black.png");
            youWonImage = Image.createImage("/youWon.png");
            youLostImage = Image.createImage("/youLost.png");
            championImage = Image.createImage("/champion.png");
        } catch (Exception ex) {
        }

        // There is one row per entry of countryLetters, in the same order. The row count must stay
        // 26 because letterIndex indexes both arrays. Every row ends with "other", so no row is
        // empty and countryIndex 0 is always valid; the 'w' and 'x' rows hold only "other".
        countryNames = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"}, {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"}, {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"}, {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
    }

    // ── Cleanup helpers ─────────────────────────────────────

    // Null out the menu images before switching to the race canvas so the
    // garbage collector can reclaim the memory.
    private void releaseImages() {
        fuguLogoImage = null;
        introImage = null;
        pressButtonImage = null;
        menuBackgroundImage = null;
        leftArrowImage = null;
        rightArrowImage = null;
        car1Image = null;
        car1TyreImage = null;
        car2Image = null;
        car2TyreImage = null;
        car3Image = null;
        car3TyreImage = null;
        car4Image = null;
        car4TyreImage = null;
        redImage = null;
        blackImage = null;
        youWonImage = null;
        youLostImage = null;
        championImage = null;
        countryNames = null;
    }

    // Draws a menu list, highlighting the currently-selected item with the selected font.
    private void drawMenuItems(Graphics graphics, String[] items, int selected, int y) {
        // Items are 30 px apart, at x=120 with anchor 20 (TOP|LEFT). Starting from y=80, the
        // seventh main-menu item is drawn at y=264.
        for (int i = 0; i < items.length; ++i) {
            if (i == selected) {
                TextPainter.drawBitmapText(graphics, items[i], 120, y + i * 30 + 4, 20, 0, TextPainter.selectedFont);
            } else {
                TextPainter.drawBitmapText(graphics, items[i], 120, y + i * 30 + 4, 20, 0, TextPainter.normalFont);
            }
        }
    }

    // Draws a block of plain text lines (used by the Rules/Help/About screens).
    private void drawTextLines(Graphics graphics, String[] lines, int x, int y, int lineHeight) {
        for (int i = 0; i < lines.length; ++i) {
            TextPainter.drawText(graphics, lines[i], x, y + i * lineHeight, 20, TextPainter.normalStyle);
        }
    }

    // ── Rendering ────────────────────────────────────────────────

    // Draws the current screen; some states only switch to another state or canvas.
    public final void paint(Graphics graphics) {
        // Several states draw nothing and only act when painted: 12 toggles sound, 16 exits, 30 to
        // 33 redirect, and 40 and 41 switch to the race canvas. Most of advanceScreen() only sets
        // state, so the action happens on a later paint of this canvas.
        switch (state) {

            // ── Preloader ─────────────────────────────────────
            case 0:
                // Fill the whole screen white.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 240, 300);
                // The bar grows 5 px per paint against a 100 px track, so the intro appears after
                // 20 paints. The test below is exact equality, so the step must divide 100 evenly.
                loadProgress += 5;

                // Draw the Fugu logo centred.
                graphics.drawImage(fuguLogoImage, 120, 150, 3);

                // Red background track.
                graphics.setColor(255, 0, 0);
                // The 100 px track at x=70 is centred on the 240 px width (70 + 100 + 70).
                graphics.fillRect(70, 250, 100, 8);

                // Black progress fill; width = loadProgress (grows each frame).
                graphics.setColor(0, 0, 0);
                graphics.fillRect(70, 250, loadProgress, 8);

                // At 100% transition to Intro.
                if (loadProgress == 100) {
                    state = 1;
                    // loadProgress is reset so the bar starts empty if state 0 is shown again.
                    loadProgress = 0;
                    break;
                }
                break;

            // ── Intro ─────────────────────────────────────────
            case 1:
                graphics.drawImage(introImage, 0, 0, 20);
                break;

            // ── Main Menu ─────────────────────────────────────
            case 2:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                drawMenuItems(graphics, mainMenuItems, menuIndex, 80);
                break;

            // ── Pause Menu ────────────────────────────────────
            case 3:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                drawMenuItems(graphics, pauseMenuItems, menuIndex, 80);
                break;

            // ── Rules, or resume a paused race ────────────────
            case 10:
                // State 10 has two roles. When the race canvas has resumeFlag set, painting this
                // state hands control back to the paused race instead of drawing the rules.
                // Pause-menu "Continue Game" reaches it through state 30, while "New Game" (state
                // 31) clears the flag first, so the same state shows the rules.
                if (midlet.raceCanvas.resumeFlag) {
                    // Stop menu music (unless muted), reload race canvas, return to it.
                    try {
                        if (soundMuted == 0) {
                            musicPlayer.stop();
                        }
                    } catch (Exception ex) {
                    }
                    // Menu images are dropped before the race canvas loads its own. After this,
                    // loadImages() must run again before any menu screen is painted, since nearly
                    // every screen draws menuBackgroundImage and state 60 reads countryNames.
                    releaseImages();
                    midlet.raceCanvas.loadImages();
                    midlet.raceCanvas.paused = false;
                    midlet.scoreTask.phase = 1;
                    // resumeFlag is cleared after use, so the next entry to state 10 shows the
                    // rules instead of resuming again.
                    midlet.raceCanvas.resumeFlag = false;
                    midlet.display.setCurrent(midlet.raceCanvas);
                } else {
                    graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                    drawTextLines(graphics, rulesText, 120, 80, 14);
                }
                break;

            // ── Help ──────────────────────────────────────────
            case 11:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                drawTextLines(graphics, helpText, 120, 80, 14);
                break;

            // ── Toggle Sound ──────────────────────────────────
            case 12:
                // soundMuted 0 means music on. The label at mainMenuItems[2] is rewritten to show
                // the new setting, so the toggle must stay at index 2 of the main menu. The state
                // goes back to the main menu and a repaint is requested to draw it.
                if (soundMuted == 0) {
                    soundMuted = 1;
                    mainMenuItems[2] = "Sound OFF";
                    state = 2;
                    repaint();
                    try {
                        musicPlayer.stop();
                    } catch (Exception ex) {
                    }
                } else {
                    soundMuted = 0;
                    mainMenuItems[2] = "Sound ON";
                    state = 2;
                    repaint();
                    try {
                        musicPlayer.start();
                    } catch (Exception ex) {
                    }
                }
                break;

            // ── Top Scores ────────────────────────────────────
            // The top-5 scores, shown as three aligned columns: rank | name | score,
            // each row underlined with a red line.
            case 13: {
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                String[] ranks = {"Top5", "1", "2", "3", "4", "5"};
                // Exactly five entries are read from each score array, so both must hold at least
                // five.
                String[] names = {"Name", midlet.profile.names[0], midlet.profile.names[1], midlet.profile.names[2], midlet.profile.names[3], midlet.profile.names[4]};
                String[] values = {"Score", "" + midlet.profile.scores[0], "" + midlet.profile.scores[1], "" + midlet.profile.scores[2], "" + midlet.profile.scores[3], "" + midlet.profile.scores[4]};

                for (int i = 0; i < names.length; ++i) {
                    // Anchor 17 is TOP|HCENTER, so each column is centred on its x.
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(ranks[i], 67, 78 + i * 30, 17);
                    graphics.drawString(names[i], 115, 78 + i * 30, 17);
                    graphics.drawString(values[i], 172, 78 + i * 30, 17);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(35, 95 + i * 30, 200, 95 + i * 30);
                }
                break;
            }

            // ── Global Scorecard ──────────────────────────────
            case 14:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                drawTextLines(graphics, globalScoreText, 120, 120, 14);
                TextPainter.drawText(graphics, "#Back", 200, 260, 20, TextPainter.normalStyle);
                TextPainter.drawText(graphics, "Continue*", 50, 260, 20, TextPainter.normalStyle);
                break;

            // ── About ─────────────────────────────────────────
            case 15:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                drawTextLines(graphics, aboutText, 120, 80, 14);
                break;

            // ── Exit Game ─────────────────────────────────────
            case 16:
                // Music stops before destroyApp(false) and notifyDestroyed() end the MIDlet.
                try {
                    musicPlayer.stop();
                } catch (Exception ex) {
                }
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;

            // ── Car selection ─────────────────────────────────
            case 19: {
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                TextPainter.drawBitmapText(graphics, "select car", 120, 90, 20, 0, TextPainter.normalFont);

                // Each stat meter is eight cells: red cells filled, black cells empty.
                switch (carIndex) {
                    case 0: {
                        graphics.drawImage(car1Image, 82, 115, 20);         // car body
                        graphics.drawImage(car1TyreImage, 88, 133, 20);     // rear tyre
                        graphics.drawImage(car1TyreImage, 144, 133, 20);    // front tyre
                        graphics.drawImage(rightArrowImage, 177, 120, 20); // → arrow (next car)

                        TextPainter.drawText(graphics, "Engine:", 96, 165, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 165, 20);
                        graphics.drawImage(redImage, 129, 165, 20);
                        graphics.drawImage(redImage, 136, 165, 20);
                        graphics.drawImage(redImage, 143, 165, 20);
                        graphics.drawImage(redImage, 150, 165, 20);
                        graphics.drawImage(redImage, 157, 165, 20);
                        graphics.drawImage(redImage, 164, 165, 20);
                        graphics.drawImage(blackImage, 171, 165, 20);

                        TextPainter.drawText(graphics, "Top Speed:", 86, 180, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 180, 20);
                        graphics.drawImage(redImage, 129, 180, 20);
                        graphics.drawImage(redImage, 136, 180, 20);
                        graphics.drawImage(redImage, 143, 180, 20);
                        graphics.drawImage(redImage, 150, 180, 20);
                        graphics.drawImage(blackImage, 157, 180, 20);
                        graphics.drawImage(blackImage, 164, 180, 20);
                        graphics.drawImage(blackImage, 171, 180, 20);

                        TextPainter.drawText(graphics, "Horsepower:", 82, 195, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 195, 20);
                        graphics.drawImage(redImage, 129, 195, 20);
                        graphics.drawImage(redImage, 136, 195, 20);
                        graphics.drawImage(redImage, 143, 195, 20);
                        graphics.drawImage(redImage, 150, 195, 20);
                        graphics.drawImage(redImage, 157, 195, 20);
                        graphics.drawImage(blackImage, 164, 195, 20);
                        graphics.drawImage(blackImage, 171, 195, 20);
                        break;
                    }
                    case 1: {
                        graphics.drawImage(car2Image, 82, 115, 20);         // car body
                        graphics.drawImage(car2TyreImage, 93, 125, 20);     // rear tyre
                        graphics.drawImage(car2TyreImage, 142, 125, 20);    // front tyre
                        graphics.drawImage(leftArrowImage, 52, 120, 20);   // ← arrow (prev car)
                        graphics.drawImage(rightArrowImage, 177, 120, 20); // → arrow (next car)

                        TextPainter.drawText(graphics, "Engine:", 96, 165, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 165, 20);
                        graphics.drawImage(redImage, 129, 165, 20);
                        graphics.drawImage(redImage, 136, 165, 20);
                        graphics.drawImage(redImage, 143, 165, 20);
                        graphics.drawImage(redImage, 150, 165, 20);
                        graphics.drawImage(blackImage, 157, 165, 20);
                        graphics.drawImage(blackImage, 164, 165, 20);
                        graphics.drawImage(blackImage, 171, 165, 20);

                        TextPainter.drawText(graphics, "Top Speed:", 86, 180, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 180, 20);
                        graphics.drawImage(redImage, 129, 180, 20);
                        graphics.drawImage(redImage, 136, 180, 20);
                        graphics.drawImage(redImage, 143, 180, 20);
                        graphics.drawImage(redImage, 150, 180, 20);
                        graphics.drawImage(blackImage, 157, 180, 20);
                        graphics.drawImage(blackImage, 164, 180, 20);
                        graphics.drawImage(blackImage, 171, 180, 20);

                        TextPainter.drawText(graphics, "Horsepower:", 82, 195, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 195, 20);
                        graphics.drawImage(redImage, 129, 195, 20);
                        graphics.drawImage(redImage, 136, 195, 20);
                        graphics.drawImage(redImage, 143, 195, 20);
                        graphics.drawImage(redImage, 150, 195, 20);
                        graphics.drawImage(redImage, 157, 195, 20);
                        graphics.drawImage(redImage, 164, 195, 20);
                        graphics.drawImage(blackImage, 171, 195, 20);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(car3Image, 82, 115, 20);         // car body
                        graphics.drawImage(car3TyreImage, 96, 130, 20);     // rear tyre
                        graphics.drawImage(car3TyreImage, 141, 130, 20);    // front tyre
                        graphics.drawImage(leftArrowImage, 52, 120, 20);   // ← arrow (prev car)
                        graphics.drawImage(rightArrowImage, 177, 120, 20); // → arrow (next car)

                        TextPainter.drawText(graphics, "Engine:", 96, 165, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 165, 20);
                        graphics.drawImage(redImage, 129, 165, 20);
                        graphics.drawImage(redImage, 136, 165, 20);
                        graphics.drawImage(redImage, 143, 165, 20);
                        graphics.drawImage(redImage, 150, 165, 20);
                        graphics.drawImage(redImage, 157, 165, 20);
                        graphics.drawImage(blackImage, 164, 165, 20);
                        graphics.drawImage(blackImage, 171, 165, 20);

                        TextPainter.drawText(graphics, "Top Speed:", 86, 180, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 180, 20);
                        graphics.drawImage(redImage, 129, 180, 20);
                        graphics.drawImage(redImage, 136, 180, 20);
                        graphics.drawImage(redImage, 143, 180, 20);
                        graphics.drawImage(redImage, 150, 180, 20);
                        graphics.drawImage(redImage, 157, 180, 20);
                        graphics.drawImage(blackImage, 164, 180, 20);
                        graphics.drawImage(blackImage, 171, 180, 20);

                        TextPainter.drawText(graphics, "Horsepower:", 82, 195, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 195, 20);
                        graphics.drawImage(redImage, 129, 195, 20);
                        graphics.drawImage(redImage, 136, 195, 20);
                        graphics.drawImage(redImage, 143, 195, 20);
                        graphics.drawImage(redImage, 150, 195, 20);
                        graphics.drawImage(redImage, 157, 195, 20);
                        graphics.drawImage(blackImage, 164, 195, 20);
                        graphics.drawImage(blackImage, 171, 195, 20);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(car4Image, 82, 115, 20);         // car body
                        graphics.drawImage(car4TyreImage, 93, 129, 20);     // rear tyre
                        graphics.drawImage(car4TyreImage, 145, 129, 20);    // front tyre
                        graphics.drawImage(leftArrowImage, 52, 120, 20);   // ← arrow (prev car)

                        TextPainter.drawText(graphics, "Engine:", 96, 165, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 165, 20);
                        graphics.drawImage(redImage, 129, 165, 20);
                        graphics.drawImage(redImage, 136, 165, 20);
                        graphics.drawImage(redImage, 143, 165, 20);
                        graphics.drawImage(redImage, 150, 165, 20);
                        graphics.drawImage(blackImage, 157, 165, 20);
                        graphics.drawImage(blackImage, 164, 165, 20);
                        graphics.drawImage(blackImage, 171, 165, 20);

                        TextPainter.drawText(graphics, "Top Speed:", 86, 180, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 180, 20);
                        graphics.drawImage(redImage, 129, 180, 20);
                        graphics.drawImage(redImage, 136, 180, 20);
                        graphics.drawImage(redImage, 143, 180, 20);
                        graphics.drawImage(redImage, 150, 180, 20);
                        graphics.drawImage(redImage, 157, 180, 20);
                        graphics.drawImage(redImage, 164, 180, 20);
                        graphics.drawImage(blackImage, 171, 180, 20);

                        TextPainter.drawText(graphics, "Horsepower:", 82, 195, 20, TextPainter.normalStyle);
                        graphics.drawImage(redImage, 122, 195, 20);
                        graphics.drawImage(redImage, 129, 195, 20);
                        graphics.drawImage(redImage, 136, 195, 20);
                        graphics.drawImage(redImage, 143, 195, 20);
                        graphics.drawImage(redImage, 150, 195, 20);
                        graphics.drawImage(redImage, 157, 195, 20);
                        graphics.drawImage(blackImage, 164, 195, 20);
                        graphics.drawImage(blackImage, 171, 195, 20);
                        break;
                    }
                }
            }
            break;

            // ── Pick Race Mode ────────────────────────────────
            case 20:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                drawMenuItems(graphics, raceModes, modeIndex, 100);
                break;

            // ── Single race result ────────────────────────────
            // The result banner plus race time, top speed and score.
            case 21:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);

                // endedFar picks the banner and which pair of race-canvas fields is shown as the
                // race time: bestMinutes.bestSeconds after a win, minutes.seconds after a loss.
                if (midlet.raceCanvas.endedFar) {      // won the race
                    graphics.drawImage(youWonImage, 120, 120, 17);
                    TextPainter.drawText(graphics, "" + midlet.raceCanvas.bestMinutes + "." + midlet.raceCanvas.bestSeconds, 132, 190, 20, TextPainter.normalStyle);
                } else {                                // lost the race
                    graphics.drawImage(youLostImage, 120, 120, 17);
                    TextPainter.drawText(graphics, "" + midlet.raceCanvas.minutes + "." + midlet.raceCanvas.seconds, 132, 190, 20, TextPainter.normalStyle);
                }
                // Display the race time and the racer's top speed
                TextPainter.drawText(graphics, "Race time:", 82, 190, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "secs", 162, 190, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "Top Speed:", 82, 205, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "" + midlet.raceCanvas.topSpeed, 132, 205, 20, TextPainter.normalStyle);
                TextPainter.drawText(graphics, "kmph", 162, 205, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "Score:", 82, 220, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "" + score, 132, 220, 20, TextPainter.normalStyle);
                TextPainter.drawText(graphics, "points", 162, 220, 20, TextPainter.labelStyle);
                break;

            // ── Post-race summary ─────────────────────────────
            // The result banner plus final stats; in championship mode the
            // champion image is shown after the final round.
            case 22:
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);

                // With raceIndex 2, the banner depends on wins and roundIndex, the same
                // tests advanceScreen() uses for state 22. Otherwise endedFar decides, as on
                // screen 21.
                if (midlet.raceCanvas.raceIndex == 2) {
                    if (midlet.raceCanvas.wins > 1) {
                        if (midlet.raceCanvas.roundIndex == 2) {
                            // Final round: result banner plus champion image.
                            graphics.drawImage(youWonImage, 120, 100, 17);
                            graphics.drawImage(championImage, 120, 155, 17);
                        } else {
                            graphics.drawImage(youWonImage, 120, 120, 17);
                        }
                    } else {
                        graphics.drawImage(youLostImage, 120, 120, 17);
                    }
                } else {
                    // Display the result banner image
                    if (midlet.raceCanvas.endedFar) {
                        graphics.drawImage(youWonImage, 120, 120, 17);
                    } else {
                        graphics.drawImage(youLostImage, 120, 120, 17);
                    }
                }

                // Display the race time and the racer's top speed
                TextPainter.drawText(graphics, "Race time:", 82, 190, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "secs", 162, 190, 20, TextPainter.labelStyle);

                if (midlet.raceCanvas.wins >= 1) {
                    TextPainter.drawText(graphics, "" + midlet.raceCanvas.bestMinutes + "." + midlet.raceCanvas.bestSeconds, 132, 190, 20, TextPainter.normalStyle);
                } else {
                    TextPainter.drawText(graphics, "" + midlet.raceCanvas.minutes + "." + midlet.raceCanvas.seconds, 132, 190, 20, TextPainter.normalStyle);
                }

                TextPainter.drawText(graphics, "Top Speed:", 82, 205, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "" + midlet.raceCanvas.topSpeed, 132, 205, 20, TextPainter.normalStyle);
                TextPainter.drawText(graphics, "kmph", 162, 205, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "Score:", 82, 220, 20, TextPainter.labelStyle);
                TextPainter.drawText(graphics, "" + score, 132, 220, 20, TextPainter.normalStyle);
                TextPainter.drawText(graphics, "points", 162, 220, 20, TextPainter.labelStyle);
                break;

            // ── Submit confirmation screen ───────────────────
            case 29: {
                graphics.drawImage(menuBackgroundImage, 0, 0, 20);
                drawTextLines(graphics, submitScoreText, 120, 120, 14);

                TextPainter.drawText(graphics, "#No", 200, 260, 20, TextPainter.normalStyle);
                TextPainter.drawText(graphics, "Yes*", 50, 260, 20, TextPainter.normalStyle);
                break;
            }

            // ── State 30: pause menu "Continue Game" ──────────
            case 30:
                state = 10;           // state 10 resumes the paused race
                break;

            // ── State 31: pause menu "New Game" ───────────────
            case 31:
                // The flag is cleared before the move to state 10, so state 10 shows the rules
                // instead of resuming.
                midlet.raceCanvas.resumeFlag = false;
                state = 10;           // state 10 now shows the rules screen
                break;

            // ── State 32: pause menu "Main menu" ──────────────
            // Return to the main menu, highlighting the first item.
            case 32:
                menuIndex = 0;
                state = 2;
                break;

            // ── State 33: pause menu "Exit" ───────────────────
            case 33:
                state = 16;           // 16: exit the application
                break;

            // ── State 40: start the race ──────────────────────
            // Pick an opponent and switch to the race canvas.
            case 40:
                // This starts a fresh race with a newly picked opponent. State 41 does the same
                // without calling pickOpponent() or clearing resumeFlag.
                releaseImages();
                midlet.raceCanvas.pickOpponent();
                midlet.raceCanvas.loadImages();
                midlet.raceCanvas.paused = false;
                midlet.scoreTask.phase = 1;
                midlet.raceCanvas.resumeFlag = false;
                midlet.display.setCurrent(midlet.raceCanvas);
                break;

            // ── State 41: Back to race canvas ─────────────────
            // Bring back the game canvas without changing the opponent.
            case 41:
                releaseImages();
                midlet.raceCanvas.loadImages();
                midlet.raceCanvas.paused = false;
                midlet.scoreTask.phase = 1;
                midlet.display.setCurrent(midlet.raceCanvas);
                break;

            // ── State 60: country selection ───────────────────
            // Left/right pick the first letter, up/down pick a country
            // starting with that letter.
            case 60: {
                graphics.setColor(233, 233, 233);
                graphics.fillRect(0, 0, 240, 320);
                TextPainter.drawBitmapText(graphics, "select your country", 88, 10, 20, 0, TextPainter.titleFont);
                TextPainter.drawBitmapText(graphics, "{", 10, 30, 20, 0, TextPainter.titleFont);
                TextPainter.drawBitmapText(graphics, "}", 167, 30, 20, 0, TextPainter.titleFont);

                // The alphabet scroller shows 15 letters at a time, 10px apart;
                // past the 15th letter the window scrolls so the selected letter
                // stays in the last slot.
                for (int i = 0; i < 15; ++i) {
                    // The letter row shows 15 of the 26 letters, 10 px apart from x=18. Up to 'o'
                    // (index 14), the row is a to o and the chosen letter is highlighted in place.
                    // Past that, the row shifts by letterIndex - 14 and the chosen letter always
                    // sits in slot 14. For example, letterIndex 20 ('u') shows 'g' to 'u', and
                    // letterIndex 25 shows 'l' to 'z'.
                    if (letterIndex < 15) {
                        if (i == letterIndex) {
                            TextPainter.drawBitmapText(graphics, countryLetters[i], 18 + i * 10, 30, 20, 0, TextPainter.selectedFont);
                        } else {
                            TextPainter.drawBitmapText(graphics, countryLetters[i], 18 + i * 10, 30, 20, 0, TextPainter.titleFont);
                        }
                    } else if (i == 14) {
                        TextPainter.drawBitmapText(graphics, countryLetters[i + (letterIndex - 14)], 18 + i * 10, 30, 20, 0, TextPainter.selectedFont);
                    } else {
                        TextPainter.drawBitmapText(graphics, countryLetters[i + (letterIndex - 14)], 18 + i * 10, 30, 20, 0, TextPainter.titleFont);
                    }
                }

                // Countries for the selected letter, the selected one highlighted.
                for (int j = 0; j < countryNames[letterIndex].length; ++j) {
                    if (j == countryIndex) {
                        TextPainter.drawBitmapText(graphics, countryNames[letterIndex][j], 88, 50 + j * 10, 20, 0, TextPainter.selectedFont);
                    } else {
                        TextPainter.drawBitmapText(graphics, countryNames[letterIndex][j], 88, 50 + j * 10, 20, 0, TextPainter.titleFont);
                    }
                }

                graphics.drawImage(pressButtonImage, 88, 190, 17);
            }
            break;
        }
    }

    // ── Input handling ───────────────────────────────────────────

    public final void keyPressed(int keyCode) {
        // Any exception raised while handling a key is caught here. The key press is then ignored,
        // and the state keeps whatever was set before the throw.
        try {
            switch (getGameAction(keyCode)) {

                case UP:
                case KEY_NUM2:
                    if (state == 2) {          // main menu
                        // Up wraps from the first item to the last; down wraps from the last to
                        // the first.
                        menuIndex = menuIndex <= 0 ? menuIndex + (mainMenuItems.length - 1) : menuIndex - 1;
                    } else if (state == 3) {   // pause menu
                        menuIndex = menuIndex <= 0 ? menuIndex + (pauseMenuItems.length - 1) : menuIndex - 1;
                    } else if (state == 20) {  // mode select (single/championship)
                        modeIndex = modeIndex <= 0 ? modeIndex + (raceModes.length - 1) : modeIndex - 1;
                    } else if (state == 60) {  // country selection
                        // The wrap is within the current letter's list, whose length differs from
                        // letter to letter.
                        countryIndex = countryIndex <= 0 ? countryIndex + (countryNames[letterIndex].length - 1) : countryIndex - 1;
                    }
                    break;

                case LEFT:
                case KEY_NUM4:
                    if (state == 60) {                 // country selection: letter back
                        // Letters wrap between 0 ('a') and 25 ('z'). countryIndex resets to 0
                        // because the new letter's list may be shorter than the old one, and an
                        // index past its end would throw in paint().
                        letterIndex = letterIndex <= 0 ? letterIndex + 25 : letterIndex - 1;
                        countryIndex = 0;
                    } else if (state == 19 && carIndex > 0) {   // car select: previous car
                        carIndex--;
                    }
                    break;

                case RIGHT:
                case KEY_NUM6:
                    if (state == 60) {                 // country selection: letter forward
                        letterIndex = letterIndex >= 25 ? 0 : letterIndex + 1;
                        countryIndex = 0;
                    } else if (state == 19 && carIndex < 3) {   // car select: next car
                        carIndex++;
                    }
                    break;

                case DOWN:
                case KEY_NUM8:
                    if (state == 2) {          // main menu: move selection down
                        menuIndex = menuIndex >= mainMenuItems.length - 1 ? 0 : menuIndex + 1;
                    } else if (state == 3) {   // pause menu
                        menuIndex = menuIndex >= pauseMenuItems.length - 1 ? 0 : menuIndex + 1;
                    } else if (state == 20) {  // mode select
                        modeIndex = modeIndex >= raceModes.length - 1 ? 0 : modeIndex + 1;
                    } else if (state == 60) {  // country selection
                        countryIndex = countryIndex >= countryNames[letterIndex].length - 1 ? 0 : countryIndex + 1;
                    }
                    break;

                case FIRE:
                case KEY_NUM5:
                    advanceScreen();
                    break;

                // Codes 21, -21 and the '*' key count as the left soft key; 22, -22 and the '#'
                // key count as the right one. The '*' and '#' match the "Continue*",
                // "#Back", "Yes*" and "#No" labels drawn on screens 14 and 29.
                default:
                    // Left soft key on the global scorecard: continue to name entry
                    if ((keyCode != 21 || state != 14) && (keyCode != -21 || state != 14) && (keyCode != KEY_STAR || state != 14)) {
                        // Right soft key on the global scorecard: back to the main menu
                        if ((keyCode != 22 || state != 14) && (keyCode != -22 || state != 14) && (keyCode != KEY_POUND || state != 14)) {
                            // Left soft key ("Yes") on the submit screen
                            if ((keyCode != 21 || state != 29) && (keyCode != -21 || state != 29) && (keyCode != KEY_STAR || state != 29)) {
                                // Right soft key ("No") on the submit screen
                                if ((keyCode != 22 || state != 29) && (keyCode != -22 || state != 29) && (keyCode != KEY_POUND || state != 29)) {
                                    // In any other state, the left soft key or '*' acts like fire.
                                    if (keyCode == 21 || keyCode == -21 || keyCode == KEY_STAR) {
                                        advanceScreen();
                                    }
                                } else {
                                    // Back to the main menu unless the score beats an entry of the top 5
                                    if (midlet.profile.scores[0] >= score && midlet.profile.scores[1] >= score && midlet.profile.scores[2] >= score && midlet.profile.scores[3] >= score && midlet.profile.scores[4] >= score) {
                                        state = 2;
                                    } else {
                                        midlet.submitForm.submitted = false;
                                        midlet.display.setCurrent(midlet.submitForm);
                                    }
                                }
                            } else {
                                // "Yes" opens the name form with submitted true. Because of
                                // this flag, the state 60 case in advanceScreen() later shows the
                                // submission form.
                                midlet.submitForm.submitted = true;
                                midlet.display.setCurrent(midlet.submitForm);
                            }
                        } else {
                            state = 2;
                        }
                    } else {
                        try {
                            midlet.globalScores.state = 1;
                            midlet.scoreTask.phase = 2;
                            midlet.display.setCurrent(midlet.globalScores);
                        } catch (Exception ex) {
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    // The "select" forward flow, shared by the fire key and the left soft key.
    private void advanceScreen() {
        switch (state) {

            case 1: // Intro — go to main menu
                state = 2;
                break;

            case 2: // Main Menu selection
                // Menu index i maps onto state 10 + i:
                // Start Game (index 0) -> state 10 = Rules
                // Instructions (index 1) -> state 11 = Help
                // Sound ON/OFF (index 2) -> state 12 = Toggle Sound
                // Top Score (index 3) -> state 13 = Top Scores
                // Global Scorecard (index 4) -> state 14
                // About Fugumobile (index 5) -> state 15
                // Exit (index 6) -> state 16
                state = menuIndex + 10;
                break;

            case 3: // Pause Menu selection
                // Pause item i opens state 30 + i, so the order of pauseMenuItems must match cases
                // 30 to 33.
                state = menuIndex + 30;
                break;

            case 10: // Rules — reset the race values and go to car selection
                // bestSeconds and bestMinutes are shown on the result screens as
                // bestMinutes + "." + bestSeconds, so they start as "4.59" until the race canvas
                // changes them.
                modeIndex = 0;
                midlet.raceCanvas.topSpeed = 0;
                midlet.raceCanvas.bestSeconds = 59;
                midlet.raceCanvas.bestMinutes = 4;
                state = 19;           // proceed to car selection
                break;

            case 11: // Help dismissed
                state = 2;
                break;

            case 13: // Top Scores dismissed
                state = 2;
                break;

            case 15: // About dismissed
                state = 2;
                break;

            case 19: // Pick Car → Pick Race Mode
                state = 20;
                break;

            case 20: // Pick Race Mode → start the race
                state = 40;
                break;

            case 21: // Result → Submit Score confirmation
                state = 29;
                break;

            // The outcome depends on race-canvas counters. When raceIndex is 2 and wins is
            // above 1, a roundIndex below 2 moves on to another round. At 2, the counters reset
            // and the flow goes to score submission. paint() uses the same tests to pick the
            // banner for state 22, so both places must change together.
            case 22: // Post-race: next round, next race, or submit
                if (midlet.raceCanvas.raceIndex == 2) {
                    if (midlet.raceCanvas.wins > 1) {
                        if (midlet.raceCanvas.roundIndex < 2) {
                            // Next championship round against the next car,
                            // skipping the player's own car.
                            midlet.raceCanvas.roundIndex++;
                            midlet.raceCanvas.topSpeed = 0;
                            midlet.raceCanvas.raceIndex = 0;
                            midlet.raceCanvas.wins = 0;
                            // The opponent steps to the next car and skips the player's own.
                            // Example: carIndex 1 with opponentCar 0 gives 1, which is skipped to
                            // 2. carIndex 3 with opponentCar 2 gives 3, then 4, which wraps to 0.
                            midlet.raceCanvas.opponentCar++;
                            if (midlet.raceCanvas.opponentCar == carIndex) {
                                ++midlet.raceCanvas.opponentCar;
                                if (midlet.raceCanvas.opponentCar > 3) {
                                    midlet.raceCanvas.opponentCar = 0;
                                }
                            }
                            midlet.raceCanvas.reset();
                            // State 41 returns to the race without calling pickOpponent(), so the
                            // opponent chosen above is kept.
                            state = 41;
                        } else { // championship finished
                            midlet.raceCanvas.roundIndex = 0;
                            midlet.raceCanvas.opponentCar = 0;
                            state = 29;
                        }
                    } else { // go to submit
                        state = 29;
                    }
                } else if (midlet.raceCanvas.finished) {
                    // reset the per-race gameplay variables and return to the race
                    midlet.raceCanvas.raceIndex++;
                    midlet.raceCanvas.opponentSpeed = 5;
                    midlet.raceCanvas.tyreOffset = -200;
                    midlet.raceCanvas.gear = 0;
                    midlet.raceCanvas.shiftTimer = 0;
                    midlet.raceCanvas.overheatTicks = 0;
                    midlet.raceCanvas.speed = 5;
                    midlet.raceCanvas.scrollX = 0;
                    midlet.raceCanvas.revs = 0;
                    midlet.raceCanvas.engineHeat = 0;
                    midlet.raceCanvas.engineBlown = false;
                    midlet.raceCanvas.heatTicks = 0;
                    midlet.raceCanvas.blownFrame = 0;
                    midlet.raceCanvas.speedTicks = 0;
                    midlet.raceCanvas.shiftTimer = 0;
                    midlet.raceCanvas.gearTick = 0;
                    midlet.raceCanvas.finished = false;
                    midlet.raceCanvas.aiTimer = 0;
                    midlet.raceCanvas.heatBlink = 0;
                    midlet.raceCanvas.bumpTick = 0;
                    midlet.raceCanvas.opponentDistance = 0;
                    midlet.raceCanvas.distance = 0;
                    midlet.raceCanvas.tenths = 0;
                    midlet.raceCanvas.startFrames = 0;
                    midlet.raceCanvas.animTimer = 0;
                    midlet.raceCanvas.crashFrames = 0;
                    midlet.raceCanvas.crashed = false;
                    midlet.raceCanvas.stoppedShort = false;
                    midlet.raceCanvas.endedFar = false;
                    midlet.raceCanvas.previousGear = 0;
                    midlet.raceCanvas.smokeTimer = 0;
                    midlet.raceCanvas.overheating = false;
                    midlet.raceCanvas.decelerating = false;
                    midlet.raceCanvas.racing = false;
                    midlet.raceCanvas.seconds = 0;
                    midlet.raceCanvas.brakeBlink = 0;
                    midlet.raceCanvas.minutes = 0;
                    midlet.raceCanvas.state = 0;
                    state = 41;
                } else {
                    // reset the per-race gameplay variables and return to the race
                    midlet.raceCanvas.raceIndex++;
                    midlet.raceCanvas.wins++;
                    midlet.raceCanvas.opponentSpeed = 5;
                    midlet.raceCanvas.tyreOffset = -200;
                    midlet.raceCanvas.gear = 0;
                    midlet.raceCanvas.shiftTimer = 0;
                    midlet.raceCanvas.overheatTicks = 0;
                    midlet.raceCanvas.speed = 5;
                    midlet.raceCanvas.distance = 0;
                    midlet.raceCanvas.scrollX = 0;
                    midlet.raceCanvas.revs = 0;
                    midlet.raceCanvas.engineHeat = 0;
                    midlet.raceCanvas.heatTicks = 0;
                    midlet.raceCanvas.engineBlown = false;
                    midlet.raceCanvas.blownFrame = 0;
                    midlet.raceCanvas.speedTicks = 0;
                    midlet.raceCanvas.shiftTimer = 0;
                    midlet.raceCanvas.gearTick = 0;
                    midlet.raceCanvas.finished = false;
                    midlet.raceCanvas.previousGear = 0;
                    midlet.raceCanvas.aiTimer = 0;
                    midlet.raceCanvas.heatBlink = 0;
                    midlet.raceCanvas.bumpTick = 0;
                    midlet.raceCanvas.opponentDistance = 0;
                    midlet.raceCanvas.tenths = 0;
                    midlet.raceCanvas.startFrames = 0;
                    midlet.raceCanvas.animTimer = 0;
                    midlet.raceCanvas.crashFrames = 0;
                    midlet.raceCanvas.crashed = false;
                    midlet.raceCanvas.stoppedShort = false;
                    midlet.raceCanvas.endedFar = false;
                    midlet.raceCanvas.smokeTimer = 0;
                    midlet.raceCanvas.overheating = false;
                    midlet.raceCanvas.decelerating = false;
                    midlet.raceCanvas.racing = false;
                    midlet.raceCanvas.seconds = 0;
                    midlet.raceCanvas.brakeBlink = 0;
                    midlet.raceCanvas.minutes = 0;
                    midlet.raceCanvas.state = 0;
                    state = 41;
                }
                break;

            case 60: // Country selected → save the score record
                // Store the chosen country, persist the profile record, then either
                // show the submission form or return to the main menu.
                midlet.submitForm.country = countryNames[letterIndex][countryIndex];
                midlet.submitForm.prepare();
                // The record is the name, the email and the country, each followed by "::". For
                // example, name "AB", email "ab@x.in" and country "India" give
                // "AB::ab@x.in::India::".
                midlet.profile.profileData = midlet.submitForm.playerName + "::" + midlet.submitForm.savedEmail + "::" + midlet.submitForm.country + "::";
                midlet.profile.save();

                // The soft-key handler on screen 29 set this flag: true for "Yes", false for "No".
                if (midlet.submitForm.submitted) {
                    midlet.scoreTask.phase = 3;
                    midlet.submitPoints.show(midlet.submitForm.submission, midlet.submitForm.playerName);
                    midlet.display.setCurrent(midlet.submitPoints);
                } else {
                    state = 2; // saved locally only — return to main menu
                }
                break;
        }
    }

    // ── Resume ───────────────────────────────────────────────────

    // Restarts the menu music (unless muted or on a screen without music) and repaints.
    public final void resume() {
        // No music plays on the preloader, the two race-result screens or country selection. Every
        // other state restarts it when sound is on.
        if (state != 0 && state != 21 && state != 22 && state != 60) {
            try {
                if (soundMuted == 0) {
                    musicPlayer.start();
                }
            } catch (Exception ex) {
            }
        }
        repaint();
    }
}
