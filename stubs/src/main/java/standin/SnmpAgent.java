/*
 * Stands in for the SNMP agent of a device (a server or a load balancer): the devices the drivers
 * poll are not rebuilt here. It answers GET and GET-NEXT, SNMP v1 and v2c, for its community only,
 * from a values file of lines "OID TYPE VALUE" (TYPE: integer, counter, gauge, string, hex,
 * ipaddress; # starts a comment). The file is read again for each request, so it can be changed
 * while the drivers poll. SNMP4J does the protocol work.
 *
 * Command line: java standin.SnmpAgent ADDRESS[:PORT] FILE [ADDRESS[:PORT] FILE ...]
 * starts one device for each pair, on UDP port 161 unless a port is given, community public.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent implements CommandResponder {

	private String address;
	private int port;
	private File values;
	private String community;
	private Snmp snmp;

	public SnmpAgent(String address, int port, File values, String community) {
		this.address = address;
		this.port = port;
		this.values = values;
		this.community = community;
	}

	public SnmpAgent(String address, File values) {
		this(address, 161, values, "public");
	}

	public void start() throws IOException {
		snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address + "/" + port)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	public void stop() throws IOException {
		snmp.close();
	}

	public synchronized void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		// Only GET and GET-NEXT are answered here; GETBULK and SET are dropped with no reply,
		// while an SNMP v2c agent as the standard defines it answers GETBULK.
		if (request == null || !community.equals(new String(event.getSecurityName()))
				|| (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
			return;
		}
		boolean v1 = event.getMessageProcessingModel() == SnmpConstants.version1;
		TreeMap table;
		try {
			table = readValues();
		} catch (IOException exc) {
			return;
		}
		PDU response = (PDU)request.clone();
		response.setType(PDU.RESPONSE);
		for (int i = 0; i < response.size() && response.getErrorStatus() == PDU.noError; i++) {
			VariableBinding binding = response.get(i);
			OID oid = (request.getType() == PDU.GET ? binding.getOid() : (OID)table.higherKey(binding.getOid()));
			Variable value = (oid == null ? null : (Variable)table.get(oid));
			if (value != null) {
				binding.setOid(oid);
				binding.setVariable(value);
			} else if (v1) {
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
			} else {
				// A missing OID always gives noSuchObject on GET here; a standard agent gives
				// noSuchInstance when the object exists but the instance does not.
				binding.setVariable(request.getType() == PDU.GET ? Null.noSuchObject : Null.endOfMibView);
			}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
				event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
				event.getStateReference(), new StatusInformation());
		} catch (Exception exc) {
			System.err.println("SnmpAgent " + address + ": " + exc);
		}
		event.setProcessed(true);
	}

	// OID -> Variable, in OID order
	private TreeMap readValues() throws IOException {
		TreeMap table = new TreeMap();
		BufferedReader reader = new BufferedReader(new FileReader(values));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+", 3);
				if (fields.length < 3 || fields[0].startsWith("#")) {
					continue;
				}
				String oid = (fields[0].startsWith(".") ? fields[0].substring(1) : fields[0]);
				table.put(new OID(oid), newValue(fields[1], fields[2]));
			}
		} finally {
			reader.close();
		}
		return table;
	}

	private static Variable newValue(String type, String value) {
		if (type.equals("integer")) {
			return new Integer32(Integer.parseInt(value));
		} else if (type.equals("counter")) {
			return new Counter32(Long.parseLong(value));
		} else if (type.equals("gauge")) {
			return new Gauge32(Long.parseLong(value));
		} else if (type.equals("hex")) {
			return OctetString.fromHexStringPairs(value.replaceAll("[: ]", ""));
		} else if (type.equals("ipaddress")) {
			return new IpAddress(value);
		}
		return new OctetString(value);
	}

	public static void main(String[] args) throws Exception {
		for (int i = 0; i + 1 < args.length; i += 2) {
			String[] address = args[i].split(":");
			SnmpAgent agent = new SnmpAgent(address[0], (address.length > 1 ? Integer.parseInt(address[1]) : 161),
				new File(args[i + 1]), "public");
			agent.start();
			System.out.println("SNMP device " + args[i] + " answers from " + args[i + 1]);
		}
		Thread.sleep(Long.MAX_VALUE);
	}
}
