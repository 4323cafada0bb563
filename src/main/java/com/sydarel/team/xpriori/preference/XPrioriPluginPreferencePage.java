/*
 * Builds the preference page that edits the server name, port number, user name and install path
 * in the plug-in's preference store. Each field editor made in createContents goes through
 * registerEditor, which records it, binds it to this page and store, and loads its current value.
 * performDefaults and performOk then walk that same list to reset or save the editors.
 */
package com.sydarel.team.xpriori.preference;

import com.sydarel.team.xpriori.XprioriPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/* 
 * The preference page class for XPriori preferences.
 */
public class XPrioriPluginPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage {
	
    /**
     * Editors in creation order; this is the only list that performDefaults and storeAll walk, so
     * an editor that was not registered is neither reset nor saved.
     */
    private final List editors = new ArrayList();
    
	public XPrioriPluginPreferencePage() {
		super();
		// Only this constructor binds the plug-in's store; the titled constructors leave it unset,
		// and registerEditor passes each editor whatever getPreferenceStore then returns.
		setPreferenceStore(XprioriPlugin.getDefault().getPreferenceStore());
	}

	public XPrioriPluginPreferencePage(String title) {
		super(title);
	}

    public XPrioriPluginPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }
    
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		registerEditor(new XprioriStringFieldEditor("XPrioriServerName", "Server", composite));
		registerEditor(new XprioriIntegerFieldEditor("XPrioriServerPortNumber", "Port Number", composite));
		registerEditor(new XprioriStringFieldEditor("XPrioriUserName", "User Name", composite));
		// XPrioriPath is the key StartAction and StopAction read to locate NeoServerCmd.exe.
		registerEditor(new DirectoryFieldEditor("XPrioriPath", "XPriori Install Path", composite));
		return composite;
	}
	
	public void init(IWorkbench workbench) {
	}

    protected void performDefaults() {
        int n = editors.size();
        for (int i = 0; i < n; i++) {
            FieldEditor ed = (FieldEditor)editors.get(i);
            ed.loadDefault();
        }
        super.performDefaults();
    }

    public boolean performOk() {
        storeAll();
        return true;
    }
    
    /**
     * The store must be set before load, because load reads the editor's value from that store.
     */
    protected void registerEditor(FieldEditor ed) {
        editors.add(ed);
        ed.setPreferencePage(this);
        ed.setPreferenceStore(getPreferenceStore());
        ed.load();
    }
    
    private void storeAll() {
        int n = editors.size();
        for (int i = 0; i < n; i++) {
            FieldEditor ed = (FieldEditor)editors.get(i);
            // An invalid editor is skipped, so its stored value stays as it was, yet performOk
            // still returns true and the page closes.
            if (ed.isValid())
                ed.store();
        }
    }
}
