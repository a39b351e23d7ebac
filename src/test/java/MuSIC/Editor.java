/*
 * Drives the running alignment editor from test code. `start` runs the program's `main` on a
 * generated GenBank reference, a FASTA file and optional ABI reads in a fresh temp directory,
 * waits for the first editor window, then `attach` binds the static fields to it. Every other
 * helper reads those static fields, so `start` or `attach` must run before `key`, `click`, `menu`,
 * `rows` or `status`. Input is dispatched on the event dispatch thread through `onEdt`, and each
 * helper ends with `sync`, so the handlers' queued work has run before the caller asserts.
 */
package MuSIC;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import ScrollPanels.ExtendedScrollPanel;

/**
 * Starts the program as a user does, on a reference and reads the test writes, and drives the
 * alignment editor through its keys, mouse, menus and popup.
 */
class Editor {
    static File dir;
    static FrmAlignView frame;
    static NodeAlignment node;
    /**
     * First `ExtendedScrollPanel` in depth-first component order; `seqs` is the second, so both
     * depend on the frame's child order.
     */
    static ExtendedScrollPanel names;
    static ExtendedScrollPanel seqs;

    /**
     * Arguments go in a fixed order: the reference path, then the FASTA file, then one ABI file
     * per extra name.
     */
    static void start(String... extra) throws Exception {
        dir = Files.createTempDirectory("music").toFile();
        ArrayList<String> args = new ArrayList<>();
        args.add(TestFiles.genBank(dir, "ref.gb").getPath());
        args.add(TestFiles.fasta(dir).getPath());
        for (String name : extra) args.add(TestFiles.abi(dir, name, TestFiles.ABI_BASES).getPath());
        FrmAlignView.main(args.toArray(new String[0]));
        // Polls for up to 10 s until an editor is registered and showing, so `attach` never reads
        // an empty list.
        waitFor(() -> !Globals.alignmentEditors.isEmpty() && Globals.alignmentEditors.get(0).isShowing());
        attach(Globals.alignmentEditors.get(0));
    }

    // puts the alignment back as the start made it, and opens it in the editor again
    static void reset() throws Exception {
        // Rebuilds an alignment from every read under `nodeClones` and copies its fields into the
        // existing node, so the node object that tests and the tree hold stays the same.
        onEdt(() -> {
            ArrayList<NodeSeq> reads = new ArrayList<>();
            // Only `NodeSeq` children count; the `NodeAlignment` itself is also a child here,
            // which is how `attach` finds it.
            for (int x = 0; x < TreeNodes.nodeClones.getChildCount(); x++)
                if (TreeNodes.nodeClones.getChildAt(x) instanceof NodeSeq) reads.add((NodeSeq) TreeNodes.nodeClones.getChildAt(x));
            NodeAlignment fresh = new NodeAlignment("Alignment", TreeNodes.nodeRefSeq, TreeNodes.nodeROIFolder, reads);
            node.aRef = fresh.aRef;
            node.alignedItems.clear();
            node.alignedItems.addAll(fresh.alignedItems);
            node.alignedROIs.clear();
            node.alignedROIs.addAll(fresh.alignedROIs);
            node.isAdjusted = false;
            frame.loadAlignment(node);
        });
        // loadAlignment moves the bars back without telling the view; Home and Ctrl+Home do
        key(KeyEvent.VK_HOME);
        key(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK);
    }

    // drives the given editor from now on
    static void attach(FrmAlignView editor) throws Exception {
        frame = editor;
        // Takes the first `NodeAlignment` under `nodeClones`; if there is none, `node` is null and
        // later helpers fail on it.
        node = onEdt(() -> {
            for (int x = 0; x < TreeNodes.nodeClones.getChildCount(); x++)
                if (TreeNodes.nodeClones.getChildAt(x) instanceof NodeAlignment)
                    return (NodeAlignment) TreeNodes.nodeClones.getChildAt(x);
            return null;
        });
        ArrayList<ExtendedScrollPanel> panels = new ArrayList<>();
        find(frame, ExtendedScrollPanel.class, panels);
        names = panels.get(0);
        seqs = panels.get(1);
        // Keys are dispatched straight to this panel, but the editor must own focus first; after
        // focus arrives, a fixed 300 ms pause and a `sync` let the events still pending run.
        onEdt(() -> seqs.displayPanel.requestFocusInWindow());
        waitFor(() -> seqs.displayPanel.isFocusOwner());
        Thread.sleep(300);
        sync();
    }

