/*
 * Runs one brick-breaking game session. load reads fonts, sprites, the brick and bonus tables,
 * monster paths and the widget layout. Each update that has no dialog or menu form open then runs
 * two simulation ticks, which move the paddle panel, balls, falling bonuses and shots, resolve
 * collisions and prune dead entities. The shared Vectors balls, capsules and bullets, the
 * playfield panel and the physics Owner are emptied by loseLife, gameOver, gameComplete and
 * startNextLevel before the next phase starts. Dialogs carry numeric ids, and dispatch uses them
 * to move on to the next life, area, high-score entry or main menu.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

/**
 * The widget layer paints through paintWidget, and menus and dialogs call back into onItemAction
 * and dispatch. Key presses go first to an open dialog, then to an open form, and only then to the
 * game.
 */
public class BrickGame implements ActionHandler, MenuListener, KeyHandler, ItemHandler, Lifecycle {
	/**
	 * Set by the constructor to the newest game object; updatePlayfield spawns its shots through
	 * this reference.
	 */
	public static BrickGame instance;
		
	SlidingPanel playfield;
	Owner physics;
	/**
	 * Each Vector holds at most its Config cap (maxBalls, maxCapsules, maxBullets), because the
	 * spawn methods refuse to add once that size is reached.
	 */
	Vector balls;
	Vector capsules;
	Vector bullets;
	/**
	 * While false, tick does nothing and paintGameView draws only the physics layer, not the
	 * panel, balls or shots.
	 */
	boolean playing;
	/**
	 * System time in milliseconds before which the gun may not fire again; zero means no shot has
	 * been fired yet.
	 */
	long cooldownUntil;
	/**
	 * Deadline for the periodic ball speed-up in tick; zero until the first tick sets it.
	 */
	long nextTickTime;
	boolean leftHeld, rightHeld, fireHeld;
	int lives;
	/**
	 * Makes showResultDialog compare the score against the stored table only on its first call.
	 */
	boolean hiScoreChecked;
	/**
	 * Position at which onItemAction inserts the new entry into the stored high-score lists; it
	 * stays -1 unless showResultDialog finds a qualifying rank.
	 */
	int hiScoreRank = -1;
	Behavior pauseMenu;
	Behavior infoMenu;
	/**
	 * Non-null while a dialog is shown; tick, update and both key handlers defer to it, and
	 * hideDialog resets it to null.
	 */
	Menu dialog;
	int score;
	String scoreText;
	Random random = new Random();
	/**
	 * Non-null while the pause menu or a player-entry form owns the keys; onItemAction clears it
	 * when an item is chosen.
	 */
	KeyDispatcher activeForm;


	// -----------------------------------------------------------------------
	// Sprite/animation resources
	// -----------------------------------------------------------------------
	public static FrameSet racketSprite;
	public static FrameSet gunSprite;
	public static FrameSet stickSprite;
	public static FrameSet signalSprite;
	public static FrameSet bulletSprite;
	public static FrameSet ballSprite;
	public static FrameSet ghostBallSprite;
	public static FrameSet fireBallSprite;

	/**
	 * The four brick tables are filled by load from bricks.cfg and indexed from 1; slot 0 is left
	 * empty.
	 */
	public static FrameSet[] brickSprites;
	public static int[] brickHits;
	public static int[] brickScores;
	public static int[] brickTypes;

	public static FrameSet blinkSprite;

	// -----------------------------------------------------------------------
	// Monster/enemy definitions
	// -----------------------------------------------------------------------
	XmlNode[] monsterDefs;
	/**
	 * Each element is an int[] parsed by load from a comma-separated "pathN" attribute in
	 * monsters.cfg; deathPaths does the same for "diepathN".
	 */
	public static Vector monsterPaths;
	public static Vector deathPaths;

	public static FrameSet pBrickSprite;
	public static FrameSet pFireSprite;

	// -----------------------------------------------------------------------
	// High-score state
	// -----------------------------------------------------------------------
	public boolean hiScorePending;

	public String playerName;
	public String phoneNumber;
	public String country;

	/**
	 * startTime and finishTime bound the whole game, while areaStartTime and areaEndTime bound the
	 * current area; formatTime turns their differences into the times shown in the result dialogs.
	 */
	long startTime;
	long finishTime;
	long areaStartTime;
	long areaEndTime;
	long now;

	LevelProgress levelState;
	Widget gameView;
	Widget gameOverlayView;
	MenuView menuController;
	Widget gmDialogView;
	Widget mmDialogView;
	LayoutEngine layoutBinder;
	SoundPlayer soundPlayer;
	public static boolean soundOn;
	Widget gameRoot;
	Widget livesLabel;
	Widget scoreLabel;
	Widget statusBar;
	Widget dialogContent;
	Widget dialogTitle;
	Widget dialogContentMM;
	Widget dialogTitleMM;

	private CommandBar statusBarPainter;	

	/**
	 * Only ack value 0 is handled. success shows dialog 8 with the score and the ratings URL;
	 * failure shows dialog 9, whose first command (id 0) leads dispatch back to the registration
	 * form and whose second leads to the main menu.
	 */
	public void showScoreCommitResult(int ack, boolean success)
	{		

		switch( ack )
		{
			case 0:
					if( success )
					{
						String s = ArabicText.replaceAll( "@SCORE@", score+"", LocaleManager.translate( "MSG_COMMIT_SCORE_DONE" ) );
						// The @URL@ placeholder is filled from the value attribute of
						// moduleScoring/urlRatings in the main config.
						s = ArabicText.replaceAll( "@URL@", Main.getConfig().findNode( "moduleScoring" ).findNode( "urlRatings" ).getAttribute( "value" ), s );
						dialog = Menu.create( 8,this, LocaleManager.translate( "ID_COMMIT_SCORE" ), s, new Command(0, "CMD_NEXT" ) );
						showDialog();
					}
					else
					{					
						String s = ArabicText.replaceAll( "@SCORE@", score+"", LocaleManager.translate( "MSG_COMMIT_SCORE_ERR" ) );
						dialog = Menu.createWithSecondKey( 9,this, LocaleManager.translate( "ID_COMMIT_SCORE" ), s,
						new Command(0, "CMD_RETRY" ), new Command(1, "CMD_NOT_SEND" ) );
						showDialog();
					}
					break;				
		}				
	}

	// -----------------------------------------------------------------------
	// Constructor and state management
	// -----------------------------------------------------------------------

	public BrickGame() {
		// Default player details; showNickEntry later overwrites them with the stored preferences.
		this.hiScorePending = false;
		this.playerName = "player";
		this.phoneNumber = "00000000000";
		this.country = "jordan";
		instance = this;
		// Each Vector starts at its cap. A capacity increment of 0 makes Vector double its storage
		// if it ever has to grow.
		balls = new Vector(Config.maxBalls, 0);
		capsules = new Vector(Config.maxCapsules, 0);
		bullets = new Vector(Config.maxBullets, 0);		
		this.physics = new Owner();		
		this.playing = false;
		this.cooldownUntil = 0;
		this.hiScoreChecked = false;
	}

	// -----------------------------------------------------------------------
	// Key input dispatch
	// -----------------------------------------------------------------------

	public void clearKeys() {
		leftHeld = false;
		rightHeld = false;
		fireHeld = false;
	}

	/**
	 * Right and left can both apply in one step, right first. Fire goes through updatePlayfield,
	 * which both shoots and releases held balls.
	 */
	public void applyKeyInput() {
		if (playfield == null) {
			return;
		}
		if (rightHeld) {
			playfield.stepRight();			
		}
		if (leftHeld) {
			playfield.stepLeft();
		}

		if (fireHeld) {
			updatePlayfield(playfield);
		}
	}

	public void updatePlayfield(SlidingPanel panel) {
		// Bit value 2 in panel.flags enables the gun. A shot is allowed when none has been fired
		// yet or the cooldown has passed. For example, with a cooldownMs of 300, a shot at time
		// 1000 blocks the next one until 1300.
		boolean hasGun = (panel.flags & 2) == 2;
		if (hasGun) {			
				if (cooldownUntil == 0 || System.currentTimeMillis() >= cooldownUntil) {
					// Two sparks start at the panel's height: one at its left edge and one 4 *
					// Config.scale in from its right edge.
					instance.spawnSpark(panel, panel.bounds.origin.x, panel.bounds.getHeight());
					instance.spawnSpark(panel, panel.bounds.getRight() - 4 * Config.scale, panel.bounds.getHeight());
					panel.gunFired = true;
					cooldownUntil = System.currentTimeMillis() + Config.cooldownMs;
				}
		}

		// A locked panel has bit value 4 cleared each time fire is applied.
		if (panel.isLocked()) {
			panel.clearFlag(4);
		}

		// Every ball is offered to the panel through bounce, and any ball left in state 1 has its
		// effect reset to 0.
		for (int i = 0; i < balls.size(); i++) {
			Ball ball = (Ball) balls.elementAt(i);
			ball.bounce(panel);
			if (ball.state == 1) {
				ball.setEffect(0, 0);
			}
		}
	}

