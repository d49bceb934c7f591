package com.me.opstor.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;

import static com.me.opstor.utils.TestSupport.add;
import static com.me.opstor.utils.TestSupport.count;
import static com.me.opstor.utils.TestSupport.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CredentialJobsTest {

    private static SnmpResponder responder;
    private static ServerSocket listening;
    /**
     * A loopback port that was bound and then released, so a connection to it is expected to fail;
     * apidown and snmpdown point here.
     */
    private static int closedPort;
    private long moID;

    @BeforeClass
    public static void startDevice() throws Exception {
        // The responder answers SNMP v1/v2 community "public" and one v3 user, v3user, with MD5
        // authentication and no privacy protocol or password; the snmp3 credential in setUp uses
        // this user and password.
        responder = new SnmpResponder("public", new UsmUser(new OctetString("v3user"), AuthMD5.ID, new OctetString("authpass3"), null, null));
        // Port 0 lets the system pick a free port. The socket stays open until stopDevice, so
        // connections to api1 and cli1 succeed in every test.
        listening = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Try-with-resources closes this socket right away, keeping only its port number.
        try (ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            closedPort = closed.getLocalPort();
        }
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        responder.close();
        listening.close();
    }

    /** Credentials that reach the device, and ones (named down) that do not. */
    @Before
    public void setUp() throws Exception {
        // The count assertions below assume only rows added in this test, so the store is reset
        // first.
        TestSupport.reset();
        moID = device("nimble1", "HPE Nimble", "RAID").getMoID();
        // The CREDENTIALS row carries the port a StorageAPI or CLI credential is tested on: api1
        // and cli1 get the open port, and apidown gets the closed one.
        credential("api1", "StorageAPI", null, listening.getLocalPort());
        credential("apidown", "StorageAPI", null, closedPort);
        credential("cli1", "CLI", null, listening.getLocalPort());
        // For SNMP, the CREDENTIALS row gets port 0 and the real port goes in the
        // SnmpCredentialDetails row: snmp1 points at the responder and snmpdown at the closed
        // port. TIMEOUT 1 and RETRIES 0 keep the failing case short.
        for (String name : new String[]{"snmp1", "snmpdown"}) {
            add("SnmpCredentialDetails", "CREDENTIALID", credential(name, "SNMP", "SNMP v1/v2", 0), "READCOMMUNITY", "public",
                    "WRITECOMMUNITY", "private", "PORT", name.equals("snmp1") ? responder.port : closedPort, "TIMEOUT", 1, "RETRIES", 0, "VERSION", "v2");
        }
        add("SNMPV3CREDENTIALDETAILS", "CREDENTIALID", credential("snmp3", "SNMP", "SNMP v3", 0), "USERNAME", "v3user",
                "PORT", responder.port, "TIMEOUT", 1, "RETRIES", 0, "SECURITYLEVEL", 1, "AUTHPROTOCOL", "MD5", "AUTHPASSWORD", "authpass3");
    }

    /**
     * Adds the credential and returns the ID that FillCredentialDetails finds by its name, so
     * detail and association rows can refer to it.
     */
    private static long credential(String name, String type, String version, int port) throws Exception {
        add("CREDENTIALS", "NAME", name, "TYPE", type, "VERSION", version, "PORT", port, "TIMEOUT", 1);
        return new FillCredentialDetails().getCredentialID(name);
    }

    /**
     * Takes keys and names in pairs, for example ("snmpCredentialName", "snmp1") gives
     * snmpCredentialName=snmp1. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map test(String device, String... keysAndNames) {
        Properties credentials = new Properties();
        for (int i = 0; i < keysAndNames.length; i += 2) {
            credentials.setProperty(keysAndNames[i], keysAndNames[i + 1]);
        }
        return SANUtil.testStorageDeviceConnection(device, credentials);
    }

    private static Object result(Map toRet, String key) {
        return ((Map) toRet.get("result")).get(key);
    }

    @Test
    public void testStorageDeviceConnectionAssociatesBothCredentials() throws Exception {
        // Earlier associations with credential IDs 90 and 91, which no credential has, let the
        // test show that the call replaces them rather than adding beside them.
        add("DeviceSNMPCredentials", "MOID", moID, "CREDENTIALID", 90L);
        add("DeviceStorageAPICredentials", "MOID", moID, "CREDENTIALID", 91L);
        Map toRet = test("nimble1", "storageApiCredentialName", "api1", "snmpCredentialName", "snmp1");

        assertEquals("Credentials updated successfully.", result(toRet, "message"));
        assertEquals(1, count("DeviceSNMPCredentials", "CREDENTIALID = " + new FillCredentialDetails().getCredentialID("snmp1")));
        assertEquals(1, count("DeviceStorageAPICredentials", "CREDENTIALID = " + new FillCredentialDetails().getCredentialID("api1")));
        // Two rows over both tables means the 90 and 91 rows are gone and only the new pair
        // remains.
        assertEquals(2, count("DeviceSNMPCredentials", "TRUE") + count("DeviceStorageAPICredentials", "TRUE"));
    }

    @Test
    public void testStorageDeviceConnectionWhenTheDeviceDoesNotAnswer() {
        // Neither credential reaches the device, so the error is reported and the "protocol" map
        // marks each protocol tested as false.
        Map toRet = test("nimble1", "storageApiCredentialName", "apidown", "snmpCredentialName", "snmpdown");
        assertEquals("Test connection failed.", result(toRet, "error"));
        Map protocols = new HashMap();
        protocols.put("SNMP", false);
        protocols.put("StorageAPI", false);
        assertEquals(protocols, toRet.get("protocol"));
    }

    @Test
    public void testStorageDeviceConnectionNeedsKnownCredentials() {
        // An unknown credential name is named in the error. An SNMP name of "none" asks for an
        // SNMP credential instead.
        assertEquals("The credential nothing does not exist.",
                result(test("nimble1", "storageApiCredentialName", "nothing", "snmpCredentialName", "snmp1"), "error"));
        assertEquals("Select an SNMP credential for this device.",
                result(test("nimble1", "storageApiCredentialName", "api1", "snmpCredentialName", "none"), "error"));
    }

    @Test
    public void testStorageDeviceConnectionOfACLIDeviceTestsItsSNMPCredential() throws Exception {
        // A DELL Compellent device takes its storage credential under storageCliCredentialName and
        // still needs SNMP.
        long compellent = device("compellent1", "DELL Compellent", "RAID").getMoID();
        Map toRet = test("compellent1", "storageCliCredentialName", "cli1", "snmpCredentialName", "snmp1");
        assertEquals("Credentials updated successfully.", result(toRet, "message"));
        assertEquals(1, count("DeviceCLICredentials", "MOID = " + compellent));
        assertEquals(1, count("DeviceSNMPCredentials", "MOID = " + compellent));
        // Besides the association rows, the device's OpManagerObject row is expected to take
        // community "public" with ISSNMP set.
        assertEquals(1, count("OpManagerObject", "NAME = 'compellent1' AND COMMUNITY = 'public' AND ISSNMP"));

        // Switching to the v3 credential sets the username user property on the managed object and
        // leaves one SNMP association, now for snmp3.
        test("compellent1", "storageCliCredentialName", "cli1", "snmpCredentialName", "snmp3");
        ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName("compellent1");
        assertEquals("v3user", mo.getUserProperty("username"));
        assertEquals(1, count("DeviceSNMPCredentials", "MOID = " + compellent));
        assertEquals(1, count("DeviceSNMPCredentials", "CREDENTIALID = " + new FillCredentialDetails().getCredentialID("snmp3")));
    }

    @Test
    public void checkPropertiesForValidCredentialsMarksMissingOnes() {
        Properties credentials = new Properties();
        credentials.setProperty("snmpCredentialName", "snmp1");
        credentials.setProperty("storageApiCredentialName", "api1");
        Map missing = new HashMap();
        // With providers "StorageAPI-SNMP", both names are present, so nothing is marked missing
        // and the storage credential api1 is returned.
        assertEquals("api1", SANUtil.checkPropertiesForValidCredentials(missing, credentials, "StorageAPI-SNMP"));
        assertTrue(missing.isEmpty());
        // With "CLI-SNMP" and no CLI name given, "CLI" is marked "false" in the map passed in, and
        // snmp1 comes back instead.
        assertEquals("snmp1", SANUtil.checkPropertiesForValidCredentials(missing, credentials, "CLI-SNMP"));
        assertEquals("false", missing.get("CLI"));
    }

    @Test
    public void associateStorageCredentialsAddsTheRowAndMatchesOldOnes() throws Exception {
        // Two rows share credential 90, one for this device and one for MOID 2, so the returned
        // criteria can be seen to match only this device's rows.
        add("DeviceSMICredentials", "MOID", moID, "CREDENTIALID", 90L);
        add("DeviceSMICredentials", "MOID", 2L, "CREDENTIALID", 90L);
        DataObject data = DataAccess.constructDataObject();
        // The new (moID, 7) row is only added to data. Deleting the returned criteria first and
        // then adding data is the order that leaves exactly one row for the device.
        Criteria old = SANUtil.associateStorageCredentials(data, moID, 7L, "SMI");
        DataAccess.delete(old);
        DataAccess.add(data);
        assertEquals(1, count("DeviceSMICredentials", "MOID = " + moID + " AND CREDENTIALID = 7"));
        assertEquals(1, count("DeviceSMICredentials", "MOID = 2"));
    }

    @Test
    public void getStorageCredentialInfoOfTheDevice() throws Exception {
        // Links the device to cli1, so the info map is read through DeviceCLICredentials.
        add("DeviceCLICredentials", "MOID", moID, "CREDENTIALID", new FillCredentialDetails().getCredentialID("cli1"));
        Map info = SANUtil.getStorageCredentialInfo(moID);
        assertEquals("cli1", info.get("NAME"));
        assertEquals(listening.getLocalPort(), info.get("PORT"));
        // A device with no association gives an empty map, not null.
        assertTrue(SANUtil.getStorageCredentialInfo(moID + 1).isEmpty());
    }
}
