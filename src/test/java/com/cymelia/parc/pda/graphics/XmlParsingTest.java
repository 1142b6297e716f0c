/*
 * Builds a small DOM under a root element and checks the XmlParsing lookups: children by tag, text
 * nodes by index, typed attributes, and references resolved through a TypeRegistry. Each lookup
 * takes a required flag. A missing required item throws CountingNodeException; a missing optional
 * one gives null or, for an attribute, an empty string.
 */
package com.cymelia.parc.pda.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cymelia.parc.pda.graphics.error.CountingNodeException;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The DOM helpers that RufDocument reads its header, sections and references with. */
class XmlParsingTest {

    /**
     * By default JUnit makes a new instance for each test, so every test starts from a fresh
     * document.
     */
    private final DocumentImpl doc = new DocumentImpl();
    private final Element root = doc.createElement("ruf");

    XmlParsingTest() {
        doc.appendChild(root);
    }

    private Element child(Element parent, String tag) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        return e;
    }

    @Test
    void sectionsAreFoundByTagAndRequiredOnesMustBeThere() throws Exception {
        // The text is added before any element, so it is the root's only text child, at index 0.
        XmlParsing.appendText(root, "text");
        Element header = child(root, "header");
        child(root, "pages");
        assertSame(header, XmlParsing.getChild(root, "header", true));
        assertNull(XmlParsing.getChild(root, "strokes", false));
        assertThrows(CountingNodeException.class, () -> XmlParsing.getChild(root, "strokes", true));
        // Each tag occurs once under the root, so the two counts add up to 2.
        assertEquals(2, XmlParsing.getChildElements(root, "header").size() + XmlParsing.getChildElements(root, "pages").size());
        assertEquals("text", XmlParsing.getTextNode(root, 0, true));
        // Index 1 asks for a second text node, which does not exist; because it is optional, the
        // result is null.
        assertNull(XmlParsing.getTextNode(root, 1, false));
    }

    @Test
    void attributesAreParsedAndOptionalOnesDefaultToEmpty() throws Exception {
        Element header = child(root, "header");
        header.setAttribute("width", "640");
        header.setAttribute("weight", "0.5");
        assertEquals(640, XmlParsing.getInt(header, "width", true));
        assertEquals(0.5, XmlParsing.getDouble(header, "weight", true));
        assertEquals("", XmlParsing.getAttribute(header, "height", false));
        assertThrows(CountingNodeException.class, () -> XmlParsing.getInt(header, "height", true));
    }

    @Test
    void referencesResolveThroughTheTypeRegistryOncePerObject() throws Exception {
        TypeRegistry registry = new TypeRegistry();
        RufObject a = new RufObject() { };
        RufObject b = new RufObject() { };
        Element stroke = child(root, "stroke");
        registry.register("s1", a, stroke);
        registry.register("s2", b, stroke);
        // Both ids are registered for the same element, and refs names s2 twice.
        stroke.setAttribute("refs", "s2 s1 s2");
        stroke.setAttribute("ref", "s1");

        Vector list = XmlParsing.getReferenceList(stroke, "refs", true, registry);
        // The repeated s2 is dropped and first-seen order is kept, so the list is b, then a.
        assertEquals(2, list.size());
        assertSame(b, list.elementAt(0));
        assertSame(a, list.elementAt(1));
        assertSame(a, XmlParsing.getReference(stroke, "ref", true, registry));
        // An absent optional reference attribute gives null.
        assertNull(XmlParsing.getReference(stroke, "blob", false, registry));
    }
}
