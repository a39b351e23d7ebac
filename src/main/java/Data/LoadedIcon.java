/*
 * Pairs an image icon with a display name; MuSICMenuItem shows the name as a menu item's text.
 */
package Data;

import javax.swing.ImageIcon;

/**
 * An icon loaded from the program's resources, with the name it is offered under.
 */
public class LoadedIcon extends ImageIcon {
    public final String name;

    public LoadedIcon(String name, String resource) {
        // The resource path is resolved by the class loader, and a leading slash starts from the
        // classpath root.
        super(LoadedIcon.class.getResource(resource));
        this.name = name;
    }
}
