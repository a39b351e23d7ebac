package Renderers;

// Only named by Globals; nothing calls it yet.
public class BasicGradientRenderer {
}
