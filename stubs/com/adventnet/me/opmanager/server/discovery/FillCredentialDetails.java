package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

/** Stand-in for OpManager's credential details: the credentials of the CREDENTIALS table by name. */
public class FillCredentialDetails {

    /** True when no credential has that name. */
    public boolean checkName(String name) throws Exception {
        return getCredentialID(name) == -1;
    }

    /** The id of the credential of that name; -1 when there is none. */
    public long getCredentialID(String name) throws Exception {
        Row row = DataAccess.get("CREDENTIALS", new Criteria(new Column("CREDENTIALS", "NAME"), name, QueryConstants.EQUAL)).getRow("CREDENTIALS");
        return row == null ? -1 : (Long) row.get("CREDENTIALID");
    }

    /** The server's global SNMP bookkeeping for a device's new credential; this stand-in keeps none. */
    public void doSNMPGlobalrelatedChanges(long credentialID, long moID) {
    }
}
