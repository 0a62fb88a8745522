/* Stand-in for WebLogic's extended-log API: the buffer a log field is written into. */
package weblogic.servlet.logging;

public class FormatStringBuffer {

	private StringBuffer buffer = new StringBuffer();

	/* Appends the value, or - when there is none */
	public FormatStringBuffer appendValueOrDash(String value) {
		buffer.append(value == null ? "-" : value);
		return this;
	}

	public String toString() {
		return buffer.toString();
	}
}
