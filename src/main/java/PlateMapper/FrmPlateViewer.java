package PlateMapper;

// Only named by Globals; nothing calls it yet.
public class FrmPlateViewer {
}
