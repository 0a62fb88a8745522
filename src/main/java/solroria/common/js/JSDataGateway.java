/*
 * Holds two frame indices set by the constructor; close resets them to 0 and 1.
 */
package solroria.common.js;

public class JSDataGateway {
	protected int topFrame=0;
	protected int bottomFrame =1;
	
	public JSDataGateway(int top,int bottom)
	{
		this.topFrame = top;
		this.bottomFrame = bottom;	
	}
	
	public void close()
	{
		this.topFrame=0;
		this.bottomFrame=1;
	
	}
	
}