    /**
     * Pre-order and recursive: a matching container is added and still searched, so nested matches
     * are found after their parent.
     */
    static <T> void find(Container c, Class<T> type, ArrayList<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container) child, type, found);
        }
    }

    static void key(int code) throws Exception {
        key(code, 0);
    }

    // presses and releases a key on the focused sequence panel
    static void key(int code, int modifiers) throws Exception {
        JPanel p = seqs.displayPanel;
        onEdt(() -> {
            // Only printable ASCII with no modifier gets a key char, e.g. `VK_G` (0x47) becomes
            // 'G', while Ctrl+G gets `CHAR_UNDEFINED`; no `KEY_TYPED` event is sent, only pressed
            // and released.
            char c = code >= 0x20 && code < 0x7F && modifiers == 0 ? (char) code : KeyEvent.CHAR_UNDEFINED;
            p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, c));
            p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, c));
        });
        sync();
    }

    static void type(String text) throws Exception {
        // Each character is used as its own key code, which matches the `VK_` codes for uppercase
        // letters and digits; a lowercase letter would press a different key.
        for (char c : text.toCharArray()) key(c == '-' ? KeyEvent.VK_MINUS : c);
    }

    // presses, releases and clicks the mouse on a cell: row 0 is the reference
    static void click(int column, int row, int button, int clicks) throws Exception {
        JPanel p = seqs.displayPanel;
        // Aims 2 pixels inside the cell, e.g. column 12 with a font width of 8 gives x = 11 * 8 +
        // 2 = 90; columns are 1-based and rows 0-based.
        int x = (column - 1) * seqs.fontWidth() + 2;
        int y = row * seqs.fontHeight() + 2;
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        onEdt(() -> {
            long now = System.currentTimeMillis();
            // The popup-trigger flag is set on both press and release for the right button, so a
            // handler that checks either event sees it.
            p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, now, mask, x, y, clicks, button == MouseEvent.BUTTON3, button));
            p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, now, 0, x, y, clicks, button == MouseEvent.BUTTON3, button));
            p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, now, 0, x, y, clicks, false, button));
        });
        sync();
    }

    static void menu(String text) throws Exception {
        JMenuItem item = onEdt(() -> menuItem(frame.getJMenuBar().getSubElements(), text));
        // Fails at once when no item has that exact text, instead of clicking nothing.
        if (item == null) throw new AssertionError("no menu item " + text);
        onEdt(() -> item.doClick());
        sync();
    }

    /**
     * Depth-first search where the first match wins; `JMenu` is skipped because a submenu is also
     * a `JMenuItem` and would otherwise match its own title.
     */
    static JMenuItem menuItem(MenuElement[] elements, String text) {
        for (MenuElement e : elements) {
            if (e instanceof JMenuItem && !(e instanceof JMenu) && text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = menuItem(e.getSubElements(), text);
            if (found != null) return found;
        }
        return null;
    }

    // for actions run with answer(): the same, without waiting
    static void menu0(String text) {
        menuItem(frame.getJMenuBar().getSubElements(), text).doClick();
    }

    // the rows as Ctrl+S saves them into the alignment node, reference first
    static String[] rows() throws Exception {
        // Ctrl+S first makes the editor write its rows into the node, so the arrays read below are
        // current.
        key(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        return onEdt(() -> {
            String[] rows = new String[node.alignedItems.size() + 1];
            rows[0] = node.aRef;
            for (int x = 0; x < node.alignedItems.size(); x++) rows[x + 1] = node.alignedItems.get(x).aSeq;
            return rows;
        });
    }

    static String[] names() throws Exception {
        // Called only for its Ctrl+S, so the names come from the order just saved.
        rows();
        return onEdt(() -> node.alignedItems.stream().map(s -> s.Name).toArray(String[]::new));
    }

    // the status texts: the names panel's "Bp: n" label, the ruler and the ROI status line
    static String label(ExtendedScrollPanel panel) throws Exception {
        // Assumes the panel's first child is the status `JLabel`.
        return onEdt(() -> ((JLabel) panel.getComponent(0)).getText());
    }

    static String status() throws Exception {
        ArrayList<ScrollPanels.StatusLabel> found = new ArrayList<>();
        find(frame.getContentPane(), ScrollPanels.StatusLabel.class, found);
        return onEdt(() -> found.get(0).getText());
    }

    // runs an action that opens a modal dialog, then answers it: text for an input, and a button
    static void answer(Runnable action, String text, String button) throws Exception {
        // `invokeLater` lets the modal dialog block the event thread without blocking this thread,
        // which then polls; if several dialogs show, the last in `getWindows` order is used.
        EventQueue.invokeLater(action);
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) dialog.set((JDialog) w);
            return dialog.get() != null;
        });
        onEdt(() -> {
            if (text != null) {
                ArrayList<JTextField> fields = new ArrayList<>();
                find(dialog.get().getContentPane(), JTextField.class, fields);
                // The answer goes into the first text field found in the dialog.
                fields.get(0).setText(text);
            }
            ArrayList<AbstractButton> buttons = new ArrayList<>();
            find(dialog.get().getContentPane(), AbstractButton.class, buttons);
            // Clicks every button with that text; if none matches, nothing is clicked and the wait
            // below times out.
            for (AbstractButton b : buttons) if (b.getText().equals(button)) b.doClick();
        });
        waitFor(() -> !dialog.get().isShowing());
        sync();
    }

    static void sync() throws Exception {
        // Returns only after every event queued before it has been handled.
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * A checked or runtime exception from the call is rethrown on the caller's thread instead of
     * being reported only on the event thread.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    static void onEdt(Runnable run) throws Exception {
        EventQueue.invokeAndWait(run);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once; otherwise it is retried every 50 ms until 10 s have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
