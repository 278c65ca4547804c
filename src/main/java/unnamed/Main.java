/*
 * Boots the application as a MIDlet and also serves as the splash and loading screen handed to
 * Display2. startApp loads the pack indexes and parses /app.xml into the static config tree. It
 * then picks a size preset from the screen width, loads the matching resource pack and UI layout,
 * merges that layout into config, and finally shows and starts Display2. paintOverlay draws a
 * loading view whose progress bar comes from config's layout, and the menu and game scenes are
 * switched in through Display2.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import jo.mrd.microedition.midlet.MIDlet;

public class Main extends MIDlet implements KeyHandler, Stage {

    private static Main instance;
    private XmlNode[] items;
    private Image background;
    private int bgColor;
    private int splashDuration;
    public static int screen = 0;
    private Widget loadingView;
    private Widget progressBar;
    private int progressBarWidth;
    private static XmlNode config;
    public static Vector extraItems = new Vector();

    public Main() {
        instance = this;
    }

    public static Main getInstance() {
        return instance;
    }

    public static XmlNode getConfig() {
        return config;
    }

    /**
     * Reads the value attribute of the defs child named key and parses it as an int, so "30" gives
     * 30; a missing key throws NullPointerException and a non-numeric value NumberFormatException.
     */
    public static int getDefInt(String key) {
        return Integer.parseInt(getConfig().findNode("defs").findNode(key).getAttribute("value"));
    }

    protected void startApp() {
        // All pack indexes sit in one try block, so the first failing load skips the rest; errors
        // are only printed and startup carries on.
        try {
            PakStream.loadIndex("/cfg.wrs");
            PakStream.loadIndex("/level.wrs");
            PakStream.loadIndex("/common.wrs");
            PakStream.loadIndex("/sound.wrs");

            PakStream.loadIndex("/0.pak");
            PakStream.loadIndex("/1.pak");
            PakStream.loadIndex("/2.pak");
            PakStream.loadIndex("/3.pak");
            PakStream.loadIndex("/4.pak");
            PakStream.loadIndex("/5.pak");
            PakStream.loadIndex("/6.pak");
            System.err.println("Read Pack File");
        } catch (final NullPointerException e) {
            System.err.println("Did not read pack");
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        System.err.println("end read pack ");

        Display2.createInstance();
        Display2.getInstance().setSplashScreen(this);
        final Main mainInstance = this;
        final XmlParser loader = new XmlParser();
        // The parse result is stored in the static config; a missing or empty file is only
        // reported, and the lookups below assume the defs node exists.
        mainInstance.config = loader.parse(PakStream.open("/app.xml"), true);
        if (mainInstance.config == null || mainInstance.config.nodeCount() == 0) {
            System.out.println("app.xml file missed");
        }

        System.gc();
        try {
            Thread.sleep(60);
        } catch (final Exception e) {
        }
        final XmlNode defs = mainInstance.config.findNode("defs");
        System.out.println("current locale:" + LocaleManager.getLocale());
        // The locale file entry is optional; the locale is printed before and after touching the
        // bundle, and LocaleManager.load then reads its settings from defs.
        if (defs.findNode("localeFile") != null) {
            LocaleManager.touchBundle(defs.findNode("localeFile").getAttribute("value"));
        }
        System.out.println("current locale:" + LocaleManager.getLocale());
        LocaleManager.load(defs);

        KeyMapper.detectKeyLayout(Display2.getInstance());
        XmlNode preset;
        // A width below 176 gives preset0, 176 to 239 gives preset1, and 240 and up gives preset2,
        // so a 176-wide screen gets presetIndex 1; the chosen node is renamed to id "preset".
        if (BaseCanvas.getScreenWidth() < 176) {
            preset = mainInstance.config.findNode("preset0");
            preset.setAttribute("id", "preset");
            Config.presetIndex = 0;
        } else if (BaseCanvas.getScreenWidth() < 240) {
            preset = mainInstance.config.findNode("preset1");
            preset.setAttribute("id", "preset");
            Config.presetIndex = 1;
        } else {
            preset = mainInstance.config.findNode("preset2");
            preset.setAttribute("id", "preset");
            Config.presetIndex = 2;
        }
        XmlNode resourceNode = null;
        XmlNode uiNode = null;

        try {
            // presetIndex selects the size-matched resource pack and UI file from defs; a
            // NullPointerException from a missing entry is caught and printed, leaving that pack
            // unloaded.
            switch (Config.presetIndex) {
                case 0:
                    resourceNode = defs.findNode("resourceSmall");
                    uiNode = defs.findNode("uiSmall");
                    break;
                case 1:
                    resourceNode = defs.findNode("resourceMedium");
                    uiNode = defs.findNode("uiMedium");
                    break;
                case 2:
                    resourceNode = defs.findNode("resourceLarge");
                    uiNode = defs.findNode("uiLarge");
                    break;
            }
            PakStream.loadIndex(resourceNode.getAttribute("value"));
        } catch (final NullPointerException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // The UI file is parsed through ViewFactory and each top-level node is appended to config,
        // which is where paintOverlay later finds the "layout" node.
        final XmlNode packList = loader.parseFiltered(PakStream.open(uiNode.getAttribute("value")),
                new ViewFactory());
        for (int i = 0; i < packList.nodeCount(); i++) {
            mainInstance.config.addChild(packList.nodeAt(i));
        }

        Display2.primary = Display2.createPrimary();
        Display2.secondary = Display2.createSecondary();

        // Every "splash" child of defs becomes one splash item; getSize reports their count and
        // setIndex reads them by index.
        mainInstance.items = defs.getChildren("splash");

        if (Config.font == null) {
            Config.font = FontLoader.load(defs.findNode("fontIngame").getAttribute("src"), 0);
        }

        Display.getDisplay(this).setCurrent(Display2.getInstance());
        Display2.getInstance().start();

    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean uncond) {
        notifyDestroyed();
    }

    public int getSize() {
        return this.items.length;
    }

    /**
     * The index is ignored: every item lasts splashDuration, which is 0 until setIndex first runs
     * and 2000 after.
     */
    public long getTimeAt(final int index) {
        return this.splashDuration;
    }

    public void setIndex(final int index) {
        final XmlNode item = this.items[index];
        this.background = ResourceLoader.loadImage(item.getAttribute("src"));
        this.bgColor = item.getIntAttribute("color", 16777215);
        this.splashDuration = 2000;
    }

    public void clear() {
        this.items = null;
        this.background = null;
    }

    /**
     * The whole screen is filled with bgColor first; the image is drawn centred only while the
     * static screen is 0, so other values show the plain fill.
     */
    public void paint(final Graphics g, final int dirty) {
        BaseCanvas.setColor(g, this.bgColor);
        g.fillRect(0, 0, BaseCanvas.getScreenWidth(),
                BaseCanvas.getScreenHeight());
        switch (screen) {
            case 0:
                if (this.background != null) {
                    BaseCanvas.drawImage(g, this.background,
                            BaseCanvas.getScreenWidth() / 2,
                            BaseCanvas.getScreenHeight() / 2, Graphics.HCENTER
                            | Graphics.VCENTER);
                }
                break;
        }

    }

    /**
     * Builds the loading view lazily on the first call and records the bar's full width. progress
     * is a percentage: a full width of 120 at progress 25 gives 120 * 25 / 100 = 30, and
     * multiplying first stops the integer division from truncating to zero. At 100 or more the
     * view is dropped and rebuilt on a later call.
     */
    public void paintOverlay(final Graphics g, final int progress) {
        if (this.loadingView == null) {
            final Main main = this;
            main.loadingView = (Widget) main.config.findNode("layout").findNode("loadingView");
            main.loadingView.activate();
            final Widget status = main.loadingView.findChildRecursive("status");
            if (status != null) {
                // Main becomes the status widget's listener, so Widget.paint calls back into
                // paintWidget to draw the loading text.
                status.setListener(main);
            }
            main.progressBar = main.loadingView.findChildRecursive("bar");
            new LayoutEngine().layout(main.loadingView);
            if (main.progressBar != null) {
                main.progressBarWidth = main.progressBar.getWidth();
            }
        }

        if (this.progressBar != null) {
            this.progressBar.setWidth(progressBarWidth * progress / 100);
        }
        this.loadingView.paint(g);
        if (progress >= 100) {
            this.loadingView.deactivate();
            this.loadingView = null;
            this.progressBar = null;
            System.gc();
        }
    }

    public void exit() {
        notifyDestroyed();
    }

    /**
     * A new StartupScreen is returned on each call; push and remove ignore their argument and
     * isFinished always reports true.
     */
    public Lifecycle getCurrent() {
        return new StartupScreen();
    }

    public void push(final Lifecycle state) {
    }

    public void remove(final Lifecycle state) {
    }

    public boolean isFinished() {
        return true;
    }

    public void showMenu() {
        Display2.getInstance().setScene(new MenuScreen());
    }

    public void startGame(final int level) {
        Display2.getInstance().setScene(new BrickGame());
        BrickGame.instance.startLevel(level);

    }

    /**
     * Only the widget named "status" draws text, centred in its bounds.
     */
    public void paintWidget(final Graphics g, final Widget w) {
        if (w.getName() == null) {
            return;
        }
        if (w.getName().equals("status")) {
            if (Config.font != null) {
                Config.font.drawString(g, LocaleManager.translate("ID_LOADING"),
                        w.getAbsX() + w.getWidth() / 2, w.getAbsY()
                        + w.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
