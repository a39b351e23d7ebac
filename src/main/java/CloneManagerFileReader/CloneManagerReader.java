/*
 * Turns a Clone Manager binary file into the same GenBankFile model the GenBank reader produces.
 * It first finds the sequence, name and description by walking backwards over the last three
 * NUL-terminated strings. It then scans every byte before the sequence for feature markers. Any
 * read past the array's end, for example from a truncated record or a string with no NUL, is
 * caught and the whole load returns null.
 */
package CloneManagerFileReader;

import GenbankFileReader.Annotation;
import GenbankFileReader.GenBankFile;
import GenbankFileReader.Qualifier;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a Clone Manager .cm5 file. The format has no public specification; this reads only the
 * parts that are publicly known:
 * - the file starts with the bytes 1A 53 45 53;
 * - each feature record starts with FF FF 00 00, then 4 bytes, the type's characters and a NUL,
 *   4 more bytes, the start and the stop (each a little-endian 16-bit number in a 4-byte field;
 *   a stop below the start means the other strand), 8 bytes, then the short name and the long
 *   name, each ending in a NUL;
 * - the sequence follows the last feature's long name and ends in a NUL;
 * - the file ends with the name and the description, each ending in a NUL.
 */
public class CloneManagerReader {
    /**
     * Compared with the first bytes of the file. A file that does not begin with them is rejected
     * before any parsing.
     */
    private static final byte[] COOKIE = {0x1A, 0x53, 0x45, 0x53};
    private static final byte[] FEATURE = {(byte) 0xFF, (byte) 0xFF, 0, 0};

    // null when the file can't be read or does not start with the cookie
    public static GenBankFile loadCM5File(File file) {
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            return null;
        }
        if (!startsWith(data, 0, COOKIE)) return null;
        try {
            // the last three NUL-terminated strings: sequence, name, description
            int descStart = stringStart(data, data.length - 1);
            int nameStart = stringStart(data, descStart - 1);
            int seqStart = stringStart(data, nameStart - 1);
            GenBankFile gb = new GenBankFile(text(data, nameStart), text(data, seqStart));
            // Every offset between the cookie and the sequence is tested for the marker. After a
            // feature is read, x is moved past it so its name bytes are not scanned.
            for (int x = COOKIE.length; x < seqStart; x++) {
                if (!startsWith(data, x, FEATURE)) continue;
                // Skips the 4 marker bytes and the 4 bytes after them, landing on the type's first
                // character.
                int pos = x + 8;
                String type = text(data, pos);
                // Steps over the type, its NUL and the 4 bytes that follow, landing on the start
                // field.
                pos += type.length() + 1 + 4;
                // The low byte comes first. Bytes 34 12 give 0x1234 = 4660. Only the first 2 bytes
                // of each 4-byte field are read.
                int start = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
                int stop = (data[pos + 4] & 0xFF) | (data[pos + 5] & 0xFF) << 8;
                // Steps over the 4-byte start field, the 4-byte stop field and the 8 bytes that
                // follow, landing on the short name.
                pos += 16;
                String shortName = text(data, pos);
                String longName = text(data, pos + shortName.length() + 1);
                // Start and stop are put in ascending order, and the strand is kept separately in
                // complement.
                Annotation a = new Annotation(type, Math.min(start, stop), Math.max(start, stop));
                a.complement = stop < start;
                a.qualifiers.add(new Qualifier("label", shortName));
                a.qualifiers.add(new Qualifier("product", longName));
                gb.features.add(a);
                // This leaves x on the long name's NUL, and the loop's x++ then moves past it.
                x = pos + shortName.length() + longName.length() + 1;
            }
            return gb;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    private static boolean startsWith(byte[] data, int pos, byte[] prefix) {
        // A prefix running past the end counts as no match, so the scan near the sequence never
        // reads out of range.
        if (pos + prefix.length > data.length) return false;
        for (int x = 0; x < prefix.length; x++) {
            if (data[pos + x] != prefix[x]) return false;
        }
        return true;
    }

    // where the NUL-terminated string ending at the NUL at nulPos starts
    private static int stringStart(byte[] data, int nulPos) {
        // Steps back until the byte before is a NUL or position 0 is reached.
        int start = nulPos;
        while (start > 0 && data[start - 1] != 0) start--;
        return start;
    }

    // the NUL-terminated string at pos
    private static String text(byte[] data, int pos) {
        int end = pos;
        while (data[end] != 0) end++;
        // ISO-8859-1 maps each byte to one char, so every byte value decodes and the string's
        // length equals its byte count. The offset arithmetic in loadCM5File relies on this.
        return new String(data, pos, end - pos, StandardCharsets.ISO_8859_1);
    }
}
