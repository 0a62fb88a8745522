package solroria.common.Property;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/** System property holder.
 *
 * An adapter to the InputStream that is used to load the
 * basic and non-display related properties (e.g. database, connection pooling).
 * It also provides access to the system-specific
 * properties based on the key.
 *
 * @see solroria.common.Property.DisplayProperty for display-specific property access,
 */
public class SystemProperty implements Serializable {

	/**
	 * Shared by all instances; null until the first constructor call.
	 */
	private static Properties prop = null;

	protected SystemProperty() throws Exception {
		// Each construction replaces the shared set for every instance.
		prop = new Properties();
	}

	/**
	 * The stream is left open; the caller closes it.
	 */
	public synchronized void load(InputStream is) throws Exception {
		prop.load(is);
    }

	public synchronized Object getProperty(String property_name) {
		return prop.getProperty(property_name);
    }
}
