/*
 * Opens the plug-in's preference page without blocking, types into its fields and checks what OK
 * and Restore Defaults leave in the preference store, and that the three-column field editors line
 * up with the install path field.
 */
package com.sydarel.team.xpriori.preference;

import static com.sydarel.team.xpriori.TestSupport.find;
import static com.sydarel.team.xpriori.TestSupport.preferences;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

public class XPrioriPluginPreferencePageIT {
	private static void type(Text text, String value) {
		// setText alone sends no key event, so KeyUp is fired as a keystroke would fire it.
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	@Test
	public void pageStoresValidFieldsAndRestoresDefaults() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.sydarel.team.xpriori.preference.XPrioriPluginPreferencePage", null, null);
		// Without this, open would block until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			XPrioriPluginPreferencePage page = (XPrioriPluginPreferencePage) dialog.getSelectedPage();
			List<Label> labels = find((Composite) page.getControl(), Label.class);
			List<Text> texts = find((Composite) page.getControl(), Text.class);
			assertEquals("XPriori Install Path", labels.get(3).getText());
			// All four labels, and all four text fields, must start at the same x.
			for (int i = 0; i < 4; i++) {
				assertEquals(labels.get(0).getBounds().x, labels.get(i).getBounds().x);
				assertEquals(texts.get(0).getBounds().x, texts.get(i).getBounds().x);
			}
			type(texts.get(0), "localhost");
			type(texts.get(1), "7701");
			type(texts.get(2), "Administrator");
			page.performOk();
			assertEquals("localhost", preferences().getString("XPrioriServerName"));
			assertEquals(7701, preferences().getInt("XPrioriServerPortNumber"));
			assertEquals("Administrator", preferences().getString("XPrioriUserName"));
			// 77x is not an integer, and OK must leave the stored port at 7701.
			type(texts.get(1), "77x");
			page.performOk();
			assertEquals(7701, preferences().getInt("XPrioriServerPortNumber"));
			page.performDefaults();
			// Restore Defaults empties the server name field, and after OK the store is expected
			// to hold no value for that key.
			assertEquals("", texts.get(0).getText());
			page.performOk();
			assertFalse(preferences().contains("XPrioriServerName"));
		} finally {
			dialog.close();
		}
	}
}
