package com.syrenix.element;

/**
 * The rows of the "Embedded HTML" page (group 536870912 of the root format): one tag-to-style row
 * per entry, the same properties the embedded HTML renderer reads (AttributeIds.ids). The style
 * specs of StyleConstants define no rows in that group, so the page finds none of them
 * (resolveStyle skips a missing row).
 */
public interface HtmlTags {

    int[] TAGS = AttributeIds.ids;
}
