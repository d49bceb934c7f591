package com.me.opstor.utils;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class TopoUtil {

    /**
     * Deletes the managed object of that name from the topology.
     * @return false when there is none
     */
    public static boolean deleteObject(String name) throws Exception {
        TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        ManagedObject mo = api.getByName(name);
        return mo != null && api.deleteObject(mo);
    }
}
