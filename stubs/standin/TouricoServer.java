/* Stand-in for Tourico's hotel service, HotelsService.asmx: answers SearchHotelsByID with a
 * TWS_HotelList of the requested hotels that hotels.txt knows, the stay (nights, guests,
 * total price) computed from the request; anything else gets a SOAP Fault with HTTP 500.
 * Start: java standin.TouricoServer <port> */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

public class TouricoServer {

	private static final String ACTION = "http://tourico.com/webservices/SearchHotelsByID";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/HotelsService.asmx", exchange -> {
			int status = 200;
			String answer;
			try {
				String action = exchange.getRequestHeaders().getFirst("SOAPAction");
				if (!"POST".equals(exchange.getRequestMethod()) || action == null || !action.replace("\"", "").equals(ACTION)) {
					throw new IllegalArgumentException("The service has no action " + action);
				}
				answer = search(exchange.getRequestBody());
			} catch (Exception e) {
				status = 500;
				answer = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
						+ String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>");
			}
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String search(InputStream body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element search = (Element) factory.newDocumentBuilder().parse(body).getElementsByTagNameNS("*", "SearchHotelsByID").item(0);
		if (search == null) {
			throw new IllegalArgumentException("The request is no SearchHotelsByID");
		}
		LocalDate checkIn = LocalDate.parse(text(search, "dtCheckIn"));
		LocalDate checkOut = LocalDate.parse(text(search, "dtCheckOut"));
		long nights = ChronoUnit.DAYS.between(checkIn, checkOut);
		NodeList rooms = search.getElementsByTagNameNS("*", "RoomInfo");
		if (nights < 1 || rooms.getLength() == 0) {
			throw new IllegalArgumentException("The request asks for no night or no room");
		}
		int adults = 0;
		int children = 0;
		for (int i = 0; i < rooms.getLength(); i++) {
			adults += Integer.parseInt(text((Element) rooms.item(i), "AdultsNum"));
			children += Integer.parseInt(text((Element) rooms.item(i), "ChildNum"));
		}
		Map<String, String[]> hotels = hotels();
		StringBuffer list = new StringBuffer();
		NodeList ids = search.getElementsByTagNameNS("*", "HotelIdInfo");
		for (int i = 0; i < ids.getLength(); i++) {
			String[] hotel = hotels.get(((Element) ids.item(i)).getAttribute("id"));
			if (hotel != null) {
				double total = Double.parseDouble(hotel[3]) * nights * rooms.getLength();
				list.append("<Hotel hotelId=\"" + hotel[0] + "\" name=\"" + hotel[1] + "\" city=\"" + hotel[2]
						+ "\" checkIn=\"" + checkIn + "\" checkOut=\"" + checkOut + "\" nights=\"" + nights
						+ "\" adults=\"" + adults + "\" children=\"" + children
						+ "\" totalPrice=\"" + String.format(Locale.ROOT, "%.2f", total) + "\"/>");
			}
		}
		return envelope("<SearchHotelsByIDResponse xmlns=\"http://tourico.com/webservices/\"><SearchHotelsByIDResult>"
				+ "<TWS_HotelList>" + list + "</TWS_HotelList></SearchHotelsByIDResult></SearchHotelsByIDResponse>");
	}

	private static String text(Element parent, String name) {
		return parent.getElementsByTagNameNS("*", name).item(0).getTextContent().trim();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	/* The hotels of hotels.txt by id: id, name, city, nightly rate */
	private static Map<String, String[]> hotels() throws IOException {
		Map<String, String[]> hotels = new HashMap<String, String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(TouricoServer.class.getResourceAsStream("hotels.txt"), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] hotel = line.split("\\|");
			if (hotel.length == 4) {
				hotels.put(hotel[0], hotel);
			}
		}
		in.close();
		return hotels;
	}
}
