/*
 * Decides whether a data control counts as present during rendering, and writes its value or
 * values through the current ChoiceRenderer step. The constant flag is read once in initialize; it
 * makes test answer true and keeps countMatches from ever reporting zero. test and testOr enter
 * the element's scope when needed and let the inherited condition decide first. Presence means a
 * non-empty value array for a multi-valued control, or a non-null value otherwise. countMatches
 * returns the step's output bits, using 1 as the match bit in the direct and constant cases.
 */
package com.syrenix.expression;

import com.syrenix.api.generator.GeneratorException;

final class ConditionSection extends BaseFormula {

    private DataControl section;
    /**
     * Copied from section.isConstant() in initialize. While it is true, test returns true at once
     * and countMatches turns a zero result into 1.
     */
    private boolean constant;

    /**
     * The one control object serves both as the base class's ControlBase and as the DataControl
     * used for value lookups, so it must be both types or the cast fails.
     */
    ConditionSection(JavadocGenerator doc, DataControl section) {
        super(doc, (com.syrenix.section.ControlBase) section);
        this.section = section;
    }

    @Override
    protected void initialize() throws GeneratorException {
        super.initialize();
        constant = section.isConstant();
    }

    @Override
    public LayoutNode prepare(GeneratorContext renderState, LayoutNode parentStep) {
        // The parent must be a BlockWriter. The key step obtained under it is pointed at this
        // formula's source.
        LayoutNode step = renderState.obtainKeyStep((BlockWriter) parentStep);
        step.setSource(source);
        return step;
    }

    @Override
    public boolean test(GeneratorContext renderState,
                        ElementContext element)
            throws GeneratorException {
        if (constant) {
            return true;
        }
        boolean fit;
        // A true result from enterElement means a scope was pushed, so every exit from this branch
        // pops it, including the early return on a decided condition.
        if (renderState.enterElement(element)) {
            if (condition != null) {
                // A nonzero result from the inherited condition decides on its own: positive is a
                // match and negative is not. Zero falls through to the presence check.
                int filtered = evaluateCondition(renderState);
                if (filtered != 0) {
                    renderState.popScope();
                    return filtered > 0;
                }
            }
            // Presence check: for values {"a"} the length is 1, so fit is true; an empty array or
            // a null single value gives false.
            fit = (section.isMultiValued(renderState))
                    ? section.getValues(renderState).length > 0
                    : section.getValue(renderState) != null;
            renderState.popScope();
        } else {
            if (condition != null) {
                int filtered = evaluateCondition(renderState);
                if (filtered != 0) {
                    return filtered > 0;
                }
            }
            fit = (section.isMultiValued(renderState))
                    ? section.getValues(renderState).length > 0
                    : section.getValue(renderState) != null;
        }
        return fit;
    }

    @Override
    public boolean testOr(GeneratorContext renderState,
                          ElementContext element,
                          boolean all)
            throws GeneratorException {
        boolean fit = false;
        // In tracking mode presence is checked directly, without the condition, and a hit is
        // recorded through markMatched.
        if (isTracking()) {
            boolean stacked = renderState.enterElement(element);
            fit = (constant ||
                    ((section.isMultiValued(renderState))
                            ? section.getValues(renderState).length > 0
                            : section.getValue(renderState) != null));
            if (fit) {
                markMatched(renderState, false);
            }
            if (stacked) {
                renderState.popScope();
            }
        } else if (all) {
            // Without tracking, test runs only when all is set, with filterMode forced to 0 for
            // the call and set to 1 afterwards.
            renderState.filterMode = 0;
            fit = test(renderState, element);
            renderState.filterMode = 1;
        }
        return fit;
    }

    @Override
    public int countMatches(GeneratorContext renderState)
            throws GeneratorException {
        int matched = 0;
        if (section.isMultiValued(renderState)) {
            String[] arr = section.getValues(renderState);
            if (arr.length > 0) {
                ChoiceRenderer step = (ChoiceRenderer)
                        renderState.step;
                // Direct output writes straight into the render state and reports 1 without the
                // step's bits. For values {"a","b"} it writes a, then the section's separator,
                // then b.
                if (step.directOutput) {
                    for (int index = 0; index < arr.length; index++) {
                        if (index > 0) {
                            step.writeSeparator(section.getSeparator());
                        }
                        renderState.writeString(arr[index]);
                    }
                    return 1;
                } else if (formatSpec != null && section.isFormatted()
                        && step.styled) {
                    ValueBase[] values = resolveFormats(renderState);
                    if (values != null) {
                        step.pushFormats(values, true);
                        for (int index = 0; index < arr.length; index++) {
                            if (index > 0) {
                                matched |= step.writeSeparator(section.getSeparator());
                            }
                            matched |= step.writeText(arr[index]);
                        }
                        // The pushed formats are popped before returning, and this path returns
                        // before the pending-flush step at the end.
                        step.popFormats(values);
                        if (constant) {
                            matched |= 1;
                        }
                        return matched;
                    }
                }
                for (int index = 0; index < arr.length; index++) {
                    if (index > 0) {
                        matched |= step.writeSeparator(section.getSeparator());
                    }
                    matched |= step.writeText(arr[index]);
                }
            }
        } else {
            String str = section.getValue(renderState);
            if (str != null) {
                ChoiceRenderer step = (ChoiceRenderer)
                        renderState.step;
                if (step.directOutput) {
                    renderState.writeString(str);
                    return 1;
                } else if (formatSpec != null && section.isFormatted()
                        && step.styled) {
                    ValueBase[] values = resolveFormats(renderState);
                    if (values != null) {
                        step.pushFormats(values, true);
                        matched |= step.writeText(str);
                        step.popFormats(values);
                        if (constant) {
                            matched |= 1;
                        }
                        return matched;
                    }
                }
                matched |= step.writeText(str);
            }
        }
        // After plain writing, any output flushes the output handler's listener when it has
        // pending work. With no output, a constant section still counts as matched.
        if (matched != 0) {
            PageStyle styles = generator.outputHandler;
            if (styles.pending) {
                styles.listener.flush();
            }
        } else if (constant) {
            matched = 1;
        }
        return matched;
    }

}