	// -----------------------------------------------------------------------
	// Game state management
	// -----------------------------------------------------------------------

	public void startLevel(int index) {
		// Starts a fresh game state: new level progress, Config.startLives lives, the chosen area
		// and zero score. load later calls startNextLevel, which reads levelState, so this must
		// run first.
		levelState = new LevelProgress();
		this.lives = Config.startLives;
		levelState.selectArea(index);
		this.score = 0;
		this.scoreText = null;
	}

	/**
	 * Clears every moving entity and the old panel before deciding what comes next. lives counts
	 * spare lives, because startLife takes one. For example, with lives at 1 a lost ball starts a
	 * life at 0, and the next lost ball calls gameOver.
	 */
	public void loseLife() {
		System.out.println("Lose life...");

		stopSound();

		clearKeys();
		playing = false;
		physics.pending = null;
		bullets.removeAllElements();
		capsules.removeAllElements();
		balls.removeAllElements();
		// The debris and fire sparks are disposed before a new life or game over, so no state from
		// the old playfield carries over.
		physics.debris.clear();
		physics.fireSparks.clear();
		playfield = null;

		if (lives != 0) {
			startLife();
		} else {
			gameOver();
		}
	}

	/**
	 * scoreText caches the score as text, and making scoreLabel visible gets the new value drawn.
	 */
	public void addScore(int score) {
		this.score += score;
		this.scoreText = "" + this.score;
		if (scoreLabel != null) {
			scoreLabel.setVisible(true);
		}
	}

	/**
	 * Scores 0 are never ranked. The result dialog id chosen here (1 to 4) decides the next step
	 * in dispatch and the dialog design in showDialog.
	 */
	public void showResultDialog(boolean areaComplete) {

		boolean hiScore = false;

		if (!hiScoreChecked) {
			hiScoreChecked = true;

			if (score != 0) {

				// LSN and LSV are parallel lists of names and score strings, highest first; if
				// either is missing, both are treated as empty.
				Vector hiScoreNames = PrefsStore.getInstance().getVector("LSN");
				Vector hiScoreValues = PrefsStore.getInstance().getVector("LSV");

				if (hiScoreNames == null || hiScoreValues == null) {
					hiScoreNames = new Vector();
					hiScoreValues = new Vector();
				}

				// rank = number of stored scores that are not beaten
				int i;
				// Counts stored scores that are greater than or equal to this score, so ties rank
				// below existing entries. For example, with stored 500, 300 and 100 and a score of
				// 300, the loop stops at i = 2; with an empty table, i = 0.
				for (i = 0; i < hiScoreValues.size() && score <= Integer.parseInt((String) hiScoreValues.elementAt(i)); ++i) {
				}

				// Only a rank inside the first Config.hiScoreSlots positions counts as a high
				// score.
				if (i < Config.hiScoreSlots) {
					hiScoreRank = i;
					hiScore = true;
					hiScorePending = true;
				}
			}
		}

		// Ids 3 and 4 are game-complete dialogs and ids 1 and 2 are game-over dialogs; the even id
		// of each pair is the high-score variant.
		if (areaComplete) {
			if (hiScore) {
				String s = ArabicText.replaceAll("@SCORE@", score + "", LocaleManager.translate("MSG_COMPLETE_HISCORE"));
				// The play time is finishTime - startTime, so finishTime must already be set:
				// gameOver sets it itself, and tick sets it before calling gameComplete.
				s = ArabicText.replaceAll("@TIME@", formatTime(finishTime - startTime), s);					
				dialog = Menu.create(4, this, LocaleManager.translate("ID_GAME_COMPLETE"),s, new Command(0, "CMD_NEXT"));
				showDialog();
			} else {
				String s = ArabicText.replaceAll("@SCORE@", score + "", LocaleManager.translate("MSG_COMPLETE_NOHISCORE"));
				s = ArabicText.replaceAll("@TIME@", formatTime(finishTime - startTime), s);
				dialog = Menu.create(3, this, LocaleManager.translate("ID_GAME_COMPLETE"),s, new Command(0, "CMD_NEXT"));
				showDialog();
			}
		} else {
			if (hiScore) {
				String s = ArabicText.replaceAll("@SCORE@", score + "", LocaleManager.translate( "MSG_GAMEOVER_HISCORE" ));
				s = ArabicText.replaceAll("@TIME@", formatTime(finishTime - startTime), s);
				dialog = Menu.create(2, this,LocaleManager.translate("ID_GAME_OVER"), s, new Command(0, "CMD_NEXT"));
				showDialog();
			} else {
				String s = ArabicText.replaceAll("@SCORE@", score + "", LocaleManager.translate( "MSG_GAMEOVER_NOHISCORE" ));
				s = ArabicText.replaceAll("@TIME@", formatTime(finishTime - startTime), s);
				dialog = Menu.create(1, this,LocaleManager.translate("ID_GAME_OVER"), s, new Command(0, "CMD_NEXT"));

				showDialog();
			}
		}
	}

	/**
	 * Same teardown as loseLife, but it ends the session. finishTime is stamped before
	 * showResultDialog so that the shown time covers the whole game.
	 */
	public void gameOver() {
		System.out.println("set game over");

		stopSound();

		System.out.println("after stop sound");

		if (Main.getConfig() == null) {
			System.out.println("_dom missing in sound");
		}

		System.out.println("after play sound");

		leftHeld = false;
		rightHeld = false;
		fireHeld = false;
		this.playing = false;
		clearKeys();
		this.playing = false;
		this.physics.pending = null;
		bullets.removeAllElements();
		capsules.removeAllElements();
		balls.removeAllElements();
		physics.debris.clear();
		physics.fireSparks.clear();
		this.playfield = null;
		gameView.setVisible(true);
		finishTime = System.currentTimeMillis();
		showResultDialog(false);
	}

	/**
	 * Same teardown as gameOver but shows a game-complete result; it does not set finishTime,
	 * which tick sets just before calling it.
	 */
	public void gameComplete() {
		System.out.println("set game end");

		stopSound();
		System.out.println("after stop");
		System.out.println("after start");

		leftHeld = false;
		rightHeld = false;
		fireHeld = false;
		this.playing = false;
		clearKeys();
		this.playing = false;
		this.physics.pending = null;
		bullets.removeAllElements();
		capsules.removeAllElements();
		balls.removeAllElements();
		physics.debris.clear();
		physics.fireSparks.clear();
		this.playfield = null;
		gameView.setVisible(true);
		showResultDialog(true);
	}

	// -----------------------------------------------------------------------
	// Collision handling
	// -----------------------------------------------------------------------

	public void handleCollisions() {
		// The ball count is taken once, and balls in state 1 are not passed to the physics
		// collision test.
		int ballCount = balls.size();
		for (int i = 0; i < ballCount; ++i) {
			Ball ball = (Ball) balls.elementAt(i);
			if (ball.state != 1) {
				physics.collide(ball);
			}
		}
		// Sparks that hit the level are only marked dead here; tick removes them after all
		// collisions are resolved.
		for (int i = 0; i < bullets.size(); ++i) {
			boolean collides = physics.collide(((Spark) bullets.elementAt(i)).getBounds());
			if (collides) {
				((Spark) bullets.elementAt(i)).kill();
			}
		}
		int ballCount2 = balls.size();
		// A marked spark stays in the list, so it is still tested against the remaining balls in
		// this pass.
		for (int i = 0; i < bullets.size(); ++i) {
			for (int j = 0; j < ballCount2; ++j) {
				Rect r1 = ((Spark) bullets.elementAt(i)).getBounds();
				Rect r2 = ((Ball) balls.elementAt(j)).getBounds();
				// Inclusive interval overlap on each axis. For example, r1 at x 10 with width 4
				// and r2 at x 12 with width 8 overlap, because 12 lies in [10, 14].
				boolean overlapX = (r1.origin.x >= r2.origin.x && r1.origin.x <= r2.origin.x + r2.width)
						|| (r2.origin.x >= r1.origin.x && r2.origin.x <= r1.origin.x + r1.width);
				boolean overlapY = (r1.origin.y >= r2.origin.y && r1.origin.y <= r2.origin.y + r2.height)
						|| (r2.origin.y >= r1.origin.y && r2.origin.y <= r1.origin.y + r1.height);

				// A hit ball gets a new lane from 0 to 31, because nextInt() % 32 lies between -31
				// and 31 before Math.abs.
				if (overlapX && overlapY) {
					((Ball) balls.elementAt(j)).setLane(Math.abs(random.nextInt() % 32));
					((Spark) bullets.elementAt(i)).kill();
				}
			}
		}
	}

