package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.SQLException;

/** Stand-in for OpManager's API utilities: the device of a name, from the topology. */
public class APIUtil {

    private static final APIUtil INSTANCE = new APIUtil();

    public static APIUtil getInstance() {
        return INSTANCE;
    }

    /** The device of that name; null when there is none, or when the object is not a device. */
    public OpManagerObject getMO(String name) {
        try {
            ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(name);
            return mo instanceof OpManagerObject ? (OpManagerObject) mo : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
