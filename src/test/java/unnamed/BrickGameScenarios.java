/*
 * Static scenarios that share one running game: start captures the BrickGame instance into g and
 * records its first level-start state, and every later scenario works on that same instance.
 * Because JUnit picks the test order, levelStart checks the values recorded by start instead of
 * the live game. Most scenarios call fresh to reset the level, then drive it step by step with
 * tick, advance, collide or update. Anything fresh does not reset carries over to the scenarios
 * that run after.
 */
package unnamed;

/**
 * The brick game's jobs and rules, run inside MicroEmulator's MIDlet class loader by
 * BrickGameTest (the game's resources are only found there). Each method throws AssertionError
 * when it fails. The frame loop is paused, so ticks are taken here one by one.
 */
public class BrickGameScenarios {
    static BrickGame g;
    /**
     * Recorded by start before any scenario touches the game, for levelStart to check.
     */
    static int startDialog, startLives, startBricks, startBallState;
    static String startLevelName;

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }

    /** Picks the first area from the menu as Main does and waits for the level-start dialog. */
    public static void start() throws Exception {
        // Waits up to 200 × 50 ms = 10 s for Main's configuration, then a further fixed 3 s before
        // asking for a game.
        for (int i = 0; i < 200 && Main.getConfig() == null; i++) Thread.sleep(50);
        Thread.sleep(3000);
        Main.getInstance().startGame(0);
        // Up to 300 × 50 ms = 15 s for the game and its first dialog to appear; if they never do,
        // start fails on the lines below.
        for (int i = 0; i < 300 && (BrickGame.instance == null || BrickGame.instance.dialog == null); i++) Thread.sleep(50);
        g = BrickGame.instance;
        Display2.paused = true;
        startDialog = g.dialog.getId();
        startLives = g.lives;
        // -1 when there is not exactly one ball, which makes the check in levelStart fail.
        startBallState = g.balls.size() == 1 ? ball().state : -1;
        startBricks = g.physics.remaining;
        startLevelName = g.levelState.getLevelName();
    }

    /** A fresh first level of the given area with the start dialog confirmed. */
    static void fresh(int area) {
        g.startLevel(area);
        g.finishTime = 1;
        g.startNextLevel();
        g.hideDialog();
    }


    /**
     * Throws when the ball vector is empty, so after balls are removed fresh must run before this
     * is used.
     */
    static Ball ball() {
        return (Ball) g.balls.elementAt(0);
    }

    public static void levelStart() {
        check(startDialog == 6, "level-start dialog");
        check(startLives == Config.startLives - 1, "a life in use");
        check(startBallState == 1, "one ball held on the paddle");
        check(startBricks == 14 && "First steps".equals(startLevelName), "first level loaded");
        fresh(0);
        g.fireHeld = true;
        g.tick();
        // World y grows upward, so a positive offsetY means the launched ball rises.
        check(ball().state == 0 && ball().offsetY > 0, "fire launches the ball upward");
        g.fireHeld = false;
        int x = g.playfield.getX();
        g.rightHeld = true;
        g.tick();
        g.tick();
        check(g.playfield.getX() > x, "key 6 moves the paddle right");
        // The loop is unpaused only around the release of key code 54, the character '6', then
        // paused again so frames run only through tick.
        Display2.paused = false;
        g.onKeyReleased(54);
        Display2.paused = true;
        check(g.playfield.offsetX == 0, "release stops the paddle");
    }

    public static void brickBrokenByBall() {
        fresh(0);
        Ball b = ball();
        Rect brick = g.physics.brickRect(g.physics.columns * 2 - 3);
        b.state = 0;
        // The ball starts 2000 right of the brick's x, with its top 1000 below the brick's y,
        // which is its lower edge since world y grows upward.
        b.setPosition(brick.getX() + 2000, brick.getY() - b.getBounds().height - 1000);
        b.setLane(0);
        int score = g.score;
        // At most five ticks, stopping at the first score change, so exactly one hit is counted.
        for (int i = 0; i < 5 && g.score == score; i++) g.tick();
        check(g.score == score + BrickGame.brickScores[2], "the brick's score is added");
        // The first level holds 14 bricks, as levelStart checks.
        check(g.physics.remaining == 13, "the brick is gone");
        check(ball().offsetY < 0, "the ball bounces back down");
    }

    public static void capsuleCaught() {
        fresh(0);
        int lives = g.lives;
        Rect p = g.playfield.getBounds();
        // The extra-life capsule starts over the paddle's left part, 1500 beyond its far edge, and
        // two ticks must bring it onto the paddle.
        g.spawnCapsule(10, p.getX() + 1000, p.getBottom() + 1500);
        g.tick();
        g.tick();
        check(g.capsules.size() == 0 && g.lives == lives + 1, "the extra-life capsule is caught");
        check(g.score == Bonus.scores[10], "its score is added");
        // A second capsule at x 0 must leave the board within 12 ticks without giving a life.
        g.spawnCapsule(10, 0, 3000);
        for (int i = 0; i < 12; i++) g.tick();
        check(g.capsules.size() == 0 && g.lives == lives + 1, "a missed capsule leaves the board");
    }

    public static void lifeLost() {
        fresh(0);
        ball().state = 0;
        // y -20000 puts the ball below the playing area, so it is lost within the next ticks.
        ball().setPosition(ball().getX(), -20000);
        g.tick();
        g.tick();
        check(g.lives == 1 && g.dialog.getId() == 6, "a life is lost and the level restarts");
        // With no lives and no balls the next tick ends the game; dialog 1 or 2 are both accepted.
        g.lives = 0;
        g.hideDialog();
        g.balls.removeAllElements();
        g.tick();
        check(!g.playing && (g.dialog.getId() == 1 || g.dialog.getId() == 2), "no lives left: game over");
        g.hideDialog();
        fresh(0);
        g.lives = 0;
        g.balls.removeAllElements();
        // Clearing the last brick and losing the last ball in the same tick must still end the
        // game, so levelIndex stays 0.
        g.physics.remaining = 0;
        g.tick();
        check(g.levelState.levelIndex == 0 && (g.dialog.getId() == 1 || g.dialog.getId() == 2), "the last ball lost with the last brick: game over");
        g.hideDialog();
    }

    public static void levelCleared() {
        fresh(0);
        int lives = g.lives;
        // Bricks and remaining are zeroed together so the next tick sees the level cleared.
        java.util.Arrays.fill(g.physics.bricks, 0);
        g.physics.remaining = 0;
        g.tick();
        check(g.levelState.levelIndex == 1 && g.lives == lives && g.dialog.getId() == 6, "next level with its dialog");
        g.hideDialog();
        g.physics.remaining = 0;
        g.tick();
        // After the second level of area 0, the stored NOA value, read with default 1, must become
        // 2.
        check(g.dialog.getId() == 5 && PrefsStore.getInstance().getInt("NOA", 1) == 2, "area complete unlocks the next");
        // Confirming the area-complete dialog with CMD_NEXT must start area 1 at its first level.
        g.dispatch(g.dialog, new Command(0, "CMD_NEXT"));
        check(g.levelState.areaIndex == 1 && g.levelState.levelIndex == 0, "the next area starts");
    }

    public static void collisions() {
        fresh(0);
        Ball b = ball();
        b.state = 0;
        b.setLane(3);
        // The ball starts 100 units from the right wall at Config.maxWidth, so one advance reaches
        // it.
        b.setPosition(Config.maxWidth - b.getBounds().width - 100, 50000);
        b.advance();
        check(b.offsetX < 0, "the right wall turns the ball back");
        Rect p = g.playfield.getBounds();
        b.setLane(15);
        // 1000 inside the paddle's right end and 1000 beyond its far edge.
        b.setPosition(p.getRight() - 1000, p.getBottom() + 1000);
        b.advance();
        check(b.offsetY > 0 && b.offsetX > 0, "the paddle's right end sends the ball up and right");
        // A ghost ball passes through the brick, taking a hit; a fire ball breaks a 2-hit brick at once.
        g.physics.bricks[0] = 3;
        g.physics.hits[0] = 2;
        Rect brick = g.physics.brickRect(0);
        b.setEffect(1, 100);
        b.setLane(0);
        b.setPosition(brick.getX(), brick.getY() - 2000);
        // collide with a ball handles ball against bricks; the Rect overload below is the bullet
        // path and returns whether it hit.
        g.physics.collide(b);
        // The ghost ball keeps rising while the brick's hit count drops from 2 to 1.
        check(b.offsetY > 0 && g.physics.hits[0] == 1, "ghost ball");
        b.setEffect(2, 100);
        g.physics.collide(b);
        // With the fire effect the same brick is cleared to 0 and the ball moves down again.
        check(b.offsetY < 0 && g.physics.bricks[0] == 0, "fire ball");
        int left = g.physics.remaining;
        g.physics.bricks[1] = 5;
        check(g.physics.collide(g.physics.brickRect(1)) && g.physics.bricks[1] == 5 && g.physics.remaining == left, "a bullet does not break an unbreakable brick");
    }

    public static void monsters() {
        fresh(0);
        ParticleEmitter m = new ParticleEmitter();
        // The monster is stepped once with update before its position is read.
        m.setFrames(g.physics.monsterFrames[0]);
        m.emitLine();
        g.physics.monsters.addElement(m);
        g.physics.update();
        // A 1000 × 1000 rectangle at the monster's position serves as a bullet.
        Rect at = new Rect(m.getX(), m.getY(), 1000, 1000);
        g.physics.shootingBonus = BrickGame.bulletSprite;
        g.spawnMonsterShot(m, 0);
        check(((Bonus) g.capsules.lastElement()).type == 13, "a monster shoots the lock capsule");
        check(g.physics.collide(at) && m.isDead(), "a hit monster dies");
        // Up to 100 updates for the dead monster to leave the list; its y must end below where it
        // was hit.
        for (int i = 0; i < 100 && g.physics.monsters.size() > 0; i++) g.physics.update();
        check(g.physics.monsters.size() == 0 && m.getY() < at.getY(), "it falls along its death path and leaves");
    }

    public static void capsuleEffects() {
        fresh(0);
        SlidingPanel panel = g.playfield;
        Bonus large = new Bonus(2);
        g.applyItemEffect(large, panel);
        // The paddle is painted ten times on an offscreen 10 × 10 image before its width is
        // compared with the last racket frame times Config.scale.
        for (int i = 0; i < 10; i++) panel.paintSlots(javax.microedition.lcdui.Image.createImage(10, 10).getGraphics());
        check(panel.getBounds().width == BrickGame.racketSprite.frameWidth(BrickGame.racketSprite.frameCount() - 1) * Config.scale, "large paddle");
        g.applyItemEffect(new Bonus(7), panel);
        check(g.balls.size() == 3, "split gives three balls");
        int speed = ball().getKind();
        g.applyItemEffect(new Bonus(6), panel);
        check(ball().getKind() > speed, "faster");
        g.applyItemEffect(new Bonus(4), panel);
        check((panel.flags & 2) == 2 && ball().state == 0, "gun releases the held ball");
        // All balls go to y 60000, far above the paddle, before the fire tick.
        for (int i = 0; i < g.balls.size(); i++) ((Ball) g.balls.elementAt(i)).setPosition(0, 60000);
        // Clearing cooldownUntil lets the very next tick fire.
        g.cooldownUntil = 0;
        g.fireHeld = true;
        g.tick();
        check(g.bullets.size() == 2, "fire shoots two bullets");
        // The second bullet starts 4 * Config.scale in from the paddle's right end.
        check(((Spark) g.bullets.elementAt(1)).getX() == panel.getBounds().getRight() - 4 * Config.scale, "the second from the paddle's right end");
        g.fireHeld = false;
        g.applyItemEffect(new Bonus(13), panel);
        int lives = g.lives;
        g.tick();
        check(g.lives == lives - 1, "a monster shot caught costs a life");
    }

    public static void hiScoreRank() {
        fresh(0);
        java.util.Vector names = new java.util.Vector();
        java.util.Vector values = new java.util.Vector();
        // With the stored table 900, 500, 500, a new 500 ties the last two and goes after them, at
        // 0-based rank 3.
        String[] v = { "900", "500", "500" };
        for (int i = 0; i < v.length; i++) {
            names.addElement("p" + i);
            values.addElement(v[i]);
        }
        PrefsStore.getInstance().putVector(names, "LSN");
        PrefsStore.getInstance().putVector(values, "LSV");
        // Cleared so that showResultDialog looks at the table again.
        g.hiScoreChecked = false;
        g.score = 500;
        g.showResultDialog(false);
        check(g.hiScoreRank == 3 && g.dialog.getId() == 2, "a tie ranks below the stored scores");
        g.hideDialog();
        g.hiScoreChecked = false;
        g.hiScoreRank = -1;
        g.score = 0;
        g.showResultDialog(true);
        check(g.hiScoreRank == -1 && g.dialog.getId() == 3, "a zero score never enters the table");
        g.hideDialog();
    }

    public static void formatTime() throws Exception {
        // formatTime is not public, so it is reached by reflection; the null receiver means it is
        // static.
        java.lang.reflect.Method m = BrickGame.class.getDeclaredMethod("formatTime", new Class[] { long.class });
        m.setAccessible(true);
        // 3725000 ms = 3600 s + 120 s + 5 s, giving 1:02:05; 59999 ms gives 59 s because the
        // fraction is dropped.
        check("1:02:05".equals(m.invoke(null, new Object[] { new Long(3725000L) })), "h:mm:ss");
        check("0:00:59".equals(m.invoke(null, new Object[] { new Long(59999L) })), "seconds are cut, not rounded");
    }

    public static void gameTimeRunsFromTheFirstLevelToTheGameOver() throws Exception {
        fresh(0);
        g.startTime = 0;
        g.finishTime = 0;
        g.startNextLevel();
        g.hideDialog();
        long start = g.startTime;
        // Sleeps 5 ms so a reset start time, or a finish time not taken later, would show in the
        // checks.
        Thread.sleep(5);
        g.startNextLevel();
        g.hideDialog();
        check(g.startTime == start, "a later level keeps the game's start time");
        g.gameOver();
        check(g.finishTime >= start + 5, "game over records its finish time");
        // Ends on a fresh level for the scenarios that follow.
        fresh(0);
    }

    public static void levelProgressSteps() {
        LevelProgress p = new LevelProgress();
        // advanceLevel returns false while a further level exists and true once the last is
        // reached; the first area has two levels, indices 0 and 1.
        check(!p.advanceLevel() && p.levelIndex == 1, "next level");
        check(p.advanceLevel() && p.levelIndex == 1, "the last level stays");
        p.advanceArea();
        check(p.areaIndex == 1 && p.levelIndex == 0 && "Red Canyon".equals(p.getCurrentAreaName()), "next area");
        p.selectArea(LevelProgress.getAreaCount());
        // getAreaCount is one past the last valid index, so selectArea leaves the area unchanged.
        check(p.areaIndex == 1, "an area out of range is ignored");
    }
}
