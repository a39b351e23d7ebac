package AppHistory;

// Only constructed by Globals; nothing calls it yet.
public class History {
}
