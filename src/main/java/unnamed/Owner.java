package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level on the board: its brick grid, the monsters that cross it and the debris particles.
 * A level file holds one "level" element: "background" (RGB hex), optional "backdrop" (sprite),
 * "shoot" (sprite of the capsule monsters shoot at the paddle), "drop" (percent chance that a
 * broken brick drops a capsule), then "row" children whose "value" lists brick ids per column
 * (0 empty, ids index bricks.cfg from 1) and "monster" children whose "type" indexes monsters.cfg.
 * Brick type 1 in bricks.cfg is unbreakable and is not needed to clear the level.
 */
public final class Owner implements Callback {
    /** Debris of broken bricks. */
    ParticleSystem debris;
    /** Sparks of bricks burnt by the fire ball. */
    ParticleSystem fireSparks;
    /** Monsters on the board, dying ones until their death path ends. */
    Vector monsters;
    /** The next monster, waiting for its start time before it joins the monsters. */
    ParticleEmitter pending;
    /**
     * Null when the level has no "shoot" attribute.
     */
    FrameSet shootingBonus;
    int background;
    FrameSet backdrop;

    int columns;
    int rowCount;
    /**
     * Row-major grid: cell r, c is at r * columns + c. hits holds the hits left, blinks the blink
     * frames left.
     */
    int[] bricks = new int[0];
    int[] hits = new int[0];
    int[] blinks = new int[0];
    /**
     * Breakable bricks left; unbreakable ones are never counted.
     */
    int remaining;
    int cellWidth;
    int cellHeight;
    int left;
    int top;
    int dropChance;
    XmlNode[] levelMonsters = new XmlNode[0];
    int nextMonster;
    FrameSet[] monsterFrames;
    /**
     * Time in milliseconds until which monsters neither move nor shoot.
     */
    long frozenUntil;
    long nextShot;
    Random random = new Random();

    static final long SHOT_INTERVAL = 4000L;

    public Owner() {
        // Both systems move their particles through this object's handle.
        debris = new ParticleSystem(40, new CompositeEffect(new RandomModifier(0, 0),
                new RandomModifier(0, 800, 1200, 0), null, null, null, null), new CompositeEffect(this, null, null, null, null, null),
                new CompositeEffect(new StatModifier(1, -1, 0), null, null, null, null, null));
        fireSparks = new ParticleSystem(40, new CompositeEffect(new RandomModifier(0, 0),
                new RandomModifier(0, 1200, 1600, 0), null, null, null, null), new CompositeEffect(this, null, null, null, null, null),
                new CompositeEffect(new StatModifier(1, -1, 0), null, null, null, null, null));
        monsters = new Vector();
    }

    /** Moves a particle by its velocity, falling under gravity. */
    public final void handle(Particle p, int time) {
        // Position moves with the old velocity, then gravity slows dy: dy 800 at time 1 moves y by
        // 800 and leaves dy 700.
        p.x += p.dx * time;
        p.y += p.dy * time;
        p.dy -= 100 * time;
    }

    /** Board geometry and monster art, once the board is laid out and the sprites are loaded. */
    public final void init() {
        // Every cell takes the size of brick 1's first frame: 16 by 8 at scale 2 gives 32 by 16.
        // Must run before setLevel, which places the grid from these.
        cellWidth = BrickGame.brickSprites[1].frameWidth(0) * Config.scale;
        cellHeight = BrickGame.brickSprites[1].frameHeight(0) * Config.scale;
        XmlNode[] defs = BrickGame.instance.monsterDefs;
        monsterFrames = new FrameSet[defs.length];
        for (int i = 0; i < defs.length; i++) {
            monsterFrames[i] = FrameSet.load(defs[i].getAttribute("src"));
        }
    }

    public final void setLevel(String src, String name) {
        PakStream in = PakStream.open(src);
        XmlNode level = new XmlParser().parse(in, true);
        // A failed close is ignored; the level is already parsed.
        try { in.close(); } catch (Exception e) {}
        System.out.println("level " + name + " from " + src);
        // A missing or non-hex background throws.
        background = Integer.parseInt(level.getAttribute("background"), 16);
        backdrop = level.getAttribute("backdrop") == null ? null : FrameSet.load(level.getAttribute("backdrop"));
        shootingBonus = level.getAttribute("shoot") == null ? null : FrameSet.load(level.getAttribute("shoot"));
        dropChance = level.getIntAttribute("drop", 0);
        XmlNode[] rows = level.getChildren("row");
        rowCount = rows.length;
        columns = 0;
        for (int r = 0; r < rowCount; r++) {
            // The widest row sets the column count; cells past the end of shorter rows stay 0,
            // which is empty.
            columns = Math.max(columns, ArabicText.split(',', rows[r].getAttribute("value")).length);
        }
        bricks = new int[rowCount * columns];
        hits = new int[rowCount * columns];
        blinks = new int[rowCount * columns];
        remaining = 0;
        for (int r = 0; r < rowCount; r++) {
            String[] ids = ArabicText.split(',', rows[r].getAttribute("value"));
            for (int c = 0; c < ids.length; c++) {
                int id = Integer.parseInt(ArabicText.trim(ids[c]));
                bricks[r * columns + c] = id;
                hits[r * columns + c] = id == 0 ? 0 : BrickGame.brickHits[id];
                // Unbreakable bricks (type 1) are left out of remaining, so the level clears
                // without them.
                if (id != 0 && BrickGame.brickTypes[id] != 1) {
                    remaining++;
                }
            }
        }
        // The grid is centred across the board and hangs two cells below its top.
        left = (Config.maxWidth - columns * cellWidth) / 2;
        // World y grows upward, so rows hang down from top: scaledHeight 320 and cells 16 high put
        // row 0 at y 272 to 288.
        top = Config.scaledHeight - 2 * cellHeight;
        levelMonsters = level.getChildren("monster");
        nextMonster = 0;
        monsters.removeAllElements();
        pending = null;
        frozenUntil = 0;
        // The first monster shot comes no sooner than SHOT_INTERVAL after the level starts.
        nextShot = System.currentTimeMillis() + SHOT_INTERVAL;
    }