	public void catchItems(SlidingPanel panel) {
		Rect panelRect = panel.bounds;
		for (int i = 0; i < capsules.size(); ++i) {
			Bonus bonus = (Bonus) capsules.elementAt(i);			
			Rect bb = bonus.getBounds();
			// A capsule counts as caught when its top-left corner lies inside the panel rectangle;
			// the effect is applied before the score is added and the capsule is marked dead.
			if (panelRect.contains(bb.getX(), bb.getY())) {

				System.out.println("ITEM CATCH:" + bonus.level + "  " + bb.toString() + " rack "+panelRect.toString() );

				applyItemEffect(bonus, panel);
				// The score for a caught capsule is looked up in Bonus.scores, which load
				// fills from the score attribute of bonus.cfg.
				addScore(Bonus.scores[bonus.level]);
				((Bonus) capsules.elementAt(i)).kill();
			}
		}
	}

	/**
	 * Dispatches on bonus.type from 1 to 13; any other type has no effect. Most cases first clear
	 * panel flag bits 4, 1 and 2 so that earlier panel powers do not stack with the new one.
	 */
	public void applyItemEffect(Bonus bonus, SlidingPanel panel) {
		int type = bonus.type;
		switch (type) {
		case 1:
			panel.clearFlag(4);
			panel.clearFlag(1);
			panel.clearFlag(2);
			panel.setSlot(2);
			break;
		case 2:
			panel.clearFlag(4);
			panel.clearFlag(1);
			panel.clearFlag(2);
			panel.setSlot(1);
			break;
		case 3:
			panel.clearFlag(2);
			panel.clearFlag(4);
			panel.setState(1);
			break;
		case 4:
			panel.clearFlag(4);
			panel.clearFlag(1);
			panel.setState(2);
			for (int i = 0; i < balls.size(); ++i) {
				Ball ball = (Ball) balls.elementAt(i);
				ball.bounce(panel);
			}
			break;
		case 5:
			for (int i = 0; i < balls.size(); ++i) {
				Ball ball = (Ball) balls.elementAt(i);
				ball.slowDown();
			}
			break;
		case 6:
			for (int i = 0; i < balls.size(); ++i) {
				Ball ball = (Ball) balls.elementAt(i);
				ball.speedUp();
			}
			break;
		// The ball count is taken once, so balls created here are not split again in the same
		// pass. For example, one ball with maxBalls 3 becomes three balls. Once the cap is
		// reached, the second spawnBall of a pair is refused.
		case 7:
			panel.clearFlag(4);
			int ballCount = balls.size();			
			for (int i = 0; i < ballCount && balls.size() < Config.maxBalls; ++i) {
				Ball ball = (Ball) balls.elementAt(i);
				int ballType = ball.getKind();
				int position = ball.lane;
				ball.setEffect(0, 0);
				int ballX = ball.getX();
				int ballY = ball.getY();
				spawnBall(ballX, ballY, ballType, position - 1, false, panel);
				spawnBall(ballX, ballY, ballType, position + 1, false, panel);
			}
			break;
		case 8:
			panel.clearFlag(4);
			panel.clearFlag(1);
			panel.clearFlag(2);
			for (int i = 0; i < balls.size(); ++i) {
				Ball ball = (Ball) balls.elementAt(i);
				ball.setEffect(2, Config.effectTicks);
				ball.bounce(panel);
			}
			break;
		case 9:
			panel.clearFlag(4);
			panel.clearFlag(1);
			panel.clearFlag(2);
			for (int i = 0; i < balls.size(); ++i) {
				Ball ball = (Ball) balls.elementAt(i);
				ball.bounce(panel);
				ball.setEffect(1, Config.effectTicks);
			}
			break;
		// Adds one spare life on top of the panel and ball resets.
		case 10:			
			lives++;
			panel.clearFlag(4);
			panel.clearFlag(1);
			panel.clearFlag(2);
			for (int i = 0; i < balls.size(); ++i) {
				Ball ball = (Ball) balls.elementAt(i);
				ball.setEffect(0, Config.effectTicks);
			}
			break;
		case 11:
			panel.clearFlag(1);
			panel.clearFlag(2);
			panel.setState(4);
			// The panel gets the same balls Vector object, so later additions and removals are
			// visible through panel.children.
			panel.children = balls;
			break;
		// Freezes monsters and calls reset on every ball and every falling capsule.
		case 12:
			physics.freezeMonsters();
			for (int i = 0; i < balls.size(); ++i) {

				Ball ball = (Ball) balls.elementAt(i);
				ball.reset();
			}
			for (int i = 0; i < capsules.size(); ++i) {
				Bonus bonus2 = (Bonus) capsules.elementAt(i);
				bonus2.reset();
			}
			break;
		// While locked, updatePlayfield clears bit 4 each time fire is applied.
		case 13:			
			panel.lock();
			break;
		}
	}	

	// -----------------------------------------------------------------------
	// Entity spawning
	// -----------------------------------------------------------------------

	public void spawnBall(int x, int y, int ballType, int lane, boolean flag, SlidingPanel panel) {
		// New balls beyond Config.maxBalls are dropped. When flag is true the ball starts attached
		// to the panel.
		Ball ball;
		if (balls.size() >= Config.maxBalls) {
			return;
		}
		ball = new Ball();
		ball.setPosition(x, y);
		ball.setKind(ballType);
		ball.setLane(lane);
		ball.playfield = panel;
		if (flag) {
			ball.attach(panel);
		}
		balls.addElement(ball);
	}

	public void spawnCapsule(int index, int x, int y) {
		if (capsules.size() >= Config.maxCapsules) {
			return;
		}
		Bonus capsule = new Bonus(index);
		capsule.setPosition(x, y);
		capsules.addElement(capsule);
	}

	/**
	 * Requires physics.shootingBonus even when a level is passed. Level 0 copies that bonus; any
	 * other level builds a new capsule for that level.
	 */
	public void spawnMonsterShot(ParticleEmitter emitter, int level)
	{
		if (capsules.size() >= Config.maxCapsules)
		{
			return;
		}
		else
		{
			if ( physics.shootingBonus == null ) return;
		}					
		System.out.println( "Monster Shoot" );		
		Bonus capsule = level == 0 ? new Bonus(physics.shootingBonus) : new Bonus(level);			
		// Places the capsule one capsule-height above the emitter, with x offset by the capsule's
		// own bounds x.
		capsule.setPosition(emitter.getBounds().getX() - capsule.getBounds().getX(), emitter.getBounds().getY() - capsule.getBounds().getHeight());
		capsules.addElement(capsule);		
	}

	public void spawnSpark(SlidingPanel panel, int x, int y) {
		// Sparks beyond Config.maxBullets are dropped; the new spark is started before it is
		// queued.
		if (bullets.size() >= Config.maxBullets) {
			return;
		}
		Spark spark = new Spark();
		spark.setPosition(x, y);
		spark.start();
		bullets.addElement(spark);
	}

	// -----------------------------------------------------------------------
	// Player new life/round start
	// -----------------------------------------------------------------------

	public void startLife() {
		// Takes one spare life and builds a new panel centred horizontally. For example, with
		// maxWidth 240 and a panel width of 40, origin.x is 240 / 2 - 40 / 2 = 100. The first ball
		// of kind 2100 starts attached at the panel's x and height.
		System.out.println("using new life...");
		this.lives--;
		this.playfield = new SlidingPanel();
		SlidingPanel panel = this.playfield;
		panel.bounds.origin.x = Config.maxWidth / 2 - panel.bounds.width / 2;
		panel.bounds.origin.y = 0;
		Rect panelRect = panel.getBounds();
		spawnBall(panelRect.getX(), panelRect.getHeight(), 2100, 0, true, panel);
		this.playing = true;
		gameView.setVisible(true);
		// Dialog 6 halts tick until it is dismissed, and dispatch then starts the level sound.
		this.dialog = Menu.create(6, this, LocaleManager.translate(levelState.getCurrentAreaName()),
				LocaleManager.translate(levelState.getLevelName()), new Command(0, "CMD_NEXT"));
		showDialog();
	}

	// -----------------------------------------------------------------------
	// Sound management
	// -----------------------------------------------------------------------

