package solroria.common.webtrack;

class JSPhandler {
	Log log = new Log();

	class Log{
		/* Reports the message on standard error */
		void errorPrint(String message){
			System.err.println(message);
		}
	}
}
