package unnamed;

/**
 * Values shared across screens: the loaded fonts, the screen preset, the scoring module and the
 * game's tuning.
 */
public final class Config {
    /**
     * Public and static, so every screen reads whichever font was assigned last.
     */
    public static FontLoader font;
    public static FontLoader menuFont;
    public static FontLoader ingameFont;
    public static FontLoader scoreFont;

    /** 0, 1 or 2 for small, medium and large screens; Main picks it from the screen width. */
    public static int presetIndex;

    /** The "moduleScoring" node of app.xml, or null; scoringEnabled is its "enable" value. */
    public static XmlNode scoringModule;
    public static boolean scoringEnabled;

    /** Frame interval of the menu screen, in milliseconds. */
    public static long frameInterval = 50L;
    /** Rows of the local score table shown by the menu. */
    public static int slotCount = 10;
    /** Rows kept in the saved score table. */
    public static int hiScoreSlots = 10;

    /** The game world: world units per screen pixel; y grows upward from the board's bottom. */
    public static int scale = 1000;
    /** Board width in pixels, fixed on the game view before layout. */
    public static int layoutWidth = 176;
    /** Board values BrickGame sets after layout: height in pixels and world units, width in world units, screen position. */
    public static int rootHeight;
    public static int scaledHeight;
    /**
     * With the default scale, a 176-pixel width is 176 * 1000 = 176000 world units.
     */
    public static int maxWidth;
    public static int gameX;
    public static int gameY;
    public static int maxBalls = 8;
    public static int maxCapsules = 6;
    public static int maxBullets = 8;
    /** Milliseconds between two gun shots. */
    public static int cooldownMs = 400;
    /** Ticks a ball effect lasts; also, in milliseconds, a fifth of the time between ball speed-ups. */
    public static int effectTicks = 1000;
    public static int startLives = 3;
    /** Milliseconds a monster waits before it enters the board. */
    public static int startDelay = 3000;
    /** Milliseconds a paddle size or power lasts, and monsters stay frozen. */
    public static int holdTime = 10000;

    /**
     * Holds only static values, so no instance is ever made.
     */
    private Config() {
    }
}
