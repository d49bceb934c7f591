package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/** Stand-in for OpManager's bulk operations: a device's SNMP properties, stored through the topology. */
public class BulkOperationsUtil {

    private static final BulkOperationsUtil INSTANCE = new BulkOperationsUtil();

    public static BulkOperationsUtil getInstance() {
        return INSTANCE;
    }

    /** Sets the text properties on the device and stores it: its child elements are plain managed objects here, with no SNMP settings. */
    public void updateSnmpPropForMOandChildElements(String name, Properties props) throws Exception {
        TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        ManagedObject mo = api.getByName(name);
        mo.setProperties(props);
        api.updateObject(mo, false, true);
    }
}
