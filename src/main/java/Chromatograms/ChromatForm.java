/*
 * Draws a sequencing trace read from an ABI file: the four base traces as lines and the called
 * letters above them, all in one scrollable panel. Reverse-complement display needs no second copy
 * of the data. shownBases, position and sample remap indexes on the fly from the antisense flag.
 * The inner viewer works with indexes into the shown strand, so its highlight must be dropped
 * whenever the strand changes. Its search, paint and scroll all read the outer form's arrays.
 */
package Chromatograms;

import MuSIC.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.biojava.nbio.core.exceptions.CompoundNotFoundException;
import org.biojava.nbio.core.sequence.io.ABITrace;

/**
 * A chromatogram window: the four traces with the called bases at their peaks, on the sense
 * strand or, after setAntisense(true), on the reverse complement.
 */
public class ChromatForm extends JFrame {
    /**
     * Trace sample x is drawn at pixel x * X_SCALE, so a trace of 1000 samples needs a 2000 pixel
     * wide panel.
     */
    private static final int X_SCALE = 2;       // pixels a trace sample
    private static final int BASE_LINE = 20;    // y of the called bases

    // the trace as read, in the order A, C, G, T
    private final int[][] traces;
    private final int[] basePositions;
    private final String bases;
    private boolean antisense = false;

    public final ChromatViewer chromatViewer;

    public ChromatForm(String title, ABITrace trace) {
        setTitle(title);
        try {
            // Index b of this array is the base's place in "ACGT". sample, complement and the
            // colour table depend on that same order.
            traces = new int[][]{trace.getTrace("A"), trace.getTrace("C"), trace.getTrace("G"), trace.getTrace("T")};
            bases = trace.getSequence().getSequenceAsString().toUpperCase();
        } catch (CompoundNotFoundException ex) {
            // BioJava's checked exception is rethrown unchecked, so a trace with an unknown base
            // symbol fails construction.
            throw new IllegalArgumentException(ex);
        }
        // Holds the sample index of each called base's peak, indexed like bases on the sense
        // strand.
        basePositions = trace.getBasecalls();
        chromatViewer = new ChromatViewer();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(new JScrollPane(chromatViewer));
        setSize(800, 300);
    }

    public void setAntisense(boolean antisense) {
        this.antisense = antisense;
        // The highlight holds indexes into the strand shown before the switch, so it is cleared
        // rather than left pointing at other bases.
        chromatViewer.highlightStart = chromatViewer.highlightEnd = -1;
        chromatViewer.repaint();
    }

    // the bases of the shown strand
    private String shownBases() {
        if (!antisense) return bases;
        StringBuilder rc = new StringBuilder();
        // Walks the sense bases from last to first, complementing each, so index 0 of the result
        // is the complement of the last sense base.
        for (int x = bases.length() - 1; x >= 0; x--) rc.append(complement(bases.charAt(x)));
        return rc.toString();
    }

    private static char complement(char base) {
        int i = "ACGT".indexOf(base);
        // Maps by position in the two strings, A to T, C to G, G to C and T to A. Any other
        // symbol, such as N, is returned unchanged.
        return i < 0 ? base : "TGCA".charAt(i);
    }

    // the sample at which base i of the shown strand peaks
    private int position(int i) {
        int last = traces[0].length - 1;
        // On the antisense strand both the base order and the sample axis are reversed. With 1000
        // samples (last 999) and peaks [10, 20, 30], shown base 0 peaks at 999 - 30 = 969.
        return antisense ? last - basePositions[basePositions.length - 1 - i] : basePositions[i];
    }

    // the shown trace of base b (0 to 3 for A, C, G, T): on the other strand, the complement's, reversed
    private int sample(int b, int x) {
        // On the antisense strand base b is drawn from trace 3 - b, its complement, read from the
        // end. Shown A at sample 0 is the T trace's last sample.
        return antisense ? traces[3 - b][traces[3 - b].length - 1 - x] : traces[b][x];
    }

    public class ChromatViewer extends JPanel {
        int highlightStart = -1;
        int highlightEnd = -1;

        ChromatViewer() {
            setBackground(Color.WHITE);
            // The panel is as wide as the whole trace, so the scroll pane scrolls through it
            // horizontally.
            setPreferredSize(new Dimension(traces[0].length * X_SCALE, 240));
        }

        /**
         * Finds the bases, ignoring case, on the shown strand; scrolls them into view and
         * highlights them. Returns the index of the first base found, or -1.
         */
        public int goToFirstMatch(String query) {
            // Both the query and the shown bases are upper case here, so the match ignores case.
            int index = shownBases().indexOf(query.toUpperCase());
            highlightStart = index;
            // highlightEnd is one past the last matched base. A query of 3 bases found at 10
            // highlights bases 10 to 12.
            highlightEnd = index < 0 ? -1 : index + query.length();
            if (index >= 0) scrollRectToVisible(highlightRect());
            repaint();
            return index;
        }

        private Rectangle highlightRect() {
            // The box reaches from 5 pixels before the first highlighted peak to 5 pixels after
            // the last one.
            int x0 = position(highlightStart) * X_SCALE - 5;
            int x1 = position(highlightEnd - 1) * X_SCALE + 5;
            return new Rectangle(x0, 0, x1 - x0, getHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (highlightStart >= 0) {
                g.setColor(Color.YELLOW);
                Rectangle r = highlightRect();
                g.fillRect(r.x, r.y, r.width, r.height);
            }
            // Starting at 1 keeps the divisor non-zero when every sample is 0. All four traces
            // share one scale so their heights can be compared.
            int max = 1;
            for (int[] trace : traces) for (int v : trace) max = Math.max(max, v);
            int top = BASE_LINE + 10;
            // The traces use the height below the letter row, minus a 5 pixel bottom margin.
            int span = getHeight() - top - 5;
            Color[] colors = {Globals.colorA, Globals.colorC, Globals.colorG, Globals.colorT};
            for (int b = 0; b < 4; b++) {
                g.setColor(colors[b]);
                for (int x = 1; x < traces[b].length; x++) {
                    // A sample equal to max reaches the top of the span, and 0 lies on the bottom
                    // margin. Because y grows downwards, the value is subtracted from the bottom.
                    g.drawLine((x - 1) * X_SCALE, getHeight() - 5 - sample(b, x - 1) * span / max,
                            x * X_SCALE, getHeight() - 5 - sample(b, x) * span / max);
                }
            }
            g.setFont(new Font("Monospaced", Font.BOLD, 12));
            String shown = shownBases();
            for (int i = 0; i < shown.length(); i++) {
                // A letter outside ACGT, such as N, gives -1 and is drawn in grey.
                int b = "ACGT".indexOf(shown.charAt(i));
                g.setColor(b < 0 ? Color.GRAY : colors[b]);
                g.drawString(shown.substring(i, i + 1), position(i) * X_SCALE - 3, BASE_LINE);
            }
        }
    }
}