    /** True when no breakable brick is left. */
    public final boolean isCleared() {
        return remaining == 0;
    }

    /** Freezes the monsters for holdTime. */
    public final void freezeMonsters() {
        frozenUntil = System.currentTimeMillis() + Config.holdTime;
    }

    public final void dispose() {
        debris.clear();
        fireSparks.clear();
        monsters.removeAllElements();
        pending = null;
        bricks = new int[0];
        hits = new int[0];
        blinks = new int[0];
        remaining = 0;
        levelMonsters = new XmlNode[0];
        monsterFrames = null;
        shootingBonus = null;
    }

    final Rect brickRect(int index) {
        // Index 7 with 5 columns is column 2, row 1: x is left + 2 cells, y is top - 2 cells.
        return new Rect(left + (index % columns) * cellWidth, top - (index / columns + 1) * cellHeight, cellWidth, cellHeight);
    }

    private static boolean overlaps(Rect a, Rect b) {
        // Strict comparisons: rectangles that only share an edge do not overlap.
        return a.origin.x < b.getRight() && b.origin.x < a.getRight() && a.origin.y < b.getBottom() && b.origin.y < a.getBottom();
    }

    /** Takes hits from a brick: one, or all of them for the fire ball. Unbreakable bricks only blink. */
    final void hitBrick(int index, boolean all) {
        int id = bricks[index];
        if (BrickGame.brickTypes[id] == 1) {
            // Starts a blink that lasts one update per blink sprite frame.
            blinks[index] = BrickGame.blinkSprite.frameCount();
            return;
        }
        // The fire ball empties the hits in one go; otherwise one hit is taken.
        hits[index] = all ? 0 : hits[index] - 1;
        if (hits[index] > 0) {
            blinks[index] = BrickGame.blinkSprite.frameCount();
            return;
        }
        bricks[index] = 0;
        blinks[index] = 0;
        // Only breakable bricks get here, since type 1 returned above.
        remaining--;
        Rect r = brickRect(index);
        BrickGame.instance.addScore(BrickGame.brickScores[id]);
        (all ? fireSparks : debris).emit(6, r.origin.x + r.width / 2, r.origin.y + r.height / 2, 0);
        // The roll is 0 to 99, so a drop of 25 gives a capsule for a quarter of the broken bricks.
        if (Math.abs(random.nextInt() % 100) < dropChance) {
            // Capsules 1 to 12 drop from bricks; 13 is the one monsters shoot.
            BrickGame.instance.spawnCapsule(1 + Math.abs(random.nextInt() % 12), r.origin.x, r.origin.y);
        }
    }

    /** Bricks and monsters the ball touches take a hit; it bounces off bricks unless it is a ghost ball. */
    public final boolean collide(Ball ball) {
        Rect b = ball.getBounds();
        boolean hit = false;
        boolean sideways = false;
        boolean vertical = false;
        for (int i = 0; i < bricks.length; i++) {
            if (bricks[i] == 0) {
                continue;
            }
            Rect r = brickRect(i);
            if (!overlaps(b, r)) {
                continue;
            }
            hit = true;
            // Effect 2 is the fire ball, which breaks the brick outright.
            hitBrick(i, ball.effect == 2);
            // Where the ball came from tells the face it hit: from above or below when the
            // columns already overlapped before this tick's move, else from the side.
            int lastX = b.origin.x - ball.offsetX;
            if (lastX < r.getRight() && r.origin.x < lastX + b.width) {
                vertical = true;
            } else {
                sideways = true;
            }
        }
        // A ghost ball (effect 1) passes through bricks; any other bounces at most once per axis
        // however many bricks it hit.
        if (ball.effect != 1) {
            if (sideways) {
                // Undoing this tick's step keeps the mirrored ball from staying inside the brick;
                // the monster check below uses this moved rectangle.
                b.origin.x -= ball.offsetX;
                ball.mirrorX();
            }
            if (vertical) {
                b.origin.y -= ball.offsetY;
                ball.mirrorY();
            }
        }
        // hitMonsters comes first so monsters are checked even when a brick was hit.
        return hitMonsters(b) || hit;
    }

