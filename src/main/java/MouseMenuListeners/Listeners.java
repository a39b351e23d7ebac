/*
 * Attaches one mouse listener to every item of a menu bar or toolbar, so a single handler sees
 * pointer events from all of them.
 */
package MouseMenuListeners;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class Listeners {
    // adds the listener to every menu and menu item of the bar, submenus included
    public static void setMenuBarListeners(JMenuBar bar, MouseListener listener) {
        for (int x = 0; x < bar.getMenuCount(); x++) {
            addToMenu(bar.getMenu(x), listener);
        }
    }

    private static void addToMenu(JMenu menu, MouseListener listener) {
        // The menu itself gets the listener as well as its items, so hovering over a menu title is
        // reported too.
        menu.addMouseListener(listener);
        for (Component item : menu.getMenuComponents()) {
            // Submenus are walked depth-first, so items nested at any depth are reached.
            if (item instanceof JMenu) {
                addToMenu((JMenu) item, listener);
            } else {
                item.addMouseListener(listener);
            }
        }
    }

    // adds the listener to every button of the toolbar; separators are skipped
    public static void setToolbarListeners(JToolBar toolBar, MouseListener listener) {
        for (Component c : toolBar.getComponents()) {
            // Only the separator class is excluded. Any other component on the toolbar gets the
            // listener.
            if (!(c instanceof JToolBar.Separator)) c.addMouseListener(listener);
        }
    }
}
