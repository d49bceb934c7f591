/*
 * Gives each test in this package a fresh in-memory database and clean static state. It also
 * provides helpers that write input the way the server does. add stores a row through DataAccess,
 * and count reads rows back with plain SQL. device and disk create topology objects through
 * SANUtil.createMO, using the property names each kind takes.
 */
package com.me.opstor.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/** Starts each test on empty tables, and adds input as the server does. */
class TestSupport {

    /**
     * Drops every table, then reruns both schema scripts in the same order RelationalAPI uses on
     * first connection. It also clears the notifications list and returns the server role to 0,
     * because some tests switch the role to 2.
     */
    static void reset() throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement statement = con.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            statement.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
            statement.execute("RUNSCRIPT FROM 'classpath:/opstor-schema.sql'");
        }
        MonitorNotifier.sent.clear();
        NmsUtil.serverRole = 0;
    }

    /** Adds a row of column, value pairs through DataAccess. */
    static void add(String table, Object... columnsAndValues) throws Exception {
        // Arguments alternate between a column name (a String) and its value, so an odd count
        // throws at the last index. For example, add("SanManagedObject", "DEVICE_ID", 5L, "NAME",
        // "x") sets two columns of one row.
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        DataObject data = DataAccess.constructDataObject();
        data.addRow(row);
        DataAccess.add(data);
    }

    /**
     * table and where are pasted into the SQL as given, and where "TRUE" counts every row. COUNT
     * always returns one row, so next() is not checked.
     */
    static long count(String table, String where) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * When category is null, neither category nor ipAddress is set; tests use this for ports and
     * for a device without a category.
     */
    static ManagedObject device(String name, String type, String category) throws Exception {
        Properties props = new Properties();
        props.setProperty("name", name);
        props.setProperty("displayName", name + " display");
        props.setProperty("type", type);
        if (category != null) {
            props.setProperty("category", category);
            props.setProperty("ipAddress", "127.0.0.1");
        }
        return SANUtil.createMO(props);
    }

    /**
     * Components use the MO_ property names. A null parent leaves MO_PARENT_NAME unset, so the
     * disk starts with no parent.
     */
    static ManagedObject disk(String name, String parent) throws Exception {
        Properties props = new Properties();
        props.setProperty("MO_NAME", name);
        props.setProperty("MO_TYPE", "DISK");
        if (parent != null) {
            props.setProperty("MO_PARENT_NAME", parent);
        }
        return SANUtil.createMO(props);
    }
}
