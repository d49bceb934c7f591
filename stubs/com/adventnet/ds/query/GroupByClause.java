package com.adventnet.ds.query;

import java.util.List;

/** Stand-in for the server's query API: the columns a select groups by. */
public class GroupByClause {

    public final List<Column> columns;

    public GroupByClause(List columns) {
        this.columns = columns;
    }
}
