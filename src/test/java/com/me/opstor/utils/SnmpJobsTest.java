/*
 * Tests SANUtil's SNMP target builders and addInstanceDataForStorage against a local
 * SnmpResponder. The responder answers community "public" and two v3 users: privuser with SHA
 * authentication and AES-128 privacy, and authuser with MD5 authentication only. v1Props and
 * v3Props build the settings the builders read. read sets an OID on a target and returns its GET
 * result, which is null when the device gives no answer. The last test checks FcFaUtil's
 * sensor-type names.
 */
package com.me.opstor.utils;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SnmpJobsTest {

    /**
     * The responder answers this sysDescr OID with "test storage device".
     */
    private static final String SYS_DESCR = ".1.3.6.1.2.1.1.1.0";
    private static SnmpResponder responder;
    private final SANUtil sanUtil = new SANUtil();

    @BeforeClass
    public static void startDevice() throws Exception {
        responder = new SnmpResponder("public",
                new UsmUser(new OctetString("privuser"), AuthSHA.ID, new OctetString("authpass1"), PrivAES128.ID, new OctetString("privpass1")),
                new UsmUser(new OctetString("authuser"), AuthMD5.ID, new OctetString("authpass2"), null, null));
        // Values 8 and 4, which FcFaUtil.getSensorType names board and fan; the sensor tests
        // depend on these two OIDs.
        responder.values.put(new OID("1.3.6.1.3.94.1.8.1.7.9.1"), new Integer32(8)); // board
        responder.values.put(new OID("1.3.6.1.3.94.1.8.1.7.9.2"), new Integer32(4)); // fan
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        responder.close();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Every value is a String, as setProperty requires. TIMEOUT 1 keeps failing reads short.
     */
    private static Properties v1Props(String community) {
        Properties props = new Properties();
        props.setProperty("snmpversion", "SNMP v1/v2");
        props.setProperty("COMMUNITY", community);
        props.setProperty("ipAddress", "127.0.0.1");
        props.setProperty("PORT", String.valueOf(responder.port));
        props.setProperty("TIMEOUT", "1");
        return props;
    }

    /** v3 properties as text, as buildSNMPTable reads them; buildSNMPTarget reads PORT, TIMEOUT and RETRIES as Integer. */
    private static Properties v3Props(String user, int level, boolean forTarget) {
        // Security level 3 selects SHA with authpass1, matching privuser. Any other level selects
        // MD5 with authpass2, matching authuser. The privacy settings are always AES-128 with
        // privpass1.
        Properties props = v1Props("public");
        props.setProperty("snmpversion", "SNMP v3");
        props.setProperty("USERNAME", user);
        props.setProperty("SECURITYLEVEL", String.valueOf(level));
        props.setProperty("AUTHPROTOCOL", level == 3 ? "SHA" : "MD5");
        props.setProperty("AUTHPASSWORD", level == 3 ? "authpass1" : "authpass2");
        props.setProperty("PRIVPROTOCOL", "AES-128");
        props.setProperty("PRIVPASSWORD", "privpass1");
        props.setProperty("RETRIES", "0");
        if (forTarget) {
            // Properties.getProperty returns null for a non-String value, so each string is read
            // before put replaces it with an Integer.
            for (String key : new String[]{"PORT", "TIMEOUT", "RETRIES"}) {
                props.put(key, Integer.valueOf(props.getProperty(key)));
            }
        }
        return props;
    }

    /**
     * An SnmpTarget holds one current OID, so the OID is set before each GET.
     */
    private static String read(SnmpTarget target, String oid) {
        target.setObjectID(oid);
        return target.snmpGet();
    }

    @Test
    public void buildSNMPTargetReadsWithTheCommunity() {
        assertEquals("test storage device", read(sanUtil.buildSNMPTarget(v1Props("public")), SYS_DESCR));
        // The responder does not answer the wrong community, so the GET gives null.
        assertNull(read(sanUtil.buildSNMPTarget(v1Props("private")), SYS_DESCR));
    }

    @Test
    public void buildSNMPTargetReadsAsTheV3User() {
        assertEquals("test storage device", read(sanUtil.buildSNMPTarget(v3Props("privuser", 3, true)), SYS_DESCR));
        assertEquals("test storage device", read(sanUtil.buildSNMPTarget(v3Props("authuser", 1, true)), SYS_DESCR));
        // the user is in the v3 tables now: the next target manages them
        assertEquals("test storage device", read(sanUtil.buildSNMPTarget(v3Props("authuser", 1, true)), SYS_DESCR));
    }

    @Test
    public void buildSNMPTargetNeedsAVersion() {
        Properties props = v1Props("public");
        props.remove("snmpversion");
        // Without snmpversion, or with null properties, no target is built and null is returned.
        assertNull(sanUtil.buildSNMPTarget(props));
        assertNull(sanUtil.buildSNMPTarget(null));
    }

    @Test
    public void buildSNMPTableForEachVersion() {
        assertEquals("test storage device", read(sanUtil.buildSNMPTable(v1Props("public")), SYS_DESCR));
        assertEquals("test storage device", read(sanUtil.buildSNMPTable(v3Props("privuser", 3, false)), SYS_DESCR));
        Properties props = v1Props("public");
        // Only the v1/v2 and v3 labels are recognised, so "SNMP v2" gives no table.
        props.setProperty("snmpversion", "SNMP v2");
        assertNull(sanUtil.buildSNMPTable(props));
    }

    /**
     * Passes a fresh InstanceData row, an empty DataObject and a v1 target, and returns the row
     * the call put into data, or null when it added none.
     */
    private Row instanceData(ManagedObject mo, String pollName, String protocol, String value, String index, boolean enableDispPortIndex) {
        PolledData pd = new PolledData();
        pd.setName(pollName);
        pd.setProtocol(protocol);
        DataObject data = DataAccess.constructDataObject();
        SANUtil.addInstanceDataForStorage(mo, new Row("InstanceData"), data, value, index, pd, sanUtil.buildSNMPTarget(v1Props("public")), enableDispPortIndex);
        return data.getRow("InstanceData");
    }

    private ManagedObject fcSwitch(String instance) throws Exception {
        Properties props = new Properties();
        props.setProperty("name", "switch1");
        props.setProperty("displayName", "Switch 1");
        props.setProperty("category", "FCSwitch");
        props.setProperty("instance", instance);
        return SANUtil.createMO(props);
    }

    @Test
    public void addInstanceDataForStorageKeepsTheSensorOfThePoll() throws Exception {
        // Instance "9" becomes part of each instance OID below, such as .9.4 and 7.9.1.
        ManagedObject mo = fcSwitch("9");
        // The Temperature poll keeps index 1, whose sensor the responder reports as a board, and
        // drops index 2, a fan. Fan Speed keeps 2 and drops 1.
        assertEquals(".1.3.6.1.3.94.1.8.1.7.9.1", instanceData(mo, "Switch Temperature", "SNMP", "40", "1", false).get("INSTANCE"));
        assertNull(instanceData(mo, "Switch Temperature", "SNMP", "40", "2", false));
        assertEquals(".1.3.6.1.3.94.1.8.1.7.9.2", instanceData(mo, "Fan Speed", "SNMP", "3000", "2", false).get("FULL_INSTANCE"));
        assertNull(instanceData(mo, "Fan Speed", "SNMP", "3000", "1", false));
    }

    @Test
    public void addInstanceDataForStorageNamesAPortWithNoValue() throws Exception {
        ManagedObject mo = fcSwitch("9");
        // For a port with an empty value, VALUE becomes the display name plus "_PORT" and the
        // index, giving "Switch 1_PORT4".
        Row row = instanceData(mo, "Port Status", "SNMP", "", "4", false);
        assertEquals("Switch 1_PORT4", row.get("VALUE"));
        assertEquals(".9.4", row.get("INSTANCE"));
        // With a null value and enableDispPortIndex true, index 4 is shown as port 3.
        assertEquals("Switch 1_PORT3", instanceData(mo, "Port Status", "SNMP", null, "4", true).get("VALUE"));
    }

    @Test
    public void addInstanceDataForStorageOnAnotherDevice() throws Exception {
        Properties props = new Properties();
        props.setProperty("name", "array1");
        props.setProperty("category", "RAID");
        props.setProperty("instance", "7");
        ManagedObject mo = SANUtil.createMO(props);
        // On a RAID object, INSTANCE is "." plus the instance plus "." plus the index: ".7.3".
        assertEquals(".7.3", instanceData(mo, "Disk Status", "SNMP", "ok", "3", false).get("INSTANCE"));

        String longIndex = "1".repeat(300);
        Row row = instanceData(mo, "Disk Status", "SNMP", "ok", longIndex, false);
        // A 300-character index makes INSTANCE cut to 255 characters, while FULL_INSTANCE keeps
        // the whole ".7." + index.
        assertEquals(255, row.get("INSTANCE").toString().length());
        assertEquals(".7." + longIndex, row.get("FULL_INSTANCE"));
    }

    @Test
    public void getSensorTypeOfConnUnitSensorType() {
        assertEquals("unknown", FcFaUtil.getSensorType("1"));
        assertEquals("receiver", FcFaUtil.getSensorType("9"));
        // Only a single digit 1 to 9 maps to a name, so "10" and null give "".
        assertEquals("", FcFaUtil.getSensorType("10"));
        assertEquals("", FcFaUtil.getSensorType(null));
    }
}
