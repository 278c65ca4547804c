/*
 * Runs the first screen of the application. On first run with more than one locale it shows a
 * language menu; otherwise it goes straight to a sound on/off question, after which it hands over
 * to the main menu. load builds the fonts, menus, key dispatcher and layout widgets. It must run
 * before keys, rendering or menu actions reach this screen, since selector, view and menuManager
 * are only set there. Key presses go through the dispatcher to the active menu, which calls back
 * onItemAction. While the display is paused, keys and updates are ignored and render draws a
 * warning text instead of the view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StartupScreen implements ActionHandler, KeyHandler, MenuListener, Lifecycle {
   private Vector items = null;
   private Behavior soundMenu;
   private Behavior languageMenu;
   private Behavior activeMenu;
   private KeyDispatcher selector;
   private MenuView menuManager;
   private Widget view;
   private LayoutEngine layoutEngine;

   /**
    * Builds both menus. Ids 0 and 1 are the sound answers and every language item has id 2, so
    * onItemAction tells them apart by id alone, while a language is identified by its position in
    * the menu. The active menu chosen here is replaced by load.
    */
   private void initMenus() {
      Main.getConfig().findNode("defs");
      this.languageMenu = new Behavior(this);
      this.languageMenu.setWrapping(true);
      this.soundMenu = new Behavior(this);
      this.soundMenu.setTitle("ID_ASK_SOUND");
      this.soundMenu.setWrapping(true);
      this.soundMenu.addItem(new MenuItem2(this, 0, "ID_YES"));
      this.soundMenu.addItem(new MenuItem2(this, 1, "ID_NO"));

      int i;
      for(i = 0; i < LocaleManager.count(); ++i) {
         this.languageMenu.addItem(new MenuItem2(this, 2, LocaleManager.getName(i)));
      }

      if (PrefsStore.getInstance().isFirstRun() && LocaleManager.count() > 1) {
         this.activeMenu = this.languageMenu;
      } else {
         this.activeMenu = this.soundMenu;
      }
   }

   public final void onShow() {
   }

   public final void onHide() {
   }

   public final void onKeyPressed(int key) {
      // Keys are dropped while paused, when the warning replaces the menu on screen.
      if (!Display2.paused) {
         this.selector.dispatch(key);
      }
   }

   public final void onKeyReleased(int key) {
   }

   public final long getFrameInterval() {
      return 50L;
   }

   /**
    * Advances every interpolator in items once per tick, every 50 ms by getFrameInterval.
    */
   public final void update() {
      if (!Display2.paused && this.items != null && this.items.size() > 0) {
         for(int i = 0; i < this.items.size(); ++i) {
            ((Interpolator)this.items.elementAt(i)).advance();
         }
      }

   }

   public final void load() {
      XmlNode defs = Main.getConfig().findNode("defs");
      System.err.println("hrlkjlkjlkjlk");
      if (this.items != null) {
         this.items = null;
      }

      this.items = new Vector(0, 1);
      // Fonts are loaded only when missing, so they survive repeated loads until unload clears
      // them; their src attributes come from the fontMenu and fontIngame nodes under defs.
      if (Config.menuFont == null) {
         Config.menuFont = FontLoader.load(defs.findNode("fontMenu").getAttribute("src"), 0);
      }

      if (Config.ingameFont == null) {
         Config.ingameFont = FontLoader.load(defs.findNode("fontIngame").getAttribute("src"), 0);
      }

      // On later runs, the locale saved under LANG (default index 0) is applied first and the
      // language menu is skipped.
      if (PrefsStore.getInstance().isFirstRun()) {
         this.initMenus();
         this.activeMenu = this.languageMenu;
      } else {
         LocaleManager.setLocale(PrefsStore.getInstance().getInt("LANG", 0));
         this.initMenus();
         this.activeMenu = this.soundMenu;
      }

      // The dispatcher is bound to one menu; switching menus needs a new dispatcher as done in
      // onItemAction.
      this.selector = new KeyDispatcher(this.activeMenu, false);
      this.layoutEngine = new LayoutEngine();
      XmlNode layout = Main.getConfig().findNode("layout");
      System.err.println("layoutNode = " + layout);
      this.view = (Widget)layout.findNode("startupView");
      this.view.setListener(this);
      this.layoutEngine.layout(this.view);
      Widget menuDesign = (Widget)layout.findNode("menuDesignMM");
      Widget itemTemplate = (Widget)layout.findNode("item");
      // The menu view draws into the laid-out startupView, using menuDesignMM and the item
      // template from the same layout node.
      this.menuManager = new MenuView(this.view, menuDesign);
      this.menuManager.bindTemplates(itemTemplate);
      this.view.activate();
      this.menuManager.setModel(this.activeMenu);
      this.activeMenu.detach();
      this.activeMenu.selectFirst(0);
      this.menuManager.setVisible(true);
   }

   /**
    * Clearing both fonts makes the next load reload them.
    */
   public final void unload() {
      Config.ingameFont = null;
      Config.menuFont = null;
      this.view.deactivate();
   }

   public final void render(Graphics graphics) {
      if (!Display2.paused) {
         if (this.view != null) {
            this.view.paint(graphics);
         }

      } else {
         // Draws the landscape warning centred, wrapped to half the canvas width; needs ingameFont
         // loaded by load.
         graphics.setClip(0, 0, Display2.getInstance().getWidth(), Display2.getInstance().getHeight());
         graphics.setColor(Colors.WHITE);
         graphics.fillRect(0, 0, Display2.getInstance().getWidth(), Display2.getInstance().getHeight());
         graphics.setColor(Colors.BLACK);
         // Wraps to width minus half of it, which for an odd width such as 241 is 121, one pixel
         // more than width / 2. The lines are stored in Main.extraItems and rebuilt on every
         // paused frame.
         Main.extraItems = BaseCanvas.wrapText(null, LocaleManager.translate("LANDE_SCAPE_MSG").toUpperCase(), Display2.getInstance().getWidth() - Display2.getInstance().getWidth() / 2, Config.ingameFont);

         for(int i = 0; i < Main.extraItems.size(); ++i) {
            graphics.drawString(Main.extraItems.elementAt(i).toString().toUpperCase(), Display2.getInstance().getWidth() / 2 - Config.ingameFont.stringWidth(Main.extraItems.elementAt(i).toString().toUpperCase()) / 2, Display2.getInstance().getHeight() / 2 + Config.ingameFont.getHeight() * i - Config.ingameFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
         }

      }
   }

   public final void paintWidget(Graphics graphics, Widget widget) {
      if (widget.getName() == null) {
         return;
      }
   }

   /**
    * Language items (id 2) show their locale name as given; other labels are keys passed through
    * LocaleManager.translate, and an item without a label shows "-".
    */
   public final String getItemLabel(MenuItem2 item) {
      if (item.getLabel() != null) {
         return item.getId() == 2 ? item.getLabel() : LocaleManager.translate(item.getLabel());
      } else {
         return "-";
      }
   }

   public final void onItemAction(MenuItem2 item) {
      switch(item.getId()) {
      case 0:
         // Both sound answers store the SND flag and move on to the main menu; only the language
         // branch calls save here.
         PrefsStore.getInstance().putBoolean(true, "SND");
         Main.getInstance().showMenu();
         return;
      case 1:
         PrefsStore.getInstance().putBoolean(false, "SND");
         Main.getInstance().showMenu();
         break;
      case 2:
         // The selected position in languageMenu is stored directly as the locale index, which
         // matches the order in which initMenus added the locale names.
         PrefsStore.getInstance().putInt(this.languageMenu.getSelectedIndex(), "LANG");
         PrefsStore.getInstance().save();
         LocaleManager.setLocale(PrefsStore.getInstance().getInt("LANG", 0));
         // Switches to the sound menu in place: the menu view gets the new model and a new
         // dispatcher is bound to it, as in load.
         this.activeMenu = this.soundMenu;
         this.activeMenu.selectFirst(0);
         this.menuManager.setModel(this.activeMenu);
         this.selector = new KeyDispatcher(this.activeMenu, false);
         this.activeMenu.detach();
         return;
      default:
         break;
      }
   }

   public final void onChanged() {
   }

   public final void onMenuChanged(Behavior menu) {
      this.menuManager.setModel(menu);
   }

   public final void onPause() {
   }

   public final void onSlotChanged(int value) {
   }
}
