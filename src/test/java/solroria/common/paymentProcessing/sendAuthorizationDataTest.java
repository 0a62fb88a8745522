/*
 * Sends authorization data over HTTPS to a local gateway that declines everything, and checks the
 * answer and the log of a failed send.
 */
package solroria.common.paymentProcessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import standin.PaymentGateway;

public class sendAuthorizationDataTest {

	@Test
	public void sendReturnsTheGatewaysAnswer() throws Exception {
		HttpsServer gateway = PaymentGateway.start(0);
		try {
			String answer = new sendAuthorizationData("https", "localhost", gateway.getAddress().getPort(), "/authorize")
					.send("card=4111111111111111&amount=267.00");
			// The gateway reports the body length it got: "card=" and 16 digits make 21,
			// "&amount=" 8 more, "267.00" 6 more, 35 in all.
			assertEquals("status=DECLINED&reason=the gateway declines every authorization&received=35 bytes", answer);
			// Sending sets the protocol handler packages system property, and the value stays
			// after the call.
			assertEquals("com.sun.net.ssl.internal.www.protocol", System.getProperty("java.protocol.handler.pkgs"));
		} finally {
			gateway.stop(0);
		}
	}

	@Test
	public void failedSendIsLogged() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		/* the Windows path of the payment log: on Linux a file of the working folder */
		File log = new File("D:\\WebLogs\\systemlogs\\paymentLog_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".log");
		// The length before the call, 0 when there is no file, so that only what this send
		// appended is read.
		long before = log.length();
		sendAuthorizationData payment = new sendAuthorizationData("https", "localhost", port, "/authorize");
		assertThrows(Exception.class, () -> payment.send("card=4111111111111111&amount=1.00"));
		String logged = Files.readString(log.toPath()).substring((int) before);
		if (before == 0) {
			// Removes the file only if this test created it.
			log.delete();
		}
		// The entry is the request text, "||", then the exception.
		assertTrue(logged.startsWith("card=4111111111111111&amount=1.00||java.net.ConnectException"), logged);
	}
}