	public void playSound(XmlNode node) {
		if (node == null) {
			return;
		}
		// Music depends on the SND preference, which defaults to on, and the global enable flag is
		// synced to it first.
		SoundPlayer.setGlobalEnabled(PrefsStore.getInstance().getBoolean("SND", true));
		if (PrefsStore.getInstance().getBoolean("SND", true)) {
			try {
				// soundPlayer is reassigned only when open succeeds. IOException and
				// MediaException are swallowed, so a failed open leaves the previous player in
				// place and plays nothing.
				soundPlayer = SoundPlayer.open(node.getAttribute("src"));
				
				if (node.getBoolAttr("looped", false)) {
					// A loop count of -1 repeats the clip indefinitely, and 1 plays it once.
					soundPlayer.setLoopCount(-1);
				} else {
					soundPlayer.setLoopCount(1);
				}
				soundPlayer.play();
			} catch (IOException e) {
			} catch (MediaException e) {
			}
		}
	}

	/**
	 * Stops every player, but only when this game has one recorded.
	 */
	public void stopSound() {
		if (soundPlayer != null) {
			SoundPlayer.stopAll();
			soundPlayer = null;
		}
	}

	// -----------------------------------------------------------------------
	// Level and area progression
	// -----------------------------------------------------------------------

	public void startNextLevel() {
		// Each timer restarts only when the previous one was finished or never started. On the
		// first call startTime is 0 and gets set; later levels in the same game keep it, because
		// finishTime stays 0 until the game ends.
		this.now = System.currentTimeMillis();
		if (areaEndTime != 0 || areaStartTime == 0) {
			areaStartTime = this.now;
			areaEndTime = 0;
		}
		if (finishTime != 0 || startTime == 0) {
			startTime = this.now;
			finishTime = 0;
		}
		System.out.println("startNextlevel:" + levelState.areaIndex + " " + levelState.levelIndex);
		this.playing = false;
		clearKeys();
		if (this.physics.pending != null) {
			this.physics.pending = null;
		}
		if (bullets != null) {
			bullets.removeAllElements();
		}
		if (capsules != null) {
			capsules.removeAllElements();
		}
		if (balls != null) {
			balls.removeAllElements();
		}
		physics.debris.clear();
		physics.fireSparks.clear();
		// The new level is loaded after all entities are cleared. startLife then takes a life, so
		// callers add one first to keep the count unchanged.
		physics.setLevel(levelState.getLevelSrc(), levelState.getLevelName());
		
		startLife();
	}

	// -----------------------------------------------------------------------
	// Time formatting
	// -----------------------------------------------------------------------

	private static String formatTime(long timeInMillis) {
		// Formats as hours:minutes:seconds, with minutes and seconds padded to two digits and
		// hours not padded. For example, 3725000 ms is 3725 s, which gives 1 hour, 125 s left, 2
		// minutes and 5 seconds, so "1:02:05".
		long totalSeconds = timeInMillis / 1000L;
		long hours = totalSeconds / 3600L;
		long remainingMinutes = totalSeconds - hours * 3600L;
		long minutes = remainingMinutes / 60L;
		long seconds = remainingMinutes - minutes * 60L;
		return new StringBuffer().append(hours).append(":").append(minutes < 10L ? "0" + minutes : "" + minutes)
				.append(":").append(seconds < 10L ? "0" + seconds : "" + seconds).toString();
	}

	// -----------------------------------------------------------------------
	// Main tick / update loop
	// -----------------------------------------------------------------------

	public void tick() {

		// Nothing moves while play is stopped or a dialog is open.
		if (!playing) {
			return;
		}

		if (dialog != null) {
			return;
		}

		// The life is lost when no balls remain, when there is no playfield, or when the playfield
		// reports done; the tick ends there, leaving the state startLife or gameOver set up.
		if (balls.size() == 0 || playfield == null || playfield.isDone()) {
			loseLife();
			return;
		}

		// The level counts as cleared only when no breakable brick, fire spark or monster is left.
		if (physics.isCleared() && !physics.fireSparks.active && physics.monsters.size() == 0) {
			// The cleared level was the last of its area.
			if (levelState.levelIndex >= LevelProgress.getLevelCount(levelState.areaIndex) - 1) {
				int n = levelState.areaIndex + 1;
				int noa = PrefsStore.getInstance().getInt("NOA", 1);

				// NOA records how many areas are unlocked; it is raised to n + 1 only when that is
				// higher than the stored value and n, the next area, is a valid area index.
				if (noa < n + 1 && n < LevelProgress.getAreaCount()) {
					PrefsStore.getInstance().putInt(n + 1, "NOA");
					PrefsStore.getInstance().save();
				}

				// Clearing the last level of the last area ends the game.
				if (levelState.areaIndex == LevelProgress.getAreaCount() - 1) {
					areaEndTime = System.currentTimeMillis();
					finishTime = System.currentTimeMillis();
					gameComplete();
					return;
				}
				// For any other area, play stops and area-complete dialog 5 is shown; dispatch
				// then advances the area.
				areaEndTime = System.currentTimeMillis();				
				this.playing = false;
				String s = ArabicText
						.replaceAll("@SCORE@", score + "", LocaleManager.translate( "MSG_AREA_COMPLETE" ));
				s = ArabicText.replaceAll("@TIME@", formatTime(areaEndTime - areaStartTime), s);
				
				dialog = Menu.create(5, this, LocaleManager.translate("ID_AREA_COMPLETE"),s, new Command(0, "CMD_NEXT"));
				showDialog();
				XmlNode n2 = Main.getConfig().findNode("defs");
				playSound(n2.findNode("sndAreaComplete"));
				return;
			}
			// Otherwise the next level of the same area starts. lives is raised because
			// startNextLevel's startLife takes one. This tick then carries on with the new level.
			levelState.advanceLevel();
			++lives;
			startNextLevel();
		}

		applyKeyInput();

		boolean flag = false;

		// Every 5 * effectTicks milliseconds the balls are sped up; the very first time through
		// only sets the deadline, since nextTickTime is still zero.
		if (System.currentTimeMillis() >= nextTickTime) {
			if (nextTickTime != 0) {
				flag = true;
			}
			nextTickTime = System.currentTimeMillis() + (5 * Config.effectTicks);
		}

		if (playfield != null) {
			playfield.tick();
		}

		// Every entity moves before physics.update and collisions are resolved, so the hits
		// checked are those at the new positions.
		for (int i = 0; i < balls.size(); ++i) {
			Ball ball = (Ball) balls.elementAt(i);
			ball.advance();
			if (flag) {
				ball.speedUp();
			}
		}

		for (int i = 0; i < capsules.size(); ++i) {
			Bonus capsule = (Bonus) capsules.elementAt(i);
			capsule.advance();
		}

		for (int i = 0; i < bullets.size(); ++i) {
			Spark spark = (Spark) bullets.elementAt(i);
			spark.update();
		}

		physics.update();
		handleCollisions();
		// Catching needs the panel, which loseLife nulls. That cannot happen within the rest of
		// this tick because loseLife is only called before this point.
		if (capsules.size() > 0) {
			catchItems(playfield);
		}

		// The index advances only when nothing is removed, because removeElementAt shifts the next
		// element into the current slot.
		for (int i = 0; i < balls.size();) {
			Ball ball = (Ball) balls.elementAt(i);
			if (ball.isDead()) {
				balls.removeElementAt(i);
			} else {				
				i++;
			}
		}

		for (int i = 0; i < capsules.size();) {
			Bonus capsule = (Bonus) capsules.elementAt(i);
			if (capsule.isDead()) {
				capsules.removeElementAt(i);
			} else {				
				i = i + 1;
			}
		}

		for (int i = 0; i < bullets.size();) {
			Spark spark = (Spark) bullets.elementAt(i);
			if (spark.isDead()) {
				bullets.removeElementAt(i);
			} else {				
				i = i + 1;
			}
		}
	}

	// -----------------------------------------------------------------------
	// Render methods
	// -----------------------------------------------------------------------

	public void paintShots(Graphics g) {
		// Capsules are drawn through Bonus.paint.
		if (capsules.size() == 0) {
			return;
		}
		for (int i = 0; i < capsules.size(); ++i) {
			Bonus capsule = (Bonus) capsules.elementAt(i);
			capsule.paint(g);
		}
	}

	public void paintBalls(Graphics g) {
		for (int i = 0; i < balls.size(); ++i) {
			Ball ball = (Ball) balls.elementAt(i);
			ball.paint(g);
		}
	}

	public void paintBullets(Graphics g) {
		for (int i = 0; i < bullets.size(); ++i) {
			Spark spark = (Spark) bullets.elementAt(i);
			spark.paint(g);
		}
	}

