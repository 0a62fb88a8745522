/* Stand-in for the card gateway that sendAuthorizationData posts to, a billing service:
 * an HTTPS server, with a self-signed certificate for localhost (gateway.p12; its clients
 * trust gateway-trust.p12), that reads the posted authorization and declines it, every one.
 * Start: java standin.PaymentGateway <port> */
package standin;

import java.net.InetSocketAddress;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.security.KeyStore;

public class PaymentGateway {

	private static final char[] PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}

	public static HttpsServer start(int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(PaymentGateway.class.getResourceAsStream("gateway.p12"), PASSWORD);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			byte[] data = exchange.getRequestBody().readAllBytes();
			byte[] answer = ("status=DECLINED&reason=the gateway declines every authorization&received=" + data.length + " bytes").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}
}
