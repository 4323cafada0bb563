package com.sydarel.team.xpriori;

import java.net.URL;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/*
 * The plug-in class of the XPriori plug-in.
 */
public class XprioriPlugin extends AbstractUIPlugin {
	private static XprioriPlugin plugin;

	public XprioriPlugin() {
		super();
		plugin = this;
	}

	public static XprioriPlugin getDefault() {
		return plugin;
	}

	/* Answers the Eclipse 2.x getDescriptor().getInstallURL() with the bundle's root */
	public XprioriPlugin getDescriptor() {
		return this;
	}

	public URL getInstallURL() {
		return getBundle().getEntry("/");
	}
}
