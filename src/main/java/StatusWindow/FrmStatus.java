/*
 * A log window: addLog appends coloured, optionally time-stamped entries at the end of a read-only
 * text pane and shows the window every time. A JFrame hides on close by default, so closing keeps
 * the log and the next entry brings the window back.
 */
package StatusWindow;

import java.awt.Color;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

// The status window: a log of what the program did.
public class FrmStatus extends JFrame {
    private final JTextPane logPane = new JTextPane();

    public FrmStatus() {
        setTitle("Status");
        logPane.setEditable(false);
        add(new JScrollPane(logPane));
        setSize(500, 300);
    }

    /**
     * Appends text in the given colour and shows the window. newLine ends the entry with a line
     * break; timeStamp puts the time of day in front of it.
     */
    public void addLog(String text, boolean newLine, boolean timeStamp, Color color) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, color);
        StyledDocument doc = logPane.getStyledDocument();
        // e.g. text Loaded with both flags gives "14:03:07 Loaded" and a line break; without
        // newLine the next entry continues on the same line
        String entry = (timeStamp ? LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss ")) : "")
                + text + (newLine ? "\n" : "");
        try {
            doc.insertString(doc.getLength(), entry, style);
        } catch (BadLocationException ex) {
            // the end of the document is always a valid place
        }
        setVisible(true);
    }
}
