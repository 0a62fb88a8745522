/*
 * Sends one hard-coded SOAP hotel search request to a web service and prints the raw response. It
 * then prints the attributes of the hotel-list elements' child elements. The call goes through
 * Client, and the response string is parsed by XML_Dom_Parser into a DOM. A failure while parsing
 * or walking the response is caught and reported apart from a failure in building or sending the
 * request. Either way, both are only printed.
 */
package obririx.webServices.Tourico;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class soapClientCaller {

	public static void main(String[] args) {



	        		 try {

	        			   	// The endpoint can be overridden with the tourico.endpoint system
	        			   	// property; the literal URL is used only when that property is unset.
	        			   	String end_point_url = System.getProperty("tourico.endpoint", "http://203.0.113.10/HotelsService.asmx");
	        		   		// Passed as the method argument beside the URL, it names the
	        		   		// SearchHotelsByID operation in the service's namespace.
	        		   		String end_point_method = "http://tourico.com/webservices/SearchHotelsByID";


	               		   // The login header and the search body are fixed in this one string:
	               		   // hotel id 8095, a three-night stay, and one room with one adult and no
	               		   // children.
	               		   String body_xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header>"
	               		+ "    <LoginHeader xmlns=\"http://tourico.com/webservices/\">"
	               		+ "      <username xmlns=\"http://tourico.com/travelservices/\">USERNAME</username>"
	               		+ "      <password xmlns=\"http://tourico.com/travelservices/\">PASSWORD</password>"
	               		+ "    </LoginHeader>"
	               		+ "  </soap:Header>"
	               		+ "  <soap:Body>"
	               		+ "    <SearchHotelsByID xmlns=\"http://tourico.com/webservices/\">"
	               		+ "      <clHotelIdInfo>"
	               		+ "        <HotelIdInfo id=\"8095\" />"
	               		+ "      </clHotelIdInfo>"
	               		+ "      <dtCheckIn>2004-08-02</dtCheckIn>"
	               		+ "      <dtCheckOut>2004-08-05</dtCheckOut>"
	               		+ "      <roomsInformation>"
	               		+ "        <RoomInfo>"
	               		+ "          <AdultsNum>1</AdultsNum>"
	               		+ "          <ChildNum>0</ChildNum>"
	               		+ "          <ChildAges>"
	               		+ "            <ChildAge>0</ChildAge>"
	               		+ "          </ChildAges>"
	               		+ "        </RoomInfo>"
	               		+ "      </roomsInformation>"
	               		+ "      <maxPrice>0</maxPrice>"
	               		+ "      <starLevel>0</starLevel>"
	               		+ "    </SearchHotelsByID>"
	               		+ "  </soap:Body>"
	               		+ "</soap:Envelope>";


	                    Client cc = new Client();
	                    cc.callWebservice(end_point_url,end_point_method,body_xml);
	              		// The results are read only after callWebservice has run on the same
	              		// Client instance.
	              		String tmp = cc.getResults();

	              		System.out.println("results--" + tmp);


	              		try {

	              			XML_Dom_Parser xp = new XML_Dom_Parser();
	              			xp.parse(tmp);
	              			// Matches by exact tag name across the whole document, so every
	              			// element named TWS_HotelList is visited in document order.
	              			NodeList np = xp.getDocument().getElementsByTagName("TWS_HotelList");

	              			Node tmpnode = null;
	              			String elmval = "";
	              			int listl = np.getLength();

	              			NamedNodeMap tmpnamenodemap = null;
	              			NodeList childnl;

	              			int tmpattlength = 0;
                      		int listl2 = 0;
                      		int listl3 = 0;
                      		int counter2 = 0;

	              			for (int i= 0; i < listl; i++) {

	              				tmpnode = np.item(i);

	              				childnl = tmpnode.getChildNodes();

	              			 	// The child count is taken once, when the loop starts.
	              			 	for (counter2 = 0, listl2 = childnl.getLength(); counter2 < listl2; counter2++) {

	              			 		// print the attributes of every element child of the hotel list
 			                       if (childnl.item(counter2).getLocalName() != null) {

			                       	// Text, comment and whitespace children return a null local
			                       	// name, so only element children reach this check.
			                       	if (childnl.item(counter2).hasAttributes()) {

			                       		tmpnamenodemap = childnl.item(counter2).getAttributes();

			                      		 listl3 = tmpnamenodemap.getLength();

			                      		 for (int counter3 = 0; counter3 < listl3; counter3++) {

			                       			     // Each attribute prints as two lines: its local
			                       			     // name, then its value read from the attribute's
			                       			     // first child node.
			                       			     System.out.println(tmpnamenodemap.item(counter3).getLocalName());
			                       			     System.out.println(" -  " + tmpnamenodemap.item(counter3).getFirstChild().getNodeValue());

			                      		}


			                       	}
			                       }
		                        }

	              			}

	              		}catch (Exception e) {

	              				// This inner catch keeps response-handling errors apart from the
	              				// outer request error, so the raw response printed above is still
	              				// shown.
	              				System.out.println("parsing error -- " + e);

	    	        		}



	        		 } catch (Exception e) {

      			       	System.out.println(" error generating soap client -- " + e);

	        		 }


	}

}
