package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's persistence API: rows by table, names case-insensitive. A DataObject read by a
 * select also knows which rows each result row held, and which rows were added to it since.
 */
public class DataObject {

    private final Map<String, List<Row>> tableRows = new LinkedHashMap<>();
    private final List<Map<String, Row>> resultRows = new ArrayList<>();
    final List<Row> addedRows = new ArrayList<>();

    /** Keeps the row unless an equal one is held already; returns the one held. */
    private Row put(Row row) {
        List<Row> rows = tableRows.computeIfAbsent(row.tableName.toUpperCase(), name -> new ArrayList<>());
        int index = rows.indexOf(row);
        if (index != -1) {
            return rows.get(index);
        }
        rows.add(row);
        return row;
    }

    /** A result row of a select: its rows by table name in upper case. */
    void addResultRow(Map<String, Row> resultRow) {
        resultRow.replaceAll((tableName, row) -> put(row));
        resultRows.add(resultRow);
    }

    public void addRow(Row row) {
        put(row);
        addedRows.add(row);
    }

    private List<Row> rows(String tableName) {
        return tableRows.getOrDefault(tableName.toUpperCase(), Collections.emptyList());
    }

    public Iterator<Row> getRows(String tableName) {
        return rows(tableName).iterator();
    }

    /** The rows that match the criteria: each column equal to its value. */
    public Iterator<Row> getRows(String tableName, Criteria criteria) {
        List<Row> matching = new ArrayList<>();
        for (Row row : rows(tableName)) {
            if (matches(row, criteria)) {
                matching.add(row);
            }
        }
        return matching.iterator();
    }

    private static boolean matches(Row row, Criteria criteria) {
        if (!String.valueOf(row.get(criteria.column.columnName)).equals(String.valueOf(criteria.value))) {
            return false;
        }
        for (Criteria andCriteria : criteria.andCriteria) {
            if (!matches(row, andCriteria)) {
                return false;
            }
        }
        return true;
    }

    public Row getRow(String tableName) {
        List<Row> rows = rows(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row of the table that was read in the same result row as the given row. */
    public Row getRow(String tableName, Row row) {
        for (Map<String, Row> resultRow : resultRows) {
            Row joined = resultRow.get(tableName.toUpperCase());
            if (joined != null && resultRow.values().stream().anyMatch(held -> held == row)) {
                return joined;
            }
        }
        return null;
    }

    public Row getFirstRow(String tableName) throws Exception {
        Row row = getRow(tableName);
        if (row == null) {
            throw new Exception("No row of " + tableName);
        }
        return row;
    }

    public Object getFirstValue(String tableName, String columnName) throws Exception {
        return getFirstRow(tableName).get(columnName);
    }

    public boolean isEmpty() {
        return tableRows.isEmpty();
    }

    public void merge(DataObject dataObject) {
        for (List<Row> rows : dataObject.tableRows.values()) {
            rows.forEach(this::put);
        }
        resultRows.addAll(dataObject.resultRows);
        addedRows.addAll(dataObject.addedRows);
    }

    @Override
    public Object clone() {
        DataObject copy = new DataObject();
        copy.merge(this);
        return copy;
    }

    @Override
    public String toString() {
        return tableRows.toString();
    }
}
