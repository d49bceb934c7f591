package com.adventnet.ds.query;

/** Stand-in for the server's query API: a column a select orders by. */
public class SortColumn {

    public final Column column;
    public final boolean ascending;

    public SortColumn(String tableName, String columnName, boolean ascending) {
        this.column = new Column(tableName, columnName);
        this.ascending = ascending;
    }
}
