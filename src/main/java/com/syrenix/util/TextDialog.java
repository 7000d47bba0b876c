/*
 * A modal text-editing dialog with a monospaced text area and OK and Cancel buttons; callers set
 * the text, call show, and after it returns read isConfirmed and getText. Only the OK button sets
 * confirmed. Every dispose, including one from the window's close button, records the dialog size
 * in static fields, and the next show of any TextDialog reuses that size.
 */
package com.syrenix.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextDialog extends JDialog implements ActionListener
{
	private JTextArea textArea;
	private JButton okButton;
	private JButton cancelButton;
	private boolean confirmed = false;
    
	/**
	 * Shared by all instances and 0 until the first dispose; show reads width 0 as no remembered
	 * size.
	 */
	private static int width = 0, height = 0;
	
	public TextDialog(Dialog owner)
	{
		super(owner, true);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
		
		textArea = new JTextArea();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textArea.setMargin(new Insets(0, 1, 0, 1));
		
		JScrollPane scrollPane = new JScrollPane(textArea);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        SwingUtils.alignButtons(okButton, cancelButton);

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(mainPanel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);        
        getRootPane().setDefaultButton(okButton);    	
	}
	
	public void setWordWrap(boolean on)
	{
		if (on)
		{
            textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
		}
		else
			textArea.setLineWrap(false);
	}
	
	/**
	 * Keeps the requested position only if it is not past the caret position reported right after
	 * setText; otherwise the caret goes to the start.
	 */
	public void setTextWithCaret(String text, int position)
	{
		textArea.setText(text);
		textArea.setCaretPosition((position <= textArea.getCaretPosition()) ? position : 0);
	}
	
	public void setText(String text)
	{
		textArea.setText(text);
		textArea.setCaretPosition(0);
	}
	
	public String getText()
	{
		return textArea.getText();
	}
	
	public int getCaretPosition()
	{
		return textArea.getCaretPosition();
	}
	
	public void show()
	{
        pack();

		// The first time, the window is fitted to 450x450 with at most 600x700; later it is fitted
		// to the remembered size with 0 as both maxima.
		if (width <= 0)
		{
            final int initWidth = 450, maxWidth = 600;
	        final int initHeight = 450, maxHeight = 700;
	        SwingUtils.fitWindow(this, initWidth, initHeight, maxWidth, maxHeight);
		}
		else
			SwingUtils.fitWindow(this, width, height, 0, 0);
		SwingUtils.centerWindow(this);
		
        Window ow = getOwner();
        // The owner's cursor is reset before the modal show blocks.
        if (ow != null) ow.setCursor(null);
		super.show();
	}
	
	public void dispose()
	{
		Dimension size = getSize();
		width = size.width;
		height = size.height;
		super.dispose();
	}
	
	public boolean isConfirmed()
	{
		return confirmed;
	}

	public void actionPerformed(ActionEvent ev)
	{
		Object src = ev.getSource();
		if (src == okButton)
		{
			confirmed = true;
			dispose();
		}
		else if (src == cancelButton)
		{
			dispose();
		}
	}
}
