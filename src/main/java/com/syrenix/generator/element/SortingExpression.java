/*
 * Compiles the filter and sort queries of these settings through a QueryStepBlock helper, then
 * builds and orders the list of items to iterate. resolve must run first so that filterQuery and
 * sortQuery exist. selectItems gathers attributes or attribute values according to the select
 * mode. Before each filter evaluation it points the current iterator at the candidate, drops what
 * the filter rejects, and sorts the rest with a shared comparator over parallel key arrays.
 * createContext builds the AttributeValue-based iterator context for a select mode.
 */
package com.syrenix.generator.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.data.AttributeEntry;
import com.syrenix.element.SortSettings;
import com.syrenix.util.ElementList;
import com.syrenix.util.Messages;
import com.syrenix.util.VectorSorter;

import java.util.Vector;

/**
 * Sorting and filtering settings with their compiled queries. Selects the
 * items to iterate and sorts them.
 */
public final class SortingExpression extends SortSettings implements NodeState {

	// label appearing in error messages
	private static final String SORTING_LABEL = "at Sorting Expression";

	// sort helper
	private QueryStepBlock sortHelper;

	// compiled queries
	private FlexQuery sortQuery = null;
	/**
	 * Stays null when there is no filter expression, and selectItems then skips filtering.
	 */
	private FlexQuery filterQuery = null;

	// compares keys by their string form; null sorts first
	private static final VectorSorter comparator = new VectorSorter() {

		// Keys compare by toString, lexicographically: compareItems(null, "a") is -1, and "10"
		// sorts before "9".
		public int compareItems(Object x, Object y) {

			if (x == null || y == null) {
				return (x != null ? 1 : (y != null ? -1 : 0));
			}

			return x.toString().compareTo(y.toString());
		}

	};

	/**
	 * Constructor.
	 * 
	 * @param doc
	 *            Generator the query step block is created for.
	 */
	public SortingExpression(XmlGeneratorBase doc) {
		sortHelper = new QueryStepBlock(doc, this);
	}

	public AbstractElementExpression getContent() {
		return sortHelper;
	}

	/*
	 * Compiles filter and sort queries.
	 */
	public void resolve() throws SyreNixException {

		// Splittable settings and settings without a target return before compiling, leaving both
		// queries null.
		if (isSplittable()) {
			return;
		}

		if (!hasTarget()) {
			return;
		}

		// The repeating flag reaches the helper before super.resolve and sortHelper.initialize
		// run.
		if (isRepeating()) {
			sortHelper.repeating = true;
		}

		super.resolve();

		sortHelper.initialize();

		// compile filter
		if (Messages.isNotEmpty(getFilterExpression())) {
			filterQuery = sortHelper.compileCondition(getFilterExpression(), "at Filter Expression");
		}

		// compile sort query
		if (getSortMode() == 4) {
			sortQuery = sortHelper.compileFinish(getSortExpression(), SORTING_LABEL);
		}
	}

	/*
	 * Evaluates sort key for current sort item.
	 */
	private String sortKeyOf(GenContext context) throws GeneratorException {

		String value = null;

		try {
			// The query reads whatever item the current iterator was last set to, so callers
			// position the iterator first.
			value = context.evaluateAsString(sortQuery);
		} catch (FlexQueryException ex) {
			throw FlexQueryUtils.wrapException(ex, this, SORTING_LABEL);
		}

		return value;
	}

	/**
	 * Creates the iterator context for the selection mode.
	 * 
	 * @param context
	 *            Generation context.
	 * @return Created context, or null for an unknown mode.
	 */
	public StockIterator createContext(GenContext context) throws GeneratorException {

		StockIterator cntx = context.getCurrentIterator();
		StockIterator groupContext = null;

		// Modes 0 to 2 get a plain AttributeValue context. Mode 3 binds the attribute named by
		// getElementName on the current element. Mode 4 reuses the default attribute of an
		// enclosing AttributeValue context, or null otherwise. Any other mode returns null.
		switch (getSelectMode()) {

		case 0:
		case 1:
		case 2:
			groupContext = AttributeValue.obtain(cntx);
			break;

		case 3:

			try {
				groupContext = AttributeValue.obtainWith(cntx, context.currentElement()
						.findAttribute(getElementName()));
				break;
			} catch (DSMException ex) {
				throw new GeneratorException(ex, this);
			}

		case 4: {

			// get underlying attribute
			PooledAttribute attribute = null;

			if (cntx instanceof AttributeValue) {
				attribute = ((AttributeValue) cntx).getDefault();
			} else if (cntx instanceof AttributeValue) {
				attribute = ((AttributeValue) cntx).getDefault();
			}

			groupContext = AttributeValue.obtainWith(cntx, attribute);
		}
			break;
		}

		return groupContext;
	}

