/*
 * Runs a single drag race on a GameCanvas. pickOpponent chooses the rival car and calls reset,
 * then loadImages reads carIndex and opponentCar to load the sprites, so it must come after
 * pickOpponent for the opponent art to match. Each call to update advances the countdown, physics,
 * opponent AI or an end scene by one tick and then asks for a repaint. paint reads the same fields
 * and draws the pause strip, nothing, an engine-blown or wall-crash scene, or the track with its
 * gauges. Setting state to 1 or 2 makes the next update swap race images for scene images.
 * finished and endedFar each lead, 40 ticks later, to the menu with a score.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * No method here is synchronized, and paint, update and keyPressed all read and write the same
 * package-visible fields.
 */
public final class RaceCanvas extends GameCanvas {

	// --- references ---
	Crash160 midlet;
	/** RNG used for speed decimals and opponent decisions */
	Random random = new Random();

	// --- race state ---
	/** 0 = normal, 1 = load engine-blown scene, 2 = load wall-crash scene */
	int state;
	/** flag: race over, leave to the menu after a delay */
	boolean finished;
	/** flag: player braked to a stop close to the wall */
	boolean endedFar;
	/** frame counter of the engine-blown scene */
	int blownFrame;
	/** flag: engine-blown scene is shown */
	boolean engineBlown;
	/** 0/1 bob for car on bumpy road */
	int bumpOffset;
	/** timer used to drive bump animation */
	int bumpTick;
	/** frame counter of the wall-crash scene */
	int crashFrames;
	/** flag: player hit the end wall */
	boolean crashed;
	/** flag: player braked to a stop too early */
	boolean stoppedShort;
	/** flag: set when the player leaves the race for the menu */
	boolean resumeFlag;

	// --- timing / score ---
	/** decimal digit of the displayed speed */
	int tenths;
	/** seconds counter of the race timer */
	int seconds;
	/** minutes counter of the race timer */
	int minutes;
	/** top speed reached (speed * 10 + tenths) */
	int topSpeed;
	/** seconds of the best race time, capped against seconds when a race ends near the wall */
	int bestSeconds;
	/** minutes of the best race time; the score is (5 - bestMinutes) * topSpeed */
	int bestMinutes;
	/** championship round 0..2, also the index of its digit image on the start screen */
	int roundIndex;
	/** race 0..2 of the round, also the index of its digit image on the start screen */
	int raceIndex;
	/** races won in this round, checked with the race number when scoring a finished race */
	int wins;
	/** counts up while overheating, adds smoke frames */
	int overheatTicks;

	// --- input control ---
	/** engine revs shown on the rev gauge */
	int revs;
	/** pause overlay */
	boolean paused;
	/** gear shift animation running */
	boolean shifting;
	/** sub-counter for engine heat once it reached 90 */
	int heatTicks;
	/** player is braking towards the wall */
	boolean decelerating;
	/** engine is overheating */
	boolean overheating;
	/** countdown done, race running */
	boolean racing;

	// --- race tick counters / pacing ---
	/** cadence for tyre frame toggle */
	int animTimer;
	/** AI update cadence */
	int aiTimer;
	/** ticks until the next speed increase */
	int speedTicks;
	/** sub-counter for rev increase in high gears */
	int gearTick;
	/** ticks since a gear shift started */
	int shiftTimer;
	/** engine heat shown on the temperature gauge */
	int engineHeat;

	// --- positions / scroll ---
	/** horizontal world scroll (background + props) */
	int scrollX;
	/** 0/1 selects tyre animation frame */
	int frameToggle;
	/** current gear / gear lever image index */
	int gear;
	/** gear before the current shift */
	int previousGear;
	/** tyre barrier scroll offset */
	int tyreOffset;
	/** countdown timer at start */
	int startFrames;

	// --- physics / stats ---
	/** player speed */
	int speed;
	/** player distance along the track */
	int distance;
	/** opponent car current speed */
	int opponentSpeed;
	/** opponent car distance along the track */
	int opponentDistance;
	/** timer of the race end delay */
	int endTimer;
	/** brake warning blink frame */
	int brakeBlink;
	/** heat warning blink frame */
	int heatBlink;
	/** engine smoke animation frame, 0 = no smoke */
	int smokeTimer;

	// --- cars ---
	Image playerCar;
	/**
	 * The four tyre frames work in pairs: drawCar uses frames 1 and 2 below speed 20 and frames 3
	 * and 4 from 20 up, alternating the two with frameToggle.
	 */
	Image playerTyre1;
	Image playerTyre2;
	Image playerTyre3;
	Image playerTyre4;
	/**
	 * Drawn in the wall-crash scene from crashFrames 2 on, in place of playerBigCar.
	 */
	Image playerCarEnd;
	/**
	 * Large sprite that slides left in the engine-blown scene and is shown before impact in the
	 * wall-crash scene; the scene loaders never clear it.
	 */
	Image playerBigCar;
	/** player y position (tuned per carIndex) */
	int playerY;
	/**
	 * Opponent sprites come from the same files as the player car of the same index; pickOpponent
	 * keeps the two indices apart.
	 */
	Image opponentBody;
	Image opponentTyre1;
	Image opponentTyre2;
	Image opponentTyre3;
	Image opponentTyre4;
	/** opponent y position (tuned per opponentCar) */
	int opponentY;
	/** chosen opponent car template index 0..3 */
	int opponentCar;

	// --- assets (buttons, tires, labels) ---
	Image button;
	/**
	 * Barrier tyre, drawn five times in a row and shifted left by tyreOffset.
	 */
	Image tyre;
	/**
	 * End wall, drawn at world x 6200 once distance passes 5500, after both cars so it covers
	 * them.
	 */
	Image wall;
	/**
	 * Line drawn at world x 6000 once distance passes 5500, before the cars so they drive over it.
	 */
	Image startLine;
	/**
	 * countdown1 to countdownGo are shown for startFrames 24..31, 32..39, 40..47 and 48..55.
	 */
	Image countdown1;
	Image countdown2;
	Image countdown3;
	Image countdownGo;
	Image distanceUnit;
	Image speedUnit;
	Image timeUnit;
	Image roundLabel;
	Image raceLabel;
	/**
	 * digit1 to digit3 serve both the round number and the race number on the start screen.
	 */
	Image digit1;
	Image digit2;
	Image digit3;
	/**
	 * smokeFrame1 to smokeFrame3 are the three player smoke frames that drawCar picks from
	 * smokeTimer.
	 */
	Image smokeFrame1;
	Image smokeFrame2;
	Image smokeFrame3;

	// --- gear lever images / shadows / ui icons ---
	Image gearLever1;
	/**
	 * gearLever1 to gearLever6 show gear values 0..5, and gearLever7 to gearLever9 show the lever
	 * positions 6..8 that update uses while a shift runs.
	 */
	Image gearLever2;
	Image gearLever3;
	Image gearLever4;
	Image gearLever5;
	Image gearLever6;
	Image gearLever7;
	Image gearLever8;
	Image gearLever9;
	/**
	 * shadow1 goes under cars 0 and 2, and shadow2 under cars 1 and 3, each at a per-car height.
	 */
	Image shadow1;
	Image shadow2;
	/**
	 * Drawn together with the heat warning whenever heatBlink is above 0.
	 */
	Image lightGlow;
	/**
	 * blackLight, blueLight, redLight and whiteLight mark a car on the distance bar: red for car
	 * 0, white for 1, blue for 2 and black for 3.
	 */
	Image blackLight;
	Image blueLight;
	Image redLight;
	Image whiteLight;

	// --- scenery / background layers ---
	Image nearBackground;
	/**
	 * Drawn at the top first; nearBackground then goes over it 23 pixels lower.
	 */
	Image farBackground;

