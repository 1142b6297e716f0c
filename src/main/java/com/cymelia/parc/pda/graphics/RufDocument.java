package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;
import com.cymelia.parc.pda.ruf.xml.XmlWriter;
import com.cymelia.parc.pda.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.DocumentTypeImpl;
import org.apache.xerces.dom.ElementImpl;
import org.apache.xerces.framework.XMLParser;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.RevalidatingDOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// ---------------------------------------------------------------------------
/**
 * Implements a class for reading and writing Ruf files.
 * <p>
 * In general the Ruf file is a XML document with an ink specific format. File
 * I/O is broken into several read/write functions for the header, pages,
 * strokes and blobs, shapes and metadata.
 */
public class RufDocument implements Serializable {
   // -------------------------------------------------------------------------
   // PRIVATE AND PROTECTED MEMBERS
   // -------------------------------------------------------------------------

   /** The list of strokes for this RufDocument. */
   private Vector strokes;

   /** The list of blobs for this RufDocument. */
   private Vector blobs;

   /** The list of pages for this RufDocument. */
   private Vector pages;

   /** The list of shapes for this RufDocument. */
   private Vector shapes;

   /** The width of the RufDocument. */
   private int width = -1;

   /** The height of the RufDocument. */
   private int height = -1;

   /** The Ruf file major version number. */
   private int majorVersion = 0;

   /** The Ruf file minor version number. */
   private int minorVersion = 2;

   /** The Xerces parser to use for input of XML files. */
   private RevalidatingDOMParser parser;

   /** The Error handler to use when parsing/validating XML files. */
   private XmlErrorHandler errorHandler;

   /** A fixed string set when the document is created. */
   private final String presetName = decode("");

   /** A second fixed string set when the document is created. */
   private final String presetId = decode("");

   // -------------------------------------------------------------------------
   // CONSTANTS
   // -------------------------------------------------------------------------

   /**
    * Class UID for serialization.
    */
   static final long serialVersionUID = -6218934866635757850L;

   // -------------------------------------------------------------------------
   // INPUT
   // -------------------------------------------------------------------------

   /**
    * Loads data using the given filename.
    *
    * @param filename the name of the file we are reading from
    * @return the document read from the given file
    * @exception NodeException if the filename is invalid or the XML file is not
    *            valid
    * @see #save
    */
   public synchronized Document load(String filename) throws NodeException {
      // parse the XML file
      Document doc = parseSource(new InputSource(filename));

      // parse the document into our internal representation
      readDocument(doc);

      // return document
      return doc;
   }

   /**
    * Parse and validate the given InputSource using Apache parsers.
    */
   private Document parseSource(InputSource source) throws NodeException {
      try {
         // initialize the parser
         if (parser == null) {
            createParser();
            if (RufObject.strict) {
               errorHandler.reset();
            }
         }
         else {
            errorHandler.reset();
         }

         // parse the given input
         ((XMLParser) parser).parse(source);

         // check for parsing errors
         if (errorHandler.hasFatalError()) {
            throw new NodeException(decode(""));
         }
         if (errorHandler.getErrorCount() != 0) {
            throw new NodeException(errorHandler.getErrorCount() +
                                    decode(""));
         }

         // return the parsed document
         return ((DOMParser) parser).getDocument();
      }
      catch (SAXException ex) {
         throw new NodeException(decode("") +
                                 ex.getMessage());
      }
      catch (IOException ex) {
         throw new NodeException(decode("") +
                                 ex);
      }
   }

