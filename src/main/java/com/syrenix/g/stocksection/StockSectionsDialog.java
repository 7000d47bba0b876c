/*
 * A modal dialog that lists the template's stock-sections and offers Open, New, Rename, Copy,
 * Clone, Paste and Delete on the selection. Selection changes call updateButtonStates, which
 * enables each button for the selection size and the clipboard contents. Each action hands the
 * real work to the MainWindow (create, rename, clone, insert, open, close), then reloads the list
 * from `sections` and selects the affected entries. Copy and Paste go through the application's
 * shared clipboard, so sections can move between windows.
 */
package com.syrenix.g.stocksection;

import com.syrenix.editor.EditFlags;
import com.syrenix.editor.MainWindow;
import com.syrenix.editor.SelectionState;
import com.syrenix.editor.SyncSplitPane;
import com.syrenix.ui.BaseDialog;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.BaseElement;
import com.syrenix.util.ArrayUtil;
import com.syrenix.util.ButtonFactory;
import com.syrenix.util.ColumnLayout;
import com.syrenix.util.Messages;
import com.syrenix.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StockSectionsDialog extends BaseDialog implements ListSelectionListener
{
	//--------------------------------------------------------------------------

	private StockSectionList sections;

	//--------------------------------------------------------------------------

	private JList	sectionList;

	private JPanel	listPanel;

	private JButton	openButton, newButton, renameButton, copySectionButton,
					cloneButton, pasteButton, deleteButton;

	private SwingUtils.PopupMenu newMenu;

	//--------------------------------------------------------------------------

	public StockSectionsDialog(MainWindow context)
	{
		super(context,true,true);

		setTitle ( Messages.format ( "Stock-Sections of %1%",
									 context.getTemplate().getTemplateName() ));

		sections = context.getStockSections();

		buildNewMenu();

		listPanel = new JPanel(new BorderLayout(6,0));

		listPanel.setBorder (
			BorderFactory.createCompoundBorder (
				BorderFactory.createEmptyBorder(3,3,3,3),
				BorderFactory.createCompoundBorder (
					BorderFactory.createEtchedBorder(),
					BorderFactory.createEmptyBorder(5,5,5,5) )));

		listPanel.add ( buildButtonPanel(), BorderLayout.EAST );
		listPanel.add ( new JScrollPane(buildList()), BorderLayout.CENTER );

		Container cp = getContentPane();

		cp.setLayout(new BorderLayout(0,2));

		cp.add ( listPanel, BorderLayout.CENTER );
		cp.add ( createButtonPanel(CLOSE_ONLY), BorderLayout.SOUTH );

		updateButtonStates();

		pack(); centerOnScreen();
	}

	//--------------------------------------------------------------------------

	@Override public Dimension getPreferredSize()
	{
		Dimension ds = super.getPreferredSize();

		if (ds != null)
		{
			// Enforces a minimum width of 400: a preferred width of 320 becomes 400, while 520 is
			// kept.
			int w = ( ds.width > 400 )? ds.width : 400;
			ds = new Dimension ( w, ds.height );
		}

		return ds;
	}

	//--------------------------------------------------------------------------

	private JList buildList()
	{
		sectionList = new JList();

		SwingUtils.configureList(sectionList);

		// One row more than the number of sections, kept within 17 to 30. For example, 5 sections
		// give 6, which is raised to 17; 40 sections give 41, which is lowered to 30.
		int rc = sections.childCount() + 1;
		if (rc < 17) rc = 17;
		if (rc > 30) rc = 30;

		sectionList.setVisibleRowCount(rc);

		sectionList.addListSelectionListener(this);
		sectionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		sectionList.addMouseListener ( new MouseAdapter()
		{
			@Override public void mouseClicked(MouseEvent ev)
			{
				// A left double-click opens the selection, like the Open button.
				if (SwingUtilities.isLeftMouseButton(ev))
				{ if (ev.getClickCount() > 1) { openSelected(); return; }}
			}
		});

		sectionList.setCellRenderer(new SectionCellRenderer(context));
		sectionList.setListData(sections.getChildList());

		SyncSplitPane ssp = context.selectedTab();

		// Preselects the section shown in the current tab when that tab holds a stock-section.
		if (ssp.isStockSection())
		{
			int idx = sections.indexOf((Section)ssp.getSection());
			sectionList.setSelectedIndex(idx);
			// This is the SwingUtils in com.syrenix.ui, not the com.syrenix.util one imported
			// above.
			com.syrenix.ui.SwingUtils.scrollIndexIntoView ( sectionList, idx );
		}

		return sectionList;
	}

	//--------------------------------------------------------------------------

	private void buildNewMenu()
	{
		newMenu = new SwingUtils.PopupMenu();

		ButtonFactory bf = context.getButtonFactory();

		for (int j=0; j < BaseElement.DOCUMENT_KINDS.length; j++)
		{
			int type = BaseElement.DOCUMENT_KINDS[j];

			String title = BaseElement.KIND_NAMES[type] + "...";
			// STOCK_ICONS is read by position j, in the same order as DOCUMENT_KINDS.
			Icon icon = bf.getIcon(EditFlags.STOCK_ICONS[j]);

			JMenuItem mi = new JMenuItem ( title, icon );
			newMenu.add(mi);

			// The kind travels on the item itself; actionPerformed recognises the item by the
			// action command and reads this property to call createSection.
			mi.putClientProperty("compType",ArrayUtil.toInteger(type));
			mi.setActionCommand("New Stock-Section");
			mi.addActionListener ( this );

			// The item for kind 0 is disabled unless the window reports it is modified; this is
			// decided once, when the dialog is built.
			if (type == 0)
			if (!context.isModified()) mi.setEnabled(false);
		}
	}

	//--------------------------------------------------------------------------

	private JPanel buildButtonPanel()
	{
		openButton = new JButton("Open");
		openButton.addActionListener ( this );

		newButton = new JButton("New...")
		{
			// while the popup menu is shown, it receives the keys typed on this button
			@Override protected void processKeyEvent ( KeyEvent ev )
			{
				if (newMenu.isVisible())
				{ newMenu.processKeyEvent(ev); return; }

				super.processKeyEvent(ev);
			}
		};

		newButton.addActionListener(this);

		renameButton = new JButton("Rename...");
		renameButton.addActionListener ( this );

		copySectionButton = new JButton("Copy");
		copySectionButton.addActionListener ( this );

		cloneButton = new JButton("Clone");
		cloneButton.addActionListener ( this );

		pasteButton = new JButton("Paste");
		pasteButton.addActionListener ( this );

		deleteButton = new JButton("Delete");
		deleteButton.addActionListener ( this );

		JButton[] buttons =
		{
			openButton, newButton, renameButton, copySectionButton,
			cloneButton, pasteButton, deleteButton
		};

		Insets m = new Insets ( 2, 6, 2, 6 );

		Box bp = Box.createVerticalBox();

		for (int j=0; j < buttons.length; j++)
		{
			JButton b = buttons[j];
			b.setMargin(m);

			// Puts a 5-pixel gap between buttons, but not above the first one.
			if (j > 0) bp.add ( Box.createVerticalStrut(5) );
			bp.add(b);
		}

		SwingUtils.makeSameSize(buttons);

		JPanel buttonPanel = new JPanel(new ColumnLayout());

		buttonPanel.add(bp);
		return buttonPanel;
	}

	//--------------------------------------------------------------------------

	private void updateButtonStates()
	{
		int rc = sectionList.getSelectedIndices().length;

		// Open, Copy and Delete work on any non-empty selection, while Rename and Clone below need
		// exactly one section.
		boolean b = ( rc > 0 );

		JButton[] buttons =
		{
			openButton, copySectionButton, deleteButton
		};

		for (int j=0; j < buttons.length; j++) buttons[j].setEnabled(b);

		b = ( rc == 1 );

		renameButton.setEnabled(b);
		cloneButton.setEnabled(b);

		SelectionState ss = context.getClipboard();
		// Paste is enabled only when the clipboard holds something that matches the section list.
		pasteButton.setEnabled ( ss.anyMatch(sections) );
	}

	//--------------------------------------------------------------------------

	private void createSection ( int type )
	{
		Section section = context.createSection ( type, this );

		// If the window returns no section, the list is left unchanged.
		if (section != null)
		{
			// The list data is replaced after every change, so indices must always be looked up
			// again in `sections`.
			sectionList.setListData(sections.getChildList());

			int idx = sections.indexOf(section);

			sectionList.setSelectedIndex(idx);
			sectionList.ensureIndexIsVisible(idx);
			sectionList.requestFocus();
		}
	}

	//--------------------------------------------------------------------------

	private void openSelected()
	{
		Object[] a = sectionList.getSelectedValues();

		// With an empty selection, nothing happens and the dialog stays open; otherwise every
		// selected section is opened and the dialog closes.
		if (a.length > 0)
		{
			for (int j=0; j < a.length; j++)
			{
				Section s = (Section)a[j];
				context.openSection(s);
			}

			close();
		}
	}

	//--------------------------------------------------------------------------

	private void deleteSelected()
	{
		Object[] selected = sectionList.getSelectedValues();

		StringBuffer sb = new StringBuffer();
		String count = String.valueOf(selected.length);

		Messages.appendFormat ( sb, "%1% stock-section(s) will be deleted:\n", count );

		for (int j=0; j < selected.length; j++)
		{
			Section s = (Section)selected[j];

			sb.append('\n');

			// Lists at most 20 names. With 25 selected, the message shows 20 names and then ". .
			// .".
			if (j >= 20)
			{ sb.append(". . ."); break; }
			else
			sb.append('\'').append(s.getName()).append('\'');
		}

		sb.append('\n').append('\n');
		sb.append("Would you like to continue?");

		if (!(JOptionPane.showConfirmDialog (
			this, sb.toString(),
			"Confirmation", JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION )) return;

		// Taken before any removal, so that afterwards the selection lands near where the deleted
		// sections were.
		int idx = sections.indexOf((Section)selected[0]);

		for (int j=0; j < selected.length; j++)
		{
			Section s = (Section)selected[j];
			// Each section's tab is closed before the section is removed from the list.
			context.closeSection(s);
			sections.remove(s);
		}

		context.markUnsaved();
		context.refreshStockTabs();

		sectionList.setListData(sections.getChildList());

		// Clamped to the new last row. An emptied list gives -1, and then nothing is selected.
		if (idx >= sections.childCount())
		idx = sections.childCount() - 1;

		if (idx >= 0)
		{
			sectionList.setSelectedIndex(idx);
			sectionList.ensureIndexIsVisible(idx);
			sectionList.requestFocus();
		}
	}

	//--------------------------------------------------------------------------

	private void renameSelected()
	{
		Section section = (Section)sectionList.getSelectedValue();

		if (context.renameSection(section,this))
		{
			sectionList.setListData(sections.getChildList());

			// The index is looked up again after the reload instead of reusing the old one.
			int idx = sections.indexOf(section);

			sectionList.setSelectedIndex(idx);
			sectionList.ensureIndexIsVisible(idx);
			sectionList.requestFocus();
		}
	}

	//--------------------------------------------------------------------------

	private void cloneSelected()
	{
		Section section = (Section)sectionList.getSelectedValue();
		// The selection moves to the new section that the window returns.
		section = context.cloneSection(section);

		sectionList.setListData(sections.getChildList());

		int idx = sections.indexOf(section);

		sectionList.setSelectedIndex(idx);
		sectionList.ensureIndexIsVisible(idx);
		sectionList.requestFocus();
	}

	//--------------------------------------------------------------------------

	private void copySelected()
	{
		Object[] selected = sectionList.getSelectedValues();
		SelectionState ss = context.getClipboard();

		// The clipboard is emptied first, so it holds only this copy of each selected section.
		ss.reset();
		ss.setContext(context);

		for (int j=0; j < selected.length; j++)
		{
			Section s = (Section)selected[j];
			ss.add ( s.copy() );
		}

		// Enabled directly, without checking the clipboard again through updateButtonStates.
		pasteButton.setEnabled(true);
	}

	//--------------------------------------------------------------------------

	private void pasteSections()
	{
		// Does nothing unless the window's stock-change check passes.
		if (!context.checkStockChanges(this)) return;

		SelectionState ss = context.getClipboard();

		// Only the clipboard items that fit the section list are pasted.
		Vector v = ss.filter(sections);

		int len = v.size();
		int rc = 0;

		StringBuffer sb = new StringBuffer();

		for (int j=0; j < len; j++)
		{
			Section section = (Section)v.get(j);
			Section s = sections.getSection(section.getName());

			if (s != null)
			{
				// Counts pasted names that already exist; the newline comes before each name, so
				// the list starts on its own line.
				sb.append('\n');

				// beyond 20 names, the remaining duplicates are only counted
				if (++rc > 20)
				{ sb.append(". . .");
				  // From the 21st duplicate on, the rest are only counted. With 25 duplicates, the
				  // message shows 20 names and ". . .", and rc ends at 25.
				  while (++j < len) {
				  if (sections.hasSection(((Section)v.get(j)).getName())) rc++; }
				  break; }

				sb.append('\'').append(s.getName()).append('\'');
			}
		}

		boolean replace = false;

		if (rc > 0)
		{
			String s = sb.toString();
			sb.setLength(0);

			// The wording switches between singular and plural on the count.
			if (rc == 1)
			{
				sb.append ( "1 stock-section to be pasted already exists:\n" );
				sb.append(s).append ( "\n\nWould you like to replace the existing stock-section?" );
				sb.append("\n(Yes - replace, No - paste under a modified name)");
			}
			else
			{
				Messages.appendFormat ( sb, "%1% stock-sections to be pasted already exist:\n", String.valueOf(rc) );
				sb.append(s).append ( "\n\nWould you like to replace the existing stock-sections?" );
				sb.append("\n(Yes - replace, No - paste under modified names)");
			}

			switch ( JOptionPane.showConfirmDialog (
						this, sb.toString(),
						"Confirmation", JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE ))
			{
				case JOptionPane.YES_OPTION:
					replace = true;
					break;

				// No pastes without replacing, and the message says the names will be modified;
				// Cancel or closing aborts the paste.
				case JOptionPane.NO_OPTION:
					break;

				default:
					return;
			}
		}

		// This local array hides the `sections` field, so the field is reached as this.sections
		// until the method ends.
		Section[] sections = new Section[len];

		for (int j=0; j < len; j++)
		sections[j] = (Section)((Section)v.get(j)).copy();

		context.insertSections ( sections, replace );

		sectionList.setListData(this.sections.getChildList());

		int[] idxs = new int[len];

		// Finds each inserted section's row in the reloaded list, so that all pasted sections end
		// up selected.
		for (int j=len; --j >= 0; )
		idxs[j] = this.sections.indexOf(sections[j]);

		sectionList.setSelectedIndices(idxs);

		int start = sectionList.getMinSelectionIndex();
		int end = sectionList.getMaxSelectionIndex();

		// Selects the first pasted row again to make it the anchor and lead, then scrolls the
		// whole range from first to last pasted row into view.
		sectionList.addSelectionInterval ( start, start );
		Rectangle r = sectionList.getCellBounds ( start, end );
		sectionList.scrollRectToVisible(r);

		sectionList.requestFocus();
	}

	//--------------------------------------------------------------------------

	public void valueChanged ( ListSelectionEvent ev )
	{ updateButtonStates(); }

	//--------------------------------------------------------------------------

	@Override public void actionPerformed ( ActionEvent ev )
	{
		Object src = ev.getSource();

		if (src == openButton) { openSelected(); return; }

		if (src == newButton)
		{
			// Centres the kind menu over the list panel. A panel of 500 by 400 and a menu of 120
			// by 100 place it at 190, 150.
			Dimension ds = listPanel.getSize();
			Dimension pd = newMenu.getPreferredSize();

			SwingUtils.showPopup ( newMenu, listPanel, (ds.width - pd.width) / 2,
						   (ds.height - pd.height) / 2 );

			return;
		}

		if (src == renameButton) { renameSelected(); return; }
		if (src == copySectionButton) { copySelected(); return; }
		if (src == cloneButton) { cloneSelected(); return; }
		if (src == pasteButton) { pasteSections(); return; }
		if (src == deleteButton) { deleteSelected(); return; }

		// The New menu items share this action command; each one carries its kind in the
		// "compType" property.
		if (ev.getActionCommand().equals("New Stock-Section"))
		{
			JMenuItem mi = (JMenuItem)ev.getSource();
			Integer i = (Integer)mi.getClientProperty("compType");

			createSection(i.intValue()); return;
		}

		// Other sources, such as the Close button, go to BaseDialog.
		super.actionPerformed(ev);
	}

	//--------------------------------------------------------------------------
}
