/*
 * Wraps an ROI as a tree node so that the node's text is the ROI's name and its icon a square of
 * the ROI's colour; reading or renaming the node goes straight to the ROI.
 */
package MuSIC;

import SequenceEditorPanels.ROI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

// A region of interest of the reference; its text is the ROI's name, its icon the ROI's colour.
public class NodeROI extends MuSICGraphicTreeNode {
    public final ROI roi;

    public NodeROI(ROI roi) {
        super(roi.getName());
        this.roi = roi;
    }

    @Override
    public String getText() {
        return roi.getName();
    }

    @Override
    public void setText(String text) {
        roi.setName(text);
    }

    public void setROIColor(Color color) {
        roi.setColor(color);
    }

    @Override
    public Icon getIcon() {
        // A new icon on each call; paintIcon reads the colour when it paints, so a setROIColor
        // shows on the next repaint, as a 12-pixel square inset 2 pixels in the 16-pixel box.
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(roi.getColor());
                g.fillRect(x + 2, y + 2, 12, 12);
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }
        };
    }
}
