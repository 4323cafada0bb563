/* Stand-in for the XPriori vendor's client library (see SessionManagedNeoConnection) */
package com.neocore.httpclient;

import java.io.IOException;

public class NeoMalformedXPathException extends IOException {
	public NeoMalformedXPathException(String message) {
		super(message);
	}
}
