/*
 * Sends files to the upload servlet in the running web app with FileUploader, and posts a raw
 * object to check what the servlet refuses.
 */
package solroria.common.net.http.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solroria.common.WebApp;

public class FileUploaderTest {

	@TempDir
	File dir;

	private FileUploader uploader(String localFile) throws Exception {
		FileUploader uploader = new FileUploader();
		uploader.setHost(WebApp.url() + "/servlets/solroria.common.net.http.upload.UploaderRetriever");
		uploader.setHostFileName("hotel.bin");
		// Each test gets its own received folder inside the temporary folder.
		uploader.setHostFileLocation(dir + "/received");
		uploader.setLocalFileName(localFile);
		return uploader;
	}

	/* UploaderRetriever joins location and name with \ (Windows): on Linux one file name */
	private File stored() {
		return new File(dir, "received\\hotel.bin");
	}

	@Test
	public void sendsAFileThatTheServletStores() throws Exception {
		File local = new File(dir, "local.bin");
		// 70000 bytes is more than a single 64 KB buffer, and i * 7 wraps so that no run of equal
		// bytes hides a lost chunk.
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		Files.write(local.toPath(), bytes);
		FileUploader uploader = uploader(local.getPath());
		uploader.send();
		// The reply names the path joined with a backslash, as stored shows.
		assertEquals(dir + "/received\\hotel.bin, has been saved successfuly.", uploader.getResponse().trim());
		assertArrayEquals(bytes, Files.readAllBytes(stored().toPath()));
	}

	@Test
	public void missingLocalFileSendsNothing() throws Exception {
		FileUploader uploader = uploader(new File(dir, "missing.bin").getPath());
		// The local file is read before anything is sent, so the error is thrown, the response
		// stays empty and nothing is stored.
		assertTrue(assertThrows(Exception.class, uploader::send).getMessage().startsWith(" Upload Error - java.io.FileNotFoundException"));
		assertEquals("", uploader.getResponse());
		assertFalse(stored().exists());
	}

	/* The servlet stores inside its uploadFolder, /tmp, and reads nothing but an uploadObject */
	@Test
	public void servletRefusesALocationOutsideItsFolderOrAnotherObject() throws Exception {
		File local = new File(dir, "local.bin");
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		FileUploader uploader = uploader(local.getPath());
		// /var/tmp lies outside /tmp, and the name only starts with "/tmp", so it must be refused.
		uploader.setHostFileLocation("/var/tmp");
		try {
			uploader.send();
			assertEquals("Error While Writing Object - java.lang.Exception: Location outside of /tmp", uploader.getResponse().trim());
			assertFalse(new File("/var/tmp\\hotel.bin").exists());
		} finally {
			// Deleted in any case, so a failure here leaves no file behind for later runs.
			new File("/var/tmp\\hotel.bin").delete();
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A serialized Date is a valid object stream of another class, posted straight to the
		// servlet without FileUploader.
		new ObjectOutputStream(bytes).writeObject(new Date());
		HttpRequest post = HttpRequest.newBuilder(URI.create(WebApp.url() + "/servlets/solroria.common.net.http.upload.UploaderRetriever"))
				.POST(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())).build();
		// The servlet's deserialization filter rejects the class, and its message comes back as
		// the body.
		assertEquals("java.io.InvalidClassException: filter status: REJECTED",
				HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).body().trim());
	}
}
