/*
 * A servlet takes one serialized uploadObject per request and writes its bytes to a file named
 * location, backslash, name. The file is written only if it falls under the folder given by the
 * uploadFolder init-param. service deserializes the object with a filter and calls writeObject.
 * writeObject checks the path with inFolder, creates missing folders, then writes the file. The
 * outcome goes back to the client as one line of plain text.
 */
package solroria.common.net.http.upload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploaderRetriever extends HttpServlet {

	/**
	 * No error status is set; read failures and write failures each end up as their own text line
	 * in the response.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		ObjectInputStream in = null;
		boolean isSaved = false;

		try {
			out = response.getWriter();
			in = new ObjectInputStream(new BufferedInputStream(request.getInputStream()));
			// the stream may hold an uploadObject and nothing else
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(uploadObject.class.getName() + ";!*"));
			uploadObject image = (uploadObject) in.readObject();
			try {
				// If writeObject throws, isSaved stays false, so only the error line is printed.
				isSaved = writeObject(image);
			} catch (Exception e) {
				out.println("Error While Writing Object - " + e.toString());
			}
			if (isSaved)
				out.println(image.getLocation() + "\\" + image.getImageName() + ", has been saved successfuly.");
		} catch (Exception e) {
			out.println(e.toString());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			in = null;

			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both the folder and the full file path must pass inFolder before any folder is created. true
	 * is returned only after the bytes are written; otherwise the exception reaches service.
	 */
	private boolean writeObject(uploadObject image)
			throws Exception {
		String remoteFileName = null;
		String remoteFileLoc = null;
		byte[] file = null;
		int length = 0;

		FileOutputStream out = null;
		boolean isSaved = false;
		try {
			remoteFileName = image.getImageName();
			// The canonical form resolves ".." and relative parts, so inFolder sees the real
			// target.
			remoteFileLoc = new File(image.getLocation()).getCanonicalPath();
			file = image.getImageData();
			length = file.length;
			mSavedFile = remoteFileLoc + "\\" + remoteFileName;
			System.out.println("mSavedFile - " + mSavedFile);

			System.out.println("_mFileLoc - " + remoteFileLoc);
			// the file must lie inside the folder of the init-param uploadFolder
			if (!inFolder(remoteFileLoc) || !inFolder(remoteFileLoc + "\\" + remoteFileName)) {
				throw new Exception("Location outside of " + getInitParameter("uploadFolder"));
			}
			boolean exists = false;
			// create each missing folder along the target location
			StringTokenizer tokenizer = new StringTokenizer(remoteFileLoc, "\\", true);
			String folder = "";
			while (tokenizer.hasMoreElements()) {
				folder = folder + tokenizer.nextElement().toString();
				File dir = new File(folder);
				exists = dir.exists();
				if (!exists) {
					dir.mkdir();
					System.out.println("Not Existing " + folder);
				} else {
					System.out.println("Existing " + folder);
				}
				dir = null;
			}

			out = new FileOutputStream(remoteFileLoc + "\\" + remoteFileName);
			out.write(file, 0, length);
			isSaved = true;
		} catch (Exception e) {
			isSaved = false;
			throw e;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
			out = null;
			file = null;
			remoteFileName = null;
			remoteFileLoc = null;
		}

		return isSaved;
	}

	// whether the path lies inside the folder of the init-param uploadFolder
	private boolean inFolder(String path) throws IOException {
		String folder = new File(getInitParameter("uploadFolder")).getCanonicalPath() + File.separator;
		return (new File(path).getCanonicalPath() + File.separator).startsWith(folder);
	}

	private String mSavedFile = null;
}
