/*
 * Adds an edge sizer to a frame: a 4-pixel strip in the layered pane's palette layer, above the
 * content, that widens or narrows the frame while dragged.
 */
package plaf;

import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;

public class BaseRootPaneUI {
    private static final int SIZER_WIDTH = 4;

    /**
     * Puts a thin sizer along the right edge of the frame: dragging it changes the frame's width.
     * The listener, when not null, also hears the sizer's mouse events.
     */
    public static void addHorizontalSizer(JFrame frame, MouseListener listener) {
        // JComponent is abstract, hence the empty subclass
        JComponent sizer = new JComponent() {
        };
        sizer.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        MouseAdapter drag = new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // e.getX() is relative to the sizer, so subtracting half its width keeps the
                // pointer at the strip's middle: width 800 and a drag to x 10 give 808; the
                // frame's minimum width is the floor
                frame.setSize(Math.max(frame.getMinimumSize().width,
                        frame.getWidth() + e.getX() - SIZER_WIDTH / 2), frame.getHeight());
                frame.validate();
            }
        };
        sizer.addMouseMotionListener(drag);
        if (listener != null) sizer.addMouseListener(listener);
        JLayeredPane layers = frame.getLayeredPane();
        layers.add(sizer, JLayeredPane.PALETTE_LAYER);
        layers.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // placed again on every resize of the layered pane, so the strip follows the right
                // edge at full height
                sizer.setBounds(layers.getWidth() - SIZER_WIDTH, 0, SIZER_WIDTH, layers.getHeight());
            }
        });
    }
}
