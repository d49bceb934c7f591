package com.adventnet.ds.query;

/** Stand-in for the server's query API: a select over a table and its joins. */
public interface SelectQuery {

    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    void addSortColumn(SortColumn sortColumn);

    void setGroupByClause(GroupByClause groupByClause);
}
