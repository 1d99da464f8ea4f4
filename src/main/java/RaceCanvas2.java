/*
 * Runs one race between the player's car and one opponent on a full-screen canvas. pickOpponent
 * picks the rival, clears the race fields and loads every image. Each tick call then advances one
 * phase held in shared fields: a 56-tick start-light intro, the race, then an over-rev sequence, a
 * wall crash, a finish or a loss, and it ends with repaint. keyPressed steers the race through the
 * same fields: the 5 key shifts up or, past distance 5600, brakes, and soft keys open the menu or
 * pause. paint only reads the fields to choose a scene, and after a 40-tick result wait tick hands
 * control back to crash.gameScreen with a score.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCanvas2 extends FullCanvas  {
	
	/**
	 * The owning MIDlet. Through it the canvas reads the chosen car (gameScreen.carIndex), the
	 * race mode (gameScreen.raceMenuIndex) and the sound setting, and it hands control back by
	 * setting gameScreen fields and calling display.setCurrent.
	 */
	Crash160 crash;
    /**
     * One generator serves the opponent choice, the speed tenths digit and the opponent's speed
     * changes. Each use wraps nextInt() % n in Math.abs because Java's remainder keeps the sign: %
     * 4 gives -3..3, which Math.abs turns into 0..3.
     */
    Random random = new Random();
	
	/**
	 * All images stay unset until loadImages runs from pickOpponent, and paint draws them
	 * directly, so pickOpponent must run before the first race paint.
	 */
	Image crashImage1,crashImage2,crashImage3,crashImage4,
	crashImage5,crashImage6,smoke2,smoke3,smoke4;
	Image skyBackground,playerCarBig,headlight,opponentCarImage;
	Image tyre1,tyre2,tyre3,tyre4,roadBackground,playerCar;
	Image playerCarEnd, nitroButton, wall,startLine;
	Image tail1,tail2,tail3,tail4,tail5,tail6,tail7,tail8,tail9;
	Image shadow,driver1,driver2,driver3,driver4;
	Image digit1,digit2,digit3,roundIcon;
	Image raceIcon,bigWall,background,blackUnit,blueUnit,redUnit,whiteUnit;
    Image distanceIcon,speedIcon,timeIcon,startLight1,startLight2,
    startLight3,goSign;
	
	/**
	 * distance is the player's world position. It grows by speed on each race tick and is clamped
	 * at 6124, where the wall crash begins. subCounter slows throttle growth in gears 4 and 5.
	 */
	int subCounter,distance;
	/**
	 * Screen y of the player and opponent sprites, set per car in loadImages; the opponent's
	 * smaller values place it higher on screen.
	 */
	int playerRow,opponentRow;
	/**
	 * opponentSpeed is added to opponentDistance on each tick while opponentDistance is below
	 * 5920. roadOffset wraps from 200 back to -200 as the view scrolls.
	 */
	int roadOffset,opponentSpeed;
	/**
	 * speed is the whole-unit speed added to distance each race tick. scrollX is the camera offset
	 * subtracted from every world x when drawing the cars, the start line and the wall.
	 */
	int speed,scrollX;
	/**
	 * tickCount counts to 2 and then flips flashToggle, which alternates the two tyre frames.
	 */
	int tickCount,flashToggle;
	/**
	 * speedTenths is a 0..9 digit shown after speed. hundredths and seconds form the race clock,
	 * and hundredths rolls over at 100 into seconds.
	 */
	int speedTenths,hundredths,seconds;
	/**
	 * Highest value of speed * 10 + speedTenths reached: speed 12 with tenths 7 gives 127. It
	 * feeds the score, and resetState does not clear it.
	 */
	int bestSpeed;
	/**
	 * exhaustFrame acts as the current gear. Values 0..5 select an acceleration case in tick and
	 * one of six lever positions in paint, while 6..8 appear only during a shift. boostStage 0
	 * means no smoke; any other value cycles 1..11 and picks a smoke image.
	 */
	int exhaustFrame,boostStage;
	/**
	 * gearFrom holds the gear a shift started from, and gearTimer counts that shift's animation
	 * ticks. opponentDistance is the opponent's world position.
	 */
	int gearFrom,gearTimer,opponentDistance;
	boolean gamePaused;
	/**
	 * stage is a one-tick handoff: 1 becomes startRun and 2 becomes crashed on the next tick, and
	 * paint draws nothing while it is nonzero. throttle and revAngle drive the two gauge needles,
	 * and revAngle reaching 250 triggers the over-rev sequence.
	 */
	int throttle,crashFrame,finishCounter,frameCounter,boostCounter,gearShiftCount,overheatTimer,startFrame,
	introFrame,brakeWarnTimer,revAngle,stage,opponentCar;
	/**
	 * resultTimer counts the 40 ticks before control returns to the menu. resetState leaves
	 * selectedLevel, savedLaps, gear and lapDigit untouched, and gear and lapDigit pick the digits
	 * shown during the intro.
	 */
	int savedLaps,selectedLevel,resultTimer,gear,aiTimer,lapDigit;
	/**
	 * tick checks the phase flags in a fixed order: resultPending first, then finished, stage, the
	 * intro, startRun and crashed. Only one phase runs per tick.
	 */
	boolean startRun,finished,crashed,boosting,stalled;
	boolean raceStarted;
	boolean menuRequested;
	/**
	 * shifting marks a gear-change animation in progress. slowingDown makes each race tick take 2
	 * off speed until speed reaches zero.
	 */
	boolean shifting,slowingDown,resultPending;
	
	public RaceCanvas2(Crash160 midlet1) {
		// Only stores the MIDlet; nothing is loaded until pickOpponent runs.
		crash = midlet1;	
	}

	/**
	 * Picks the opponent car (different from the player car),
	 * then resets race state and loads the images for a new match
	 */
	public final void pickOpponent() {
		// The random pick runs only when raceMenuIndex is 0. In any other mode the opponent starts
		// as car 0 and moves to car 1 when the player drives car 0. Example: player car 3 and a
		// roll of 3 give 4, which wraps to 0.
		opponentCar = 0;
		gear = 0;
		gearShiftCount = 0;
		if (crash.gameScreen.raceMenuIndex == 0) {
			opponentCar = Math.abs(random.nextInt() % 4);
			if (opponentCar == crash.gameScreen.carIndex) {
				opponentCar++;
				if (opponentCar > 3) {
					opponentCar = 0;
				}
			}
		} else if (opponentCar == crash.gameScreen.carIndex) {
			opponentCar++;
			if (opponentCar > 3) {
				opponentCar = 0;
			}
		}

		// The choice must come first, because loadImages reads opponentCar to pick the rival's
		// image and row.
		resetState();
		loadImages();
	}
	
	/**
	 * Reset race variables to initial state
	 */
	final void resetState() {
		// Sets speed and opponentSpeed to 5 so both cars move from the first race tick, and sets
		// roadOffset to -200, the start of its wrap range. bestSpeed, selectedLevel, savedLaps,
		// lapDigit, resultTimer, flashToggle, shifting, gamePaused and menuRequested are not reset
		// here. gear and gearShiftCount are cleared only by pickOpponent.
		speedTenths = hundredths = seconds = finishCounter = 0;
		exhaustFrame = gearTimer = scrollX = throttle = revAngle = 0;
		roadOffset = -200;
		speed = opponentSpeed = 5;
		startRun = resultPending = crashed = stalled = finished = false;
		startFrame = frameCounter = subCounter = aiTimer = overheatTimer = boostCounter = opponentDistance = 0;
		distance = introFrame = tickCount = crashFrame = brakeWarnTimer = boostStage = gearFrom = 0;
		boosting = slowingDown = raceStarted = false;
		stage = 0;
	}
	
	/**
	 * Loads three images and a row for the player's car from gameScreen.carIndex, one image and a
	 * row for opponentCar, and then every shared image. The big image is used in the cutscenes,
	 * and the third one is drawn from crashFrame 2 on. An exception from any createImage ends
	 * loading at that point and is discarded, so later images keep their previous values.
	 */
	private void loadImages() {
		try {
			// A carIndex outside 0..3 matches no case and leaves the player images and playerRow
			// unchanged.
			switch (crash.gameScreen.carIndex) {
			case 0:
				playerCar = Image.createImage("/car1.png");
				playerCarBig= Image.createImage("/car1Big.png");
				playerCarEnd = Image.createImage("/car1End.png");
				playerRow = 74;
				break;
			case 1:
				playerCar = Image.createImage("/car2.png");
				playerCarBig = Image.createImage("/car2Big.png");
				playerCarEnd = Image.createImage("/car2End.png");
				playerRow = 79;
				break;
			case 2:
				playerCarEnd = Image.createImage("/car3End.png");
				playerCar = Image.createImage("/car3.png");
				playerCarBig = Image.createImage("/car3Big.png");
				playerRow = 75;
				break;
			case 3:
				playerCarEnd = Image.createImage("/car4End.png");
				playerCar = Image.createImage("/car4.png");
				playerCarBig = Image.createImage("/car4Big.png");
				playerRow = 76;
				break;
			}
			
			switch (opponentCar) {
			case 0:
				opponentCarImage = Image.createImage("/car1.png");
				opponentRow = 52;
				break;
			case 1:
				opponentCarImage = Image.createImage("/car2.png");
				opponentRow = 59;
				break;
			case 2:
				opponentCarImage = Image.createImage("/car3.png");
				opponentRow = 54;
				break;
			case 3:
				opponentCarImage = Image.createImage("/car4.png");
				opponentRow = 56;
				break;
			}
			
			bigWall = Image.createImage("/bigWall.png");
			background = Image.createImage("/bg.png");
			driver1 = Image.createImage("/man1.png");
			driver2 = Image.createImage("/man2.png");
			driver3 = Image.createImage("/man3.png");
			driver4 = Image.createImage("/man4.png");
			// A single set of tyre frames is passed to drawCarSprite for both cars.
			tyre1 = Image.createImage("/car3Tyre1.png");
			tyre2 = Image.createImage("/car3Tyre2.png");
			tyre3 = Image.createImage("/car3Tyre3.png");
			tyre4 = Image.createImage("/car3Tyre4.png");
			skyBackground = Image.createImage("/bg2.png");
			smoke2 = Image.createImage("/smoke/smoke2.png");
			smoke3 = Image.createImage("/smoke/smoke3.png");
			smoke4 = Image.createImage("/smoke/smoke4.png");
			nitroButton = Image.createImage("/bnt.png");
			startLight1 = Image.createImage("/start/start1.png");
			startLight2 = Image.createImage("/start/start2.png");
			startLight3 = Image.createImage("/start/start3.png");
			goSign = Image.createImage("/start/go.png");
			distanceIcon = Image.createImage("/unit/distance.png");
			speedIcon = Image.createImage("/unit/speed.png");
			timeIcon = Image.createImage("/unit/time.png");
			roundIcon = Image.createImage("/round.png");
			raceIcon = Image.createImage("/race.png");
			digit1 = Image.createImage("/num1.png");
			digit2 = Image.createImage("/num2.png");
			digit3 = Image.createImage("/num3.png");
			roadBackground = Image.createImage("/bg1.png");
			wall = Image.createImage("/wall.png");
			startLine = Image.createImage("/start.png");
			tail1 = Image.createImage("/tail1.png");
			tail2 = Image.createImage("/tail2.png");
			tail3 = Image.createImage("/tail3.png");
			tail4 = Image.createImage("/tail4.png");
			tail5 = Image.createImage("/tail5.png");
			tail6 = Image.createImage("/tail6.png");
			tail7 = Image.createImage("/tail7.png");
			tail8 = Image.createImage("/tail8.png");
			tail9 = Image.createImage("/tail9.png");
			shadow = Image.createImage("/shadow2.png");
			headlight = Image.createImage("/light.png");
			blackUnit = Image.createImage("/unit/black.png");
			blueUnit = Image.createImage("/unit/blue.png");
			redUnit = Image.createImage("/unit/red.png");
			whiteUnit = Image.createImage("/unit/white.png");
			crashImage1 = Image.createImage("/crash/crash1.png");
			crashImage2 = Image.createImage("/crash/crash2.png");
			crashImage3 = Image.createImage("/crash/crash3.png");
			crashImage4 = Image.createImage("/crash/crash4.png");
			crashImage5 = Image.createImage("/crash/crash5.png");
			crashImage6 = Image.createImage("/crash/crash6.png");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Draws a car at the given world/screen position, including:
	 * - shadow
	 * - car image
	 * - tyre (wheel) animation frame
	 * - boost smoke effect
	 * Smoke is only drawn when owner is 0 (the player's car).
	 */
	private void drawCarSprite(Graphics g, 
	        int carX, 
	        int carY, 
	        int direction,
	        Image car, 
	        Image tySlow1, 
	        Image tySlow2, 
	        Image tyFast1, 
	        Image tyFast2,
	        int owner) {
		// paint passes a car index as direction, so each case holds one car model's shadow drop
		// and the x and y of its two wheels relative to carX. flashToggle chooses between the two
		// frames of a pair. The player's speed, used for both cars, picks the slow pair below 20
		// and the fast pair from 20 up.
		switch (direction) {
		case 0:
			// Anchor 20 is Graphics.TOP | Graphics.LEFT throughout, and every world x becomes
			// screen x by subtracting scrollX.
			g.drawImage(shadow, carX - scrollX, carY + 21, 20);
			g.drawImage(car, carX - scrollX, carY, 20);
			if (flashToggle != 0) {
				if (speed < 20) {
					g.drawImage(tySlow2, carX + 4 - scrollX, carY + 13, 20);
					g.drawImage(tySlow2, carX + 44 - scrollX, carY + 13, 20);
				} else {
					g.drawImage(tyFast2, carX + 4 - scrollX, carY + 13, 20);
					g.drawImage(tyFast2, carX + 44 - scrollX, carY + 13, 20);
				}
			} else if (speed < 20) {
				g.drawImage(tySlow1, carX + 4 - scrollX, carY + 13, 20);
				g.drawImage(tySlow1, carX + 44 - scrollX, carY + 13, 20);
			} else {
				g.drawImage(tyFast1, carX + 4 - scrollX, carY + 13, 20);
				g.drawImage(tyFast1, carX + 44 - scrollX, carY + 13, 20);
			}
			break;
		case 1:
			g.drawImage(shadow, carX - scrollX, carY + 15, 20);
			g.drawImage(car, carX - scrollX, carY, 20);
			if (flashToggle != 0) {
				if (speed < 20) {
					g.drawImage(tySlow2, carX + 8 - scrollX, carY + 7, 20);
					g.drawImage(tySlow2, carX + 44 - scrollX, carY + 7, 20);
				} else {
					g.drawImage(tyFast2, carX + 8 - scrollX, carY + 7, 20);
					g.drawImage(tyFast2, carX + 44 - scrollX, carY + 7, 20);
				}
			} else if (speed < 20) {
				g.drawImage(tySlow1, carX + 8 - scrollX, carY + 7, 20);
				g.drawImage(tySlow1, carX + 44 - scrollX, carY + 7, 20);
			} else {
				g.drawImage(tyFast1, carX + 8 - scrollX, carY + 7, 20);
				g.drawImage(tyFast1, carX + 44 - scrollX, carY + 7, 20);
			}
			break;
		case 2:
			g.drawImage(shadow, carX - scrollX, carY + 19, 20);
			g.drawImage(car, carX - scrollX, carY, 20);
			if (flashToggle != 0) {
				if (speed < 20) {
					g.drawImage(tySlow2, carX + 10 - scrollX, carY + 11, 20);
					g.drawImage(tySlow2, carX + 42 - scrollX, carY + 11, 20);
				} else {
					g.drawImage(tyFast2, carX + 10 - scrollX, carY + 11, 20);
					g.drawImage(tyFast2, carX + 42 - scrollX, carY + 11, 20);
				}
			} else if (speed < 20) {
				g.drawImage(tySlow1, carX + 10 - scrollX, carY + 11, 20);
				g.drawImage(tySlow1, carX + 42 - scrollX, carY + 11, 20);
			} else {
				g.drawImage(tyFast1, carX + 10 - scrollX, carY + 11, 20);
				g.drawImage(tyFast1, carX + 42 - scrollX, carY + 11, 20);
			}
			break;
		case 3:
			g.drawImage(shadow, carX - scrollX, carY + 18, 20);
			g.drawImage(car, carX - scrollX, carY, 20);
			if (flashToggle != 0) {
				if (speed < 20) {
					g.drawImage(tySlow2, carX + 7 - scrollX, carY + 10, 20);
					g.drawImage(tySlow2, carX + 44 - scrollX, carY + 10, 20);
				} else {
					g.drawImage(tyFast2, carX + 7 - scrollX, carY + 10, 20);
					g.drawImage(tyFast2, carX + 44 - scrollX, carY + 10, 20);
				}
			} else if (speed < 20) {
				g.drawImage(tySlow1, carX + 7 - scrollX, carY + 10, 20);
				g.drawImage(tySlow1, carX + 44 - scrollX, carY + 10, 20);
			} else {
				g.drawImage(tyFast1, carX + 7 - scrollX, carY + 10, 20);
				g.drawImage(tyFast1, carX + 44 - scrollX, carY + 10, 20);
			}
			break;
	}

		// draw boost smoke on the player's car when active
		if (boostStage > 0 && owner == 0) {
	        // tick wraps boostStage from 12 back to 1, so these ranges cover every nonzero value:
	        // 1..3 draws the small smoke, while 4..7 and 8..11 draw the larger ones 15 pixels
	        // higher.
	        if (boostStage < 4) {
	            g.drawImage(smoke2, carX + 43 - scrollX, carY - 30, 20);
	        } else if (boostStage >= 4 && boostStage < 8) {
	            g.drawImage(smoke3, carX + 43 - scrollX, carY - 45, 20);
	        } else if (boostStage >= 8 && boostStage < 12) {
	            g.drawImage(smoke4, carX + 43 - scrollX, carY - 45, 20);
	        }
	    }
	}
	
	/**
	 * Draw the distance-bar marker depending on car type
	 */
	private void drawLamp(Graphics g, int carType, int x, int y) {
		// The index matches the car index used elsewhere; values outside 0..3 draw nothing.
		switch (carType) {
		case 0:
			g.drawImage(redUnit, x, y, 20);
			break;
		case 1:
			g.drawImage(whiteUnit, x, y, 20);
			break;
		case 2:
			g.drawImage(blueUnit, x, y, 20);
			break;
		case 3:
			g.drawImage(blackUnit, x, y, 20);
			break;
		}
	}

	/**
	 * Main render method (full race scene)
	 */
	public final void paint(Graphics g) {
		// pause overlay
		if (gamePaused) {
			// While paused, only the banner is drawn and the scene is skipped.
			g.setColor(0, 0, 0);
			g.fillRect(5, 30, 118, 20);
			Settings.drawText(g, "PAUSE", 64, 36, 20, Settings.textStyle);
			return;
		}

		// Nothing is drawn while stage is 1 or 2; tick clears stage on its next call.
		if (stage == 0) {
			if (startRun) {
				// sequence shown after the engine over-revs
				g.drawImage(background, 0, 0, 20);
				// startFrame moves through four 6-tick frames (0..5, 6..11, 12..17, 18..23),
				// shifting the big car left while the driver images change. tick stops advancing
				// startFrame at 23, so the last frame stays on screen during the 40-tick result
				// wait.
				switch (crash.gameScreen.carIndex) {
				case 0:
					if (startFrame < 6) {
						g.drawImage(playerCarBig, 0, 88, 20);
						g.drawImage(driver1, 24, 92, 20);
					} else if (startFrame >= 6 && startFrame < 12) {
						g.drawImage(playerCarBig, -20, 88, 20);
						g.drawImage(driver2, 33, 88, 20);
					} else if (startFrame >= 12 && startFrame < 18) {
						g.drawImage(playerCarBig, -50, 88, 20);
						g.drawImage(driver3, 33, 93, 20);
					} else if (startFrame >= 18 && startFrame < 24) {
						g.drawImage(playerCarBig, -90, 88, 20);
						g.drawImage(driver4, 38, 136, 20);
					}
					break;
				case 1:
					if (startFrame < 6) {
						g.drawImage(driver1, 2, 91, 20);
						g.drawImage(playerCarBig, 0, 87, 20);
					} else if (startFrame >= 6 && startFrame < 12) {
						g.drawImage(driver2, 19, 85, 20);
						g.drawImage(playerCarBig, 0, 87, 20);
					} else if (startFrame >= 12 && startFrame < 18) {
						g.drawImage(playerCarBig, -40, 87, 20);
						g.drawImage(driver3, 30, 91, 20);
					} else if (startFrame >= 18 && startFrame < 24) {
						g.drawImage(playerCarBig, -90, 87, 20);
						g.drawImage(driver4, 38, 136, 20);
					}
					break;
				case 2:
					if (startFrame < 6) {
						g.drawImage(playerCarBig, 0, 80, 20);
						g.drawImage(driver1, 10, 88, 20);
					} else if (startFrame >= 6 && startFrame < 12) {
						g.drawImage(playerCarBig, 0, 80, 20);
						g.drawImage(driver2, 29, 84, 20);
					} else if (startFrame >= 12 && startFrame < 18) {
						g.drawImage(playerCarBig, -40, 80, 20);
						g.drawImage(driver3, 31, 95, 20);
					} else if (startFrame >= 18 && startFrame < 24) {
						g.drawImage(playerCarBig, -90, 80, 20);
						g.drawImage(driver4, 38, 136, 20);
					}
					break;
				case 3:
					if (startFrame < 6) {
						g.drawImage(driver1, 10, 80, 20);
						g.drawImage(playerCarBig, 0, 82, 20);
					} else if (startFrame >= 6 && startFrame < 12) {
						g.drawImage(playerCarBig, 0, 82, 20);
						g.drawImage(driver2, 29, 84, 20);
					} else if (startFrame >= 12 && startFrame < 18) {
						g.drawImage(playerCarBig, -40, 82, 20);
						g.drawImage(driver3, 31, 95, 20);
					} else if (startFrame >= 18 && startFrame < 24) {
						g.drawImage(playerCarBig, -90, 82, 20);
						g.drawImage(driver4, 38, 136, 20);
					}
					break;
				}
			} else if (crashed) {
				// crash endgame sequence
				g.drawImage(background, 0, 0, 20);
				// The big car is shown for crashFrame 0 and 1, then the other car image. The crash
				// images follow in 6-tick steps from 2 to 37, and crashFrame stays at 37 once
				// resultPending is set.
				if (crashFrame < 2) {
					switch (crash.gameScreen.carIndex) {
					case 0:
						g.drawImage(playerCarBig, -78, 88, 20);
						break;
					case 1:
						g.drawImage(playerCarBig, -110, 91, 20);
						break;
					case 2:
						g.drawImage(playerCarBig, -106, 80, 20);
						break;
					case 3:
						g.drawImage(playerCarBig, -97, 82, 20);
						break;
					}
				} else {
					switch (crash.gameScreen.carIndex) {
					case 0:
						g.drawImage(playerCarEnd, -13, 85, 20);
						break;
					case 1:
						g.drawImage(playerCarEnd, -26, 96, 20);
						break;
					case 2:
						g.drawImage(playerCarEnd, -19, 78, 20);
						break;
					case 3:
						g.drawImage(playerCarEnd, -14, 84, 20);
						break;
					}
				}
				g.drawImage(bigWall, 111, 32, 20);
				if (crashFrame >= 2 && crashFrame < 8) {
					g.drawImage(crashImage1, 76, 90, 20);
				} else if (crashFrame >= 8 && crashFrame < 14) {
					g.drawImage(crashImage2, 61, 66, 20);
				} else if (crashFrame >= 14 && crashFrame < 20) {
					g.drawImage(crashImage3, 52, 63, 20);
				} else if (crashFrame >= 20 && crashFrame < 26) {
					g.drawImage(crashImage4, 43, 70, 20);
				} else if (crashFrame >= 26 && crashFrame < 32) {
					g.drawImage(crashImage5, 35, 65, 20);
				} else if (crashFrame >= 32 && crashFrame < 38) {
					g.drawImage(crashImage6, 74, 95, 20);
				}
			} else {
				// main race rendering
				g.setColor(91, 205, 254);
				// The blue band fills the top 50 rows behind the sky image.
				g.fillRect(0, 0, 128, 50);
				g.drawImage(skyBackground, 0, 6, 20);
				g.drawImage(roadBackground, 0, 32, 20);
				// The start line at world x 6000 and the wall at 6200 appear only after the player
				// passes 5500. The wall is drawn after the cars, so it covers them.
				if (distance > 5500) {
					g.drawImage(startLine, 6000 - scrollX, 62, 20);
				}

				// draw opponent + player cars
				drawCarSprite(g, opponentDistance, opponentRow, opponentCar, 
				              opponentCarImage, tyre1, tyre2, tyre3, tyre4, 1);
				drawCarSprite(g, distance, playerRow, crash.gameScreen.carIndex, 
				              playerCar, tyre1, tyre2, tyre3, tyre4, 0);

				if (distance > 5500) {
					g.drawImage(wall, 6200 - scrollX, 32, 20);
				}

				// draw HUD elements
				g.drawImage(distanceIcon, 0, 100, 20);
				// Distance bar at one pixel per 50 world units from x 5. The 6124 clamp puts the
				// player marker at 5 + 122 = 127, and the opponent marker sits 7 pixels higher.
				drawLamp(g, crash.gameScreen.carIndex, 5 + distance / 50, 109);
				drawLamp(g, opponentCar, 5 + opponentDistance / 50, 102);
				g.drawImage(nitroButton, 0, 115, 20);
				g.setColor(255, 0, 0);
				// Both gauges are needles: each is a 2-degree arc whose start angle is 220 minus
				// the value. So throttle 100 points at 120 degrees and revAngle 250 at -30.
				g.fillArc(32, 122, 35, 35, 220 - throttle, -2);
				g.setColor(255, 0, 0);
				g.fillArc(3, 132, 23, 23, 220 - revAngle, 2);
				// exhaustFrame 0..5 show the six gear positions, and 6..8 show the in-between
				// positions used during a shift.
				switch (exhaustFrame) {
				case 0:
					g.drawImage(tail1, 69, 115, 20);
					break;
				case 1:
					g.drawImage(tail2, 68, 141, 20);
					break;
				case 2:
					g.drawImage(tail3, 89, 115, 20);
					break;
				case 3:
					g.drawImage(tail4, 90, 141, 20);
					break;
				case 4:
					g.drawImage(tail5, 110, 115, 20);
					break;
				case 5:
					g.drawImage(tail6, 111, 141, 20);
					break;
				case 6:
					g.drawImage(tail7, 111, 131, 20);
					break;
				case 7:
					g.drawImage(tail8, 90, 131, 20);
					break;
				case 8:
					g.drawImage(tail9, 68, 131, 20);
					break;
				}

				g.drawImage(timeIcon, 0, 0, 20);
				g.drawImage(speedIcon, 70, 0, 20);

				String speedText;
				// Speed is shown only during active racing, otherwise "000". A single-digit speed
				// gets a leading zero: speed 7 with tenths 3 prints "073", and speed 12 prints
				// "123".
				if (raceStarted 
				        && !startRun 
				        && !crashed 
				        && !resultPending 
				        && !finished 
				        && !stalled) {
				    
				    String prefix = (speed > 0 && speed < 10) ? "0" : "";
				    speedText = prefix + speed + "" + speedTenths;
				} else {
				    speedText = "000";
				}
				Settings.drawText(g, speedText, 90, 4, 20, Settings.textStyle);

				// Both clock fields pad to two digits. A seconds value of 100 or more matches no
				// branch and prints nothing.
				if (hundredths == 0) {
					Settings.drawText(g, "00", 36, 5, 20, Settings.textStyle);
				} else if (hundredths > 0 && hundredths < 10) {
					Settings.drawText(g, "0" + hundredths, 36, 5, 20, Settings.textStyle);
				} else if (hundredths >= 10 && hundredths < 100) {
					Settings.drawText(g, "" + hundredths, 36, 5, 20, Settings.textStyle);
				}

				if (seconds == 0) {
					Settings.drawText(g, "00", 18, 5, 20, Settings.textStyle);
				} else if (seconds > 0 && seconds < 10) {
					Settings.drawText(g, "0" + seconds, 18, 5, 20, Settings.textStyle);
				} else if (seconds >= 10 && seconds < 100) {
					Settings.drawText(g, "" + seconds, 18, 5, 20, Settings.textStyle);
				}

				Settings.drawText(g, ":", 29, 3, 20, Settings.textStyle);

				// tick cycles overheatTimer and brakeWarnTimer through 1, 2, 0, so each banner
				// shows on two ticks out of three and flashes.
				if (overheatTimer > 0) {
					g.drawImage(headlight, 20, 121, 20);
					g.setColor(0, 0, 0);
					g.fillRect(4, 40, 120, 22);
					Settings.drawText(g, "ENGINE OVERHEATING", 64, 42, 20, Settings.textStyle);
					Settings.drawText(g, "CHANGE GEAR", 64, 52, 20, Settings.textStyle);
				}

				if (brakeWarnTimer > 0) {
					g.setColor(0, 0, 0);
					g.fillRect(4, 40, 120, 22);
					Settings.drawText(g, "PRESS BREAKS NOW!", 64, 45, 20, Settings.textStyle);
				}

				// Once the race has started the intro overlay is skipped; before that, introFrame
				// selects it.
				if (raceStarted) {
					return;
				}

				// For the first 24 ticks the round and race numbers appear, and only when
				// raceMenuIndex is 1. Then each start light and the go sign show for 8 ticks,
				// anchored top-centre (17 is TOP | HCENTER) at x 64. The intro ends at introFrame
				// 56.
				if (introFrame < 24) {
					if (crash.gameScreen.raceMenuIndex == 1) {
						g.drawImage(roundIcon, 20, 50, 20);
						g.drawImage(raceIcon, 22, 78, 20);
						switch (lapDigit) {
						case 0:
							g.drawImage(digit1, 94, 50, 20);
							break;
						case 1:
							g.drawImage(digit2, 94, 50, 20);
							break;
						case 2:
							g.drawImage(digit3, 94, 50, 20);
							break;
						}

						switch (gear) {
						case 0:
							g.drawImage(digit1, 81, 78, 20);
							break;
						case 1:
							g.drawImage(digit2, 81, 78, 20);
							break;
						case 2:
							g.drawImage(digit3, 81, 78, 20);
							break;
						}
					}
				} else if (introFrame >= 24 && introFrame < 32) {
					g.drawImage(startLight1, 64, 50, 17);
				} else if (introFrame >= 32 && introFrame < 40) {
					g.drawImage(startLight2, 64, 50, 17);
				} else if (introFrame >= 40 && introFrame < 48) {
					g.drawImage(startLight3, 64, 50, 17);
				} else if (introFrame >= 48 && introFrame < 56) {
					g.drawImage(goSign, 64, 50, 17);
				}
			}
		}
	}
	
	/**
	 * Input only changes fields, and its effects appear on the next tick or paint, except pause,
	 * which repaints at once.
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		// -5 is handled exactly like KEY_NUM5.
		case -5:
		case KEY_NUM5: {
			// The key is ignored before the start lights end and after any ending has begun.
			if (raceStarted && !crashed && !startRun && !resultPending && !finished) {
	            // Past distance 5600 the key brakes instead of shifting. It clears the warning,
	            // and from then on tick takes 2 off speed each tick.
	            if (distance > 5600) {
	                brakeWarnTimer = 0;
	                slowingDown = true;
	            } else {
	                // Up-shifts are allowed only from gears 0..4, so gear 5 is the top. Each shift
	                // costs 60 throttle. For example, throttle 130 drops to 70, which is below
	                // 100, so it also ends boosting and clears the overheat and smoke counters.
	                if (exhaustFrame < 5) {
	                    gearFrom = exhaustFrame;
	                    shifting = true;
	                    throttle -= 60;
	                    if (throttle < 100) {
	                        boosting = false;
	                        overheatTimer = boostCounter = boostStage = 0;
	                    }
	                    if (throttle <= 0) {
	                        throttle = 0;
	                    } else {
	                        return;
	                    }
	                }
	            }
	        }
			return;
		}

		default: {
			// -6 leaves for the menu with its first item relabelled, but only while no ending has
			// started. The race fields are left as they are.
			if (keyCode == -6) {
				if (!crashed && !startRun && !resultPending && !finished) {
	                menuRequested = true;
	                crash.gameScreen.menuIndex = 0;
	                crash.gameScreen.mainMenuItems[0] = "Continue Game";
	                crash.gameScreen.screenState = 3;
	                crash.scoreTask.phase = 0;
	                crash.display.setCurrent(crash.gameScreen);
	            }
				return;

			}

			// -7 toggles pause. tick skips all updates while paused but still repaints.
			if (keyCode == -7) {
				gamePaused = !gamePaused;
				repaint();
			}
			return;
		}
		}
	}
	
	/**
	 * Main game loop tick: updates timers, opponent AI,
	 * gear shifting and acceleration, then repaints.
	 */
	public final void tick() {
	    // Everything except the final repaint is skipped while paused, so timers and positions
	    // freeze.
	    if (!gamePaused) {

	        // end-of-race short phase
	        if (resultPending) {

	            // Result wait: for 39 ticks the opponent slows by 5 a tick while still moving. At
	            // tick 40 the score and screen are set and control returns to gameScreen. Because
	            // this branch comes first, resultPending overrides every other phase flag.
	            resultTimer++;

	            if (resultTimer < 40) {

	                opponentSpeed -= 5;
	                if (opponentSpeed < 0) opponentSpeed = 0;

	                opponentDistance += opponentSpeed;

	            } else if (resultTimer == 40) {

	                resultTimer = 0;

	                if (crash.gameScreen.raceMenuIndex == 1) {

	                    // Example: gear 2 with lapDigit 1 scores (5 - selectedLevel) * bestSpeed,
	                    // while gear 0 or 1 always scores 0.
	                    if (gear < 2 || (gear == 2 && gearShiftCount < 1 && lapDigit == 0)) {
	                        crash.gameScreen.score = 0;
	                    } else {
	                        crash.gameScreen.score = (5 - selectedLevel) * bestSpeed;
	                    }

	                    crash.gameScreen.menuIndex = 0;
	                    crash.gameScreen.mainMenuItems[0] = "Start Game";
	                    crash.scoreTask.phase = 0;
	                    // Mode 1 results go to screenState 22 and other modes to 21. Outside mode
	                    // 1 this path always scores 0.
	                    crash.gameScreen.screenState = 22;
	                    crash.display.setCurrent(crash.gameScreen);

	                } else {

	                    crash.gameScreen.score = 0;
	                    crash.gameScreen.menuIndex = 0;
	                    crash.gameScreen.mainMenuItems[0] = "Start Game";
	                    crash.scoreTask.phase = 0;
	                    crash.gameScreen.screenState = 21;
	                    crash.display.setCurrent(crash.gameScreen);
	                }
	            }

	        } else if (finished) {

	            // Finish wait: 40 ticks with nothing moving, then the score is set and control
	            // returns.
	            resultTimer++;

	            if (resultTimer == 40) {

	                resultTimer = 0;

	                if (crash.gameScreen.raceMenuIndex == 1) {

	                    // selectedLevel drops to the race's whole seconds when it is not already
	                    // lower, and only in that case savedLaps may drop to the hundredths.
	                    // Example: selectedLevel 4 and a 3-second run give selectedLevel 3 and a
	                    // score of 2 * bestSpeed.
	                    if (selectedLevel >= seconds) {
	                        selectedLevel = seconds;

	                        if (savedLaps >= hundredths) {
	                            savedLaps = hundredths;
	                        }
	                    }

	                    crash.gameScreen.score = (5 - selectedLevel) * bestSpeed;
	                    crash.gameScreen.menuIndex = 0;
	                    crash.gameScreen.mainMenuItems[0] = "Start Game";
	                    crash.scoreTask.phase = 0;
	                    crash.gameScreen.screenState = 22;
	                    crash.display.setCurrent(crash.gameScreen);

	                } else {

	                    // Outside mode 1 the finish score uses selectedLevel unchanged.
	                    crash.gameScreen.score = (5 - selectedLevel) * bestSpeed;
	                    crash.gameScreen.menuIndex = 0;
	                    crash.gameScreen.mainMenuItems[0] = "Start Game";
	                    crash.scoreTask.phase = 0;
	                    crash.gameScreen.screenState = 21;
	                    crash.display.setCurrent(crash.gameScreen);
	                }
	            }

	        } else if (stage == 1) {

	            // A stage set during the race takes effect one tick later, switching to the
	            // over-rev sequence (1) or the crash (2).
	            stage = 0;
	            startRun = true;

	        } else if (stage == 2) {

	            stage = 0;
	            crashed = true;

	        } else if (!raceStarted) {

	            // The intro runs 56 ticks, and race logic starts on the tick after raceStarted is
	            // set.
	            introFrame++;

	            if (introFrame == 56) {
	                raceStarted = true;
	            }

	        } else if (startRun) {

	            // startFrame and crashFrame stop at 23 and 37 because resultPending is checked
	            // first from then on.
	            startFrame++;

	            if (startFrame == 23) {
	                resultPending = true;
	            }

	        } else if (crashed) {

	            crashFrame++;

	            if (crashFrame == 37) {
	                resultPending = true;
	            }

	        } else {
	            // main race logic

	            try {
	                // Sound start is attempted on every race tick while soundOff is 0, and any
	                // exception is ignored so the race goes on.
	                if (crash.gameScreen.soundOff == 0) {
	                    crash.gameScreen.player.start();
	                }
	            } catch (Exception ignore) {}

	            hundredths++;

	            if (hundredths == 100) {
	                seconds++;
	                hundredths = 0;
	            }

	            // The opponent stops moving at 5920 or more, and from then on, if it is ahead of
	            // the player, the race is lost. Example: opponent at 5920 and player at 5800 set
	            // resultPending and zero the speed.
	            if (opponentDistance < 5920) {
	                opponentDistance += opponentSpeed;
	            } else if (opponentDistance > distance) {
	                resultPending = true;
	                speed = 0;
	            }

	            // brake warning near finish line
	            if (distance > 5600 && !startRun && !stalled) {

	                // Past 5600 the warning cycles 1, 2, 0 each tick. It keeps cycling after the
	                // brake key resets it, as long as distance stays above 5600.
	                brakeWarnTimer++;

	                if (brakeWarnTimer == 3) {
	                    brakeWarnTimer = 0;
	                }
	            }

	            // boost / overheating handling
	            if (boosting && !resultPending) {

	                // While boosting, overheatTimer cycles 1, 2, 0 for the flashing warning, and
	                // boostCounter adds one smoke step every 9 ticks. The first such step starts
	                // the smoke at boostStage 1.
	                overheatTimer++;

	                if (boostCounter < 10) {
	                    boostCounter++;
	                }

	                if (overheatTimer == 3) {
	                    overheatTimer = 0;
	                }

	                if (boostCounter == 9) {
	                    boostStage++;
	                    boostCounter = 0;
	                }
	            }

	            if (boostStage > 0) {

	                // Once nonzero, boostStage advances every tick and wraps from 12 to 1, looping
	                // the smoke frames until a shift below throttle 100 or an over-rev clears it.
	                boostStage++;

	                if (boostStage == 12) {
	                    boostStage = 1;
	                }

	            }

	            if (slowingDown) {

	                // Braking stops at zero speed. Beyond 5950 the race counts as finished;
	                // otherwise the car is stalled short of the line and the opponent can still
	                // pass it.
	                speed -= 2;

	                if (speed <= 0) {

	                    speed = 0;

	                    if (distance > 5950) {
	                        finished = true;
	                    } else {
	                        stalled = true;
	                    }
	                }
	            }

	            // revAngle rises by 2 per tick up to 90, taking 45 ticks from 0, then by 1 every 4
	            // ticks. Nothing here lowers it, so from 90 this drift alone reaches the 250
	            // over-rev limit after 160 * 4 = 640 ticks.
	            if (revAngle < 90) {

	                revAngle += 2;

	            } else {

	                finishCounter++;

	                if (finishCounter == 4) {

	                    finishCounter = 0;
	                    revAngle++;

	                    if (revAngle >= 250) {

	                        speed = 0;
	                        stage = 1;
	                        boosting = false;
	                        boostCounter = overheatTimer = boostStage = 0;
	                    }
	                }
	            }

	            // Only stalled can be true here, since startRun and crashed were handled by
	            // earlier branches. A stalled car skips acceleration, the opponent AI, movement,
	            // scrolling and the shift animation, while the clock and the opponent keep
	            // running.
	            if (!crashed && !stalled && !startRun) {

	                // In gears 0..5, speed rises by 1 every 6, 8, 12, 14, 17 or 20 ticks, and
	                // throttle grows by 4, 2, 1, 1, 1/2 and 1/3 per tick. Above throttle 100,
	                // revAngle gains throttle divided by 40, 35, 30, 25, 20 or 20. exhaustFrame
	                // 6..8 match no case, so nothing accelerates while a shift is animating.
	                switch (exhaustFrame) {

	                case 0:

	                    throttle += 4;

	                    // Throttle jumps from 180 back to 120. In gear 0, starting from 0, it
	                    // passes 100 at tick 26 (104), which starts boosting, and reaches 180 at
	                    // tick 45.
	                    if (throttle == 180) {
	                        throttle = 120;
	                    }

	                    if (throttle > 100) {

	                        // Example: throttle 120 in gear 0 adds 3 to revAngle per tick, on top
	                        // of the drift below.
	                        revAngle += throttle / 40;
	                        boosting = true;

	                        if (revAngle >= 250) {

	                            throttle = speed = 0;
	                            stage = 1;
	                            boosting = false;
	                            boostCounter = overheatTimer = boostStage = 0;
	                        }
	                    }

	                    frameCounter++;

	                    if (frameCounter == 6) {

	                        // speedTenths gains 0..2 and wraps past 9: 8 + 2 = 10 becomes 0, with
	                        // no carry into speed.
	                        speedTenths += Math.abs(random.nextInt() % 3);

	                        if (speedTenths >= 10) {
	                            speedTenths -= 10;
	                        }

	                        speed++;

	                        if (speed * 10 + speedTenths > bestSpeed) {
	                            bestSpeed = speed * 10 + speedTenths;
	                        }

	                        frameCounter = 0;
	                    }
	                    break;

	                case 1:

	                    throttle += 2;

	                    if (throttle == 180) {
	                        throttle = 120;
	                    }

	                    if (throttle > 100) {

	                        boosting = true;
	                        revAngle += throttle / 35;

	                        if (revAngle >= 250) {

	                            throttle = speed = 0;
	                            stage = 1;
	                            boosting = false;
	                            boostCounter = overheatTimer = boostStage = 0;
	                        }
	                    }

	                    frameCounter++;

	                    if (frameCounter == 8) {

	                        speed++;
	                        speedTenths += Math.abs(random.nextInt() % 3);

	                        if (speedTenths >= 10) {
	                            speedTenths -= 10;
	                        }

	                        if (speed * 10 + speedTenths > bestSpeed) {
	                            bestSpeed = speed * 10 + speedTenths;
	                        }

	                        frameCounter = 0;
	                    }
	                    break;

	                case 2:

	                    throttle++;

	                    if (throttle == 180) {
	                        throttle = 120;
	                    }

	                    if (throttle > 100) {

	                        boosting = true;
	                        revAngle += throttle / 30;

	                        if (revAngle >= 250) {

	                            throttle = speed = 0;
	                            stage = 1;
	                            boosting = false;
	                            boostCounter = overheatTimer = boostStage = 0;
	                        }
	                    }

	                    frameCounter++;

	                    if (frameCounter == 12) {

	                        speed++;
	                        speedTenths += Math.abs(random.nextInt() % 3);

	                        if (speedTenths >= 10) {
	                            speedTenths -= 10;
	                        }

	                        if (speed * 10 + speedTenths > bestSpeed) {
	                            bestSpeed = speed * 10 + speedTenths;
	                        }

	                        frameCounter = 0;
	                    }
	                    break;

	                case 3:

	                    subCounter++;

	                    // subCounter reaches 1 on every tick, so gear 3 grows throttle by 1 per
	                    // tick like gear 2. Gears 4 and 5 wait 2 and 3 ticks.
	                    if (subCounter == 1) {
	                        throttle++;
	                        subCounter = 0;
	                    }

	                    if (throttle == 180) {
	                        throttle = 120;
	                    }

	                    if (throttle > 100) {

	                        boosting = true;
	                        revAngle += throttle / 25;

	                        if (revAngle >= 250) {

	                            throttle = speed = 0;
	                            stage = 1;
	                            boosting = false;
	                            boostCounter = overheatTimer = boostStage = 0;
	                        }
	                    }

	                    frameCounter++;

	                    if (frameCounter == 14) {

	                        speed++;
	                        speedTenths += Math.abs(random.nextInt() % 3);

	                        if (speedTenths >= 10) {
	                            speedTenths -= 10;
	                        }

	                        if (speed * 10 + speedTenths > bestSpeed) {
	                            bestSpeed = speed * 10 + speedTenths;
	                        }

	                        frameCounter = 0;
	                    }
	                    break;

	                case 4:

	                    subCounter++;

	                    if (subCounter == 2) {
	                        throttle++;
	                        subCounter = 0;
	                    }

	                    if (throttle == 180) {
	                        throttle = 120;
	                    }

	                    if (throttle > 100) {

	                        boosting = true;
	                        revAngle += throttle / 20;

	                        if (revAngle >= 250) {

	                            throttle = speed = 0;
	                            stage = 1;
	                            boosting = false;
	                            boostCounter = overheatTimer = boostStage = 0;
	                        }
	                    }

	                    frameCounter++;

	                    if (frameCounter == 17) {

	                        speed++;
	                        speedTenths += Math.abs(random.nextInt() % 3);

	                        if (speedTenths >= 10) {
	                            speedTenths -= 10;
	                        }

	                        if (speed * 10 + speedTenths > bestSpeed) {
	                            bestSpeed = speed * 10 + speedTenths;
	                        }

	                        frameCounter = 0;
	                    }
	                    break;

	                case 5:

	                    subCounter++;

	                    if (subCounter == 3) {
	                        throttle++;
	                        subCounter = 0;
	                    }

	                    if (throttle == 180) {
	                        throttle = 120;
	                    }

	                    if (throttle > 100) {

	                        boosting = true;
	                        revAngle += throttle / 20;

	                        if (revAngle >= 250) {

	                            throttle = speed = 0;
	                            stage = 1;
	                            boosting = false;
	                            boostCounter = overheatTimer = boostStage = 0;
	                        }
	                    }

	                    frameCounter++;

	                    if (frameCounter == 20) {

	                        speed++;
	                        speedTenths += Math.abs(random.nextInt() % 3);

	                        if (speedTenths >= 10) {
	                            speedTenths -= 10;
	                        }

	                        if (speed * 10 + speedTenths > bestSpeed) {
	                            bestSpeed = speed * 10 + speedTenths;
	                        }

	                        frameCounter = 0;
	                    }
	                    break;
	                }

	                // AI opponent logic
	                aiTimer++;

	                // Every 10 ticks the opponent's speed is adjusted, with the same rules in both
	                // modes. An opponent behind or within 4 ahead, and not already 4 faster, gains
	                // 0..4: a remainder below a random divisor of 2..5. Otherwise, on roughly half
	                // the checks, an opponent more than 10 behind gains the same amount. One more
	                // than 20 ahead and over 2 faster loses 1.
	                if (aiTimer == 10) {

	                    if (crash.gameScreen.raceMenuIndex == 1) {

	                        if (opponentDistance < distance + 5 && opponentSpeed < speed + 4) {
	                            opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
	                        } else if (random.nextInt() % 2 == 0 && opponentDistance < distance - 10) {
	                            opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
	                        } else if (opponentDistance > distance + 20 && opponentSpeed > speed + 2) {
	                            opponentSpeed--;
	                        }

	                    } else {

	                        if (opponentDistance < distance + 5 && opponentSpeed < speed + 4) {
	                            opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
	                        } else if (random.nextInt() % 2 == 0 && opponentDistance < distance - 10) {
	                            opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
	                        } else if (opponentDistance > distance + 20 && opponentSpeed > speed + 2) {
	                            opponentSpeed--;
	                        }
	                    }

	                    aiTimer = 0;
	                }

	                // Movement comes after acceleration, so any speed gained this tick is used at
	                // once.
	                distance += speed;

	                // scrolling world
	                if (distance > 30 && scrollX < 6100) {

	                    scrollX += speed;
	                    roadOffset += speed;

	                    if (roadOffset >= 200) {
	                        roadOffset = -200;
	                    }
	                }

	                if (distance >= 6124) {

	                    // At 6124 the player reaches the wall: distance is clamped, and stage 2
	                    // starts the crash on the next tick. Braking to zero beyond 5950 and
	                    // before this point leads to a finish instead.
	                    distance = 6124;
	                    speed = 0;
	                    stage = 2;
	                }

	                tickCount++;

	                if (tickCount == 2) {

	                    // flashToggle flips every second tick, swapping the tyre frames.
	                    if (flashToggle == 0) {
	                        flashToggle = 1;
	                    } else if (flashToggle == 1) {
	                        flashToggle = 0;
	                    }

	                    tickCount = 0;
	                }

	                // gear shift animation timing
	                if (shifting) {

	                    // The shift animation sets exhaustFrame to in-between positions for one or
	                    // two ticks, then to gearFrom + 1. From gear 1 it shows 8, then 7, and
	                    // lands on 2 on the third tick. Shifts from gears 1 and 3 take three
	                    // ticks; the others take two.
	                    gearTimer++;

	                    switch (gearFrom) {

	                    case 0:

	                        if (gearTimer == 1) {
	                            exhaustFrame = 8;
	                        } else {

	                            exhaustFrame = 1;
	                            gearTimer = 0;
	                            shifting = false;
	                        }
	                        break;

	                    case 1:

	                        if (gearTimer == 1) {
	                            exhaustFrame = 8;
	                        } else if (gearTimer == 2) {
	                            exhaustFrame = 7;
	                        } else {

	                            exhaustFrame = 2;
	                            gearTimer = 0;
	                            shifting = false;
	                        }
	                        break;

	                    case 2:

	                        if (gearTimer == 1) {
	                            exhaustFrame = 7;
	                        } else {

	                            exhaustFrame = 3;
	                            gearTimer = 0;
	                            shifting = false;
	                        }
	                        break;

	                    case 3:

	                        if (gearTimer == 1) {
	                            exhaustFrame = 7;
	                        } else if (gearTimer == 2) {
	                            exhaustFrame = 6;
	                        } else {

	                            exhaustFrame = 4;
	                            gearTimer = 0;
	                            shifting = false;
	                        }
	                        break;

	                    case 4:

	                        if (gearTimer == 1) {
	                            exhaustFrame = 6;
	                        } else {

	                            exhaustFrame = 5;
	                            gearTimer = 0;
	                            shifting = false;
	                        }
	                        break;
	                    }
	                }
	            }
	        }
	    }

	    // A repaint is requested on every call, paused or not.
	    repaint();
	}

}
