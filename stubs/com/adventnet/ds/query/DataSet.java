/*
 * Wraps a ResultSet; close closes its Statement, and JDBC closes the ResultSet with it.
 */
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Stand-in for the server's query API: the result of a select, read row by row. */
public class DataSet {

    private final ResultSet resultSet;
    private final Statement statement;

    public DataSet(ResultSet resultSet) throws SQLException {
        this.resultSet = resultSet;
        this.statement = resultSet.getStatement();
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(int index) throws SQLException {
        return resultSet.getObject(index);
    }

    public Object getValue(String columnName) throws SQLException {
        return resultSet.getObject(columnName);
    }

    public long getAsLong(String columnName) throws SQLException {
        return resultSet.getLong(columnName);
    }

    public String getAsString(String columnName) throws SQLException {
        return resultSet.getString(columnName);
    }

    public void close() throws SQLException {
        statement.close();
    }
}
