package StatusBarDialogs;

// Only named by Globals; nothing calls it yet.
public class FrmStatusBar {
}
