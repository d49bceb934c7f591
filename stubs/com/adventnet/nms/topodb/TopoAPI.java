package com.adventnet.nms.topodb;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Stand-in for the server's topology API, kept in the server's tables: the MOID from MANAGEDOBJECTID, the
 * ManagedObject row, a device's OpManagerObject row, and the user properties in TOPOUSERPROPS.
 */
public class TopoAPI {

    // the labels are the property names that ManagedObject.setProperties knows
    private static final String SELECT_BY_NAME = "SELECT m.MOID, m.NAME AS \"name\", m.DISPLAYNAME AS \"displayName\","
            + " m.TYPE AS \"type\", m.PARENTKEY AS \"parentKey\", m.MANAGED AS \"managed\", m.ISCONTAINER AS \"isContainer\","
            + " o.CATEGORY AS \"category\", o.IPADDRESS AS \"ipAddress\", o.NETMASK AS \"netmask\", o.ISSNMP AS \"isSNMP\","
            + " o.COMMUNITY AS \"community\" FROM ManagedObject m LEFT JOIN OpManagerObject o ON o.MOID = m.MOID WHERE m.NAME = ?";

    public ManagedObject getByName(String name) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = con.prepareStatement(SELECT_BY_NAME);
             PreparedStatement propStatement = con.prepareStatement("SELECT PROPNAME, PROPVAL FROM TOPOUSERPROPS WHERE NAME = ?")) {
            statement.setString(1, name);
            ResultSet rs = statement.executeQuery();
            if (!rs.next()) {
                return null;
            }
            ManagedObject mo = rs.getString("category") != null ? new OpManagerObject() : new ManagedObject();
            mo.moID = rs.getLong("MOID");
            Properties props = new Properties();
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 2; i <= metaData.getColumnCount(); i++) {
                if (rs.getString(i) != null) {
                    props.setProperty(metaData.getColumnLabel(i), rs.getString(i));
                }
            }
            propStatement.setString(1, name);
            ResultSet propRs = propStatement.executeQuery();
            while (propRs.next()) {
                props.setProperty(propRs.getString(1), propRs.getString(2));
            }
            mo.setProperties(props);
            return mo;
        }
    }

    public boolean addObject(ManagedObject mo) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = con.prepareStatement("INSERT INTO MANAGEDOBJECTID DEFAULT VALUES", Statement.RETURN_GENERATED_KEYS)) {
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            keys.next();
            mo.moID = keys.getLong(1);
        }
        save(mo);
        return true;
    }

    /** Stores the object over the one of its name; the two flags tune the server's own update and change nothing here. */
    public boolean updateObject(ManagedObject mo, boolean firstFlag, boolean secondFlag) throws SQLException {
        ManagedObject stored = getByName(mo.name);
        if (stored == null) {
            return false;
        }
        mo.moID = stored.moID;
        save(mo);
        return true;
    }

    /** Deletes the MOID, and with it (ON DELETE CASCADE) the object's rows. */
    public boolean deleteObject(ManagedObject mo) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            return execute(con, "DELETE FROM MANAGEDOBJECTID WHERE MOID = ?", mo.moID) > 0;
        }
    }

    private void save(ManagedObject mo) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            execute(con, "MERGE INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, PARENTKEY, MANAGED, ISCONTAINER) KEY (MOID)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?)", mo.moID, mo.name, mo.displayName, mo.type, mo.parentKey, mo.managed, mo.isContainer);
            if (mo instanceof OpManagerObject) {
                SnmpNode node = (SnmpNode) mo;
                execute(con, "MERGE INTO OpManagerObject (MOID, NAME, CATEGORY, IPADDRESS, NETMASK, ISSNMP, COMMUNITY) KEY (MOID)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", mo.moID, mo.name, ((OpManagerObject) mo).getCategory(), node.ipAddress,
                        node.netmask, node.isSNMP, node.community);
            }
            execute(con, "DELETE FROM TOPOUSERPROPS WHERE NAME = ?", mo.name);
            for (String key : mo.userProperties.stringPropertyNames()) {
                execute(con, "INSERT INTO TOPOUSERPROPS (NAME, PROPNAME, PROPVAL) VALUES (?, ?, ?)", mo.name, key, mo.getUserProperty(key));
            }
        }
    }

    private int execute(Connection con, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }
}
