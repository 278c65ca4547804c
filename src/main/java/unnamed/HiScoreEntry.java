package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The online score screen shown over the finished game: sends the player's name, phone, country
 * and score to the "urlScore" address of the moduleScoring config, shows waiting dots while the
 * query runs, keeps the top ten of the reply and then opens the next screen. After a failed
 * submit it waits idle: fire or the left soft key sends again, the right soft key leaves.
 */
public final class HiScoreEntry extends ScoreSubmitter {
    /**
     * Static, so the entered details carry over to every later instance.
     */
    public static String name = "";
    public static String phone = "";
    public static String country = "";
    public int score;

    /** Names and scores of the reply's PLAYER1..PLAYER10, in order. */
    public Vector names = new Vector();
    public Vector scores = new Vector();

    public HiScoreEntry(int mode, int gameId) {
        // The scoring config must have a child with id urlScore; findNode returns null otherwise
        // and this line throws.
        super(Config.scoringModule.findNode("urlScore").getAttribute("value"), Integer.toString(gameId), mode);
    }

    public String getUphone() {
        return phone;
    }

    public String getUserName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public int getScore() {
        return score;
    }

    public void setScoreboard(Vector names, Vector score) {
        this.names = names;
        this.scores = score;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onKeyPressed(int keyCode) {
        // After normalizing, -5 is fire and -6 the left soft key, which send again; -7 is the
        // right soft key, which leaves.
        switch (KeyMapper.normalizeKeyCode(keyCode)) {
            case -5:
            case -6:
                start();
                break;
            case -7:
                openNext();
                break;
        }
    }

    public void onKeyReleased(int keyCode) {
    }

    public long getFrameInterval() {
        return Config.frameInterval;
    }

    public void load() {
        // Showing the screen sends the score at once.
        start();
    }

    public void unload() {
    }

    /** A panel across the middle of the screen with the title. */
    protected void paintFrame(Graphics g) {
        int w = Display2.getInstance().getWidth();
        int h = Display2.getInstance().getHeight();
        int lineHeight = Config.ingameFont.getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(Colors.BLACK);
        g.fillRect(0, h / 2 - lineHeight * 2, w, lineHeight * 4);
        g.setColor(Colors.WHITE);
        // One less on each size keeps the outline inside the filled panel.
        g.drawRect(0, h / 2 - lineHeight * 2, w - 1, lineHeight * 4 - 1);
        // The title sits on the upper line; the status texts use the line below the middle.
        Config.ingameFont.drawString(g, LocaleManager.translate("ID_COMMIT_SCORE"), w / 2, h / 2 - lineHeight,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Idle: the soft keys to send again or to leave. */
    protected void paintLoading(Graphics g) {
        int w = Display2.getInstance().getWidth();
        int y = Display2.getInstance().getHeight() / 2 + Config.ingameFont.getHeight();
        Config.ingameFont.drawString(g, LocaleManager.translate("CMD_RETRY"), 2, y, Graphics.LEFT | Graphics.VCENTER);
        Config.ingameFont.drawString(g, LocaleManager.translate("CMD_BACK"), w - 2, y, Graphics.RIGHT | Graphics.VCENTER);
    }

    /** The waiting text followed by zero to three dots. */
    protected void paintWaiting(Graphics g) {
        String text = LocaleManager.translate("ID_WAITING");
        // The dot count cycles 0, 1, 2, 3 as waitDots grows.
        for (int i = 0; i < waitDots % 4; i++) {
            text = text + ".";
        }
        Config.ingameFont.drawString(g, text, Display2.getInstance().getWidth() / 2,
                Display2.getInstance().getHeight() / 2 + Config.ingameFont.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
    }
}
