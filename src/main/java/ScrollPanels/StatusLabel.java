/*
 * A label whose timed texts lie over a lasting one: setText(text, ms) shows text until a one-shot
 * timer puts the saved text back.
 */
package ScrollPanels;

import javax.swing.JLabel;
import javax.swing.Timer;

// A status line: a text can be shown for a while, then the previous text comes back.
public class StatusLabel extends JLabel {
    private Timer restoreTimer;
    private String savedText;

    @Override
    public void setText(String text) {
        if (restoreTimer != null && restoreTimer.isRunning()) {
            // a lasting text set during a timed one is the text to come back to
            savedText = text;
        } else {
            super.setText(text);
        }
    }

    // shows text for ms milliseconds, then puts the text from before back
    public void setText(String text, int ms) {
        if (restoreTimer == null) {
            restoreTimer = new Timer(ms, e -> super.setText(savedText));
            restoreTimer.setRepeats(false);
        }
        // the old text is saved only while no timed text is showing; e.g. Ready, then Saved for 2
        // s, then Copied for 1 s half a second later shows Copied for 1 s and then Ready
        if (!restoreTimer.isRunning()) savedText = getText();
        restoreTimer.setInitialDelay(ms);
        restoreTimer.restart();
        super.setText(text);
    }
}
