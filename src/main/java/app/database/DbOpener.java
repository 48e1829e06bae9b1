package app.database;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Opens an xUtils database for the download stores, which open theirs in a constructor: a
 * database that cannot be opened is a fault of the device, so it is thrown unchecked.
 */
public class DbOpener {

    public static DbManager open(DbManager.DaoConfig config) {
        try {
            return x.getDb(config);
        } catch (DbException e) {
            // The original DbException stays as the cause, and the message names the database.
            throw new IllegalStateException("cannot open database " + config.getDbName(), e);
        }
    }
}