	/*
	 * Selects items according to the selection mode, filters and sorts them.
	 * 
	 * @param context
	 *            Generator context object.
	 * 
	 * @return List of selected items, empty if there is no current element.
	 */
	public ElementList selectItems(GenContext context) throws GeneratorException {

		ElementList itemList = new ElementList();
		ElementNode currentElement = context.currentElement();

		if (currentElement == null) {
			return itemList;
		}

		StockIterator cntx = context.getCurrentIterator();

		switch (getSelectMode()) {

		// The search starts at the parent of the current iterator, so the current iterator itself
		// is never taken as the group.
		case 0: {

			// find the nearest enclosing group context
			SortGroupContext group = null;
			StockIterator groupCntx = cntx;

			while ((groupCntx = groupCntx.parentIterator) != null) {

				if (groupCntx instanceof SortGroupContext) {
					group = (SortGroupContext) groupCntx;
					break;
				}
			}

			try {

				Vector attributes = currentElement.collectAttributes(getRootRule().getAttributes());
				int count = attributes.size();

				for (int i = 0; i < count; i++) {

					PooledAttribute attribute = (PooledAttribute) attributes.get(i);

					// A candidate is recycled and dropped if it is locked, if distinct mode finds
					// its name registered in the group, or if only-defined mode is set and
					// isUndefined is false. The filter runs only on those left.
					if (attribute.isLocked()) {
						attribute.recycle();
						continue;
					}

					if (isDistinct() && group != null && group.containsName(attribute)) {
						attribute.recycle();
						continue;
					}

					if (isOnlyDefined() && !attribute.isUndefined()) {
						attribute.recycle();
						continue;
					}

					if (filterQuery != null) {

						// After the loop the iterator stays on the last candidate the filter saw.
						cntx.setCurrentItem(attribute);

						if (!context.evaluateCondition(filterQuery)) {
							// filter rejected this attribute
							attribute.recycle();
							continue;
						}
					}

					itemList.addElement(attribute);
				}
			} catch (FlexQueryException ex) {
				throw FlexQueryUtils.wrapException(ex, this, "at Filter Expression");
			}

			sortItems(context, itemList);
		}
			break;

		// Mode 1 keeps the declared attribute order: empty attributes are skipped and no sort
		// follows.
		case 1:

			try {

				Vector attributes = getAttributeNames();
				int count = attributes.size();

				for (int i = 0; i < count; i++) {

					PooledAttribute attribute = currentElement
							.attributeOf((AttributeEntry) attributes.get(i));

					if (!attribute.hasNonEmptyValue(context)) {
						attribute.recycle();
						continue;
					}

					if (filterQuery != null) {

						cntx.setCurrentItem(attribute);

						if (!context.evaluateCondition(filterQuery)) {
							// filter rejected this attribute
							attribute.recycle();
							continue;
						}
					}

					itemList.addElement(attribute);
				}

			} catch (FlexQueryException ex) {
				throw new GeneratorException(ex, this, "at Filter Expression");
			} catch (DSMException ex) {
				throw new GeneratorException(ex, this);
			}

			break;

		// Mode 2 takes the declared non-empty attributes first. It then adds the collected
		// attributes that are not locked and that itemList.contains does not already report, and
		// sorts the whole list.
		case 2:

			try {

				Vector attributes = getAttributeNames();
				int count = attributes.size();

				for (int i = 0; i < count; i++) {

					PooledAttribute attribute = currentElement
							.attributeOf((AttributeEntry) attributes.get(i));

					if (!attribute.hasNonEmptyValue(context)) {
						attribute.recycle();
						continue;
					}

					if (filterQuery != null) {

						cntx.setCurrentItem(attribute);

						if (!context.evaluateCondition(filterQuery)) {
							// filter rejected this attribute
							attribute.recycle();
							continue;
						}
					}

					itemList.addElement(attribute);
				}

				// then all other attributes not yet selected
				Vector otherAttributes = currentElement.collectAttributes(getRootRule().getAttributes());

				int otherCount = otherAttributes.size();

				for (int i = 0; i < otherCount; i++) {
					
					PooledAttribute attribute = (PooledAttribute) otherAttributes.get(i);
					
					if (attribute.isLocked()) {
						attribute.recycle();
						continue;	
					}
					
					if (itemList.contains(attribute)) {
						attribute.recycle();
						continue;	
					}
										
					if (filterQuery != null) {				

						cntx.setCurrentItem(attribute);

						if (!context.evaluateCondition(filterQuery)) {
							// filter rejected this attribute
							attribute.recycle();
							continue;
						}
					}

					itemList.addElement(attribute);
				}
				
			} catch (FlexQueryException ex) {
				throw new GeneratorException(ex, this, "at Filter Expression");
			} catch (DSMException ex) {
				throw new GeneratorException(ex, this);
			}				

			sortItems(context, itemList);
			break;

		// Modes 3 and 4 cast the current iterator to AttributeValue and iterate the values of its
		// default attribute. A missing or detached default, or no values, yields an empty list,
		// and rejected values are not recycled.
		case 3:
		case 4: {

			AttributeValue attribute = (AttributeValue) cntx;
			PooledAttribute defAttribute;

			if ((defAttribute = attribute.getDefault()) == null
					|| defAttribute.isDetached()) {
				break;
			}

			try {

				Object[] items = defAttribute.getValues(context);
				int count = items.length;

				if (count == 0) {
					break;
				}

				for (int i = 0; i < count; i++) {

					Object item = items[i];

					if (filterQuery != null) {

						cntx.setCurrentItem(item);

						if (!context.evaluateCondition(filterQuery)) {
							continue;
						}
					}

					itemList.add(item);
				}

			} catch (FlexQueryException ex) {
				throw new GeneratorException(ex, this, "at Filter Expression");
			} catch (DSMException ex) {
				throw new GeneratorException(ex, this);
			}

			// collect sort keys and sort them parallel to the values
			if (getSortMode() != 0) {

				Object[] items = itemList.toArray();
				int numItems = itemList.size();

				Object[] keys = new Object[numItems];

				switch (getSortMode()) {

				case 4:

					for (int i = 0; i < numItems; i++) {
						cntx.setCurrentItem(items[i]);

						keys[i] = sortKeyOf(context);
					}

					break;

				case 6:

					for (int i = 0; i < numItems; i++) {
						keys[i] = items[i];
					}

					break;
				}

				comparator.sortParallel(itemList, keys, false);
			}

		}
			break;
		}

		// The list is trimmed only when needsTrim says so.
		if (needsTrim()) {
			itemList.trim();
		}

		return itemList;
	}