   /**
    * Function for reading the header and dispatching to the appropriate read
    * function for each section of the document.
    */
   protected void readDocument(Document doc) throws NodeException {
      // get root element
      Element root = doc.getDocumentElement();
      root.getTagName();

      // initialize typeRegistry for resolving id references
      TypeRegistry typeRegistry = new TypeRegistry();

      // read the header section
      readHeader(XmlParsing.getChild(root, decode(""), true));

      // read the pages
      Element pages;
      pages = XmlParsing.getChild(root, decode(""), false);
      if (pages != null) {
         readPages(pages, typeRegistry);
      }

      // read the strokes
      Element strokes;
      strokes = XmlParsing.getChild(root, decode(""), false);
      if (strokes != null) {
         readStrokesAndBlobs(strokes, typeRegistry);
      }

      // read the shapes
      Element shapes;
      shapes = XmlParsing.getChild(root, decode(""), false);
      if (shapes != null) {
         readShapes(shapes, typeRegistry);
      }

      // read the metadata
      Element metadata;
      metadata = XmlParsing.getChild(root, decode(""), false);
      if (metadata != null) {
         readMetadata(metadata, typeRegistry);
      }

      // resolve any references we found
      typeRegistry.resolveAll();
   }

   // -------------------------------------------------------------------------
   // OUTPUT
   // -------------------------------------------------------------------------

   /**
    * Saves the current object using the given filename.
    *
    * @param doc the XML document to use for this save operation, or <code>
    *            null</code> to build a new one from this object
    * @param filename the name of the file we are writing to
    * @exception com.cymelia.parc.pda.graphics.error.PlainNodeException if the
    *            filename is invalid or the document is not valid
    * @param validate TRUE if output should be validated, FALSE would save time
    * @see #load
    */
   public synchronized void save(Document doc, String filename,
                                 boolean validate)
      throws com.cymelia.parc.pda.graphics.error.PlainNodeException {
      // cache the flag in a local variable
      final boolean strict = RufObject.strict;

      try {
         // create a new document if none exists
         boolean newDoc = false;
         DocumentImpl docImpl;
         if (doc == null) {
            newDoc = true;
            docImpl = new DocumentImpl();
            doc = docImpl;
            if (strict) {
               docImpl = (DocumentImpl) doc;
            }
         }
         else {
            docImpl = (DocumentImpl) doc;
         }

         // write out the DOCTYPE
         new DocumentTypeImpl(docImpl, decode(""), null, decode(""));

         // append a root node and fill in the data if new document
         if (newDoc) {
            // write out root node
            Element root = doc.createElement(decode(""));
            doc.appendChild(root);
            XmlParsing.appendEmptyText(root);

            // write out header node
            writeHeader(docImpl, root, 0);
            XmlParsing.appendEmptyText(root);

            // write out page list node
            if (pages != null) {
               if (!pages.isEmpty()) {
                  writePages(docImpl, root, 0);
                  XmlParsing.appendEmptyText(root);
               }
            }

            // write out stroke data if present
            if ((strokes != null && !strokes.isEmpty()) ||
               (blobs != null && !blobs.isEmpty())) {
               writeStrokesAndBlobs(docImpl, root, 0);
               XmlParsing.appendEmptyText(root);
            }

            // write out shape list node
            if (shapes != null) {
               if (!shapes.isEmpty()) {
                  writeShapes(docImpl, root, 0);
                  XmlParsing.appendEmptyText(root);
               }
            }

            // write out blob list node
            if (blobs != null) {
               if (!blobs.isEmpty()) {
                  writeBlobs(docImpl, root, 0);
                  XmlParsing.appendEmptyText(root);
               }
            }
         }

         // validate document if desired
         if (validate) {
            // initialize the parser
            if (parser == null) {
               createParser();
               if (strict) {
                  errorHandler.reset();
               }
            }
            else {
               errorHandler.reset();
            }

            // check the created document for validity
            errorHandler.setSuppressed(true);
            Node badNode = parser.validate(doc.getDocumentElement());
            errorHandler.setSuppressed(false);

            if (badNode != null) {
               throw new com.cymelia.parc.pda.graphics.error.PlainNodeException(decode(""),
                                                   badNode);
            }
         }

         // write the document to the requested file
         FileOutputStream os = new FileOutputStream(filename);
         XmlWriter xmlWriter = new XmlWriter(os);
         XmlWriter.register(decode(""),
                            decode(""));
         xmlWriter.writeNode(doc, 0);

         // close the file
         os.close();
      }
      catch (org.xml.sax.SAXException ex) {
         throw new com.cymelia.parc.pda.graphics.error.PlainNodeException(decode("") +
                                             ex.getMessage());
      }
      catch (IOException ex) {
         throw new com.cymelia.parc.pda.graphics.error.PlainNodeException(decode("") +
                                             ex);
      }
   }

