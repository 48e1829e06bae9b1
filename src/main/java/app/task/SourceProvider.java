/*
 * Exposes one getter that returns a DataSource of the same element type.
 */
package app.task;

import app.flow.DataSource;

public interface SourceProvider<T> {
    DataSource<T> getSource();
}
