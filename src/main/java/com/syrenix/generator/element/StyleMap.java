/*
 * Keeps a table of sibling styles with one row per group id and one column per index. indexAll
 * fills the table from this sheet alone. applyOverrides instead lays this sheet's styles over the
 * table owned by a task's template body, remembers each displaced style in previous and links it
 * through next. It then links the task's input-file styles over the styles they replace.
 * restoreAll writes the remembered styles back and drops the table reference, so it follows
 * applyOverrides as its counterpart.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.DelimiterConstants;
import com.syrenix.element.StyleSheet;
import com.syrenix.util.Messages;

/**
 * Indexes the sibling styles by group id and index, and lets styles of a
 * calling template override those of a called template.
 */
public final class StyleMap extends StyleSheet {
    private static final int blockSize = 128;

    /**
     * Any style replaced through an input-file spec must have this generator as its document.
     */
    private XmlGeneratorBase owner;

    // First dimension: group id
	// Second dimension: index
	private SiblingElement[][] slots = null;

    StyleMap(XmlGeneratorBase owner) {
        this.owner = owner;
    }

    /**
     * Recomputes each style's index, the column it occupies in the table.
     */
    protected void onChanged() {
        int i = count;

        while (--i >= 0) {
            SiblingElement style = (SiblingElement)styles[i];
            style.computeIndex();
        }
    }

    /**
     * Rounds the new length up to the next multiple of blockSize above index: index 130 gives (130
     * + 128) / 128 * 128 = 256. Existing entries are copied, and the new row replaces the old one
     * in slots.
     */
    private SiblingElement[] growRow(int groupId, int index) {
        SiblingElement[] row = slots[groupId];

        SiblingElement[] newRow =
                new SiblingElement[(index + blockSize) / blockSize * blockSize];
        System.arraycopy(row, 0, newRow, 0, row.length);

        return slots[groupId] = newRow;
    }

    /**
     * Indexes all the sibling styles by their group id and index.
     */
    void indexAll() {
        // Only two rows exist, so group ids must be 0 or 1.
        slots = new SiblingElement[][] {
            new SiblingElement[blockSize], new SiblingElement[blockSize]
        };

        // Walks from the last style to the first, so when two styles share a slot, the one earlier
        // in the sheet is written last and wins.
        for (int i = count; --i >= 0; ) {
            SiblingElement style = (SiblingElement)styles[i];
            int groupId = style.getGroupId();
            int index = style.index;
            SiblingElement[] row = slots[groupId];

            if (row.length <= index) {
                row = growRow(groupId, index);
            }

            row[index] = style;
        }
    }

    void applyOverrides(OutputGenerationTask task) throws GeneratorException {
        // The template body's table is used directly, so every write below, including grown rows,
        // is visible through that template body until restoreAll.
        slots = task.templateInstance.templateBody.slots;

        for (int i = count; --i >= 0; ) {
            SiblingElement style = (SiblingElement)styles[i];
            SiblingElement[] row = slots[style.getGroupId()];
            int index = style.index;

            if (row.length <= index) {
                row = growRow(style.getGroupId(), index);
            }

            SiblingElement anceStyle = row[index];

            // The displaced style is kept in previous for restoreAll, and its self() becomes next.
            if (anceStyle != null) {
                style.previous = anceStyle;
                style.next = anceStyle.self();
            }
            else {
                style.previous = style.next = null;
            }

            row[index] = style;
        }

        if (task.inputFiles != null) {
            for (int i = task.inputFiles.length; --i >= 0; ) {
                OutputGenerationTask.InputFileSpec spec = task.inputFiles[i];
                SiblingElement hiStyle = spec.converter;
                int groupId = hiStyle.getGroupId();
                int index = spec.ordinal;
                SiblingElement[] row = slots[groupId];
                SiblingElement loStyle = row.length > index ? row[index] : null;

                // Fails unless the slot holds a style of this owner. The message reports a type
                // mismatch when the owner has a style with that name, and a missing style
                // otherwise.
                if (loStyle == null || loStyle.document != owner) {
                    String message;
                    SiblingElement candidateStyle = (SiblingElement)
                        owner.templateBody.findByName(spec.getName());
                    if (candidateStyle != null) {
                        message = Messages.format(
                            "Style type missmatch during style override:\n" +
                            "%1% '%2%' from calling template:\n" +
                            "%3%\n" +
                            "cannot override %4% '%5%' in called template:\n" +
                            "%6%",
                            new String[] {
                                DelimiterConstants.styleTypeNames[hiStyle.getGroupId()],
                                hiStyle.getName(),
                                task.templateInstance.template.getSourceLocation(),
                                DelimiterConstants.styleTypeNames[candidateStyle.getGroupId()],
                                candidateStyle.getName(),
                                owner.template.getSourceLocation()
                        });
                    }
                    else {
                        message = Messages.format(
                            "Style '%1%' to override is not found in the called template:\n" +
                            "%2%",
                            spec.getName(),
                            owner.template.getSourceLocation());
                    }
                    throw new GeneratorException(message, task.sourceNode);
                }

                loStyle.next = hiStyle.self();
            }
        }
    }

    /**
     * Must follow indexAll or applyOverrides, because it writes into slots before clearing it.
     */
    void restoreAll() {
        for (int i = count; --i >= 0; ) {
            SiblingElement style = (SiblingElement)styles[i];
            slots[style.getGroupId()][style.index] = style.previous;
        }

        slots = null;
    }
}
