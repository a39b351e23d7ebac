/*
 * Wraps JOptionPane's confirm dialog with Yes, No and Cancel buttons and no message-type icon.
 */
package JMOptionPanes;

import java.awt.Component;

import javax.swing.JOptionPane;

public class JMOptionPane {
    /**
     * Asks Yes/No/Cancel with the given message, which may be a component. Returns the chosen
     * JOptionPane option, or CLOSED_OPTION when the dialog was closed.
     */
    public static Integer showInputDialog(Component parent, Object message, String title) {
        // The int result is boxed on return, so callers compare it with JOptionPane's option
        // constants.
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
    }
}
