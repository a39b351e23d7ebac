/*
 * A help window whose HTML page is loaded by callers through editorPane.
 */
package MuSIC;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

// A window that shows a help page in HTML.
public class FrmHelp extends JFrame {
    /**
     * Public so callers can set the page's text or address after construction.
     */
    public final JEditorPane editorPane = new JEditorPane("text/html", "");

    public FrmHelp() {
        editorPane.setEditable(false);
        add(new JScrollPane(editorPane));
        setSize(700, 500);
    }
}
