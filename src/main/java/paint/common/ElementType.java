/*
 * Tags the calls to select and onPathMove with the kind of element or event meant.
 */
package paint.common;

/**
 * Element types, and the commit at the end of a path move.
 */
public enum ElementType {
    TEXT, PATH_MOVE
}
