package solroria.common.io;

import java.io.InputStream;
import java.util.Properties;

public class PropertyReader {

	// We will create a single instance of this object
	private static PropertyReader instance = null;
	//Location of RADS Server properties
	private static String propFile = "D:\\RADS_CachingEngine\\"+"RADS_Server.properties";

	private static Properties prop = null;

	protected PropertyReader(String propertyFileName) throws Exception {

		propFile = propertyFileName;
		prop = new Properties();
		
		System.out.println(propertyFileName);
		
		// The name is resolved by getResourceAsStream, so it is a classpath resource, relative to
		// this class's package unless it starts with a slash.
		try (InputStream in = this.getClass().getResourceAsStream(propFile)) {
			prop.load(in);
		}

	}

	public static PropertyReader getInstance(String propertyFileName) throws Exception {

		// Only the first call's file name is loaded; names passed on later calls are ignored.
		if (instance == null) {
			instance = new PropertyReader(propertyFileName);
		}
		return instance;
	}

	public static String getProperty(String propertyName) throws Exception {
		// null where the name is absent or no file is loaded yet
		return prop == null ? null : prop.getProperty(propertyName);
	}

}