	public void paintGameView(Graphics g, Widget w) {
		// Fills the widget with the level background, then clips drawing to the widget. The clip
		// is restored on both return paths so later widgets paint unclipped.
		BaseCanvas.setColor(g, physics.background );
		g.fillRect(w.getAbsX(), w.getAbsY(), w.getWidth(), w.getHeight());


		ClipState.save(g);
		BaseCanvas.clipRect(g, w.getAbsX(), w.getAbsY(), w.getWidth(), w.getHeight());
		physics.paint(g);

		if (!playing) {
			ClipState.restore(g);
			return;
		}

		// While playing, playfield is expected to be non-null; it is drawn first, then balls,
		// capsules and sparks on top.
		playfield.paintSlots(g);
		paintBalls(g);
		paintShots(g);
		paintBullets(g);
		ClipState.restore(g);
	}

	public void resumeSound() {
		// soundOn is recorded by openMenu before it mutes sound, so this only resumes if sound was
		// on then.
		if (soundOn) {
			SoundPlayer.setGlobalEnabled(true);
			soundPlayer.play();
		}
	}

	// -----------------------------------------------------------------------
	// Menu open
	// -----------------------------------------------------------------------

	public void openMenu() {

		// The pause menu opens only during live play with no form or dialog already showing.
		if (activeForm != null) return;
		if (dialog != null) return;
		if (!playing) return;

		if (SoundPlayer.isGlobalEnabled()) {
			soundOn = true;
		} else {
			soundOn = false;
		}

		// The current global sound state is saved to soundOn, and then all sound is muted for the
		// menu.
		SoundPlayer.setGlobalEnabled(false);
		menuController.setModel(this.pauseMenu);
		activeForm = new KeyDispatcher(this.pauseMenu, false);

		this.pauseMenu.selectFirst(0);
		initMenuItems();
		showGameMenu();
	}

	// -----------------------------------------------------------------------
	// Key event handlers
	// -----------------------------------------------------------------------

	public void onKeyPressed(int keyCode) {
		
		// Input is ignored entirely while the display is paused.
		if( Display2.paused )
			return;
		
		int action = KeyMapper.normalizeKeyCode(keyCode);

		// An open dialog takes the normalised action, and an open form takes the raw key code.
		if (dialog != null) {			
			dialog.handleKey(action);
			return;
		}
		
		// the form receives the raw key code
		if (activeForm != null) {
			activeForm.dispatch(keyCode);
			return;
		}		
		
		
		switch( action ) {
		// Unlike openMenu, this path neither records nor mutes the sound state.
		case -7: // menu soft key
			menuController.setModel(this.pauseMenu);
			activeForm = new KeyDispatcher(this.pauseMenu, false);
			this.pauseMenu.selectFirst(0);
			initMenuItems();
			showGameMenu();
			break;
		// Number keys 9, 7, 3 and 1 apply panel state 2, a monster freeze, and ball effects 1 and
		// 2 directly.
		case Canvas.KEY_NUM9:
			playfield.setState(2);
			break;
		case Canvas.KEY_NUM7:
			physics.freezeMonsters();
			break;
		case Canvas.KEY_NUM3:
			{
				for( int i = 0; i < balls.size(); ++i )
				{
					Ball ball = (Ball)balls.elementAt(i);
					ball.setEffect(1, Config.effectTicks);
				}
			}
			break;
		case Canvas.KEY_NUM1:
			{
				for( int i = 0; i < balls.size(); ++i )
				{
					Ball ball = (Ball)balls.elementAt(i);
					ball.setEffect(2, Config.effectTicks);
				}
			}
			break;
		// Directional and fire keys only set held flags, which applyKeyInput applies on each tick.
		case -4: // right
			rightHeld = true;
			break;
		case -3: // left
			leftHeld = true;
			break;
		case -5: // fire
			fireHeld = true;
			break;			
		}				
	}

	

	public void onKeyReleased(int keyCode) {
		
		if( Display2.paused )
			return;
		
		// While a dialog or form is open, releases are ignored. Held flags are instead cleared by
		// hideDialog and hideGameMenu through clearKeys.
		if (dialog != null) {
			return;
		}

		if (activeForm != null) {
			return;
		}

		keyCode = KeyMapper.normalizeKeyCode(keyCode);

		switch (keyCode) {
		// Releasing left or right also resets the panel's movement.
		case -4: // right
			rightHeld = false;
			if (playfield != null) {				
				playfield.reset();
			}
			break;
		case -3: // left
			leftHeld = false;
			if (playfield != null) {				
				playfield.reset();
			}			
			break;
		case -5: // fire
			fireHeld = false;
			break;		
		}
	}

	

	// -----------------------------------------------------------------------
	// Lifecycle callbacks
	// -----------------------------------------------------------------------

	public long getFrameInterval() {
		// Frame period in milliseconds.
		return 55L;
	}