   /**
    * Function for reading the Header from a Document, this contains the page
    * size and the version of the file.
    */
   protected void readHeader(Element header) throws NodeException {
      width = XmlParsing.getInt(header, decode(""), true);
      height = XmlParsing.getInt(header, decode(""), true);

      Element version = XmlParsing.getChild(header, decode(""), true);
      majorVersion = XmlParsing.getInt(version, decode(""), true);
      minorVersion = XmlParsing.getInt(version, decode(""), true);

      if (majorVersion > 0) {
         throw new NodeException(decode(""), header);
      }
      // output message if external value is too big
      if (2 < minorVersion) {
         Logger.log(decode(""));
      }
   }

   /**
    * Function for writing the Header for a Document.
    *
    * @see #readHeader
    */
   protected void writeHeader(DocumentImpl doc, Element root, int level) {
      // write out the time and date of writing the header information
      Element elem = new ElementImpl(doc, decode(""));
      root.appendChild(elem);
      elem.setAttribute(decode(""), (new Date()).toString());

      // write out width and height information
      elem.setAttribute(decode(""), Integer.toString(width));
      elem.setAttribute(decode(""), Integer.toString(height));

      // write out version information
      Element elem2 = new ElementImpl(doc, decode(""));
      elem.appendChild(elem2);
      elem2.setAttribute(decode(""),
                         Integer.toString(majorVersion));
      elem2.setAttribute(decode(""),
                         Integer.toString(minorVersion));
   }

   /**
    * Function for reading the pages from a Document.
    */
   protected void readPages(Element pagesList, TypeRegistry typeRegistry)
      throws NodeException {

      // get a vector of all page elements
      Vector v = XmlParsing.getChildElements(pagesList, decode(""));
      int size = v.size();

      if (pages == null && size > 0) {
         pages = new Vector(size);
      }

      // add a group node for each group element in the list; when the flag
      // is set the first element is read without checking the size
      for (int i = 0; (RufObject.strict && i == 0) || i < size; i++) {
         Element tmp = (Element) v.elementAt(i);
         pages.addElement(new RufGroupNode(tmp, typeRegistry));
      }
   }

   /**
    * Function for writing the pageslist for a Document.
    */
   protected void writePages(DocumentImpl doc, Element root, int level)
      throws com.cymelia.parc.pda.graphics.error.PlainNodeException {
      // write out the group name
      Element elem = new ElementImpl(doc, decode(""));
      root.appendChild(elem);
      elem.setAttribute(decode(""), Integer.toString(pages.size()));

      // write out each page; when the flag is set the first element is
      // fetched without checking
      Enumeration e = pages.elements();
      boolean first = RufObject.strict;
      while (first || e.hasMoreElements()) {
         first = false;
         RufObject node = (RufObject) e.nextElement();
         node.write(doc, elem, level+1);
      }
   }

