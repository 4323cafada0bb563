/* Stand-in for the XPriori vendor's client library (see SessionManagedNeoConnection) */
package com.neocore.httpclient;

import java.io.IOException;

public class NeoServerException extends IOException {
	public NeoServerException(String message) {
		super(message);
	}
}
