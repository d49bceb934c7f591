package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for OpManager's credential store: the CREDENTIALS table, the SNMP details of SNMP credentials
 * (SnmpCredentialDetails, SNMPV3CREDENTIALDETAILS) and the tables that associate devices with credentials.
 */
public class CredentialsUtil {

    private static final CredentialsUtil INSTANCE = new CredentialsUtil();

    public static CredentialsUtil getInstance() {
        return INSTANCE;
    }

    /** The CLI credential of the device: name, user, password, port and timeout; empty when it has none. */
    public Properties getOpStorCLIDeviceCredentials(Long moID) {
        SelectQuery query = new SelectQueryImpl(new Table("CREDENTIALS"));
        query.addSelectColumn(new Column("CREDENTIALS", "*"));
        Criteria byCredential = new Criteria(new Column("CREDENTIALS", "CREDENTIALID"), new Column("DeviceCLICredentials", "CREDENTIALID"), QueryConstants.EQUAL);
        query.addJoin(new Join("CREDENTIALS", "DeviceCLICredentials", byCredential, Join.INNER_JOIN));
        query.setCriteria(new Criteria(new Column("DeviceCLICredentials", "MOID"), moID, QueryConstants.EQUAL));
        Properties props = new Properties();
        try {
            Row row = DataAccess.get(query).getRow("CREDENTIALS");
            for (String column : new String[]{"NAME", "USERNAME", "PASSWORD", "PORT", "TIMEOUT"}) {
                if (row != null && row.get(column) != null) {
                    props.put(column, row.get(column));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return props;
    }

    /** The CREDENTIALS row of that type and name; null when there is none. */
    public Row getOpStorCredentials(String type, String name) throws Exception {
        Criteria criteria = new Criteria(new Column("CREDENTIALS", "TYPE"), type, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("CREDENTIALS", "NAME"), name, QueryConstants.EQUAL));
        return DataAccess.get("CREDENTIALS", criteria).getRow("CREDENTIALS");
    }

    /** The SNMP credential of that name with its v1/v2 or v3 details. */
    public DataObject getSnmpCredentialDO(String name) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table("CREDENTIALS"));
        query.addSelectColumn(new Column("CREDENTIALS", "*"));
        for (String table : new String[]{"SnmpCredentialDetails", "SNMPV3CREDENTIALDETAILS"}) {
            query.addSelectColumn(new Column(table, "*"));
            Criteria byCredential = new Criteria(new Column("CREDENTIALS", "CREDENTIALID"), new Column(table, "CREDENTIALID"), QueryConstants.EQUAL);
            query.addJoin(new Join("CREDENTIALS", table, byCredential, Join.LEFT_JOIN));
        }
        query.setCriteria(new Criteria(new Column("CREDENTIALS", "NAME"), name, QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    /** True when the device is not associated with that SNMP credential yet. */
    public boolean isItNewSnmpCredentialForDevice(long moID, long credentialID) throws Exception {
        Criteria criteria = new Criteria(new Column("DeviceSNMPCredentials", "MOID"), moID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("DeviceSNMPCredentials", "CREDENTIALID"), credentialID, QueryConstants.EQUAL));
        return DataAccess.get("DeviceSNMPCredentials", criteria).isEmpty();
    }
}
