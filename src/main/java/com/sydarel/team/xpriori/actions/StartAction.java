/*
 * Starts the XPriori server from a workbench window action. run reads the install directory stored
 * under the XPrioriPath preference, appends the relative path of NeoServerCmd.exe and launches it
 * with the start argument. init must have supplied the window first, because both the
 * missing-preference message and the launch-error message open on that window's shell.
 */
package com.sydarel.team.xpriori.actions;

import com.sydarel.team.xpriori.XprioriPlugin;

import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class StartAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;
	
	public void run(IAction action) {
		IPreferenceStore preferenceStore
			= XprioriPlugin.getDefault().getPreferenceStore();
		// A launch happens only when a path has been stored; otherwise the user gets an
		// information dialog instead.
		if (preferenceStore.contains("XPrioriPath") == true) {
			String xprioriPath = preferenceStore.getString("XPrioriPath");
			try {
				// Pass the executable as its own argument so install paths containing spaces work
				Runtime.getRuntime().exec(new String[] {
					xprioriPath + "\\neoxml\\bin\\NeoServerCmd.exe", "start"});
			} catch (IOException e) {
				// exec returns without waiting for the server, so only a failure to launch the
				// process, such as a missing executable, reaches this handler; the error is
				// printed and also shown to the user.
				e.printStackTrace();
				MessageDialog.openError(window.getShell(), "XPriori Plug-in", e.getMessage());
			}
		} else {
			MessageDialog.openInformation(
				window.getShell(),
				"XPriori Plug-in",
				"XPriori\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u30d1\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {		
	}
	
	public void dispose() {
	}
	public void init(IWorkbenchWindow window) {
		this.window = window;		
	}
}
