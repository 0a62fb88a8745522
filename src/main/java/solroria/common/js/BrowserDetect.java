/*
 * Builds a short marker text for a browser name and returns it as a char array, through a lazily
 * created shared instance.
 */
package solroria.common.js;

public class BrowserDetect {

	public BrowserDetect() 
	{
		
	}
	
	/**
	 * Reads only the first array element. "IE" yields the 17 chars " Test Browser IE ", and any
	 * other value yields an empty array. An empty array throws ArrayIndexOutOfBoundsException.
	 */
	public char[] getBrowserObject(String Browser[]) 
	{
		StringBuffer change = new StringBuffer("");

		if("IE".equals(Browser[0])) 
		{
			change.append(" Test Browser IE ");			
		}
		
		char ch[] = new char[change.length()];
		change.getChars(0,change.length(),ch, 0);
		
		return(ch);
	}
	
	public String test() throws Exception 
	{
		String test = "okkk";
		return test;
	}
	
	private static BrowserDetect instance = null;
	
	public static BrowserDetect getInstance() 
	{
		if(instance ==null) 
		{
			instance = new BrowserDetect();			
		}
	
		return(instance);
	
	}
}
