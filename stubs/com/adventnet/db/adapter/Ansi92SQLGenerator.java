/*
 * Builds SQL text from the fields of SelectQueryImpl and Criteria: columns with COUNT and aliases,
 * joins, WHERE, GROUP BY and ORDER BY. Values are written as literals, with quotes doubled, and
 * '*' becomes '%' in LIKE values.
 */
package com.adventnet.db.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Stand-in for the server's SQL generator: the SQL of a select or a criteria, values as escaped literals. */
public class Ansi92SQLGenerator {

    // indexed by the QueryConstants comparators
    private static final String[] OPERATORS = {" = ", " LIKE ", " IN ", " NOT IN "};

    public String getSQLForSelect(SelectQuery selectQuery) {
        SelectQueryImpl query = (SelectQueryImpl) selectQuery;
        List<String> columns = new ArrayList<>();
        for (Column column : query.selectColumns) {
            String sql = column.isCount ? "COUNT(" + getSQLForColumn(column) + ")" : getSQLForColumn(column);
            columns.add(column.alias != null ? sql + " AS " + column.alias : sql);
        }
        StringBuilder sql = new StringBuilder("SELECT " + String.join(", ", columns) + " FROM " + query.table.tableName);
        for (Join join : query.joins) {
            sql.append(join.joinType == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(join.joinedTable);
            sql.append(" ON ").append(getSQLForCriteria(join.criteria));
        }
        if (query.criteria != null) {
            sql.append(" WHERE ").append(getSQLForCriteria(query.criteria));
        }
        if (query.groupByClause != null) {
            List<String> groupBy = new ArrayList<>();
            for (Column column : query.groupByClause.columns) {
                groupBy.add(getSQLForColumn(column));
            }
            sql.append(" GROUP BY ").append(String.join(", ", groupBy));
        }
        List<String> orderBy = new ArrayList<>();
        for (SortColumn sortColumn : query.sortColumns) {
            orderBy.add(getSQLForColumn(sortColumn.column) + (sortColumn.ascending ? " ASC" : " DESC"));
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", orderBy));
        }
        return sql.toString();
    }

    public String getSQLForCriteria(Criteria criteria) {
        // OPERATORS is indexed by comparator, so a comparator outside 0 to 3 throws.
        String sql = getSQLForColumn(criteria.column) + OPERATORS[criteria.comparator]
                + getSQLForValue(criteria.value, criteria.comparator == QueryConstants.LIKE);
        for (Criteria andCriteria : criteria.andCriteria) {
            sql += " AND " + getSQLForCriteria(andCriteria);
        }
        return sql;
    }

    private String getSQLForColumn(Column column) {
        return column.tableName + "." + column.columnName;
    }

    private String getSQLForValue(Object value, boolean isLike) {
        if (value instanceof DerivedColumn) {
            return "(" + getSQLForSelect(((DerivedColumn) value).subQuery) + ")";
        }
        if (value instanceof Column) {
            return getSQLForColumn((Column) value);
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            List<String> values = new ArrayList<>();
            for (Object item : (Collection) value) {
                values.add(getSQLForValue(item, isLike));
            }
            return "(" + String.join(", ", values) + ")";
        }
        if (value instanceof String) {
            String text = ((String) value).replace("'", "''");
            return "'" + (isLike ? text.replace('*', '%') : text) + "'";
        }
        return String.valueOf(value);
    }
}