    /** A bullet takes one hit from the first brick or monster it touches. */
    public final boolean collide(Rect rect) {
        // The bullet stops at the first brick in grid order; monsters are checked only when no
        // brick was hit.
        for (int i = 0; i < bricks.length; i++) {
            if (bricks[i] != 0 && overlaps(rect, brickRect(i))) {
                hitBrick(i, false);
                return true;
            }
        }
        return hitMonsters(rect);
    }

    private boolean hitMonsters(Rect rect) {
        boolean hit = false;
        for (int i = 0; i < monsters.size(); i++) {
            ParticleEmitter monster = (ParticleEmitter) monsters.elementAt(i);
            // Dying monsters are not hit again.
            if (!monster.isDead() && overlaps(rect, monster.getBounds())) {
                monster.emitBurst();
                hit = true;
            }
        }
        return hit;
    }

    private ParticleEmitter createMonster(XmlNode entry) {
        int type = entry.getIntAttribute("type", 0);
        XmlNode def = BrickGame.instance.monsterDefs[type];
        ParticleEmitter monster = new ParticleEmitter();
        monster.setFrames(monsterFrames[type]);
        monster.burstCount = def.getIntAttribute("burst", 0);
        monster.emitLine();
        return monster;
    }

    public final void update() {
        debris.update(1);
        fireSparks.update(1);
        for (int i = 0; i < blinks.length; i++) {
            if (blinks[i] > 0) {
                blinks[i]--;
            }
        }
        long now = System.currentTimeMillis();
        // One monster waits at a time, taken in document order; it joins only when its start time
        // comes.
        if (pending == null && nextMonster < levelMonsters.length) {
            pending = createMonster(levelMonsters[nextMonster++]);
        }
        if (pending != null && now >= pending.startTime) {
            pending.started = true;
            monsters.addElement(pending);
            pending = null;
        }
        // While frozen, monsters still arrive, and particles and blinks keep running, but no
        // monster moves or shoots.
        if (now < frozenUntil) {
            return;
        }
        ParticleEmitter shooter = null;
        // The index advances only when nothing was removed, since removal shifts the next monster
        // into slot i.
        for (int i = 0; i < monsters.size();) {
            ParticleEmitter monster = (ParticleEmitter) monsters.elementAt(i);
            monster.effect.advance();
            monster.setPosition(monster.effect.getX(), monster.effect.getY());
            monster.nextFrame();
            if (monster.isDead() && monster.effect.isAtEnd()) {
                monsters.removeElementAt(i);
                continue;
            }
            if (!monster.isDead()) {
                // The last living monster in the list fires.
                shooter = monster;
            }
            i++;
        }
        // One shot per interval for all monsters together; while none is alive nextShot is not
        // pushed on, so a new monster may shoot at once.
        if (shooter != null && now >= nextShot) {
            nextShot = now + SHOT_INTERVAL;
            BrickGame.instance.spawnMonsterShot(shooter, 0);
        }
    }

    public final void paint(Graphics g) {
        if (backdrop != null) {
            backdrop.paintFrame(g, Config.gameX, Config.gameY, 0);
        }
        for (int i = 0; i < bricks.length; i++) {
            if (bricks[i] == 0) {
                continue;
            }
            FrameSet sprite = BrickGame.brickSprites[bricks[i]];
            Rect r = brickRect(i);
            int x = Sprite.toScreenX(r.origin.x);
            // The rectangle's world top edge becomes the screen y, since world y grows upward.
            int y = Sprite.toScreenY(r.getBottom());
            // Bricks that take several hits show one frame further per hit taken.
            sprite.paintFrame(g, x, y, Math.min(sprite.frameCount() - 1, BrickGame.brickHits[bricks[i]] - hits[i]));
            if (blinks[i] > 0) {
                // The blink plays forward: with 4 frames, blinks 4 shows frame 0 and blinks 1
                // shows frame 3.
                BrickGame.blinkSprite.paintFrame(g, x, y, BrickGame.blinkSprite.frameCount() - blinks[i]);
            }
        }
        for (int i = 0; i < monsters.size(); i++) {
            ((ParticleEmitter) monsters.elementAt(i)).paint(g);
        }
        // Particles go after bricks and monsters so they are drawn on top.
        paintParticles(g, debris, BrickGame.pBrickSprite);
        paintParticles(g, fireSparks, BrickGame.pFireSprite);
    }

    private static void paintParticles(Graphics g, ParticleSystem system, FrameSet sprite) {
        for (int i = 0; i < system.particles.size(); i++) {
            Particle p = (Particle) system.particles.elementAt(i);
            sprite.paintFrame(g, Sprite.toScreenX(p.x), Sprite.toScreenY(p.y), 0);
        }
    }
}
