/*
 * A label that paints a white-to-light-blue gradient behind its text and icon. With HORIZONTAL the
 * colour changes from left to right, and with VERTICAL from top to bottom. Any other orientation
 * value falls to the horizontal case.
 */
package MuSIC;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A prompt's text and icon on a gradient. orientation is SwingConstants.HORIZONTAL (0, left to
 * right) or VERTICAL (1, top to bottom).
 */
public class GradientPrompt extends JLabel {
    private final int orientation;

    public GradientPrompt(String text, ImageIcon icon, int orientation) {
        super(text, icon, SwingConstants.LEADING);
        this.orientation = orientation;
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    protected void paintComponent(Graphics g) {
        boolean vertical = orientation == SwingConstants.VERTICAL;
        Graphics2D g2 = (Graphics2D) g;
        // The far colour sits at the right edge for a horizontal gradient and at the bottom edge
        // for a vertical one, so the gradient always fills the whole label.
        g2.setPaint(new GradientPaint(0, 0, Color.WHITE, vertical ? 0 : getWidth(),
                vertical ? getHeight() : 0, new Color(200, 220, 255)));
        g2.fillRect(0, 0, getWidth(), getHeight());
        // Called after the fill, so the text and icon are drawn on top. A JLabel is not opaque by
        // default, so super paints no background over the gradient.
        super.paintComponent(g);
    }
}
