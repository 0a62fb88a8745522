/*
 * Runs whois lookups on its own thread, which the constructor starts. A caller passes work to it
 * through fields guarded by the thread's monitor. whois stores the address, sets action to WHOIS
 * and notifies; run wakes, performs the lookup, stores codeRange and raises completed, while the
 * caller polls for up to about one second. The caller lock serializes callers, so each call's
 * request and answer stay its own. Parsers for the ARIN, RIPE and APNIC reply layouts turn a
 * response into a country code and an address range, signalling failure with -1 or null.
 */
package solroria.common.webtrack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.StringTokenizer;

class whoisHandler extends Thread{
	/**
	 * volatile because run sets these flags on the worker thread and whois reads them on the
	 * caller's thread.
	 */
	volatile boolean isStarted = false;
	/**
	 * Null when the no-argument constructor is used. Every log call then throws, and each such
	 * call is wrapped to absorb that.
	 */
	JSPhandler handler = null;
	String address = null;
	CodeRange codeRange = null;
	volatile boolean completed = false;
	// one caller at a time: a call's request and answer are not another's
	private final Object caller = new Object();

	private final static int NOOP = 0;
	private final static int WHOIS = 1;

	private volatile int action = NOOP;

	whoisHandler(){
		this.start();
	}

	whoisHandler(JSPhandler handler){
		this.handler = handler;
		this.start();
	}


	CodeRange whois(String address){
		synchronized(caller){
			// the thread just started may not have run yet
			for(int i=0; !isStarted && i < 50; i++){
				// sleep is static, so it pauses the calling thread. Together with the polling loop
				// below, this waits 50 × 20 ms, about one second, for the worker to start.
				try { this.sleep(20); }
				catch(InterruptedException ie){}
			}

			if(!isStarted){
				try { handler.log.errorPrint(this.toString()+".whois thread not started."); }
				catch(Exception e){}

				return null;
			}

			// run holds this monitor from the moment it starts until it calls wait. Once isStarted
			// is seen, entering this block proves the worker is waiting, so the notify is not
			// lost.
			synchronized(this){
				codeRange = null;
				completed = false;
				this.address = address;
				action = WHOIS;
				notify();
			}

			// Polls completed every 20 ms for up to 50 rounds. It returns as soon as the worker
			// reports completion, which gives an upper bound of about one second.
			for(int i=0; i < 50; i++){
				try { this.sleep(20); }
				catch(InterruptedException ie){}

				if(completed) return codeRange;
			}

			// no answer in time: a request not yet taken up is dropped, one under way is left to end
			action = NOOP;

			try { handler.log.errorPrint(this.toString()+".whois subscriber don't answer"); }
			catch(Exception e){}

			return null;
		}
	}

	/**
	 * wait releases the monitor, which lets whois enter its synchronized block. The lookup itself
	 * runs while the monitor is held, so a later caller blocks until the worker is waiting again.
	 */
	public synchronized void run(){
		isStarted = true;

main_loop:
		while(true){
			try { this.wait(); }
			catch(InterruptedException ie){}

			// A wakeup with no pending action goes back to waiting. This covers spurious wakeups
			// and requests dropped after a timeout.
			if(action == NOOP) continue main_loop;
			if(action == WHOIS){
				codeRange = threadWhois(address);
			}

			completed = true;
			action = NOOP;
			address = null;
		}
	}