	public void load() {
		XmlParser parser = new XmlParser();
		PakStream pack = null;

		// Splash progress goes from 0 to 100 in fixed steps as each resource group finishes
		// loading.
		Display2.getInstance().setSplashProgress(0);

		XmlNode defs = Main.getConfig().findNode("defs");

		// Fonts are loaded only once and kept in Config across loads.
		if (Config.menuFont == null) {
			Config.menuFont = FontLoader.load(defs.findNode("fontMenu").getAttribute("src"), 0);
		}
		if (Config.ingameFont == null) {
			Config.ingameFont = FontLoader.load(defs.findNode("fontIngame").getAttribute("src"), 0);
		}
		if (Config.scoreFont == null) {
			Config.scoreFont = FontLoader.load(defs.findNode("fontScore").getAttribute("src"), 0);
		}

		Display2.getInstance().setSplashProgress(5);

		pack = PakStream.open("monsters.cfg");
		XmlNode cfg = parser.parse(pack, true);

		try { pack.close(); } catch( IOException e ) {}

		this.monsterDefs = cfg.getChildren("monster");
		this.monsterPaths = new Vector(1, 1);
		int pathIndex = 0;
		// Paths are read as path0, path1 and so on, stopping at the first missing index. Each
		// value is split on commas and trimmed, so "10, 20,30" becomes {10, 20, 30}.
		XmlNode pathNode = cfg.findNode("path" + pathIndex);
		while (pathNode != null) {
			String value = pathNode.getAttribute("value");
			String[] parts = ArabicText.split(',', value);
			int[] pathPoints = new int[parts.length];
			for (int i = 0; i < parts.length; i = i + 1) {
				pathPoints[i] = Integer.parseInt(ArabicText.trim(parts[i]));
			}
			this.monsterPaths.addElement(pathPoints);
			++pathIndex;
			pathNode = cfg.findNode("path" + pathIndex);
			System.gc();
		}

		Display2.getInstance().setSplashProgress(10);

		this.deathPaths = new Vector(1, 1);
		pathIndex = 0;
		// Death paths follow the same diepath0, diepath1 scheme.
		pathNode = cfg.findNode("diepath" + pathIndex);
		while (pathNode != null) {
			String value = pathNode.getAttribute("value");
			String[] parts = ArabicText.split(',', value);
			int[] pathPoints = new int[parts.length];
			for (int i = 0; i < parts.length; i = i + 1) {
				pathPoints[i] = Integer.parseInt(ArabicText.trim(parts[i]));
			}
			this.deathPaths.addElement(pathPoints);
			++pathIndex;
			pathNode = cfg.findNode("diepath" + pathIndex);
			System.gc();
		}

		Display2.getInstance().setSplashProgress(15);

		racketSprite = FrameSet.load("racketrow");
		ballSprite = FrameSet.load("ballnormal");
		ghostBallSprite = FrameSet.load("ballghost");
		fireBallSprite = FrameSet.load("ballfire");

		Display2.getInstance().setSplashProgress(20);

		gunSprite = FrameSet.load("tool_gun");
		bulletSprite = FrameSet.load("bullet");
		signalSprite = FrameSet.load("signalrow");
		stickSprite = FrameSet.load("stick");

		Display2.getInstance().setSplashProgress(30);

		pack = PakStream.open("bricks.cfg");
		XmlNode brickCfg = parser.parse(pack, true);
		try { pack.close(); } catch( IOException e ) {}

		// Brick tables are one longer than the node count and entry i is stored at i + 1, so brick
		// ids start at 1. Hit count and score default to the id, and type defaults to 0.
		brickSprites = new FrameSet[brickCfg.nodeCount() + 1];
		brickHits = new int[brickCfg.nodeCount() + 1];
		brickScores = new int[brickCfg.nodeCount() + 1];
		brickTypes = new int[brickCfg.nodeCount() + 1];
		for (int i = 0; i < brickCfg.nodeCount(); i = i + 1) {
			XmlNode brickNode = brickCfg.nodeAt(i);
			this.brickSprites[i + 1] = FrameSet.load(brickNode.getAttribute("src"));
			this.brickHits[i + 1] = brickNode.getIntAttribute("hit", i + 1);
			this.brickScores[i + 1] = brickNode.getIntAttribute("score", i + 1);
			this.brickTypes[i + 1] = brickNode.getIntAttribute("type", 0);
		}

		System.gc();
		Display2.getInstance().setSplashProgress(40);

		pBrickSprite = FrameSet.load("pbrick");
		pFireSprite = FrameSet.load("pfire");
		blinkSprite = FrameSet.load("blink");
		FrameSet.load("blink");

		Display2.getInstance().setSplashProgress(45);

		pack = PakStream.open("bonus.cfg");
		XmlNode bonusCfg = parser.parse(pack, true);
		try { pack.close(); } catch( IOException e ) {}
		// Bonus tables use the same one-based layout; score and type both default to the bonus id.
		Bonus.capsuleFrames = new FrameSet[bonusCfg.nodeCount() + 1];
		Bonus.scores = new int[bonusCfg.nodeCount() + 1];
		Bonus.types = new int[bonusCfg.nodeCount() + 1];
		for (int i = 0; i < bonusCfg.nodeCount(); i = i + 1) {
			XmlNode bonusNode = bonusCfg.nodeAt(i);
			Bonus.capsuleFrames[i + 1] = FrameSet.load(bonusNode.getAttribute("src"));
			Bonus.scores[i + 1] = bonusNode.getIntAttribute("score", i + 1);
			Bonus.types[i + 1] = bonusNode.getIntAttribute("type", i + 1);
		}

		System.gc();


		Display2.getInstance().setSplashProgress(60);
		XmlNode menuCfg = Main.getConfig().findNode("menu");
		// Builds the pause menu from the config, with this object as its listener, and makes
		// selection wrap around.
		this.pauseMenu = RandomModifier.buildMenu(menuCfg.findNode("pausemenu"), this, this);
		pauseMenu.setWrapping(true);
		layoutBinder = new LayoutEngine();
		XmlNode layoutCfg = Main.getConfig().findNode("layout");
		this.gameView = (Widget) layoutCfg.findNode("gameView");
		gameView.activate();
		Widget board = gameView.findChildRecursive("game");
		this.gameRoot = board;
		this.gameRoot.setDirty(true);
		// The board is given a fixed width before layout, so the sizes read back afterwards
		// reflect it.
		board.setFixedWidth(Config.layoutWidth, false);
		board.setListener( this );

		Display2.getInstance().setSplashProgress(70);

		layoutBinder.layout(gameView);

		// These Config values must be set before physics.init and startLife, which reads
		// Config.maxWidth to centre the panel.
		Config.rootHeight = this.gameRoot.getHeight();
		Config.scaledHeight = Config.rootHeight * Config.scale;
		Config.maxWidth = Config.layoutWidth * Config.scale;
		Config.gameX = board.getAbsX();
		Config.gameY = board.getAbsY();

		physics.init();

		Display2.getInstance().setSplashProgress(80);

		// The game-design dialog starts hidden and is laid out, with its title and content
		// painting back through this object.
		gmDialogView = (Widget) layoutCfg.findNode("dialogDesignGM");
		this.gmDialogView.activate();
		this.gmDialogView.setShownRecursive(false);
		layoutBinder.layout(this.gmDialogView);
		Widget titleView = this.gmDialogView.findChildRecursive("dialogTitle");
		this.dialogTitle = titleView;
		if (this.dialogTitle != null) {
			this.dialogTitle.setListener(this);
		}
		Widget contentView = this.gmDialogView.findChildRecursive("dialogContent");
		this.dialogContent = contentView;
		if (this.dialogContent != null) {
			this.dialogContent.setListener(this);
		}

		// The main-menu dialog is set up the same way, but is not laid out on its own before both
		// are sized below.
		mmDialogView = (Widget) layoutCfg.findNode("dialogDesignMM");
		this.mmDialogView.activate();
		this.mmDialogView.setShownRecursive(false);
		Widget mtitleView = this.mmDialogView.findChildRecursive("dialogTitle");
		this.dialogTitleMM = mtitleView;
		if (this.dialogTitleMM != null) {
			this.dialogTitleMM.setListener(this);
		}

		Widget mcontentView = this.mmDialogView.findChildRecursive("dialogContent");
		this.dialogContentMM = mcontentView;
		if (this.dialogContentMM != null) {
			this.dialogContentMM.setListener(this);
		}

		Display2.getInstance().setSplashProgress(85);

		Widget rootView = this.gameRoot;
		// Both dialog trees are sized to the game board and added as its children, so they draw
		// over the board.
		layoutBinder.layoutNode(this.gmDialogView, this.gameRoot.getWidth(), this.gameRoot.getHeight());
		layoutBinder.layoutNode(this.mmDialogView, this.gameRoot.getWidth(), this.gameRoot.getHeight());
		rootView.addChild(this.gmDialogView);
		rootView.addChild(this.mmDialogView);

		Display2.getInstance().setSplashProgress(90);

		Widget menuView = (Widget) layoutCfg.findNode("menuDesignGM");
		this.menuController = new MenuView(this.gameRoot, menuView);
		Widget itemTemplate = (Widget) layoutCfg.findNode("item");
		menuController.bindTemplates(itemTemplate);
		Widget editItemTemplate = (Widget) layoutCfg.findNode("edititem");
		MenuView menuManager = menuController;
		Widget widget = editItemTemplate;
		MenuView mgr = menuManager;
		LayoutEngine engine = new LayoutEngine();
		// The edit-item template is laid out to the menu content size, and its caption and value
		// widgets are wired to the menu view in both the normal and selected states.
		mgr.editItemTemplate = widget;
		engine.layoutNode(menuManager.editItemTemplate, menuManager.content.getWidth(),
				menuManager.content.getHeight());

		Widget textLayer = menuManager.editItemTemplate.findChildByName("normal");
		Widget textLayer2 = textLayer.findChildRecursive("edititem.caption");

		if (textLayer2 != null) {
			textLayer2.setListener(mgr);
		}
		Widget editTextLayer = menuManager.editItemTemplate.findChildByName("normal").findChildRecursive(
				"edititem.value");
		if (editTextLayer != null) {
			editTextLayer.setListener(mgr);
		}

		textLayer = menuManager.editItemTemplate.findChildByName("selected");
		textLayer2 = textLayer.findChildRecursive("edititem.caption");
		if (textLayer2 != null) {
			textLayer2.setListener(mgr);
		}
		editTextLayer = menuManager.editItemTemplate.findChildByName("selected").findChildRecursive(
				"edititem.value");
		if (editTextLayer != null) {
			editTextLayer.setListener(mgr);
		}

		Display2.getInstance().setSplashProgress(95);

		// Without a dedicated overlay design, the game view itself is searched for the lives,
		// score and status-bar widgets.
		this.gameOverlayView = (Widget) layoutCfg.findNode("gameViewOverlay");
		if (this.gameOverlayView != null) {
			this.gameOverlayView.activate();
			layoutBinder.layout(this.gameOverlayView);
		} else {
			this.gameOverlayView = this.gameView;
		}
		this.livesLabel = this.gameOverlayView.findChildRecursive("boardLives");
		this.livesLabel.setListener(this);
		this.scoreLabel = this.gameOverlayView.findChildRecursive("boardScore");
		this.scoreLabel.setListener(this);
		this.statusBar = this.gameOverlayView.findChildRecursive("statusbar");
		this.statusBar.setListener(this);
		if (this.statusBar != null) {
			this.statusBar.setListener(this);
		}
		this.statusBarPainter = new CommandBar(Config.menuFont, 1, this.statusBar);
		this.pauseMenu.publishSoftKeys();

		Display2.getInstance().setSplashProgress(100);

		gameView.activate();
		// Loading ends by starting the level selected through startLevel, so play begins as soon
		// as resources are ready.
		startNextLevel();
	}	

	public void onShow() {
	}

	public void onHide() {
	}

	public void update() {
		
		if( Display2.paused )
			return;
		
		// The status bar is refreshed every frame, even while a dialog or form halts the
		// simulation.
		if (gameView.isLeaf() && this.statusBarPainter.isVisible()) {
			this.statusBar.setVisible(true);
		}
		this.statusBarPainter.update();

		if (dialog != null) {			
			return;
		}

		if (activeForm != null) {			
			return;
		}
		
		if (gameView.isLeaf()) {			
			gameRoot.setVisible(true);		
		}			
		// two simulation steps per frame
		int pass = 0;
		// Two ticks per frame double the game speed relative to the frame rate.
		for (; pass < 2; pass++) {
			tick();										
		}
	}
	
	
	public void unload() {
		// Sound is stopped and the physics state disposed before the static sprite tables are
		// dropped, and the views are deactivated before their references are cleared.
		this.stopSound();
		physics.dispose();
		physics.backdrop = null;
		racketSprite = null;
		ballSprite = null;
		ghostBallSprite = null;
		fireBallSprite = null;
		gunSprite = null;
		bulletSprite = null;
		signalSprite = null;
		stickSprite = null;
		brickSprites = null;
		blinkSprite = null;
		Bonus.capsuleFrames = null;
		monsterPaths = null;
		dialog = null;
		gameView.deactivate();
		gameOverlayView.deactivate();
		gameView = null;
		gameOverlayView = null;
		menuController = null;
	}

