package com.adventnet.me.opmanager.server.devicetype;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Stand-in for OpManager's device packages: the device types (templates) of the DevicePackage table. */
public class DevicePackageHandler {

    private static final DevicePackageHandler INSTANCE = new DevicePackageHandler();

    public static DevicePackageHandler getInstance() {
        return INSTANCE;
    }

    /** Each device type to its id. */
    public Map<String, Long> getDeviceTypeMap() throws Exception {
        Map<String, Long> deviceTypes = new HashMap<>();
        Iterator<Row> rows = DataAccess.get("DevicePackage", null).getRows("DevicePackage");
        while (rows.hasNext()) {
            Row row = rows.next();
            deviceTypes.put((String) row.get("DEVICETYPE"), (Long) row.get("DEVICETYPEID"));
        }
        return deviceTypes;
    }
}
