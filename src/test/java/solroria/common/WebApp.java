/*
 * Starts the web app once, in embedded Jetty on a free port, together with a whois server on port
 * 43. It gives tests its URL, plain GET and form POST helpers, and a way to run code under the web
 * app's class loader.
 */
package solroria.common;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import standin.WhoisServer;

/* The web app of src/main/webapp, with its web.xml and jetty-env.xml, in embedded Jetty,
 * and the whois stand-in on port 43: started once for all the tests */
public class WebApp {

	private static WebAppContext context = null;
	private static String url = null;

	/**
	 * Synchronized and guarded by the null url, so tests calling at once start one server and one
	 * whois thread, not several.
	 */
	public static synchronized String url() throws Exception {
		if (url == null) {
			WhoisServer whois = new WhoisServer(43);
			// A daemon thread, so it does not keep the JVM alive when the tests end.
			whois.setDaemon(true);
			whois.start();
			Server server = new Server(0);
			// Adding the Env and Plus configurations after FragmentConfiguration is what makes
			// Jetty read jetty-env.xml and bind its JNDI entries.
			Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
					"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
			context = new WebAppContext("src/main/webapp", "/");
			// Parent-first loading, so the web app uses the same classes as the test class path.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return url;
	}

	/* Runs the call as the web app's code, where java:comp/env holds its JNDI names */
	public static <T> T inWebApp(Callable<T> call) throws Exception {
		url();
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// Only this thread's loader is swapped, and the finally block restores it even if the call
		// throws.
		thread.setContextClassLoader(context.getClassLoader());
		try {
			return call.call();
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	public static String get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(url() + path)).build());
	}

	public static String post(String path, String form) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(url() + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build());
	}

	private static String send(HttpRequest request) throws Exception {
		// Returns only the body; the status code is not checked.
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}
}
