/*
 * Servlet that profiles a visitor in two round trips, selected by the "request" parameter.
 * "analyseVisitor" returns a page whose onLoad script reads browser properties into hidden fields
 * and posts them back to the trackerUrl init parameter with request=saveVisitorInfo.
 * "saveVisitorInfo" reads those fields and splits the referrer URL. It resolves the referrer's
 * host to a dotted IP, queries a whois server over port 43, and renders everything as an HTML
 * table. A pooled database connection is taken for each request and returned in finally, whichever
 * branch runs.
 */
package solroria.common.webtrack;

import solroria.common.jdbc.PoolManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SiteTracker extends HttpServlet {
	PoolManager pool = null;
	static whoisHandler whoisHdlr = null;

	ServletConfig sc = null;
	private ServletContext ctx = null;

	/**
	 * Keeps the config so service can read the trackerUrl init parameter, and caches the pool
	 * singleton once for all requests.
	 */
	public void init (ServletConfig sc) throws ServletException {
		super.init(sc);
		pool = PoolManager.getInstance();
		this.sc = sc;
		ctx = sc.getServletContext();
	}

	/**
	 * Every exception is swallowed, so the client gets whatever output was written before the
	 * failure, or an empty page. Any request value other than the two known modes produces an
	 * empty response.
	 */
	public void service( HttpServletRequest request, HttpServletResponse response) { 
		PrintWriter out = null;
		Connection con= null;
		String request_pType = request.getParameter("request");
		String visitorType = request.getParameter("visitorType");
		// Each field starts as a placeholder that survives whenever its parameter is missing or
		// unreadable.
		String affiliateCode="NotanAffiliate";
		String urlReferrer="Unknown"; 
		String urlSearch="Unknown"; 
		String urlDomain="Unknown"; 
		String urlHost="Unknown";
		String platform="Unknown"; 
		String cpuSpeed="Unknown"; 
		String userLang="Unknown";
		String browserName="Unknown"; 
		String browserVer="Unknown"; 
		String userAgent="Unknown"; 
		String browserCodeName="Unknown"; 
		String browserJava="Unknown"; 
		String browserCookie="Unknown"; 
		String screenResolution="Unknown"; 
		String screenColorDepth="Unknown"; 
		try { 
			out = response.getWriter();
			con = pool.getConnection("solroriaBackOfficePool"); 
			if("analyseVisitor".equals(request_pType)){
				if("Affiliate".equals(visitorType)){
					// If an Affiliate visitor omits affiliateCode, this becomes null. escapeHtml
					// passes null through, and concatenation then prints the text "null" into the
					// hidden field.
					affiliateCode=request.getParameter("affiliateCode");
				}
				try{
					out.println("<Html>  ");
					out.println("<Head>  ");
					out.println("<script language=\"javascript\" >  ");
					out.println("  function submitVisitorInfo(){ ");
					out.println("   var browser=navigator.appName ;");
					// Takes the referrer from the grandparent document if present, else from the
					// parent. This is how the page finds the referring site when it is loaded
					// inside frames.
					out.println("   document.form1.urlReferrer.value =(parent.parent.document)?parent.parent.document.referrer:(parent.document)?parent.document.referrer:'Unknown' ;  ");
					out.println("   document.form1.userLang.value =(browser==\"Netscape\")? navigator.language : navigator.userLanguage ;  ");
					out.println("   document.form1.userAgent.value =navigator.userAgent ;  ");
					out.println("   document.form1.browserJava.value =(navigator.javaEnabled()==true)?'Enabled':'Not Enabled' ;  ");
					// Cookie support is reported as Enabled only for Internet Explorer with
					// cookies on; every other browser reports Unknown.
					out.println("   document.form1.browserCookie.value =(browser==\"Microsoft Internet Explorer\" && navigator.cookieEnabled==true)?'Enabled':'Unknown'  ;  ");
					out.println("   document.form1.screenResolution.value =screen.width+' * '+screen.height ;  ");
					out.println("   document.form1.screenColorDepth.value =screen.colorDepth + \" bit\" ;  ");
					out.println("   document.form1.cpuSpeed.value =navigator.cpuClass ;  ");
					out.println("   document.form1.submit(); ");
					out.println("  } ");
					out.println("   ");
					out.println("</script>  ");
					out.println("</Head>  ");
					out.println("<Body onLoad=\"submitVisitorInfo();\">  ");
					// If the trackerUrl init parameter is absent, getInitParameter returns null
					// and the action becomes the text "null".
					out.println("<Form name=form1 action=\""+sc.getInitParameter("trackerUrl")+"\" method=post>  ");
					// The hidden request value makes the post-back land in the saveVisitorInfo
					// branch of this same method.
					out.println(" <Input type=hidden name=\"request\"  value=\"saveVisitorInfo\" >  ");
					out.println(" <Input type=hidden name=\"visitorType\"  value=\""+escapeHtml(visitorType)+"\" >  ");
					out.println(" <Input type=hidden name=\"affiliateCode\"  value=\""+escapeHtml(affiliateCode)+"\" >  ");
					// These empty fields are filled by submitVisitorInfo before submit. platform,
					// browserName, browserVer, browserCodeName, urlSearch, urlDomain and urlHost
					// are not in this form, so they keep "Unknown" on the second trip.
					out.println(" <Input type=hidden name=\"urlReferrer\"  value=\"\" >  ");
					out.println(" <Input type=hidden name=\"userLang\"  value=\"\" >  ");
					out.println(" <Input type=hidden name=\"userAgent\"  value=\"\" >  ");
					out.println(" <Input type=hidden name=\"browserJava\"  value=\"\" >  ");
					out.println(" <Input type=hidden name=\"browserCookie\"  value=\"\" >  ");
					out.println(" <Input type=hidden name=\"screenResolution\"  value=\"\" >  ");
					out.println(" <Input type=hidden name=\"screenColorDepth\"  value=\"\" >  ");
					out.println(" <Input type=hidden name=\"cpuSpeed\"  value=\"\" >  ");
					out.println("</Form>  ");
					out.println("</Body>  ");
					out.println("</Html> ");
				}
				catch(Exception e){}
			}
			else if("saveVisitorInfo".equals(request_pType)){
				try{
				try{
					// A missing parameter makes getParameter return null, and toLowerCase then
					// throws. The empty catch leaves the placeholder in place, so each field fails
					// on its own without aborting the rest.
					userLang=(request.getParameter("userLang").toLowerCase());
				}catch(Exception e){}
				try{
					urlReferrer=(request.getParameter("urlReferrer").toLowerCase());
				}catch(Exception e){}
				try{
					urlSearch=(request.getParameter("urlSearch").toLowerCase());
				 }catch(Exception e){}
				try{
					urlDomain=(request.getParameter("urlDomain").toLowerCase());
				 }catch(Exception e){}
				try{
					urlHost=(request.getParameter("urlHost").toLowerCase());
				 }catch(Exception e){}
				try{
					platform=(request.getParameter("platform").toLowerCase());
				 }catch(Exception e){}
				try{
					cpuSpeed=(request.getParameter("cpuSpeed").toLowerCase());
				 }catch(Exception e){}
				try{
					browserName=(request.getParameter("browserName").toLowerCase());
				 }catch(Exception e){}
				try{
					browserVer=(request.getParameter("browserVer").toLowerCase());
				 }catch(Exception e){}
				try{
					userAgent=(request.getParameter("userAgent").toLowerCase());
				 }catch(Exception e){}
				try{
					browserCodeName=(request.getParameter("browserCodeName").toLowerCase());
				 }catch(Exception e){}
				try{
					browserJava=(request.getParameter("browserJava").toLowerCase());
				 }catch(Exception e){}
				try{
					browserCookie=(request.getParameter("browserCookie").toLowerCase());
				 }catch(Exception e){}
				try{
					screenResolution=(request.getParameter("screenResolution").toLowerCase());
				 }catch(Exception e){}
				try{
					screenColorDepth=(request.getParameter("screenColorDepth").toLowerCase());
				 }catch(Exception e){}
				}
				catch(Exception e){
				}
				
				String urlProtocol=null; 
				String urlAuthority=null;
				int    urlPort=0; 
				String urlPath=null; 
				String urlAnchor=null;
				URL urlObj=null;
				try{
					// The default referrer "unknown" is not a valid URL. The exception leaves
					// urlAuthority null, and getByName then resolves null to the loopback address.
					urlObj = new URL(urlReferrer);
					urlProtocol=urlObj.getProtocol();
					urlAuthority=urlObj.getHost();
					urlPort=urlObj.getPort();
					urlPath=urlObj.getFile();
					urlAnchor=urlObj.getRef();
				}
				catch(MalformedURLException mue){}
				String ipAddrStr="";
				String hostName="";
				try {
					InetAddress addr = InetAddress.getByName(urlAuthority);
					byte[] ipAddr = addr.getAddress();

					// Convert to dot representation
					for (int i = 0; i < ipAddr.length; i++) {
						if (i > 0) {
							ipAddrStr += ".";
						}
						ipAddrStr += ipAddr[i]&0xFF;
					}
					// Get hostname
					hostName = addr.getHostName();
				}
				catch (UnknownHostException uhe) {}
				
				out.println("<Html>  ");
				out.println("<Head>  ");
				out.println("<script language=\"javascript\" >  ");
				out.println(" var caller =parent.parent.document.referrer ;  ");
				out.println(" alert('caller : '+caller);  ");
				out.println("</script>  ");
				out.println("</Head>  ");
				out.println("<Body>  ");
				out.println("<Form name=form1 action=\""+sc.getInitParameter("trackerUrl")+"\" method=post>  ");
				out.println(" <Input type=hidden name=\"request\"  value=\"saveVisitorInfo\" >  ");
				out.println(" <Input type=hidden name=\"affiliateCode\"  value=\"\" >  ");
				
				out.println(" <Table border=0 cellpadding=0 cellspacing=0>  ");
				out.println("  <Tr>  ");
				out.println("   <Td>  ");
				out.println("    <Table border=0 cellpadding=0 cellspacing=0>  ");
				out.println("     <Tr>  ");
				out.println("      <Td colspan=2>  ");
				out.println("       -- Client Browser   ");
				out.println("      </Td>  ");
				out.println("     </Tr>  ");
				out.println("     <Tr><Td>Name : </Td><Td> "+escapeHtml(browserName)+"</Td></Tr> ");
				out.println("     <Tr><Td>Version : </Td><Td> "+escapeHtml(browserVer)+"</Td></Tr> ");
				out.println("     <Tr><Td>Agent : </Td><Td> "+escapeHtml(userAgent)+"</Td></Tr> ");
				out.println("     <Tr><Td>Java : </Td><Td> "+escapeHtml(browserJava)+"</Td></Tr> ");
				out.println("     <Tr><Td>Cookie : </Td><Td> "+escapeHtml(browserCookie)+"</Td></Tr> ");
				out.println("     <Tr><Td>Screen Resolution : </Td><Td> "+escapeHtml(screenResolution)+"</Td></Tr> ");
				out.println("     <Tr><Td>Screen Color Depth : </Td><Td> "+escapeHtml(screenColorDepth)+"</Td></Tr> ");
				out.println("     <Tr><Td colspan=2>&nbsp;<Br></Td></Tr>  ");
				out.println("     <Tr>  ");
				out.println("      <Td colspan=2>  ");
				out.println("       -- Client geographical location/ url info   ");
				out.println("      </Td>  ");
				out.println("     </Tr>  ");
				out.println("     <Tr><Td>Language/Country : </Td><Td> "+escapeHtml(userLang)+"</Td></Tr> ");
				out.println("     <Tr><Td>Url : </Td><Td> "+escapeHtml(urlReferrer)+"</Td></Tr> ");
				// ipAddrStr holds only digits and dots, so it is printed without escaping.
				out.println("     <Tr><Td>ipAddrStr : </Td><Td> "+escapeHtml(hostName)+" : "+ipAddrStr+"</Td></Tr> ");
				String country="";
				// This blocks the request thread on a network round trip. The value is the raw
				// whois text with its " START " prefix, not a parsed country code.
				country=threadWhois(ipAddrStr);
				out.println("     <Tr><Td>country : </Td><Td> "+escapeHtml(country)+"</Td></Tr> ");
				out.println("     <Tr><Td colspan=2>&nbsp;<Br></Td></Tr>  ");
				out.println("     <Tr>  ");
				out.println("      <Td colspan=2>  ");
				out.println("       -- Client machine/platform info2   ");
				out.println("      </Td>  ");
				out.println("     </Tr>  ");
				out.println("     <Tr><Td>Platform : </Td><Td> "+escapeHtml(platform)+"</Td></Tr> ");
				out.println("     <Tr><Td>Processor Speed : </Td><Td> "+escapeHtml(cpuSpeed)+"</Td></Tr> ");
				out.println("    </Table>  ");
				out.println("   </Td>  ");
				out.println("  </Tr>  ");
				out.println(" </Table>  ");
				out.println("</Form>  ");
				out.println("</Body>  ");
				out.println("</Html> ");
			}
		}                  
		catch (Exception e) 
		{ }  
		finally
		{
			// out is null if getWriter failed, and con is null if the pool call failed. The
			// catches absorb both cases so that the second cleanup step still runs.
			try{out.close();}catch(Exception ee){}
			try{pool.freeConnection(con);}catch(Exception ee){}
		}
	}

	/**
	 * Sends the dotted IP on one line to the ARIN whois service and concatenates every reply line,
	 * without separators, after the " START " prefix. Errors are appended to the text rather than
	 * thrown, so the result is never null.
	 */
	private String threadWhois(String ipAddr){
		String response=" START ";
		Socket sock = null;
		PrintStream outStream = null;
		BufferedReader inStream = null;
		try	{
			sock = new Socket("whois.arin.net", 43);
			String whoisResponse = null;
			outStream = new PrintStream(sock.getOutputStream());
			inStream = new BufferedReader(new  InputStreamReader(sock.getInputStream()));
			outStream.println(ipAddr);
			while ((whoisResponse = inStream.readLine()) != null) {
				response += whoisResponse;
			}
		}
		catch (IOException e) {
			response += " eee2 : "+e.toString();
		}
		catch (Exception e) {
			response += " eee3 : "+e.toString();
		}
		finally {
			// sock is null when the Socket constructor failed, and the catch absorbs the resulting
			// exception.
			try { sock.close(); } catch(Exception e){}
		}
		return(response);
	}

	// Escapes text written into the generated HTML; null stays null
	static String escapeHtml(String value){
		if(value == null) return null;
		StringBuffer escaped = new StringBuffer();
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			// Each of the five HTML-special characters becomes an entity and everything else is
			// copied, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
			switch(c){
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
