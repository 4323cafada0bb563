/* Stand-in for the XPriori vendor's client library (see SessionManagedNeoConnection) */
package com.neocore.httpclient;

import java.io.IOException;

public class NeoInvalidSessionException extends IOException {
	public NeoInvalidSessionException(String message) {
		super(message);
	}
}
