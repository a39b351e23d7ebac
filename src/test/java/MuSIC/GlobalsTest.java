/*
 * Tests `Globals` outside the alignment editor: loading a GenBank reference into a newly created
 * main form, undo and redo of the replaced reference folder, error logging and extension checks,
 * the open-file dialog path, plug-in discovery from a jar, and small helpers. It reuses `Editor`'s
 * `find`, `menuItem`, `onEdt` and `waitFor`, and `TestFiles` writes the inputs into temp
 * directories.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JTextPane;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

// Loading a reference, the plug-ins and the helpers, through Globals.
class GlobalsTest {

    static String log() throws Exception {
        ArrayList<JTextPane> panes = new ArrayList<>();
        // The log is the first text pane in the status frame.
        Editor.find(Globals.frmStatus.getContentPane(), JTextPane.class, panes);
        return Editor.onEdt(() -> panes.get(0).getText());
    }

    // an item of the main window's menus, clicked on the event thread
    static void mainMenu(String text) {
        Editor.menuItem(Globals.mainForm.getJMenuBar().getSubElements(), text).doClick();
    }

    @Test
    void loadReferenceReplacesTheFolderAndUndoes() throws Exception {
        Editor.onEdt(() -> Globals.mainForm = new FrmMain());
        File dir = Files.createTempDirectory("music").toFile();
        File gb = TestFiles.genBank(dir, "ref.gb");
        NodeFolder oldFolder = TreeNodes.nodeRefFolder;
        Editor.onEdt(() -> Globals.loadGBRef(gb));
        assertEquals("pTest", TreeNodes.nodeRefSeq.getText());
        assertEquals(TestFiles.REF, TreeNodes.nodeRefSeq.getSequence());
        // source is skipped; the label wins over the product, the gene names the other
        assertEquals(2, TreeNodes.nodeROIFolder.getChildCount());
        NodeROI geneA = (NodeROI) TreeNodes.nodeROIFolder.getChildAt(0);
        assertEquals("geneA", geneA.getText());
        assertEquals(Color.RED, geneA.roi.getColor());
        assertEquals(5, geneA.roi.getStart());
        assertEquals("siteB", TreeNodes.nodeROIFolder.getChildAt(1).toString());
        // The new reference folder is the project's second child.
        assertSame(TreeNodes.nodeRefFolder, TreeNodes.nodeProject.getChildAt(1));
        assertEquals("ref.gb", TreeNodes.nodeEFiles.getLastChild().toString());
        assertTrue(TreeNodes.nodeProject.isChanged());

        NodeFolder newFolder = TreeNodes.nodeRefFolder;
        // Undo must restore the very same old folder object, empty the external-file list and
        // clear the changed flag; Redo must put back the same new folder.
        Editor.onEdt(() -> mainMenu("Undo"));
        assertSame(oldFolder, TreeNodes.nodeRefFolder);
        assertSame(oldFolder, TreeNodes.nodeProject.getChildAt(1));
        assertEquals(0, TreeNodes.nodeEFiles.getChildCount());
        assertFalse(TreeNodes.nodeProject.isChanged());
        Editor.onEdt(() -> mainMenu("Redo"));
        assertSame(newFolder, TreeNodes.nodeRefFolder);
        assertEquals(1, TreeNodes.nodeEFiles.getChildCount());

        // an empty sequence is logged; an unknown extension does nothing
        File bad = TestFiles.write(dir, "bad.gbk", "LOCUS       empty\nORIGIN\n//\n".getBytes());
        // A file with an empty sequence is logged and shows the status frame; a ".txt" file leaves
        // the folder as it was.
        Editor.onEdt(() -> Globals.loadGBRef(bad));
        assertTrue(log().contains("Genbank format could not be parsed for bad.gbk"));
        assertTrue(Globals.frmStatus.isShowing());
        File other = TestFiles.genBank(dir, "ref.txt");
        Editor.onEdt(() -> Globals.loadGBRef(other));
        assertSame(newFolder, TreeNodes.nodeRefFolder);

        // File > Load Reference... asks for one in the open dialog
        File ape = TestFiles.genBank(dir, "other.ape");
        // The open dialog is modal, so the menu click is queued and this thread waits for the
        // dialog, picks the file and approves it, then waits until the folder object is replaced.
        EventQueue.invokeLater(() -> mainMenu("Load Reference..."));
        Editor.waitFor(() -> MuSICFileDialogs.gbOpenDlg.isShowing());
        Editor.onEdt(() -> {
            MuSICFileDialogs.gbOpenDlg.setSelectedFile(ape);
            MuSICFileDialogs.gbOpenDlg.approveSelection();
        });
        Editor.waitFor(() -> TreeNodes.nodeRefFolder != newFolder);
        assertEquals("other.ape", TreeNodes.nodeEFiles.getLastChild().toString());

        // regions without a name are numbered in the new folder
        File unnamed = TestFiles.write(dir, "unnamed.gb", ("LOCUS       pNone\nFEATURES             Location/Qualifiers\n"
                + "     misc_feature    5..20\n                     /label=\"\"\n"
                + "     misc_feature    30..45\n                     /label=\"\"\n"
                + "ORIGIN\n        1 " + TestFiles.REF + "\n//\n").getBytes());
        Editor.onEdt(() -> Globals.loadGBRef(unnamed));
        assertEquals("ROI 1", TreeNodes.nodeROIFolder.getChildAt(0).toString());
        assertEquals("ROI 2", TreeNodes.nodeROIFolder.getChildAt(1).toString());
    }

    // two plug-ins in a jar of Plugins/Tools, declared in the wrong order, come out ordered by key
    @Test
    void pluginsLoadFromToolsFolderOrderedByKey() throws Exception {
        File tools = new File("Plugins/Tools");
        // `Plugins/Tools` is relative to the working directory; emptying it first makes the
        // plug-in list start empty.
        if (tools.exists()) for (File f : tools.listFiles()) f.delete();
        Globals.updatePlugins();
        assertFalse(Globals.defaultPlugins.iterator().hasNext());

        File src = Files.createTempDirectory("plugin").toFile();
        for (String name : new String[]{"Beta", "Alpha"}) {
            TestFiles.write(src, name + ".java", ("public class " + name + " implements MuSIC.Plugin {"
                    + " public String getPath() { return \"tools/\"; }"
                    + " public String getFinalPathName() { return \"" + name + "\"; } }").getBytes());
        }
        // Compiles both sources against the test classpath into the temp folder; a return value of
        // 0 means the compiler succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), "-d", src.getPath(),
                new File(src, "Beta.java").getPath(), new File(src, "Alpha.java").getPath()));
        tools.mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(tools, "tools.jar")))) {
            for (String name : new String[]{"Beta", "Alpha"}) {
                jar.putNextEntry(new JarEntry(name + ".class"));
                jar.write(Files.readAllBytes(new File(src, name + ".class").toPath()));
            }
            jar.putNextEntry(new JarEntry("META-INF/services/MuSIC.Plugin"));
            // The service file lists Beta before Alpha, so the sorted result cannot come from file
            // order.
            jar.write("Beta\nAlpha\n".getBytes());
        }
        Globals.updatePlugins();
        // Updating twice must still give exactly two plug-ins, so a repeated update adds no
        // duplicates.
        Globals.updatePlugins();
        List<String> names = new ArrayList<>();
        for (Plugin p : Globals.defaultPlugins) names.add(p.getFinalPathName());
        assertEquals(List.of("Alpha", "Beta"), names);
    }

    @Test
    void helpers() {
        // With `true`, known names gain a leading underscore and a capital, the empty string
        // stands for `EF_Folder`, and an unknown name such as "N12" is returned unchanged; with
        // `false` the underscore is left out, and a node gives its own name.
        assertEquals("_Clones", Globals.parentID("clones", true));
        assertEquals("_EF_Folder", Globals.parentID("", true));
        assertEquals("_Project", Globals.parentID("PROJECT", true));
        assertEquals("Clones", Globals.parentID("_Clones", false));
        assertEquals("EF_Folder", Globals.parentID("", false));
        assertEquals("Project", Globals.parentID(TreeNodes.nodeProject, false));
        assertEquals("N12", Globals.parentID("N12", true));
        // Spaces and tabs are trimmed from one side only.
        assertEquals("a b  ", Globals.lTrim(" \t a b  "));
        assertEquals("  a b", Globals.rTrim("  a b \t\n"));
        assertEquals(1, Globals.booleanToInt(true));
        assertEquals(0, Globals.booleanToInt(false));
        // Any non-zero value counts as true, negatives included.
        assertTrue(Globals.intToBoolean(2) && Globals.intToBoolean(-1));
        assertFalse(Globals.intToBoolean(0));
        // Date, time and build strings must have fixed-width numeric fields.
        assertTrue(Globals.getFormattedDate().matches("\\d{4}/\\d{2}/\\d{2}"));
        assertTrue(Globals.getFormattedTime().matches("\\d{2}:\\d{2}:\\d{2}"));
        assertTrue(Globals.getBuild().matches("\\d{4}-\\d{2}-\\d{2}"), Globals.getBuild());
    }
}
