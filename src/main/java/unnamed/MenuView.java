package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * User interface for a menu.
 */
public final class MenuView implements KeyHandler
{
    /**
     * Menu model presented by this object
     */
    private Behavior menuModel;

    /**
     * Screen displaying the menu
     */
    private Widget screen;

    /**
     * Root window of the menu
     */
    Widget root;

    /**
     * Title of the menu
     */
    private Widget title;

    /**
     * Content of the menu (MenuItem selection and display)
     */
    Widget content;

    /**
     * root window of ui for a single MenuItem
     */
    private Widget itemTemplate;

    /**
     * root window of ui for an EditItem
     */
    Widget editItemTemplate;

    /**
     * root window of ui for a SlotItem
     */
    Widget slotItemTemplate;

    /**
     * Constructor.
     */
    public MenuView(final Widget currentScreen, final Widget menuWindow)
    {
        if (currentScreen == null || menuWindow == null)
        {
            // Returns early and leaves the view empty; setVisible() and setModel() would then
            // throw.
            return;
        }

        // get params
        screen = currentScreen;
        root = menuWindow;

        final LayoutEngine layoutEngine = new LayoutEngine();

        // hide the menu while laying it out
        root.setShownRecursive(false);

        // add menu window to screen
        screen.addChild(root);

        // layout menu
        layoutEngine.layoutNode(root, screen.getWidth(), screen.getHeight());

        // set references on components
        title = root.findChildRecursive("menuTitle");
        content = root.findChildRecursive("menuContent");

        // set listeners
        if (content != null)
        {
            content.setListener(this);
        }
        if (title != null)
        {
            title.setListener(this);
        }
    }

    /**
     * Activate or not this menu.
     */
    public final void setVisible(final boolean visible)
    {
        root.setShownRecursive(visible);
    }

    /**
     * Define the model changes to include.
     */
    public final void setModel(final Behavior model)
    {
        menuModel = model;

        // update UI view
        final MenuView menuView = this;

        final LayoutEngine layoutEngine = new LayoutEngine();

        // calculate height of the content
        menuView.content.setFixedHeight(0, false);
        layoutEngine.layoutNode(menuView.root, menuView.screen.getWidth(), menuView.screen.getHeight());

        final int freeHeight = menuView.root.getHeight() - layoutEngine.sumFixedHeights(menuView.root, true);
        // bindTemplates() must be called before this, since itemTemplate is read here.
        int mcHeight = menuView.itemTemplate.getHeight() * model.items.size();

        if (mcHeight > freeHeight)
        {
            // Rounds down to whole rows; for example free height 100 with rows 30 high gives 90.
            mcHeight = (freeHeight / menuView.itemTemplate.getHeight()) * menuView.itemTemplate.getHeight();
        }
        menuView.content.setFixedHeight(mcHeight, false);

        // run the layout engine again on the menu
        layoutEngine.layoutNode(menuView.root, menuView.screen.getWidth(), menuView.screen.getHeight());
    }

    /**
     * Define the menu templates UI.
     */
    public final void bindTemplates(final Widget template)
    {
        final LayoutEngine layoutEngine = new LayoutEngine();

        // take root of one item and bind caption
        itemTemplate = template;

        // calculate item
        layoutEngine.layoutNode(itemTemplate, content.getWidth(), content.getHeight());

        // set bindings
        Widget window;

        // set normal
        if ((window = itemTemplate.findChildByName("normal").findChildRecursive("item.caption")) != null)
        {
            window.setListener(this);
        }

        // set active
        if ((window = itemTemplate.findChildByName("selected").findChildRecursive("item.caption")) != null)
        {
            window.setListener(this);
        }
    }

