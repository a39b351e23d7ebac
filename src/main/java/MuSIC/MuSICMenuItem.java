/*
 * A menu item built from a LoadedIcon, using its name as the label and the icon as the image.
 */
package MuSIC;

import Data.LoadedIcon;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

// A menu item that offers an icon, shown with its name.
public class MuSICMenuItem extends JMenuItem {
    public final LoadedIcon icon;

    public MuSICMenuItem(LoadedIcon icon, ActionListener listener) {
        // The icon is kept in a field, so the listener can tell which icon was picked.
        super(icon.name, icon);
        this.icon = icon;
        addActionListener(listener);
    }
}
