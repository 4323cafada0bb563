package com.sydarel.team.xpriori.preference;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;

/*
 * An integer field editor that lays itself out in the three columns of the
 * directory field editor sharing its composite.
 */
public class XprioriIntegerFieldEditor extends IntegerFieldEditor {
	public XprioriIntegerFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	public int getNumberOfControls() {
		return 3;
	}
}
