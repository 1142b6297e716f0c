// Stand-in for Xerces' RevalidatingDOMParser (org.apache.xerces.parsers), which the served xerces 1.4.4 lacks:
// only the members this project calls, on the served DOMParser and SAXParser.
package org.apache.xerces.parsers;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A DOM parser that can check a DOM tree again against a DTD.
 * validate(Node) writes the node out as XML, each tag on lines of its own,
 * re-parses that text with validation on, and maps the line of the first
 * error back to the node whose tag stands there.
 */
public class RevalidatingDOMParser extends DOMParser {

	private static final String VALIDATION = "http://xml.org/sax/features/validation";

	/** The system id of the last input parsed, against which a relative DTD is found. */
	private String lastSystemId;

	public void parse(InputSource source) throws SAXException, IOException {
		lastSystemId = source.getSystemId();
		super.parse(source);
	}

	/**
	 * Checks the node and all below it against the DTD of its document or, if it
	 * has none, that of the document this parser parsed last. Errors go to this
	 * parser's error handler too.
	 * @param node the element (or document) to check
	 * @return the first invalid node, or null if the node is valid
	 */
	public Node validate(Node node) throws SAXException, IOException {
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			node = ((Document) node).getDocumentElement();
		}
		DocumentType type = node.getOwnerDocument().getDoctype();
		if (type == null && getDocument() != null) {
			type = getDocument().getDoctype();
		}
		Writer out = new Writer();
		out.doctype(node.getNodeName(), type);
		out.node(node);

		final SAXParseException[] first = new SAXParseException[1];
		final ErrorHandler handler = getErrorHandler();
		SAXParser checker = new SAXParser();
		checker.setFeature(VALIDATION, true);
		if (getEntityResolver() != null) {
			checker.setEntityResolver(getEntityResolver());
		}
		checker.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) throws SAXException {
				if (handler != null) {
					handler.warning(e);
				}
			}

			public void error(SAXParseException e) throws SAXException {
				if (first[0] == null) {
					first[0] = e;
				}
				if (handler != null) {
					handler.error(e);
				}
			}

			public void fatalError(SAXParseException e) throws SAXException {
				if (first[0] == null) {
					first[0] = e;
				}
				if (handler != null) {
					handler.fatalError(e);
				}
			}
		});
		InputSource source = new InputSource(new StringReader(out.text.toString()));
		source.setSystemId(lastSystemId);
		try {
			checker.parse(source);
		} catch (SAXParseException e) {
			if (first[0] == null) {
				first[0] = e;
			}
		}
		if (first[0] == null) {
			return null;
		}
		Map.Entry<Integer, Node> at = out.tags.floorEntry(first[0].getLineNumber());
		return at == null ? node : at.getValue();
	}

	/** Writes nodes as XML with a line break inside each tag, noting which node each line belongs to. */
	private static class Writer {

		final StringBuilder text = new StringBuilder();
		final TreeMap<Integer, Node> tags = new TreeMap<Integer, Node>();
		private int line = 1;

		void doctype(String root, DocumentType type) {
			if (type == null) {
				return;
			}
			text.append("<!DOCTYPE ").append(root);
			if (type.getPublicId() != null) {
				text.append(" PUBLIC \"").append(type.getPublicId()).append("\" \"").append(type.getSystemId()).append('"');
			} else if (type.getSystemId() != null) {
				text.append(" SYSTEM \"").append(type.getSystemId()).append('"');
			}
			if (type.getInternalSubset() != null) {
				raw(" [" + type.getInternalSubset() + "]");
			}
			text.append('>');
		}

		void node(Node node) {
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				text.append('<').append(node.getNodeName());
				newLine(node);
				NamedNodeMap attributes = node.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Node a = attributes.item(i);
					text.append(' ').append(a.getNodeName()).append("=\"");
					escape(a.getNodeValue(), true);
					text.append('"');
				}
				if (node.getFirstChild() == null) {
					text.append("/>");
					return;
				}
				text.append('>');
				children(node);
				text.append("</").append(node.getNodeName());
				newLine(node);
				text.append('>');
				break;
			case Node.TEXT_NODE:
				escape(node.getNodeValue(), false);
				break;
			case Node.CDATA_SECTION_NODE:
				raw("<![CDATA[" + node.getNodeValue() + "]]>");
				break;
			case Node.COMMENT_NODE:
				raw("<!--" + node.getNodeValue() + "-->");
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				raw("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
				break;
			case Node.ENTITY_REFERENCE_NODE:
				children(node);
				break;
			default:
				break;
			}
		}

		private void children(Node node) {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				node(child);
			}
		}

		private void newLine(Node owner) {
			text.append('\n');
			line++;
			tags.put(line, owner);
		}

		private void raw(String s) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == '\n') {
					line++;
				}
			}
			text.append(s);
		}

		private void escape(String s, boolean attribute) {
			if (s == null) {
				return;
			}
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&': text.append("&amp;"); break;
				case '<': text.append("&lt;"); break;
				case '>': text.append("&gt;"); break;
				case '"': text.append(attribute ? "&quot;" : "\""); break;
				case '\r': text.append("&#13;"); break;
				case '\n':
					if (attribute) {
						text.append("&#10;");
					} else {
						text.append(c);
						line++;
					}
					break;
				default: text.append(c); break;
				}
			}
		}
	}
}
