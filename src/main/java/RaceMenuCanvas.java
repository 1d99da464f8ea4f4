/*
 * Runs the game's menu, information and result screens on one canvas: a splash progress bar, an
 * intro picture, the main and in-game menus, text pages, a top-five table, car and mode pickers,
 * race result pages, a score submission prompt and a country picker. The integer screenState picks
 * what paint draws. keyPressed moves the menu and picker indexes and sends the select key to
 * advance, which sets the next screenState. Several paint cases also change screenState or hand
 * the display to other screens, so drawing and navigation are interleaved. Starting a race drops
 * the menu art through releaseImages and passes control to midlet.mainScreen, and advance resets
 * many mainScreen fields between races of a series. One MIDI player, created in the constructor,
 * is stopped or started as sound is toggled, a race starts, the app exits or resume runs.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Extends GameCanvas so key presses arrive through keyPressed and drawing goes through paint. All
 * navigation state lives in the package-visible fields below, which paint and advance read
 * together with the midlet's other screens.
 */
public final class RaceMenuCanvas extends GameCanvas {
	//~ Fields

	CrashM2 midlet;
	/**
	 * Current screen code: 0 splash bar, 1 intro, 2 main menu, 3 in-game menu, 10 to 16 the main
	 * menu choices, 19 car picker, 20 mode picker, 21 and 22 result pages, 29 submit prompt, 30 to
	 * 33 the in-game menu choices, 40 and 41 race start, 60 country picker.
	 */
	int screenState;
	/**
	 * 0 means music on and 1 means muted; only the state 12 toggle in paint changes it.
	 */
	int soundMuted;
	/**
	 * Highlighted row, shared by mainMenuItems and gameMenuItems; UP and DOWN wrap it at both ends
	 * of whichever menu is showing.
	 */
	int menuIndex;
	/**
	 * Width in pixels of the dark part of the splash bar; it grows by 5 per paint of state 0 and
	 * is reset to 0 at 100.
	 */
	int loadProgress;
	/**
	 * Letter group from 0 to 25, used as an index into both countryNames and letterItems.
	 */
	int countryIndex;
	/**
	 * Row within countryNames[countryIndex]; it is reset to 0 whenever the letter changes, so it
	 * stays inside a shorter group.
	 */
	int regionIndex;
	/**
	 * Chosen car from 0 to 3, clamped rather than wrapped by LEFT and RIGHT; advance also compares
	 * it with mainScreen.opponentCar.
	 */
	int carIndex;
	int modeIndex;
	/**
	 * Shown on the result pages and compared with the five stored top scores when the player
	 * declines to submit.
	 */
	int score;
	Image logoImage;
	Image introImage;
	Image pressImage;
	Image backgroundImage;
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
	Image barFullImage;
	Image barEmptyImage;
	Image winImage;
	Image loseImage;
	Image championImage;
	/**
	 * Stays null if creation fails; every later call on it sits inside a catch block that discards
	 * the exception.
	 */
	Player midiPlayer;
	/**
	 * Order matters: advance maps row i to screen state 10 + i, and entry 2 is rewritten by the
	 * sound toggle.
	 */
	String[] mainMenuItems        =
	{
		"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Brightfin", "Exit"
	};
	/**
	 * Row i maps to screen state 30 + i in advance.
	 */
	String[] gameMenuItems        = { "Continue Game", "New Game", "Main menu", "Exit" };
	/**
	 * Drawn on state 20 with modeIndex highlighted; select then goes to state 40.
	 */
	String[] modeItems            = { "Single Race", "Championship" };
	String[] scorecardInfoLines   = { "Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility" };
	String[] introTextLines       =
	{
		"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared",
		"menu of games @", "www.brightfin.example.", "What r u waiting for?", "Get Hooked!"
	};
	/**
	 * Twenty-six letters in the same order as the countryNames groups, so one countryIndex selects
	 * both the strip letter and the list.
	 */
	String[] letterItems          =
	{
		"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y",
		"z"
	};
	String[] submitInfoLines      =
	{
		"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ",
		"networks and handset", "compatibility.)"
	};
	String[] instructionsLines    =
	{
		"Race them, wreck them,", "smash them, they still", "come out standing. Push", "your racer to the limit",
		"and if you crash, just", "start again. With Crash", "Test Dummies you can be", "sure that you aren't",
		"breaking any safety", "regulations, so strap", "on your seat belt and", "let the race begin."
	};
	String[] driveInstructionLines =
	{
		"Select your car and choose", "between a single race mode", "and championship mode.", "Your racer accelerates",
		"automatically, however, you", "need to press 5 / joystick", "to change gears on time", "(watch the RPM meter). Press",
		"5 / Joystick again after", "you cross the finishing", "line, to bring your car to", "a halt before it hits the",
		"wall (watch the Race Map)."
	};

	/**
	 * Built by loadImages and set to null by releaseImages, so state 60 needs loadImages to have
	 * run since the last release.
	 */
	String[][] countryNames;

	// VSERV declarations
	static Hashtable vservConfigHashTable;

	//~ Methods

