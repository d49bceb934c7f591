package com.adventnet.ds.query;

/** Stand-in for the server's query API: a column of a table ("*" for all), or its count. */
public class Column {

    public final String tableName;
    public final String columnName;
    public boolean isCount;
    public String alias;

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public Column count() {
        Column column = new Column(tableName, columnName);
        column.isCount = true;
        return column;
    }

    public void setColumnAlias(String alias) {
        this.alias = alias;
    }
}
