package solroria.common.net.http.upload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploaderRetriever extends HttpServlet {

	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out = null;
		ObjectInputStream in = null;
		boolean isSaved = false;

		try {
			out = response.getWriter();
			in = new ObjectInputStream(new BufferedInputStream(request.getInputStream()));
			uploadObject image = (uploadObject) in.readObject();
			try {
				isSaved = writeObject(image);
			} catch (Exception e) {
				out.println("Error While Writing Object - " + e.toString());
			}
			if (isSaved)
				out.println(mSavedFile + ", has been saved successfuly.");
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
			remoteFileLoc = image.getLocation();
			file = image.getImageData();
			length = file.length;
			mSavedFile = remoteFileLoc + "\\" + remoteFileName;
			System.out.println("mSavedFile - " + mSavedFile);

			System.out.println("_mFileLoc - " + remoteFileLoc);
			boolean exists = false;
			// create each missing folder along the target location
			StringTokenizer tokenizer = new StringTokenizer(remoteFileLoc, "\\");
			String folder = "";
			while (tokenizer.hasMoreElements()) {
				folder = folder + "\\" + tokenizer.nextElement().toString();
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

	private String mSavedFile = null;
}