	public RaceMenuCanvas(CrashM2 midlet)
	{
		// Passing false keeps normal key events flowing to keyPressed instead of suppressing them
		// for getKeyStates polling.
		super(false);
		this.midlet = midlet;

		try
		{
			// The player is realized here so later start calls begin from a realized player; if
			// either step throws, the error is printed or traced and construction goes on.
			this.midiPlayer = Manager.createPlayer(
				    this.getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
			this.midiPlayer.realize();
		} catch (IOException iOException)
		{
			System.out.println("" + iOException);
		} catch (MediaException ex)
		{
			ex.printStackTrace();
		}

		// The logo and intro pictures are loaded only here, not in loadImages; a failure leaves
		// them null with no message.
		try
		{
			// loads images data
			logoImage = Image.createImage("/fuguLogo.png");
			introImage = Image.createImage("/intro.png");
		} catch (Exception exception)
		{
		}

		// Loads the remaining menu art and builds countryNames.
		loadImages();
	}

	/**
	 * All images load inside one try block, so the first failing load skips every load after it
	 * and leaves those fields null. The country table is then built regardless. Running it again
	 * refills what releaseImages cleared, except logoImage and introImage.
	 */
	final void loadImages()
	{
		try
		{
			// loads images data
			pressImage = Image.createImage("/pess.png");
			backgroundImage = Image.createImage("/menubg.png");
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
			barFullImage = Image.createImage("/red.png");
			barEmptyImage = Image.createImage("/black.png");
			winImage = Image.createImage("/youWon.png");
			loseImage = Image.createImage("/youLost.png");
			championImage = Image.createImage("/champion.png");
		} catch (Exception exception7)
		{
		}

		/**
		 * Country names grouped by initial letter, from A to Z
		 */
		countryNames =
		new String[][] {
			// A
			{
				"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"
			},
			// B
			{
				"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"
			},
			// C
			{
				"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"
			},
			// D
			{
				"Denmark", "other"
			},
			// E
			{
				"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"
			},
			// F
			{
				"Finland", "France", "other"
			},
			// G
			{
				"Germany", "Ghana", "Greece", "other"
			},
			// H
			{
				"Hong Kong", "Hungary", "other"
			},
			// I
			{
				"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"
			},
			// J
			{
				"Jamaica", "Japan", "Jordan", "other"
			},
			// K
			{
				"Kazakhstan", "Kenya", "Kuwait", "other"
			},
			// L
			{
				"Latvia", "Lebanon", "Libya", "Lithuania", "other"
			},
			// M
			{
				"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"
			},
			// N
			{
				"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"
			},
			// O
			{
				"Oman", "other"
			},
			// P
			{
				"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"
			},
			// Q
			{
				"Qatar", "other"
			},
			// R
			{
				"Romania", "Russia", "other"
			},
			// S
			{
				"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden",
				"Switzerland", "Syria", "other"
			},
			// T
			{
				"Taiwan", "Tanzania", "Thailand", "Turkey", "other"
			},
			// U
			{
				"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"
			},
			// V
			{
				"Venezuela", "Vietnam", "other"
			},
			// W
			{
				"other"
			},
			// X
			{
				"other"
			},
			// Y
			{
				"Yemen", "other"
			},
			// Z
			{
				"Zambia", "Zimbabwe", "other"
			},
		};
	}

	/**
	 * Drops every image reference and the country table so they can be garbage collected before a
	 * race. Any menu screen painted afterwards needs loadImages to run first, and even that does
	 * not restore logoImage or introImage.
	 */
	private void releaseImages()
	{
		this.logoImage = null;
		this.introImage = null;
		this.pressImage = null;
		this.backgroundImage = null;
		this.leftArrowImage = null;
		this.rightArrowImage = null;
		this.car1Image = null;
		this.car1TyreImage = null;
		this.car2Image = null;
		this.car2TyreImage = null;
		this.car3Image = null;
		this.car3TyreImage = null;
		this.car4Image = null;
		this.car4TyreImage = null;
		this.barFullImage = null;
		this.barEmptyImage = null;
		this.winImage = null;
		this.loseImage = null;
		this.championImage = null;
		this.countryNames = null;
	}

	/**
	 * Draws one row every 16 pixels at x 88, with selectedFont for the highlighted row. For
	 * example, the main menu with y 70 puts row 0 at 74 and row 6 at 170. The value 20 equals
	 * Graphics.TOP | Graphics.LEFT.
	 */
	private void drawMenuItems(Graphics g, String[] items, int selectedIndex, int y)
	{
		for (int index = 0; index < items.length; index++)
		{
			if (index == selectedIndex)
			{
				Settings.drawText(g, items[index], 88, y + (16 * index) + 4, 20, 0, Settings.selectedFont);
			} else
			{
				Settings.drawText(g, items[index], 88, y + (16 * index) + 4, 20, 0, Settings.menuFont);
			}
		}
	}

	/**
	 * Draws each line in valueFont at x, moving down lineSpacing pixels per line. For example, the
	 * 12 instruction lines from 60 with spacing 11 end at y 181.
	 */
	private void drawLines(Graphics g, String[] lines, int x, int startY, int lineSpacing)
	{
		for (int index = 0; index < lines.length; ++index)
		{
			Settings.drawLabel(g, lines[index], x, startY + index * lineSpacing, 20, Settings.valueFont);
		}
	}

	/**
	 * Each paint draws the screen for screenState. Some cases also change state (0, 12, 30 to 33)
	 * or hand the display to mainScreen (10, 40, 41). Cases 30 to 33 draw nothing, so the new
	 * state appears only on the next paint. Unlisted codes fall to default and draw nothing.
	 */
	public final void paint(Graphics graphics)
	{
		switch (screenState)
		{
		case 0:

			// Clears a 178 by 208 area in white before the logo and bar.
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, 178, 208);
			// The bar grows 5 pixels on every paint of this state, so it fills after 20 paints.
			this.loadProgress += 5;
			graphics.drawImage(this.logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setColor(0xff0000);
			graphics.fillRect(39, 194, 100, 8);
			graphics.setColor(0x000000);
			graphics.fillRect(39, 194, this.loadProgress, 8);

			// The equality test works because steps of 5 from 0 reach exactly 100.
			if (this.loadProgress == 100)
			{
				// Get next screen ready
				this.screenState = 1;
				this.loadProgress = 0;

			}
			break;
		case 1:
			// The intro stays up until the select key, which advance turns into state 2.
			graphics.drawImage(this.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Menu rows start at y 70 with the current menuIndex highlighted.
			this.drawMenuItems(graphics, this.mainMenuItems, this.menuIndex, 70);
			break;
		case 3:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.drawMenuItems(graphics, this.gameMenuItems, this.menuIndex, 70);
			break;
		default:
			break;
		case 10:

			// When mainScreen has set readyToPlay, state 10 starts the race at once instead of
			// showing the instructions.
			if (this.midlet.mainScreen.readyToPlay)
			{
				try
				{
					// Music is stopped only when it is playing, that is when soundMuted is 0.
					if (this.soundMuted == 0)
					{
						this.midiPlayer.stop();
					}
				} catch (Exception soundException)
				{

					// error stopping sound
				}
				// Images are released before startRace and before mainScreen becomes current, so
				// the menu art is freed as soon as the race takes over.
				this.releaseImages();

				this.midlet.mainScreen.startRace();
				this.midlet.mainScreen.paused = false;
				// Sets refreshTask.activeScreen to 1, the same value cases 40 and 41 set when they
				// switch to mainScreen.
				this.midlet.refreshTask.activeScreen = 1;

				this.midlet.mainScreen.readyToPlay = false;
				this.midlet.display.setCurrent(midlet.mainScreen);

			} else
			{

				graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				// Shown when the game is not ready to play; select then goes to car selection
				// through advance case 10.
				this.drawLines(graphics, this.instructionsLines, 90, 60, 11);
			}
			break;
		case 11:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The spacing is 10 here so the 13 lines fit between y 60 and 180.
			this.drawLines(graphics, this.driveInstructionLines, 90, 60, 10);
			break;
		case 12:
			// Both branches set state 2 and request a repaint, so state 12 itself is never drawn;
			// the menu returns with entry 2 naming the new setting.
			if (this.soundMuted == 0)
			{
				this.soundMuted = 1;
				this.mainMenuItems[2] = "Sound OFF";
				this.screenState = 2;
				this.repaint();
				try
				{
					this.midiPlayer.stop();
				} catch (Exception soundException)
				{
					// Sound stop error
				}

			} else
			{
				this.soundMuted = 0;
				this.mainMenuItems[2] = "Sound ON";
				this.screenState = 2;
				this.repaint();
				try
				{
					this.midiPlayer.start();
				} catch (Exception soundException)
				{
					// Sound start error
				}

			}
			break;
		case 13:
			/* Displays top 5 scores */

			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Score table headings
			String[] arrayRank = {
				"Top5", "1", "2", "3", "4", "5"
			};
			// Row 0 holds the headings; the next five rows need dataStore.names and
			// dataStore.scores to hold at least five entries each.
			String[] arrayName = {
				"Name", this.midlet.dataStore.names[0], this.midlet.dataStore.names[1], this.midlet.dataStore.names[2],
				    this.midlet.dataStore.names[3], this.midlet.dataStore.names[4]
			};
			String[] arrayScore = {
				"Score", this.midlet.dataStore.scores[0] + "", this.midlet.dataStore.scores[1] + "", this.midlet.dataStore.scores[2] + "",
				    this.midlet.dataStore.scores[3] + "", this.midlet.dataStore.scores[4] + ""
			};

			// Paints table
			for (int index = 0; index < arrayName.length; index++)
			{
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				graphics.setColor(255, 255, 255);

				// Columns sit at x 35, 70 and 140 and are centred horizontally. Row i is at y 77 +
				// 20i with a red rule at 95 + 20i below it, so the last row is at 177 and its rule
				// at 195.
				graphics.drawString(arrayRank[index], 35, 77 + index * 20, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(arrayName[index], 70, 77 + index * 20, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(arrayScore[index], 140, 77 + index * 20, Graphics.TOP | Graphics.HCENTER);

				graphics.setColor(0xff0000);
				graphics.drawLine(10, 95 + index * 20, 165, 95 + index * 20);
			}
			break;
		case 14:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.drawLines(graphics, this.scorecardInfoLines, 88, 90, 12);
			// The "#" and "*" hints match the KEY_POUND and KEY_STAR tests for state 14 in
			// keyPressed.
			Settings.drawLabel(graphics, "#Back", 150, 190, 20, Settings.valueFont);
			Settings.drawLabel(graphics, "Continue*", 40, 190, 20, Settings.valueFont);
			break;
		case 15:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.drawLines(graphics, this.introTextLines, 88, 80, 12);
			break;
		case 16:
			/* Calls end advert */

			try
			{
				// turns off game sound if any
				this.midiPlayer.stop();
			} catch (Exception soundException)
			{
				// Sound stop error
			}
			// Order here: music stops, then destroyApp(false), then the table is built and
			// showAtEnd runs.
			this.midlet.destroyApp(false);

			// Shows the closing advert
			vservConfigHashTable = new Hashtable();
			// These entries are passed unchanged to VSERV_BCI_CLASS_000; each paint of this state
			// replaces the static table with a new one.
			vservConfigHashTable.put("showAt", "both");
			vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
			vservConfigHashTable.put("categoryId", "22");
			vservConfigHashTable.put("viewMandatory_end", "true");
			VSERV_BCI_CLASS_000 vserv = new VSERV_BCI_CLASS_000(this.midlet, vservConfigHashTable);

			vserv.showAtEnd();
			break;
		case 19:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			Settings.drawText(graphics, "select car", 88, 65, 20, 0, Settings.menuFont);
			// Each car shows its body, two tyre images, arrows for the directions still open, and
			// three stat rows.
			switch (this.carIndex)
			{
			case 0:
				graphics.drawImage(this.car1Image, 50, 90, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car1TyreImage, 56, 108, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car1TyreImage, 112, 108, Graphics.TOP | Graphics.LEFT);
				// Car 0 has no left arrow and car 3 has no right arrow, matching the clamp on
				// carIndex in keyPressed.
				graphics.drawImage(this.rightArrowImage, 145, 95, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Engine:", 64, 140, 20, Settings.valueFont);
				// Each stat row has eight slots 7 pixels apart, from x 90 to 139. Car 0 fills 7
				// engine, 5 top speed and 6 horsepower slots.
				graphics.drawImage(this.barFullImage, 90, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 132, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 140, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Top Speed:", 54, 155, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 125, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 155, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Horsepower:", 50, 170, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 170, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				// Car 1 fills 5 engine, 5 top speed and 7 horsepower slots.
				graphics.drawImage(this.car2Image, 50, 90, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car2TyreImage, 61, 100, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car2TyreImage, 110, 100, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.leftArrowImage, 20, 95, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.rightArrowImage, 145, 95, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Engine:", 64, 140, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 125, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 140, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Top Speed:", 54, 155, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 125, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 155, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Horsepower:", 50, 170, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 132, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 170, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				// Car 2 fills 6 slots in each of the three rows.
				graphics.drawImage(this.car3Image, 50, 90, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car3TyreImage, 64, 105, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car3TyreImage, 109, 105, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.leftArrowImage, 20, 95, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.rightArrowImage, 145, 95, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Engine:", 64, 140, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 140, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Top Speed:", 54, 155, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 155, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Horsepower:", 50, 170, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 170, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				// Car 3 fills 5 engine, 7 top speed and 6 horsepower slots.
				graphics.drawImage(this.car4Image, 50, 90, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car4TyreImage, 61, 104, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.car4TyreImage, 113, 104, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.leftArrowImage, 20, 95, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Engine:", 64, 140, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 125, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 140, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 140, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Top Speed:", 54, 155, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 132, 155, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 155, Graphics.TOP | Graphics.LEFT);
				Settings.drawLabel(graphics, "Horsepower:", 50, 170, 20, Settings.valueFont);
				graphics.drawImage(this.barFullImage, 90, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 97, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 104, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 111, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 118, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barFullImage, 125, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 132, 170, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.barEmptyImage, 139, 170, Graphics.TOP | Graphics.LEFT);
				break;
			}
			break;
		case 20:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The mode rows start lower, at y 100, with modeIndex highlighted.
			this.drawMenuItems(graphics, this.modeItems, this.modeIndex, 100);
			break;
		case 21:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// On this result page playerWon picks both the picture and the time shown:
			// timeSeconds.timeFraction for a win, raceSeconds.raceFraction for a loss.
			if (this.midlet.mainScreen.playerWon)
			{
				graphics.drawImage(this.winImage, 88, 80, Graphics.HCENTER | Graphics.TOP);
				Settings.drawLabel(graphics, "" + this.midlet.mainScreen.timeSeconds + "." + this.midlet.mainScreen.timeFraction, 100, 150, 20, Settings.valueFont);
			} else
			{
				graphics.drawImage(this.loseImage, 88, 80, Graphics.HCENTER | Graphics.TOP);
				Settings.drawLabel(graphics, "" + this.midlet.mainScreen.raceSeconds + "." + this.midlet.mainScreen.raceFraction, 100, 150, 20, Settings.valueFont);
			}
			// Labels sit at x 60 and units at x 130, with values drawn between them at x 100.
			Settings.drawLabel(graphics, "Race time:", 60, 150, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "secs", 130, 150, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "Top Speed:", 60, 165, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "" + this.midlet.mainScreen.topSpeed, 100, 165, 20, Settings.valueFont);
			Settings.drawLabel(graphics, "kmph", 130, 165, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "Score:", 60, 180, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "" + this.score, 100, 180, 20, Settings.valueFont);
			Settings.drawLabel(graphics, "points", 130, 180, 20, Settings.labelFont);
			break;
		case 22:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// When raceNumber is 2 the page reflects the series through racesWon rather than the
			// last race's playerWon.
			if (this.midlet.mainScreen.raceNumber == 2)
			{

				if (this.midlet.mainScreen.racesWon > 1)
				{
					graphics.drawImage(this.winImage, 88, 80, Graphics.HCENTER | Graphics.TOP);
					// The champion picture appears only under the win picture and only when
					// championshipRound is 2.
					if (this.midlet.mainScreen.championshipRound == 2)
					{
						graphics.drawImage(this.championImage, 88, 120, Graphics.HCENTER | Graphics.TOP);
					}
				} else
				{
					graphics.drawImage(this.loseImage, 88, 80, Graphics.HCENTER | Graphics.TOP);
				}
			} else
			{
				if (this.midlet.mainScreen.playerWon)
				{
					graphics.drawImage(this.winImage, 88, 80, Graphics.HCENTER | Graphics.TOP);
				} else
				{
					graphics.drawImage(this.loseImage, 88, 80, Graphics.HCENTER | Graphics.TOP);
				}
			}

			Settings.drawLabel(graphics, "Race time:", 60, 150, 20, Settings.labelFont);
			// The time source here follows racesWon, not playerWon: at least one win shows
			// timeSeconds.timeFraction.
			if (this.midlet.mainScreen.racesWon >= 1)
			{
				Settings.drawLabel(graphics, "" + this.midlet.mainScreen.timeSeconds + "." + this.midlet.mainScreen.timeFraction, 100, 150, 20, Settings.valueFont);
			} else
			{
				Settings.drawLabel(graphics, "" + this.midlet.mainScreen.raceSeconds + "." + this.midlet.mainScreen.raceFraction, 100, 150, 20, Settings.valueFont);
			}
			Settings.drawLabel(graphics, "secs", 130, 150, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "Top Speed:", 60, 165, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "" + this.midlet.mainScreen.topSpeed, 100, 165, 20, Settings.valueFont);
			Settings.drawLabel(graphics, "kmph", 130, 165, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "Score:", 60, 180, 20, Settings.labelFont);
			Settings.drawLabel(graphics, "" + this.score, 100, 180, 20, Settings.valueFont);
			Settings.drawLabel(graphics, "points", 130, 180, 20, Settings.labelFont);
			break;
		case 29:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The "*" key (Yes) and the "#" key (No) are handled for state 29 in the default
			// branch of keyPressed.
			this.drawLines(graphics, this.submitInfoLines, 88, 80, 12);
			Settings.drawLabel(graphics, "#No", 150, 190, 20, Settings.valueFont);
			Settings.drawLabel(graphics, "Yes*", 30, 190, 20, Settings.valueFont);
			break;
		case 30:
			// Continue goes to state 10, which starts the race at once if readyToPlay is still set
			// and otherwise shows the instructions.
			this.screenState = 10;
			break;
		case 31:
			// New Game clears readyToPlay so state 10 shows the instructions and the player goes
			// through car and mode selection again.
			this.midlet.mainScreen.readyToPlay = false;
			this.screenState = 10;
			break;
		case 32:
			// The highlight returns to the first row so menuIndex stays valid for the longer main
			// menu.
			this.menuIndex = 0;
			this.screenState = 2;
			break;
		case 33:
			// Exit uses the same path as the main menu Exit entry.
			this.screenState = 16;
			break;
		case 40:
			// Reached from mode selection; resetGame runs before startRace, so the race starts
			// from a fresh game.
			this.releaseImages();

			this.midlet.mainScreen.resetGame();
			this.midlet.mainScreen.startRace();
			this.midlet.mainScreen.paused = false;
			this.midlet.refreshTask.activeScreen = 1;

			this.midlet.mainScreen.readyToPlay = false;

			this.midlet.display.setCurrent(this.midlet.mainScreen);
			break;
		// Used between races of a series: startRace runs without resetGame, so mainScreen keeps
		// the counters that advance has just set.
		case 41:
			this.releaseImages();

			this.midlet.mainScreen.startRace();
			this.midlet.mainScreen.paused = false;
			this.midlet.refreshTask.activeScreen = 1;

			this.midlet.display.setCurrent(this.midlet.mainScreen);
			break;
		case 60:
			// Clears 240 by 320 in light grey, a larger area than the splash clear.
			graphics.setColor(0xe9e9e9);
			graphics.fillRect(0, 0, 240, 320);
			Settings.drawText(graphics, "select your country", 88, 10, 20, 0, Settings.darkFont);
			Settings.drawText(graphics, "{", 10, 30, 20, 0, Settings.darkFont);
			Settings.drawText(graphics, "}", 167, 30, 20, 0, Settings.darkFont);

			// The letter strip has 15 slots at x 18 + 10i between the braces. For countryIndex
			// below 15 it shows letters a to o and highlights slot countryIndex.
			for (int index = 0; index < 15; index++)
			{
				if (this.countryIndex < 15)
				{
					if (index == this.countryIndex)
					{
						Settings.drawText(graphics, this.letterItems[index], 18 + index * 10, 30, 20, 0, Settings.selectedFont);
					} else
					{
						Settings.drawText(graphics, this.letterItems[index], 18 + (index) * 10, 30, 20, 0, Settings.darkFont);
					}
				} else
				{
					// at end of array
					if (index == 14)
					{
						// From 15 on, the window slides so the chosen letter sits in the last
						// slot. For countryIndex 20, slots show letters 6 to 20 (g to u) and slot
						// 14 is u.
						Settings.drawText(graphics, this.letterItems[index + (countryIndex - 14)], 18 + index * 10, 30, 20, 0, Settings.selectedFont);
					} else
					{
						Settings.drawText(graphics, this.letterItems[index + (countryIndex - 14)], 18 + (index) * 10, 30, 20, 0, Settings.darkFont);
					}
				}
			}

			// Rows are 10 pixels apart from y 50, so the longest group (12 entries) ends at y 160.
			for (int index = 0; index < this.countryNames[this.countryIndex].length; index++)
			{
				if (index == this.regionIndex)
				{
					Settings.drawText(graphics, this.countryNames[this.countryIndex][index], 88, 50 + index * 10, 20, 0, Settings.selectedFont);
				} else
				{
					Settings.drawText(graphics, this.countryNames[this.countryIndex][index], 88, 50 + index * 10, 20, 0, Settings.darkFont);
				}
			}
			graphics.drawImage(this.pressImage, 88, 190, Graphics.HCENTER | Graphics.TOP);
			break;
		}
	}

	/**
	 * getGameAction maps the key to a game action. Keys matching no listed action fall to default,
	 * where raw codes pick soft-key behaviour for states 14 and 29. Any exception thrown while
	 * handling a key is discarded, leaving the changes made before the throw.
	 */
	public final void keyPressed(int keyCode)
	{
		try
		{
			switch (this.getGameAction(keyCode))
			{
			case UP: // previous entry
			case KEY_NUM2:
				if (this.screenState == 2)
				{
					// Wraps from the top row to the last. For example, main menu row 0 becomes 0 +
					// (7 - 1) = 6.
					this.menuIndex = this.menuIndex <= 0 ? this.menuIndex + (this.mainMenuItems.length - 1) : this.menuIndex - 1;
				} else if (this.screenState == 3)
				{
					this.menuIndex = this.menuIndex <= 0 ? this.menuIndex + (this.gameMenuItems.length - 1) : this.menuIndex - 1;
				} else if (this.screenState == 20)
				{
					this.modeIndex = this.modeIndex <= 0 ? this.modeIndex + (this.modeItems.length - 1) : this.modeIndex - 1;
				}

				else if (screenState == 60)
				{
					// The wrap uses the length of the current letter group, so group D (2 entries)
					// wraps between rows 0 and 1.
					this.regionIndex = regionIndex <= 0 ? regionIndex + (countryNames[countryIndex].length - 1) : regionIndex - 1;
				}

				break;

			case LEFT: // jump to previous letter
			case KEY_NUM4:
				if (screenState == 60)
				{
					// Letters wrap from 0 (a) to 25 (z); resetting regionIndex keeps it inside the
					// new group.
					countryIndex = countryIndex <= 0 ? countryIndex + 25 : countryIndex - 1;
					regionIndex = 0;
				} else if (this.screenState == 19)
				{
					// Cars do not wrap: LEFT stops at car 0 and RIGHT at car 3.
					if (this.carIndex > 0)
					{
						this.carIndex--;
					}
				}
				break;
			case RIGHT: // jump to next letter
			case KEY_NUM6:
				if (screenState == 60)
				{
					countryIndex = countryIndex >= 25 ? 0 : countryIndex + 1;
					regionIndex = 0;
				} else if (this.screenState == 19)
				{
					if (this.carIndex < 3)
					{
						this.carIndex++;
					}
				}
				break;

			case DOWN: // next entry
			case KEY_NUM8:
				if (this.screenState == 2)
				{
					this.menuIndex = this.menuIndex >= this.mainMenuItems.length - 1 ? 0 : this.menuIndex + 1;
				} else if (this.screenState == 3)
				{
					this.menuIndex = this.menuIndex >= this.gameMenuItems.length - 1 ? 0 : this.menuIndex + 1;
				} else if (this.screenState == 20)
				{
					this.modeIndex = this.modeIndex >= this.modeItems.length - 1 ? 0 : this.modeIndex + 1;
				}

				else if (screenState == 60)
				{
					regionIndex = regionIndex >= countryNames[countryIndex].length - 1 ? 0 : regionIndex + 1;
				}

				break;

			// The select key always goes to advance, which ignores states it has no case for.
			case FIRE: // selection used for the menus
			case KEY_NUM5:
				this.advance();
				break;
			default:
				// 21 and -21 are left soft key codes, 22 and -22 right soft key codes
				if (keyCode == 21 && this.screenState == 14 || keyCode == -21 && this.screenState == 14
				    || keyCode == KEY_STAR && this.screenState == 14)
				{
					try
					{
						// detailScreen.state is set to 1 and refreshTask.activeScreen to 2 before
						// detailScreen becomes current.
						this.midlet.detailScreen.state = 1;
						this.midlet.refreshTask.activeScreen = 2;

						this.midlet.display.setCurrent(this.midlet.detailScreen);
					} catch (Exception exp)
					{
						// Screen load error
					}

				} else if (keyCode == 22 && this.screenState == 14 || keyCode == -22 && this.screenState == 14
				    || keyCode == KEY_POUND && this.screenState == 14)
				{
					this.screenState = 2;

				} else if (keyCode == 21 && this.screenState == 29 || keyCode == -21 && this.screenState == 29
				    || keyCode == KEY_STAR && this.screenState == 29)
				{
					// Choosing Yes marks the score for submission before adScreen is shown;
					// advance case 60 reads this flag later.
					this.midlet.adScreen.submitScore = true;
					this.midlet.display.setCurrent(this.midlet.adScreen);
				} else if (keyCode == 22 && this.screenState == 29 || keyCode == -22 && this.screenState == 29
				    || keyCode == KEY_POUND && this.screenState == 29)
				{
					// Back to the main menu when the score beats none of the top five
					if (this.midlet.dataStore.scores[0] >= this.score && this.midlet.dataStore.scores[1] >= this.score
					    && this.midlet.dataStore.scores[2] >= this.score && this.midlet.dataStore.scores[3] >= this.score
					    && this.midlet.dataStore.scores[4] >= this.score)
					{
						this.screenState = 2;
						return;
					}
					// Example: with stored scores 900, 700, 500, 300 and 100, a score of 100 goes
					// back to the menu because every entry is at least 100, while 101 beats the
					// last entry and reaches adScreen with submitScore false.
					this.midlet.adScreen.submitScore = false;
					this.midlet.display.setCurrent(this.midlet.adScreen);
				} else if (keyCode == 21 || keyCode == -21 || keyCode == KEY_STAR)
				{

					// In any other state the left soft key or "*" acts like the select key.
					this.advance();
				}
				break;
			}
		} catch (Exception exception)
		{
		}
	}

	/**
	 * Method to sort out screen navigation and other general activities.
	 */
	private void advance()
	{
		// States with no case here, such as 0, 12, 14, 16 and 29, ignore the select key; states 14
		// and 29 are answered by the soft keys in keyPressed.
		switch (this.screenState)
		{
		case 1: {
			// 'skips' intro page
			this.screenState = 2;
			break;
		}
		case 2:// Sort out main menu
		{
			// Row i of the main menu becomes state 10 + i. For example, row 3 (Top Score) gives
			// state 13.
			this.screenState = 10 + this.menuIndex;
			break;
		}
		case 3:// Sort out sub menu
		{
			// Row i of the in-game menu becomes state 30 + i. For example, row 1 (New Game) gives
			// 31.
			this.screenState = 30 + this.menuIndex;
			break;
		}
		case 10: {
			// start game - go to car selection
			this.modeIndex = 0;
			// Clears topSpeed and seeds timeSeconds to 4 and timeFraction to 59; the result pages
			// read these fields when they take the win branch.
			this.midlet.mainScreen.topSpeed = 0;
			this.midlet.mainScreen.timeFraction = 59;
			this.midlet.mainScreen.timeSeconds = 4;
			this.screenState = 19;
			break;
		}
		case 11: {
			// returns to main menu
			this.screenState = 2;
			break;
		}
		case 13: {
			// returns to main menu
			this.screenState = 2;
			break;
		}
		case 15: {
			// returns to main menu
			this.screenState = 2;
			break;
		}
		case 19: {
			// car selected - progress to mode menu
			this.screenState = 20;
			break;
		}
		case 20: {
			// mode selected - start the race
			this.screenState = 40;
			break;
		}
		case 21: {
			// goes to the score submission screen
			this.screenState = 29;
			break;
		}
		case 22: {
			// When raceNumber has reached 2 the series is settled through racesWon; otherwise the
			// race counter moves on and the next race starts.
			if (this.midlet.mainScreen.raceNumber == 2)
			{
				if (this.midlet.mainScreen.racesWon > 1)
				{
					// A series won with more than one win moves to the next championship round
					// while championshipRound is below 2.
					if (this.midlet.mainScreen.championshipRound < 2)
					{
						// initiates the next championship round
						this.midlet.mainScreen.championshipRound++;
						this.midlet.mainScreen.topSpeed = 0;
						this.midlet.mainScreen.raceNumber = 0;
						this.midlet.mainScreen.racesWon = 0;
						// The opponent moves to the next car and skips the player's car. With
						// opponentCar 1 and carIndex 2, it goes to 2, matches, and becomes 3. With
						// opponentCar 2 and carIndex 3, it goes to 3, matches, becomes 4 and wraps
						// to 0.
						this.midlet.mainScreen.opponentCar++;
						if (this.midlet.mainScreen.opponentCar == this.carIndex)
						{
							// the opponent may not use the player's car, so
							// select the next car
							this.midlet.mainScreen.opponentCar++;
							if (this.midlet.mainScreen.opponentCar > 3)
							{
								this.midlet.mainScreen.opponentCar = 0;
							}
						}
						// loadOpponent runs only after opponentCar has its final value for the new
						// round.
						this.midlet.mainScreen.loadOpponent();
						this.screenState = 41;
					} else
					{
						// After the last round, the round and opponent counters are cleared before
						// the submit prompt.
						this.midlet.mainScreen.championshipRound = 0;
						this.midlet.mainScreen.opponentCar = 0;
						this.screenState = 29;
					}
				} else
				{
					// A series without more than one win ends at the submit prompt.
					this.screenState = 29;
				}
			} else
			{
				// A lost race moves raceNumber on without adding to racesWon, then clears the
				// per-race fields on mainScreen before state 41 starts the next race.
				if (this.midlet.mainScreen.raceLost)
				{
					this.midlet.mainScreen.raceNumber++;

					this.midlet.mainScreen.laps = 5;
					this.midlet.mainScreen.playerX = -200;
					this.midlet.mainScreen.carTopSpeed = 0;

					this.midlet.mainScreen.speed = 0;
					this.midlet.mainScreen.lane = 0;

					this.midlet.mainScreen.lapsRemaining = 5;
					this.midlet.mainScreen.gear = 0;

					this.midlet.mainScreen.rpm = 0;

					this.midlet.mainScreen.rpmBoost = 0;

					this.midlet.mainScreen.safeCornering = false;

					this.midlet.mainScreen.unsafeSpeedMax = 0;
					this.midlet.mainScreen.unsafeSpeedMin = 0;
					this.midlet.mainScreen.maxSpeed = 0;

					this.midlet.mainScreen.speed = 0;
					this.midlet.mainScreen.stageDuration = 0;
					this.midlet.mainScreen.raceLost = false;

					this.midlet.mainScreen.controllerCount = 0;
					this.midlet.mainScreen.lastGear = 0;

					this.midlet.mainScreen.carIconX = 0;
					this.midlet.mainScreen.exitBanner = 0;

					this.midlet.mainScreen.pauseState = 0;

					this.midlet.mainScreen.controllerState = 0;
					this.midlet.mainScreen.engineSoundCount = 0;

					this.midlet.mainScreen.spriteOffset = 0;

					this.midlet.mainScreen.crashState = 0;

					this.midlet.mainScreen.racing = false;
					this.midlet.mainScreen.finished = false;

					this.midlet.mainScreen.playerWon = false;

					this.midlet.mainScreen.stageIndex = 0;

					this.midlet.mainScreen.carControl = 0;

					this.midlet.mainScreen.stopped = false;
					this.midlet.mainScreen.started = false;
					this.midlet.mainScreen.hitWall = false;
					this.midlet.mainScreen.raceFraction = 0;
					this.midlet.mainScreen.progress = 0;
					this.midlet.mainScreen.raceSeconds = 0;

					this.screenState = 41;
				} else
				{
					// A won race adds to both raceNumber and racesWon. For example, two wins from
					// raceNumber 0 leave raceNumber 2 and racesWon 2, so the next pass through
					// this case takes the series branch above.
					this.midlet.mainScreen.raceNumber++;
					this.midlet.mainScreen.racesWon++;
					this.midlet.mainScreen.laps = 5;
					this.midlet.mainScreen.playerX = -200;
					this.midlet.mainScreen.carTopSpeed = 0;
					this.midlet.mainScreen.speed = 0;
					this.midlet.mainScreen.lane = 0;
					this.midlet.mainScreen.lapsRemaining = 5;
					this.midlet.mainScreen.pauseState = 0;
					this.midlet.mainScreen.gear = 0;
					this.midlet.mainScreen.rpm = 0;
					this.midlet.mainScreen.rpmBoost = 0;

					this.midlet.mainScreen.unsafeSpeedMax = 0;

					this.midlet.mainScreen.safeCornering = false;
					this.midlet.mainScreen.unsafeSpeedMin = 0;
					this.midlet.mainScreen.maxSpeed = 0;
					this.midlet.mainScreen.speed = 0;
					this.midlet.mainScreen.stageDuration = 0;
					this.midlet.mainScreen.raceLost = false;
					this.midlet.mainScreen.stageIndex = 0;
					this.midlet.mainScreen.controllerCount = 0;
					this.midlet.mainScreen.lastGear = 0;
					this.midlet.mainScreen.carIconX = 0;
					this.midlet.mainScreen.exitBanner = 0;
					this.midlet.mainScreen.controllerState = 0;
					this.midlet.mainScreen.engineSoundCount = 0;
					this.midlet.mainScreen.spriteOffset = 0;
					this.midlet.mainScreen.crashState = 0;
					this.midlet.mainScreen.racing = false;
					this.midlet.mainScreen.finished = false;
					this.midlet.mainScreen.playerWon = false;
					this.midlet.mainScreen.carControl = 0;
					this.midlet.mainScreen.stopped = false;
					this.midlet.mainScreen.started = false;
					this.midlet.mainScreen.hitWall = false;
					this.midlet.mainScreen.raceFraction = 0;
					this.midlet.mainScreen.progress = 0;
					this.midlet.mainScreen.raceSeconds = 0;

					this.screenState = 41;
				}
			}
			break;
		}
		case 60: {
			// stores the chosen country
			this.midlet.adScreen.country = this.countryNames[this.countryIndex][this.regionIndex];

			// readInput runs before the record is built because the record uses nameText and
			// infoText.
			this.midlet.adScreen.readInput();

			// Fields are joined with "::" and the record ends with one; for example name A, info B
			// and country Peru give "A::B::Peru::".
			this.midlet.dataStore.userRecord = this.midlet.adScreen.nameText + "::" + this.midlet.adScreen.infoText + "::" + this.midlet.adScreen.country + "::";
			this.midlet.dataStore.save();
			// submitScore was set by the Yes or No soft key on state 29.
			if (this.midlet.adScreen.submitScore)
			{
				// With submission chosen, exitScreen gets the score data and name and becomes
				// current, with refreshTask.activeScreen set to 3.
				this.midlet.refreshTask.activeScreen = 3;

				midlet.exitScreen.show(this.midlet.adScreen.scoreData, this.midlet.adScreen.nameText);
				this.midlet.display.setCurrent(this.midlet.exitScreen);
			} else
			{
				// returns to main menu
				this.screenState = 2;
			}
			break;
		}
		}
	}

	/**
	 * Called from outside this class to bring the canvas back after an interruption.
	 */
	public final void resume()
	{
		// Restarts the music unless muted or on the splash, result or country screens
		if (this.screenState != 0 && this.screenState != 21 && this.screenState != 22 && this.screenState != 60)
		{
			try
			{
				if (this.soundMuted == 0)
				{
					this.midiPlayer.start();
				}
			} catch (Exception soundException)
			{
				// Sound start error
			}
		}
		
		// Repaints in every state, including the excluded ones, so the current screen is redrawn.
		this.repaint();
	}
}
