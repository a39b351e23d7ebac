/*
 * Plain data copied from a tree ROI node into an alignment. Key is that node's tree key.
 */
package MuSIC;

import java.awt.Color;

// One region of interest of an alignment node: reference bases, or alignment columns once the
// node is adjusted.
public class AlignedROI {
    public String Name = "";
    public int start;
    public int stop;
    public Color color;
    public String Key = "";
    public String parentKey = "";
}
