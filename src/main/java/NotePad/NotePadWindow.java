package NotePad;

// Only named by Globals; nothing calls it yet.
public class NotePadWindow {
}
