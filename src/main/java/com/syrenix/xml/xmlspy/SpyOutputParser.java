/*
 * Reads XMLSpy's XHTML schema documentation in one SAX pass into SpyComponent objects and
 * image-map link groups. The text of each naming anchor becomes a component heading. The first img
 * after that anchor supplies the component's diagram file and map name. The area tags of each map
 * become ParsedLink objects stored under the map's name. Fields kept between the callbacks tie an
 * img to the latest component and an area to the open map, and callers read components and groups
 * once parse returns.
 */
package com.syrenix.xml.xmlspy;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the schema documentation XMLSpy writes (XHTML). A component is an anchor
 * <code>&lt;a name="key"&gt;kind name&lt;/a&gt;</code>; the diagram after it is an
 * <code>&lt;img src="file" usemap="#map"&gt;</code>, and the image map
 * <code>&lt;map name="map"&gt;</code> holds one <code>&lt;area coords="x1,y1,x2,y2"
 * href="#key"&gt;</code> per linked component.
 */
final class SpyOutputParser extends DefaultHandler {

    /** The components in document order */
    Vector components = new Vector();
    /** The image maps by name */
    HashMap groups = new HashMap();

    /** With fixCoords, an area given by its corners in reverse order is put right */
    private boolean fixCoords;
    /**
     * State kept between callbacks: current is the latest component made, label is non-null only
     * while inside a naming anchor, and group and links are non-null only inside a map.
     */
    private SpyComponent current = null;
    private StringBuffer label = null;
    private String anchor = null;
    private ParsedGroup group = null;
    private Vector links = null;

    SpyOutputParser(boolean fixCoords) {
        this.fixCoords = fixCoords;
    }

    void parse(String docFile) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        try {
            factory.newSAXParser().parse(new File(docFile), this);
        }
        catch (ParserConfigurationException ex) {
            // Configuration failures are wrapped so that callers handle only IOException and
            // SAXException.
            throw new SAXException(ex);
        }
    }

    // The XHTML DTD is not read.
    public InputSource resolveEntity(String publicId, String systemId) {
        // Every external entity, the DTD included, resolves to empty text, so parsing needs no
        // access to it.
        return new InputSource(new StringReader(""));
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        String tag = qName.toLowerCase();
        // An anchor with an href is a link rather than a component, so only anchors that have a
        // name and no href start a heading.
        if (tag.equals("a") && attrs.getValue("name") != null && attrs.getValue("href") == null) {
            anchor = attrs.getValue("name");
            label = new StringBuffer();
        }
        else if (tag.equals("img") && current != null && current.fileName == null) {
            current.fileName = attrs.getValue("src");
            String map = attrs.getValue("usemap");
            if (map != null)
                current.groupKey = map.startsWith("#") ? map.substring(1) : map;
        }
        else if (tag.equals("map") && attrs.getValue("name") != null) {
            group = new ParsedGroup(attrs.getValue("name"));
            links = new Vector();
        }
        else if (tag.equals("area") && group != null) {
            String href = attrs.getValue("href");
            String coords = attrs.getValue("coords");
            // Areas whose href is not a #fragment, or that have no coords, are skipped.
            if (href != null && href.startsWith("#") && coords != null)
                links.add(new ParsedLink(area(coords), href.substring(1)));
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (label != null)
            label.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
        String tag = qName.toLowerCase();
        if (tag.equals("a") && label != null) {
            // Runs of whitespace collapse to one space, so a heading split over two lines becomes
            // "complexType Address". An empty heading makes no component.
            String text = label.toString().trim().replaceAll("\\s+", " ");
            label = null;
            if (text.length() > 0) {
                current = new SpyComponent(anchor, text, components.size());
                components.add(current);
            }
        }
        else if (tag.equals("map") && group != null) {
            group.links = (ParsedLink[]) links.toArray(new ParsedLink[links.size()]);
            groups.put(group.name, group);
            group = null;
            links = null;
        }
    }

    /**
     * Missing or non-numeric coordinates count as 0. With fixCoords, "110,70,10,20" gives x
     * 10..110 and y 20..70, a 100x50 rectangle at (10,20). Without it, the same text gives width
     * -100 and height -50.
     */
    private Rectangle area(String coords) {
        String[] c = coords.split(",");
        int[] v = new int[4];
        for (int i = 0; i < 4 && i < c.length; i++) {
            try {
                v[i] = Integer.parseInt(c[i].trim());
            }
            catch (NumberFormatException ex) {
                v[i] = 0;
            }
        }
        int x1 = v[0], y1 = v[1], x2 = v[2], y2 = v[3];
        if (fixCoords) {
            x1 = Math.min(v[0], v[2]);
            x2 = Math.max(v[0], v[2]);
            y1 = Math.min(v[1], v[3]);
            y2 = Math.max(v[1], v[3]);
        }
        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * One image map: the links of a diagram.
     */
    static final class ParsedGroup {
        String name;
        ParsedLink[] links = new ParsedLink[0];

        ParsedGroup(String name) {
            this.name = name;
        }
    }

    /**
     * An area of a diagram and the anchor of the component it links to.
     */
    static final class ParsedLink {
        Rectangle label;
        String targetKey;

        ParsedLink(Rectangle label, String targetKey) {
            this.label = label;
            this.targetKey = targetKey;
        }
    }
}
