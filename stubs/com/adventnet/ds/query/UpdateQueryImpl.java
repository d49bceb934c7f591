/*
 * Stores the table, update columns in order, and criteria; it runs nothing itself.
 */
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the server's query API: the update that DataAccess runs. */
public class UpdateQueryImpl implements UpdateQuery {

    public final String tableName;
    public final Map<String, Object> updateColumns = new LinkedHashMap<>();
    public Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public void setUpdateColumn(String columnName, Object value) {
        updateColumns.put(columnName, value);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }
}
