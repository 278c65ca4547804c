/*
 * Runs the main menu screen. load builds the menu tree from configuration, fills the area,
 * score-slot and language submenus from stored preferences, lays out the menu and dialog widgets,
 * loads fonts and starts menu music, advancing splash progress as it goes. Keys go to the open
 * dialog if there is one, otherwise to a KeyDispatcher over the menu tree. Item actions from that
 * tree arrive in onItemAction, which opens dialogs, toggles sound and vibration, changes language
 * or starts a game. dispatch closes a dialog once a command is chosen and restores the list and
 * soft keys. load must run before update or key handling, and unload drops the views again.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

/**
 * Main menu screen: builds the menu tree and layout from the "menu" and "layout" config nodes,
 * routes keys either to an open dialog or to the menu navigator, and paints a rotate-device
 * message while Display2.paused is set.
 */
public final class MenuScreen implements ActionHandler, KeyHandler, MenuListener, ItemHandler, Lifecycle {
    /**
     * Root of the menu tree built by RandomModifier.buildMenu; its current menu supplies the soft
     * keys and the selected area index.
     */
    private Behavior menuRoot;
    /**
     * Open dialog, or null; while set it receives every key and is painted into the dialogTitle
     * and dialogContent widgets.
     */
    private Menu dialog;
    /**
     * Soft-key bar painted into the status widget, with its keys copied from Behavior.slots.
     */
    private CommandBar slotList;
    /**
     * Interpolators advanced once per update; each load replaces the vector with a new empty one.
     */
    private Vector animations=null;

    /**
     * Assigned by every constructor call, so getInstance returns the most recently built screen.
     */
    private static MenuScreen instance = null;

    private KeyDispatcher navigator;

    private Widget menuView;
    private MenuView slotController;

    private Widget dialogView;
    private LayoutEngine viewManager;

    /**
     * Static, so the recorded state outlives any single screen instance.
     */
    private static boolean soundWasOn = false;
    private SoundPlayer sound;

    /**
     * Reads the optional moduleScoring node into Config; when the node is absent,
     * Config.scoringEnabled keeps whatever value it had.
     */
    public MenuScreen() {
        MenuScreen.instance = this;
        System.out.println("menu constactor");
        Config.scoringModule = Main.getConfig().findNode("moduleScoring");
        if (Config.scoringModule != null) {
            Config.scoringEnabled = Config.scoringModule.findNode("enable").getBoolAttr("value", false);
        }
    }

    /**
     * Builds a screen only when none exists yet; the constructor stores itself in instance, so
     * later calls reuse it. It does not call load.
     */
    public static MenuScreen getInstance() {
        if (instance == null) {
            return new MenuScreen();
        }
        return instance;
    }

    /**
     * Pairs with saveSoundState: sound is only re-enabled and replayed if it was on when saved.
     */
    public final void restoreSound() {
        if (soundWasOn) {
            SoundPlayer.setGlobalEnabled(true);
            if (sound != null) {
                sound.play();
            }
        }
    }

