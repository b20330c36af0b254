package com.belravan.ext.ui;

import com.belravan.display.Display;
import com.belravan.event.MenuEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    private final Display display = new Display(new PrintStream(new ByteArrayOutputStream()));
    private final StringBuffer log = new StringBuffer();

    private Menu.MenuListener recorder(final String name) {
        return new Menu.MenuListener() {
            public void menuShown(Menu menu) {
                log.append(name).append(" shown;");
            }

            public void itemSelected(Menu menu, int itemIndex) {
                log.append(name).append(" selected ").append(itemIndex).append(';');
            }

            public void itemChanged(Menu menu, int newIndex, int oldIndex, boolean firstTime) {
                log.append(name).append(" changed ").append(newIndex).append(',').append(oldIndex)
                    .append(firstTime ? " first;" : ";");
            }
        };
    }

    private SelectionMenu.SelectionMenuListener selectionRecorder() {
        return new SelectionMenu.SelectionMenuListener() {
            public void itemStateChanged(SelectionMenu m, int index) {
                log.append(index).append(m.isSelected(index)).append(';');
            }
        };
    }

    private Menu event(Menu menu, int id) {
        return menu.handleMenuEvent(new MenuEvent(id), display, null);
    }

    @Test
    public void focusMovesWithinTheItemsAndShowTellsFirstTime() {
        Menu menu = new Menu();
        menu.add("a");
        menu.add("b");
        menu.addMenuListener(recorder("m"));
        menu.show(display, null);
        assertSame(menu, event(menu, 85));
        event(menu, 68);
        event(menu, 68);
        assertEquals(1, menu.getFocusIndex());
        menu.remove(1);
        assertEquals(0, menu.getFocusIndex());
        assertEquals("m changed 0,-1 first;m shown;m changed 1,0;", log.toString());
    }

    @Test
    public void activationRunsTheActionBeforeShowingTheSubmenu() {
        final Menu top = new Menu();
        Menu sub = new Menu();
        sub.add("x");
        sub.addMenuListener(recorder("sub"));
        top.add("go", null, null, new Menu.MenuAction() {
            public void execute(Menu menu, int itemIndex) {
                log.append("action ").append(itemIndex).append(';');
            }
        }, sub);
        top.addMenuListener(recorder("top"));
        assertSame(sub, event(top, 82));
        assertEquals("action 0;sub changed 0,-1 first;sub shown;top selected 0;", log.toString());
        assertSame(top, sub.getParent());
        assertSame(top, event(sub, 76));
        assertSame(top, event(top, 76));
        assertSame(top, event(top, 67).getParent());
    }

    @Test
    public void oneWayParentIsWhereLeftReturns() {
        Menu parent = new Menu();
        Menu child = new Menu();
        child.add("only");
        child.setOneWayParent(parent);
        assertSame(parent, event(child, 76));
        assertEquals(0, parent.getItemCount());
        assertNull(parent.getParent());
    }

    @Test
    public void selectionMenuTogglesSelectableItemsWhereAllowed() {
        SelectionMenu menu = new SelectionMenu(new Object[] { "a", "b" }, display);
        menu.addSelectionMenuListener(selectionRecorder());
        menu.add("later");
        event(menu, 82);
        event(menu, 67);
        menu.setFocusIndex(2);
        event(menu, 67);
        assertFalse(menu.isSelected(2));
        menu.setSelectable(2, true);
        menu.setAllowSelectionChange(false);
        event(menu, 67);
        assertFalse(menu.isSelected(2));
        menu.setAllowSelectionChange(true);
        event(menu, 67);
        assertEquals("0true;0false;2true;", log.toString());
        assertEquals(2, menu.getFirstSelectedIndex());
    }

    @Test
    public void radioMenuKeepsOneSelectedAndTellsTheOneThatLostItFirst() {
        RadioMenu menu = new RadioMenu(new Object[] { "a", "b", "c" }, 1, display);
        menu.addSelectionMenuListener(selectionRecorder());
        assertEquals(1, menu.getFocusIndex());
        event(menu, 67);
        assertTrue(menu.isSelected(1));
        event(menu, 68);
        event(menu, 67);
        assertEquals(2, menu.getFirstSelectedIndex());
        assertFalse(menu.isSelected(1));
        assertEquals("1false;2true;", log.toString());
        menu.setSelected(2, false);
        assertEquals(-1, menu.getFirstSelectedIndex());
    }
}
