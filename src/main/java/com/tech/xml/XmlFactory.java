package com.tech.xml;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * Builds the XML requests that go to the server itself rather than to a host, in the same
 * "TYPE,params|value" leaf form as XmlDevice: a Root element, the request name as the second
 * label, and its fields as third labels.
 */
public class XmlFactory 
{
	/**
	 * Login request for connection types 3 and up:
	 * <Root><Login><Id>STR,len|id</Id><Psw>STR,len|psw</Psw><Err/></Login></Root>. The length is
	 * the byte count of the text in the default charset (UTF-8 on Android), as XmlDevice counts
	 * it. Err is sent empty for the server to fill. The reply is recognised by its Login element
	 * under the root.
	 * @return the request text, or null if it could not be written
	 */
	public static String login(String strId, String strPsw)
	{
		Document doc = XmlDevice.getDocument();
		
		XmlDevice.setXmlNodeValue(doc, "/Root/Login/Id", "STR," + strId.getBytes().length + "|" + strId);
		
		XmlDevice.setXmlNodeValue(doc, "/Root/Login/Psw", "STR," + strPsw.getBytes().length + "|" + strPsw);
		
		XmlDevice.setXmlNodeEmpty(doc, "/Root/Login/Err");
		
		return XmlDevice.getXml(new DOMSource(doc.getDocumentElement()));
	}
}
