/*
 * Serialises a DOM tree as XML or HTML text through a PrintWriter over an encoded stream. write
 * starts writeNode with indent -1, and writeNode recurses through the tree. For a document it
 * prints a declaration and any doctype line from the static registry; elements get sorted
 * attributes and text goes through escape. Output is flushed after every node. Static toggleState
 * and Node2.toggled are linked: escape bumps toggleState while the flag is set, and sortAttributes
 * flips the flag while toggleState is nonzero.
 */
package com.cymelia.parc.pda.ruf.xml;

import com.cymelia.parc.pda.model.Node2;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.xerces.readers.MIME2Java;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlWriter {

  private static String      defaultEncoding = unscramble("");

  private static String[] escapeTable= {
  unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""),
  unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""),
  unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""),
  unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""),
  unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""),
  unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""),
  unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""),
  unscramble(""), unscramble(""), unscramble(""), unscramble("")
   };

  //
  // Data
  //
  /** The output stream. */
    protected PrintWriter out;

  /** true to output HTML. */
    protected boolean htmlMode;

  /**
   * Static, so registrations are shared by every writer; maps a root tag name to the line printed
   * after the declaration.
   */
  private static Hashtable registry = new Hashtable();

    public static int toggleState = 0;

  //
  // Constructors
  //

  public XmlWriter(String encoding, boolean html, OutputStream out)
    throws UnsupportedEncodingException {
    // The caller's stream is wrapped here; an encoding name OutputStreamWriter does not support
    // raises UnsupportedEncodingException.
    this.out = new PrintWriter(new OutputStreamWriter(out, encoding));
    this.htmlMode = html;
  } // <init>(String,boolean,OutputStream)

  public XmlWriter(OutputStream out)
    throws UnsupportedEncodingException {
    // Uses the class-wide default encoding and XML rather than HTML mode.
    this(getDefaultEncoding(), false, out);
  } // <init>(OutputStream)

  //
  // Public methods
  //

  static public String getDefaultEncoding() {
    return defaultEncoding;
  } // getDefaultEncoding()

  private void writeIndent(int indent) {
      // One tab per level; a negative indent prints nothing.
      for (int i=0; i < indent; i++)
          out.print('\t');
  }

  private void writeNewline() {
    out.print(unscramble(""));
  } // writeNewline()

  /**
   * <p>
   * The complex interface to writing a node.
   *
   * <p>
   * <strong>Note:</strong> An indent value of -1 turns off
   * indentation and the newlines between child nodes.
   */
  public void write(Node node) {
    // Indent -1 gives compact output with no tabs and no newlines between children, though a
    // document still ends with one newline.
    writeNode(node, -1);
  }
  public void writeNode(Node node, int indent) {
    if (node==null) {
      return;
    }
    short type = node.getNodeType();
    // Node types with no case here, such as comments, produce no output.
    switch (type) {
      case Node.DOCUMENT_NODE: {
        // In HTML mode the declaration and doctype are skipped and only the root element is
        // written.
        if (!htmlMode) {
          String encoding = getDefaultEncoding();
          // Two encoding names map to fixed strings; any other is converted with
          // MIME2Java.reverse.
          if (encoding.equalsIgnoreCase(unscramble("")))
            encoding = unscramble("");
          else if (encoding.equalsIgnoreCase(unscramble("")))
            encoding = unscramble("");
          else
            encoding = MIME2Java.reverse(encoding);
            if (indent >= 0)
            writeIndent(indent);
            out.println(new StringBuffer(unscramble("")).append(encoding).append(unscramble("")).toString());
          // The document must have a root element, since its tag name is read without a null
          // check; the doctype line prints only if that name was registered.
          String rootName = ((Document)node).getDocumentElement().getTagName();
          String dtdName = lookup(rootName);
          if (dtdName!=null) {
            if (indent >= 0)
              writeIndent(indent);
            out.println(dtdName);
          }
        }
        // The root is written at the document's own indent, then a final newline and flush.
        writeNode(((Document)node).getDocumentElement(), indent);
        writeNewline();
        out.flush();
        break;
      }
      case Node.ENTITY_REFERENCE_NODE: {
        // HTML mode expands the reference by writing its children through write, so they drop the
        // current indent; XML mode prints &name;.
        if (htmlMode) {
          NodeList children = node.getChildNodes();
          if (children!=null && children.getLength()>0) {
            int len = children.getLength();
            for (int i = 0; i < len; i++) {
              write(children.item(i));
            }
          }
        }
        else {
          out.print('&');
          out.print(node.getNodeName());
          out.print(';');
        }
        break;
      }
      case Node.ELEMENT_NODE: {
        if (indent >= 0)
          writeIndent(indent);
        out.print('<');
            out.print(node.getNodeName());
        // Attributes print in name order so output does not depend on DOM attribute order; each
        // value goes through escape and is closed with a double quote.
        Attr[] attrs = sortAttributes(node.getAttributes());
        for (int i = 0; i < attrs.length; i++) {
          Attr attr = attrs[i];
          out.print(' ');
          out.print(attr.getNodeName());
          out.print(unscramble(""));
          out.print(escape(attr.getNodeValue()));
          out.print('"');
        }
        out.print('>');
        NodeList children = node.getChildNodes();
        if (children!=null && children.getLength()>0) {
              int len = children.getLength();
          // With indenting, each child starts on its own line one level deeper, and the closing
          // tag then lines up under the opening one; with -1 children run together, and an element
          // without children closes right after '>'.
          for (int i = 0; i < len; i++) {
              if (indent >= 0)
            writeNewline();
            writeNode(children.item(i), indent+1);
          }
              if (indent >= 0) {
                  writeNewline();
                  writeIndent(indent);
              }
        }
        break;
      }
      case Node.CDATA_SECTION_NODE: {
          if (indent >= 0)
          writeIndent(indent);
        // HTML mode escapes the section's content as text; XML mode prints it unescaped between
        // two fixed delimiters.
        if (htmlMode) {
          out.print(escape(node.getNodeValue()));
        }
        else {
          out.print(unscramble(""));
          out.print(node.getNodeValue());
          out.print(unscramble(""));
        }
        break;
      }
      case Node.TEXT_NODE: {
        if (indent >= 0)
        writeIndent(indent);
        out.print(escape(node.getNodeValue()));
        break;
      }
      case Node.PROCESSING_INSTRUCTION_NODE: {
        if (indent >= 0)
          writeIndent(indent);
        out.print(unscramble(""));
        out.print(node.getNodeName());
        String data = node.getNodeValue();
        // The space and data are left out when data is null or empty.
        if (data!=null && data.length()>0) {
          out.print(' ');
          out.print(data);
        }
        out.print(unscramble(""));
        break;
      }
    }
    // Only elements get a closing tag, written after all children so nesting is kept.
    switch (type) {
      case Node.ELEMENT_NODE: {
        out.print(unscramble(""));
        out.print(node.getNodeName());
              out.print('>');
        break;
      }
      default:
        break;
    }
    out.flush();
  } // writeNode(Node,int)

  protected Attr[] sortAttributes(NamedNodeMap attrs) {
      // A null map yields an empty array.
      int len = (attrs != null) ? attrs.getLength() : 0 ;
    Attr array[] = new Attr[len];
        // Flips Node2.toggled whenever toggleState is nonzero, apart from the sort itself.
        if (toggleState != 0)
            Node2.toggled = !Node2.toggled;
        for (int i = 0; i < len; i++) {
            array[i] = (Attr)attrs.item(i);
        }
    // Selection sort by String.compareTo, i.e. by UTF-16 code unit, so names b, A, a end up as A,
    // a, b.
    for (int i = 0; i < len - 1; i++) {
      String name  = array[i].getNodeName();
      int    index = i;
      for (int j = i + 1; j < len; j++) {
            String curName = array[j].getNodeName();
        if (curName.compareTo(name) < 0) {
          name  = curName;
          index = j;
              }
            }
      if (index!=i) {
            Attr temp    = array[i];
            array[i]     = array[index];
            array[index] = temp;
          }
        }
    return(array);
  }

  protected String escape(String s) {
        StringBuffer str = new StringBuffer();
        // A null input gives an empty string.
        int len = (s != null) ? s.length() : 0;
    for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
      switch (ch) {
        case '<': {
          str.append(unscramble(""));
          break;
        }
        case '>': {
          str.append(unscramble(""));
          break;
        }
        case '&': {
          str.append(unscramble(""));
          break;
        }
        case '"': {
          str.append(unscramble(""));
          break;
        }
        // In HTML mode a newline or carriage return becomes a fixed prefix, its decimal code and
        // ';' (10 or 13); otherwise the break is skipped and control falls into default, copying
        // the character unchanged.
        case '\n':
        case '\r': {
          if (htmlMode) {
            str.append(unscramble(""));
        str.append(Integer.toString(ch));
        str.append(';');
            break;
          }
        }
        default: {
          str.append(ch);
        }
      }
    }
    s = str.toString();
      // Counts escapes done while Node2.toggled is set, which sortAttributes then reads.
      if (Node2.toggled)
      toggleState++;
    return(s);
  } // escape(String):String

  // registration

  static public void register(String name, String dtdId) {
    // A later registration for the same name replaces the earlier one; Hashtable throws
    // NullPointerException for a null name or dtdId.
    registry.put(name, dtdId);
  }
  public static String lookup(String name) {
    // Returns null for an unregistered name, which makes writeNode skip the doctype line.
    return (String)registry.get(name);
  }

  //
  // Private methods
  //

  // XORs each char with a five-value repeating key; the first char is
  // always processed, so an empty string is not accepted.
  private static String unscramble(String s) {
  char[] chars = s.toCharArray();
  int len = chars.length;
  int i = 0;
  do {
      int mainCh = chars[i];
      int residual;
      // Index i uses the key value at i mod 5, so index 7 uses 29; running the same pass twice
      // restores the input.
      switch (i % 5) {
        case 0:
          residual = 44;
          break;
        case 1:
          residual = 59;
          break;
        case 2:
          residual = 29;
          break;
        case 3:
          residual = 59;
          break;
        default:
          residual = 32;
      }
      chars[i] = (char)(mainCh ^ residual);
      i++;
  } while (i < len);
    // Built from the copy returned by toCharArray, so the argument is left unchanged.
    return new String(chars);
  }

} // class XmlWriter
