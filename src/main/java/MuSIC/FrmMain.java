/*
 * Builds the main window around the shared project tree held in TreeNodes. A double-click on an
 * alignment node goes to openEditor, which creates the node's editor the first time and reuses it
 * after that. The menus hand their work to Globals: loadGBRef opens a reference, and the shared
 * undoManager undoes and redoes. Constructing this window also sets Globals.icon and
 * Globals.promptIcon, so anything that reads them must run after it is built.
 */
package MuSIC;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * The main window: the project tree. Double-clicking an alignment opens its editor, or brings the
 * open one to the front. Its menus load another reference and undo or redo the project's edits.
 */
public class FrmMain extends JFrame {

    public FrmMain() {
        setTitle(Globals.APPNAME);
        // The same icon object is also used as the prompt icon.
        Globals.icon = new ImageIcon(getClass().getResource("/images16/MuSIC.png"));
        Globals.promptIcon = Globals.icon;
        setIconImage(Globals.icon.getImage());
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        add(new JScrollPane(TreeNodes.tree));
        TreeNodes.tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = TreeNodes.tree.getPathForLocation(e.getX(), e.getY());
                // The path is null when the click falls outside every row, and other node types
                // ignore the double-click.
                if (e.getClickCount() == 2 && path != null && path.getLastPathComponent() instanceof NodeAlignment)
                    openEditor((NodeAlignment) path.getLastPathComponent());
            }
        });
        JMenuBar menuBar = new JMenuBar();
        JMenu mnuFile = new JMenu("File");
        JMenuItem mnuLoadRef = new JMenuItem("Load Reference...");
        mnuLoadRef.addActionListener(e -> Globals.loadGBRef());
        mnuFile.add(mnuLoadRef);
        menuBar.add(mnuFile);
        JMenu mnuEdit = new JMenu("Edit");
        JMenuItem mnuUndo = new JMenuItem("Undo");
        mnuUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
        mnuUndo.addActionListener(e -> Globals.undoManager.undo());
        mnuEdit.add(mnuUndo);
        JMenuItem mnuRedo = new JMenuItem("Redo");
        mnuRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
        mnuRedo.addActionListener(e -> Globals.undoManager.redo());
        mnuEdit.add(mnuRedo);
        menuBar.add(mnuEdit);
        setJMenuBar(menuBar);
        setSize(320, 500);
    }

    void openEditor(NodeAlignment node) {
        // The editor is kept on the node, so a second open shows the same window with its state.
        if (node.editor == null) {
            node.editor = new FrmAlignView(node);
            // Opens beside the main window, to its right.
            node.editor.setLocation(getX() + getWidth(), getY());
        }
        // Needed each time, because an editor that was closed or hidden is reused rather than
        // rebuilt.
        node.editor.setVisible(true);
        node.editor.toFront();
    }
}
