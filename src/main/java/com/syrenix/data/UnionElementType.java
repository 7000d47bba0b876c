/*
 * Represents a choice among several element types as one ElementType. The constructor keeps only
 * what all members share: the value type and formula when every member has the same value type,
 * child links leading to the same element in each member, and equal attributes. Naming, matching
 * and relation queries are answered from the members, some needing every member to agree and
 * others any one. collectAll and collectDescendantsInto return the intersection of the member
 * results.
 */
package com.syrenix.data;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeConstants;
import com.syrenix.generator.element.ElementNode;
import com.syrenix.util.ArrayEnumeration;
import com.syrenix.util.StateStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class UnionElementType extends ElementType
{
	/**
	 * Kept in the order given; getGlobalName and equals depend on that order.
	 */
	private ElementType[] members;
	
	/**
	 * Members sorted by name, built on first use by getName, getLocalizedName or
	 * getHtmlDescription and then reused.
	 */
	private ElementType[] sortedMembers = null;
	
	/**
	 * Expects at least two members, as TypeRegistry.makeUnion and makeUnionFromList only call it
	 * then; the first member is the base for every shared property.
	 */
	UnionElementType(ElementType[] memberTypes)
	{
		// Index -1 keeps the union apart from registry types, whose indexes start at 0.
		super(memberTypes[0].owner, -1);
		members = memberTypes;
		
		ElementType main = memberTypes[0];
		
		valueType = main.valueType;
		
		formula = main.formula;
		if(formula != null)
			formula = formula.trim();
		
		// Any member whose value type differs from the first one makes the union VOID and drops
		// the formula.
		if(valueType != DSMTypeConstants.VOID_TYPE)
		{
			for (int j = memberTypes.length; --j > 0;)
			{
				ElementType m = memberTypes[j];
				if(valueType != m.valueType)
				{
					valueType = DSMTypeConstants.VOID_TYPE;
					formula = null;
					break;
				}
			}
		}
		
		//child links common to all members
		HashMap allChildTypes = null;
		
		nextChild:
		for (Iterator it = main.childLinks.values().iterator(); it.hasNext();)
		{
			ElementPathNode other = (ElementPathNode) it.next();
			
			ElementType merged = other.element;
			String name = merged.getName();
			int flags = 0;
			
			//at least two members exist...
			for (int j = memberTypes.length; --j > 0;)
			{
				ElementType m = memberTypes[j];
				ElementPathNode match = (ElementPathNode) m.childLinks.get(name);
				// A member with no link of this name, or one leading to a different element, drops
				// the child.
				if(match == null || match.element != merged)
					continue nextChild;//give up
				
				// The merged flags are the OR of the other members' link flags.
				flags |= match.flags;
			}
			   
			ElementPathNode newChild =	new ElementPathNode(merged, flags);
					
			childLinks.put(name, newChild);
			
			// Only links without PARENT_FLAG go into allChildren.
			if((flags & ElementPathNode.PARENT_FLAG) == 0)
			{
	            if(allChildTypes == null) 
	                allChildTypes = new HashMap();
	            
	            allChildTypes.put(name, newChild.element);
			}
			
			if(merged.isWildcard())
				allowsAny = true;
		}
		
		// allChildren is replaced only if at least one shared non-parent child exists.
		if(allChildTypes != null)
		{
		    allChildren = new ElementType[allChildTypes.size()];
		    int k = 0;
		    for (Iterator it = allChildTypes.values().iterator(); it.hasNext();)
                allChildren[k++] = (ElementType) it.next();
		}
		
		//attributes common to all members
		Iterator it = main.attributes.valueIterator();
		
		nextAttr:
		while (it.hasNext())
		{
			AttributeEntry entry = (AttributeEntry) it.next();
			String name = entry.getAttributeName();
			
			for (int j = memberTypes.length; --j > 0;)
			{
				// An attribute survives only if every other member holds an equal entry under the
				// same name.
				if(!entry.equals(memberTypes[j].getAttribute(name)))
					continue nextAttr;
			}
			
			attributes.addElement(entry);
		}
	}
	
	/**
	 * Order-sensitive: unions of A,B and B,A are not equal.
	 */
	public boolean equals(Object thatObj)
	{
		return (thatObj instanceof UnionElementType) &&
		Arrays.equals(((UnionElementType)thatObj).members, members);
	}
	
	public boolean isUnion()
	{
		return true;
	}
	
	public ElementType[] getMembers()
	{
		return members;
	}
	
	public boolean containsMember(ElementType member)
	{
		for (int i = members.length; --i >= 0;)
		if(members[i] == member)
			return true;
		
		return false;
	}
	
	public ElementType findMemberByName(String name)
	{
		for (int i = members.length; --i >= 0;)
		{
			ElementType m = members[i]; 
			if(m.name.equals(name))
				return m;
		}
		
		return null;
	}
	
	public Enumeration enumerateSorted()
	{
		// Sorts a copy, leaving the members array in its original order.
		ElementType[] sorted = members.clone();
		Arrays.sort(sorted, ElementType.NAME_ORDER);
		return new ArrayEnumeration(sorted);
	}
	
	public Enumeration enumerateGlobalNames()
	{
		String[] names = new String[members.length];
		
		for (int i = members.length; --i >= 0;)
			names[i] = members[i].getGlobalName();
		
		return new ArrayEnumeration(names);
	}
	
	/////////for ElementType override methods
	
	public String getName()
	{
		// Cached on first call; members B and A give "(A|B)", sorted and without spaces.
		if(name == null)
		{
			if(sortedMembers == null)
			{
				sortedMembers = members.clone();
				Arrays.sort(sortedMembers, ElementType.NAME_ORDER);
			}
			
			StringBuffer buf = new StringBuffer();			
			buf.append('(');			
			for(int i=0; i<sortedMembers.length; i++)
			{
				if(i > 0)
					buf.append('|');
				buf.append(sortedMembers[i].getName());
			}
			buf.append(')');
			
			name = buf.toString();
		}
		
		return name;
	}
	
	public String getGlobalName()
	{
		// Uses member order and " | "; cached like the short name.
		if(globalName == null)
		{
			StringBuffer buf = new StringBuffer();
			buf.append('(');
			
			for (int i = 0; i < members.length; i++)
			{
				if(i > 0)
					buf.append(" | ");
				
				buf.append(members[i].getGlobalName());
			}
			
			buf.append(')');
			globalName = buf.toString();
		}
		
		return globalName;
	}
	
	public String getLocalizedName(boolean forResourceKey)
	{
		if(sortedMembers == null)
		{
			sortedMembers = members.clone();
			Arrays.sort(sortedMembers, NAME_ORDER);
		}
		
		StringBuffer buf = new StringBuffer();
		// Resource keys use a two-space separator on each side; display text uses one. The result
		// is rebuilt on every call.
		String sep = forResourceKey ? "  |  " : " | ";
		for(int i=0; i<sortedMembers.length; i++)
		{
			if(i > 0)
				buf.append(sep);
			buf.append(sortedMembers[i].getLocalizedName(forResourceKey));
		}
		
		return buf.toString();		
	}
	
	public String getPrintName()
	{
		return getName();
	}
	
	public String getHtmlDescription(ElementType from, ElementType ctxType)
	{
		if(sortedMembers == null)
		{
			sortedMembers = members.clone();
			Arrays.sort(sortedMembers, ElementType.NAME_ORDER);
		}
		
		StringBuffer buf = new StringBuffer();
		
		// The union's own description comes first, then each member's description under a "Member
		// Types" heading.
		buf.append(super.getHtmlDescription(null, null));
		
		buf.append("<p><b><u>Member Types</u>:</b><br>");
		
		for(int i=0; i<sortedMembers.length; i++)
		{
			buf.append("&nbsp;");
			buf.append(sortedMembers[i].getHtmlDescription(null, null));
		}
		
		return buf.toString();
	}
	
	boolean matchesElement(ElementNode node)
	throws DSMException
	{
		for (int i = members.length; --i >= 0;)
		if(members[i].matchesElement(node))
			return true;
		return false;
	}
			
	/**
	 * Scans from the last member down and returns the first match found, or null, without any
	 * subtype refinement.
	 */
	public ElementType findMatch(ElementNode node)
	throws DSMException
	{
		for (int i = members.length; --i >= 0;)
		{
			ElementType m = members[i];
			if(m.matchesElement(node))
				return m;
		}
		
		return null;
	}
	
	public String getSmallIconName()
	{
		return null;
	}
	
	public String getBigIconName()
	{
		return null;
	}
	
	public boolean isCyclic()
	{
		return false;
	}
	
	public boolean isRelatedTo(ElementType other)
	{
		for (int i = members.length; --i >= 0;)
		if(members[i].isRelatedTo(other))
			return true;
		
		return false;
	}
	
	public Iterator iterateRelated(boolean relOrAnc)
	{
		StateStore matches = new StateStore();
		
		for (int i = members.length; --i >= 0;)
		{
			ElementType m = members[i];
			matches.put(m.index, m);
			for (Iterator it = m.iterateRelated(relOrAnc); it.hasNext();)
			{
				ElementType related = (ElementType) it.next();
				matches.put(related.index, related);
			}
		}
		
		Vector vec = new Vector(matches.values());
		Collections.sort(vec, ElementType.NAME_ORDER);
		return vec.iterator();
	}
	
	/**
	 * Compatible only if every member is; isAssignableToAny needs just one member.
	 */
	public boolean isCompatibleWith(ElementType sup)
	{
		for (int i = members.length; --i >= 0;)
		if(!members[i].isCompatibleWith(sup))
			return false;
		return true;
	}
	
	public boolean isAssignableToAny(ElementType sub)
	{
		for (int i = members.length; --i >= 0;)
		if(sub.isCompatibleWith(members[i]))
			return true;
		return false;
	}
	
	/**
	 * A shared child link found at construction wins; otherwise each member's child of that name
	 * is added, stopping after the first leaf. Returns whether the vector grew.
	 */
	public boolean addChildNamed(Vector vec, String name)
	{		
		ElementPathNode child = (ElementPathNode) childLinks.get(name);
		if(child != null)
		{
			vec.add(child.element);
			return true;
		}
		
		int nMatches = vec.size();
		
		for (int i = members.length; --i >= 0;)
		{
			ElementType m = members[i];
			ElementType match = m.getChild(name);
			if(match == null)
				continue;
			
			vec.add(match);
			if(match.isLeaf())
				break;
		}
		
		return vec.size() > nMatches;
	}
	
	/**
	 * Members are marked in traversed before descending, so each is searched at most once per
	 * walk; the first member that reports success ends the search.
	 */
	boolean collectDescendants(Vector vec, String name, StateStore traversed)
	{
		for (int i = members.length; --i >= 0;)
		{
			ElementType m = members[i];
			
			if(!traversed.contains(m.index))
			{
				traversed.put(m.index, m);
				if(m.collectDescendants(vec, name, traversed))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * isAncestor, isSubtypeOf, reachesAnyType and reachesAnyOf all require every member to agree.
	 */
	public boolean isAncestor(ElementType sub)
	{
		for (int i = members.length; --i >= 0;)
		if(!members[i].isAncestor(sub))
			return false;
		return true;
	}
	
	public boolean isSubtypeOf(ElementType ancestor, boolean supSelf)
	{		
		for (int i = members.length; --i >= 0;)
		if(!members[i].isSubtypeOf(ancestor, supSelf))
			return false;
		return true;
	}
	
	public boolean reachesAnyType(StateStore traversed, boolean traverseAll)
	{
		for (int i = members.length; --i >= 0;)
		if(!members[i].reachesAnyType(traversed, traverseAll))
			return false;
		
		return true;
	}
	
	public boolean reachesAnyOf(ElementType[] descendants, StateStore traversed)
	{
		for (int i = members.length; --i >= 0;)
		if(!members[i].reachesAnyOf(descendants, traversed))
			return false;
		
		return true;
	}
	
	/**
	 * Keeps a type from mainTv only if every other member's set also holds its index, giving the
	 * intersection.
	 */
	private void mergeCommon(StateStore results, StateStore[] allTvs, StateStore mainTv)
	{
		nextOpt:
		for (Iterator it = mainTv.values().iterator(); it.hasNext();)
		{
			ElementType type = (ElementType) it.next();
			
			for (int j = members.length; --j >= 0;)
			{
				StateStore tvo = allTvs[j];
				if(tvo != mainTv && !tvo.contains(type.index))
					continue nextOpt;
			}
			
			results.put(type.index, type);
		}
	}
	
	/**
	 * Each member collects into its own store; the smallest becomes the base, so with {1,2,3} and
	 * {2,3} only 2 and 3 are tested and both are kept.
	 */
	public void collectAll(StateStore results, boolean traverseAll, 
			boolean subLocal)
	{
		StateStore allTvs[] = new StateStore[members.length];
		//the smallest member result is used as the base for merging
		StateStore mainTv = null;
		
		for(int i=members.length; --i>=0;)
		{
			StateStore tvo = allTvs[i] = new StateStore();
			members[i].collectAll(tvo, traverseAll, subLocal);
		
			if(mainTv == null || mainTv.size() > tvo.size())
				mainTv = tvo;
		}
		
		mergeCommon(results, allTvs, mainTv);
	}
	
	/**
	 * Same intersection as collectAll, built over each member's descendant sets.
	 */
	public void collectDescendantsInto(StateStore results, boolean traverseAll)
	{
		StateStore allTvs[] = new StateStore[members.length];
		//the smallest member result is used as the base for merging
		StateStore mainTv = null;
		
		for(int i=members.length; --i>=0;)
		{
			StateStore tvo = allTvs[i] = new StateStore();
			members[i].collectDescendantsInto(tvo, traverseAll);
		
			if(mainTv == null || mainTv.size() > tvo.size())
				mainTv = tvo;
		}
		
		mergeCommon(results, allTvs, mainTv);
	}
}
