/*
 * Implements the tag query function. Evaluate takes the context element or an explicit element,
 * turns its id into a Doc (a Type through its ClassDoc), and returns the first tag with the given
 * name. It returns null when the element, the name, the doc or the tags are missing.
 */
package com.syrenix.javadoc.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.util.Messages;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

/**
 * @docSummary
 * Tag function: returns the first tag of the given name of a doc element, or null.
 */
public final class TagFunction extends FlexQueryBase
{
    //Class Functions
    //----------------------------------------------------------
    public static void registerTag(FunctionRegistry registry)
    {
        // With only tagName, argumentCount is 1 and evaluate reads the GOMContext's current
        // element.
        ParamInfo[][] parameters = new ParamInfo[][] {
            { QueryParams.tagNameParam },
            { QueryParams.elementParam, QueryParams.tagNameParam }
        };

        registry.register("tag", parameters, DocletConstants.elementTypes, new TagFunction());

    }

    //Evaluation
    //----------------------------------------------------------
    public Object evaluate(EvalContext queryContext)throws SyreNixException
    {
        //Get Parameters
        GOMElement element; String tagName;

        if(argumentCount == 1)
        {
            element = ((GOMContext) queryContext.getContext()).getContextElement();
            tagName = (String) arguments[0].evaluate(queryContext);
        }
        else
        {
            element = (GOMElement) arguments[0].evaluate(queryContext);
            tagName = (String) arguments[1].evaluate(queryContext);
        }

        // A null element, or a name that Messages.hasText rejects, returns null without touching
        // the doc.
        if(element == null || !Messages.hasText(tagName))
            return null;

        Object id = element.getId();

        // Ids that are neither Doc nor Type, and Types whose asClassDoc is null, give a null doc.
        Doc doc = id instanceof Doc ? (Doc) id : id instanceof Type ? ((Type) id).asClassDoc() : null;

        if(doc == null) return null;

        Tag[] tags = doc.tags(tagName);

        // Only the first match is returned; for example, two see tags yield the one at index 0 of
        // the array that doc.tags returns.
        return tags != null && tags.length > 0 ? tags[0] : null;
    }
}
