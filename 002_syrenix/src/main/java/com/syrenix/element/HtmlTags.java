package com.syrenix.element;

/**
 * The rows of the "Embedded HTML" page (group 536870912 of the root format): one tag-to-style row
 * per entry. The style specs of StyleConstants define no rows in that group, so there are none.
 */
public interface HtmlTags {

    int[] TAGS = {};
}
