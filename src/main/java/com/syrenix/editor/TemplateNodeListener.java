/*
 * Callback contract: provides a ToolBar editor plus refresh and change-discard hooks.
 */
package com.syrenix.editor;

//===============================================================

interface TemplateNodeListener
{
	//----------------- Methods ------------------

	ToolBar getEditor();

	void refresh();

	void discardChanges();

}
