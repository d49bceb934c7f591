/*
 * Tests SANUtil's database and topology jobs. These cover managed-object lookups, device counts by
 * category, storage graph templates joined from DevicePackage, MONITORDETAILS, PROTOCOLDETAILS,
 * GRAPHDETAILS, STORAGEGRAPHS, POLLDATATEMPLATE and StorageModelToGraph rows, and jobs that store
 * rows and send them through MonitorNotifier. Each test starts from TestSupport.reset() and builds
 * its rows with add, device and disk. MonitorNotifier.sent collects every DataObject sent, so
 * tests that count sends clear it before the call under test.
 */
package com.me.opstor.utils;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class DatabaseJobsTest {

    /**
     * Some of the methods under test are instance methods, called on this object, and the others
     * are static.
     */
    private final SANUtil sanUtil = new SANUtil();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void readsTheTopology() throws Exception {
        // No category is set, so array1 exists in the topology but not as a device.
        Properties props = new Properties();
        props.setProperty("name", "array1");
        props.setProperty("displayName", "Array 1");
        props.setProperty("type", "HPE Nimble");
        props.setProperty("serial", "SN-1");
        SANUtil.createMO(props);
        disk("array1_disk1", "array1");

        // Even without a device, the topology lookups below still find array1 and its disk.
        assertNull(APIUtil.getInstance().getMO("array1")); // no category: no device
        assertEquals("Array 1", SANUtil.getDisplayName("array1"));
        // An unknown name gives "Not Available" rather than null.
        assertEquals("Not Available", SANUtil.getDisplayName("nothing"));
        // Finds the object whose user property serial equals the value, and returns null when none
        // has it.
        assertEquals("array1", SANUtil.getMONameForUserProperty("serial", "SN-1"));
        assertNull(SANUtil.getMONameForUserProperty("serial", "SN-2"));
        assertEquals("array1", SANUtil.getParent("array1_disk1"));
        // A top-level object has no parent, so null is returned.
        assertNull(SANUtil.getParent("array1"));
        assertEquals("DISK", SANUtil.getTypeByMoName("array1_disk1"));
        assertNull(SANUtil.getTypeByMoName("nothing"));
    }

    @Test
    public void getOpStorDeviceCountsByCategory() throws Exception {
        // server1 belongs to a category that is not counted, and TapeLibrary has no devices.
        device("array1", "HPE Nimble", "RAID");
        device("array2", "DELL Compellent", "RAID");
        device("switch1", "Brocade", "FCSwitch");
        device("server1", "Linux", "Server");
        Properties counts = sanUtil.getOpStorDeviceCountsByCategory("admin");
        assertEquals(2, counts.get("RAID"));
        assertEquals(1, counts.get("FCSwitch"));
        // TapeLibrary is reported as 0 rather than left out.
        assertEquals(0, counts.get("TapeLibrary"));
        // Exactly three keys, RAID, FCSwitch and TapeLibrary, so the Server category adds none.
        assertEquals(3, counts.size());
    }

    /** Graphs 10 (Disks) and 11 (custom, monitor 78) of HPE Nimble, graph 12 of another type; array1 polls graph 10. */
    private void addGraphs() throws Exception {
        device("array1", "HPE Nimble", "RAID");
        add("DevicePackage", "DEVICETYPEID", 1L, "DEVICETYPE", "HPE Nimble");
        add("DevicePackage", "DEVICETYPEID", 2L, "DEVICETYPE", "Other");
        add("MONITORDETAILS", "MONITORID", 1L, "NAME", "Disks");
        add("MONITORDETAILS", "MONITORID", 78L, "NAME", "Custom Storage Monitors");
        add("PROTOCOLDETAILS", "PROTOCOLID", 1L, "PROTOCOLNAME", "SNMP");
        add("PROTOCOLDETAILS", "PROTOCOLID", 2L, "PROTOCOLNAME", "StorageAPI");
        // For example, {11, 78, 2, 1, 600} is graph 11 of monitor 78 (Custom Storage Monitors),
        // protocol 2 (StorageAPI), type 1 (HPE Nimble) and a 600-second interval.
        long[][] graphs = {{10, 1, 1, 1, 300}, {11, 78, 2, 1, 600}, {12, 1, 1, 2, 900}}; // graph, monitor, protocol, type, interval
        for (long[] graph : graphs) {
            add("GRAPHDETAILS", "GRAPHID", graph[0], "GRAPHNAME", "graph" + graph[0], "DISPLAYNAME", "Graph " + graph[0], "DESCRIPTION", "");
            add("STORAGEGRAPHS", "GRAPHID", graph[0], "MONITORID", graph[1]);
            add("POLLDATATEMPLATE", "GRAPHID", graph[0], "PROTOCOLID", graph[2], "TIMEINTERVAL", graph[4], "OID", ".1." + graph[0]);
            // MININTERVAL is the interval in minutes: 600 / 60 = 10 for graph 11 and 300 / 60 = 5
            // for graph 10.
            add("StorageModelToGraph", "DEVICETYPEID", graph[3], "GRAPHID", graph[0], "MININTERVAL", graph[4] / 60);
        }
        // Only graph 10 has a threshold template, so it alone reports thresholdEnabled "true".
        add("THRESHOLDTEMPLATE", "GRAPHID", 10L, "PROTOCOLNAME", "true");
        // This poll of graph10 on array1 is what marks graph 10 as selected for array1.
        add("PolledData", "NAME", "graph10", "AGENT", "array1", "PROTOCOL", "SNMP", "GRAPHID", 10L);
    }

    @Test
    public void getAllStorageMonitorsByGroup() throws Exception {
        addGraphs();
        // Graph 12 belongs to type "Other", so HPE Nimble gets two groups keyed by monitor name,
        // each a list of graph maps.
        Map monitors = sanUtil.getAllStorageMonitors("HPE Nimble", "array1");
        assertEquals(2, monitors.size());
        Map<String, String> disks = (Map<String, String>) ((List) monitors.get("Disks")).get(0);
        // ID and isSelected come back as strings: "10", and "true" because array1 polls graph10.
        assertEquals("10", disks.get("ID"));
        assertEquals("Graph 10", disks.get("DisplayName"));
        assertEquals("true", disks.get("isSelected"));
        assertEquals("false", ((Map) ((List) monitors.get("Custom Storage Monitors")).get(0)).get("isSelected"));
    }

    @Test
    public void getMinimumIntervalOfTheDeviceTypesGraph() throws Exception {
        addGraphs();
        // Graph 11's MININTERVAL for array1's type is 600 / 60 = 10. Graph 12 is not linked to
        // that type, so -1 is returned.
        assertEquals(10L, SANUtil.getMinimumInterval("array1", "graph11"));
        assertEquals(-1L, SANUtil.getMinimumInterval("array1", "graph12"));
    }

    @Test
    public void getStorageTemplateGraphs() throws Exception {
        addGraphs();
        Properties polled = new Properties();
        // Keys are Long graph IDs. Graph 11 is listed as polled here even though no PolledData row
        // exists for it.
        polled.put(11L, "graph11");
        Map graphs = sanUtil.getStorageTemplateGraphs(polled, "HPE Nimble");
        Map custom = (Map) ((List) graphs.get("Custom Storage Monitors")).get(0);
        assertEquals(11L, custom.get("GRAPHID"));
        // Protocol is the name looked up from PROTOCOLID 2, and interval stays in seconds, 600, in
        // this form.
        assertEquals("StorageAPI", custom.get("Protocol"));
        assertEquals(600L, custom.get("interval"));
        // isCustomGraph is "true" only for the Custom Storage Monitors group, as the Disks check
        // below shows.
        assertEquals("true", custom.get("isCustomGraph"));
        assertEquals("true", custom.get("isSelected"));
        assertEquals("false", ((Map) ((List) graphs.get("Disks")).get(0)).get("isCustomGraph"));
        // A device type with no DevicePackage row gives an empty map.
        assertTrue(sanUtil.getStorageTemplateGraphs(polled, "Unknown").isEmpty());
    }

    @Test
    public void getStorageTemplateGraphsAsAMonitorProfile() throws Exception {
        addGraphs();
        // The third argument asks for the monitor profile form: graph 10's interval becomes
        // minutes, 300 / 60 = 5, and oid, thresholdEnabled and Protocol are added.
        Map graphs = sanUtil.getStorageTemplateGraphs(new Properties(), "HPE Nimble", true);
        Map disks = (Map) ((List) graphs.get("Disks")).get(0);
        assertEquals(5L, disks.get("interval"));
        assertEquals(".1.10", disks.get("oid"));
        assertEquals("true", disks.get("thresholdEnabled"));
        assertEquals("SNMP", disks.get("Protocol"));
        assertEquals("false", ((Map) ((List) graphs.get("Custom Storage Monitors")).get(0)).get("thresholdEnabled"));
    }

    @Test
    public void getStorageAdditionalPropsOfTheDevice() throws Exception {
        add("StorageAdditionalProps", "MOID", 1L, "PROPNAME", "firmware", "PROPVALUE", "5.2");
        add("StorageAdditionalProps", "MOID", 2L, "PROPNAME", "firmware", "PROPVALUE", "6.0");
        // Only rows whose MOID is 1 come back, so device 2's firmware row is left out.
        Iterator<Row> rows = SANUtil.getStorageAdditionalProps(1L).getRows("StorageAdditionalProps");
        assertEquals("5.2", rows.next().get("PROPVALUE"));
        assertFalse(rows.hasNext());
    }

    @Test
    public void addInstanceDataStoresAndSendsTheRow() throws Exception {
        PolledData pd = new PolledData();
        pd.setId(7);
        // Arguments are the poll, the value and the instance. The stored row takes POLLID 7 from
        // the poll, and "3" for both INSTANCE and FULL_INSTANCE.
        SANUtil.addInstanceData(pd, "42", "3");
        assertEquals(1, count("InstanceData", "POLLID = 7 AND INSTANCE = '3' AND FULL_INSTANCE = '3' AND VALUE = '42'"));
        // The DataObject holding the same row is also sent through MonitorNotifier.
        assertEquals("42", ((DataObject) MonitorNotifier.sent.get(0)).getRow("InstanceData").get("VALUE"));
    }

    /**
     * Gives the device and one disk a row in each of six storage tables, keyed by their MOIDs.
     */
    private String addStorageData(String name, String template) throws Exception {
        ManagedObject array = device(name, template, "RAID");
        ManagedObject disk = disk(name + "_disk1", name);
        add("Raid", "DEVICE_ID", array.getMoID());
        add("SanManagedObject", "DEVICE_ID", disk.getMoID(), "NAME", disk.getName());
        add("SANDiskDrive", "DISK_ID", disk.getMoID(), "PARENT_ID", array.getMoID());
        add("RaidController", "DEVICE_ID", array.getMoID());
        add("STORAGEPORTDETAILS", "PORT_ID", disk.getMoID());
        add("STORAGEPORTWWN", "RAID_ID", array.getMoID());
        return name;
    }

    @Test
    public void handleStorageDataSyncSendsTheAffectedDevices() throws Exception {
        addStorageData("nimble1", "HPE Nimble");
        addStorageData("pure1", "Pure Storage(API)");
        // Three devices each have one row per table, one of them with template "Other".
        addStorageData("other1", "Other");
        // Build-number rows with SUCCESS and FAILED statuses.
        add("InstalledPatchDetails", "BUILD_NUMBER", 124050L, "STATUS", "SUCCESS");
        add("InstalledPatchDetails", "BUILD_NUMBER", 124080L, "STATUS", "FAILED");
        MonitorNotifier.sent.clear();
        SANUtil.handleStorageDataSync();

        DataObject sent = (DataObject) MonitorNotifier.sent.get(0);
        // Exactly two rows per table means one of the three devices' rows is left out. next()
        // throws if there are fewer than two.
        for (String table : new String[]{"Raid", "SanManagedObject", "SANDiskDrive", "RaidController", "STORAGEPORTDETAILS", "STORAGEPORTWWN"}) {
            Iterator rows = sent.getRows(table);
            rows.next();
            rows.next();
            assertFalse(table, rows.hasNext());
        }

        MonitorNotifier.sent.clear();
        // Once a SUCCESS row for build 124074 is present, the sync sends nothing.
        add("InstalledPatchDetails", "BUILD_NUMBER", 124074L, "STATUS", "SUCCESS");
        SANUtil.handleStorageDataSync();
        assertTrue(MonitorNotifier.sent.isEmpty());
    }

    @Test
    public void addIntoUMDStorageDataOncePerDevice() throws Exception {
        device("array1", "HPE Nimble", "RAID");
        disk("array1_disk1", "array1");
        disk("array1_disk2", "array1");
        Map<String, OpManagerObject> devices = new HashMap<>();
        devices.put("array1", APIUtil.getInstance().getMO("array1"));
        MonitorNotifier.sent.clear();

        // The first call stores one row for the device, with the template name and disk count 2,
        // and sends it once.
        SANUtil.addIntoUMDStorageData(devices);
        // With serverRole set to 2, the second call adds no row and sends nothing, as the counts
        // below show.
        NmsUtil.serverRole = 2;
        SANUtil.addIntoUMDStorageData(devices);
        assertEquals(1, count("UMDSTORAGEDATA", "TRUE"));
        assertEquals(1, count("UMDSTORAGEDATA", "NAME = 'HPE Nimble' AND COUNT = 2 AND MOID = " + devices.get("array1").getMoID()));
        assertEquals(1, MonitorNotifier.sent.size());
    }
}
