/*
 * FlexQuery that returns one fixed value from every evaluate call, ignores the context, always
 * reports itself constant and reports the stored class as its return type.
 */
package com.syrenix.api.flexquery;

public final class ConstantFlexQuery extends SimpleFlexQuery
{
    private Object value;
    private Class  valueClass;


    public ConstantFlexQuery(Object value)
    {
        this.value = value;
        // The class comes from the value, e.g. "a" gives String.class; a null value gives
        // Object.class.
        this.valueClass = value != null ? value.getClass() : TypeConstants.OBJECT_CLASS;
    }


    public ConstantFlexQuery(Object value, Class valueClass)
    {
        this.value = value;
        this.valueClass = valueClass;
    }


//-------------------------------------  FlexQuery implementation ----------------------------------------------------------

    @Override
    public Class getReturnType()
    {
        return valueClass;
    }


    @Override
    public boolean isConstant(EvaluationContext context)
    {
        return true;
    }


    @Override
    public Object evaluate(EvaluationContext context)
    {
        return value;
    }

}
