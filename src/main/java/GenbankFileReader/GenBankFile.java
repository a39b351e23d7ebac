/*
 * Holds a reference's name, sequence and features. loadGBFile builds one from a GenBank flat file
 * in a single pass, with a state machine keyed on the current section keyword. The feature being
 * read and its location text stay open until the next feature or section starts, and only then
 * does setLocation turn the text into coordinates. That flush has to happen before feature is
 * replaced or cleared, and once more after the loop for the last feature. Qualifier quotes are
 * stripped in a final pass, after continuation lines have been joined.
 */
package GenbankFileReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reference read from a file: its name, its sequence and its features. loadGBFile reads the
 * GenBank flat file format, as GenBank, ApE and others write it.
 */
public class GenBankFile {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private final String name;
    /**
     * A builder, so ORIGIN lines can be appended one at a time during parsing.
     */
    private final StringBuilder sequence = new StringBuilder();
    public final ArrayList<Annotation> features = new ArrayList<>();

    public GenBankFile(String name, String sequence) {
        this.name = name;
        this.sequence.append(sequence);
    }

    public String getName() {
        return name;
    }

    public String getSequence() {
        return sequence.toString();
    }

    /**
     * Returns null when the file can't be read or does not start with a LOCUS line. Feature
     * locations keep their first and last base: complement(5..90) is 5 to 90 on the other strand,
     * join(12..30,40..50) is 12 to 50, and the &lt; &gt; marks are ignored.
     */
    public static GenBankFile loadGBFile(File file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException ex) {
            return null;
        }
        // Blank lines are dropped, so the LOCUS test looks at the first line with text.
        lines.removeIf(line -> line.isBlank());
        if (lines.isEmpty() || !lines.get(0).startsWith("LOCUS")) return null;
        String[] locus = lines.get(0).trim().split("\\s+");
        // The second word of the LOCUS line is the name. A bare "LOCUS" line falls back to the
        // file name.
        GenBankFile gb = new GenBankFile(locus.length > 1 ? locus[1] : file.getName(), "");

        String section = "";
        Annotation feature = null;
        StringBuilder location = null;
        Qualifier qualifier = null;
        for (String line : lines) {
            // Section keywords start in column 0, and everything else in the format is indented.
            if (!line.startsWith(" ")) {
                // a new section keyword at the start of the line
                gb.setLocation(feature, location);
                section = line.split("\\s+")[0];
                // With no open feature, indented lines outside FEATURES and ORIGIN are skipped.
                feature = null;
            } else if (section.equals("ORIGIN")) {
                // Keeps only letters, removing the position numbers and spaces of sequence lines
                // such as "  61 acgt acgt".
                gb.sequence.append(line.replaceAll("[^A-Za-z]", ""));
            } else if (section.equals("FEATURES") && line.length() > 5 && line.charAt(5) != ' ') {
                gb.setLocation(feature, location);
                String[] parts = line.trim().split("\\s+", 2);
                // Starts at 0..0, and setLocation fills in the coordinates once the location text
                // is complete.
                feature = new Annotation(parts[0], 0, 0);
                gb.features.add(feature);
                // The location may carry on over further lines, so it is collected before being
                // parsed.
                location = new StringBuilder(parts.length > 1 ? parts[1] : "");
                // Cleared so that the new feature's location continuation lines are not appended
                // to the previous feature's last qualifier.
                qualifier = null;
            } else if (feature != null) {
                String text = line.trim();
                if (text.startsWith("/")) {
                    String[] parts = text.substring(1).split("=", 2);
                    // /note="a b" gives key note and value "a b" with its quotes. A qualifier
                    // without = gets an empty value.
                    qualifier = new Qualifier(parts[0], parts.length > 1 ? parts[1] : "");
                    feature.qualifiers.add(qualifier);
                } else if (qualifier != null) {
                    // a value that runs over several lines
                    qualifier.value += " " + text;
                } else {
                    // Reached only before the feature's first qualifier, so these are wrapped
                    // location lines.
                    location.append(text);
                }
            }
        }
        // Flushes the last feature when the file has no section after FEATURES.
        gb.setLocation(feature, location);
        for (Annotation f : gb.features) {
            for (Qualifier q : f.qualifiers) {
                // Only a value both opening and closing with a quote is stripped. A lone " is left
                // alone.
                if (q.value.length() > 1 && q.value.startsWith("\"") && q.value.endsWith("\""))
                    q.value = q.value.substring(1, q.value.length() - 1);
            }
        }
        return gb;
    }

    // the first and last number of the location give its start and stop
    private void setLocation(Annotation feature, CharSequence location) {
        // Lets callers flush without checking whether a feature is open.
        if (feature == null) return;
        Matcher m = NUMBER.matcher(location);
        while (m.find()) {
            int value = Integer.parseInt(m.group());
            // 0 marks an unset start, so only the first number is taken. Each later number
            // overwrites stop. "join(12..30,40..50)" gives 12 and 50.
            if (feature.start == 0) feature.start = value;
            feature.stop = value;
        }
        // Any mention of complement marks the whole feature as being on the other strand.
        feature.complement = location.toString().contains("complement");
    }
}
