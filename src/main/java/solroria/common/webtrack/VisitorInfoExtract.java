/*
 * Generates the HTML and JavaScript text that tracked pages embed, and interprets the values those
 * pages send back. The generated script writes a hidden iframe and layer, defines the exchanger
 * helper from getInformationExchanger, and loads a URL ending in ".VisitorUpdate" with query
 * strings that carry the referrer, browser version and platform, plus timed updates. On the server
 * side, user-agent text is mapped to browser and platform codes, search phrases are taken from
 * referrers, and hosts are resolved. The visitor id is read and written in the HTTP session, and
 * stored procedures in a caller-named schema create or update visitor rows. Each generator builds
 * its text in a StringBuffer, swallows exceptions inside its try block, and returns a char array
 * copy of whatever was appended.
 */
package solroria.common.webtrack;

import solroria.common.jdbc.PoolManager;
import solroria.common.logWriters.LogWriter;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

/**
 * Its only state is the connection pool taken in the constructor and the public logWriter field,
 * so one instance can serve many requests. Only updateReservationInfoSession uses the pool.
 */
public class VisitorInfoExtract {
  
  public void directVisitorCreation(String toUrl, String websiteId, String vi,HttpServletRequest request){
    
  }
  
   /**
    * Returns the same few whitespace characters whatever the arguments are. The substring call is
    * outside the try block, so a null toUrl throws a NullPointerException to the caller instead of
    * being swallowed.
    */
   public char[] getSearchHandle(String toUrl, String websiteId,String vi,String backUrl,char[] by,HttpServletRequest request) {
     StringBuffer sb=new StringBuffer("\n \n");
     String toUrl1=toUrl.substring(toUrl.lastIndexOf("/")+1).toUpperCase() ;
      boolean include=true ;
      try{
          if(include)
             sb.append("  \r\n") ;
      }catch(Exception ie){
        
      }  
     // Copies every character of the buffer into a new array of the same length. Every generator
     // in this class returns its text this way.
     char ret[]=new char[sb.length()];
     sb.getChars(0,sb.length(),ret,0);
     return ret ;
   }
   
   /**
    * Passes "-" as extn, so both overloads produce the same whitespace-only text.
    */
   public char[] getHandle(String toUrl, String websiteId,String vi,String backUrl,char[] by){
     return getHandle(toUrl,websiteId,vi,backUrl,by,"-") ;
   }
   
