/* Stand-in for the whois server whois.arin.net: answers a query for an address with the
 * NetRange, Country and OrgName lines of the range in whois.txt that holds it, and
 * "No match" otherwise. Start: java standin.WhoisServer [port, default 43] */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class WhoisServer extends Thread {

	private ServerSocket server;

	public WhoisServer(int port) throws IOException {
		server = new ServerSocket(port);
	}

	public static void main(String[] args) throws IOException {
		new WhoisServer(args.length > 0 ? Integer.parseInt(args[0]) : 43).start();
	}

	public void run() {
		while (true) {
			try (Socket client = server.accept()) {
				String query = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
				PrintStream out = new PrintStream(client.getOutputStream());
				out.print(answer(query == null ? "" : query.trim()));
				out.flush();
			} catch (IOException e) {
				System.err.println("whois stand-in: " + e);
			}
		}
	}

	static String answer(String query) throws IOException {
		long address = toNumber(query);
		BufferedReader ranges = new BufferedReader(new InputStreamReader(WhoisServer.class.getResourceAsStream("whois.txt"), "UTF-8"));
		try {
			String line;
			while ((line = ranges.readLine()) != null) {
				String[] range = line.split("\\|");
				if (address >= 0 && range.length == 4 && toNumber(range[0]) <= address && address <= toNumber(range[1])) {
					return "NetRange:       " + range[0] + " - " + range[1] + "\r\n"
							+ "Country:        " + range[2] + "\r\n"
							+ "OrgName:        " + range[3] + "\r\n";
				}
			}
		} finally {
			ranges.close();
		}
		return "No match for \"" + query + "\".\r\n";
	}

	/* A dotted IPv4 address as a number, -1 for anything else */
	private static long toNumber(String address) {
		String[] parts = address.split("\\.", -1);
		long number = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts.length != 4 || !parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
				return -1;
			}
			number = number * 256 + Integer.parseInt(parts[i]);
		}
		return number;
	}
}
