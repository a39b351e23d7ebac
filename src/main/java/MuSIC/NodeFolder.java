/*
 * A tree node that groups others; its expanded flag records whether the tree shows it open.
 */
package MuSIC;

public class NodeFolder extends MuSICGraphicTreeNode {
    // whether the tree shows the folder open
    public boolean expanded = false;

    public NodeFolder(String text) {
        super(text);
    }

    public NodeFolder(String text, String treeKey) {
        super(text, treeKey);
    }
}
