/* Stand-in for the JSSE provider class com.sun.net.ssl.internal.ssl.Provider, removed
 * from the JDK. It bears the name of the JDK's own JSSE provider, SunJSSE, which is
 * installed already: Security.addProvider leaves that one in use. */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	public Provider() {
		super("SunJSSE", "17", "Stand-in for the JDK's own SunJSSE provider");
	}
}
