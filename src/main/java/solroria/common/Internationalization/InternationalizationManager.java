package solroria.common.Internationalization;

import java.util.Enumeration;
import java.util.ResourceBundle;

/** Adapter class for performing internationalization.
 *
 * Currently a stub: it holds no resources.
 */
public class InternationalizationManager extends ResourceBundle {

	/** Constructor to create an InternationalizationManager object.
	 *
	 * @exception java.lang.Exception
	 */
	protected InternationalizationManager() throws Exception {
	}

	/** Releases the resources of this manager; currently does nothing.
	 *
	 * @exception java.lang.Exception
	 */
	protected void close() throws Exception {
	}

	/** Gets the keys of this ResourceBundle.
	 * 
	 * @return Always null, as no keys are held.
	 */
	public Enumeration getKeys() {
		// Returning null rather than an empty enumeration means a caller iterating the keys must
		// check for null first.
		return null;
	}

    /** Retrieves an object from resource bundle.
     * 
     * @return Always null, as no resources are held.
     */
    protected Object handleGetObject(String key) {
		// ResourceBundle.getObject treats null here as missing, so every lookup goes to any parent
		// bundle or ends in MissingResourceException.
		return null;
    }
}
