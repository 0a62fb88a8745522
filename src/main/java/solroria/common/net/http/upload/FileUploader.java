/*
 * Reads a local file into memory and sends it, with a remote name and folder, to a host URL as one
 * serialized Java object in an HTTP POST body. The server's reply body is then kept as a string
 * for getResponse. The setters must be called before send, which calls loadImage and then writes
 * the result to the connection. close resets all settings and the last response to empty strings.
 */
package solroria.common.net.http.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class FileUploader {

	public void setHost(String host) {
		mHost = host;
	}

	public void setHostFileName(String fileName) {
		mFileName = fileName;
	}

	public void setHostFileLocation(String remoteLocationLoc) {
		mFileLoc = remoteLocationLoc;
	}

	public void setLocalFileName(String localFileName) {
		mFileLocFileName = localFileName;
	}

	public String getResponse() {
		return mResponse;
	}

	/**
	 * A reused uploader must be configured again after this, since the host and file names become
	 * empty.
	 */
	public void close() {
		mHost = "";
		mFileName = "";
		mFileLoc = "";
		mResponse = "";
		mFileLocFileName = "";
	}

	public void send()
			throws Exception {
		InputStream pInputStream = null;
		int byteValue = 0;
		// The reply buffer starts at 1024 bytes and doubles when it is full, so a 1500-byte reply
		// grows it to 2048 bytes when byte 1025 arrives.
		byte temp[] = new byte[1024];
		int bytesRead = 0;
		uploadObject image = null;
		HttpURLConnection pHttpURLConnection = null;
		ObjectOutputStream pObjectOutputStream = null;
		try {
			// loadImage ignores the image argument and returns a new object built from mFileName,
			// mFileLoc and the local file's bytes.
			image = loadImage(image, mFileLocFileName);
			URL url = new URL(mHost);
			pHttpURLConnection = (HttpURLConnection) url.openConnection();
			pHttpURLConnection.setDoInput(true);
			pHttpURLConnection.setDoOutput(true);
			pHttpURLConnection.setRequestMethod("POST");
			// The object must be written before getInputStream, which completes the request and
			// waits for the reply.
			pObjectOutputStream = new ObjectOutputStream(pHttpURLConnection.getOutputStream());
			pObjectOutputStream.writeObject(image);
			pInputStream = pHttpURLConnection.getInputStream();
			System.out.println(pHttpURLConnection.getResponseCode());
			while ((byteValue = pInputStream.read()) != -1) {
				if (bytesRead == temp.length)
					temp = Arrays.copyOf(temp, bytesRead * 2);
				temp[bytesRead++] = (byte) byteValue;
			}
			// Only the bytes read are decoded, using the platform default charset.
			mResponse = new String(temp, 0, bytesRead);
			// These streams are closed and nulled here, so the closes in finally hit null and the
			// empty catches swallow that.
			pInputStream.close();
			pInputStream = null;
			pObjectOutputStream.close();
			pObjectOutputStream = null;
			pHttpURLConnection.disconnect();
			pHttpURLConnection = null;
		} catch (Exception e) {
			System.out.print(e.toString());
			throw e;
		} finally {
			try {
				pInputStream.close();
			} catch (Exception e) {
			}
			pInputStream = null;

			try {
				pObjectOutputStream.close();
			} catch (Exception e) {
			}
			pObjectOutputStream = null;

			try {
				pHttpURLConnection.disconnect();
			} catch (Exception e) {
			}
			pHttpURLConnection = null;
		}
	}

	/**
	 * Reads the whole file into a byte array sized from its length with one read call. Any
	 * failure, such as a missing file, is rethrown as a new Exception whose message starts with "
	 * Upload Error - ".
	 */
	public uploadObject loadImage(uploadObject image, String fileLocFileName)
			throws Exception {
		FileInputStream pFileInputStream = null;
		uploadObject pUploadObject = null;

		try {
			pUploadObject = new uploadObject();
			pUploadObject.setImageName(mFileName);
			pUploadObject.setLocation(mFileLoc);
			File f = new File(fileLocFileName);
			pFileInputStream = new FileInputStream(f);
			long length = f.length();
			byte[] bytes = new byte[(int) length];

			int offset = 0;
			pFileInputStream.read(bytes, offset, (int) length);
			pUploadObject.setImageData(bytes);
		} catch (Exception e) {
			throw new Exception(" Upload Error - " + e.toString());
		} finally {
			try {
				pFileInputStream.close();
			} catch (Exception e) {
			}
			pFileInputStream = null;
		}

		return pUploadObject;
	}

	private String mHost = new String("");
	private String mFileName = new String("");
	private String mFileLoc = new String("");
	private String mResponse = new String("");
	private String mFileLocFileName = new String("");
}