   public char[] getHandle(String toUrl, String websiteId,String vi,String backUrl,char[] by,String extn){
     StringBuffer sb=new StringBuffer("\n \n");
     String toUrl1=toUrl.substring(toUrl.lastIndexOf("/")+1).toUpperCase() ;
      boolean include=true ;
      try{
          if(include)
             sb.append("  \r\n") ;
      }catch(Exception ie){
        
      }  
     char ret[]=new char[sb.length()];
     sb.getChars(0,sb.length(),ret,0);
     return ret ;
   }
   
  
  /**
   * Emits a self-contained script block. It writes a zero-size div that holds an iframe and a
   * layer, both named SubmitVisitorInfo, and sends a SEARCH_SAVE request at once. It then defines
   * setSession, which copies visitorInfo from the frame's form1 into document.frm1 and starts
   * updateVisitor. From then on, updateVisitor reports elapsed time every five seconds and once
   * more on unload.
   */
  public char[] getSearchHandle2(String toUrl, String websiteId,String vi,String backUrl,char[] by) {
     StringBuffer sb=new StringBuffer("\n \n");
      try{
            sb.append(" <SCRIPT> \r\n");
          sb.append(" document.write('<Div id=div0 style=\"position:absolute;top:0;left:0;width:0;height:0;z-index:99\">');  \r\n");
          sb.append(" document.write('<IFRAME name=SubmitVisitorInfo style=\"width:0;height:0\">') \n");
          sb.append(" document.write('</IFRAME>'); \n");
          sb.append(" document.write('<LAYER id=\"SubmitVisitorInfo\" name=\"SubmitVisitorInfo\" WIDTH=0 HEIGHT=0 visibility=\"hide\"> ') \n");
          sb.append(" document.write('</LAYER>  '); \n");
          sb.append(" document.write('</Div>  '); \r\n");
          sb.append(" document.write('<Div id=rem >  '); \r\n");
          sb.append(" document.write('</Div>  '); \r\n");
          // The exchanger prototype methods are assigned by ordinary statements, which JavaScript
          // does not hoist. This text must therefore come before the logVisitor(queryString) call
          // below, or ex.sendData would still be undefined when that call runs.
          sb=getInformationExchanger(sb);
          sb.append("  var currenDate=new Date() ;   \r\n");
          sb.append("  var _url='"+escapeScriptString(toUrl)+".VisitorUpdate';   \r\n");
          sb.append("  var fakeId=0;  \r\n");
          sb.append("  var request='SEARCH_SAVE';  \r\n");
          sb.append("  var websiteId=escape('"+escapeScriptString(websiteId)+"');  \r\n");
          sb.append("  var platform=escape(''+navigator.platform) ;  \r\n");
          sb.append("  var appVersion=escape(''+navigator.appVersion) ;  \r\n");
          sb.append("  var browsMajorVer =escape(''+parseInt(navigator.appVersion)) ; \r\n");
          sb.append("  var browsMinorVer =escape(''+parseFloat(navigator.appVersion)) ; \r\n");
          sb.append("  var agt=navigator.userAgent.toLowerCase();  \r\n");
          sb.append("  var is_major = parseInt(navigator.appVersion);  \r\n");
          sb.append("  var is_nav4  = (is_major == 4)&&((agt.indexOf(\"mozilla\")!=-1) &&(agt.indexOf(\"spoofer\")==-1) && (agt.indexOf(\"compatible\") == -1) && (agt.indexOf(\"opera\")==-1) && (agt.indexOf(\"webtv\")==-1) && (agt.indexOf(\"hotjava\")==-1) ) ; \r\n");
          sb.append("  var grandParentReferrer='';  \r\n");
          // backUrl is placed in a JavaScript literal and then passed through escape() in the
          // browser. An empty backUrl therefore leaves parentReferrer as ''.
          sb.append("  var parentReferrer=escape('"+escapeScriptString(backUrl)+"');  \r\n");
          sb.append("  var immediateReferrer='';  \r\n");
          sb.append("  var referrer ='';  \r\n");
          sb.append("  var queryString='';  \r\n");
          sb.append("  var visitorInfo='-';  \r\n");
          sb.append("  var init='Y' ;  \r\n");
          sb.append("  var isBackOffice=(document.referrer.indexOf('AffiliateCreation')!=-1)?true:false ;  \r\n");
          sb.append("  if(!is_nav4 || is_nav4){  \r\n");
          sb.append("    immediateReferrer =document.referrer ; \r\n");
          // Picks the first usable referrer in this order: grandParentReferrer (always '' here),
          // then parentReferrer unless it is '' or a single space, then document.referrer. With an
          // empty backUrl the page's own document.referrer is reported.
          sb.append("    referrer =(grandParentReferrer!=\"\")?\tgrandParentReferrer : ((parentReferrer!=\"\")&&(parentReferrer!=\" \"))? parentReferrer : immediateReferrer ;   \r\n");
          // Builds the query string for the first SEARCH_SAVE call. Each browser value was already
          // passed through escape() above, except the referrers, which are escaped here.
          sb.append("    queryString='request='+request+'&websiteId='+websiteId+'&referrer='+escape(referrer)+'&immediateReferrer='+escape(immediateReferrer)+'&appVersion='+appVersion+'&platform='+platform+'&browsMajorVer='+browsMajorVer+'&browsMinorVer='+browsMinorVer ;  \r\n");
          sb.append("    logVisitor(queryString); \r\n");
          sb.append("  }else{  \r\n");
          sb.append("  }  \r\n");
          sb.append("  function logVisitor(queryString){       \r\n");
          sb.append("   __url=_url+'?'+queryString;   \r\n");
          sb.append("   ex =new exchanger(\"SubmitVisitorInfo\");\t \n");
          // isBackOffice is true when the embedding page was reached from a URL containing
          // 'AffiliateCreation'. In that case nothing is sent, although the exchanger is still
          // created.
          sb.append("   if(!isBackOffice){  \n"); 
          sb.append("    ex.sendData(__url);  \r\n");
          sb.append("   }   \r\n");
         sb.append("  }   \r\n");
          sb.append("  function setSession(){     \r\n");
          // Reads the visitorInfo field from form1 in the SubmitVisitorInfo frame. This relies on
          // ex already being set by logVisitor.
          sb.append("   visitorInfo = ex.retrieveData(\"visitorInfo\") ;  \r\n");
          sb.append("   if(document.frm1.visitorInfo&&!isBackOffice){       \r\n");
          sb.append("    document.frm1.visitorInfo.value=visitorInfo ;      \r\n");
          sb.append("    updateVisitor();   \r\n");
          sb.append("   }   \r\n");
          sb.append("  }   \r\n");
          sb.append("  function updateVisitor(){       \r\n");
          sb.append("   elapsedTime=new Date() ;   \r\n");
          // Measures the seconds since the previous report and then resets currenDate, so each
          // call reports only its own interval. A call made 5000 ms after the last one sends
          // elapsedTime=5.
          sb.append("   elapsedTime=parseInt(elapsedTime-currenDate)/(1000) ;  \r\n");
          sb.append("   currenDate=new Date() ;   \r\n");
          sb.append("   __url=_url+'?request=SEARCH_UPDATE&websiteType=P&visitorInfo='+visitorInfo+'&elapsedTime='+elapsedTime+'&init='+init ;   \r\n");
          // Only the first update sends init=Y. Every later timed or unload update sends N.
          sb.append("   init='N' ;  \r\n");
          sb.append("   ex.sendData(__url); \n");
          // The function reschedules itself, so after setSession starts it, a report goes out
          // every five seconds until the page unloads.
          sb.append("   setTimeout(\"updateVisitor();\", 5000);  \r\n");
          sb.append("  }   \r\n");
          sb.append("  window.onunload=updateVisitor \n");
          sb.append(" </SCRIPT> \r\n");
            
      }catch(Exception ie){
        
      }  
     char ret[]=new char[sb.length()];
     sb.getChars(0,sb.length(),ret,0);
     return ret ;
   }
  
  /**
   * iformName is written right after "function " and before "{", so the caller must include the
   * parentheses. For example, "doLoad()" yields "function doLoad(){". The method text is inserted
   * verbatim before form1 is submitted.
   */
  public char[] getSearchOnLoadMethod(String iformName,String method,String  browserName,String  browserVer,char[] by) {
     StringBuffer sb=new StringBuffer("\n \n");
     // Runs outside the try block, so a null browserName throws a NullPointerException to the
     // caller.
     String br=getBrowser(browserName) ;
    try{
          sb.append("  function "+iformName+"{  \n");
          // getBrowserMajorVer throws on a non-numeric browserVer such as "4.0". That happens
          // after the function header has been appended, so the returned text then holds only that
          // unfinished header.
          if(br.indexOf("NS")!=-1 && getBrowserMajorVer(browserVer)==4){
            sb.append("   alert('NS4 : '+parent.document.layers[\"ExchangeFrame\"].document.frm1) ; \n");
          }else{
            // Copies the referrers of the grandparent, the parent and this document into the
            // hidden fields that getSearchOnLoadSubmitFields emits into form1. The parent checks
            // give '' where no such document exists.
            sb.append("   document.form1.grandParentReferrer.value =(parent.parent.document)?parent.parent.document.referrer:'' ;   \n");
            sb.append("   document.form1.parentReferrer.value =(parent.document)?parent.document.referrer:'' ;   \n");
            sb.append("   document.form1.immediateReferrer.value =document.referrer ;   \n");
          }
          sb.append(method+"    \n");
          sb.append("   document.form1.submit();  \n");
          sb.append("  }  \n");
    }catch(Exception ie){
        
      }  
     char ret[]=new char[sb.length()];
     sb.getChars(0,sb.length(),ret,0);
     return ret ;
   }
  
