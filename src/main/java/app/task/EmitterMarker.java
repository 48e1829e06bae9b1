/*
 * Empty generic interface that declares no methods and only carries a type.
 */
package app.task;

public interface EmitterMarker<T> {
}
