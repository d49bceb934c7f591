/*
 * Only stores the table, columns, joins, sorts, criteria and grouping in public fields for the
 * generator.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the server's query API: the select that Ansi92SQLGenerator turns into SQL. */
public class SelectQueryImpl implements SelectQuery {

    public final Table table;
    public final List<Column> selectColumns = new ArrayList<>();
    public final List<Join> joins = new ArrayList<>();
    public final List<SortColumn> sortColumns = new ArrayList<>();
    public Criteria criteria;
    public GroupByClause groupByClause;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupByClause = groupByClause;
    }
}
