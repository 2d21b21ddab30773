/*
 * Stands in for the jmgmt library's SnmpConnection, which no registry serves: a small replacement
 * that hands the SNMP work (v2c GET and GET-NEXT over UDP) to SNMP4J.
 */
package jmgmt.snmp.io;

import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Vector;

import jmgmt.asn1.OID;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends requests to one SnmpPeer and waits for the answers.
 */
public class SnmpConnection {

	private SnmpPeer peer;
	private Snmp snmp;
	private volatile boolean closed = false;

	public SnmpConnection(SnmpPeer peer) throws SocketException {
		this.peer = peer;
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
		} catch (IOException exc) {
			throw new SocketException(exc.getMessage());
		}
	}

	/**
	 * Gets the values of a Vector of OIDs; an OID the agent does not have gives a null entry.
	 */
	public Varbind[] getRequest(Vector oids) throws IOException, SnmpDecodeException, SnmpResponseException {
		return send(PDU.GET, oids);
	}

	public Varbind[] getRequest(OID[] oids) throws IOException, SnmpDecodeException, SnmpResponseException {
		return getRequest(new Vector(Arrays.asList(oids)));
	}

	/**
	 * Gets the OIDs that follow those of a Vector and their values; null past the end of the
	 * agent's tree.
	 */
	public Varbind[] getNextRequest(Vector oids) throws IOException, SnmpDecodeException, SnmpResponseException {
		Varbind[] result = send(PDU.GETNEXT, oids);
		return (result.length > 0 && result[0] == null ? null : result);
	}

	public void close() {
		closed = true;
		try {
			snmp.close();
		} catch (IOException exc) {
			// the transport is gone either way
		}
	}

	/** A request on a closed connection fails at once, as on a closed socket. */
	private Varbind[] send(int type, Vector oids) throws IOException, SnmpDecodeException, SnmpResponseException {
		if (closed) {
			throw new IOException("Connection to " + peer.address + ":" + peer.port + " is closed");
		}
		PDU request = new PDU();
		request.setType(type);
		for (int i = 0; i < oids.size(); i++) {
			request.add(new VariableBinding(new org.snmp4j.smi.OID(((OID)oids.get(i)).getIntArray())));
		}
		CommunityTarget target = new CommunityTarget(new UdpAddress(peer.address, peer.port), new OctetString(peer.community));
		target.setVersion(SnmpConstants.version2c);
		target.setRetries(0);
		PDU response = null;
		for (int i = 0; i < peer.timeout.length && response == null; i++) {
			target.setTimeout(peer.timeout[i]);
			ResponseEvent event = snmp.send(request, target);
			response = event.getResponse();
		}
		if (response == null) {
			throw new IOException("No answer from " + peer.address + ":" + peer.port);
		}
		if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpResponseException(response.getErrorStatusText() + " at " + response.getErrorIndex());
		}
		if (response.size() != request.size()) {
			throw new SnmpDecodeException(response.size() + " values for " + request.size() + " OIDs");
		}
		Varbind[] result = new Varbind[response.size()];
		for (int i = 0; i < result.length; i++) {
			VariableBinding binding = response.get(i);
			result[i] = (binding.isException() ? null : new Varbind(binding));
		}
		return result;
	}
}
