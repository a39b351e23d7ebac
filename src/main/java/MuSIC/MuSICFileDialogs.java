/*
 * Holds a single shared open dialog for reference files. It is set up once when the class loads,
 * so it keeps its last folder between uses.
 */
package MuSIC;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MuSICFileDialogs {
    // the open dialog for the reference formats that Globals.loadGBRef reads
    public static final JFileChooser gbOpenDlg = new JFileChooser();

    static {
        gbOpenDlg.setDialogTitle("Load a reference");
        // Files are filtered by extension only. The list covers the formats the loaders are given.
        gbOpenDlg.setFileFilter(new FileNameExtensionFilter(
                "GenBank, ApE, SnapGene and Clone Manager files", "gb", "gbk", "ape", "plt", "dna", "cm5"));
    }

    // true when a file was chosen
    public static boolean showOpenGB(Component parent) {
        return gbOpenDlg.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION;
    }
}
