/*
 * A tree node with a display text, an optional icon and a bold flag, which MuSICTree's renderer
 * reads. Every node registers itself under its key in TreeNodes.nodeKeys while it is being
 * constructed. Other data, such as AlignedSequence.Key and AlignedROI.Key, stores that key to find
 * the node again. Keys from the one-argument constructor come from a static counter.
 */
package MuSIC;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the project tree: its text, icon and boldness, and a unique key under which it is
 * registered in TreeNodes.nodeKeys.
 */
public class MuSICGraphicTreeNode extends DefaultMutableTreeNode {
    /**
     * Shared by all nodes in the process and never reset.
     */
    private static int lastKey = 0;

    private final String treeKey;
    private String text;
    public Icon icon;
    public boolean textBold = false;

    public MuSICGraphicTreeNode(String text) {
        // The pre-increment makes the first generated key "N1", then "N2" and so on.
        this(text, "N" + (++lastKey));
    }

    public MuSICGraphicTreeNode(String text, String treeKey) {
        this.text = text;
        this.treeKey = treeKey;
        // The registry receives this node before any subclass constructor body has run.
        TreeNodes.nodeKeys.put(treeKey, this);
    }

    public String getTreeKey() {
        return treeKey;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    // the icon the tree shows; null leaves the tree's own
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return getText();
    }
}
