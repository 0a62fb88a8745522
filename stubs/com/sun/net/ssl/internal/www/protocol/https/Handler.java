/* Stand-in for the JSSE https handler com.sun.net.ssl.internal.www.protocol.https.Handler,
 * removed from the JDK: it is the JDK's own https handler. */
package com.sun.net.ssl.internal.www.protocol.https;

public class Handler extends sun.net.www.protocol.https.Handler {
}