	public void render(Graphics g) {
		
		// While paused, the whole screen is filled white and a translated message is wrapped to
		// half the screen width.
		if( Display2.paused ) {
			
			g.setClip( 0, 0, Display2.getInstance().getWidth(), Display2.getInstance().getHeight() );
			
			g.setColor( Colors.WHITE );
			g.fillRect( 0, 0, Display2.getInstance().getWidth(), Display2.getInstance().getHeight() );
			
			
			g.setColor( Colors.BLACK );
			Main.extraItems = BaseCanvas.wrapText(null, LocaleManager.translate( "LANDE_SCAPE_MSG" ).toUpperCase(), Display2.getInstance().getWidth() - (Display2.getInstance().getWidth() / 2), Config.ingameFont );
			
			for( int idx = 0; idx < Main.extraItems.size(); idx++ ) {
				// Each line is centred horizontally. The lines step down by font height from half
				// a line above the screen centre.
				g.drawString( Main.extraItems.elementAt( idx ).toString().toUpperCase(), Display2.getInstance().getWidth() / 2 - Config.ingameFont.stringWidth( Main.extraItems.elementAt( idx ).toString().toUpperCase() ) / 2, 
						Display2.getInstance().getHeight() / 2 + Config.ingameFont.getHeight() * idx -
						Config.ingameFont.getHeight() / 2, 
						Graphics.TOP | Graphics.LEFT );
			}			
			
		}
		else {
			if (gameView != null) {
				gameView.paint(g);
			}
			if (gameOverlayView != null) {
				gameOverlayView.paint(g);				
			}
		}
		
	}

	public void showGameMenu() {
		menuController.setVisible(true);
		menuController.root.setVisible(true);
		this.gameView.setVisible(true);
	}

	public void hideGameMenu() {
		// Held keys are cleared so a key held when the menu closes does not keep moving the panel.
		this.clearKeys();
		menuController.setVisible(false);
		this.gameView.setVisible(true);
	}

	public void initMenuItems() {
		// Pushes the command in each Behavior slot to the status-bar soft keys.
		for (int i = 0; i < Behavior.slots.length; i = i + 1) {
			this.onSlotChanged(i);
		}
	}

	public void onMenuChanged(Behavior menu) {
		menuController.setModel(menu);
		menuController.root.setVisible(true);
	}

	public void onChanged() {
		menuController.root.setVisible(true);
	}

	public void onSlotChanged(int slot) {
		statusBarPainter.setSoftKey(slot, Behavior.slots[slot]);
	}

	public String getItemLabel(MenuItem2 item) {
		String itemText;
		if (item.getLabel() != null) {
			itemText = LocaleManager.translate(item.getLabel());
			if (itemText == "" || itemText == null) {
				itemText = item.getLabel();
			}
			// Item 11 is the sound toggle; its label gets an on or off suffix from the SND
			// preference.
			if (item.getId() == 11) {
				if (PrefsStore.getInstance().getBoolean("SND", true)) {
					itemText = itemText + " : " + LocaleManager.translate("ID_ON");
				} else {
					itemText = itemText + " : " + LocaleManager.translate("ID_OFF");
				}
			}
			return itemText;
		} else {
			return "";
		}
	}

	public void onItemAction(MenuItem2 item) {
		int itemId = item.getId();
		// The menu is hidden and activeForm cleared before the switch, so a form opened by the
		// chosen action stays in place.
		hideGameMenu();
		activeForm = null;
		switch (itemId) {
		case 1: // quit command
			Main.getInstance().showMenu();
			return;
		case 2:
		{
			// Items 0, 1 and 2 are the nickname, country and phone fields, in the order
			// showNickEntry adds them.
			ObjectLayer layer = (ObjectLayer) infoMenu.items.elementAt(0);
			PrefsStore.getInstance().putString(layer.getText(), "nickname");

			ObjectLayer layer2 = (ObjectLayer) infoMenu.items.elementAt(1);
			ObjectLayer layer3 = (ObjectLayer) infoMenu.items.elementAt(2);

			playerName = layer.getText();
			PrefsStore.getInstance().putString(layer2.getText(), "country");
			country = layer2.getText();
			phoneNumber = layer3.getText();
			PrefsStore.getInstance().putString(layer3.getText(), "phonenumber");
			PrefsStore.getInstance().save();

			String wsName = layer.getText();
			System.err.println("here>>>>>>>>>>>>>>>>>>>");

			// store the score in the local high-score table
			if (wsName != null && wsName.length() != 0 && this.country.length() != 0 && phoneNumber.length() != 0) {
				System.err.println("done");

				Vector wsScoresVectorNewName = null;
				Vector wsScoresVectorNewVal = null;

				Vector wsScoresVectorName = PrefsStore.getInstance().getVector("LSN");
				Vector wsScoresVectorVal = PrefsStore.getInstance().getVector("LSV");

				if (wsScoresVectorName == null || wsScoresVectorVal == null) {
					wsScoresVectorName = new Vector();
					wsScoresVectorVal = new Vector();
				}

				wsScoresVectorNewName = wsScoresVectorName;
				wsScoresVectorNewVal = wsScoresVectorVal;

				// Inserts at the rank found by showResultDialog and trims the table back to
				// Config.hiScoreSlots. For example, with 5 slots full and rank 2, the insert makes
				// 6 entries and the entry at index 5 (the lowest) is dropped.
				wsScoresVectorNewName.insertElementAt(new String(wsName), hiScoreRank);
				wsScoresVectorNewVal.insertElementAt("" + score, hiScoreRank);

				if (wsScoresVectorNewName.size() > Config.hiScoreSlots) {
					wsScoresVectorNewName.removeElementAt(Config.hiScoreSlots);
					wsScoresVectorNewVal.removeElementAt(Config.hiScoreSlots);
				}

				PrefsStore.getInstance().putVector(wsScoresVectorNewName, "LSN");
				PrefsStore.getInstance().putVector(wsScoresVectorNewVal, "LSV");

				PrefsStore.getInstance().save();

			}

			if (Config.scoringEnabled) {
				showSubmit();
				return;
			}

			Main.getInstance().showMenu();
			return;
		}

		case 3: // done button at register screen
		{
			ObjectLayer layer_1 = (ObjectLayer) infoMenu.items.elementAt(0);
			ObjectLayer layer2 = (ObjectLayer) infoMenu.items.elementAt(1);
			ObjectLayer layer3 = (ObjectLayer) infoMenu.items.elementAt(2);

			this.playerName = layer_1.getText();
			this.country = layer2.getText();
			this.phoneNumber = layer3.getText();

			// If any field is empty, the registration form is shown again instead of saving.
			if (layer_1.getText().equals("") || layer3.getText().equals("") || layer2.getText().equals("")) {
				showRegistrationForm();
				return;
			}

			PrefsStore.getInstance().putString(layer_1.getText(), "nickname");
			PrefsStore.getInstance().putString(layer2.getText(), "country");
			PrefsStore.getInstance().putString(layer3.getText(), "phonenumber");
			PrefsStore.getInstance().save();

			showSubmit();

			break;
		}
		case 11:
			// Toggles the stored SND preference and stops or restarts the level sound to match.
			if (PrefsStore.getInstance().getBoolean("SND", true)) {
				PrefsStore.getInstance().putBoolean(false, "SND");
				stopSound();
			} else {
				PrefsStore.getInstance().putBoolean(true, "SND");
				playSound(levelState.getLevelSound());
			}
			return;
		}
	}

	public void dispatchDialogInput() {
		if (menuController == null) {
			return;
		}
		menuController.root.setVisible(true);
	}

