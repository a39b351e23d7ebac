/*
 * A canvas for custom painting with its own scroll bars: subclasses draw in customDisplayPaint,
 * react through the resize and scroll hooks, and drive the bars through hScroll and vScroll, which
 * take long values but keep them in int JScrollBars. Every change of a bar's value, made by the
 * user or by a setter, reaches the matching hook once, except where notify is false. Fonts and
 * mouse listeners set on the panel are passed on to the display panel.
 */
package ScrollPanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A display panel that subclasses paint themselves, with a label above it and two scroll bars
 * whose values are longs. Subclasses override the hooks; by default they do nothing.
 */
public class ExtendedScrollPanel extends JPanel {
    public final JPanel displayPanel;
    public final LongScrollBar hScroll = new LongScrollBar(JScrollBar.HORIZONTAL);
    public final LongScrollBar vScroll = new LongScrollBar(JScrollBar.VERTICAL);
    private final JLabel topLabel = new JLabel(" ");
    private Color thumbOut = Color.GRAY;
    private Color thumbPressed = Color.DARK_GRAY;
    private Color thumbRollOver = Color.LIGHT_GRAY;

    public ExtendedScrollPanel() {
        super(new BorderLayout());
        displayPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // super paints the white background first; the hook then draws over it with the
                // panel's font and the display panel's current size
                super.paintComponent(g);
                g.setFont(ExtendedScrollPanel.this.getFont());
                customDisplayPaint(g, getWidth(), getHeight());
            }
        };
        displayPanel.setBackground(Color.WHITE);
        displayPanel.setPreferredSize(new Dimension(400, 250));
        displayPanel.setFocusable(true);
        // every key reaches the panel's key listeners, Tab included
        displayPanel.setFocusTraversalKeysEnabled(false);
        displayPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // a click gives the display panel the keyboard focus, so its key listeners start
                // hearing keys
                displayPanel.requestFocusInWindow();
            }
        });
        displayPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                displayPanelResized(displayPanel.getWidth(), displayPanel.getHeight());
            }
        });
        add(topLabel, BorderLayout.NORTH);
        add(displayPanel, BorderLayout.CENTER);
        add(hScroll.bar, BorderLayout.SOUTH);
        add(vScroll.bar, BorderLayout.EAST);
    }

    // The panel's mouse listeners hear the display panel, in its coordinates.
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        displayPanel.addMouseListener(l);
    }

    // The label and the display panel use the panel's font.
    @Override
    public void setFont(Font font) {
        // setFont also runs from the superclass constructor, before displayPanel and topLabel are
        // assigned, hence the null test
        super.setFont(font);
        if (displayPanel != null) {
            displayPanel.setFont(font);
            topLabel.setFont(font);
        }
    }

    public void setTopLabelText(String text) {
        // an empty text becomes a space so the label keeps the height of one line; text must not
        // be null
        topLabel.setText(text.isEmpty() ? " " : text);
    }

    public int fontWidth() {
        return getFontMetrics(getFont()).charWidth(' ');
    }

    public int fontHeight() {
        FontMetrics fm = getFontMetrics(getFont());
        // the full line height; e.g. ascent 12, descent 3 and leading 1 give 16 pixels
        return fm.getAscent() + fm.getDescent() + fm.getLeading();
    }

    public void setScrollbarThumbColorOut(Color color) {
        thumbOut = color;
        repaint();
    }

    public void setScrollbarThumbColorPressed(Color color) {
        thumbPressed = color;
        repaint();
    }

    public void setScrollbarThumbColorRollOver(Color color) {
        thumbRollOver = color;
        repaint();
    }

    public void customDisplayPaint(Graphics g, int width, int height) {
    }

    public void displayPanelResized(int width, int height) {
    }

    public void hScrollValueChanged(long newValue) {
    }

    public void vScrollValueChanged(long newValue) {
    }

    /**
     * A scroll bar whose value runs from its minimum to its maximum, both included; values set
     * outside that range are clamped.
     */
    public class LongScrollBar {
        final JScrollBar bar;
        private boolean settingValue = false;
        private long lastValue = 0;

        LongScrollBar(int orientation) {
            // value 0, extent 1 and range 0 to 1: until setMaximum is called the only value is 0
            bar = new JScrollBar(orientation, 0, 1, 0, 1);
            bar.setUI(new ThumbUI());
            // a move of the bar by the user is reported like one made by code
            bar.addAdjustmentListener(e -> {
                // settingValue mutes the events caused by this class's own setters; lastValue
                // stops a repeated event with an unchanged value from reaching the hook twice
                if (!settingValue && getValue() != lastValue) report();
            });
        }

        public long getValue() {
            return bar.getValue();
        }

        public long getMinimum() {
            return bar.getMinimum();
        }

        public long getMaximum() {
            // the bar's maximum includes the visible amount the thumb covers; subtracting it gives
            // the largest value the bar can reach
            return bar.getMaximum() - bar.getVisibleAmount();
        }

        public void setValue(long value) {
            setValue(value, true);
        }

        // notify false moves the bar without calling the value-changed hook
        public void setValue(long value, boolean notify) {
            // e.g. with minimum 0 and maximum 500, setValue(700) gives 500 and setValue(-3) gives
            // 0
            value = Math.max(getMinimum(), Math.min(getMaximum(), value));
            settingValue = true;
            bar.setValue((int) value);
            settingValue = false;
            // with notify the hook is called even when the value did not change; without it only
            // lastValue follows, so the next user move is compared with the new value
            if (notify) report();
            else lastValue = getValue();
        }

        // a value below the new minimum is clamped without calling the hook
        public void setMinimum(long minimum) {
            settingValue = true;
            // JScrollBar pulls the value up to the new minimum itself; lastValue takes that value
            // so it is not reported later
            bar.setMinimum((int) minimum);
            settingValue = false;
            lastValue = getValue();
        }

        public void setMaximum(long maximum) {
            setMaximum(maximum, true);
        }

        // A value past the new maximum is clamped; notify tells whether that is reported.
        public void setMaximum(long maximum, boolean notify) {
            settingValue = true;
            // the visible amount is added back so that getMaximum returns the value given, and a
            // maximum below the minimum is raised to it; e.g. extent 1 and setMaximum(500) make
            // the bar's maximum 501
            bar.setMaximum((int) Math.max(maximum, getMinimum()) + bar.getVisibleAmount());
            settingValue = false;
            // only a value moved by the clamp is reported
            if (notify && getValue() != lastValue) report();
            else lastValue = getValue();
        }

        public void setBlockIncrement(int increment) {
            // at least 1, so a click in the track always moves the bar
            bar.setBlockIncrement(Math.max(1, increment));
        }

        private void report() {
            // lastValue is set before the hook runs, so the listener compares later events with
            // the value just reported
            lastValue = getValue();
            if (bar.getOrientation() == JScrollBar.HORIZONTAL) hScrollValueChanged(lastValue);
            else vScrollValueChanged(lastValue);
        }
    }

    // paints the thumb in the colour of its state
    private class ThumbUI extends BasicScrollBarUI {
        @Override
        protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
            // nothing is drawn for an empty thumb rectangle or a disabled bar; a dragged thumb
            // takes the pressed colour ahead of the roll-over one
            if (r.isEmpty() || !scrollbar.isEnabled()) return;
            g.setColor(isDragging ? thumbPressed : isThumbRollover() ? thumbRollOver : thumbOut);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
    }
}
