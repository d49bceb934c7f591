/*
 * Tests SANUtil's topology work against the in-memory database. The cases cover creating devices
 * and disks, including on a probe, and telling storage devices apart by category. They also cover
 * deleting a device or host together with its SAN rows, tidying disks and stale entries, and
 * switching a device's managed state. setUp resets the schema and static state first, so each test
 * sees only the rows it adds. Results are checked with SQL counts, the topology API, and the
 * notifications recorded in MonitorNotifier.sent.
 */
package com.me.opstor.utils;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import static com.me.opstor.utils.TestSupport.add;
import static com.me.opstor.utils.TestSupport.count;
import static com.me.opstor.utils.TestSupport.device;
import static com.me.opstor.utils.TestSupport.disk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TopologyJobsTest {

    /**
     * JUnit makes a new instance for each test, so this lookup runs once per test.
     */
    private final TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void createMOAddsADeviceWithItsSNMPSettings() throws Exception {
        Properties props = new Properties();
        props.setProperty("name", "array1");
        props.setProperty("category", "RAID");
        props.setProperty("ipAddress", "127.0.0.1");
        props.setProperty("isSNMP", "true");
        props.setProperty("COMMUNITY", "public");
        props.setProperty("serialNumber", "SN-1");
        SANUtil.createMO(props);

        assertEquals("RAID", APIUtil.getInstance().getMO("array1").getCategory());
        assertEquals("SN-1", topoAPI.getByName("array1").getUserProperty("serialNumber"));
        assertEquals(1, count("OpManagerObject", "NAME = 'array1' AND IPADDRESS = '127.0.0.1' AND ISSNMP AND COMMUNITY = 'public'"));

        props.setProperty("serialNumber", "SN-2"); // again: an update
        SANUtil.createMO(props);
        assertEquals("SN-2", topoAPI.getByName("array1").getUserProperty("serialNumber"));
        assertEquals(1, count("ManagedObject", "TRUE"));
    }

    @Test
    public void createMOAddsADiskAsAStorageComponent() throws Exception {
        device("array1", "HPE Nimble", "RAID");
        Properties props = new Properties();
        props.setProperty("MO_NAME", "array1_disk1");
        props.setProperty("MO_DISPLAY_NAME", "Disk 1");
        props.setProperty("MO_TYPE", "DISK");
        props.setProperty("MO_PARENT_NAME", "array1");
        props.setProperty("ONLINE_STATE", "Hot Spare Ready");
        ManagedObject mo = SANUtil.createMO(props);

        assertEquals(1, count("ManagedObject", "NAME = 'array1_disk1' AND DISPLAYNAME = 'Disk 1' AND PARENTKEY = 'array1' AND NOT MANAGED"));
        assertEquals(1, count("SanAvailabilityState", "DEVICE_ID = " + mo.getMoID() + " AND PREVSTATE = 1"));
        assertEquals(1, count("AvailabilityElementID", "ELEMENTID = " + mo.getMoID()));
        assertEquals(mo.getMoID(), ((DataObject) MonitorNotifier.sent.get(0)).getRow("SanAvailabilityState").get("DEVICE_ID"));

        disk("array1_disk2", "array1");
        assertEquals(1, count("ManagedObject", "NAME = 'array1_disk2' AND MANAGED"));
    }

    @Test
    public void createMOOnAProbeAddsTheProbeID() throws Exception {
        NmsUtil.serverRole = 2;
        NmsUtil.batchStartID = 5;
        DBServer.topodb.siteID = 3;
        ManagedObject device = device("array1", "HPE Nimble", "RAID");
        ManagedObject disk = disk("array1_disk1", "array1.5");

        assertEquals("array1.5", device.getName());
        assertEquals(5, device.getProbeID());
        assertEquals(3, device.getSiteID());
        assertEquals("array1_disk1.5", disk.getName());
        assertEquals("array1.5", SANUtil.getParent("array1_disk1.5"));
    }

    @Test
    public void isStorageDeviceByCategory() throws Exception {
        device("array1", "HPE Nimble", "RAID");
        device("switch1", "Brocade", "FCSwitch");
        device("server1", "Linux", "Server");
        assertTrue(SANUtil.isStorageDevice("array1"));
        assertTrue(SANUtil.isStorageDevice(APIUtil.getInstance().getMO("switch1")));
        assertFalse(SANUtil.isStorageDevice("server1"));
        assertFalse(SANUtil.isStorageDevice("nothing"));
    }

    /**
     * Creates a Host object with the given modelId and its own SanManagedObject row. It then adds
     * two Port objects, name_HBA1 and name_VM_1, each with a SanManagedObject row, so that
     * deletion can be checked child by child.
     */
    private void host(String name, String modelId) throws Exception {
        Properties props = new Properties();
        props.setProperty("name", name);
        props.setProperty("type", "Host");
        props.setProperty("modelId", modelId);
        ManagedObject mo = SANUtil.createMO(props);
        add("SanManagedObject", "DEVICE_ID", mo.getMoID(), "NAME", name);
        for (String entry : new String[]{name + "_HBA1", name + "_VM_1"}) {
            add("SanManagedObject", "DEVICE_ID", device(entry, "Port", null).getMoID(), "NAME", entry);
        }
    }

    @Test
    public void deleteMOAndSANEntriesOfADevice() throws Exception {
        ManagedObject mo = device("array1", "HPE Nimble", "RAID");
        add("SanManagedObject", "DEVICE_ID", mo.getMoID(), "NAME", "array1");
        assertTrue(SANUtil.deleteMOAndSANEntries("array1"));
        assertNull(topoAPI.getByName("array1"));
        assertEquals(0, count("SanManagedObject", "TRUE"));
        assertFalse(SANUtil.deleteMOAndSANEntries(""));
    }

    @Test
    public void deleteMOAndSANEntriesOfAHost() throws Exception {
        host("host1", "12");
        host("vmhost1", "31");
        assertTrue(SANUtil.deleteMOAndSANEntries("host1"));
        assertTrue(SANUtil.deleteMOAndSANEntries("vmhost1"));
        assertEquals(0, count("SanManagedObject", "NAME LIKE 'host1%' AND NAME <> 'host1_VM_1'"));
        assertEquals(0, count("SanManagedObject", "NAME LIKE 'vmhost1%' AND NAME <> 'vmhost1_HBA1'"));
        assertEquals(2, count("SanManagedObject", "TRUE"));
    }

    @Test
    public void checkAndDeleteStorageDeviceInfoMendsDisksAndStaleEntries() throws Exception {
        ManagedObject array = device("array1", "HPE Nimble", "RAID");
        ManagedObject mapped = disk("disk1", null);
        ManagedObject orphan = disk("disk2", null);
        ManagedObject unmapped = disk("disk3", null);
        add("SANDiskDrive", "DISK_ID", mapped.getMoID(), "PARENT_ID", array.getMoID());
        add("SANDiskDrive", "DISK_ID", orphan.getMoID(), "PARENT_ID", 999L);
        ManagedObject renamed = device("old1", "HPE Nimble", null);
        add("SanManagedObject", "DEVICE_ID", array.getMoID(), "NAME", "array1");
        add("SanManagedObject", "DEVICE_ID", renamed.getMoID(), "NAME", "old0");

        SANUtil.checkAndDeleteStorageDeviceInfo(APIUtil.getInstance().getMO("array1"));

        assertEquals("array1", SANUtil.getParent("disk1"));
        assertEquals(0, count("MANAGEDOBJECTID", "MOID IN (" + orphan.getMoID() + ", " + unmapped.getMoID() + ", " + renamed.getMoID() + ")"));
        assertEquals(0, count("ManagedObject", "NAME IN ('disk2', 'disk3', 'old1')"));
        assertEquals(1, count("SanManagedObject", "TRUE"));
    }

    @Test
    public void checkAndDeleteStorageDeviceInfoLeavesOtherDevices() throws Exception {
        device("server1", "Linux", "Server");
        disk("disk1", null);
        SANUtil.checkAndDeleteStorageDeviceInfo(APIUtil.getInstance().getMO("server1"));
        assertEquals("DISK", SANUtil.getTypeByMoName("disk1"));
    }

    @Test
    public void setManageStorageDisksSetsTheState() throws Exception {
        device("array1", "HPE Nimble", "RAID");
        SANUtil.setManageStorageDisks("array1", false);
        assertEquals(1, count("ManagedObject", "NAME = 'array1' AND NOT MANAGED AND STATE = 7"));
        assertTrue(MonitorNotifier.sent.isEmpty());

        NmsUtil.serverRole = 2;
        SANUtil.setManageStorageDisks("array1", true);
        assertEquals(1, count("ManagedObject", "NAME = 'array1' AND MANAGED"));
        assertTrue(MonitorNotifier.sent.get(0) instanceof UpdateQuery);
    }
}
