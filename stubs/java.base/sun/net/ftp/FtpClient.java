/* Stand-in for the pre-JDK 7 sun.net.ftp.FtpClient API, which JDK 7 replaced: a small
 * working FTP client (a control connection, passive data connections). java.base owns
 * this package, so the build compiles it as a patch of java.base (--patch-module). */
package sun.net.ftp;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FtpClient {

	private static final Pattern PASSIVE_ADDRESS = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

	private Socket control = null;
	private BufferedReader in = null;
	private PrintStream out = null;
	private String reply = null;

	/**
	 * Opens no connection, and this class has no openServer, which the JDK 6 class used to open
	 * one later; other calls then fail.
	 */
	public FtpClient() {
	}

	public FtpClient(String host) throws IOException {
		this(host, 21);
	}

	public FtpClient(String host, int port) throws IOException {
		control = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(control.getInputStream(), "ISO-8859-1"));
		out = new PrintStream(control.getOutputStream(), true, "ISO-8859-1");
		if (readReply() >= 400) {
			throw new IOException(reply);
		}
	}

	public void login(String user, String password) throws IOException {
		if (issueCommand("USER " + user) == 331) {
			issueCommand("PASS " + password);
		}
	}

	public void binary() throws IOException {
		issueCommand("TYPE I");
	}

	/* Stores a file on the server: the stream's close ends the transfer */
	public OutputStream put(String remoteName) throws IOException {
		issueCommand("PASV");
		Matcher address = PASSIVE_ADDRESS.matcher(reply);
		if (!address.find()) {
			throw new IOException("No address in the reply " + reply);
		}
		Socket data = new Socket(address.group(1) + "." + address.group(2) + "." + address.group(3) + "." + address.group(4),
				Integer.parseInt(address.group(5)) * 256 + Integer.parseInt(address.group(6)));
		try {
			issueCommand("STOR " + remoteName);
		} catch (IOException e) {
			data.close();
			throw e;
		}
		return new FilterOutputStream(data.getOutputStream()) {
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			public void close() throws IOException {
				super.close();
				data.close();
				if (readReply() >= 400) {
					throw new IOException(reply);
				}
			}
		};
	}

	/* Sends a command and gives the server's reply code; a refused command throws */
	public int issueCommand(String cmd) throws IOException {
		out.print(cmd + "\r\n");
		out.flush();
		int code = readReply();
		if (code >= 400) {
			throw new IOException(reply);
		}
		return code;
	}

	public void closeServer() throws IOException {
		if (control == null) {
			return;
		}
		try {
			out.print("QUIT\r\n");
			out.flush();
			readReply();
		} finally {
			control.close();
			control = null;
		}
	}

	/* Reads a reply, of one line or of several ("123-" to "123 "), and gives its code */
	private int readReply() throws IOException {
		String line = readLine();
		String code = line.substring(0, 3);
		if (line.startsWith(code + "-")) {
			do {
				line = readLine();
			} while (!line.startsWith(code + " "));
		}
		reply = line;
		return Integer.parseInt(code);
	}

	private String readLine() throws IOException {
		String line = in.readLine();
		if (line == null || line.length() < 3) {
			throw new IOException("The FTP server closed the connection");
		}
		return line;
	}
}
