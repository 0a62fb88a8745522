/* Stand-in for WebLogic's extended-log API: the request that a log field is written for. */
package weblogic.servlet.logging;

import java.util.Enumeration;

public interface HttpAccountingInfo {

	public Enumeration getHeaderNames();

	public String getHeader(String name);
}
