package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the server's persistence API: a row of a table, column names case-insensitive. */
public class Row {

    final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public void set(String columnName, Object value) {
        values.put(columnName.toUpperCase(), value);
    }

    public Object get(String columnName) {
        return values.get(columnName.toUpperCase());
    }

    /** The value as the row was read: rows read here are not changed afterwards. */
    public Object getOriginalValue(String columnName) {
        return get(columnName);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Row && ((Row) obj).tableName.equalsIgnoreCase(tableName) && ((Row) obj).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