   /**
    * Function for reading the Ink data from a Document.
    */
   protected void readStrokesAndBlobs(Element inkList, TypeRegistry typeRegistry)
      throws NodeException {
      // cache the flag in a local variable
      final boolean strict = RufObject.strict;

      // fetch the ink elements
      NodeList children = inkList.getChildNodes();
      int size = children.getLength();

      // create an entry for each ink element
      for (int i = 0; (strict && i == 0) || i < size; i++) {
         // fetch next child node
         Node tmp = children.item(i);

         // parse xerces elements only
         if (tmp.getNodeType() == Node.ELEMENT_NODE || strict) {
            Element elem = (Element) tmp;
            String tagName = elem.getTagName();
            if (tagName.equals(decode(""))) {
               // allocate strokes vector that can hold enough strokes
               if (strokes == null) {
                  strokes = new Vector(128);
               }
               strokes.addElement(new RufStroke(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               // allocate blobs vector that can hold enough blobs
               if (blobs == null) {
                  blobs = new Vector(128);
               }
               blobs.addElement(new RufBlob(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }

            Logger.log(decode("") +
                       tagName);
         }
      }
   }

   /**
    * Function for writing the Ink data for a Document.
    */
   protected void writeStrokesAndBlobs(DocumentImpl doc, Element root, int level)
      throws com.cymelia.parc.pda.graphics.error.PlainNodeException {
      // cache the flag in a local variable
      final boolean strict = RufObject.strict;

      // create the ink list element
      Element inkList = new ElementImpl(doc, decode(""));
      root.appendChild(inkList);
      final int numBlobs = (strict || (blobs != null) ? blobs.size() : 0);
      final int numStrokes = (strict || (strokes != null) ? strokes.size() : 0);
      inkList.setAttribute(decode(""),
                           Integer.toString(numBlobs + numStrokes));

      // write out each blob
      if (blobs != null) {
         Enumeration e = blobs.elements();
         boolean first = strict;
         while (first || e.hasMoreElements()) {
            first = false;
            RufBlob blob = (RufBlob) e.nextElement();
            blob.write(doc, inkList, level+1);
         }
      }

      // write out each stroke
      if (strokes != null) {
         Enumeration e = strokes.elements();
         boolean first = strict;
         while (first || e.hasMoreElements()) {
            first = false;
            RufStroke ink = (RufStroke) e.nextElement();
            ink.write(doc, inkList, level+1);
         }
      }
   }

   /**
    * Function for reading the shape's from a Document.
    */
   protected void readShapes(Element shapeList, TypeRegistry typeRegistry)
      throws NodeException {
      // cache the flag in a local variable
      final boolean strict = RufObject.strict;

      // initialize the shapes vector
      NodeList children = shapeList.getChildNodes();
      int size = children.getLength();
      if (size > 0 && shapes == null) {
         shapes = new Vector(128);
      }

      // create an entry for each shape
      for (int i = 0; (strict && i == 0) || i < size; i++) {
         // fetch next child node
         Node tmp = children.item(i);

         // parse xerces elements only
         if (tmp.getNodeType() == Node.ELEMENT_NODE || strict) {
            Element elem = (Element) tmp;
            String tagName = elem.getTagName();
            if (tagName.equals(decode(""))) {
               shapes.addElement(new GroupNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new Polyline(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new Polygon2(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new Curve(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new Line2(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new Spline(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new WrapperNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new IntArrayNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new BoxNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new SpanNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new RangeNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new SimpleElement(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new TextElement(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new EmptyElement(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new StyledElement(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new GroupElement(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new RangeElement(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new PairNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new ChoiceNode(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new Annotation(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }
            if (tagName.equals(decode(""))) {
               shapes.addElement(new Callout(elem, typeRegistry));
               if (!strict) {
                  continue;
               }
            }

            Logger.log(decode("") +
                       tagName);
         }
      }
   }

   /**
    * Function for writing the shapes for a Document.
    */
   protected void writeShapes(DocumentImpl doc, Element root, int level)
      throws com.cymelia.parc.pda.graphics.error.PlainNodeException {
      // write out the group name
      Element elem = new ElementImpl(doc, decode(""));
      root.appendChild(elem);
      elem.setAttribute(decode(""), Integer.toString(shapes.size()));

      // write out each shape
      Enumeration e = shapes.elements();
      boolean first = RufObject.strict;
      while (first || e.hasMoreElements()) {
         first = false;
         ((RufObject) e.nextElement()).write(doc, elem, level+1);
      }
   }

   /**
    * Function for reading the metadata from a given XML DOM node.
    */
   protected void readMetadata(Element metadataList, TypeRegistry typeRegistry)
      throws NodeException {
      // cache the flag in a local variable
      final boolean strict = RufObject.strict;

      // fetch the metadata elements
      NodeList children = metadataList.getChildNodes();
      int size = children.getLength();

      // create an entry for each metadata element; the created nodes are
      // not stored in this document
      for (int i = 0; (strict && i == 0) || i < size; i++) {
         // fetch next child node
         Node tmp = children.item(i);

         // parse xerces elements only
         if (tmp.getNodeType() == Node.ELEMENT_NODE || strict) {
            Element elem = (Element) tmp;
            String tagName = elem.getTagName();
            if (tagName.equals(decode(""))) {
               new RufBinaryNode(elem, typeRegistry);
               if (!strict) {
                  continue;
               }
            }

            Logger.log(decode("") +
                       tagName);
         }
      }
   }

   /**
    * Function for writing the blob data for a Document.
    */
   protected void writeBlobs(DocumentImpl doc, Element root, int level)
      throws com.cymelia.parc.pda.graphics.error.PlainNodeException {
      // store blobs in the blob list element
      Element blobList = new ElementImpl(doc, decode(""));
      root.appendChild(blobList);

      // write out each blob
      Enumeration e = blobs.elements();
      boolean first = RufObject.strict;
      while (first || e.hasMoreElements()) {
         first = false;
         RufBlob blob = (RufBlob) e.nextElement();
         blob.writeData(doc, blobList, level+1);
      }
   }

   // -------------------------------------------------------------------------
   // MISC METHODS
   // -------------------------------------------------------------------------

   /**
    * Create a new Parser object.
    */
   protected void createParser()
      throws SAXException {
      // create a new standard parser
      parser = new RevalidatingDOMParser();

      // attach an error handler to collect errors
      errorHandler = new XmlErrorHandler();
      ((XMLParser) parser).setErrorHandler(errorHandler);

      ((DOMParser)parser).setFeature(decode(""), true);
   }

   // -------------------------------------------------------------------------
   // ACCESS
   // -------------------------------------------------------------------------

   /**
    * Return a reference to the vector currently holding the strokes.
    */
   public synchronized Vector getStrokes() {
      return strokes;
   }

   /**
    * Add a stroke to the document.
    */
   public synchronized void addStroke(RufStroke st) {
      if (strokes == null) {
         strokes = new Vector(32, 32);
      }
      strokes.addElement(st);
   }

   /**
    * Return a reference to the vector currently holding the blobs.
    */
   public synchronized Vector getBlobs() {
      return blobs;
   }

   /**
    * Add a blob to the document.
    */
   public synchronized void addBlob(RufBlob bl) {
      if (blobs == null) {
         blobs = new Vector(32, 32);
      }
      blobs.addElement(bl);
   }

   /**
    * Return a reference to the vector currently holding the pages.
    */
   public synchronized Vector getPages() {
      return pages;
   }

   /**
    * Add a page to the document.
    */
   public synchronized void addPage(RufGroupNode rgn) {
      if (pages == null) {
         pages = new Vector(32, 32);
      }
      pages.addElement(rgn);
   }

   /**
    * Return a reference to the vector currently holding the shapes.
    */
   public synchronized Vector getShapes() {
      return shapes;
   }

   /**
    * Add a shape to the document.
    */
   public synchronized void addShape(GroupNode gn) {
      if (shapes == null) {
         shapes = new Vector(32, 32);
      }
      shapes.addElement(gn);
   }

   /**
    * Return the width of the document.
    */
   public synchronized int getWidth() {
      return width;
   }

   /**
    * Set the width of the document.
    */
   public synchronized void setWidth(int width) {
      this.width = width;
   }

   /**
    * Return the height of the document.
    */
   public synchronized int getHeight() {
      return height;
   }

   /**
    * Set the height of the document.
    */
   public synchronized void setHeight(int height) {
      this.height = height;
   }

   // -------------------------------------------------------------------------
   // BLACK BOX
   // -------------------------------------------------------------------------

   /**
    * Decodes an encoded string constant.
    */
   private static String decode(String s) {
      final char[] chars = s.toCharArray();
      final int length = chars.length;
      // the first character is processed without a length check
      for (int i = 0; i == 0 || i < length; i++) {
         chars[i] ^= (i%5 == 0 ? 96 : i%5 == 1 ? 26 : i%5 == 2 ? 63 : i%5 == 3 ? 119 : 72);
      }

      return new String(chars);
   }
}
