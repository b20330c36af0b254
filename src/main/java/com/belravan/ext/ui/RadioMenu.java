package com.belravan.ext.ui;

import com.belravan.display.Display;
import com.belravan.ext.types.Alignment;

/**
 * A menu that contains a list of menu items, one of which is selected.
 * RadioMenu puts the focus on the selected menu item when it is created.
 *
 */
public class RadioMenu extends SelectionMenu {

  private static Alignment defaultRadioIconAlignment = null;
  private static String defaultSelectedImage = null;
  private static String defaultNotSelectedImage = null;

  /**
   * Create a menu and select the given index, no action handler.
   */
  public RadioMenu(Object[] menuItems, int selectedIndex, Display display) {
    super(menuItems, display);
    if (0 <= selectedIndex && selectedIndex < menuItems.length) {
      setSelected(selectedIndex, true);
      getBrowseList().setFocusItem(selectedIndex);
    }
  }

  /**
   * A radio menu can only be selected once, so only toggle if not already
   * selected.
   */ 
  protected void toggleWhenSelected(int index) {
    if (!isSelected(index)) super.toggleWhenSelected(index);
  }

  /**
   * Select or not a given item, deselecting any currently selected item.
   * PRE: index must be in range.
   */
  public void setSelected(int index, boolean selected) {
    checkIndex(index);
    int selectedIndex = getFirstSelectedIndex();
    if (selected) {
      if (index != selectedIndex) {
        if (selectedIndex >= 0) super.setSelected(selectedIndex,false);
        super.setSelected(index,true);
      }
    } 
    else {
      super.setSelected(index,false);
    }
  }
  
  protected Alignment getSelectionIconAlignment () {
    
    Alignment align = getInstanceSelectionIconAlignment();
    if (align == null) {
      align = defaultRadioIconAlignment;
    }
    if (align == null) {
      align = super.getSelectionIconAlignment();
    }
    return align;
  } 
  
  public static void setDefaultSelectedImage (String imageName) {
    defaultSelectedImage = imageName;
  } 

  public static void setDefaultNotSelectedImage (String imageName) {
    defaultNotSelectedImage = imageName;
  } 
 
  protected String getSelectedImage () {
    
    String imageName = getInstanceSelectedImage();
    if (imageName == null) {
      imageName = defaultSelectedImage;
    }
    if (imageName == null) {
      imageName = super.getSelectedImage();
    }
    return imageName;
  }
  
  protected String getNotSelectedImage () {
    
    String imageName = getInstanceNotSelectedImage();
    if (imageName == null) {
      imageName = defaultNotSelectedImage;
    }
    if (imageName == null) {
      imageName = super.getNotSelectedImage();
    }
    return imageName;
  }
  
}
