/*
 * Servlet that echoes the "phrase" parameter, HTML-escaped through SiteTracker.escapeHtml, on a
 * results page. The page also links to a demo affiliate page on the requesting server. Output
 * errors are swallowed, and the writer is closed in finally.
 */
package solroria.common.webtrack;

import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestSearchEngine extends HttpServlet {

 public void init (ServletConfig c) {
 }

 public void service( HttpServletRequest request, HttpServletResponse response) { 
 	PrintWriter out = null;
 	String phrase = null;

 	phrase = request.getParameter("phrase");

 	try { 
 		out = response.getWriter();
 		out.println("<Html>");
 		out.println("<Head>");
 		out.println("</Head>");
 		out.println("<Body>");
 		out.println(" <Table height=150 width=500 align=center><Tr><Td>");
 		out.println(" <U><B>Results for you search keyword : "+SiteTracker.escapeHtml(phrase)+"</B></U>");
 		out.println(" </Td></Tr>");
 		out.println(" <Tr><Td>");
 		// The link uses the request's scheme and server name but not its port, so it points at the
 		// default port for that scheme.
 		out.println("  <A href=\""+request.getScheme()+"://"+request.getServerName()+"/VisitorTracking/TestAffiliateSite.html\" >Demo Inn reservation</A>");
 		out.println(" </Td></Tr></Table>");
 		out.println("</Body>");
 		out.println("</Html>");
 	}
 	catch (Exception e) {}
 	finally
 	{
 		try{out.close();}catch(Exception ee){}
 	}
 }
 

}
