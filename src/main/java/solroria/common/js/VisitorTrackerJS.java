/*
 * Servlet that answers every request, whatever its HTTP method, with a one-line JavaScript alert.
 */
package solroria.common.js;

import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VisitorTrackerJS extends HttpServlet
{

	public void service(HttpServletRequest req, HttpServletResponse res)
	{
		PrintWriter out = null;
		
		try
		{
			out = res.getWriter();
		}
		catch (Exception e)
		{
		}	

		// If getWriter failed, out is still null here, and the println below throws
		// NullPointerException.
		res.setContentType("text/javascript");
	
		out.println("alert('test external javascript');");
	}

}
