package com.adventnet.persistence;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Stand-in for the server's persistence API: reads and writes rows as SQL through RelationalAPI. */
public class DataAccess {

    public static DataObject constructDataObject() {
        return new DataObject();
    }

    public static DataObject get(String tableName, Criteria criteria) throws SQLException {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /** Splits each result row into a row per table; a LEFT JOIN's all-null part is no row. */
    public static DataObject get(SelectQuery query) throws SQLException {
        DataObject dataObject = new DataObject();
        try (Connection con = RelationalAPI.getInstance().getConnection();
             ResultSet rs = con.createStatement().executeQuery(new Ansi92SQLGenerator().getSQLForSelect(query))) {
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {
                Map<String, Row> resultRow = new LinkedHashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    resultRow.computeIfAbsent(metaData.getTableName(i), Row::new).set(metaData.getColumnName(i), rs.getObject(i));
                }
                resultRow.values().removeIf(row -> row.values.values().stream().allMatch(Objects::isNull));
                dataObject.addResultRow(resultRow);
            }
        }
        return dataObject;
    }

    /** Inserts the rows added to the DataObject. */
    public static void add(DataObject dataObject) throws SQLException {
        for (Row row : dataObject.addedRows) {
            String marks = String.join(", ", Collections.nCopies(row.values.size(), "?"));
            execute("INSERT INTO " + row.tableName + " (" + String.join(", ", row.values.keySet()) + ") VALUES (" + marks + ")",
                    row.values.values());
        }
    }

    /** Inserts the rows added to the DataObject; the rows it was read with are not changed here. */
    public static void update(DataObject dataObject) throws SQLException {
        add(dataObject);
    }

    public static void update(UpdateQuery updateQuery) throws SQLException {
        UpdateQueryImpl query = (UpdateQueryImpl) updateQuery;
        String columns = String.join(" = ?, ", query.updateColumns.keySet()) + " = ?";
        execute("UPDATE " + query.tableName + " SET " + columns + " WHERE " + new Ansi92SQLGenerator().getSQLForCriteria(query.criteria),
                query.updateColumns.values());
    }

    public static void delete(String tableName, Criteria criteria) throws SQLException {
        execute("DELETE FROM " + tableName + " WHERE " + new Ansi92SQLGenerator().getSQLForCriteria(criteria), Collections.emptyList());
    }

    public static void delete(Criteria criteria) throws SQLException {
        delete(criteria.column.tableName, criteria);
    }

    private static void execute(String sql, Collection<Object> values) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = con.prepareStatement(sql)) {
            int index = 1;
            for (Object value : values) {
                statement.setObject(index++, value);
            }
            statement.executeUpdate();
        }
    }
}
