/*
 * Loads the 16-pixel icons from the images16 resource folder: a fixed list of named sequence
 * icons, and any other icon by name.
 */
package MuSIC;

import Data.LoadedIcon;

import javax.swing.ImageIcon;

public class IconTable {
    // the icons a sequence can be given in the tree
    public static final LoadedIcon[] seqIcons = {
            new LoadedIcon("Sequence", "/images16/Seq.png"),
            new LoadedIcon("Red", "/images16/SeqRed.png"),
            new LoadedIcon("Green", "/images16/SeqGreen.png"),
            new LoadedIcon("Blue", "/images16/SeqBlue.png"),
    };

    // the 16 pixel icon /images16/NAME.png
    public static ImageIcon getIcon(String name) {
        return new ImageIcon(IconTable.class.getResource("/images16/" + name + ".png"));
    }
}
