package com.sydarel.team.xpriori.preference;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/*
 * A string field editor that lays itself out in the three columns of the
 * directory field editor sharing its composite.
 */
public class XprioriStringFieldEditor extends StringFieldEditor {
	public XprioriStringFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	public int getNumberOfControls() {
		return 3;
	}
}
