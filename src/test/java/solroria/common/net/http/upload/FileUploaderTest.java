package solroria.common.net.http.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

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
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		Files.write(local.toPath(), bytes);
		FileUploader uploader = uploader(local.getPath());
		uploader.send();
		assertEquals(dir + "/received\\hotel.bin, has been saved successfuly.", uploader.getResponse().trim());
		assertArrayEquals(bytes, Files.readAllBytes(stored().toPath()));
	}

	@Test
	public void missingLocalFileSendsNothing() throws Exception {
		FileUploader uploader = uploader(new File(dir, "missing.bin").getPath());
		uploader.send();
		assertEquals("", uploader.getResponse());
		assertFalse(stored().exists());
	}
}
