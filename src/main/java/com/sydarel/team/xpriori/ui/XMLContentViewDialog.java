/*
 * Shows a string in a read-only, scrolling text area of a modal dialog with one Close button;
 * setContent must be called before the dialog opens, because createDialogArea reads the field
 * while the contents are built.
 */
package com.sydarel.team.xpriori.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class XMLContentViewDialog extends Dialog {
	private String content;
	
	public XMLContentViewDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		Text viewText = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL
				| SWT.H_SCROLL);
		// SWT rejects a null text, so opening the dialog without calling setContent fails here.
		viewText.setText(content);
		// Tests find this shell by this exact title.
		getShell().setText("XML View");
		return composite;
	}
	
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
        
	    Shell shell = getShell();
	    Display display = shell.getDisplay();
	    shell.setSize(800, 600);
	    // On a 1920 by 1080 display this gives (1920-800)/2 = 560 and (1080-600)/2 = 240.
	    shell.setLocation((display.getBounds().width - shell.getSize().x) / 2,
	    					(display.getBounds().height - shell.getSize().y) / 2);
	}

    protected void buttonPressed(int buttonId) {
    	// Dialog's own handler acts only on OK and Cancel, so Close is handled here; the super
    	// call that follows does nothing for CLOSE_ID.
    	if (buttonId == IDialogConstants.CLOSE_ID) {
    		setReturnCode(buttonId);
    		close();
    	}
    	super.buttonPressed(buttonId);
    }
    
	public void setContent(String content) {
		this.content = content;
	}
}