    /**
     * Always mutes global sound after recording its state, so a second call in a row records false
     * and a later restoreSound leaves sound off.
     */
    public final void saveSoundState() {
        if (SoundPlayer.isGlobalEnabled()) {
            soundWasOn = true;
        } else {
            soundWasOn = false;
        }
        SoundPlayer.setGlobalEnabled(false);
    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    /**
     * Keys are ignored while paused. The dialog gets the normalized key code while the navigator
     * gets the raw one; the '0' check only prints.
     */
    public final void onKeyPressed(int key) {
        if (!Display2.paused) {
            int mapped = KeyMapper.normalizeKeyCode(key);
            if (dialog != null) {
                dialog.handleKey(mapped);
            }
            else {
                this.navigator.dispatch(key);
                if (mapped == '0') {
                    System.out.println("0 "+key);
                }
            }
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final long getFrameInterval() {
        return Config.frameInterval;
    }

    /**
     * Order matters: the menu tree and navigator come first, then the locale and fonts (the
     * soft-key bar is built with Config.menuFont), then the menu and dialog widgets, then the list
     * view, and the music last.
     */
    public final void load() {
        int index;
        String text;
        System.out.println("menu activate");
        XmlNode node = Main.getConfig().findNode("defs");
        MenuScreen ui=this;
        ui.menuRoot = RandomModifier.buildMenu(Main.getConfig().findNode("menu").findNode("main"), ui, ui);
        ui.menuRoot.setWrapping(true);
        // ID_PLAY must be a Binding with a target submenu. For a stored NOA of 3, entries for
        // areas 0, 1 and 2 are added, each with action 400 so onItemAction starts that area.
        Binding playItem = ((Binding) ui.menuRoot.findItem("ID_PLAY"));

        new LevelProgress();
        int maxLevels = PrefsStore.getInstance().getInt("NOA", 1);
        index = 0;
        while (index < maxLevels) {
            text = LevelProgress.getAreaName(index);
            playItem.getTarget().addItem(new MenuItem2(ui, 400, text));
            ++index;
        }
        // Saved scores come as parallel vectors, names in LSN and values in LSV, read at the same
        // index, so LSV must hold at least as many elements as LSN. A slot at index 0 is shown at
        // position 1.
        Vector slotNames = PrefsStore.getInstance().getVector("LSN");
        Vector slotValues = PrefsStore.getInstance().getVector("LSV");
        Binding scoresItem = ((Binding) ui.menuRoot.findItem("ID_LOCAL_SCORES"));
        if (slotNames != null) {
            index = 0;
            while (index < slotNames.size()) {
                text = ((String) slotNames.elementAt(index));
                Object value = slotValues.elementAt(index);
                SlotItem slot = new SlotItem(ui, - 1,text, index+1, (String) value);
                scoresItem.getTarget().addItem(slot);
                ++index;
            }
        }
        // Pads the score list with "-" placeholders up to Config.slotCount. For example, 2 saved
        // slots and a count of 5 add slots 3, 4 and 5; a list already at or above the count is
        // left as it is.
        int slotCount = scoresItem.getTarget().items.size();
        if (slotCount < Config.slotCount) {
            index = slotCount;
            while (index < Config.slotCount) {
                SlotItem slot = new SlotItem(ui, - 1,"-", index+1, "-");
                scoresItem.getTarget().addItem(slot);
                ++index;
            }
        }
        Binding languageItem = ((Binding) ui.menuRoot.findItem("ID_LANGUAGE"));
        if (languageItem != null && languageItem.getTarget() != null) {
            // With a single locale the language entry is removed from its owner instead of
            // getting a submenu of choices.
            if (LocaleManager.count() > 1) {
                index = 0;
                while (index < LocaleManager.count()) {
                    text = LocaleManager.getName(index);
                    languageItem.getTarget().addItem(new MenuItem2(ui, 13,text));
                    ++index;
                }
            }
            else {
                Behavior owner = languageItem.getOwner();
                owner.removeItem(languageItem);
            }
        }
        ui.navigator = new KeyDispatcher(ui.menuRoot, true);
        Display2.getInstance().setSplashProgress(0);

        // Applies the saved locale, default 0, before fonts and widgets load, so later
        // translations use it.
        index = PrefsStore.getInstance().getInt("LANG", 0);
        LocaleManager.setLocale(index);

        Display2.getInstance().setSplashProgress(5);
        if (animations != null) {
            animations = null;
        }
        animations = new Vector(0, 1);
        // Fonts are shared through Config and loaded only when still null, so reloading the menu
        // reuses them.
        if (Config.menuFont == null) {
            text = node.findNode("fontMenu").getAttribute("src");
            Config.menuFont = FontLoader.load(text, 0);
        }
        if (Config.ingameFont == null) {
            text = node.findNode("fontIngame").getAttribute("src");
            Config.ingameFont = FontLoader.load(text, 0);
        }
        Display2.getInstance().setSplashProgress(10);
        ui.viewManager = new LayoutEngine();
        node = Main.getConfig().findNode("layout");
        // The cast succeeds because layout config nodes are themselves Widget instances, so the
        // config tree is the widget tree.
        ui.menuView = ((Widget) node.findNode("menuView"));
        ui.menuView.activate();
        Display2.getInstance().setSplashProgress(20);
        ui.menuView.findChildRecursive("menu");
        ui.viewManager.layout(ui.menuView);
        Display2.getInstance().setSplashProgress(30);
        // With this screen as listener, paintWidget draws the soft keys into the status widget.
        // The bar is still built when the widget is missing.
        Widget statusView = ui.menuView.findChildRecursive("status");
        if (statusView != null) {
            statusView.setListener(ui);
        }
        ui.slotList = new CommandBar(Config.menuFont, 1, statusView);
        Display2.getInstance().setSplashProgress(40);
        // The dialog widget starts hidden and is shown only by showDialog when a dialog is
        // opened.
        ui.dialogView = ((Widget) node.findNode("dialogDesignMM"));
        ui.dialogView.activate();
        ui.dialogView.setShownRecursive(false);
        Widget titleView = ui.dialogView.findChildRecursive("dialogTitle");
        if (titleView != null) {
            titleView.setListener(ui);
        }
        Widget contentView = ui.dialogView.findChildRecursive("dialogContent");
        if (contentView != null) {
            contentView.setListener(ui);
        }
        // The dialog widget becomes a child of the menu container and is laid out only after being
        // attached.
        Widget menuContainer = ui.menuView.findChildRecursive("menu");
        menuContainer.addChild(ui.dialogView);
        Display2.getInstance().setSplashProgress(50);
        ui.viewManager.layout(ui.dialogView);
        Display2.getInstance().setSplashProgress(60);
        Widget designView = ((Widget) node.findNode("menuDesignMM"));
        Widget menuArea = ui.menuView.findChildRecursive("menu");
        Widget itemTemplate = ((Widget) node.findNode("item"));
        // The list view draws items into the menu area with the menuDesignMM design and the item
        // template. Slot items use a separate template, laid out to the content size.
        ui.slotController = new MenuView(menuArea, designView);
        ui.slotController.bindTemplates(itemTemplate);
        Widget slotTemplate = ((Widget) node.findNode("slotitem"));
        MenuView view = ui.slotController;
        LayoutEngine slotLayout = new LayoutEngine();
        view.slotItemTemplate = slotTemplate;
        slotLayout.layoutNode(view.slotItemTemplate, view.content.getWidth(),view.content.getHeight());
        // Registers the list view as listener on the caption, value and position parts of both the
        // normal and selected states, so it paints them. Missing parts are skipped, but the normal
        // and selected children themselves must exist.
        Widget part = view.slotItemTemplate.findChildByName("normal").findChildRecursive("slotitem.caption");
        if (part != null) {
            part.setListener(view);
        }
        part = view.slotItemTemplate.findChildByName("normal").findChildRecursive("slotitem.value");
        if (part != null) {
            part.setListener(view);
        }
        part = view.slotItemTemplate.findChildByName("normal").findChildRecursive("slotitem.position");
        if (part != null) {
            part.setListener(view);
        }
        part = view.slotItemTemplate.findChildByName("selected").findChildRecursive("slotitem.caption");
        if (part != null) {
            part.setListener(view);
        }
        part = view.slotItemTemplate.findChildByName("selected").findChildRecursive("slotitem.value");
        if (part != null) {
            part.setListener(view);
        }
        part = view.slotItemTemplate.findChildByName("selected").findChildRecursive("slotitem.position");
        if (part != null) {
            part.setListener(view);
        }
        ui.slotController.root.activate();
        Display2.getInstance().setSplashProgress(70);
        // The menu root is prepared and its first entry selected before showMenus and fillSlots
        // read the current menu.
        ui.menuView.activate();
        ui.menuRoot.detach();
        ui.menuRoot.selectFirst(0);
        ui.showMenus();
        Display2.getInstance().setSplashProgress(80);
        ui.fillSlots(ui.menuRoot.getCurrentMenu());
        node=Main.getConfig().findNode("defs");
        node = node.findNode("sndMenu");
        if (node != null) {
            // Global sound follows the saved "SND" preference, default on, and mutes play() while
            // it is off; the track is opened either way so that turning sound on can play it. Open
            // or media failures are swallowed, leaving sound null, so later sound calls must check it.
            SoundPlayer.setGlobalEnabled(PrefsStore.getInstance().getBoolean("SND", true));
            try {
                ui.sound = SoundPlayer.open(node.getAttribute("src"));
                if (node.getBoolAttr("looped", false)) {
                    ui.sound.setLoopCount(- 1);
                }
                else {
                    ui.sound.setLoopCount(1);
                }
                ui.sound.play();
            }
            catch (IOException ignored) {
            }
            catch (MediaException ignored) {
            }
        }
        Display2.getInstance().setSplashProgress(100);
    }

    /**
     * Does nothing while paused. Otherwise the status widget is marked dirty while the menu view
     * is a leaf and the bar is visible; then the bar and every animation advance one step.
     */
    public final void update() {
        int index;
        Interpolator animation;
        if (!Display2.paused) {
            if (menuView.isLeaf()) {
                if (slotList.isVisible()) {
                    Widget statusWidget = menuView.findChildRecursive("status");
                    statusWidget.setDirty(true);
                }
            }
            slotList.update();
            if (animations != null && animations.size() > 0) {
                index = 0;
                while (index < animations.size()) {
                    animation = ((Interpolator)animations.elementAt(index));
                    animation.advance();
                    ++index;
                }
            }
        }
    }

    /**
     * Stops all audio only if this screen opened a track. Drops the views, so load must run again
     * before paint or update use them.
     */
    public final void unload() {
        MenuScreen screen = this;
        if (screen.sound != null) {
            SoundPlayer.stopAll();
            screen.sound = null;
        }
        menuView.deactivate();
        menuView = null;
        slotController = null;
        slotList = null;
    }

    /**
     * When not paused, paints the menu view only if it is loaded. When paused, clears the whole
     * screen to white and writes the translated message in black.
     */
    public final void render(Graphics g) {
        String message;
        int line;
        if (!Display2.paused) {
            if (menuView != null) {
                menuView.paint(g);
            }
        }
        else {
            g.setClip(0, 0, Display2.getInstance().getWidth(), Display2.getInstance().getHeight());
            g.setColor(Colors.WHITE);
            g.fillRect(0, 0, Display2.getInstance().getWidth(), Display2.getInstance().getHeight());
            g.setColor(Colors.BLACK);
            message = LocaleManager.translate("LANDE_SCAPE_MSG").toUpperCase();
            // Wraps the text to half the screen width and draws each line centred, with the block
            // centred vertically around mid-screen.
            Main.extraItems = BaseCanvas.wrapText(null, message, Display2.getInstance().getWidth() - Display2.getInstance().getWidth() / 2, Config.ingameFont);
            line = 0;
            while (line < Main.extraItems.size()) {
                g.drawString(Main.extraItems.elementAt(line).toString(), Display2.getInstance().getWidth() / 2 - Config.ingameFont.stringWidth(Main.extraItems.elementAt(line).toString().toUpperCase()) / 2, Display2.getInstance().getHeight() / 2 + Config.ingameFont.getHeight() * line - Config.ingameFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                ++line;
            }
        }
    }

    /**
     * Translates the label key, falling back to the raw key when translate returns null or the ""
     * literal, which is compared by reference. Items 11 and 12 get " : " plus the ON or OFF text
     * from SND (default on) or VBR (default off). Items with no label get an empty string.
     */
    public final String getItemLabel(MenuItem2 item) {
        String label;
        String empty = "";
        if (item.getLabel() != null) {
            label = LocaleManager.translate(item.getLabel());
            if (label == empty || label == null) {
                label = item.getLabel();
            }
            if (item.getId() == 11) {
                if (PrefsStore.getInstance().getBoolean("SND", true)) {
                    label = label + " : " + LocaleManager.translate("ID_ON");
                }
                else {
                    label = label + " : " + LocaleManager.translate("ID_OFF");
                }
            }
            if (item.getId() == 12) {
                if (PrefsStore.getInstance().getBoolean("VBR", false)) {
                    label = label + " : " + LocaleManager.translate("ID_ON");
                }
                else {
                    label = label + " : " + LocaleManager.translate("ID_OFF");
                }
            }
        }
        else {
            label = empty;
        }

        return label;
    }

    /**
     * Dispatches on the action id from the menu config or from load. 3, 4 and 5 open
     * single-command dialogs, 6 stops the app, 8 asks before opening the ratings URL, 11 and 12
     * toggle sound and vibration, 13 and 14 change language, and 400 starts a game. Other ids do
     * nothing.
     */
    public final void onItemAction(MenuItem2 item) {
        switch (item.getId()) {
            case 3: {
                // Dispatch's switch has no case for dialog id -1, so its single command only
                // closes the dialog.
                this.dialog = Menu.create(- 1, this, LocaleManager.translate("ID_HELP"), LocaleManager.translate("MSG_HELP"), new Command(0, "CMD_NEXT"));
                this.showDialog();
                return;
            }
            case 4: {
                this.dialog = Menu.create(- 1, this, LocaleManager.translate("ID_ABOUT"), LocaleManager.translate("MSG_ABOUT"), new Command(0, "CMD_NEXT"));
                this.showDialog();
                return;
            }
            case 5: {
                this.dialog = Menu.create(- 1, this, LocaleManager.translate("ID_EXTRA"), LocaleManager.translate("MSG_EXTRA"), new Command(0, "CMD_NEXT"));
                this.showDialog();
                return;
            }
            case 6: {
                Display2.getInstance().requestStop();
                return;
            }
            case 8: {
                String message = LocaleManager.translate("MSG_GOWAP_SCORES");
                // Substitutes the ratings URL for @URL@; this needs the moduleScoring node and its
                // urlRatings child.
                String text = ArabicText.replaceAll("@URL@", Config.scoringModule.findNode("urlRatings").getAttribute("value"), message);
                // Dialog id 1 links the answer to dispatch, where command 0 opens the URL.
                this.dialog = Menu.createWithSecondKey(1, this, LocaleManager.translate("ID_CONFIRMATION"), text, new Command(0, "CMD_YES"), new Command(1, "CMD_NO"));
                this.showDialog();
                return;
            }
            case 11: {
                // Turning sound off stores the preference and stops the track but leaves the
                // global flag on. Turning it on also re-enables the global flag, which load may
                // have set off from SND, before playing.
                if (PrefsStore.getInstance().getBoolean("SND", true)) {
                    PrefsStore.getInstance().putBoolean(false, "SND");
                    try {
                        if (this.sound != null) {
                            this.sound.stop();
                        }
                    }
                    catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    PrefsStore.getInstance().putBoolean(true, "SND");
                    SoundPlayer.setGlobalEnabled(true);
                    if (this.sound != null) {
                        this.sound.play();
                    }
                }
                // The repaint lets getItemLabel show the new ON or OFF state.
                this.showMenus();
                return;
            }
            case 12: {
                if (PrefsStore.getInstance().getBoolean("VBR", false) == true) {
                    PrefsStore.getInstance().putBoolean(false, "VBR");
                }
                else {
                    PrefsStore.getInstance().putBoolean(true, "VBR");
                }
                this.showMenus();
                return;
            }
            case 13: {
                // The item's position in its submenu is the locale index, matching the order in
                // which load added the locale names.
                int index = item.getOwner().items.indexOf(item);
                // A different locale is saved and the menu rebuilt through Main.showMenu. The
                // current locale only detaches the root and reloads soft keys for its current
                // menu.
                if (index != LocaleManager.getLocale()) {
                    PrefsStore.getInstance().putInt(index, "LANG");
                    PrefsStore.getInstance().save();
                    Main.getInstance().showMenu();
                }
                else {
                    this.menuRoot.detach();
                    this.fillSlots(this.menuRoot.getCurrentMenu());
                }
                return;
            }
            case 14: {
                // Switch items carry the locale index as their count; it is applied at once,
                // saved, and the menu rebuilt.
                LocaleManager.setLocale(((CounterItem)item).getCount());
                PrefsStore.getInstance().putInt(((CounterItem)item).getCount(), "LANG");
                PrefsStore.getInstance().save();
                Main.getInstance().showMenu();
                return;
            }
            case 400: {
                // Forwards the index selected in the current menu, the area, to Main.
                Main.getInstance().startGame(this.menuRoot.getCurrentMenu().getSelectedIndex());
                return;
            }
            default: {
                break;
            }
        }
    }

    public final void focusSlots() {
        this.slotController.root.setDirty(true);
    }

    /**
     * Shows the item list and marks the menu view for repaint; dispatch hides the dialog widget
     * separately.
     */
    private void showMenus() {
        this.slotController.setVisible(true);
        this.menuView.setDirty(true);
    }

    /**
     * Hides the list and shows the dialog widget tree. Callers set dialog first, so paintWidget
     * has something to draw.
     */
    private void showDialog() {
        this.slotController.setVisible(false);
        this.menuView.setDirty(true);
        this.dialogView.setShownRecursive(true);
        this.menuView.setDirty(true);
    }

    /**
     * Always closes the dialog and restores the list and soft keys before acting. Only dialog 1
     * acts: its command 0 requests the ratings URL and stops the app when platformRequest returns
     * true, as MIDP requires. A ConnectionNotFoundException is ignored.
     */
    public final void dispatch(Menu menu, Command command) {
        MenuScreen screen = this;
        screen.dialog = null;
        screen.dialogView.setShownRecursive(false);
        screen.showMenus();
        screen.menuView.setDirty(true);
        screen.fillSlots(screen.menuRoot.getCurrentMenu());
        switch (menu.getId()) {
            case 1: {
                if (command.getId() != 0) {
                    return;
                }

                try {
                    String url = Config.scoringModule.findNode("urlRatings").getAttribute("value");
                    if (Main.getInstance().platformRequest(url)) {
                        Display2.getInstance().requestStop();
                    }

                    return;
                }
                catch (ConnectionNotFoundException ignored) {
                    return;
                }
            }
        }
    }

    public final void setSoftKey(int index, Command command) {
        slotList.setSoftKey(index, command);
    }

    /**
     * Returns the dialog content widget whatever id is passed.
     */
    public final Widget findChild(int id) {
        return dialogView.findChildRecursive("dialogContent");
    }

    public final void refresh() {
        menuView.setDirty(true);
    }

    /**
     * Draws custom content into named widgets. Widgets without a name are skipped, and the status
     * bar shows a waiting text while AppState.sending is set.
     */
    public final void paintWidget(Graphics g, Widget widget) {
        if (widget.getName()==null){
            return;
        }
        if (widget.getName().equals("dialogContent")) {
            if (dialog != null) {
                dialog.paint(g, widget);
            }
        }
        else if (widget.getName().equals("dialogTitle")) {
            if (dialog != null) {
                dialog.paintTitle(g, widget);
            }
        }
        else if (widget.getName().equals("status")) {
            if (!AppState.sending) {
                slotList.paint(g, widget.getAbsX(), widget.getAbsY());
            }
            else {
                Config.ingameFont.drawString(g, LocaleManager.translate("ID_WAITING"), widget.getAbsX() + widget.getWidth() / 2, widget.getAbsY() + widget.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Switches the list to another menu. On the top menu, which has no owner, soft key 1 is
     * replaced with command 2.
     */
    public final void onMenuChanged(Behavior menu) {
        this.slotController.setModel(menu);
        if (menu.getOwner() == null) {
            this.slotList.setSoftKey(1, new Command(2));
        }
        // Each time a menu is entered, its selection is reset to the first entry.
        menu.selectFirst(0);
        this.slotController.root.setDirty(true);
    }

    /**
     * Reloads every shared soft key, then applies the same top-menu override as onMenuChanged.
     */
    private void fillSlots(Behavior menu) {
        int index;
        for (index = 0; index < Behavior.slots.length; ++index) {
            this.onSlotChanged(index);
        }

        if (menu.getOwner() == null) {
            this.slotList.setSoftKey(1, new Command(2));
        }
    }

    /**
     * Copies the shared soft key at index into the bar; index must lie within Behavior.slots.
     */
    public final void onSlotChanged(int index) {
        this.slotList.setSoftKey(index, Behavior.slots[index]);
    }

    public final void onChanged() {
        this.slotController.root.setDirty(true);
    }
}