    /**
     * Paint menu content.
     * @param graphics Graphics object
     * @param ownWidget the widget to paint
     */
    public final void paintWidget(final Graphics graphics, final Widget ownWidget)
    {
        // check which part to draw
        if (ownWidget == content)
        {
            // draw the content

            final MenuView menuView = this;

            if (menuView.menuModel != null)
            {
                final Widget box = menuView.content;
                final int index = menuView.menuModel.getSelectedIndex();

                // there is a disponible menu
                final int count = box.getHeight() / menuView.itemTemplate.getHeight();
                // Rows are centered on the selection; an odd count puts the extra row below it.
                // Example: count 5 with index 7 shows rows 5 to 10.
                final int add = count % 2;
                final int begin = index - (count / 2);
                final int end = index + (count / 2) + add;

                int choosenBegin = begin;
                int choosenEnd = end;

                // adapt current index
                if (choosenBegin < 0)
                {
                    // beginIndex to catch is lower than 0! raise endIndex of the delta
                    choosenEnd += Math.abs(choosenBegin);
                    choosenBegin = 0;
                }

                // Near the end of the list the window is moved up so that count rows stay filled
                // when there are enough items.
                if (choosenEnd > menuView.menuModel.items.size())
                {
                    // same, raise beginTreatment of the delta
                    if ((choosenBegin - (choosenEnd - count)) > 0)
                    {
                        choosenBegin -= (choosenEnd - count);
                    }
                    choosenEnd = menuView.menuModel.items.size();
                }

                // adapt choosenBegin value
                if (choosenEnd - choosenBegin < count)
                {
                    if (menuView.menuModel.items.size() >= count)
                    {
                        choosenBegin -= count - (choosenEnd - choosenBegin);
                    }
                }

                // start treatment
                for (int i = 0; i < choosenEnd - choosenBegin; ++i)
                {
                    // get the menu item to display at this row
                    final MenuItem2 item = (MenuItem2) menuView.menuModel.items.elementAt(i + choosenBegin);

                    // update components
                    Widget itemTemplate;

                    if (item instanceof EditItem)
                    {
                        itemTemplate = menuView.editItemTemplate;
                    }
                    else if (item instanceof SlotItem)
                    {
                        itemTemplate = menuView.slotItemTemplate;
                    }
                    else
                    {
                        itemTemplate = menuView.itemTemplate;
                    }

                    // check
                    if (itemTemplate == null)
                    {
                        // A menu item type whose template was never set stops painting the rest of
                        // the rows.
                        return;
                    }

                    // set JAVA data
                    itemTemplate.setData(item);

                    // update item position
                    itemTemplate.setX(box.getAbsX());
                    // One template widget is used for every row; its data and Y position are reset
                    // for each row before painting.
                    itemTemplate.setY(box.getAbsY() + (i * itemTemplate.getHeight()));

                    // paint the normal or selected part
                    Widget ownStateWidget; // transient

                    // paint it
                    if (i + choosenBegin == menuView.menuModel.getSelectedIndex())
                    {
                        ownStateWidget = itemTemplate.findChildByName("selected");
                    }
                    else
                    {
                        ownStateWidget = itemTemplate.findChildByName("normal");
                    }

                    // paint selected state
                    ownStateWidget.paint(graphics);
                }
            }
        }
        else if (ownWidget == title)
        {
            // title must be drawn
            if (menuModel != null && menuModel.getTitle() != null)
            {
                // draw the window
                final String data = LocaleManager.translate(menuModel.getTitle());
                Config.menuFont.drawString(graphics, data, ownWidget.getAbsX() + (ownWidget.getWidth() / 2), ownWidget.getAbsY() + (ownWidget.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (ownWidget.getName().equals("item.caption"))
        {
            // get item (actually kwowning it is MenuItem2)
            final MenuItem2 item = (MenuItem2) ownWidget.getRoot().getData();

            // draw the item caption
            if (item != null)
            {
                // draw caption
                Config.menuFont.drawString(graphics, item.getCaption(), ownWidget.getAbsX() + (ownWidget.getWidth() / 2), ownWidget.getAbsY() + (ownWidget.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (ownWidget.getName().equals("edititem.caption"))
        {
            // get item (actually knowing it is EditItem)
            final EditItem item = (EditItem) ownWidget.getRoot().getData();

            // draw the item caption
            if (item != null)
            {
                // draw caption
                Config.menuFont.drawString(graphics, item.getCaption(), ownWidget.getAbsX() + (ownWidget.getWidth() / 2), ownWidget.getAbsY() + (ownWidget.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (ownWidget.getName().equals("edititem.value"))
        {
            // get item (actually knowing it is EditItem)
            final EditItem item = (EditItem) ownWidget.getRoot().getData();

            // draw the value
            if (item != null)
            {
                // draw value
                Config.menuFont.drawString(graphics, item.getText(), ownWidget.getAbsX() + (ownWidget.getWidth() / 2), ownWidget.getAbsY() + (ownWidget.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (ownWidget.getName().equals("slotitem.caption"))
        {
            // get item (actually known it is SlotItem)
            final SlotItem item = (SlotItem) ownWidget.getRoot().getData();

            // draw the item caption
            if (item != null)
            {
                // draw caption
                Config.menuFont.drawString(graphics, item.getCaption(), ownWidget.getAbsX() + (ownWidget.getWidth() / 2), ownWidget.getAbsY() + (ownWidget.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (ownWidget.getName().equals("slotitem.value"))
        {
            // get item (actually known it is SlotItem)
            final SlotItem item = (SlotItem) ownWidget.getRoot().getData();

            // draw the value
            if (item != null)
            {
                // draw value
                Config.menuFont.drawString(graphics, item.getValue(), ownWidget.getAbsX() + ownWidget.getWidth(), ownWidget.getAbsY() + (ownWidget.getHeight() / 2), Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        else if (ownWidget.getName().equals("slotitem.position"))
        {
            // get item (actually known it is SlotItem)
            final SlotItem item = (SlotItem) ownWidget.getRoot().getData();

            // draw the position
            if (item != null)
            {
                // draw position
                Config.menuFont.drawString(graphics, "" + item.getPosition(), ownWidget.getAbsX(), ownWidget.getAbsY() + (ownWidget.getHeight() / 2), Graphics.LEFT | Graphics.VCENTER);
            }
        }
    }
}