	// --- crash / end panels ---
	Image crashFrame1;
	/**
	 * crashFrame1 to crashFrame4 are loaded only by the state-2 branch of update, and each is
	 * shown for six ticks of crashFrames.
	 */
	Image crashFrame2;
	Image crashFrame3;
	Image crashFrame4;
	/**
	 * Loaded only when state 2 is handled, and drawn over the car in the wall-crash scene.
	 */
	Image bigWall;

	// --- driver sprites ---
	Image driver1;
	/**
	 * driver1 to driver4 are loaded only by the state-1 branch of update for the engine-blown
	 * scene.
	 */
	Image driver2;
	Image driver3;
	Image driver4;
	/**
	 * Full-screen backdrop shared by both end scenes; each scene loader creates it again.
	 */
	Image background;

	// --- peripheral icons ---
	Image heatWarning;
	/**
	 * Shown while brakeBlink is above 0, at the same spot as heatWarning, so it is drawn over the
	 * heat warning when both are on.
	 */
	Image brakeWarning;

	public RaceCanvas(Crash160 m) {
		// Passing false keeps key events flowing to keyPressed instead of suppressing them for
		// getKeyStates.
		super(false);
		midlet = m;
	}

	// ------------------------------------------------------------------
	// pick opponent car different from the player's
	// ------------------------------------------------------------------
	public final void pickOpponent() {
		// In modes other than 0, the opponent is car 0, or car 1 when the player drives car 0.
		opponentCar = 0;
		// The race digit and wins restart at 0 here, because reset() leaves them alone.
		raceIndex = 0;
		wins = 0;
		if (midlet.menu.modeIndex == 0) {
			// nextInt() % 4 lies in -3..3, so Math.abs gives 0..3; a clash with the player moves
			// one index up and wraps 4 to 0, e.g. player 3 and roll 3 give opponent 0.
			opponentCar = Math.abs(random.nextInt() % 4);
			if (opponentCar == midlet.menu.carIndex) {
				opponentCar++;
				if (opponentCar > 3) {
					opponentCar = 0;
				}
			}
		} else if (opponentCar == midlet.menu.carIndex) {
			opponentCar++;
			if (opponentCar > 3) {
				opponentCar = 0;
			}
		}
		// reset runs last, so the new race begins from the countdown with state 0 and racing
		// false.
		reset();
	}

	// reset per-round state
	final void reset() {
		// Per-race reset. topSpeed, bestMinutes, bestSeconds, roundIndex, paused, shifting,
		// bumpOffset and frameToggle are not touched here, so they keep their values from the
		// previous race.
		opponentSpeed = 5;
		// -200 is the same start value that update wraps tyreOffset back to, so the barrier row
		// starts where each cycle starts.
		tyreOffset = -200;
		gear = 0;
		shiftTimer = 0;
		// Both cars leave at speed 5, so distance grows from the first racing tick.
		speed = 5;
		scrollX = 0;
		revs = 0;
		engineHeat = 0;
		engineBlown = false;
		blownFrame = 0;
		speedTicks = 0;
		// update raises engineHeat by 2 per tick until 90, so clearing it gives each race the same
		// heat build-up.
		shiftTimer = 0;
		gearTick = 0;
		finished = false;
		aiTimer = 0;
		heatBlink = 0;
		bumpTick = 0;
		overheatTicks = 0;
		opponentDistance = 0;
		tenths = 0;
		heatTicks = 0;
		distance = 0;
		// Clearing startFrames and racing restarts the 56-tick countdown that update runs before
		// the physics.
		startFrames = 0;
		animTimer = 0;
		crashFrames = 0;
		crashed = false;
		stoppedShort = false;
		endedFar = false;
		brakeBlink = 0;
		smokeTimer = 0;
		overheating = false;
		decelerating = false;
		racing = false;
		previousGear = 0;
		seconds = 0;
		minutes = 0;
		// state 0 lets update take the racing branches and lets paint draw.
		state = 0;
	}

	// ------------------------------------------------------------------
	// load all gameplay imagery based on chosen cars
	// ------------------------------------------------------------------
	final void loadImages() {
		// Any failing createImage leaves the rest of the try unrun, so every later field keeps its
		// old value or null. Scene images (background, drivers, bigWall, crash frames) are not
		// loaded here; update loads them when state is 1 or 2.
		try {
			// player vehicle body + pose tires + big sprite for end scenes
			switch (midlet.menu.carIndex) {
			case 0:
				playerCar = Image.createImage("/car1.png");
				playerTyre1 = Image.createImage("/car1Tyre1.png");
				playerTyre2 = Image.createImage("/car1Tyre2.png");
				playerTyre3 = Image.createImage("/car1Tyre3.png");
				playerTyre4 = Image.createImage("/car1Tyre4.png");
				playerCarEnd = Image.createImage("/car1End.png");
				playerBigCar = Image.createImage("/car1Big.png");
				// Each car gets its own player y, in 120..130, while the opponent row uses 70..80
				// higher up the screen.
				playerY = 120;
				break;
			case 1:
				playerCar = Image.createImage("/car2.png");
				playerTyre1 = Image.createImage("/car2Tyre1.png");
				playerTyre2 = Image.createImage("/car2Tyre2.png");
				playerTyre3 = Image.createImage("/car2Tyre3.png");
				playerTyre4 = Image.createImage("/car2Tyre4.png");
				playerCarEnd = Image.createImage("/car2End.png");
				playerBigCar = Image.createImage("/car2Big.png");
				playerY = 130;
				break;
			case 2:
				playerCar = Image.createImage("/car3.png");
				playerTyre1 = Image.createImage("/car3Tyre1.png");
				playerTyre2 = Image.createImage("/car3Tyre2.png");
				playerTyre3 = Image.createImage("/car3Tyre3.png");
				playerTyre4 = Image.createImage("/car3Tyre4.png");
				playerCarEnd = Image.createImage("/car3End.png");
				playerBigCar = Image.createImage("/car3Big.png");
				playerY = 125;
				break;
			case 3:
				playerCar = Image.createImage("/car4.png");
				playerTyre1 = Image.createImage("/car4Tyre1.png");
				playerTyre2 = Image.createImage("/car4Tyre2.png");
				playerTyre3 = Image.createImage("/car4Tyre3.png");
				playerTyre4 = Image.createImage("/car4Tyre4.png");
				playerCarEnd = Image.createImage("/car4End.png");
				playerBigCar = Image.createImage("/car4Big.png");
				playerY = 125;
				break;
			}

			// opponent vehicle selected
			switch (opponentCar) {
			case 0:
				// Same file names as the player's set for that index; only the y differs (70..80
				// instead of 120..130).
				opponentBody = Image.createImage("/car1.png");
				opponentTyre1 = Image.createImage("/car1Tyre1.png");
				opponentTyre2 = Image.createImage("/car1Tyre2.png");
				opponentTyre3 = Image.createImage("/car1Tyre3.png");
				opponentTyre4 = Image.createImage("/car1Tyre4.png");
				opponentY = 70;
				break;
			case 1:
				opponentBody = Image.createImage("/car2.png");
				opponentTyre1 = Image.createImage("/car2Tyre1.png");
				opponentTyre2 = Image.createImage("/car2Tyre2.png");
				opponentTyre3 = Image.createImage("/car2Tyre3.png");
				opponentTyre4 = Image.createImage("/car2Tyre4.png");
				opponentY = 80;
				break;
			case 2:
				opponentBody = Image.createImage("/car3.png");
				opponentTyre1 = Image.createImage("/car3Tyre1.png");
				opponentTyre2 = Image.createImage("/car3Tyre2.png");
				opponentTyre3 = Image.createImage("/car3Tyre3.png");
				opponentTyre4 = Image.createImage("/car3Tyre4.png");
				opponentY = 75;
				break;
			case 3:
				opponentBody = Image.createImage("/car4.png");
				opponentTyre1 = Image.createImage("/car4Tyre1.png");
				opponentTyre2 = Image.createImage("/car4Tyre2.png");
				opponentTyre3 = Image.createImage("/car4Tyre3.png");
				opponentTyre4 = Image.createImage("/car4Tyre4.png");
				opponentY = 75;
				break;
			}

			// UI
			button = Image.createImage("/bnt.png");
			// The countdown, unit, label and digit images are loaded for every race, while the car
			// sets depend on the two indices.
			countdown1 = Image.createImage("/start/start1.png");
			countdown2 = Image.createImage("/start/start2.png");
			countdown3 = Image.createImage("/start/start3.png");
			countdownGo = Image.createImage("/start/go.png");
			distanceUnit = Image.createImage("/unit/distance.png");
			speedUnit = Image.createImage("/unit/speed.png");
			timeUnit = Image.createImage("/unit/time.png");
			roundLabel = Image.createImage("/round.png");
			raceLabel = Image.createImage("/race.png");
			digit1 = Image.createImage("/num1.png");
			digit2 = Image.createImage("/num2.png");
			digit3 = Image.createImage("/num3.png");

			// world
			nearBackground = Image.createImage("/bg1.png");
			// Two background layers; paint fills the top 40 pixels with sky colour before drawing
			// them.
			farBackground = Image.createImage("/bg2.png");
			tyre = Image.createImage("/tyre.png");
			wall = Image.createImage("/wall.png");
			startLine = Image.createImage("/start.png");

			// fx
			gearLever1 = Image.createImage("/tail1.png");
			// The lever images are named tail1..tail9 on disk and map to gear values 0..8 in
			// paint.
			gearLever2 = Image.createImage("/tail2.png");
			gearLever3 = Image.createImage("/tail3.png");
			gearLever4 = Image.createImage("/tail4.png");
			gearLever5 = Image.createImage("/tail5.png");
			gearLever6 = Image.createImage("/tail6.png");
			gearLever7 = Image.createImage("/tail7.png");
			gearLever8 = Image.createImage("/tail8.png");
			gearLever9 = Image.createImage("/tail9.png");
			shadow1 = Image.createImage("/shadow1.png");
			shadow2 = Image.createImage("/shadow2.png");
			lightGlow = Image.createImage("/light.png");
			// Lamp colours for the distance bar, one per car index.
			blackLight = Image.createImage("/unit/black.png");
			blueLight = Image.createImage("/unit/blue.png");
			redLight = Image.createImage("/unit/red.png");
			whiteLight = Image.createImage("/unit/white.png");

			// engine smoke
			smokeFrame1 = Image.createImage("/smoke/smoke2.png");
			smokeFrame2 = Image.createImage("/smoke/smoke3.png");
			smokeFrame3 = Image.createImage("/smoke/smoke4.png");

			// The two warning icons share one screen spot in paint.
			heatWarning = Image.createImage("/heat.png");
			brakeWarning = Image.createImage("/breaks.png");
		} catch (Exception e) {
		}
	}

