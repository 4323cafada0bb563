/* Stand-in for the XPriori vendor's client library (see SessionManagedNeoConnection) */
package com.neocore.httpclient;

import java.io.IOException;

public class NeoAuthorizationFailedException extends IOException {
	public NeoAuthorizationFailedException(String message) {
		super(message);
	}
}
