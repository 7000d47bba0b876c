/*
 * Describes a link destination: an anchor name in a registry's file, plus the parameter values and
 * context prefix it was created with. matchesParams and matchesResults compare a list of result
 * values with those parameters using equals, and a bitmask lets each result or parameter be
 * claimed at most once. When the session prefix differs from the stored one, only global
 * parameters take part. compareTo orders targets by parameter count, and registerFields exposes
 * name and file to queries.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FlexQueryTypes;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyGetter;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMHyperTarget;

import java.io.File;

public class HyperTarget implements GOMHyperTarget,Comparable
{
	public int rank = 0;

	public String anchorName = null;
	public boolean hasElements;
	public DestinationRegistry resourceRegistry;

	/**
	 * Parameters matched by value; a multiple parameter holds an Object[] of alternatives, any of
	 * which may match.
	 */
	FunctionArgument[] paramsList = null;
	String contextPrefix = null;	// context prefix

	boolean visited = false;

	HyperTarget(String name,boolean hasElements,
		DestinationRegistry doc,FunctionArgument[] paramValues,
		DsmContext session)
	{
		this.anchorName = name;
		this.hasElements = hasElements;
		resourceRegistry = doc;
		
		this.paramsList = paramValues;
		this.contextPrefix = session.getPrefix();
	}

	/**
	 * Leaves parameters and prefix null; an empty name makes hasElements true.
	 */
	protected HyperTarget(String name,DestinationRegistry doc)
	{
		anchorName = name;
		hasElements = (name.length() == 0);
		resourceRegistry = doc;
	}

	/**
	 * Orders targets by the number of their parameters.
	 */
	public int compareTo(Object o)
	{
		// Orders ascending by parameter count, so 2 against 5 gives -3.
		return this.paramsList.length - ((HyperTarget)o).paramsList.length;
	}
	
	/**
	 * Each considered parameter must equal some unclaimed result, searched in index order, and the
	 * first equal result is claimed in bit j of marker. The low bitVector bits must then all be
	 * claimed. With parameters X and {Y,Z}, results [Z,X] and bitVector 2: X claims result 1,
	 * {Y,Z} claims result 0, so marker 3 equals mask 3 and the method returns true.
	 */
	boolean matchesParams(DsmContext session,Object[] results,
		int resultCount,int bitVector)
	{
		int marker = 0;
		int paramCount = paramsList.length;

		if(contextPrefix.equals(session.getPrefix()))
		{
			nextParam:
				for(int i=0;i<paramCount;i++)
				{
					FunctionArgument paramList = paramsList[i];
				
				nextResult:
					for(int j=0;j<resultCount;j++)
					{
						Object value = results[j];
						int bit = 1 << j;
					
						if((marker & bit) == 0)
						{
							if(paramList.multiple)
							{
								Object[] paramValues = (Object[])paramList.value;
								int c = paramValues.length;
							
								while(--c >= 0) // use equals on the object
								{
									if(value.equals(paramValues[c]))
									{
										marker |= bit;
										
										continue nextParam;
									}	
								}
								
								continue nextResult; // cont next result item 
							}
						
							if(!value.equals(paramList.value))
								continue nextResult; // cont next result item
							
							marker |= bit;						
							
							continue nextParam;	
						}
					}
				
					return false; // none of items satisfied anchor target
				}
		}
		else
			nextParam:
				for(int i=0;i<paramCount;i++)
				{
					FunctionArgument paramList = paramsList[i];
					
					if(paramList.global)
					{
					nextResult:
						for(int j=0;j<resultCount;j++)
						{
							Object value = results[j];
							int bit = 1 << j;
						
							if((marker & bit) == 0)
							{
								if(paramList.multiple)
								{
									Object[] paramValues = (Object[])paramList.value;
									int c = paramValues.length;
								
									while(--c >= 0) // use equals on the object
									{
										if(value.equals(paramValues[c]))
										{
											marker |= bit;
											
											continue nextParam;
										}		
									}
											
									continue nextResult; // cont next result item
								}
								
								if(!value.equals(paramList.value))
									continue nextResult; // cont next result item
								
								marker |= bit;								
								
								continue nextParam;		
							}
						}
						
						return false; // none of items satisfied anchor target
					}
			}
		
		if((marker & ((1 << bitVector)-1)) == (1 << bitVector)-1)
			return true;
		else
			return false;		
	}
	
	/**
	 * Checks the reverse direction. Every result, from last to first, must equal some unclaimed
	 * parameter (bit i per parameter), scanned from the last parameter. Unused parameters do not
	 * cause false, and an empty result list returns true.
	 */
	boolean matchesResults(DsmContext session,Object[] results,int resultCount)
	{
		int marker = 0;		
		
		if(contextPrefix.equals(session.getPrefix()))
		{
			nextResult:
			for(int j=resultCount;--j>=0;)
			{
				Object value = results[j];
				int i = paramsList.length;
				
				while(--i>=0)
				{
					FunctionArgument params = paramsList[i];
					int bit = 1 << i;
					
					if((marker & bit) == 0)
					{
						if(params.multiple)
						{
							Object[] values = (Object[])params.value;
							int c = values.length;
							
							while(--c >= 0) // use equals on the object
							{
								if(value.equals(values[c]))
								{
									marker |= bit;
									
									continue nextResult;
								}	
							}
							
							continue;
						}
						
						if(!value.equals(params.value))
							continue;
						
						marker |= bit;						
						
						continue nextResult;	
					}
				}

				return false;
			}
		}
		else
		{
			// only global parameters are compared
			
			nextResult:
				for(int j=resultCount;--j>=0;)
				{
					Object value = results[j];
					int i = paramsList.length;
					
					while(--i>=0)
					{
						FunctionArgument params = paramsList[i];

						if(params.global)
						{
							int bit = 1 << i;

							if((marker & bit) == 0)
							{
								if(params.multiple)
								{
									Object[] values = (Object[])params.value;
									int c = values.length;

									while(--c >= 0) // use equals on the object
									{
										if(value.equals(values[c]))
										{
											marker |= bit;

											continue nextResult;
										}			
									}
									
									continue;
								}

								if(!value.equals(params.value))
									continue;

								marker |= bit;								

								continue nextResult;		
							}
						}	
					}

					return false;
				}			
			}		
		
		return true;
	}

	static void markAll(HyperTarget[] targets)
	{
		for(int i = targets.length;--i>=0;)
			targets[i].visited = true;
	}
	
	/**
	 * Registers the name and file properties for the target type. file is the registry file's path
	 * with the platform separator replaced by '/', so out\a.html on Windows reads out/a.html.
	 */
	static void registerFields(FunctionRegistry fields)
	{
		fields.register(GeneratorConstants.TYPE_GROUP,GOMHyperTarget.TYPE_NAME,
			new PropertyDescriptor[]
			  {
				new PropertyDescriptor("name",
					FlexQueryTypes.STRING_CLASS,new PropertyGetter()
						{
							public Object getValue(EvalContext context,Object target)
								 throws SyreNixException
							{
								return ((HyperTarget)target).anchorName;
							}
						}),
						
				new PropertyDescriptor("file",FlexQueryTypes.STRING_CLASS,
							new PropertyGetter()
							{
								public Object getValue(EvalContext context,Object target) 
									throws SyreNixException
								{
									return ((HyperTarget)target).resourceRegistry.file.getPath().replace(File.separatorChar,'/');
								}
							})
			  });
	}	
}
