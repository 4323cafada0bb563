/*
 * Collects the server name, port, user name and password in a modal dialog, prefilled from the
 * plug-in's preference store. createDialogArea builds four labelled text fields and copies each
 * stored value into both the field and the matching member. On OK, buttonPressed copies the fields
 * back, so after the dialog closes the getters return either the stored values or the values the
 * user accepted.
 */
package com.sydarel.team.xpriori.ui;

import com.sydarel.team.xpriori.XprioriPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConnectInfoDialog extends Dialog {
	private String serverName;
	private int portNumber;
	private String userName;
	private String password;
	
	private Text serverNameText;
	private Text portNumberText;
	private Text userNameText;
	private Text passwordText;
	
	public ConnectInfoDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Server Name");
		serverNameText = new Text(composite, SWT.BORDER);
		
		label = new Label(composite, SWT.NONE);
		label.setText("Port Number");
		portNumberText = new Text(composite, SWT.BORDER);
		
		label = new Label(composite, SWT.NONE);
		label.setText("User Name");
		userNameText = new Text(composite, SWT.BORDER);
		
		label = new Label(composite, SWT.NONE);
		label.setText("Password");
		passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		
		IPreferenceStore preferenceStore
			= XprioriPlugin.getDefault().getPreferenceStore();
		// A key missing from the store leaves its field empty and its member at the default: null,
		// or zero for the port.
		if (preferenceStore.contains("XPrioriServerName") == true) {
			serverName = preferenceStore.getString("XPrioriServerName");
			serverNameText.setText(serverName);
		}
		
		if (preferenceStore.contains("XPrioriServerPortNumber") == true) {
			portNumber = preferenceStore.getInt("XPrioriServerPortNumber");
			portNumberText.setText(String.valueOf(portNumber));
		}
		
		if (preferenceStore.contains("XPrioriUserName") == true) {
			userName = preferenceStore.getString("XPrioriUserName");
			userNameText.setText(userName);
		}
		
		// The preference page has no editor for XPrioriPassword, so this field is filled only when
		// the store already holds that key.
		if (preferenceStore.contains("XPrioriPassword") == true) {
			password = preferenceStore.getString("XPrioriPassword");
			passwordText.setText(password);
		}
		return composite;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
	 * The values are copied into members before close, because the Text widgets are disposed with
	 * the dialog and can't be read afterwards.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == OK) {
			try {
				// The port is parsed first, so a non-numeric entry such as "77a0" throws before
				// any member changes; the handler then returns and the dialog stays open with
				// nothing updated.
				portNumber = Integer.parseInt(portNumberText.getText());
				serverName = serverNameText.getText();
				userName = userNameText.getText();
				password = passwordText.getText();
				setReturnCode(buttonId);
				close();
			} catch (NumberFormatException e) {
				return;
			}
		}
		// Cancel closes the dialog without touching the members, so the getters keep returning the
		// prefilled values.
		if (buttonId == CANCEL) {
			setReturnCode(buttonId);
			close();
		}
		super.buttonPressed(buttonId);
	}
	
	public String getPassword() {
		return password;
	}
	
	public int getPortNumber() {
		return portNumber;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public String getUserName() {
		return userName;
	}
}
