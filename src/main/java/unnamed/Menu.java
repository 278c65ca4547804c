package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling text component rendered inside a widget region of an ItemHandler, with up to three
 * soft key commands.
 *
 * Keys -5 and -6 dispatch the first soft key command, -7 the second, and -1/-2 scroll the view.
 * A vertical scrollbar along the right edge is drawn whenever the items do not fit the visible
 * height, driven by Scroller.
 */
public final class Menu {

    private int id;
    private Vector items;
    public static int scrollBarWidth = 2;
    private static int shadowColor = 0x000000;
    private static int highlightColor = 0xffffff;
    private String title = null;
    private Scroller scroll = new Scroller(0, 0);
    private ItemHandler host;
    /**
     * Soft keys are static and shared by every menu, so creating a new menu replaces the commands
     * of any earlier one.
     */
    private static Command[] softKeys = new Command[3];
    private static int baseWidth;
    private static int baseHeight;
    private boolean dirty = false;
    private int alignment = Graphics.LEFT;
    private boolean centered = false;

    private Menu(ItemHandler host, int id, String title){
        this.host = host;
        this.id = id;
        items = new Vector();
        this.title = title;

        // capture the host area size for item layout and for range calculations
        if(host != null){
            Widget w = host.findChild(id);
            // The widget size is kept in static fields, so the latest menu built with a host
            // decides the layout width for items added afterwards.
            baseWidth = w.getWidth();
            baseHeight = w.getHeight();
        }

        // clear all soft keys
        for(int i=0; i<softKeys.length; i++){
            // Clears each host slot by index; the static array itself is only overwritten later
            // through setSoftKey.
            if(host != null) host.setSoftKey(i, null);
        }
    }

    /**
     * creates a menu with one text item and a single soft key. The items are centered
     * vertically when they fit.
     */
    public static Menu create(int id, ItemHandler host, String title, String name, Command command){
        Menu item = new Menu(host, id, title);

        item.addItem(name, null);
        item.setSoftKey(0, command);
        item.setSoftKey(1, null);
        item.setSoftKey(2, null);
        // centered turns on vertical centering in paint when the items fit.
        item.alignment = Graphics.HCENTER;
        item.centered = true;
        return item;
    }

    /**
     * creates a menu with one text item and two soft keys. The items are centered vertically
     * when they fit.
     */
    public static Menu createWithSecondKey(int id, ItemHandler host, String title, String name,
                                           Command command1, Command command2){
        Menu item = new Menu(host, id, title);
        item.addItem(name, null);
        item.setSoftKey(0, command1);
        item.setSoftKey(1, command2);
        item.setSoftKey(2, null);
        item.alignment = Graphics.HCENTER;
        item.centered = true;
        return item;
    }

    public final int getId(){ return id; }

    private void setSoftKey(int k, Command command){
        softKeys[k] = command;
        if(host != null) host.setSoftKey(k, command);
    }

    /**
     * adds a single item to the menu. The second argument is not used.
     */
    private void addItem(String name, String imgName){
        // Item width is the host width less half a font height, leaving a margin for the
        // scrollbar.
        MenuItem item = new MenuItem(this, name, null, baseWidth - Config.font.getHeight() / 2);
        items.addElement(item);

        // refresh the scroll range so the scrollbar can be shown when needed
        if(host != null){
            // The range must be refreshed after each addition, because scrollability is decided by
            // comparing the total item height with the visible height.
            scroll.setRange(totalHeight(), host.findChild(id).getHeight());
        } else scroll.setRange(totalHeight(), baseHeight);
        if(host != null){
            host.refresh();
        }
    }

    /**
     * handles a key code. Scrolling keys move the view and the selection keys hand off to
     * the host for the matching soft key command.
     */
    public final void handleKey(int key){
        switch(key){
        case -1:
            scroll.scrollUp(Config.font.getHeight());
            if(host != null){
                host.refresh();
            }
            break;
        case -2:
            scroll.scrollDown(Config.font.getHeight());
            if(host != null){
                host.refresh();
            }
            break;
        case -5:
        // Both select codes run soft key 0; soft key 2 is never dispatched from here.
        case -6:
            if(host != null && softKeys[0] != null)
                host.dispatch(this, softKeys[0]);
            break;
        case -7:
            if(host != null && softKeys[1] != null)
                host.dispatch(this, softKeys[1]);
            break;
        }
    }

    private int totalHeight(){
        int yPos = 0;
        for(int i=0; i<items.size(); i++){
            MenuItem item = (MenuItem)items.elementAt(i);
            yPos += item.getHeight();
        }
        return yPos;
    }

    public final void paint(Graphics g, Widget r){
        int y = r.getAbsY();
        ClipState.save(g);
        BaseCanvas.clipRect(g, r.getAbsX(), r.getAbsY(), r.getWidth(), r.getHeight());

        // when everything fits, center the items vertically
        if(!scroll.isScrollable() && centered){
            // With a 60 pixel region and 20 pixels of items, drawing starts 20 pixels down; when
            // items overflow no offset is added.
            y += (r.getHeight() - totalHeight()) / 2;
        }

        for(int i=0; i<items.size(); i++){
            MenuItem item = (MenuItem)items.elementAt(i);
            item.paint(g, r.getAbsX(), y, r.getWidth() - scrollBarWidth, scroll.getScrollOffset(), alignment);
            y += item.getHeight();
        }

        if(scroll.isScrollable()){
            BaseCanvas.setColor(g, 0);
            // The track is drawn first in color 0 and the thumb over it, so this order keeps the
            // thumb visible.
            g.fillRect((r.getAbsX() + r.getWidth()) - scrollBarWidth - 1, r.getAbsY(), scrollBarWidth, scroll.current-1);
            BaseCanvas.setColor(g, highlightColor);
            g.fillRect((r.getAbsX() + r.getWidth()) - scrollBarWidth - 1,
            r.getAbsY() + (scroll.pixelOffset), scrollBarWidth, scroll.percent-1);
        }
        // Restores the clip saved at the top; every path through paint must reach this line.
        ClipState.restore(g);
    }

    public final void paintTitle(Graphics g, Widget r){
        if(title != null){
            Config.font.drawString(g, title,
                r.getAbsX() + r.getWidth() / 2, r.getAbsY() + r.getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