  /**
   * Emits the hidden inputs that the generated submit function fills and posts. request is fixed
   * to SEARCH_SAVE and visitorInfo starts empty, which is the field the exchanger's retrieveData
   * later reads from form1. Browser details are echoed back from the request parameters of the
   * same names.
   */
  public char[] getSearchOnLoadSubmitFields(HttpServletRequest request,char[] by) {
     StringBuffer sb=new StringBuffer("\n \n");
    try{
          sb.append(" <Input type=hidden name=\"request\"  value=\"SEARCH_SAVE\" >   \n");
          sb.append(" <Input type=hidden name=\"visitorInfo\"  value=\"\" >   \n");
          // Each echoed parameter is entity-escaped. A parameter that is absent from the request
          // becomes the four letters "null" in the value attribute.
          sb.append(" <Input type=hidden name=\"websiteId\"  value=\""+escapeAttribute(request.getParameter("websiteId"))+"\" >   \n");
          sb.append(" <Input type=hidden name=\"appVersion\"  value=\""+escapeAttribute(request.getParameter("appVersion"))+"\" >   \n");
          sb.append(" <Input type=hidden name=\"browsMajorVer\"  value=\""+escapeAttribute(request.getParameter("browsMajorVer"))+"\" >   \n");
          sb.append(" <Input type=hidden name=\"browsMinorVer\"  value=\""+escapeAttribute(request.getParameter("browsMinorVer"))+"\" >   \n");
          sb.append(" <Input type=hidden name=\"platform\"  value=\""+escapeAttribute(request.getParameter("platform"))+"\" >   \n");
          sb.append(" <Input type=hidden name=\"grandParentReferrer\"  value=\"\" >   \n");
          sb.append(" <Input type=hidden name=\"parentReferrer\"  value=\"\" >   \n");
          sb.append(" <Input type=hidden name=\"immediateReferrer\"  value=\"\" >   \n");
    }catch(Exception ie){
        
      }  
     char ret[]=new char[sb.length()];
     sb.getChars(0,sb.length(),ret,0);
     return ret ;
   }
  
