// Stand-in for the platform's XML document wrapper over org.w3c.dom (com.pelmevel.yfc.dom); written from how YPM calls it.
package com.pelmevel.yfc.dom;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

/**
 * Wraps a DOM Document and stores itself in the document's user data, so getDocumentFor returns
 * the same wrapper for a given document each time. parse turns off namespace awareness,
 * recursively drops whitespace-only text nodes, and reports any parse failure other than a
 * YFCException as YFC0004, with the message as Reason. Serialisation omits the XML declaration.
 */
public class YFCDocument {
	private static final String KEY = "yfc.wrapper";
	private final Document doc;
	private YFCLocale locale = YFCLocale.getDefault();

	private YFCDocument(Document doc) {
		this.doc = doc;
		doc.setUserData(KEY, this, null);
	}

	public static YFCDocument getDocumentFor(Document doc) {
		if (doc == null) return null;
		Object w = doc.getUserData(KEY);
		return w instanceof YFCDocument ? (YFCDocument) w : new YFCDocument(doc);
	}

	public static YFCDocument createDocument() {
		try {
			return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static YFCDocument createDocument(String rootTag) {
		YFCDocument d = createDocument();
		d.appendChild(d.createElement(rootTag));
		return d;
	}

	public static YFCDocument createDocument(YFCLocale locale) {
		YFCDocument d = createDocument();
		if (locale != null) d.locale = locale;
		return d;
	}

	public static YFCDocument createDocument(String rootTag, YFCLocale locale) {
		YFCDocument d = createDocument(locale);
		d.appendChild(d.createElement(rootTag));
		return d;
	}

	public static YFCDocument parse(InputStream in) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			Document d = f.newDocumentBuilder().parse(in);
			stripBlankText(d.getDocumentElement());
			return new YFCDocument(d);
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			YFCException ex = new YFCException("YFC0004", "Invalid XML");
			ex.setAttribute("Reason", e.getMessage());
			throw ex;
		}
	}

	private static void stripBlankText(Node n) {
		if (n == null) return;
		for (Node c = n.getFirstChild(); c != null;) {
			Node next = c.getNextSibling();
			if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) n.removeChild(c);
			else if (c.getNodeType() == Node.ELEMENT_NODE) stripBlankText(c);
			c = next;
		}
	}

	public Document getDocument() {
		return doc;
	}

	public YFCElement getDocumentElement() {
		return YFCElement.wrap(doc.getDocumentElement());
	}

	public YFCElement createElement(String tag) {
		return YFCElement.wrap(doc.createElement(tag));
	}

	public YFCElement importNode(YFCElement e, boolean deep) {
		return YFCElement.wrap((Element) doc.importNode(e.getDOMNode(), deep));
	}

	public YFCElement appendChild(YFCElement e) {
		doc.appendChild(e.getDOMNode());
		return e;
	}

	public YFCLocale getLocale() {
		return locale;
	}

	public String getString() {
		return serialize(doc);
	}

	@Override
	public String toString() {
		return getString();
	}

	static String serialize(Node n) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(n), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
