package solroria.common.Property;

import java.io.InputStream;
import java.util.Properties;

/** Display property holder.
 *
 * An adapter to the InputStream that is used to load the
 * display-specific properties (e.g. titles, labels, data dictionary).
 * It also provides access to the display-specific properties based on the key.
 *
 * @see solroria.common.Property.SystemProperty for System-specific property access,
 */
public class DisplayProperty {
	/**
	 * Represents the Properties object that holds the loaded display properties
	 */
	private static Properties prop = null;

	/** Constructor to create a DisplayProperty object for the implementation.
	 *  Replaces the shared properties with an empty set.
	 *
	 * @exception java.lang.Exception
	 */
	protected DisplayProperty() throws Exception {
		// prop is static, so constructing any instance discards what earlier instances loaded; all
		// instances read one shared set.
		prop = new Properties();
    }

	/** Initiates processing of the loading of the properties from the stream.
     * @param is Provides an input stream that contains the
     * display-specific properties.
	 * @exception java.lang.Exception
	 */
	public void load(InputStream is) throws Exception {
		// Loading again adds keys and overwrites equal keys. The stream is read as ISO-8859-1
		// key=value lines and left open for the caller to close.
		prop.load(is);
    }

	/** Returns the value associated with the specified key
     * @param property_name Represent the key of the property.
     * @return Returns the value object to which the specified key is mapped,
     * or null if the loaded properties contain no mapping for the key
	 */
	public Object getProperty(String property_name) {
		// Values held by Properties are Strings, returned here typed as Object.
		return prop.getProperty(property_name);
    }
}
