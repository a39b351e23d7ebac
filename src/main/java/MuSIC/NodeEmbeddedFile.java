/*
 * A tree node for a file, labelled with the file's name only, not its path.
 */
package MuSIC;

import java.io.File;

// A file loaded into the project, shown by its name.
public class NodeEmbeddedFile extends MuSICGraphicTreeNode {
    public NodeEmbeddedFile(File file) {
        super(file.getName());
    }
}
