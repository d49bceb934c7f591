/*
 * Runs a local SNMP agent for tests that use v1, v2c or v3. The constructor builds a USM holding
 * the given v3 users and a dispatcher for all three models. It then binds a UDP transport to a
 * free loopback port and registers itself as responder before listening. Each request reaches
 * processPdu, which answers with a copy of the PDU whose bindings are filled from values. Tests
 * read port to reach the agent, and close shuts the session.
 */
package com.me.opstor.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** A device for the tests: an SNMP agent on 127.0.0.1 that answers GETs from its values, for a community and v3 users. */
class SnmpResponder implements CommandResponder, AutoCloseable {

    /**
     * Answers keyed by exact OID, read on the SNMP listener thread for each request; a binding
     * whose OID is absent gets noSuchObject. The constructor adds one entry after listening
     * starts.
     */
    final Map<OID, Variable> values = new HashMap<>();
    final int port;
    private final String community;
    private final Snmp snmp;

    SnmpResponder(String community, UsmUser... users) throws IOException {
        this.community = community;
        // The engine ID is derived from a fixed name and engine boots start at 0. The users must
        // be in the USM before requests arrive for their v3 messages to be accepted.
        USM usm = new USM(new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility),
                new OctetString(MPv3.createLocalEngineID(new OctetString("responder"))), 0);
        for (UsmUser user : users) {
            usm.addUser(user);
        }
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        // Port 0 lets the system choose a free port, so several responders or test runs do not
        // collide.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        snmp = new Snmp(dispatcher, transport);
        snmp.addCommandResponder(this);
        snmp.listen();
        port = transport.getListenAddress().getPort();
        values.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("test storage device"));
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        // USM requests are let through, since the v3 model has already checked the user. For v1
        // and v2c the security name is the community, and a mismatch gets no reply at all, so the
        // client sees a timeout. For example, with "public" configured, a request using "private"
        // is dropped.
        if (event.getSecurityModel() != SecurityModel.SECURITY_MODEL_USM && !community.equals(new String(event.getSecurityName()))) {
            return;
        }
        // The clone keeps the request ID and the binding order, so only the type and the values
        // change.
        PDU response = (PDU) event.getPDU().clone();
        response.setType(PDU.RESPONSE);
        for (VariableBinding binding : response.getVariableBindings()) {
            binding.setVariable(values.getOrDefault(binding.getOid(), Null.noSuchObject));
        }
        try {
            // The response goes back with the request's own model, security name, level and state
            // reference, which lets a v3 reply match its request. Marking the event processed
            // tells other responders it is handled. processPdu cannot throw checked exceptions, so
            // a send failure is wrapped.
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (MessageException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }
}
