package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.SourceLocation;

/**
 * The base class for FlexQueries.
 */
public abstract class AbstractFlexQuery implements FlexQuery, TypeConstants, Cloneable
{
    /** Return type of this query **/
    private Class returnType;

    /** FlexQuery arguments of this FlexQuery **/
    protected FlexQuery[] arguments;
    /**
     * Stays 0 until withArguments runs, so arguments may be null while this is 0.
     */
    protected int argumentCount;


    /**
     * Creates AbstractFlexQuery with the return type Object.class.
     */
    public AbstractFlexQuery()
    {
        this.returnType = OBJECT_CLASS;
    }


    /**
     * Creates AbstractFlexQuery with returnType.
     * Note that for simple return types you can use static members defined in TypeConstants interface.
     * For example:
     *  ---------------------------------------------------------
     * | Class                     | java.lang class             |
     *  ---------------------------------------------------------
     * | TypeConstants.VOID_CLASS  | java.lang.Void.class        |
     * | TypeConstants.STRING_CLASS| java.lang.String.class      |
     * | TypeConstants.OBJECT_CLASS| java.lang.Object.class      |
     *  ---------------------------------------------------------
     *
     * @param returnType Class that represent return type of this FlexQuery.
     */
    public AbstractFlexQuery(Class returnType)
    {
        this.returnType = returnType;
    }

    /**
     * Creates new instance of the FlexQuery using the arguments list.
     * Using this method FlexQuery may "wrap" arguments to itself.
     * @param args arguments of the resultant FlexQuery
     * @return new FlexQuery
     * @throws FlexQueryException if this query cannot be cloned
     */
    public final FlexQuery withArguments(FlexQuery[] args) throws FlexQueryException
    {
        AbstractFlexQuery copy;
        try
        {
            // Object.clone is shallow: the copy shares returnType, and the given array is stored
            // by reference, not copied.
            copy = (AbstractFlexQuery)clone();
            copy.arguments = args;
            // args must not be null; an empty array gives argumentCount 0.
            copy.argumentCount = args.length;
        }
        catch(CloneNotSupportedException e)
        {
            throw new FlexQueryException(e.toString());
        }
        return copy;
    }

    //   ============================ Different properties that can be redefined ===========================

    /**
     * Returns SourceLocation object that indicates the Expression location in the source text.
     * Used in the syntax and runtime error messaging.
     * @return the location, or null if it is unknown.
     */
    public SourceLocation getLocation()
    {
        return null; // default implementation.
    }

    /**
     * Returns type of the value represented by this FlexQuery.
     *
     * @return type of the value represented by this FlexQuery.
     */
    public Class getReturnType()
    {
        return returnType;
    }

    /**
     * Tests whether this FlexQuery results to constant value.
     *
     * @param context - the context that may be used to evaluate this FlexQuery.
     * @return true if this FlexQuery results in the same value during entire evaluation process.
     */
    public boolean isConstant(EvaluationContext context) throws FlexQueryException
    {
        // default implementation.
        return false;
    }

    /**
     * Replaces this FlexQuery with simpler one.
     * Called when preparing the query for evaluation.
     * @param context - the context that may be used to evaluate this FlexQuery.
     * @return simplified query. By default should return `this` object; never null
     */
    public FlexQuery simplify(EvaluationContext context) throws FlexQueryException
    {
        // default implementation.
        return this;
    }

    //    ==========================================  Evaluation of the arguments  =========================================

    /**
     * Evaluate all arguments stored in this FlexQuery.
     * @param f the context.
     * @return Array of arguments result evaluation; empty if there are no arguments.
     * @throws ApiException
     */
    public final Object[] evaluateArguments(EvaluationContext f) throws SyreNixException
    {
        // With no arguments this returns an empty array, not null.
        Object[] result = new Object[argumentCount];

        // Arguments are evaluated in index order; the first exception stops the loop and the rest
        // are skipped.
        for(int i = 0; i < argumentCount; i++)
            result[i] = arguments[i].evaluate(f);

        return result;
    }


    /**
     * Evaluates the argument that have index in the arguments array.
     * @param f the context.
     * @param index - index in the arguments array.
     * @return result of the evaluation.
     */
    public final Object evaluateArgument(EvaluationContext f, int index) throws SyreNixException
    {
        // index must be below argumentCount, or ArrayIndexOutOfBoundsException is thrown.
        return arguments[index].evaluate(f);
    }


    /**
     * Evaluates the string argument. Asserts the result to be the string ad throws an exception if it is not.
     * @param f the context.
     * @param index - index in the arguments array.
     * @return result of the evaluation.
     */
    public final String evaluateStringArgument(EvaluationContext f, int index) throws SyreNixException
    {
        // A non-String result throws ClassCastException; a null result is passed through as null.
        return (String)arguments[index].evaluate(f);
    }


    /**
     * Analog of the "evaluateStringArgument" method that returns an int instead of String.
     */
    public final int evaluateIntArgument(EvaluationContext f, int index) throws SyreNixException
    {
        // intValue truncates, for example 2.9 gives 2; a null result throws NullPointerException.
        return ((Number)arguments[index].evaluate(f)).intValue();
    }


    /**
     * Analog of the "evaluateStringArgument" method that returns a boolean instead of String.
     */
    public final boolean evaluateBooleanArgument(EvaluationContext f, int index) throws SyreNixException
    {
        // A null or non-Boolean result throws NullPointerException or ClassCastException.
        return ((Boolean)arguments[index].evaluate(f)).booleanValue();
    }

}
