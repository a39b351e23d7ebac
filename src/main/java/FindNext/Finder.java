/*
 * Removes gap columns once in setSequence, keeping the column of every base in the aligned text,
 * so searches run on plain bases and hits are mapped back to columns. find starts a new search,
 * and findNext resumes after lastHit. The query must be in upper case, as find stores it.
 */
package FindNext;

import java.util.ArrayList;

/**
 * Finds a run of bases in an aligned text, ignoring case and the '-' and ' ' columns in that text.
 * Hits are given as 0-based columns of the aligned text.
 */
public class Finder {
    private String bases = "";
    // column of each base of bases in the aligned text
    private final ArrayList<Integer> columns = new ArrayList<>();
    private String query;
    /**
     * This is an index into bases, not a column. -1 makes the next search start at base 0.
     */
    private int lastHit = -1;

    public void setSequence(String aligned) {
        StringBuilder sb = new StringBuilder();
        columns.clear();
        for (int x = 0; x < aligned.length(); x++) {
            char c = aligned.charAt(x);
            if (c != '-' && c != ' ') {
                sb.append(Character.toUpperCase(c));
                columns.add(x);
            }
        }
        // Example: aligned "a-cg" gives bases "ACG" and columns [0, 2, 3].
        bases = sb.toString();
        // A new sequence invalidates the old hit index, while the query is kept for findNext.
        reset();
    }

    public void reset() {
        lastHit = -1;
    }

    public boolean hasQuery() {
        return query != null;
    }

    public int find(String query) {
        this.query = query.toUpperCase();
        reset();
        return findNext();
    }

    // continues after the last hit
    public int findNext() {
        if (query == null || query.isEmpty()) return -1;
        // Searching from lastHit + 1 allows overlapping hits. "AA" in "AAA" is found at 0 and then
        // at 1. With bases "ACG" and query "CG" the hit is base 1, reported as column 2.
        int hit = bases.indexOf(query, lastHit + 1);
        if (hit < 0) return -1;
        lastHit = hit;
        return columns.get(hit);
    }
}