	public void paintWidget(Graphics g, Widget view) {
		if (view.getName() == null) {
			return;
		}
		// Widgets are matched by identity to the references kept by load; unnamed widgets are
		// skipped.
		if (view == gameRoot) {
			paintGameView(g, view);
			return;
		}
		if (view == this.livesLabel) {
			// Lives are drawn as "x" plus the count, left-aligned and vertically centred.
			Config.scoreFont.drawString(g, "x" + this.lives, view.getAbsX(), view.getAbsY() + view.getHeight() / 2,
					Graphics.LEFT | Graphics.VCENTER );
			return;
		}
		if (view == this.scoreLabel) {
			// The score widget is drawn right-aligned from the live score value in both branches.
			if (this.scoreText == null) {
				Config.scoreFont.drawString(g, "" + score, view.getAbsX() + view.getWidth(), view.getAbsY()
						+ view.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER );
				return;
			}
			Config.scoreFont.drawString(g, "" + score, view.getAbsX() + view.getWidth(), view.getAbsY() + view.getHeight()
					/ 2, Graphics.RIGHT | Graphics.VCENTER );
			return;
		}
		if (view == this.statusBar) {
			// While AppState.sending is set the status bar shows a waiting text instead of the soft
			// keys.
			if (!AppState.sending) {
				// Soft keys are shown only while a form or dialog is open; otherwise a
				// back-to-menu hint is drawn at the bottom right.
				if (activeForm != null || dialog != null) {
					statusBarPainter.paint(g, view.getAbsX(), view.getAbsY());
					return;
				}
				Config.ingameFont.drawString(g, LocaleManager.translate( "ID_BACK_TO_MENU" ), view.getAbsX() + view.getWidth(),
						view.getAbsY() + view.getHeight(), Graphics.RIGHT | Graphics.BOTTOM );
				return;
			}
			Config.ingameFont.drawString(g, LocaleManager.translate("ID_WAITING"), view.getAbsX() + view.getWidth() / 2,
					view.getAbsY() + view.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER );
			return;
		}
		// Dialog content widgets get the dialog body and title widgets get its title, in whichever
		// design is showing.
		if (view != this.dialogContent && view != this.dialogContentMM) {
			if (view != this.dialogTitle && view != this.dialogTitleMM) {
				return;
			}
			if (this.dialog != null) {
				this.dialog.paintTitle(g, view);
			}
		} else if (this.dialog != null) {
			this.dialog.paint(g, view);
		}
	}

	public void showDialog() {
		// in-game dialogs use the game design, the rest the main-menu design
		switch (dialog.getId()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			gmDialogView.setShownRecursive(true);
			break;
		default:
			mmDialogView.setShownRecursive(true);
			break;
		}
		this.gameView.setVisible(true);
	}

	public void submitScore(String playName, String phone, String countryName) {

		// name, phone and country are static fields of HiScoreEntry, while the score is set on
		// this instance. The entry screen then moves to the menu screen.
		HiScoreEntry hiscoreEntry = new HiScoreEntry(1, 3);

		System.out.println("name : " + playName + "country" + countryName + "   phone Number : " + phone + "   Score : "
				+ this.score);

		hiscoreEntry.score = this.score;
		HiScoreEntry.name = playName;
		HiScoreEntry.phone = phone;
		HiScoreEntry.country = countryName;

		hiscoreEntry.setOverlay(this);
		hiscoreEntry.setNextScreen(MenuScreen.getInstance());
		Display2.getInstance().setScene(hiscoreEntry);

	}

	public void hideDialog() {
		this.clearKeys();
		// Must run while dialog is still set, because the id chooses which design to hide.
		switch (dialog.getId()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			gmDialogView.setShownRecursive(false);
			break;
		default:
			mmDialogView.setShownRecursive(false);
			break;
		}

		this.dialog = null;
		this.gameView.setVisible(true);
	}

	void showNickEntry() {
		// The three fields are added as nickname, country and phone; onItemAction reads them back
		// by those positions. Each field uses item id 2, which matches case 2 in onItemAction.
		this.infoMenu = new Behavior(this);

		ObjectLayer obj1 = new ObjectLayer(this, 2, "LBL_ENTER_NICK");

		obj1.setCmd("CMD_CONTINUE");
		obj1.setSize(16);
		obj1.setInputMode(0);
		obj1.setEditing(true);
		obj1.setText(PrefsStore.getInstance().getString("nickname", ""));

		this.infoMenu.addItem(obj1);
		this.playerName = obj1.getText();
		System.err.println("P name" + this.playerName);

		ObjectLayer obj2 = new ObjectLayer(this, 2, "LBL_ENTER_COUNTRY");
		obj2.setCmd("CMD_CONTINUE");
		obj2.setSize(16);
		obj2.setInputMode(0);
		obj2.setEditing(true);
		obj2.setText(PrefsStore.getInstance().getString("country", ""));

		this.infoMenu.addItem(obj2);
		this.country = obj2.getText();
		System.err.println("P country" + this.country);

		ObjectLayer obj3 = new ObjectLayer(this, 2, "LBL_ENTER_PHONE");
		obj3.setCmd("CMD_CONTINUE");
		obj3.setSize(16);
		// The phone field uses input mode 2; the two text fields use mode 0.
		obj3.setInputMode(2);
		obj3.setEditing(true);
		obj3.setText(PrefsStore.getInstance().getString("phonenumber", ""));
		this.phoneNumber = obj3.getText();

		this.infoMenu.addItem(obj3);
		System.err.println("P phone" + this.phoneNumber);

		this.menuController.setModel(infoMenu);
		this.activeForm = new KeyDispatcher(infoMenu, false);
		this.infoMenu.selectFirst(0);
		initMenuItems();
		showGameMenu();
	}

	void showRegistrationForm() {
		this.infoMenu = new Behavior(this);

		// A single nickname field with item id 3, which matches the registration case in
		// onItemAction.
		ObjectLayer obj1 = new ObjectLayer(this, 3, "LBL_ENTER_NICK");
		obj1.setCmd("CMD_CONTINUE");
		obj1.setSize(16);
		obj1.setInputMode(0);
		obj1.setEditing(true);
		obj1.setText(PrefsStore.getInstance().getString("nickname", ""));

		infoMenu.addItem(obj1);
		this.menuController.setModel(infoMenu);
		this.activeForm = new KeyDispatcher(infoMenu, false);
		this.infoMenu.selectFirst(0);
		initMenuItems();
		showGameMenu();
	}

	void showSubmit() {
		// With a pending high score, any empty player detail opens the entry form first. Once all
		// three are present the score is submitted and the pending flag cleared; without a pending
		// score, play returns to the menu screen.
		if (hiScorePending) {

			if (this.playerName.equals("") || this.country.equals("") || this.phoneNumber.equals("")) {
				showNickEntry();
				return;
			}
			System.err.println("hjkl;");
			submitScore(this.playerName, this.phoneNumber, this.country);
			hiScorePending = false;
		} else {
			Display2.getInstance().setScene(MenuScreen.getInstance());
		}

	}

	public void dispatch(Menu source, Command command) {
		// hideDialog runs first, while the dialog is still set, so its design can be hidden and
		// dialog cleared before the next screen opens.
		hideDialog();
		switch (source.getId()) {
		case 1: // game over without hi score
			stopSound();
			if (Config.scoringEnabled) {
				showSubmit();
				return;
			}
			Main.getInstance().showMenu();
			return;
		case 2: // game over with hi score
			stopSound();
			showNickEntry();
			return;
		case 3: // game complete without hi score
			stopSound();
			if (Config.scoringEnabled) {
				showSubmit();
				return;
			}
			Main.getInstance().showMenu();
			return;
		case 4: // game complete with hi score
			stopSound();
			showNickEntry();
			return;
		case 5: // area complete
			stopSound();
			// After an area is complete, the next area starts. lives is raised because
			// startNextLevel's startLife takes one.
			levelState.advanceArea();
			++lives;
			startNextLevel();
			return;
		case 6: // new life
			playSound(levelState.getLevelSound());
			return;
		case 7:
			// Command 0 opens the registration form, and any other command returns to the main
			// menu; case 9 follows the same rule.
			if (command.getId() == 0) {
				showRegistrationForm();
				return;
			}
			Main.getInstance().showMenu();
			return;
		case 8: // score committed
			Main.getInstance().showMenu();			
			return;
		case 9: // score commit failed
			if( command.getId() == 0 ) {
				showRegistrationForm();
				return;
			}
			Main.getInstance().showMenu();
			return;						
		}
	}

	public void setSoftKey(int id, Command command) {
		statusBarPainter.setSoftKey(id, command);
	}

	public void refresh() {
		this.gameView.setVisible(true);
	}

	/**
	 * Returns the dialog content widget of the design that matches the dialog id, with the same
	 * split as showDialog.
	 */
	public Widget findChild(int id) {
		Widget result;
		switch (id) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			result = gmDialogView.findChildRecursive("dialogContent");
			break;
		default:
			result = mmDialogView.findChildRecursive("dialogContent");
			break;
		}
		return result;
	}
}
