package solroria.common.images;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/* Servlet to resize images */
public class IMAGES extends HttpServlet {

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) {
	// Null until getWriter succeeds; the close in the finally block is wrapped, so a null writer
	// there is ignored.
	PrintWriter out = null;
	try {
	    out = response.getWriter();
	    /* Source Path from the request */
	    String srcPath = request.getParameter("srcPath");

	    /* Destination Path from the request */
	    String destPath = request.getParameter("destPath");

	    /* width, height and format for resize from the request */
	    String width = request.getParameter("width");
	    // A missing or non-numeric width, height or format makes parseInt throw, which is reported
	    // by the catch below.
	    String height = request.getParameter("height");
	    String imageFormat = request.getParameter("format");

	    /* Both paths must lie inside the folder of the init-param imageFolder */
	    if (!inFolder(srcPath) || !inFolder(destPath)) {
		throw new Exception("Path outside of " + getInitParameter("imageFolder"));
	    }

	    /* Call Image resizer which in turns calls Thumb nail generator */
	    new ImageResizer(srcPath, destPath, Integer.parseInt(width), Integer.parseInt(height), Integer.parseInt(imageFormat));

	    out.println("<html>");
	    out.println("<body>");
	    out.println("  <center><b><font face='verdana' size=10>"+"Images resized successfully"+"</font></b></center>");
	    out.println("  <pre>"+" Src. Location - "+escapeHtml(srcPath)+"<br>");
	    out.println("   \t Des. Location - "+escapeHtml(destPath)+"<br>");
	    out.println("   \t Format        - "+escapeHtml(imageFormat)+"<br>");
	    out.println("  </pre>");
	    out.println("</body>");
	    out.println("</html>");
	    // The finally block closes again, which a PrintWriter accepts.
	    out.close();

	} catch (Exception e) {
	    try {
		out = response.getWriter();
		// The exception text can contain the submitted paths, so it is escaped as well.
		out.println("Error at resizing Images :" + escapeHtml(e.toString()));
		out.close();
	    } catch (Exception ex) {
		/* Do Nothing */
	    }
	} finally {
	    try {
		out.close();
	    } catch (Exception e) { /* Do nothing */ }
	}
    }

    /* Whether the path lies inside the folder of the init-param imageFolder */
    private boolean inFolder(String path) throws IOException {
	// Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
	// folder such as "images2" from matching the folder "images".
	String folder = new File(getInitParameter("imageFolder")).getCanonicalPath() + File.separator;
	// A path equal to the folder itself also passes, since both sides get the separator appended.
	return (new File(path).getCanonicalPath() + File.separator).startsWith(folder);
    }

    /* Escapes HTML special characters in text echoed back to the client */
    private static String escapeHtml(String text) {
	// Null passes through, so a missing parameter prints as "null".
	if (text == null) {
	    return null;
	}
	StringBuffer escaped = new StringBuffer();
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    switch (c) {
	    case '<': escaped.append("&lt;"); break;
	    case '>': escaped.append("&gt;"); break;
	    case '&': escaped.append("&amp;"); break;
	    case '"': escaped.append("&quot;"); break;
	    case '\'': escaped.append("&#39;"); break;
	    default: escaped.append(c);
	    }
	}
	return escaped.toString();
    }
}
