package solroria.common.net.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the FTP clients against an embedded FTP server on a free port whose user has write rights
 * in a temporary home folder. The timeout runs each test on its own thread so that a blocked
 * socket read fails the test instead of hanging.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class FtpClientsTest {

	/**
	 * Static, so the one server started before all tests shares this folder with every test.
	 */
	@TempDir
	static File home;
	static FtpServer server;
	static int port;

	@BeforeAll
	public static void startServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("upload");
		user.setPassword("PASSWORD");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.asList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
		// The port is read from the listener after start, since port 0 lets the system choose it.
		port = factory.getListener("default").getPort();
	}

	@AfterAll
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void activeFtpClientUploadsAFile() throws Exception {
		File local = new File(home, "local.xml");
		// CRLF line ends and non-ASCII text, 2000 times, so any byte the transfer changes shows in
		// the comparison.
		byte[] bytes = "<NRBIID>\u00e9t\u00e9</NRBIID>\r\n".repeat(2000).getBytes("UTF-8");
		Files.write(local.toPath(), bytes);
		ActiveFtpClient client = new ActiveFtpClient("localhost", port, "upload", "PASSWORD");
		// Binary mode is set before put so the bytes must arrive unchanged.
		client.binary();
		client.put(local.getPath(), "uploaded.xml");
		client.closeServer();
		assertArrayEquals(bytes, Files.readAllBytes(new File(home, "uploaded.xml").toPath()));
	}

	@Test
	public void wrongPasswordIsRefused() {
		// The constructor logs in, so a wrong password fails there.
		assertThrows(Exception.class, () -> new ActiveFtpClient("localhost", port, "upload", "WRONG"));
	}

	@Test
	public void setModeGivesThePassiveReplyCode() throws Exception {
		FTPClient client = new FTPClient("localhost", port);
		client.login("upload", "PASSWORD");
		// 227 is the FTP reply to PASV; leaving passive mode sends nothing and returns 0.
		assertEquals(227, client.setMode(true));
		assertEquals(0, client.setMode(false));
		client.closeServer();
	}

	@Test
	public void socketClientTransfersAndManagesFiles() throws Exception {
		FTPSocketClient client = new FTPSocketClient("127.0.0.1", port, "upload", "PASSWORD");
		byte[] bytes = new byte[5000];
		for (int i = 0; i < bytes.length; i++) {
			// The cast wraps i, so the bytes cycle through all 256 values.
			bytes[i] = (byte) i;
		}
		client.put("text.txt", "a string");
		client.put("data.bin", new ByteArrayInputStream(bytes), 1024);
		assertEquals("a string", Files.readString(new File(home, "text.txt").toPath()));
		client.md("folder");
		client.cd("folder");
		client.put("inner.txt", "inside");
		assertTrue(new File(home, "folder/inner.txt").isFile());
		client.cdup();
		client.rename("text.txt", "renamed.txt");
		assertTrue(new File(home, "renamed.txt").isFile());
		assertArrayEquals(bytes, client.get("data.bin").readAllBytes());
		String listing = new String(client.list().readAllBytes());
		// The listing is of the top folder after cdup, so inner.txt must not appear.
		assertTrue(listing.contains("renamed.txt") && listing.contains("folder") && !listing.contains("inner.txt"), listing);
		client.closeServer();
		// After closeServer, any command must throw.
		assertThrows(Exception.class, () -> client.cd("folder"));
	}

	/* A control connection that the server closes: the transfers give up, none hangs */
	@Test
	public void socketClientGivesUpOnAClosedConnection() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			// The connection sits in the listener's backlog and accept runs only after the
			// constructor returns, so the constructor must not wait for a reply.
			FTPSocketClient client = new FTPSocketClient("127.0.0.1", listener.getLocalPort(), "upload", "PASSWORD");
			Socket control = listener.accept();
			// Shutting down output sends end of stream, so the client reads no reply at all.
			control.shutdownOutput();
			assertEquals("Socket connection timed out", assertThrows(Exception.class, () -> client.list()).getMessage());
			assertEquals("Socket connection timed out",
					assertThrows(Exception.class, () -> client.put("text.txt", new ByteArrayInputStream(new byte[1]), 1)).getMessage());
			client.closeServer();
			control.close();
		}
	}
}
