/*
 * Carries a file's bytes with its target name and folder between FileUploader and the servlet
 * through Java serialization. Fields start null until set.
 */
package solroria.common.net.http.upload;

import java.io.Serializable;

class uploadObject implements Serializable {
	public uploadObject()
			throws Exception {
	}

	public void setImageName(String name) {
		mImageName = name;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	public void setImageData(byte data[]) {
		mImageData = data;
	}

	public String getImageName() {
		return mImageName;
	}

	public String getLocation() {
		return mLocation;
	}

	public byte[] getImageData() {
		return mImageData;
	}

	private byte mImageData[] = null;
	private String mImageName = null;
	private String mLocation = null;
}
