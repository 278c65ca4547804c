package unnamed;

/**
 * A ball. Its kind is its speed in world units per tick and its lane one of 32 directions,
 * clockwise from straight up in steps of 11.25 degrees (lane 0 is just right of up). State 1
 * means held on the paddle. Effect 1 is the ghost ball, which passes through bricks, and effect
 * 2 the fire ball, which breaks a brick at one touch; both last the given number of ticks.
 */
public final class Ball extends Sprite {
    static final int MIN_SPEED = 1200;
    static final int MAX_SPEED = 4200;

    int lane;
    int kind;
    int state;
    int effect;
    int effectTime;
    int frozen;
    SlidingPanel playfield;
    private SlidingPanel holder;
    private int holdOffset;

    public Ball() {
        setFrames(BrickGame.ballSprite);
    }

    public final void setKind(int kind) {
        this.kind = kind;
        setLane(lane);
    }

    public final int getKind() {
        return kind;
    }

    public final void setLane(int lane) {
        // Masking wraps the lane into 0..31, so -1 becomes 31 and 32 becomes 0; mirrorY relies on
        // this for lanes above 15.
        this.lane = lane & 31;
        // The angle is the middle of the lane's 11.25-degree step. With kind 2100, lane 0 gives
        // offsetX 205 and offsetY 2089 after truncation.
        double angle = (this.lane * 2 + 1) * Math.PI / 32;
        offsetX = (int) (kind * Math.sin(angle));
        offsetY = (int) (kind * Math.cos(angle));
    }

    /** Holds the ball on the panel at its current offset from the panel's left edge. */
    public final void attach(SlidingPanel panel) {
        state = 1;
        holder = panel;
        holdOffset = getX() - panel.getX();
        bounds.origin.y = panel.getBounds().getBottom();
    }

    /** Launches the ball when it is held by this panel, in the lane its place on the panel gives. */
    public final void bounce(SlidingPanel panel) {
        if (state == 1 && holder == panel) {
            state = 0;
            holder = null;
            setLane(laneFrom(panel.getBounds()));
        }
    }

    public final void setEffect(int effect, int ticks) {
        this.effect = effect;
        this.effectTime = ticks;
        setFrames(effect == 1 ? BrickGame.ghostBallSprite : effect == 2 ? BrickGame.fireBallSprite : BrickGame.ballSprite);
    }

    /** Slower: one speed step down. */
    public final void slowDown() {
        // Example: 2100 drops to 1500, then to 1200, and stays there.
        setKind(Math.max(MIN_SPEED, kind - 600));
    }

    /** Faster: one speed step up. */
    public final void speedUp() {
        // Example: 4000 rises to 4200 and stays there.
        setKind(Math.min(MAX_SPEED, kind + 300));
    }

    /** Steering turns the ball one lane left or right. */
    public final void stepLeft() {
        setLane(lane - 1);
    }

    public final void stepRight() {
        setLane(lane + 1);
    }

    /** Freezes the ball for effectTicks ticks. */
    public void reset() {
        super.reset();
        frozen = Config.effectTicks;
    }

    final void mirrorX() {
        // 31 - lane keeps the vertical speed and flips the horizontal one.
        setLane(31 - lane);
    }

    final void mirrorY() {
        // 15 - lane keeps the horizontal speed and flips the vertical one.
        setLane(15 - lane);
    }

    /** Paddle hits steer by where the ball lands: the centre sends it up, the ends about 60 degrees aside. */
    private int laneFrom(Rect panel) {
        // Integer division truncates toward zero. With a width of 40, half is 21 and an offset of
        // 10 gives lane 2, while offsets from -3 to 3 all give lane 0. Negative results wrap to
        // lanes 26 to 31 in setLane.
        int half = panel.width / 2 + 1;
        int offset = (bounds.origin.x + bounds.width / 2) - (panel.origin.x + panel.width / 2);
        return Math.max(-6, Math.min(5, offset * 6 / half));
    }

    public final void advance() {
        nextFrame();
        // The effect timer runs down even while the ball is frozen or held.
        if (effectTime > 0 && --effectTime == 0) {
            setEffect(0, 0);
        }
        if (frozen > 0) {
            if (--frozen == 0) {
                // Offsets are rebuilt from lane and kind when the freeze ends.
                setLane(lane);
            }
            return;
        }
        if (state == 1) {
            // A held ball follows its holder at the offset taken in attach, and holder is never
            // null while state is 1.
            bounds.origin.x = holder.getX() + holdOffset;
            bounds.origin.y = holder.getBounds().getBottom();
            return;
        }
        bounds.origin.x += offsetX;
        bounds.origin.y += offsetY;
        if (bounds.origin.x < 0) {
            bounds.origin.x = 0;
            mirrorX();
        } else if (bounds.getRight() > Config.maxWidth) {
            bounds.origin.x = Config.maxWidth - bounds.width;
            mirrorX();
        }
        // Only the side walls and the far wall at scaledHeight bounce; a ball leaving below zero
        // is killed at the end of advance.
        if (bounds.getBottom() > Config.scaledHeight) {
            bounds.origin.y = Config.scaledHeight - bounds.height;
            mirrorY();
        }
        Rect panel = playfield.getBounds();
        // The ball meets the paddle when its lower edge crosses the paddle's top this tick.
        if (offsetY < 0 && bounds.origin.y <= panel.getBottom() && bounds.origin.y - offsetY > panel.getBottom()
                && bounds.getRight() >= panel.origin.x && bounds.origin.x <= panel.getRight()) {
            bounds.origin.y = panel.getBottom();
            if (playfield.isSticky()) {
                attach(playfield);
            } else {
                setLane(laneFrom(panel));
            }
        }
        // The paddle test runs first, so a ball caught this tick is not lost.
        if (bounds.getBottom() < 0) {
            kill();
        }
    }
}
