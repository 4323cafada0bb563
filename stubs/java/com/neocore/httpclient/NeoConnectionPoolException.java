/* Stand-in for the XPriori vendor's client library: declared for the plug-in's catch blocks, never thrown */
package com.neocore.httpclient;

import java.io.IOException;

public class NeoConnectionPoolException extends IOException {
}
