/*
 * Registers "toEnum" as a one-argument query function declared to return ENUMERATION_CLASS,
 * turning any value into an Enumeration over its elements.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.util.Detachable;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayEnumeration;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.IteratorEnumeration;
import com.syrenix.util.OneShotEnumeration;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** ArrayUtil.toEnum() */
public final class ToEnumFunction extends FlexQueryBase {
	public ToEnumFunction() {
		super(ENUMERATION_CLASS);
	}

	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toEnum", new ParamInfo[] {QueryParams.VALUE}, null, new ToEnumFunction());
	}
	
	/**
	 * Vector is tested before Collection so it uses elements() directly; an incoming Enumeration
	 * or Iterator is wrapped, not copied, so reading the result uses it up.
	 */
	public Object evaluate(EvalContext env) throws SyreNixException {
		Object obj = arguments[0].evaluate(env);
		Enumeration e;
		
		if(obj instanceof Enumeration) e = (Enumeration) obj;
		else if(obj instanceof Object[]) {
			Object arr[] = (Object[]) obj;
			// Arrays and single objects go through Detachable.detach before wrapping, while
			// Vector, Collection and Map contents are enumerated without it.
			Detachable.detach(arr);
			e = new ArrayEnumeration(arr);
		}
		else if(obj instanceof Vector) {
			e = ((Vector) obj).elements();
		}
		else if(obj instanceof Iterator) {
			e = new IteratorEnumeration((Iterator) obj);
		}
		else if(obj instanceof Collection) {
			e = new IteratorEnumeration(((Collection) obj).iterator());
		}
		else if(obj instanceof Map) {
			// Only the map's values are enumerated; keys are dropped.
			e = new IteratorEnumeration(((Map) obj).values().iterator());
		}
		else if(obj != null) {
			Detachable.detach(obj);
			e = new OneShotEnumeration(obj);
		}
		else e = ArrayUtil.EMPTY_ENUMERATION;
		
		return e;
	}
}
