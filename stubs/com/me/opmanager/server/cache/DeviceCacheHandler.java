package com.me.opmanager.server.cache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

/** Stand-in for the server's device cache, read from the ManagedObject table. */
public class DeviceCacheHandler {

    private static final DeviceCacheHandler INSTANCE = new DeviceCacheHandler();

    public static DeviceCacheHandler getInstance() {
        return INSTANCE;
    }

    /** The managed object of that MOID; null when there is none. */
    public DeviceCache getDevice(long moID) throws Exception {
        Row row = DataAccess.get("ManagedObject", new Criteria(new Column("ManagedObject", "MOID"), moID, QueryConstants.EQUAL)).getRow("ManagedObject");
        return row == null ? null : new DeviceCache((String) row.get("NAME"));
    }
}
