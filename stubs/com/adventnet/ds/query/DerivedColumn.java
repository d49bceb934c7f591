package com.adventnet.ds.query;

/** Stand-in for the server's query API: the values of a sub-select, used as a criteria value. */
public class DerivedColumn extends Column {

    public final SelectQuery subQuery;

    public DerivedColumn(String name, SelectQuery subQuery) {
        super(null, name);
        this.subQuery = subQuery;
    }
}
