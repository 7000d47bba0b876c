/*
 * Registers "toVector" as a one-argument query function declared to return VECTOR_CLASS, turning
 * any value into a Vector.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryBase;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.util.Detachable;
import com.syrenix.query.QueryParams;
import com.syrenix.util.ArrayUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** ArrayUtil.toVector() */
public final class ToVectorFunction extends FlexQueryBase {
	public ToVectorFunction() {
		super(VECTOR_CLASS);
	}

	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toVector", new ParamInfo[] {QueryParams.VALUE}, null, new ToVectorFunction());
	}
	
	public Object evaluate(EvalContext env) throws SyreNixException {
		Object obj = arguments[0].evaluate(env);
		Vector v;
		
		// An incoming Vector is returned as the same instance, so changes to the result affect the
		// argument.
		if(obj instanceof Vector) v = (Vector) obj;
		else if(obj instanceof Object[]) {
			Object arr[] = (Object[]) obj;
			Object elem;
			int n = arr.length;
			// optimization for large number of elements 
			v = n > 10 ? new Vector(n) : new Vector();
			for(int i = 0; i < n; i++) {
				elem = arr[i];
				Detachable.detach(elem);
				v.add(elem);
			}
		}
		else if(obj instanceof Enumeration) {
			// Draining the Enumeration consumes it, and each element is detached as it is copied.
			v = new Vector();
			Enumeration e = (Enumeration) obj;
			while(e.hasMoreElements()) {
				Object ob = e.nextElement();
				Detachable.detach(ob);
				v.add(ob);
			}
		}
		else if(obj instanceof Iterator) {
			v = ArrayUtil.toVector((Iterator) obj);
		}
		else if(obj instanceof Collection) {
			// Collection elements and Map values are copied without detaching them, and map keys
			// are dropped.
			v = new Vector((Collection) obj);
		}
		else if(obj instanceof Map) {
			v = new Vector(((Map) obj).values());
		}
		else {
			// Any other value becomes a one-element Vector, detached first if it is Detachable;
			// null gives an empty Vector, never null.
			v = new Vector();
			if(obj != null) {
				if(obj instanceof Detachable) ((Detachable) obj).detach();
				v.add(obj);
			}
		}
		
		return v;
	}
}
