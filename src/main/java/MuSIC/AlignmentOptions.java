package MuSIC;

// Only constructed by Globals; nothing calls it yet.
public class AlignmentOptions {
}
