package obririx.webServices.Tourico;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/* Parses an XML text into a namespace-aware DOM document */
public class XML_Dom_Parser {

	/**
	 * Null until a parse succeeds; a parse that throws leaves the previous document in place.
	 */
	private Document document = null;

	public void parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace-aware, so elements can be matched by namespace URI and local name.
		factory.setNamespaceAware(true);
		// a SOAP message has no DTD: one is refused, and no entity of it is read
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public Document getDocument() {
		return document;
	}
}
