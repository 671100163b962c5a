/*
 * An empty final class in the markers package, with no members.
 */
package markers;

public final class EmptyMarker4 {}
