package paint.handle;

/**
 * A connection point; DraggableText has none.
 */
public final class Anchor {
}