	// free large image objects to lower heap pressure
	private void releaseImages() {
		// Drops every image reference, race and scene alike, so the heap can reclaim them before
		// the menu loads its own. paint must not draw the race again until loadImages runs, since
		// Graphics.drawImage throws on a null image; each caller sets paused first, so paint only
		// draws the pause strip.
		try {
			roundLabel = null;
			raceLabel = null;
			digit1 = null;
			digit2 = null;
			digit3 = null;
			bigWall = null;
			background = null;
			nearBackground = null;
			button = null;
			tyre = null;
			wall = null;
			startLine = null;
			gearLever1 = null;
			gearLever2 = null;
			gearLever3 = null;
			gearLever4 = null;
			gearLever5 = null;
			gearLever6 = null;
			gearLever7 = null;
			gearLever8 = null;
			gearLever9 = null;
			shadow1 = null;
			shadow2 = null;
			driver1 = null;
			driver2 = null;
			driver3 = null;
			driver4 = null;
			lightGlow = null;
			blackLight = null;
			blueLight = null;
			redLight = null;
			whiteLight = null;
			distanceUnit = null;
			speedUnit = null;
			timeUnit = null;
			countdown1 = null;
			countdown2 = null;
			countdown3 = null;
			countdownGo = null;
			smokeFrame1 = null;
			smokeFrame2 = null;
			smokeFrame3 = null;
			opponentBody = null;
			opponentTyre1 = null;
			opponentTyre2 = null;
			opponentTyre3 = null;
			opponentTyre4 = null;
			playerCar = null;
			playerTyre1 = null;
			playerTyre2 = null;
			playerTyre3 = null;
			playerTyre4 = null;
			playerCarEnd = null;
			brakeWarning = null;
			heatWarning = null;
			farBackground = null;
			playerBigCar = null;
			crashFrame1 = null;
			crashFrame2 = null;
			crashFrame3 = null;
			crashFrame4 = null;
		} catch (Exception e) {
		}
	}

