package com.adventnet.ds.query;

/** Stand-in for the server's query API: a table of a query. */
public class Table {

    public final String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }
}
