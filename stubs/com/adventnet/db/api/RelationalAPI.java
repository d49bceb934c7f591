package com.adventnet.db.api;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the server's database access: JDBC to an H2 database in memory that holds the server's
 * tables (host-schema.sql in stubs/) and OpStor's own (opstor-schema.sql in the main resources).
 */
public class RelationalAPI {

    private static final String URL = "jdbc:h2:mem:opmanager;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
    private static final RelationalAPI INSTANCE = new RelationalAPI();

    // made with the schema on first use; it serves the prepared statements, which callers close without their connection
    private Connection sharedConnection;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    private synchronized Connection getSharedConnection() throws SQLException {
        if (sharedConnection == null) {
            sharedConnection = DriverManager.getConnection(URL);
            try (Statement statement = sharedConnection.createStatement()) {
                statement.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
                statement.execute("RUNSCRIPT FROM 'classpath:/opstor-schema.sql'");
            }
        }
        return sharedConnection;
    }

    /** A new connection: the caller closes it. */
    public Connection getConnection() throws SQLException {
        getSharedConnection();
        return DriverManager.getConnection(URL);
    }

    public DataSet executeQuery(SelectQuery query, Connection con) throws SQLException {
        return new DataSet(con.createStatement().executeQuery(new Ansi92SQLGenerator().getSQLForSelect(query)));
    }

    public PreparedStatement getPreparedStatement(String sql) throws SQLException {
        return getSharedConnection().prepareStatement(sql);
    }

    public ResultSet executeQuery(PreparedStatement statement) throws SQLException {
        return statement.executeQuery();
    }
}
