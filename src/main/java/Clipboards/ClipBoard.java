/*
 * Copies text to the operating system's clipboard, where other programs can paste it.
 */
package Clipboards;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class ClipBoard {
    // puts the text on the system clipboard
    public static void setText(String text) {
        StringSelection selection = new StringSelection(text);
        // The selection is passed as its own clipboard owner, so losing ownership later needs no
        // handling.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
