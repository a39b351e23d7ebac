/*
 * A plain holder of one region's name, bounds and colour; NodeROI shows it in the tree, and set
 * copies an Annotation's bounds and key.
 */
package SequenceEditorPanels;

import GenbankFileReader.Annotation;

import java.awt.Color;

/**
 * A region of interest on the reference: its name, its first and last base (1-based) and its
 * colour.
 */
public class ROI {
    private String name = "";
    /**
     * start and stop stay 0 until set copies an annotation's, and are kept as given
     */
    private int start = 0;
    private int stop = 0;
    private Color color = Color.CYAN;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // takes the feature's start, stop and key, the key as the name
    public void set(Annotation feature) {
        start = feature.start;
        stop = feature.stop;
        name = feature.key;
    }

    public int getStart() {
        return start;
    }

    public int getStop() {
        return stop;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
