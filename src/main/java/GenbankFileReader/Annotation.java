/*
 * Holds one feature's key, location and qualifiers; both readers create these and add them to
 * GenBankFile.features.
 */
package GenbankFileReader;

import java.util.ArrayList;

/**
 * A feature of a sequence file: its key (CDS, gene, source ...), its first and last base
 * (1-based), its strand and its qualifiers.
 */
public class Annotation {
    public String key;
    public int start;
    public int stop;
    /**
     * True for the other strand; start is still the lower coordinate.
     */
    public boolean complement = false;
    /**
     * Keeps qualifiers in file order, and a key may occur more than once.
     */
    public final ArrayList<Qualifier> qualifiers = new ArrayList<>();

    public Annotation(String key, int start, int stop) {
        this.key = key;
        this.start = start;
        this.stop = stop;
    }
}
