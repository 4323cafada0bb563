/* Stand-in for the XPriori vendor's client library (see SessionManagedNeoConnection) */
package com.neocore.httpclient;

import java.io.IOException;

public class NeoCommunicationException extends IOException {
	public NeoCommunicationException(String message) {
		super(message);
	}
}
