/* Stand-in for WebLogic's extended-log API (weblogic.servlet.logging), which the
 * WebLogic server hands to a custom field logger; only what this project calls. */
package weblogic.servlet.logging;

public interface CustomELFLogger {

	public void logField(HttpAccountingInfo info, FormatStringBuffer buffer);
}
