package com.belravan.ext.ui;

import com.belravan.display.Display;
import com.belravan.display.Image;
import com.belravan.ext.types.Alignment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A menu whose items can be selected. Activating a selectable item toggles
 * it, where selection change is allowed. An icon beside each item shows
 * whether it is selected.
 */
public class SelectionMenu extends Menu {

  /**
   * Told when activating an item has changed its selection.
   */
  public interface SelectionMenuListener {
    void itemStateChanged(SelectionMenu menu, int index);
  }

  private static final Hashtable images = new Hashtable();

  private final Vector selected = new Vector();
  private final Vector selectionListeners = new Vector();
  private boolean allowSelectionChange = true;
  private String selectedImage;
  private String notSelectedImage;

  /**
   * Create a menu of the given items, all selectable, none selected.
   */
  public SelectionMenu(Object[] menuItems, Display display) {
    for (int i = 0; i < menuItems.length; i++) {
      add(menuItems[i]);
      setSelectable(i, true);
    }
  }

  public void add(Object text, Image icon, Alignment iconAlignment, MenuAction action, Menu submenu) {
    selected.addElement(Boolean.FALSE);
    super.add(text, icon, iconAlignment, action, submenu);
  }

  public void remove(int index) {
    checkIndex(index);
    selected.removeElementAt(index);
    super.remove(index);
  }

  public void setSelected(int index, boolean isSelected) {
    checkIndex(index);
    selected.setElementAt(isSelected ? Boolean.TRUE : Boolean.FALSE, index);
    update();
  }

  public boolean isSelected(int index) {
    checkIndex(index);
    return ((Boolean) selected.elementAt(index)).booleanValue();
  }

  public int getFirstSelectedIndex() {
    return selected.indexOf(Boolean.TRUE);
  }

  public void setAllSelected(boolean isSelected) {
    for (int i = getItemCount(); --i >= 0; ) {
      setSelected(i, isSelected);
    }
  }

  public void setAllowSelectionChange(boolean allow) {
    allowSelectionChange = allow;
  }

  public void addSelectionMenuListener(SelectionMenuListener listener) {
    selectionListeners.addElement(listener);
  }

  protected void activated(int index) {
    if (allowSelectionChange && isSelectable(index)) {
      toggleWhenSelected(index);
    }
  }

  /**
   * Toggle the item and tell the selection listeners.
   */
  protected void toggleWhenSelected(int index) {
    Vector before = (Vector) selected.clone();
    setSelected(index, !isSelected(index));
    SelectionMenuListener[] l = new SelectionMenuListener[selectionListeners.size()];
    selectionListeners.copyInto(l);
    for (int i = 0; i < l.length; i++) {
      for (int j = 0; j < before.size(); j++) {
        if (j != index && !before.elementAt(j).equals(selected.elementAt(j))) {
          l[i].itemStateChanged(this, j);
        }
      }
      l[i].itemStateChanged(this, index);
    }
  }

  /**
   * The side of the selection icons set for this menu, or null.
   */
  protected Alignment getInstanceSelectionIconAlignment() {
    return null;
  }

  protected Alignment getSelectionIconAlignment() {
    Alignment align = getInstanceSelectionIconAlignment();
    return align != null ? align : Alignment.LEADING;
  }

  public void setSelectedImage(String imageName) {
    selectedImage = imageName;
    update();
  }

  public void setNotSelectedImage(String imageName) {
    notSelectedImage = imageName;
    update();
  }

  protected String getInstanceSelectedImage() {
    return selectedImage;
  }

  protected String getInstanceNotSelectedImage() {
    return notSelectedImage;
  }

  protected String getSelectedImage() {
    return getInstanceSelectedImage();
  }

  protected String getNotSelectedImage() {
    return getInstanceNotSelectedImage();
  }

  protected Image getIcon(int index, boolean leading) {
    Image icon = super.getIcon(index, leading);
    Alignment align = getSelectionIconAlignment();
    if ((align != Alignment.TRAILING && align != Alignment.RIGHT) != leading
        || !isSelected(index) && !isSelectable(index)) {
      return icon;
    }
    Image state = loadImage(isSelected(index) ? getSelectedImage() : getNotSelectedImage());
    return leading ? combine(state, icon) : combine(icon, state);
  }

  private static Image loadImage(String name) {
    if (name == null) {
      return null;
    }
    Image image = (Image) images.get(name);
    if (image == null) {
      InputStream in = SelectionMenu.class.getResourceAsStream(name);
      if (in == null) {
        return null;
      }
      try {
        try {
          image = Image.createImage(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        return null;
      }
      images.put(name, image);
    }
    return image;
  }
}
