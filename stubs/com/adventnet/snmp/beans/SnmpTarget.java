package com.adventnet.snmp.beans;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the SNMP library's target bean, over SNMP4J. Versions: 0 v1, 1 v2c, 3 v3. Auth protocols:
 * 21 MD5, 22 SHA; privacy protocols: 50 DES, 49 AES-128. Security levels: 0 none, 1 auth, 3 auth and privacy.
 * Timeout in seconds. All targets share one SNMP session and one table of v3 users, as in the library.
 */
public class SnmpTarget {

    private static final USM USM_TABLE = new USM(new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility),
            new OctetString(MPv3.createLocalEngineID()), 0);
    private static final Snmp SNMP;

    static {
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(USM_TABLE));
        try {
            SNMP = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            SNMP.listen();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String targetHost;
    private int targetPort = 161;
    private String community;
    private int snmpVersion;
    private int timeout = 5;
    private int retries;
    private String principal;
    private int authProtocol;
    private String authPassword;
    private int privProtocol;
    private String privPassword;
    private byte securityLevel;
    private String contextName;
    private String objectID;
    private byte[] authoritativeEngineID;

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setSnmpVersion(int snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setAuthProtocol(int authProtocol) {
        this.authProtocol = authProtocol;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public void setPrivProtocol(int privProtocol) {
        this.privProtocol = privProtocol;
    }

    public void setPrivPassword(String privPassword) {
        this.privPassword = privPassword;
    }

    public void setSecurityLevel(byte securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    /** Adds the principal to the v3 user table: -3 when it is there already, else 0. */
    public int create_v3_tables() {
        if (!USM_TABLE.getUserTable().getUserEntries(new OctetString(principal)).isEmpty()) {
            return -3;
        }
        USM_TABLE.addUser(createUser());
        return 0;
    }

    /** Replaces the principal's entries in the v3 user table with this target's settings. */
    public void manage_v3_tables() {
        USM_TABLE.removeAllUsers(new OctetString(principal));
        USM_TABLE.addUser(createUser());
    }

    /** For v3, finds the device's engine, which the requests then go to; false when the device does not answer. */
    public boolean validateUser(boolean validate) {
        if (!validate || snmpVersion != 3) {
            return true;
        }
        authoritativeEngineID = SNMP.discoverAuthoritativeEngineID(new UdpAddress(targetHost + "/" + targetPort), timeout * 1000L);
        return authoritativeEngineID != null;
    }

    /** The value of the object id as text; null when the device does not answer it. */
    public String snmpGet() {
        PDU pdu = snmpVersion == 3 ? new ScopedPDU() : new PDU();
        if (contextName != null && pdu instanceof ScopedPDU) {
            ((ScopedPDU) pdu).setContextName(new OctetString(contextName));
        }
        pdu.add(new VariableBinding(new OID(objectID.startsWith(".") ? objectID.substring(1) : objectID)));
        try {
            PDU response = SNMP.get(pdu, createTarget()).getResponse();
            if (response == null || response.getErrorStatus() != PDU.noError) {
                return null;
            }
            Variable value = response.get(0).getVariable();
            return value.isException() ? null : value.toString();
        } catch (IOException e) {
            return null;
        }
    }

    private AbstractTarget<UdpAddress> createTarget() {
        AbstractTarget<UdpAddress> target;
        if (snmpVersion == 3) {
            UserTarget<UdpAddress> userTarget = new UserTarget<>();
            userTarget.setSecurityName(new OctetString(principal));
            userTarget.setSecurityLevel(securityLevel == 3 ? SecurityLevel.AUTH_PRIV : securityLevel == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
            if (authoritativeEngineID != null) {
                userTarget.setAuthoritativeEngineID(authoritativeEngineID);
            }
            target = userTarget;
        } else {
            target = new CommunityTarget<>(null, new OctetString(community));
        }
        target.setAddress(new UdpAddress(targetHost + "/" + targetPort));
        target.setVersion(snmpVersion); // the library's versions are SNMP4J's
        target.setTimeout(timeout * 1000L);
        target.setRetries(retries);
        return target;
    }

    private UsmUser createUser() {
        OID auth = securityLevel == 0 ? null : authProtocol == 21 ? AuthMD5.ID : AuthSHA.ID;
        OID priv = securityLevel != 3 ? null : privProtocol == 50 ? PrivDES.ID : PrivAES128.ID;
        return new UsmUser(new OctetString(principal), auth, auth == null ? null : new OctetString(authPassword),
                priv, priv == null ? null : new OctetString(privPassword));
    }
}