	// draw a car with bump animation and optional engine smoke
	private void drawCar(Graphics gc, int x, int y, int car, Image body, Image t1, Image t2, Image t3, Image t4,
			int mode) {
		// x is a world position along the track, so each sprite lands on screen at x - scrollX;
		// e.g. car 0 at distance 500 with scrollX 470 puts the body at 30 and the tyres at 36 and
		// 92.
		switch (car) {
		case 0:
			// The shadow and tyres ignore bumpOffset; only the body drops one pixel during a bump.
			gc.drawImage(shadow1, x - scrollX, y + 28, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(body, x - scrollX, y + bumpOffset, Graphics.LEFT | Graphics.TOP);
			// The tyre frame depends on frameToggle and on the player's speed, so the opponent's
			// tyres follow the player speed too.
			if (frameToggle == 0) {
				if (speed < 20) {
					gc.drawImage(t1, x + 6 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t1, x + 62 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
				} else {
					gc.drawImage(t3, x + 6 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t3, x + 62 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
				}
			} else if (speed < 20) {
				gc.drawImage(t2, x + 6 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t2, x + 62 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
			} else {
				gc.drawImage(t4, x + 6 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t4, x + 62 - scrollX, y + 18, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 1:
			// Cars 1 and 3 use the flatter shadow2 and sit their tyres higher than cars 0 and 2.
			gc.drawImage(shadow2, x - scrollX, y + 21, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(body, x - scrollX, y + bumpOffset, Graphics.LEFT | Graphics.TOP);
			if (frameToggle == 0) {
				if (speed < 20) {
					gc.drawImage(t1, x + 11 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t1, x + 60 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
				} else {
					gc.drawImage(t3, x + 11 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t3, x + 60 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
				}
			} else if (speed < 20) {
				gc.drawImage(t2, x + 11 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t2, x + 60 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
			} else {
				gc.drawImage(t4, x + 11 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t4, x + 60 - scrollX, y + 10, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 2:
			gc.drawImage(shadow1, x - scrollX, y + 25, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(body, x - scrollX, y + bumpOffset, Graphics.LEFT | Graphics.TOP);
			if (frameToggle == 0) {
				if (speed < 20) {
					gc.drawImage(t1, x + 14 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t1, x + 59 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
				} else {
					gc.drawImage(t3, x + 14 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t3, x + 59 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
				}
			} else if (speed < 20) {
				gc.drawImage(t2, x + 14 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t2, x + 59 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
			} else {
				gc.drawImage(t4, x + 14 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t4, x + 59 - scrollX, y + 15, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 3:
			gc.drawImage(shadow2, x - scrollX, y + 24, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(body, x - scrollX, y + bumpOffset, Graphics.LEFT | Graphics.TOP);
			if (frameToggle == 0) {
				if (speed < 20) {
					gc.drawImage(t1, x + 11 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t1, x + 63 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
				} else {
					gc.drawImage(t3, x + 11 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(t3, x + 63 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
				}
			} else if (speed < 20) {
				gc.drawImage(t2, x + 11 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t2, x + 63 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
			} else {
				gc.drawImage(t4, x + 11 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(t4, x + 63 - scrollX, y + 14, Graphics.LEFT | Graphics.TOP);
			}
			break;
		default:
			break;
		}
		// Smoke is drawn for the player only (mode 0). smokeTimer cycles 1..11: 1–3 shows
		// smokeFrame1, 4–7 smokeFrame2 and 8–11 smokeFrame3.
		if (smokeTimer > 0 && mode == 0) {
			if (smokeTimer < 4) {
				// The first smoke frame sits 12 pixels lower than the other two.
				gc.drawImage(smokeFrame1, x + 68 - scrollX, y - 30, Graphics.LEFT | Graphics.TOP);
				return;
			}
			// smokeTimer 4..7 falls through to smokeFrame2 below, 8..11 draws smokeFrame3, and 12
			// or more draws nothing.
			if (smokeTimer < 4 || smokeTimer >= 8) {
				if (smokeTimer < 8 || smokeTimer >= 12) {
					return;
				}
				gc.drawImage(smokeFrame3, x + 68 - scrollX, y - 42, Graphics.LEFT | Graphics.TOP);
				return;
			}
			gc.drawImage(smokeFrame2, x + 68 - scrollX, y - 42, Graphics.LEFT | Graphics.TOP);
		}
	}

	// car position marker on the distance bar
	private void drawLamp(Graphics gc, int car, int x, int y) {
		// car is 0..3; any other value draws nothing.
		Image img;
		// The lamp colour follows the car index, not whether the car is the player's.
		switch (car) {
		case 0:
			img = redLight;
			break;
		case 1:
			img = whiteLight;
			break;
		case 2:
			img = blueLight;
			break;
		case 3:
			img = blackLight;
			break;
		default:
			return;
		}
		gc.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
	}

	// ------------------------------------------------------------------
	// render the current screen
	// ------------------------------------------------------------------
	public final void paint(Graphics gc) {
		// While paused only this black strip and its text are painted, so the rest of the last
		// frame stays on screen.
		if (paused) {
			gc.setColor(0, 0, 0);
			gc.fillRect(37, 88, 166, 20);
			TextPainter.drawText(gc, "pause", 120, 94, Graphics.LEFT | Graphics.TOP, 0, TextPainter.pauseFont);
		} else if (state != 0) {
			// state 1 or 2 means the scene images are not loaded yet; nothing is drawn until the
			// next update loads them and resets state to 0.
			return;
		} else {
			// blownFrame runs 0..29 in steps of six ticks, moving the car left by 30, 50, 40 and
			// 40 pixels while the driver sprite changes. update stops it at 29, so the last pose
			// stays up until the menu appears.
			if (engineBlown) {
				// engine blew: driver leaves the car
				gc.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
				switch (midlet.menu.carIndex) {
				case 0:
					if (blownFrame < 6) {
						gc.drawImage(playerBigCar, -18, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver1, 91, 187, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 6 && blownFrame < 12) {
						gc.drawImage(playerBigCar, -48, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver2, 80, 173, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 12 && blownFrame < 18) {
						gc.drawImage(playerBigCar, -98, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 83, 180, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 18 && blownFrame < 24) {
						gc.drawImage(playerBigCar, -138, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 86, 202, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 24 && blownFrame < 30) {
						gc.drawImage(playerBigCar, -178, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver4, 83, 246, Graphics.LEFT | Graphics.TOP);
						return;
					}
					return;
				case 1:
					if (blownFrame < 6) {
						// For car 1 the driver is drawn before the car in the first two steps, and
						// for car 3 in the first step, so the car sprite covers the driver there.
						gc.drawImage(driver1, 91, 187, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(playerBigCar, -18, 180, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 6 && blownFrame < 12) {
						gc.drawImage(driver2, 80, 173, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(playerBigCar, -48, 180, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 12 && blownFrame < 18) {
						gc.drawImage(playerBigCar, -98, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 83, 180, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 18 && blownFrame < 24) {
						gc.drawImage(playerBigCar, -138, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 86, 202, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 24 && blownFrame < 30) {
						gc.drawImage(playerBigCar, -178, 180, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver4, 83, 246, Graphics.LEFT | Graphics.TOP);
						return;
					}
					return;
				case 2:
					if (blownFrame < 6) {
						gc.drawImage(playerBigCar, -31, 173, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver1, 91, 187, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 6 && blownFrame < 12) {
						gc.drawImage(playerBigCar, -61, 173, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver2, 80, 173, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 12 && blownFrame < 18) {
						gc.drawImage(playerBigCar, -111, 173, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 83, 180, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 18 && blownFrame < 24) {
						gc.drawImage(playerBigCar, -151, 173, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 86, 202, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 24 && blownFrame < 30) {
						gc.drawImage(playerBigCar, -191, 173, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver4, 83, 246, Graphics.LEFT | Graphics.TOP);
						return;
					}
					return;
				case 3:
					if (blownFrame < 6) {
						gc.drawImage(driver1, 91, 187, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(playerBigCar, -56, 176, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 6 && blownFrame < 12) {
						gc.drawImage(playerBigCar, -86, 176, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver2, 80, 173, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 12 && blownFrame < 18) {
						gc.drawImage(playerBigCar, -136, 176, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 83, 180, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 18 && blownFrame < 24) {
						gc.drawImage(playerBigCar, -176, 176, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver3, 86, 202, Graphics.LEFT | Graphics.TOP);
						return;
					}
					if (blownFrame >= 24 && blownFrame < 30) {
						gc.drawImage(playerBigCar, -216, 176, Graphics.LEFT | Graphics.TOP);
						gc.drawImage(driver4, 83, 246, Graphics.LEFT | Graphics.TOP);
						return;
					}
					return;
				default:
					return;
				}
			}
			// crashFrames 0..1 show the big car against the wall; from 2 on the shorter end sprite
			// appears with crash frames 1..4 on 2..7, 8..13, 14..19 and 20..25.
			if (crashed) {
				// car hit the end wall
				gc.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
				if (crashFrames < 2) {
					switch (midlet.menu.carIndex) {
					case 0:
						gc.drawImage(playerBigCar, -130, 180, Graphics.LEFT | Graphics.TOP);
						break;
					case 1:
						gc.drawImage(playerBigCar, -196, 180, Graphics.LEFT | Graphics.TOP);
						break;
					case 2:
						gc.drawImage(playerBigCar, -199, 180, Graphics.LEFT | Graphics.TOP);
						break;
					case 3:
						gc.drawImage(playerBigCar, -213, 180, Graphics.LEFT | Graphics.TOP);
						break;
					}
				} else {
					switch (midlet.menu.carIndex) {
					case 0:
						gc.drawImage(playerCarEnd, -26, 180, Graphics.LEFT | Graphics.TOP);
						break;
					case 1:
						gc.drawImage(playerCarEnd, -75, 180, Graphics.LEFT | Graphics.TOP);
						break;
					case 2:
						gc.drawImage(playerCarEnd, -76, 180, Graphics.LEFT | Graphics.TOP);
						break;
					case 3:
						gc.drawImage(playerCarEnd, -88, 180, Graphics.LEFT | Graphics.TOP);
						break;
					}
				}
				// The wall is drawn after the car so it overlaps the car's front.
				gc.drawImage(bigWall, 217, 100, Graphics.LEFT | Graphics.TOP);
				if (crashFrames < 2) {
					return;
				}
				if (crashFrames >= 2 && crashFrames < 8) {
					gc.drawImage(crashFrame1, 169, 180, Graphics.LEFT | Graphics.TOP);
					return;
				}
				if (crashFrames >= 8 && crashFrames < 14) {
					gc.drawImage(crashFrame2, 148, 150, Graphics.LEFT | Graphics.TOP);
					return;
				}
				if (crashFrames >= 14 && crashFrames < 20) {
					gc.drawImage(crashFrame3, 144, 131, Graphics.LEFT | Graphics.TOP);
					return;
				}
				if (crashFrames >= 20 && crashFrames < 26) {
					gc.drawImage(crashFrame4, 134, 142, Graphics.LEFT | Graphics.TOP);
					return;
				}
				return;
			}

			// ------------------------------------------------------------------
			// gameplay world
			// ------------------------------------------------------------------
			String speedText;
			// Fills the 240 x 40 sky strip before the backgrounds are drawn over it.
			gc.setColor(91, 205, 254);
			gc.fillRect(0, 0, 240, 40);
			gc.drawImage(farBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(nearBackground, 0, 23, Graphics.LEFT | Graphics.TOP);
			// With scrollX held near 6100 at the end, the line lands near screen x -100 and the
			// wall near screen x 100.
			if (distance > 5500) {
				gc.drawImage(startLine, 6000 - scrollX, 81, Graphics.LEFT | Graphics.TOP);
			}
			// The opponent is drawn first, so the player car overlaps it when the rows touch.
			drawCar(gc, opponentDistance, opponentY, opponentCar, opponentBody, opponentTyre1, opponentTyre2,
					opponentTyre3, opponentTyre4, 1);
			drawCar(gc, distance, playerY, midlet.menu.carIndex, playerCar, playerTyre1, playerTyre2, playerTyre3,
					playerTyre4, 0);
			if (distance > 5500) {
				gc.drawImage(wall, 6200 - scrollX, 31, Graphics.LEFT | Graphics.TOP);
			}
			// tyreOffset runs -200..199, so the five-tyre group moves from about screen x 203
			// leftwards off screen and then jumps back.
			gc.drawImage(tyre, 3 - tyreOffset, 167, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(tyre, 46 - tyreOffset, 167, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(tyre, 78 - tyreOffset, 167, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(tyre, 111 - tyreOffset, 167, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(tyre, 143 - tyreOffset, 167, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(distanceUnit, 0, 183, Graphics.LEFT | Graphics.TOP);
			// Bar x is 7 + distance / 27; the end clamp of 6124 gives 7 + 226 = 233. The player
			// lamp sits 7 pixels below the opponent's.
			drawLamp(gc, midlet.menu.carIndex, 7 + distance / 27, 193);
			drawLamp(gc, opponentCar, 7 + opponentDistance / 27, 186);
			gc.drawImage(button, 0, 200, Graphics.LEFT | Graphics.TOP);
			if (heatBlink > 0) {
				gc.drawImage(lightGlow, 44, 219, Graphics.LEFT | Graphics.TOP);
				gc.drawImage(heatWarning, 120, 30, Graphics.TOP | Graphics.HCENTER);
			}
			if (brakeBlink > 0) {
				gc.drawImage(brakeWarning, 120, 30, Graphics.TOP | Graphics.HCENTER);
			}
			// rev and temperature needles
			gc.setColor(255, 0, 0);
			// Each needle is a 4-degree wedge starting at 220 minus the value; revs 0 points at
			// 220 degrees and revs 180 at 40 degrees, sweeping clockwise as the value grows.
			gc.fillArc(61, 223, 67, 67, 220 - revs, -4);
			gc.setColor(255, 0, 0);
			gc.fillArc(6, 242, 47, 47, 220 - engineHeat, 4);
			// gear values 0..5 are the six gears, and 6..8 are the lever positions shown during a
			// shift.
			switch (gear) {
			case 0:
				gc.drawImage(gearLever1, 132, 208, Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				gc.drawImage(gearLever2, 131, 257, Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				gc.drawImage(gearLever3, 170, 208, Graphics.LEFT | Graphics.TOP);
				break;
			case 3:
				gc.drawImage(gearLever4, 172, 257, Graphics.LEFT | Graphics.TOP);
				break;
			case 4:
				gc.drawImage(gearLever5, 210, 208, Graphics.LEFT | Graphics.TOP);
				break;
			case 5:
				gc.drawImage(gearLever6, 210, 256, Graphics.LEFT | Graphics.TOP);
				break;
			case 6:
				gc.drawImage(gearLever7, 211, 239, Graphics.LEFT | Graphics.TOP);
				break;
			case 7:
				gc.drawImage(gearLever8, 172, 240, Graphics.LEFT | Graphics.TOP);
				break;
			case 8:
				gc.drawImage(gearLever9, 130, 240, Graphics.LEFT | Graphics.TOP);
				break;
			default:
				break;
			}

			gc.drawImage(timeUnit, 0, 0, Graphics.LEFT | Graphics.TOP);
			gc.drawImage(speedUnit, 170, 0, Graphics.LEFT | Graphics.TOP);
			// Shown as speed and tenths run together, e.g. speed 5 with tenths 3 gives "053" and
			// speed 15 with tenths 7 gives "157". Every end state forces "000".
			if (!racing || engineBlown || crashed || finished || endedFar || stoppedShort) {
				speedText = "000";
			} else if (speed > 0 && speed < 10) {
				speedText = "0" + speed + "" + tenths;
			} else {
				speedText = "" + speed + "" + tenths;
			}
			TextPainter.drawText(gc, speedText, 194, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			// seconds and minutes are both printed with two digits; seconds never passes 99
			// because update carries at 100.
			if (seconds == 0) {
				TextPainter.drawText(gc, "00", 44, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			} else if (seconds > 0 && seconds < 10) {
				TextPainter.drawText(gc, "0" + seconds, 44, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			} else if (seconds >= 10 && seconds < 100) {
				TextPainter.drawText(gc, "" + seconds, 44, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			}
			if (minutes == 0) {
				TextPainter.drawText(gc, "00", 24, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			} else if (minutes > 0 && minutes < 10) {
				TextPainter.drawText(gc, "0" + minutes, 24, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			} else if (minutes >= 10 && minutes < 100) {
				TextPainter.drawText(gc, "" + minutes, 24, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			}
			TextPainter.drawText(gc, ":", 34, 5, Graphics.LEFT | Graphics.TOP, TextPainter.digitFont);
			// Once racing starts, no overlay is drawn over the track.
			if (racing) {
				return;
			}
			// startFrames 0..23 show round and race numbers in mode 1 and no overlay in other
			// modes.
			if (startFrames < 24) {
				if (midlet.menu.modeIndex == 1) {
					gc.drawImage(roundLabel, 46, 30, Graphics.LEFT | Graphics.TOP);
					gc.drawImage(raceLabel, 52, 78, Graphics.LEFT | Graphics.TOP);
					switch (roundIndex) {
					case 0:
						gc.drawImage(digit1, 170, 30, Graphics.LEFT | Graphics.TOP);
						break;
					case 1:
						gc.drawImage(digit2, 170, 30, Graphics.LEFT | Graphics.TOP);
						break;
					case 2:
						gc.drawImage(digit3, 170, 30, Graphics.LEFT | Graphics.TOP);
						break;
					}
					switch (raceIndex) {
					case 0:
						gc.drawImage(digit1, 155, 78, Graphics.LEFT | Graphics.TOP);
						return;
					case 1:
						gc.drawImage(digit2, 155, 78, Graphics.LEFT | Graphics.TOP);
						return;
					case 2:
						gc.drawImage(digit3, 155, 78, Graphics.LEFT | Graphics.TOP);
						return;
					default:
						return;
					}
				}
				return;
			}
			// startFrames 32..55 pick countdown2, countdown3 or go; values of 56 and above cannot
			// occur before racing is true.
			if (startFrames < 24 || startFrames >= 32) {
				if (startFrames >= 32 && startFrames < 40) {
					gc.drawImage(countdown2, 120, 70, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				if (startFrames >= 40 && startFrames < 48) {
					gc.drawImage(countdown3, 120, 70, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				if (startFrames < 48 || startFrames >= 56) {
					return;
				}
				gc.drawImage(countdownGo, 120, 70, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			// Reached only for startFrames 24..31.
			gc.drawImage(countdown1, 120, 70, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// ------------------------------------------------------------------
	// input handling: gear shift, brake, pause, back to menu
	// ------------------------------------------------------------------
	public final void keyPressed(int keyCode) {
		// The direction keys are handled but do nothing; only FIRE and the raw codes in the
		// default branch act.
		switch (getGameAction(keyCode)) {
		case UP:
		case KEY_NUM2:
			return;
		case LEFT:
		case KEY_NUM4:
			return;
		case RIGHT:
		case KEY_NUM6:
			return;
		case DOWN:
		case KEY_NUM8:
			return;
		case FIRE:
		case KEY_NUM5:
			// FIRE acts only while the race runs and has not ended in a blow-up, crash, finish or
			// far stop.
			if (racing && !crashed && !engineBlown && !finished && !endedFar) {
				// near the wall the key brakes instead of shifting
				if (distance > 5600) {
					brakeBlink = 0;
					decelerating = true;
					return;
				}
				// Only allow shift if not at maximum gear
				if (gear < 5) {
					previousGear = gear;
					// gear itself is left alone; update walks it through the lever positions based
					// on previousGear.
					shifting = true;
					// Apply RPM dip on shift
					revs -= 60;
					if (revs < 100) {
						overheating = false;
						heatBlink = 0;
						overheatTicks = 0;
						smokeTimer = 0;
					}
					if (revs <= 0) {
						revs = 0;
						return;
					}
				}
			}
			break;
		default:
			// These are raw key codes, not game actions: 21, -21 and '*' leave to the menu, and 22,
			// -22 and '#' toggle pause. Other keys do nothing.
			if (keyCode != 21 && keyCode != -21 && keyCode != KEY_STAR) {
				if (keyCode != 22 && keyCode != -22 && keyCode != KEY_POUND) {
					break;
				}
				paused = !paused;
				repaint();
				break;
			}
			// Leaving is allowed only while the race has not ended. The race fields stay as they
			// are; only the images are freed.
			if (!crashed && !engineBlown && !finished && !endedFar) {
				paused = true;
				resumeFlag = true;
				releaseImages();
				// The menu's images are loaded only after this canvas has released its own.
				midlet.menu.loadImages();
				midlet.menu.menuIndex = 0;
				midlet.menu.mainMenuItems[0] = "Continue Game";
				midlet.menu.state = 3;
				midlet.scoreTask.phase = 0;
				midlet.display.setCurrent(midlet.menu);
				return;
			}
			break;
		}
	}

	// ------------------------------------------------------------------
	// main tick – physics, ai, animation
	// ------------------------------------------------------------------
	public final void update() {
		// While paused nothing advances; the method only repaints. Exactly one branch below runs
		// per call, checked in this order.
		if (!paused) {
			if (finished) {
				// For 39 ticks the opponent brakes by 5 per tick while still moving, e.g. speed 20
				// reaches 0 after four ticks; at tick 40 control goes to the menu.
				endTimer++;
				if (endTimer < 40) {
					opponentSpeed -= 5;
					if (opponentSpeed < 0) {
						opponentSpeed = 0;
					}
					opponentDistance += opponentSpeed;
				} else if (endTimer == 40) {
					endTimer = 0;
					if (midlet.menu.modeIndex == 1) {
						// Mode 1 scores unless the race digit is below 2, or it is exactly 2 with
						// wins 0 and round digit 0. Score = (5 - bestMinutes) * topSpeed, e.g.
						// bestMinutes 2 and topSpeed 153 give 459.
						if (raceIndex >= 2 && (raceIndex != 2 || wins >= 1 || roundIndex != 0)) {
							midlet.menu.score = (5 - bestMinutes) * topSpeed;
						} else {
							midlet.menu.score = 0;
						}
						midlet.menu.menuIndex = 0;
						midlet.menu.mainMenuItems[0] = "Start Game";
						paused = true;
						// Garbage collection is requested before and after dropping the race
						// images, ahead of loading the menu's.
						System.gc();
						releaseImages();
						System.gc();
						midlet.menu.loadImages();
						midlet.scoreTask.phase = 0;
						// Mode 1 hands the menu state 22 and other modes state 21, each with a
						// score already set.
						midlet.menu.state = 22;
						midlet.display.setCurrent(midlet.menu);
					} else {
						midlet.menu.score = 0;
						midlet.menu.menuIndex = 0;
						midlet.menu.mainMenuItems[0] = "Start Game";
						paused = true;
						System.gc();
						releaseImages();
						System.gc();
						midlet.menu.loadImages();
						midlet.scoreTask.phase = 0;
						midlet.menu.state = 21;
						midlet.display.setCurrent(midlet.menu);
					}
				}
			} else if (endedFar) {
				// After a stop past 5950 the opponent is frozen for the 40-tick delay.
				endTimer++;
				if (endTimer == 40) {
					endTimer = 0;
					if (midlet.menu.modeIndex == 1) {
						// bestMinutes is lowered to minutes when minutes is not larger, and only in
						// that case is bestSeconds lowered to seconds. The score uses the updated
						// bestMinutes.
						if (bestMinutes >= minutes) {
							bestMinutes = minutes;
							if (bestSeconds >= seconds) {
								bestSeconds = seconds;
							}
						}
						midlet.menu.score = (5 - bestMinutes) * topSpeed;
						midlet.menu.menuIndex = 0;
						midlet.menu.mainMenuItems[0] = "Start Game";
						paused = true;
						System.gc();
						releaseImages();
						System.gc();
						midlet.menu.loadImages();
						midlet.scoreTask.phase = 0;
						midlet.menu.state = 22;
						midlet.display.setCurrent(midlet.menu);
					} else {
						// Outside mode 1 the score uses bestMinutes as it stands, without the
						// update made in mode 1.
						midlet.menu.score = (5 - bestMinutes) * topSpeed;
						midlet.menu.menuIndex = 0;
						midlet.menu.mainMenuItems[0] = "Start Game";
						paused = true;
						System.gc();
						releaseImages();
						System.gc();
						midlet.menu.loadImages();
						midlet.scoreTask.phase = 0;
						midlet.menu.state = 21;
						midlet.display.setCurrent(midlet.menu);
					}
				}
			} else if (state == 1) {
				// Frees the race HUD and world images, then loads the backdrop and driver sprites;
				// playerBigCar stays loaded for the scene. Any load failure is ignored and the
				// scene still starts.
				try {
					distanceUnit = null;
					speedUnit = null;
					timeUnit = null;
					roundLabel = null;
					raceLabel = null;
					digit1 = null;
					digit2 = null;
					digit3 = null;
					tyre = null;
					wall = null;
					startLine = null;
					gearLever1 = null;
					gearLever2 = null;
					gearLever3 = null;
					gearLever4 = null;
					gearLever5 = null;
					gearLever6 = null;
					gearLever7 = null;
					gearLever8 = null;
					gearLever9 = null;
					shadow1 = null;
					shadow2 = null;
					lightGlow = null;
					blackLight = null;
					blueLight = null;
					redLight = null;
					whiteLight = null;
					smokeFrame1 = null;
					smokeFrame2 = null;
					smokeFrame3 = null;
					heatWarning = null;
					brakeWarning = null;
					nearBackground = null;
					farBackground = null;
					button = null;
					countdown1 = null;
					countdown2 = null;
					countdown3 = null;
					countdownGo = null;
					background = Image.createImage("/bg.png");
					driver1 = Image.createImage("/man1.png");
					driver2 = Image.createImage("/man2.png");
					driver3 = Image.createImage("/man3.png");
					driver4 = Image.createImage("/man4.png");
				} catch (Exception e) {
				}
				// Clearing state lets paint draw again, and engineBlown sends later ticks to the
				// blown-scene counter.
				state = 0;
				engineBlown = true;
			} else if (state == 2) {
				// Same release as the state-1 branch, then the wall, backdrop and crash frames are
				// loaded for the crash scene.
				try {
					distanceUnit = null;
					speedUnit = null;
					timeUnit = null;
					roundLabel = null;
					raceLabel = null;
					digit1 = null;
					digit2 = null;
					digit3 = null;
					tyre = null;
					wall = null;
					startLine = null;
					gearLever1 = null;
					gearLever2 = null;
					gearLever3 = null;
					gearLever4 = null;
					gearLever5 = null;
					gearLever6 = null;
					gearLever7 = null;
					gearLever8 = null;
					gearLever9 = null;
					shadow1 = null;
					shadow2 = null;
					lightGlow = null;
					blackLight = null;
					blueLight = null;
					redLight = null;
					whiteLight = null;
					smokeFrame1 = null;
					smokeFrame2 = null;
					smokeFrame3 = null;
					heatWarning = null;
					brakeWarning = null;
					nearBackground = null;
					farBackground = null;
					button = null;
					countdown1 = null;
					countdown2 = null;
					countdown3 = null;
					countdownGo = null;
					bigWall = Image.createImage("/bigWall.png");
					background = Image.createImage("/bg.png");
					crashFrame1 = Image.createImage("/crash/cr1.png");
					crashFrame2 = Image.createImage("/crash/cr2.png");
					crashFrame3 = Image.createImage("/crash/cr3.png");
					crashFrame4 = Image.createImage("/crash/cr4.png");
					Image.createImage("/crash/cr5.png");
					Image.createImage("/crash/cr6.png");
				} catch (Exception e2) {
				}
				// From the next tick crashFrames counts up instead of the physics running.
				state = 0;
				crashed = true;
			} else if (!racing) {
				// The countdown lasts 56 ticks, matching the overlay ranges in paint that end at
				// 55.
				startFrames++;
				if (startFrames == 56) {
					racing = true;
				}
			} else if (engineBlown) {
				// At 29 the race ends. The finished branch runs from then on, so blownFrame stays
				// at 29.
				blownFrame++;
				if (blownFrame == 29) {
					finished = true;
				}
			} else if (crashed) {
				// The crash scene ends at 25, which still lies in the 20..25 range of crashFrame4,
				// so that frame stays up during the delay.
				crashFrames++;
				if (crashFrames == 25) {
					finished = true;
				}
			} else {
				try {
					// start is called on every racing tick while sound is on, and any exception it
					// throws is ignored.
					if (midlet.menu.soundMuted == 0) {
						midlet.menu.musicPlayer.start();
					}
				} catch (Exception e3) {
				}
				// seconds carries into minutes at 100, e.g. 250 racing ticks show 02:50.
				seconds++;
				if (seconds == 100) {
					minutes++;
					seconds = 0;
				}
				// The opponent stops advancing from 5920 on; if it stops ahead of the player the
				// race ends with the player at speed 0. The rest of this tick still runs.
				if (opponentDistance < 5920) {
					opponentDistance += opponentSpeed;
				} else if (opponentDistance > distance) {
					finished = true;
					speed = 0;
				}

				// brakeBlink cycles 0, 1, 2 past 5600, so the warning shows on two of every three
				// ticks.
				if (distance > 5600 && !engineBlown && !stoppedShort) {
					brakeBlink++;
					if (brakeBlink == 3) {
						brakeBlink = 0;
					}
				}

				// While overheating, the heat warning blinks on a 3-tick cycle. After 9
				// overheating ticks, smoke starts at smokeTimer 1.
				if (overheating && !finished) {
					heatBlink++;
					if (overheatTicks < 10) {
						overheatTicks++;
					}
					if (heatBlink == 3) {
						heatBlink = 0;
					}
					if (overheatTicks == 9) {
						smokeTimer++;
						overheatTicks = 0;
					}
				}
				// Once started, smoke loops through 1..11 until a shift drops revs below 100 or
				// the engine blows.
				if (smokeTimer > 0) {
					smokeTimer++;
					if (smokeTimer == 12) {
						smokeTimer = 1;
					}
				}
				// Braking removes 2 speed per tick, but the gear code below can still add 1, e.g.
				// speed 40 in gear 5 loses 2 a tick and regains 1 every 20 ticks. A stop past 5950
				// ends well; a stop before it sets stoppedShort.
				if (decelerating) {
					speed -= 2;
					if (speed <= 0) {
						speed = 0;
						if (distance > 5950) {
							endedFar = true;
						} else {
							stoppedShort = true;
						}
					}
				}

				// Heat rises by 2 per tick up to 90, reached after 45 ticks from 0, and then by 1
				// every 4 ticks. Reaching 250 sets state 1, so the next update loads the
				// engine-blown scene.
				if (engineHeat < 90) {
					engineHeat += 2;
				} else {
					heatTicks++;
					if (heatTicks == 4) {
						heatTicks = 0;
						engineHeat++;
						if (engineHeat >= 250) {
							speed = 0;
							overheating = false;
							overheatTicks = 0;
							heatBlink = 0;
							smokeTimer = 0;
							state = 1;
						}
					}
				}
				// In gears 0..5, revs rise by 4, 2, 1, 1, 1/2 and 1/3 per tick, and speed gains 1
				// every 6, 8, 12, 14, 17 and 20 ticks. Revs above 100 add revs / divisor heat
				// each tick, e.g. 160 revs in gear 0 add 160 / 40 = 4.
				if (!crashed && !stoppedShort && !engineBlown) {
					// During a shift gear holds 6..8, which falls to default, so those ticks add
					// no revs, heat or speed.
					switch (gear) {
					case 0:
						revs += 4;
						// revs go from 180 back to 120 only when they equal 180 exactly.
						if (revs == 180) {
							revs = 120;
						}
						if (revs > 100) {
							// Setting state here does not stop the tick; speed, distance and
							// animation still update this call.
							engineHeat += revs / 40;
							overheating = true;
							if (engineHeat >= 250) {
								revs = 0;
								speed = 0;
								state = 1;
								overheating = false;
								overheatTicks = 0;
								heatBlink = 0;
								smokeTimer = 0;
							}
						}
						speedTicks++;
						if (speedTicks == 6) {
							// tenths gains 0..2 and wraps at 10 without carrying into speed.
							// topSpeed keeps the peak of speed * 10 + tenths, e.g. speed 15 and
							// tenths 7 give 157.
							tenths += Math.abs(random.nextInt() % 3);
							if (tenths >= 10) {
								tenths -= 10;
							}
							speed++;
							if (speed * 10 + tenths > topSpeed) {
								topSpeed = speed * 10 + tenths;
							}
							speedTicks = 0;
						}
						break;
					case 1:
						revs += 2;
						if (revs == 180) {
							revs = 120;
						}
						if (revs > 100) {
							overheating = true;
							engineHeat += revs / 35;
							if (engineHeat >= 250) {
								revs = 0;
								speed = 0;
								state = 1;
								overheating = false;
								heatBlink = 0;
								overheatTicks = 0;
								smokeTimer = 0;
							}
						}
						speedTicks++;
						// Here speed rises before tenths changes, which gives the same topSpeed as
						// the order in gear 0.
						if (speedTicks == 8) {
							speed++;
							tenths += Math.abs(random.nextInt() % 3);
							if (tenths >= 10) {
								tenths -= 10;
							}
							if (speed * 10 + tenths > topSpeed) {
								topSpeed = speed * 10 + tenths;
							}
							speedTicks = 0;
						}
						break;
					case 2:
						revs++;
						if (revs == 180) {
							revs = 120;
						}
						if (revs > 100) {
							overheating = true;
							engineHeat += revs / 30;
							if (engineHeat >= 250) {
								revs = 0;
								speed = 0;
								state = 1;
								overheating = false;
								heatBlink = 0;
								overheatTicks = 0;
								smokeTimer = 0;
							}
						}
						speedTicks++;
						if (speedTicks == 12) {
							speed++;
							tenths += Math.abs(random.nextInt() % 3);
							if (tenths >= 10) {
								tenths -= 10;
							}
							if (speed * 10 + tenths > topSpeed) {
								topSpeed = speed * 10 + tenths;
							}
							speedTicks = 0;
						}
						break;
					case 3:
						gearTick++;
						// gearTick hits 1 on every tick in gear 3, so revs gain 1 each tick, the
						// same rate as gear 2.
						if (gearTick == 1) {
							revs++;
							gearTick = 0;
						}
						if (revs == 180) {
							revs = 120;
						}
						if (revs > 100) {
							overheating = true;
							engineHeat += revs / 25;
							if (engineHeat >= 250) {
								revs = 0;
								speed = 0;
								state = 1;
								overheating = false;
								heatBlink = 0;
								overheatTicks = 0;
								smokeTimer = 0;
							}
						}
						speedTicks++;
						if (speedTicks == 14) {
							speed++;
							tenths += Math.abs(random.nextInt() % 3);
							if (tenths >= 10) {
								tenths -= 10;
							}
							if (speed * 10 + tenths > topSpeed) {
								topSpeed = speed * 10 + tenths;
							}
							speedTicks = 0;
						}
						break;
					case 4:
						gearTick++;
						if (gearTick == 2) {
							revs++;
							gearTick = 0;
						}
						if (revs == 180) {
							revs = 120;
						}
						if (revs > 100) {
							overheating = true;
							engineHeat += revs / 20;
							if (engineHeat >= 250) {
								revs = 0;
								speed = 0;
								state = 1;
								overheating = false;
								heatBlink = 0;
								overheatTicks = 0;
								smokeTimer = 0;
							}
						}
						speedTicks++;
						if (speedTicks == 17) {
							speed++;
							tenths += Math.abs(random.nextInt() % 3);
							if (tenths >= 10) {
								tenths -= 10;
							}
							if (speed * 10 + tenths > topSpeed) {
								topSpeed = speed * 10 + tenths;
							}
							speedTicks = 0;
						}
						break;
					case 5:
						gearTick++;
						if (gearTick == 3) {
							revs++;
							gearTick = 0;
						}
						if (revs == 180) {
							revs = 120;
						}
						if (revs > 100) {
							overheating = true;
							engineHeat += revs / 20;
							if (engineHeat >= 250) {
								revs = 0;
								speed = 0;
								state = 1;
								overheating = false;
								heatBlink = 0;
								overheatTicks = 0;
								smokeTimer = 0;
							}
						}
						speedTicks++;
						if (speedTicks == 20) {
							speed++;
							tenths += Math.abs(random.nextInt() % 3);
							if (tenths >= 10) {
								tenths -= 10;
							}
							if (speed * 10 + tenths > topSpeed) {
								topSpeed = speed * 10 + tenths;
							}
							speedTicks = 0;
						}
						break;
					default:
						break;
					}
					// Every 10 ticks the opponent may speed up or slow down; both mode branches
					// apply the same rules.
					aiTimer++;
					if (aiTimer == 10) {
						if (midlet.menu.modeIndex == 1) {
							// Gain is nextInt() % d with d in 2..5, made positive, so 0..4 per
							// decision. It applies when the opponent is not more than 4 ahead and
							// not more than 3 faster, or about half the time when it trails by
							// more than 10.
							if (opponentDistance < distance + 5 && opponentSpeed < speed + 4) {
								opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
							} else if (random.nextInt() % 2 == 0 && opponentDistance < distance - 10) {
								opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
							} else if (opponentDistance > distance + 20 && opponentSpeed > speed + 2) {
								// An opponent more than 20 ahead and more than 2 faster loses only
								// 1 speed.
								opponentSpeed--;
							}
						} else if (opponentDistance < distance + 5 && opponentSpeed < speed + 4) {
							opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
						} else if (random.nextInt() % 2 == 0 && opponentDistance < distance - 10) {
							opponentSpeed += Math.abs(random.nextInt() % (2 + Math.abs(random.nextInt() % 4)));
						} else if (opponentDistance > distance + 20 && opponentSpeed > speed + 2) {
							opponentSpeed--;
						}
						aiTimer = 0;
					}
					// scrollX follows distance only after 30 and stops growing once it reaches
					// 6100, so the camera halts while the car moves towards the wall.
					distance += speed;
					if (distance > 30 && scrollX < 6100) {
						scrollX += speed;
						tyreOffset += speed;
						// tyreOffset wraps from 200 back to -200, the value reset also uses.
						if (tyreOffset >= 200) {
							tyreOffset = -200;
						}
					}
					// Reaching 6124 clamps distance and sets state 2, so the next update loads the
					// crash scene; a stop past 5950 must happen before this.
					if (distance >= 6124) {
						distance = 6124;
						speed = 0;
						state = 2;
					}
					bumpTick++;
					// bumpOffset is 1 for ticks 20 and 21 of each 22-tick cycle, dropping the car
					// bodies by one pixel.
					if (bumpTick == 20) {
						if (bumpOffset == 0) {
							bumpOffset = 1;
						}
					} else if (bumpTick == 22) {
						bumpOffset = 0;
						bumpTick = 0;
					}
					animTimer++;
					// frameToggle flips every second tick, alternating the tyre frames in drawCar.
					if (animTimer == 2) {
						if (frameToggle == 0) {
							frameToggle = 1;
						} else if (frameToggle == 1) {
							frameToggle = 0;
						}
						animTimer = 0;
					}

					// Shifts step the lever through intermediate values: from 0 via 8; from 1 via
					// 8 and 7; from 2 via 7; from 3 via 7 and 6; from 4 via 6. The target gear
					// lands one tick after the last step.
					if (shifting) {
						shiftTimer++;
						// Each break inside these branches leaves the switch, so only one gear
						// assignment happens per tick.
						switch (previousGear) {
						case 0:
							if (shiftTimer == 1) {
								gear = 8;
								break;
							} else {
								gear = 1;
								shiftTimer = 0;
								shifting = false;
								break;
							}
						case 1:
							if (shiftTimer == 1) {
								gear = 8;
								break;
							} else if (shiftTimer == 2) {
								gear = 7;
								break;
							} else {
								gear = 2;
								shiftTimer = 0;
								shifting = false;
								break;
							}
						case 2:
							if (shiftTimer == 1) {
								gear = 7;
								break;
							} else {
								gear = 3;
								shiftTimer = 0;
								shifting = false;
								break;
							}
						case 3:
							if (shiftTimer == 1) {
								gear = 7;
								break;
							} else if (shiftTimer == 2) {
								gear = 6;
								break;
							} else {
								gear = 4;
								shiftTimer = 0;
								shifting = false;
								break;
							}
						case 4:
							if (shiftTimer == 1) {
								gear = 6;
								break;
							} else {
								gear = 5;
								shiftTimer = 0;
								shifting = false;
								break;
							}
						default:
							break;
						}
					}
				}
			}
		}
		// A repaint is requested on every call, including paused ticks, so the pause strip is
		// redrawn too.
		repaint();
	}
}
