/*
 * Keeps named values in a case-sensitive map and stores null as the ArrayUtil.NO_VALUE marker, so
 * a variable set to null still exists. getVariable throws GeneratorException for an unknown name
 * and turns the marker back into null, while hasVariable and removeVariable treat marked entries
 * as present.
 */
package com.syrenix.generator.element;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.category.QueryChecker;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class VariableStore
{
	// variable values by name
	private HashMap variables = new HashMap();

	// -------------------------------------------------------------------------

	VariableStore()
	{
	}
	
	// -------------------------------------------------------------------------

	public final void setVariable(String name, Object value) {
    // name is case sensitive
    if (value != null) {
    	// Non-null values are passed to Detachable.detach before they are stored.
    	com.syrenix.api.util.Detachable.detach(value);
      variables.put(name, value);
    } else
      variables.put(name, ArrayUtil.NO_VALUE);
  }

	// -------------------------------------------------------------------------

	public final Object getVariable(String name) throws GeneratorException {
		Object value = variables.get(name);

		// An empty name appears as '???' in the error message.
		if (value == null)
			throw new GeneratorException(
							Messages.format(
									"No such variable: '%1%'",
									(name.length() > 0) ? name : "???"	) );

		return (value != ArrayUtil.NO_VALUE) ? value : null;
	}

	// -------------------------------------------------------------------------

  public final boolean hasVariable(String name)
  {
    return variables.containsKey(name);
  }

  // -------------------------------------------------------------------------

  public final boolean removeVariable(String name)
  {
		// True for any existing name, including one set to null, because the marker itself is
		// non-null.
		return (variables.remove(name) != null);
	}

	// -------------------------------------------------------------------------

	public final int removeVariablesWithPrefix(String prefix)
	{
		int count;

		// A null or empty prefix clears every variable and returns how many were held.
		if ((prefix != null) && (prefix.length() > 0))
		{
			count = 0;

			Iterator it = variables.keySet().iterator();

	    while (it.hasNext()) {
	      if (((String) it.next()).startsWith(prefix)) {
	        // Removing through the iterator lets entries be deleted while the key set is being
	        // walked.
	        it.remove();
	        count++;
	      }
	    }
  	}
  	else
  	{
  		count = variables.size();
  		variables.clear();
  	}

    return count;
  }

	// -------------------------------------------------------------------------

  final void clearVariables()
  {
    variables.clear();
  }

	// -------------------------------------------------------------------------

  public final String listVariables(String prefix) {
    Vector keys = new Vector(variables.size());

    if ((prefix != null) && (prefix.length() > 0)) {
      for (Iterator it = variables.keySet().iterator(); it
          .hasNext();) {
        String name = (String) it.next();

        if (name.startsWith(prefix))
          keys.add(name);
      }
    } else {
      for (Iterator it = variables.keySet().iterator(); it
          .hasNext();) {
        keys.add(it.next());
      }
    }

    // Names are sorted, so the listing order does not depend on the map's internal order.
    Collections.sort(keys);

    StringWriter buffer = new StringWriter();
    PrintWriter w = new PrintWriter(buffer);

    String key;
    int i, z = keys.size();

    for (i = 0; i < z; i++) {
      key = (String) keys.get(i);

      Object data = variables.get(key);

      // Lines are separated rather than terminated: there is no newline after the last one, and an
      // empty store gives an empty string.
      if (i > 0)
        w.println();

      // A variable set to null prints as, for example, "x={null}"; any other prints its name,
      // class name and toString value.
      if (data == ArrayUtil.NO_VALUE) {
        w.print(Messages.format(
                  "%1%={null}",
                  key));
      } else {
        w.print(Messages.format(
                  "%1%={%2%: %3%}",
                  key, QueryChecker.getClassName(data.getClass()),
                  data.toString() ));
      }
    }

    return buffer.toString();
  }

  // -------------------------------------------------------------------------

}
