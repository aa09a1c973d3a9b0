/*
 * Declares a generic interface with no methods whose only member is an empty nested marker
 * interface.
 */
package unnamed;

public interface ResultHolder<R> {
  interface Marker {
  }
}
