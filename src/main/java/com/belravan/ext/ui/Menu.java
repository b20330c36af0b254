package com.belravan.ext.ui;

import com.belravan.display.BrowseList;
import com.belravan.display.Display;
import com.belravan.display.Graphics;
import com.belravan.display.Image;
import com.belravan.display.Transition;
import com.belravan.event.MenuEvent;
import com.belravan.ext.types.Alignment;
import com.belravan.ui.MediaPlayer;

import java.util.Vector;

/**
 * A list of menu items shown on the display. Each item has a text, an
 * optional icon, and may run an action and open a submenu when activated.
 * Up and down move the focus, right or center activate the focused item,
 * left goes back to the parent menu.
 */
public class Menu {

  /**
   * Runs when an item is activated, before its submenu is shown.
   */
  public interface MenuAction {
    void execute(Menu menu, int itemIndex);
  }

  /**
   * Told when a menu is shown, its focus changes or an item is activated.
   */
  public interface MenuListener {
    void menuShown(Menu menu);

    void itemSelected(Menu menu, int itemIndex);

    void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime);
  }

  private static String defaultSelectAPM = null;
  private static String defaultBackAPM = null;
  private static String defaultForwardAPM = null;
  private static int defaultIconSpacing = 0;

  private static final class Item {
    Object text;
    Image icon;
    Alignment iconAlignment;
    MenuAction action;
    Menu submenu;
    Object metadata;
    String selectAPM;
    boolean selectable;
  }

  private final Vector items = new Vector();
  private final Vector listeners = new Vector();
  private final BrowseList browseList = new BrowseList();
  private Menu parent;
  private Object metadata;
  private String selectAPM;
  private Alignment iconAlignment;
  private int iconSpacing = -1;

  public Menu() {
  }

  public static void setDefaultSelectAPM(String path) {
    defaultSelectAPM = path;
  }

  public static void setDefaultBackAPM(String path) {
    defaultBackAPM = path;
  }

  public static void setDefaultForwardAPM(String path) {
    defaultForwardAPM = path;
  }

  public static void setDefaultIconSpacing(int spacing) {
    defaultIconSpacing = spacing;
  }

  public void add(Object text) {
    add(text, null, null, null, null);
  }

  public void add(Object text, MenuAction action) {
    add(text, null, null, action, null);
  }

  public void add(Object text, Menu submenu) {
    add(text, null, null, null, submenu);
  }

  /**
   * Add an item.
   * @param iconAlignment the icon's side, or null for the menu's
   */
  public void add(Object text, Image icon, Alignment iconAlignment, MenuAction action, Menu submenu) {
    Item item = new Item();
    item.text = text;
    item.icon = icon;
    item.iconAlignment = iconAlignment;
    item.action = action;
    item.submenu = submenu;
    items.addElement(item);
    update();
  }

  public void remove(int index) {
    checkIndex(index);
    items.removeElementAt(index);
    if (getFocusIndex() >= items.size()) {
      browseList.setFocusItem(Math.max(0, items.size() - 1));
    }
    update();
  }

  public int getItemCount() {
    return items.size();
  }

  protected void checkIndex(int index) {
    if (index < 0 || index >= items.size()) {
      throw new IndexOutOfBoundsException("Menu index " + index + " of " + items.size());
    }
  }

  private Item item(int index) {
    checkIndex(index);
    return (Item) items.elementAt(index);
  }

  public void setIcon(int index, Image icon) {
    item(index).icon = icon;
    update();
  }

  public void setIconAlignment(int index, Alignment align) {
    item(index).iconAlignment = align;
    update();
  }

  /**
   * Set the side of the icons of items that have no alignment of their own.
   */
  public void setIconAlignment(Alignment align) {
    iconAlignment = align;
    update();
  }

  public void setIconSpacing(int spacing) {
    iconSpacing = spacing;
  }

  public Menu getSubmenu(int index) {
    return item(index).submenu;
  }

  public void setMetadata(Object metadata) {
    this.metadata = metadata;
  }

  public Object getMetadata() {
    return metadata;
  }

  public void setMetadata(int index, Object metadata) {
    item(index).metadata = metadata;
  }

  public Object getMetadata(int index) {
    return item(index).metadata;
  }

  public void setSelectAPM(String path) {
    selectAPM = path;
  }

  public void setSelectAPM(int index, String path) {
    item(index).selectAPM = path;
  }

  public void setSelectable(int index, boolean selectable) {
    item(index).selectable = selectable;
    update();
  }

  public boolean isSelectable(int index) {
    return item(index).selectable;
  }

  public int getFocusIndex() {
    return browseList.getFocusItem();
  }

  public void setFocusIndex(int index) {
    checkIndex(index);
    browseList.setFocusItem(index);
  }

  public Menu getParent() {
    return parent;
  }

  /**
   * Set the menu that left returns to, without adding this menu to it.
   */
  public void setOneWayParent(Menu parent) {
    this.parent = parent;
  }

  public void addMenuListener(MenuListener listener) {
    listeners.addElement(listener);
  }

  protected BrowseList getBrowseList() {
    return browseList;
  }

  /**
   * Show this menu: its listeners learn the focused item first, then the menu
   * is put on the display and they are told it is shown.
   */
  public void show(Display display, Transition transition) {
    MenuListener[] l = listeners();
    for (int i = 0; i < l.length; i++) {
      l[i].itemChanged(this, getFocusIndex(), -1, true);
    }
    display.setTransition(transition);
    display.setCurrent(browseList);
    for (int i = 0; i < l.length; i++) {
      l[i].menuShown(this);
    }
  }

  /**
   * Handle a navigation event while this menu is shown.
   * @return the menu shown afterwards
   */
  public Menu handleMenuEvent(MenuEvent ev, Display display, MediaPlayer player) {
    switch (ev.getId()) {
      case 85:
      case 68:
        int oldFocus = getFocusIndex();
        int newFocus = oldFocus + (ev.getId() == 85 ? -1 : 1);
        if (newFocus >= 0 && newFocus < items.size()) {
          setFocusIndex(newFocus);
          MenuListener[] l = listeners();
          for (int i = 0; i < l.length; i++) {
            l[i].itemChanged(this, newFocus, oldFocus, false);
          }
        }
        return this;
      case 76:
        if (parent == null) {
          return this;
        }
        play(player, defaultBackAPM);
        parent.show(display, Transition.LEFT_TO_RIGHT);
        return parent;
      case 82:
      case 67:
        return activate(getFocusIndex(), display, player);
      default:
        return this;
    }
  }

  private Menu activate(int index, Display display, MediaPlayer player) {
    if (items.isEmpty()) {
      return this;
    }
    Item item = item(index);
    String apm = item.selectAPM != null ? item.selectAPM : selectAPM;
    if (apm == null) {
      apm = item.submenu != null ? defaultForwardAPM : defaultSelectAPM;
    }
    play(player, apm);
    activated(index);
    if (item.action != null) {
      item.action.execute(this, index);
    }
    Menu shown = this;
    if (item.submenu != null) {
      item.submenu.parent = this;
      item.submenu.show(display, Transition.RIGHT_TO_LEFT);
      shown = item.submenu;
    }
    MenuListener[] l = listeners();
    for (int i = 0; i < l.length; i++) {
      l[i].itemSelected(this, index);
    }
    return shown;
  }

  /**
   * Called when an item is activated, before its action runs.
   */
  protected void activated(int index) {
  }

  private static void play(MediaPlayer player, String path) {
    if (player != null && path != null) {
      player.play(path);
    }
  }

  private MenuListener[] listeners() {
    MenuListener[] l = new MenuListener[listeners.size()];
    listeners.copyInto(l);
    return l;
  }

  /**
   * The icon shown beside an item's text on the given side, or null.
   */
  protected Image getIcon(int index, boolean leading) {
    Item item = item(index);
    Alignment align = item.iconAlignment != null ? item.iconAlignment : iconAlignment;
    boolean iconLeading = align != Alignment.TRAILING && align != Alignment.RIGHT;
    return iconLeading == leading ? item.icon : null;
  }

  /**
   * Put two icons side by side; either may be null.
   */
  protected Image combine(Image left, Image right) {
    if (left == null || right == null) {
      return left == null ? right : left;
    }
    int spacing = iconSpacing >= 0 ? iconSpacing : defaultIconSpacing;
    Image combined = Image.createImage(left.getWidth() + spacing + right.getWidth(),
        Math.max(left.getHeight(), right.getHeight()));
    Graphics g = Graphics.getGraphics(combined);
    g.drawImage(left, 0, 0);
    g.drawImage(right, left.getWidth() + spacing, 0);
    return combined;
  }

  /**
   * Bring the browse list in step with the items; the display shows it when
   * this menu is on it.
   */
  protected void update() {
    synchronized (browseList) {
      browseList.removeAllItems();
      for (int i = 0; i < items.size(); i++) {
        browseList.addItem(((Item) items.elementAt(i)).text, getIcon(i, true), getIcon(i, false));
      }
    }
  }
}
