/*
 * Shows two check boxes for the model's iteration flags and keeps them in step with it. Both boxes
 * start from the model's values. save writes back only the flags that differ and reports whether
 * any did. saveTo and collectSettings carry the flags through a StateStore, and reset unchecks
 * both.
 */
package com.syrenix.g.iteration;

import com.syrenix.util.StateStore;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;

class IterationOptionsPanel extends ScopePanelBase
{

	/**
	 * Field initializers run after the superclass constructor, so the inherited model can already
	 * be read here.
	 */
	private JCheckBox excludeIterated = new JCheckBox(
		"Exclude already iterated attributes", model.isExcludeIterated());

	private JCheckBox unknownOnly = new JCheckBox("Iterate only unknown attributes",
		model.isUnknownOnly());

	private static final int KEY_EXCLUDE = 101;
	private static final int KEY_UNKNOWN_ONLY = 102;

	IterationOptionsPanel(IterationScopePanel host)
	{
		super(host);

		Box box = Box.createVerticalBox();
		box.add(excludeIterated);
		box.add(Box.createVerticalStrut(2));
		box.add(unknownOnly);

		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		add(box, BorderLayout.NORTH);
	}

	/**
	 * Left empty because neither box depends on the context.
	 */
	@Override
	protected void refresh()
	{
	}

	/**
	 * Returns true when at least one flag was written to the model.
	 */
	@Override
	boolean save()
	{
		boolean dirty = false;
		if(excludeIterated.isSelected() != model.isExcludeIterated())
		{
			model.setExcludeIterated(excludeIterated.isSelected());
			dirty = true;
		}
		if(unknownOnly.isSelected() != model.isUnknownOnly())
		{
			model.setUnknownOnly(unknownOnly.isSelected());
			dirty = true;
		}
		return dirty;
	}

	@Override
	protected void saveTo(StateStore params)
	{
		params.put(KEY_EXCLUDE, excludeIterated.isSelected());
		params.put(KEY_UNKNOWN_ONLY, unknownOnly.isSelected());
	}

	@Override
	protected void collectSettings(StateStore params)
	{
		excludeIterated.setSelected(params.getBoolean(KEY_EXCLUDE));
		unknownOnly.setSelected(params.getBoolean(KEY_UNKNOWN_ONLY));
	}

	@Override
	protected void reset()
	{
		excludeIterated.setSelected(false);
		unknownOnly.setSelected(false);
	}

}
