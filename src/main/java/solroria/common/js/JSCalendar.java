/*
 * Singleton with a protected constructor. Its one calendar method is static and returns null.
 */
package solroria.common.js;

public class JSCalendar {

	private static JSCalendar instance = null;

	protected JSCalendar() 
	{

	}

	

	public static JSCalendar getInstance() 
	 {
		if(instance ==null) 
		{
			instance = new JSCalendar();			
		}
		return(instance);
	}
	
	public static char[] NetScapeOneMonthCalender() 
	{
		return(null);
		
		
	}
}
