/*
 * Registers "toString" as a one-argument string query function that renders any value as text.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.ParamInfo;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.query.QueryParams;
import com.syrenix.util.Messages;

/** Converts an object to string */
public final class ToStringFunction extends StringQuery {
	public static void register(com.syrenix.api.flexquery.FunctionRegistry operators) {
		operators.register("toString", new ParamInfo[] {QueryParams.VALUE}, null, new ToStringFunction());		
	}
	
	@Override
 public Object evaluate(EvalContext env) throws SyreNixException {
		Object v = arguments[0].evaluate(env);
		String s;
		
		if(v instanceof String) s = (String) v;
		else if(v == null) s = Messages.EMPTY;
		else if(v instanceof Number) {
			s = v.toString(); // drop redundant ".0"
			if(s.endsWith(".0")) s = s.substring(0, s.length() - 2);			
		}
		else if(v instanceof Object[]) {
			Object arr[] = (Object[]) v;
			int len = arr.length;
			StringBuffer sb = new StringBuffer();
			// Null elements and elements with empty text are skipped, and n counts only appended
			// pieces, so no stray spaces appear: {1.0, null, "", "a"} gives "1 a".
			for(int n = 0, i = 0; i < len; i++) {
				Object obj = arr[i];
				if(obj == null) continue;
				String ss = obj.toString();
				if(obj instanceof Number && ss.endsWith(".0"))
					ss = ss.substring(0, ss.length() - 2);
				if(ss.length() > 0) {
					if(n > 0) sb.append(' ');
					sb.append(ss);
					n++;
				}
			}
			s = sb.toString();
		}
		else s = v.toString();
		
		return s;
	}
}
