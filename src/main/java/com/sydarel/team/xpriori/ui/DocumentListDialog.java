/*
 * Lists documents by doc ID and source file name and lets the user pick one to view, edit or
 * delete. The caller must call setList before open, because createDialogArea reads sourcePairs
 * only once to fill the list and the count label. The ID of the pressed button becomes the return
 * code, and getSelectedDocID gives the chosen document.
 */
package com.sydarel.team.xpriori.ui;

import com.sydarel.team.xpriori.XprioriCommunicator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class DocumentListDialog extends Dialog {

	private List documentList;
	/**
	 * Set only when a row is selected; it stays 0 if the dialog is left through Close.
	 */
	private int selectedDocID;
	private XprioriCommunicator.StringIDPair[] sourcePairs;
	
	/**
	 * The negative values keep these custom buttons apart from standard IDialogConstants IDs such
	 * as CLOSE_ID.
	 */
	public final static int VIEW_ID = -1;
	public final static int EDIT_ID = -2;
	public final static int DELETE_ID = -3;
	public DocumentListDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new RowLayout());
		
		final Label countLabel = new Label(composite, SWT.NONE);
		RowData layoutData = new RowData();
		layoutData.width = 350;
		countLabel.setLayoutData(layoutData);

		documentList = new List(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		layoutData = new RowData();
		layoutData.width = 350;
		layoutData.height = 190;
		documentList.setLayoutData(layoutData);
		// With no list set, the label reads "Not found." and the list stays empty; an empty array
		// shows "0 found." instead.
		if (sourcePairs != null) {
			countLabel.setText(String.valueOf(sourcePairs.length) + " found.");
			for (int i = 0; i < sourcePairs.length; i++) {
				String listLabel = "DocID=" + sourcePairs[i].docID
					+ ",SourceFileName=" + sourcePairs[i].sourceFileName;
				documentList.add(listLabel);
			}
		} else {
			countLabel.setText("Not found.");
		}
		getShell().setText("Document List");
		return composite;
	}
	
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, VIEW_ID, "View", true);
        createButton(parent, EDIT_ID, "Edit", false);
        createButton(parent, DELETE_ID, "Delete", false);
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
        
	    // The shell is sized and centred once the buttons exist; on a 1920x1080 display, for
	    // example, the 400x300 shell is placed at (760, 390).
	    Shell shell = getShell();
	    Display display = shell.getDisplay();
	    shell.setSize(400, 300);
	    shell.setLocation((display.getBounds().width - shell.getSize().x) / 2,
	    					(display.getBounds().height - shell.getSize().y) / 2);
	}
    
    protected void buttonPressed(int buttonId) {
    	if (buttonId == IDialogConstants.CLOSE_ID) {
    		setReturnCode(buttonId);
    		close();
    		return;
    	}
    	// Without a selection, View, Edit and Delete do nothing and the dialog stays open.
    	if (documentList.getSelectionIndex() >= 0) {
			// Row i was added from sourcePairs[i], so the selection index is also the array index.
			selectedDocID = sourcePairs[documentList.getSelectionIndex()].docID;
			if (buttonId == VIEW_ID || buttonId == EDIT_ID
					|| buttonId == DELETE_ID) {
				setReturnCode(buttonId);
				close();
			}
			super.buttonPressed(buttonId);
    	}
    }
    
    public int getSelectedDocID() {
    	return selectedDocID;
    }

    public void setList(XprioriCommunicator.StringIDPair[] pairs) {
    	sourcePairs = pairs;
    }
}
