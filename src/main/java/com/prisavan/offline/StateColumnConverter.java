/*
 * Stores a DownloadState as the integer from getValue and rebuilds it with fromValue when reading,
 * so the database declares the column as INTEGER.
 */
package com.prisavan.offline;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class StateColumnConverter implements ColumnConverter<DownloadState> {
    @Override
    public Object fieldValue2DbValue(DownloadState fieldValue) {
        return fieldValue.getValue();
    }

    @Override
    public DownloadState getFieldValue(Cursor cursor, int index) {
        return DownloadState.fromValue(cursor.getInt(index));
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