	private CodeRange threadWhois(String ipAddr){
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
			try { sock.close(); } catch(Exception e){}
		}
		// The whole raw reply becomes the code field, with both addresses fixed at 1.
		return new CodeRange(response, 1, 1);
	}


	class CodeRange{
		String code;
		long add1;
		long add2;

		CodeRange(String code, long add1, long add2){
			this.code = code;
			this.add1 = add1;
			this.add2 = add2;
		}
	}

	/**
	 * Reads an ARIN reply. A first line naming the European or Asia Pacific registry sends the
	 * query on to RIPE or APNIC. A later line of three tokens whose first and third map to
	 * addresses is read as a US range. Otherwise a one-token line is taken as the country code,
	 * and the range comes from the first "Netblock:" line.
	 */
	private CodeRange threadWhoisArin(String ipAddr){
		CodeRange result = null;

		Socket sock = null;
		PrintStream outStream = null;
		BufferedReader inStream = null;

		StringTokenizer stok = null;

		try	{
			sock = new Socket("whois.arin.net", 43);
			String whoisResponse = null;
			outStream = new PrintStream(sock.getOutputStream());
			inStream = new BufferedReader(new  InputStreamReader(sock.getInputStream()));
			outStream.println(ipAddr);

			if((whoisResponse = inStream.readLine()) != null){
				if(whoisResponse.startsWith("European Regional Internet Registry")){
					sock.close();
					return(threadWhois2("whois.ripe.net", ipAddr));
				}

				if(whoisResponse.startsWith("Asia Pacific Network Information Center")){
					sock.close();
					return(threadWhois2("whois.apnic.net", ipAddr));
				}
			}

			int tNum = -1;

			// skip the second line of the answer
			inStream.readLine();

	check_USA:
			for(int i=0; i < 2; i++){
				if((whoisResponse = inStream.readLine()) == null)
				{
					break check_USA;
				}

				stok = new StringTokenizer(whoisResponse);
				tNum = stok.countTokens();

				// A three-token line such as "start - end" is read as a range, and the middle
				// token is skipped.
				if(tNum == 3){
					long add1 = Mapper.getLongAddress(stok.nextToken());
					if(add1 != -1){
						// skip the separator between the two addresses
						stok.nextToken();
						long add2 = Mapper.getLongAddress(stok.nextToken());
						if(add2 != -1){
							return new CodeRange("US", add1, add2);
						}
					}
				}
			}

			// When neither of the two lines checked had exactly one token, the next line must be a
			// lone token. That token is then used as the country code.
			if(tNum != 1){
				if((whoisResponse = inStream.readLine()) != null){
					stok = new StringTokenizer(whoisResponse);
				}

				if(stok == null || stok.countTokens() != 1){
					try { handler.log.errorPrint(this.toString()+".threadWhois failed to parse arin response for "+ipAddr); }
					catch(Exception e){}

					return null;
				}
			}

			String cCode = stok.nextToken();

			while ((whoisResponse = inStream.readLine()) != null) {
				int pos = whoisResponse.indexOf("Netblock:");
				if(pos == -1) continue;

				stok = new StringTokenizer(whoisResponse);

				long add1 = -1;
				long add2 = -1;

				// add1 stays -1 while tokens fail to map, so each token is tried in turn until one
				// maps. The tokens after it are then tried as add2 until one maps.
				while(stok.hasMoreTokens()){
					if(add1 == -1){
						add1 = Mapper.getLongAddress(stok.nextToken());
						continue;
					}

					add2 = Mapper.getLongAddress(stok.nextToken());

					if(add2 != -1){
						return new CodeRange(cCode, add1, add2);
					}
				}
			}
		}
		catch (IOException e) {
			try { handler.log.errorPrint(this.toString()+".threadWhois "+e+" ("+ipAddr+")"); }
			catch(Exception le){}
		}
		finally {
			try { sock.close(); } catch(Exception e){}
		}
		return result;
	}

	/**
	 * Queries a RIPE-style server. The "inetnum:" line supplies the range, and the first
	 * "country:" line returns the second token as the code. A country line seen before any inetnum
	 * line returns -1 for both addresses.
	 */
	private CodeRange threadWhois2(String host, String ipAddr){
		Socket sock = null;
		PrintStream outStream = null;
		BufferedReader inStream = null;

		try	{
			sock = new Socket(host, 43);

  	    	outStream = new PrintStream(sock.getOutputStream());
  			inStream = new BufferedReader(new  InputStreamReader(sock.getInputStream()));

  			outStream.println(ipAddr);

	    	String whoisResponse = null;
			long add1 = -1;
			long add2 = -1;

main_cycle:
	    	while ((whoisResponse = inStream.readLine()) != null) {
	    		StringTokenizer stok = null;

				if(whoisResponse.startsWith("inetnum:")){
					stok = new StringTokenizer(whoisResponse);
		scan_add_numbers:
					while(stok.hasMoreTokens()){
						if(add1 == -1){
							add1 = Mapper.getLongAddress(stok.nextToken());
							continue scan_add_numbers;
						}

						add2 = Mapper.getLongAddress(stok.nextToken());
						if(add2 != -1) break scan_add_numbers;

					}

					// A malformed inetnum line ends the lookup with null instead of leaving a
					// half-filled range.
					if(add1 == -1 || add2 == -1){
						try { handler.log.errorPrint(this.toString()+".threadWhois found no address range in "+whoisResponse+" ("+ipAddr+")"); }
						catch(Exception e){}

						return null;
					}
				}
				if(whoisResponse.startsWith("country:")){
					stok = new StringTokenizer(whoisResponse);
					stok.nextToken();
					String cC = stok.nextToken();

					return new CodeRange(cC, add1, add2);
				}
			}
		}
		catch (IOException e) {
		}
		finally {
			try { sock.close(); } catch(Exception e){}
		}

		return null;
	}
}
