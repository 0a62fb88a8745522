/*
 * Runs the client's main against local HTTP end points and checks what it prints. The helper sets
 * the end point through a system property and captures standard output, and each test supplies a
 * different server.
 */
package obririx.webServices.Tourico;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.TouricoServer;

public class soapClientCallerTest {

	/* What main prints against the given end point */
	private static String run(int port) throws Exception {
		// The real stream is kept so the finally block can put it back; otherwise later tests
		// would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("tourico.endpoint", "http://localhost:" + port + "/HotelsService.asmx");
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			soapClientCaller.main(new String[0]);
		} finally {
			System.setOut(out);
			System.clearProperty("tourico.endpoint");
		}
		// Carriage returns are dropped so the expected texts can use \n alone, whatever line end
		// main prints.
		return printed.toString("UTF-8").replace("\r", "");
	}

	@Test
	public void printsTheAttributesOfTheHotelFound() throws Exception {
		HttpServer server = TouricoServer.start(0);
		try {
			String printed = run(server.getAddress().getPort());
			assertTrue(printed.startsWith("results--<?xml"), printed);
			// Each attribute prints as its name, a line end, then " -  " and the value, e.g.
			// "nights\n -  3\n".
			for (String attribute : new String[] { "hotelId\n -  8095\n", "name\n -  Demo Inn Orlando\n", "city\n -  Orlando\n",
					"checkIn\n -  2004-08-02\n", "checkOut\n -  2004-08-05\n", "nights\n -  3\n", "adults\n -  1\n",
					"children\n -  0\n", "totalPrice\n -  267.00\n" }) {
				assertTrue(printed.contains(attribute), attribute + " in " + printed);
			}
		} finally {
			server.stop(0);
		}
	}

	/* An answer that names a DTD: refused, and the DTD's file is not read */
	@Test
	public void refusesAnAnswerWithADtd(@TempDir File dir) throws Exception {
		File dtd = new File(dir, "hotels.dtd");
		Files.writeString(dtd.toPath(), "<!ENTITY city \"Orlando\">");
		// The DOCTYPE names the DTD by its file: URI, and the city attribute uses the entity that
		// file defines.
		byte[] answer = ("<?xml version=\"1.0\"?><!DOCTYPE Envelope SYSTEM \"" + dtd.toURI() + "\">"
				+ "<Envelope><TWS_HotelList><Hotel city=\"&city;\"/></TWS_HotelList></Envelope>").getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String printed = run(server.getAddress().getPort());
			// Had the entity been expanded, " -  Orlando" would show; the parse exception shows
			// the DOCTYPE was refused before any value was printed.
			assertTrue(printed.contains("parsing error -- org.xml.sax.SAXParseException") && !printed.contains(" -  Orlando"), printed);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void reportsAnEndPointThatDoesNotAnswer() throws Exception {
		// Binding port 0 and closing the socket at once leaves a port where nothing listens, so
		// the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		assertTrue(run(port).startsWith(" error generating soap client -- java.net.ConnectException"));
	}
}
