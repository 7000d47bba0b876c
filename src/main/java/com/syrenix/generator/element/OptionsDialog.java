package com.syrenix.generator.element;

import com.syrenix.c.inspector.DocDialog;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * The dialog that edits the options of an output format: its option registry in a property
 * inspector, with the generator dialog texts. The format listens to the inspector, so it sets the
 * states of dependent options at start (BaseOutputFormat.onInit) and on each change (onChanged).
 * okClicked tells whether the dialog was closed with OK.
 */
final class OptionsDialog extends DocDialog
{
	private final BaseOutputFormat format;

	OptionsDialog( BaseOutputFormat format )
	{
		super();
		this.format = format;
		setup();
	}

	OptionsDialog( BaseOutputFormat format, Frame owner )
	{
		super( owner );
		this.format = format;
		setup();
	}

	OptionsDialog( BaseOutputFormat format, Dialog owner )
	{
		super( owner );
		this.format = format;
		setup();
	}

	private void setup()
	{
		setTitle( format.getName() );
		init( format.renderer, format.document.getGeneratorProperties() );
	}

	protected void onInit()
	{
		getModel().addListener( format );
		format.onInit( getModel() );
	}
}
