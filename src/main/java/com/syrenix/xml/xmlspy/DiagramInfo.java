package com.syrenix.xml.xmlspy;

import java.awt.Shape;
import java.io.File;

/**
 * The diagram XMLSpy made for one component: its name, the image file and the hyperlinks of the
 * diagram's areas.
 */
final class DiagramInfo {

    String name;
    File imageFile;
    /** null when the diagram has no links */
    DiagramLink[] links;

    DiagramInfo(String name, File imageFile, DiagramLink[] links) {
        this.name = name;
        this.imageFile = imageFile;
        this.links = links;
    }

    /**
     * An area of the diagram and the id of the element it links to.
     */
    static final class DiagramLink {
        Shape label;
        Object targetId;

        DiagramLink(Shape label, Object targetId) {
            this.label = label;
            this.targetId = targetId;
        }
    }
}
