/*
 * WebLogic extended-log field that writes the request's Referer header value, or a dash when the
 * header is absent.
 */
package solroria.common.logWriters;

import java.util.Enumeration;

import weblogic.servlet.logging.CustomELFLogger;
import weblogic.servlet.logging.FormatStringBuffer;
import weblogic.servlet.logging.HttpAccountingInfo;

public class CustomExtendedLogger implements CustomELFLogger {
	
	public void logField(HttpAccountingInfo info, FormatStringBuffer buffer) {
		
		Enumeration e = info.getHeaderNames();
		String value = null;
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			// Header names are matched case-insensitively and the first match wins. With no match,
			// value stays null and the buffer logs a dash.
			if (name.equalsIgnoreCase("referer"))
			{
				value = info.getHeader(name);
				break;
			}			
		}
		
		buffer.appendValueOrDash(value);
	}
	


}
