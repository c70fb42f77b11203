package com.seldeto.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * STAND-IN for the Wi-Fi plugs and gas detectors answering the app's search on the local network: a UDP listener
 * on this machine only (the loopback address, port 9090) that answers each search frame with one frame for each
 * device of PlugXml (stubs/plug-data.xml), sent back to the address and port the search came from. Frames are laid
 * out as the app's search builds and parses them: "!lmX", the XML length in 4 digits, "00000000", the XML, "0000".
 * Each answer is the search's own XML (Root/XXX/WiFiSearch) with the elements it asks for filled in (MacAddr,
 * IpAddr, DefName, DevType) and Err. start() switches the devices on; it is for the tests and the start to call.
 */
public class PlugSearchStandIn
{
	public static final int PORT = 9090;

	private static DatagramSocket s_socket;

	/** Starts listening, once for the process; later calls do nothing. */
	public static synchronized void start()
	{
		if(s_socket != null)
		{
			return;
		}
		try
		{
			s_socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		}
		catch(IOException e)
		{
			throw new IllegalStateException("plug search stand-in: cannot listen on port " + PORT, e);
		}
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				serve();
			}
		}, "plug-search-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve()
	{
		byte[] buffer = new byte[1024];
		while(true)
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				s_socket.receive(packet);
			}
			catch(IOException e)
			{
				return;
			}
			try
			{
				for(byte[] reply : answer(new String(buffer, 0, packet.getLength(), "UTF-8")))
				{
					s_socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			}
			catch(Exception e)
			{
				// not a search frame: a device gives no answer
				e.printStackTrace();
			}
		}
	}

	private static List<byte[]> answer(String strFrame) throws Exception
	{
		List<byte[]> list = new ArrayList<byte[]>();
		int s32Index = strFrame.indexOf("!lmX");
		if(s32Index < 0 || strFrame.length() < s32Index + 16)
		{
			return list;
		}
		int s32Length = Integer.parseInt(strFrame.substring(s32Index + 4, s32Index + 8));
		String strXml = strFrame.substring(s32Index + 16, s32Index + 16 + s32Length);
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(strXml.getBytes("UTF-8")));
		Element second = (Element) request.getDocumentElement().getFirstChild();
		Element third = (Element) second.getFirstChild();
		if(!third.getNodeName().equals("WiFiSearch"))
		{
			return list;
		}
		CmsStandIn cms = CmsStandIn.get();
		synchronized(cms)
		{
			for(PlugXml.Plug plug : PlugXml.current().m_listPlug)
			{
				Document doc = (Document) request.cloneNode(true);
				Element search = (Element) doc.getDocumentElement().getFirstChild().getFirstChild();
				PlugXml.fill(search, "MacAddr", "MAC,17|" + plug.m_strMac);
				PlugXml.fill(search, "IpAddr", "IPA,15|" + plug.m_strIp);
				PlugXml.fill(search, "DefName", "STR,32|" + plug.m_strName);
				PlugXml.fill(search, "DevType", "TYP,0|" + plug.m_s32DevType);
				PlugXml.fill(search, "Err", "ERR|00");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.transform(new DOMSource(doc), new StreamResult(baos));
				byte[] xml = baos.toByteArray();
				baos = new ByteArrayOutputStream();
				baos.write(String.format("!lmX%04d00000000", xml.length).getBytes("UTF-8"));
				baos.write(xml);
				baos.write("0000".getBytes("UTF-8"));
				list.add(baos.toByteArray());
			}
		}
		return list;
	}
}