	/*
	 * Sorts given list of selected attributes.
	 */
	private void sortItems(GenContext context, ElementList list) throws GeneratorException {

		// Mode 0 leaves the selection order untouched.
		if (getSortMode() == 0) {
			// no sorting required
			return;
		}

		Object[] items = list.toArray();
		int numItems = list.size();
		Object[] keys = new Object[numItems];

		switch (getSortMode()) {
		// Each attribute becomes the current iterator item before its key is evaluated, and the
		// iterator is left on the last one.
		case 4:

			for (int i = 0; i < numItems; i++) {
				// position query engine on current attribute
				context.getCurrentIterator().setCurrentItem((PooledAttribute) items[i]);

				keys[i] = sortKeyOf(context);
			}

			break;

		// Mode 5 keys by display name and mode 6 by attribute value; a failure reading a value is
		// wrapped with the sorting context.
		case 5:

			for (int i = 0; i < numItems; i++) {
				keys[i] = ((PooledAttribute) items[i]).getDisplayName();
			}

			break;

		case 6:

			try {
				for (int i = 0; i < numItems; i++) {
					keys[i] = ((PooledAttribute) items[i]).getValue(context);
				}
			} catch (SyreNixException ex) {
				throw FlexQueryUtils.wrapException(ex, this, "When sorting attributes");
			}

			break;
		}

		// Modes without a case here leave every key null, so the comparator returns 0 for every
		// pair.
		comparator.sortParallel(list, keys, false);
	}
}
