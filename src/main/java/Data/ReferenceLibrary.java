package Data;

// Only constructed by Globals; nothing calls it yet.
public class ReferenceLibrary {
}