  // Escapes a request value for use inside a double-quoted HTML attribute.
  private static String escapeAttribute(String value){
    // Returns the word "null" for a null value, the same text that plain string concatenation
    // would have produced.
    if(value==null) return "null" ;
    StringBuffer out=new StringBuffer(value.length());
    // Characters are replaced one at a time, so each '&' produced by an earlier replacement is
    // never escaped again. For example, a"b<c becomes a&quot;b&lt;c.
    for(int i=0;i<value.length();i++){
      char c=value.charAt(i);
      switch(c){
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString() ;
  }
  
  // Escapes a value for use inside a quoted JavaScript string literal.
  private static String escapeScriptString(String value){
    // A null value returns the bare word "null". Since callers wrap the result in quotes, the
    // script receives the string 'null', not a JavaScript null.
    if(value==null) return "null" ;
    StringBuffer out=new StringBuffer(value.length());
    for(int i=0;i<value.length();i++){
      char c=value.charAt(i);
      switch(c){
        case '\\': out.append("\\\\"); break;
        case '\'': out.append("\\'"); break;
        case '"': out.append("\\\""); break;
        case '\r': out.append("\\r"); break;
        case '\n': out.append("\\n"); break;
        default:
          if(c<0x20 || c=='<' || c=='>' || c=='&' || c==0x2028 || c==0x2029){
            out.append("\\u").append(Integer.toHexString(0x10000|c).substring(1));
          }else{
            out.append(c);
          }
      }
    }
    return out.toString() ;
  }
  
  /**
   * Emits a form that holds the hidden SubmitVisitorInfo iframe and layer, plus a script. On load,
   * the script creates the exchanger. On unload, it sends a "<websiteId>_PAGE_UPDATE" request with
   * the seconds since the script ran. For example, websiteId "W1" gives request=W1_PAGE_UPDATE.
   */
  public char[] getHandle(String toUrl, String websiteId,char[] by){
     StringBuffer sb=new StringBuffer("\n \n");
      try{
        sb.append("<FORM name=visitorForm method='POST'>\r\n");
        sb.append(" <IFRAME name=SubmitVisitorInfo style=\"width:0;height:0\"> \n");
        sb.append(" </IFRAME> \n");
        sb.append(" <LAYER id=\"SubmitVisitorInfo\" name=\"SubmitVisitorInfo\" WIDTH=0 HEIGHT=0 visibility=\"hide\"> \n");
        sb.append(" </LAYER> \n");
        sb.append(" <Div id=rem>  \r\n");
        sb.append(" </Div> \r\n");
        sb.append(" <SCRIPT> \r\n");
        // Sets this document's domain to the top window's domain, so that frames sharing that
        // domain can script each other, which retrieveData-style access between them requires.
        sb.append("  document.domain=top.document.domain ; \r\n");
        sb.append("  var currenDate=new Date() ;   \r\n");
        sb.append("  var _url='"+escapeScriptString(toUrl)+".VisitorUpdate';   \r\n");
        sb.append("  function setVisitorInfo(){       \r\n");
        sb.append("   ex =new exchanger(\"SubmitVisitorInfo\");\t \n");
        sb.append("  }   \r\n");
        sb.append("  function resetVisitorInfo(){       \r\n");
        sb.append("   elapsedTime=new Date() ;   \r\n");
        sb.append("   elapsedTime=parseInt(elapsedTime-currenDate)/(1000) ;  \r\n");
        // resetVisitorInfo uses the global ex that setVisitorInfo creates, so the onload handler
        // must have run before an unload update can be sent.
        sb.append("   __url=_url+'?request="+escapeScriptString(websiteId)+"_PAGE_UPDATE&elapsedTime='+elapsedTime ;   \r\n");
        sb.append("   ex.sendData(__url); \n");
        sb.append("  }   \r\n");
        // Appended after the two functions but before the onload assignment. The prototype methods
        // are therefore in place by the time either handler fires.
        sb=getInformationExchanger(sb);
        sb.append("  window.onload=setVisitorInfo \n");
        sb.append("  window.onunload=resetVisitorInfo \n");
        sb.append(" </SCRIPT> \r\n");
        sb.append("</FORM> \n");
      }catch(Exception ie){
        
      }  
     char ret[]=new char[sb.length()];
     sb.getChars(0,sb.length(),ret,0);
     return ret ;
   }
  
  /**
   * Appends the exchanger constructor and its two methods to the given buffer and returns that
   * same buffer, so the callers' "sb = ..." reassignment keeps the same object. On browsers that
   * have document.layers, the target is the named layer inside the "ExchangeFrame" layer.
   * Elsewhere it is the window frame with that name.
   */
  public StringBuffer getInformationExchanger(StringBuffer sb){
    try{
      sb.append("   //------ communicating with the server ----------// \n");
      sb.append("  function exchanger(name){ \n");
      sb.append("     //hold the dynamically created iframe or layer \n");
      sb.append("     this.lyr = null; \n");
      sb.append("     this.name=name||\"\"; \n");
      sb.append("     if (document.layers) { \n");
      sb.append("         this.lyr = window.document.layers[\"ExchangeFrame\"].document.layers[this.name]; \n");
      sb.append("     } \n");
      sb.append("  } \n");
      sb.append("  exchanger.prototype.sendData=function(url){ \n");
      sb.append("     if(document.layers){ \n");
      sb.append("       this.lyr.src=url; \n");
      sb.append("     }else{ \n");
      // location.replace loads the URL without adding a history entry, so repeated updates do not
      // fill the back button's history.
      sb.append("         window.frames[this.name].document.location.replace(url); \n");
      sb.append("     } \n");
      sb.append("  } \n");
      sb.append("  exchanger.prototype.retrieveData=function(varName){ \n");
      sb.append("     if (document.layers) { \n");
      // Builds a property path and evaluates it to read a form1 field of the target frame. varName
      // must name an existing field, or the evaluation throws in the browser.
      sb.append("       return eval(\"this.lyr.document.form1.\"+varName+\".value\"); \n");
      sb.append("     }else{ \n");
      sb.append("       return eval(\"window.frames['\" + this.name + \"'].document.form1.\" + varName+\".value\"); \n");
      sb.append("     } \n");
      sb.append("  } \n");
    }catch(Exception ie){}
    return sb ;
  }
    
  public InetAddress getInternetAddress(String url){
    InetAddress inetAddress=null ;
    String host=null ;
    try{
        host =(new URL(url)).getHost() ;
    }catch(MalformedURLException rie){
      return inetAddress ;
    }
    
    try{
        inetAddress = InetAddress.getByName(host);
    }catch(Exception ioe){}
    return inetAddress ;
  }
  
  public String getIPAddress(String url){
    String ipAdress="" ;
    try{
        InetAddress inetAddress=getInternetAddress(url) ;
        // A null address from getInternetAddress throws here, and the catch returns the
        // still-empty string.
        byte[] addr=inetAddress.getAddress() ;
         for (int i = 0; i < addr.length; i++) {
             if (i > 0) {
                 ipAdress+= ".";
             }
             // Masking with 0xFF turns the signed byte into 0–255, so the byte -64 is printed as
             // 192. An IPv6 address gives sixteen dot-separated numbers.
             ipAdress+=addr[i] & 0xFF;
         }
    }catch(Exception e){
      return ipAdress ;
    }
    return ipAdress ;
  }
  
  public String getHostName(String url){
    String hostName="" ;
    try{
        InetAddress inetAddress=getInternetAddress(url) ;
        // Returns "" when the URL cannot be parsed or resolved, because a null address throws and
        // the catch leaves hostName unchanged.
        hostName=inetAddress.getHostName();
    }catch(Exception io){}
    return hostName ;
  }
  
  /**
   * getSession(true) creates a session if none exists. The result is null until setVisitorId,
   * which uses the same "visitorInfo" key, has stored a value.
   */
  public String getVisitorId(HttpServletRequest request){
    return (String)request.getSession(true).getAttribute("visitorInfo");
  }
  
  public String getUserName(HttpServletRequest request){
    return (String)request.getSession(true).getAttribute("username");
  }
  
  public void setVisitorId(HttpServletRequest request,String visitorId){
    request.getSession(true).setAttribute("visitorInfo",visitorId);
  }
  
  public String getSessionId(HttpServletRequest request){
    return request.getSession(true).getId() ;
  }
  
  /**
   * Runs an anonymous PL/SQL block in the schema named by user and reads its single CHAR OUT
   * parameter. Any failure, including a bad schema name or connection, returns "NON".
   */
  public String getNewSessionId(Connection con,String user){
    String ret ="NON" ;
    CallableStatement callStmt = null;
    try{
        String SQL="BEGIN "+user+".PR_GET_CURRENT_VISITOR_ID(:1); END;";
        callStmt = con.prepareCall(SQL);
        callStmt.registerOutParameter(1, Types.CHAR);
        callStmt.execute();
        ret=callStmt.getString(1) ;
        callStmt.close();
    }catch(Exception e){    
    }
    return ret ;
  }
  
  /**
   * Follows the same call pattern as getNewSessionId, using a different procedure. It returns
   * "NON" on any failure.
   */
  public String getASPVisitorId(Connection con,String user,String url){
    String ret ="NON" ;
    CallableStatement callStmt = null;
    try{
        String SQL="BEGIN "+user+".PR_GET_ASP_VISITOR_ID(:1); END;";
        callStmt = con.prepareCall(SQL);
        callStmt.registerOutParameter(1, Types.CHAR);
        callStmt.execute();
        ret=callStmt.getString(1) ;
        callStmt.close();
    }catch(Exception e){    
    }
    return ret ;
  }
  
  public String getReferrer(String parentReferrer){
      int startIndex=parentReferrer.indexOf(".") + 1 ;
      int endIndex=parentReferrer.indexOf(".",startIndex) ;
      // the name between the host's first two dots, none for a host with fewer
      return (endIndex==-1)? "" : parentReferrer.substring(startIndex,endIndex);
  }
  
  public String getSearchPhrase(String s,String parentReferrer){
      String ret ="NONE" ;
      String q="&" ;
      String referrer=getReferrer(parentReferrer) ;
    if(referrer.equals("google")){
        ret =getPhrase(s,"http://www.google.com/search?q=",q) ;
    } else if(referrer.equals("altavista")){
        ret=getPhrase(s,"http://www.altavista.com/sites/search/web?q=",q) ;
    } else if(referrer.equals("lycos")){
        ret=getPhrase(s,"http://lycospro.lycos.com/cgi-bin/pursuit?query=",q) ;
        
    } else if(referrer.equals("hotbot")){
        ret=getPhrase(s,"http://www.hotbot.com/?MT=",q) ;
        
    }
    return ret ;
  }
  
  // the phrase from the end of the engine's prefix to the next q, or "NONE" where s has no prefix
  private String getPhrase(String s,String prefix,String q){
      int startIndex=s.indexOf(prefix) ;
      if(startIndex==-1) return "NONE" ;
      // Moves past the prefix, then takes characters up to the next q or to the end. For example,
      // prefix "...?MT=" in "...?MT=cars" gives "cars".
      startIndex+=prefix.length() ;
      int endIndex=s.indexOf(q,startIndex) ;
      return (endIndex==-1)? s.substring(startIndex) : s.substring(startIndex,endIndex) ;
  }
  
  /**
   * Returns a "CODE_label" string from the first branch that matches. Both version strings are
   * parsed without a try block, so a non-numeric vMajor or vMinor throws NumberFormatException to
   * the caller. For example, an agent containing "compatible; msie 6.0" with vMajor "4" is classed
   * as IE and returns "IE6_Internet Explorer 6 ".
   */
  public String getBrowserId(String agt1,String vMajor,String vMinor){
        String agt =agt1.toLowerCase() ;
        String ret ="UNKNOWN" ;
        String br=getBrowser(agt1) ;
        
        int    is_major = getBrowserMajorVer(vMajor);
        float    is_minor = getBrowserMinorVer(vMinor);
        boolean is_nav  = ((agt.indexOf("mozilla")!=-1) &&(agt.indexOf("spoofer")==-1)
                          && (agt.indexOf("compatible") == -1) && (agt.indexOf("opera")==-1)
                          && (agt.indexOf("webtv")==-1)  && (agt.indexOf("hotjava")==-1));
        boolean is_navonly = (is_nav && ((agt.indexOf(";nav") != -1) || (agt.indexOf("; nav") != -1)));
        boolean is_gecko   = (agt.indexOf("gecko") != -1);
        boolean is_gecko7   = is_gecko && (agt.indexOf("netscape/7") != -1);

        boolean is_ie     = ( agt.indexOf("msie") != -1 && agt.indexOf("opera") == -1);
        boolean is_ie3    = (is_ie && (is_major < 4));
        boolean is_ie4      = (is_ie  && (is_major == 4) && (agt.indexOf("msie 4")!=-1));
        boolean is_ie4up     = (is_ie && (is_major  >= 4));
        // These versions of that browser report 4 as their major appVersion, so the exact version
        // is taken from the "msie x" text and major 4 is required together with it.
        boolean is_ie6      = (is_ie  && (is_major == 4) && (agt.indexOf("msie 6.")!=-1));
        boolean is_ie5       = (is_ie  && (is_major == 4) && (agt.indexOf("msie 5.0")!=-1) );
        boolean is_ie55      = (is_ie  && (is_major == 4) && (agt.indexOf("msie 5.5")!=-1) );
        boolean is_ie5up     = (is_ie  && !is_ie3 && !is_ie4);
        boolean is_ie55up    = (is_ie  && !is_ie3 && !is_ie4 && !is_ie5);
        boolean is_ie6up    = (is_ie  && !is_ie3 && !is_ie4 && !is_ie5 && !is_ie55);

  boolean is_ns2       = (is_major == 2);
  boolean is_ns3       = (is_major == 3);
  boolean is_ns4       = (is_major == 4);
  boolean is_ns6up     = (is_major >= 5);
  boolean is_ns6       = (is_major == 5);
  
  // For these five browser families, the code is the family tag followed by vMinor. For example,
  // Opera with vMinor "7.2" gives "OP7.2_Opera 7.2".
  if(br.equals("AOL")){
    ret = "AOL"+vMinor+"_AOL "+vMinor ;
    return ret ;
  }else if(br.equals("OP")){
    ret="OP"+vMinor+"_Opera "+vMinor ;
    return ret ;
  }else if(br.equals("WEBTV")){
    ret="WEBTV"+vMinor+"_Web TV "+vMinor ;
    return ret ;
  }else if(br.equals("TVNAV")){
    ret="TVNAV"+vMinor+"_TV Navigator "+vMinor ;
    return ret ;
  }else if(br.equals("HOTJ")){
    ret="HOTJ"+vMinor+"_Hotjava "+vMinor ;
    return ret ;
  }else if(br.equals("NS")){
    if(is_gecko && is_gecko7){
      ret="NSGECKO7_Netscape gecko 7" ;
      return ret ;
    }else if(is_gecko){
      ret="NSGECKO_Netscape gecko" ;
      return ret ;
    }else if(is_ns6up){
      ret="NS6UP_Netscape 6 up" ;
      return ret ;
    }else if(is_ns6){
      ret="NS6_Netscape 6" ;
      return ret ;
    }else if(is_navonly){
      ret="NSNAV_Netscape nav" ;
      return ret ;
    }else if(is_ns2 || is_ns3 || is_ns4){
      ret="NS"+vMajor+"_Netscape "+vMinor ;
      return ret ;
    }
    ret="NS"+vMajor+"_Netscape "+vMinor ;
    return ret ;
  }else if(br.equals("IE")){
    // Exact versions are tested before the open-ended "up" flags. Together, is_ie4up (major of 4
    // or more) and is_ie3 (major below 4) cover every IE agent, so this branch always returns.
    if(is_ie6){
      ret="IE6_Internet Explorer 6 " ;
      return ret ;
    }else if(is_ie55){
      ret="IE55_Internet Explorer 5.5 " ;
      return ret ;
    }else if(is_ie5){
      ret="IE5_Internet Explorer 5.0 " ;
      return ret ;
    }else if(is_ie6up){
      ret="IE6UP_Internet Explorer 6 up" ;
      return ret ;
    }else if(is_ie55up){
      ret="IE55UP_Internet Explorer 5.5 up" ;
      return ret ;
    }else if(is_ie5up){
      ret="IE5UP_Internet Explorer 5 up" ;
      return ret ;
    }else if(is_ie4up){
      ret="IE4UP_Internet Explorer 4 up " ;
      return ret ;
    }else if(is_ie4){
      ret="IE4_Internet Explorer 4.0 " ;
      return ret ;
    }else if(is_ie3){
      ret="IE3_Internet Explorer 3.0 " ;
      return ret ;
    }
  }
  // Reached only when getBrowser reports UNKNOWN. For example, vMinor "1.0" gives
  // "UNKNOWN1.0_UNKNOWN1.0".
  ret=br+vMinor+"_"+br+vMinor ;
  return ret ;
  }
  
  /**
   * Tests operating systems in a fixed order and returns at the first match, so the more specific
   * substrings are checked before the broader ones that also contain them. For example, "windows
   * nt 5.1" also matches "windows nt 5", so XP is checked before 2000. For "mozilla/4.0
   * (compatible; msie 5.5; windows 98)" the result is "WIN98_Windows 98 ".
   */
  public String getPlatformId(String agt1,String appVersion,String vMajor,String vMinor,String platform){
        String agt =agt1.toLowerCase() ;
        String br=getBrowser(agt1) ;
        String ret ="UNKNOWN" ;
        
        int    is_major = getBrowserMajorVer(vMajor);
        float  is_minor = getBrowserMinorVer(vMinor);

        boolean is_win   = ( (agt.indexOf("win")!=-1) || (agt.indexOf("16bit") != -1) );
        boolean is_win95 = ((agt.indexOf("win95")!=-1) || (agt.indexOf("windows 95")!=-1));
        boolean is_win16 = ((agt.indexOf("win16")!=-1) ||
                          (agt.indexOf("16bit") != -1) || (agt.indexOf("windows 3.1")!=-1) ||
                          (agt.indexOf("windows 16-bit")!=-1) );  
        boolean is_win31 = ((agt.indexOf("windows 3.1")!=-1) || (agt.indexOf("win16")!=-1) ||
                          (agt.indexOf("windows 16-bit")!=-1));

        boolean is_winme = ((agt.indexOf("win 9x 4.90")!=-1) || (agt.indexOf("windows me")!=-1) );
        boolean is_winxp  = ((agt.indexOf("windows xp")!=-1) || (agt.indexOf("windows nt 5.1")!=-1));
        boolean is_winnt5   = (agt.indexOf("windows nt 5")!=-1);
        boolean is_windnet5 = (is_winnt5  && (agt.indexOf(".net")!=-1));
        boolean is_win98 = ((agt.indexOf("win98")!=-1) || (agt.indexOf("windows 98")!=-1));
        boolean is_win98net = (is_win98  && (agt.indexOf(".net")!=-1));
        boolean is_winnt = ((agt.indexOf("winnt")!=-1) || (agt.indexOf("windows nt")!=-1));
        boolean is_winntnet = (is_winnt  && (agt.indexOf(".net")!=-1));
        // Also counts as 32-bit Windows when the browser's navigator.platform is "Win32" and the
        // major version is 4 or more, which makes vMajor parsing mandatory here.
        boolean is_win32 = (is_win95 || is_winnt || is_win98 ||
                          ((is_major >= 4) && "Win32".equals(platform)) ||
                          (agt.indexOf("win32")!=-1) || (agt.indexOf("32bit")!=-1));

  if(is_windnet5) return "WIN2K.NET_Windows 2000.NET  " ;
  if(is_winxp) return "WINXP_Windows XP " ;
  if(is_winnt5) return "WIN2K_Windows 2000 " ;
  if(is_winntnet) return "WINNT.NET_Windows NT4 .NET " ;
  if(is_winnt) return "WINNT_Windows NT 4.0 " ;
  if(is_winme) return "WINME_Windows ME " ;
  if(is_win98net) return "WIN98.NET_Windows 98.NET  " ;
  if(is_win98) return "WIN98_Windows 98 " ;
  if(is_win95) return "WIN95_Windows 95 " ;
  if(is_win32) return "WIN32_Windows NT 32 " ;
  if(is_win31) return "WIN31_Windows 3.1 " ;
  if(is_win) return "WIN_Windows  " ;
  
  // appVersion is used only from here on, so a null value throws only for agents that no Windows
  // test matched.
  boolean is_os2   = ((agt.indexOf("os/2")!=-1)  ||
                          (appVersion.indexOf("OS/2")!=-1) ||
                          (agt.indexOf("ibm-webexplorer")!=-1));
  if(is_os2) return "OS2_Os 2  " ;

  boolean is_mac    = (agt.indexOf("mac")!=-1);
  boolean is_mac68k = (is_mac && ((agt.indexOf("68k")!=-1) || (agt.indexOf("68000")!=-1)));
  boolean is_macppc = (is_mac && ((agt.indexOf("ppc")!=-1) || (agt.indexOf("powerpc")!=-1)));
  if(is_mac || is_mac68k || is_macppc) return "MAC_Mac  " ;

  boolean is_sun   = (agt.indexOf("sunos")!=-1);
  boolean is_sun4  = (agt.indexOf("sunos 4")!=-1);
  boolean is_sun5  = (agt.indexOf("sunos 5")!=-1);
  boolean is_suni86= (is_sun && (agt.indexOf("i86")!=-1));
  if(is_sun || is_sun4 ||is_sun5 || is_suni86) return "SUN_Sun Solaris  " ;

  boolean is_irix  = (agt.indexOf("irix") !=-1);    // SGI
  boolean is_irix5 = (agt.indexOf("irix 5") !=-1);
  boolean is_irix6 = ((agt.indexOf("irix 6") !=-1) || (agt.indexOf("irix6") !=-1));
  if(is_irix || is_irix5 || is_irix6) return "IRIX_Irix  " ;

  boolean is_hpux  = (agt.indexOf("hp-ux")!=-1);
  boolean is_hpux9 = (is_hpux && (agt.indexOf("09.")!=-1));
  boolean is_hpux10= (is_hpux && (agt.indexOf("10.")!=-1));
  if(is_hpux || is_hpux9 || is_hpux10) return "HP_HP Unix  " ;

  boolean is_aix   = (agt.indexOf("aix") !=-1);      // IBM
  boolean is_aix1  = (agt.indexOf("aix 1") !=-1);
  boolean is_aix2  = (agt.indexOf("aix 2") !=-1);
  boolean is_aix3  = (agt.indexOf("aix 3") !=-1);
  boolean is_aix4  = (agt.indexOf("aix 4") !=-1);
  if(is_aix || is_aix1 || is_aix2 || is_aix3 || is_aix4) return "AIX_Aix Unix  " ;

  boolean is_linux = (agt.indexOf("linux")!=-1);
  if(is_linux) return "LNX_Linux  " ;

  boolean is_sco   = ((agt.indexOf("sco")!=-1) || (agt.indexOf("unix_sv")!=-1));
  if(is_sco) return "SCO_Sco Unix  " ;

  boolean is_unixware = (agt.indexOf("unix_system_v")!=-1);
  if(is_unixware) return "UNXWARE_Unixware Unix  " ;

  boolean is_mpras    = (agt.indexOf("ncr")!=-1);
  if(is_mpras) return "MPRAS_Mpras Unix  " ;

  boolean is_reliant  = (agt.indexOf("reliantunix")!=-1);
  if(is_reliant) return "RELIANT_Reliant Unix  " ;

  boolean is_dec    = ((agt.indexOf("dec")!=-1) || (agt.indexOf("osf1")!=-1) ||
                     (agt.indexOf("dec_alpha")!=-1) || (agt.indexOf("alphaserver")!=-1) ||
                     (agt.indexOf("ultrix")!=-1) || (agt.indexOf("alphastation")!=-1));
  if(is_dec) return "DEC_Alphaserver Unix  " ;

  boolean is_sinix  = (agt.indexOf("sinix")!=-1);
  if(is_sinix) return "SINIX_Sinix  " ;

  boolean is_freebsd= (agt.indexOf("freebsd")!=-1);
  if(is_freebsd) return "FREEBSD_Freebsd " ;

  // Checked after freebsd, because "freebsd" also contains "bsd".
  boolean is_bsd    = (agt.indexOf("bsd")!=-1);
  if(is_bsd) return "BSD_bsd " ;

  // Every flag named here, apart from the "x11" test, has already returned above when true. Only
  // an agent containing "x11" reaches this result.
  boolean is_unix   = ((agt.indexOf("x11")!=-1) || is_sun || is_irix || is_hpux ||
                     is_sco || is_unixware || is_mpras || is_reliant ||
                     is_dec || is_sinix || is_aix || is_linux || is_bsd || is_freebsd);
  if(is_unix) return "UNX_Unix " ;

  boolean is_vax   = ((agt.indexOf("vax")!=-1) || (agt.indexOf("openvms")!=-1));
  if(is_vax) return "VMS_VMS VAX " ;
  
return ret ;
  }
  
  /**
  * <p> Obtains and returns browser information. This function can be used to identify the browser currently in use.</p>
  * @param agt1 user agent
  * @see solroria.common.webtrack.VisitorInfoExtract#getBrowser(String)
  * @see solroria.common.webtrack.VisitorInfoExtract#getBrowserMajorVer(String)
  * @see solroria.common.webtrack.VisitorInfoExtract#getBrowserMinorVer(String)
  */
  
  public String getBrowser(String agt1){
        // A null agent throws a NullPointerException. The match is case-insensitive because the
        // text is lowercased first.
        String agt= agt1.toLowerCase() ;
        String browser="UNKNOWN" ;
        /* Top-level boolean flags for identifying the browser type */
  boolean is_nav  = ((agt.indexOf("mozilla")!=-1) &&(agt.indexOf("spoofer")==-1)
                    && (agt.indexOf("compatible") == -1) && (agt.indexOf("opera")==-1)
                    && (agt.indexOf("webtv")==-1)  && (agt.indexOf("hotjava")==-1));
  boolean is_ie     = ( agt.indexOf("msie") != -1 &&
                      agt.indexOf("opera") == -1
                    );

  boolean is_aol        = (agt.indexOf("aol") != -1);
  boolean is_opera    = (agt.indexOf("opera") != -1);
  boolean is_webtv      = (agt.indexOf("webtv") != -1);
  boolean is_TVNavigator = ((agt.indexOf("navio") != -1) || (agt.indexOf("navio_aoltv") != -1));

  boolean is_hotjava    = (agt.indexOf("hotjava") != -1);
  // Flags are tested in priority order, so an agent containing both "aol" and "msie" reports AOL,
  // and Opera is caught before the Navigator and IE tests.
  if(is_aol)
    browser="AOL" ;
  else if(is_opera)
    browser="OP" ;
  else if(is_webtv)
    browser="WEBTV" ;
  else if(is_TVNavigator)
    browser="TVNAV" ;
  else if(is_hotjava)
    browser="HOTJ" ;
  else if(is_nav)
    browser="NS" ;
  else if(is_ie && ! is_opera)
    browser="IE" ;
  else
    browser="UNKNOWN" ;
    
  return browser ;
  }
  
  public int getBrowserMajorVer(String vMajor){
    
    // Integer.parseInt rejects null and decimals, so "4" gives 4 but "4.0" throws
    // NumberFormatException.
    int    is_major = Integer.parseInt(vMajor);
    return is_major ;
  }
  
  public float getBrowserMinorVer(String vMinor){
  
    // Accepts decimal text, so "5.5" gives 5.5f. Null or non-numeric text throws.
    float  is_minor = Float.parseFloat(vMinor);
    return is_minor ;
  }
  
  /**
  * <p> Always returns a fixed host name.</p>
  */
  public String getBrowserPlatform(String agt1,String appVersion,String vMajor){
  return "www.company.example" ;
  }
  
  /**
  * <p> Always returns a fixed host name.</p>
  */
  public String getSessionEndTime(String sessionId){
    return "www.company.example" ;
  }
 
  
  /**
  * <p> Creates a new visitor through the PCK_VISITOR_UPDATE package of the given schema. </p>
  * @param conVisitor Connection object.
  * @param schtrack schema owning the visitor package.
  * @param modName first procedure argument.
  * @param txt visitor data passed to the procedure.
  * @return the procedure result, or "ERR" on failure.
  */
  
  public String createNewVisitor(Connection conVisitor,String schtrack,String modName,String txt){
    Statement    stmt = null;
    CallableStatement callStmt = null ;

    
    String pId="NONE";
    try {
       // Parameter 1 is both registered as OUT and set to modName, so it is IN OUT: modName goes
       // in and the procedure's value comes back in pId.
       String SQL="BEGIN "+schtrack+".PCK_VISITOR_UPDATE.PR_CREATE_VISITOR(:1,:2); END;";
       callStmt = conVisitor.prepareCall(SQL);
       callStmt.registerOutParameter(1, Types.CHAR);
       callStmt.setString(1, modName);
       callStmt.setString(2, txt);
       callStmt.execute();
       pId=callStmt.getString(1) ;
       callStmt.close();
    } catch(Exception e) {
      // On any failure, the code HIS_119 and the visitor text plus the exception are passed to
      // logException, and "ERR" is returned. stmt is always null here.
      logException(conVisitor,stmt,schtrack,"HIS_119",txt+" ** "+e.toString()) ;
      pId="ERR" ;
    }
    return pId ;
  }
  
   public String updateVisitor(Connection conVisitor,String schtrack,String modName,String txt){
    Statement    stmt = null;
    CallableStatement callStmt = null ;

    String pId="NONE";
    try {
       // Same IN OUT pattern as createNewVisitor, calling the update procedure. Failures are
       // passed with code HIS_120 and return "ERR".
       String SQL="BEGIN "+schtrack+".PCK_VISITOR_UPDATE.PR_UPDATE_VISITOR(:1,:2); END;";
       callStmt = conVisitor.prepareCall(SQL);
       callStmt.registerOutParameter(1, Types.CHAR);
       callStmt.setString(1, modName);
       callStmt.setString(2, txt);
       callStmt.execute();
       pId=callStmt.getString(1) ;
       callStmt.close();
    } catch(Exception e) {
      logException(conVisitor,stmt,schtrack,"HIS_120",pId+" ** "+txt+" ** "+e.toString()) ;
      pId="ERR" ;
    }
    return pId ;
  }
  
  public String updateReservationInfoSession(String schtrack,String modName,String txt){
    CallableStatement    callStmt = null;
    Statement stmt = null ;
    String pId="FAILED";
    Connection con =null;
    try{
      // Borrows a connection from the pool taken in the constructor. If that fails, con stays
      // null, prepareCall throws below, and the result becomes "FAILED ** " followed by the
      // exception text.
      con = pool.getConnection("solroriaBackOfficePool");
    }catch(Exception e){}
    try {
       String SQL="BEGIN "+schtrack+".PCK_VISITOR_UPDATE.PR_UPDATE_TRN_RES_INFO(:1,:2); END;";
       callStmt = con.prepareCall(SQL);
       callStmt.registerOutParameter(1, Types.CHAR);
       callStmt.setString(1, modName);
       callStmt.setString(2, txt);
       callStmt.execute();
       pId=callStmt.getString(1) ;
       callStmt.close();
    } catch(Exception e) {
      // The error text is appended to pId, so callers get "FAILED ** <exception>" rather than a
      // bare status.
      pId=pId+" ** "+e.toString() ;
      logException(con,stmt,schtrack,"HIS_125",pId);
    }finally{
        try{
          if(stmt!= null) stmt =null;
        }catch(Exception e){}
        try{
           // Runs on every path, including a successful one where the statement was already
           // closed. Any exception from close is ignored.
           if(callStmt != null) callStmt.close();
        }catch(Exception e){}
        try{
           // Returns the borrowed connection on every path. A null pool or a null connection only
           // raises an exception that is caught here.
           pool.freeConnection(con);
        }catch(Exception e){}
    }
    
    return pId ;
  }
  
  public void logException(Connection conLog,Statement stmt1,String m,String l,String e){}
  /**
   * Stays null if PoolManager.getInstance throws during construction. In that case every
   * updateReservationInfoSession call fails with "FAILED".
   */
  PoolManager pool = null ;
  public LogWriter logWriter=null ;
  /**
   * A failure to get the pool is swallowed, so construction always succeeds.
   */
  public VisitorInfoExtract(){
    try{
      pool=PoolManager.getInstance();
    }catch(Exception e){}
  }
}
