/*
 * The project tree, built on a DefaultTreeModel. A custom renderer shows each node's own icon and
 * boldness, and an expansion listener copies the open or closed state into NodeFolder.expanded, so
 * folder state lives on the nodes. setNodeIcon and setNodeBold change a node and then tell the
 * model, because the renderer only reads the node when a row is repainted. Every node in this tree
 * has to be a MuSICGraphicTreeNode.
 */
package MuSIC;

import Data.LoadedIcon;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

// The project tree: shows each node's text, icon and boldness, and keeps the folders' expanded flags.
public class MuSICTree extends JTree {

    public MuSICTree(MuSICGraphicTreeNode root) {
        super(new DefaultTreeModel(root));
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // The default label settings are applied first: text from toString, selection
                // colours and the default icon. A node's own icon then replaces only that icon.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                // The cast fails with ClassCastException if any node is not a
                // MuSICGraphicTreeNode.
                MuSICGraphicTreeNode node = (MuSICGraphicTreeNode) value;
                if (node.getIcon() != null) setIcon(node.getIcon());
                // A font is derived on every render, so a change to the flag takes effect as soon
                // as the row is repainted.
                setFont(tree.getFont().deriveFont(node.textBold ? Font.BOLD : Font.PLAIN));
                return this;
            }
        });
        addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent e) {
                // Only folders record the state. setExpanded ignores every other node type.
                setExpanded(e.getPath(), true);
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent e) {
                setExpanded(e.getPath(), false);
            }
        });
    }

    private void setExpanded(TreePath path, boolean expanded) {
        if (path.getLastPathComponent() instanceof NodeFolder)
            ((NodeFolder) path.getLastPathComponent()).expanded = expanded;
    }

    public void expandNode(MuSICGraphicTreeNode node) {
        // Built from the node's path from the root, so the node must already be in this tree's
        // model.
        expandPath(new TreePath(node.getPath()));
    }

    public void setNodeIcon(MuSICGraphicTreeNode node, LoadedIcon icon) {
        // The model call makes the tree measure and repaint the row again.
        node.icon = icon;
        ((DefaultTreeModel) getModel()).nodeChanged(node);
    }

    public void setNodeBold(MuSICGraphicTreeNode node, boolean bold) {
        node.textBold = bold;
        ((DefaultTreeModel) getModel()).nodeChanged(node);
    }
}
