/*
 * Builds request messages and parses reply messages for an XML protocol where every document has a
 * Root element, a second-level group such as Home, Host or Plug, a third-level command element,
 * and leaf elements whose text is a typed value like S32,min,max|value or STR,len|value. Request
 * builders create an empty Document with getDocument and add leaves in order through
 * setXmlNodeValue and setXmlNodeEmpty. Most of them end with an empty Err leaf, and getXml turns
 * the tree into text that the builders encode as UTF-8 bytes. Parsers find nodes through XPath
 * with getNode and getNodeList and strip the type prefix with getResult or getResultValue. For
 * paged lists they read Total, Offset and Ln, decide whether another page is needed, and bound the
 * loop over L0, L1, … with getListCount. Every method is static and the only shared field is the
 * log tag, so each call works only on the Document it is given or creates.
 */
package com.tech.xml;

import android.util.Log;

import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructScene;
import com.tech.struct.StructSettingByPassList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructSettingPhone;
import com.tech.struct.StructSettingPosSuccess;
import com.tech.struct.StructSettingRfid;
import com.tech.struct.StructSettingSmart;
import com.tech.struct.StructSettingTimeDefense;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.struct.StructSettingZoneArea;
import com.tech.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members: the log tag and helpers that each build, read or change a Document
 * passed in or created on the spot, so calls on different documents never touch each other.
 */
public class XmlDevice {
	
    /**
     * Log tag used by getXml, which logs every serialized message, and by removeXmlNode for its
     * diagnostic lines.
     */
    private static final String TAG = "smart_XmlServer";
	
	/**
	 * Appends a new element with one text child to parent, always creating a fresh element even
	 * when parent already has one of that name, unlike setXmlNodeValue which reuses existing
	 * elements. addXmlNodeWithList relies on this to write Total, Offset, Ln and the item leaves
	 * in exactly the order it calls them.
	 */
	public static void AddElement(Document doc, Element parent, String strName, String strValue)  
    {  
       Element element = doc.createElement(strName);  
       Node node =  doc.createTextNode(strValue);  
       element.appendChild(node);  
       parent.appendChild(element);  
    }  
    
    //返回caller xml document
    public static Document getDocument(){  
        //创建解析器工厂  
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
        // Produces a new, empty Document with no root element; the first setXmlNodeValue or
        // setXmlNodeEmpty call on it creates the root from the first segment of its path.
        DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        //创建Document文档对象  
        return builder.newDocument();  
    } 
 
    //返回xml 字符串
    public static String getXml(DOMSource domSource){  
    	// Serializes the given node with the default identity Transformer and no XML declaration,
    	// collecting the text in memory. Every request builder passes its document element here
    	// and then encodes the returned string as UTF-8, so this is the single point where the
    	// outgoing text is produced.
    	String xmlWriter = null;
    	try {
    		Properties properties = new Properties();  
    		// 不输出XML声明
    		properties.setProperty("omit-xml-declaration", "yes");
    		TransformerFactory transformerFactory = TransformerFactory.newInstance();  
    		Transformer transformer;
    		transformer = transformerFactory.newTransformer();
    		transformer.setOutputProperties(properties); 
    		// The transform writes bytes into this buffer; output.toString() then decodes them
    		// with the platform default charset to form the returned string.
    		OutputStream output = new ByteArrayOutputStream();
    		StreamResult result = new StreamResult(output);
    		transformer.transform(domSource, result);  
    		xmlWriter = output.toString();
    	} catch (DOMException e) {
    		e.printStackTrace();    		
    	} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {	
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}

    	int len = 0;
    	try {
			len = xmlWriter.toString().getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		
		Random rand = new Random();
		int s32Random = rand.nextInt(9999);
		String strRand = String.format("%04d", s32Random);
		String strLen = String.format("%04d", len);
		
		String s2 = xmlWriter.toString();
		
		// Logs the complete message text at debug level, so each message serialized through this
		// method appears in the log under TAG.
		Log.d(TAG, s2);
		
		return s2;
    }
    
    /**
     * Evaluates the path with one extra leading slash, so "/Root/Home/X" becomes "//Root/Home/X"
     * and matches a Root element anywhere in the tree. Returns the raw text of the first match's
     * first child, type prefix included, or null when nothing matches, the node has no child, or
     * the expression does not compile.
     */
    public static String getXmlNodeValue(Document doc, String strPath)  
    {  
       XPathFactory xpfactory = XPathFactory.newInstance();  
       XPath path = xpfactory.newXPath();  
       
       String strSetp = "/" + strPath;
        
       try  
       {  
            Node node=(Node) path.evaluate(strSetp, doc, XPathConstants.NODE);  
            
            if (node != null){  
                if (node.getFirstChild() != null){
                	return node.getFirstChild().getNodeValue();
                }
            }  
       }  
       catch(XPathExpressionException ex)  
       {  
    	   
       }  
       
       return null;
    }  
    
    /**
     * Same path rule as getXmlNodeValue; returns true as soon as any node matches, even one with
     * no text, and false when nothing matches or the expression does not compile.
     */
    public static boolean isExist(Document doc, String strPath){
    	 XPathFactory xpfactory = XPathFactory.newInstance();  
         XPath path = xpfactory.newXPath();  
         
         String strSetp = "/" + strPath;
         try  
         {  
              Node node=(Node) path.evaluate(strSetp, doc, XPathConstants.NODE);  
              
              if (node != null){
            	  return true;
              }
         }  
         catch(XPathExpressionException ex)  
         {  
  
         }  
         
         return false;
    }
    
    /**
     * Central lookup used by nearly every parser: the added slash turns a path given as /Root/...
     * into the descendant search //Root/..., and the first matching node in document order is
     * returned. With repeated sibling names only the first one is seen; a missing node or an
     * invalid expression gives null.
     */
    public static Node getNode(Document doc, String strPath){
   	 	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        
        String strSetp = "/" + strPath;
        Node node = null;
        try  
        {  
             node=(Node) path.evaluate(strSetp, doc, XPathConstants.NODE);  
        }  
        catch(XPathExpressionException ex)  
        {  
 
        }  
        
        return node;
   }
    
    /**
     * Returns the children of the first match rather than the matched nodes, which is how parsers
     * read the leaves inside one list item such as L0; null when nothing matches. The children
     * include text nodes if the XML has whitespace between elements, which is why callers pick
     * leaves by node name.
     */
    public static NodeList getNodeList(Document doc, String strPath)  
    {  
       //获取XPath工厂实例  
       XPathFactory xpfactory = XPathFactory.newInstance();  
       XPath path = xpfactory.newXPath();  
       
       String strSetp = "/" + strPath;
        
       try  
       {  
            //解析表达式获取节点  
            NodeList nodeList=(NodeList) path.evaluate(strSetp, doc, XPathConstants.NODESET);  
            
            if (nodeList != null && nodeList.item(0) != null)  
            {  
                return nodeList.item(0).getChildNodes();  
            }  
       }  
       catch(XPathExpressionException ex)  
       {  
    	   
       }  
       
       return null;
    }
    
    /**
     * 
     * @param strPath ：
     *  1. /Root/Home/LoginRequest/Param  
     *  2. 如果要用到子结点，如下 
     *     1) doc.appendChild(eleChild);//Root根结点
	 *	   2) ele.appendChild(eleChild);// 其它子结点
	 *	   3) 例：
	 *        1. 第一层给Root 体；
	 *		  2. 第二层给Home
	 *		  3. 第三次给LoginRequest
	 **/
    public static void setXmlNodeValue(Document doc, String strPath, String strValue)  
    {  
    	// 1. 用"/"分割成数组，第一个元素为空，去掉
    	// 2. 逐层查找，不存在的结点就创建
    	// 3. 最后一个结点加上值
    	
    	String[] arrayElement = strPath.split("/");
    	
    	// Splitting "/Root/Home/AddArea/Type" on slashes gives "", Root, Home, AddArea and Type,
    	// and the loop from index 1 grows the XPath to //Root, //Root/Home, and so on, reusing
    	// each element that already matches and creating the rest. eleParent starts as the current
    	// root, null on a new document, and in the normal path it is only used after being
    	// replaced by a found or created element.
    	Element eleParent = doc.getDocumentElement();;
    	Element eleChild;
    	
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        String strSetp = "/";
    	// One XPath evaluation per segment, so a four-segment path costs four lookups against the
    	// whole document.
    	for(int i = 1; i < arrayElement.length; i++){
    		 
    		 strSetp += "/" + arrayElement[i];
    		 try  
             {  
                  // Looks up the prefix built so far; when several elements match, the first in
                  // document order becomes the parent of the next segment.
                  eleChild=(Element) path.evaluate(strSetp, doc, XPathConstants.NODE);  
                  
                  if (eleChild == null){
                  	  // Text is added only when the last segment is newly created here. If the
                  	  // leaf already exists, for instance after setXmlNodeEmpty on the same path,
                  	  // it is left as it is and strValue is dropped, so calling this twice for one
                  	  // path keeps the first outcome.
                  	  eleChild = doc.createElement(arrayElement[i]);
                  	  
                  	  // 只有最后一个才有值
                  	  if ((i + 1) == arrayElement.length){
                  	    eleChild.appendChild(doc.createTextNode(strValue));
                  	  }
                  	  
                  	  // The first segment becomes the document's root element. A Document holds
                  	  // only one root, so every path written into one document has to begin with
                  	  // the same first segment; all builders in this class use Root.
                  	  if (i == 1){
                  	     doc.appendChild(eleChild);
                  	  }
                  	  else{
                  	     eleParent.appendChild(eleChild);
                  	  }
                  	  
                  	  // Descend so the next segment is created or looked up under this element.
                  	  eleParent = eleChild;
                  }
                  else{
                	  eleParent = eleChild;
                  }
             }  
             catch(XPathExpressionException ex)  
             {  
            	 // When the step expression fails to compile, the segment is appended under the
            	 // current parent with no lookup and no text, even if it is the last segment.
            	 eleChild = doc.createElement(arrayElement[i]);
               	 eleParent.appendChild(eleChild);
               	 eleParent = eleChild;
             }  
    		 
    	}
    	
    }  
    
    
    /**
     * 
     * @param strPath ：
     *  1. /Root/Home/LoginRequest/Param  
     *  2. 如果要用到子结点，如下 
     *     1) doc.appendChild(eleChild);//Root根结点
	 *	   2) ele.appendChild(eleChild);// 其它子结点
	 *	   3) 例：
	 *        1. 第一层给Root 体；
	 *		  2. 第二层给Home
	 *		  3. 第三次给LoginRequest
	 **/
    public static void setXmlNodeEmpty(Document doc, String strPath)  
    {  
    	// 1. 用"/"分割成数组，第一个元素为空，去掉
    	// 2. 逐层查找，不存在的结点就创建，不加值
    	
    	String[] arrayElement = strPath.split("/");
    	
    	// Same walk as setXmlNodeValue but never adds text, producing an empty element such as
    	// <Err/> or <ListN/>. On a path that already exists it changes nothing, and if it runs
    	// before setXmlNodeValue for the same path, the later value is never written.
    	Element eleParent = doc.getDocumentElement();;
    	Element eleChild;
    	
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        String strSetp = "/";
    	for(int i = 1; i < arrayElement.length; i++){
    		 
    		 strSetp += "/" + arrayElement[i];
    		 try  
             {  
                  eleChild=(Element) path.evaluate(strSetp, doc, XPathConstants.NODE);  
                  
                  // Only missing segments are created; an existing element, with or without text,
                  // is reused as the next parent.
                  if (eleChild == null){
                  	  eleChild = doc.createElement(arrayElement[i]);
                  	  
                  	  
                  	  if (i == 1){
                  	     doc.appendChild(eleChild);
                  	  }
                  	  else{
                  	     eleParent.appendChild(eleChild);
                  	  }
                  	  
                  	  eleParent = eleChild;
                  }
                  else{
                	  eleParent = eleChild;
                  }
             }  
             catch(XPathExpressionException ex)  
             {  
            	 eleChild = doc.createElement(arrayElement[i]);
               	 eleParent.appendChild(eleChild);
               	 eleParent = eleChild;
             }  
    		 
    	}
    	
    }
    
    /**
     * Reads the first child's text, splits it on the pipe and keeps the part after it only when
     * there are exactly two parts: "S32,0,99|5" gives "5" and "STR,4|Hall" gives "Hall". An empty
     * value such as "S32,0,99|" splits into one part because the trailing empty string is dropped,
     * so it gives null, as do text without a pipe and text with two pipes.
     */
    public static String getResult(Node node){
    	String strResult = null;
    	
    	if (node == null){
    		return strResult;
    	}
    	
    	Node nodeRet = node.getFirstChild();
    	
    	if (nodeRet == null){
    		return strResult;
    	}
    	
    	String strRet = nodeRet.getNodeValue();
    	
    	if (strRet == null){
    		return strResult;
    	}
    	
    	String[] arrayRet = strRet.split("\\|");
    	
    	if (arrayRet.length == 2){
    		strResult = arrayRet[1];
    	}
    	
    	return strResult;
    	
    }
    
    /**
     * Parses getResult as a decimal int: "ERR|12" gives 12 and "ERR|00" gives 0. A missing node, a
     * missing value and non-numeric text all give 0 too, so a genuine 0 cannot be told apart from
     * a failed read.
     */
    public static int getResultValue(Node node){
    	int s32Ret = 0;
    	String strRet = getResult(node);
    	
    	if (strRet != null){
    		try{
    		    s32Ret = Integer.parseInt(strRet);
    		}
    		catch(NumberFormatException e){
    			
    		}
    	}
    	
    	return s32Ret;
    }
    
    /**
     * Bounds a count announced in a reply before a parser loops over L0 to L(n-1). Zero or
     * negative counts, a null node, or a node without a parent give 0. Otherwise the result is at
     * most the number of child nodes under the count node's parent. With a parent holding Total,
     * Offset, Ln, L0, L1 and Err (six children), Ln=2 stays 2 while Ln=500 becomes 6.
     */
    private static int getListCount(int s32Count, Node nodeCount){
    	if (s32Count <= 0 || nodeCount == null || nodeCount.getParentNode() == null){
    		return 0;
    	}
    	return Math.min(s32Count, nodeCount.getParentNode().getChildNodes().getLength());
    }
    
    /**
     * Turns an Err leaf into a number. "00" maps to 0, and other values go through getResultValue,
     * so "ERR|05" gives 5 and non-numeric text gives 0. A missing node, or text without exactly
     * one pipe, gives -1.
     */
    public static int getErrNo(Node nodeErr){
    	int s32ErrNo = -1;
    	if (nodeErr != null && getResult(nodeErr) != null){
        	if (getResult(nodeErr).equals("00")){
        		s32ErrNo = 0;
        	}
        	else{
        		s32ErrNo = getResultValue(nodeErr);
        	}
        }
        
        return s32ErrNo;
    }
    
    /**
     * Only the exact value T after the pipe yields true; F, any other text, a value without a
     * pipe, and a missing node all yield false.
     */
    public static boolean getResultBoolValue(Node node){
    	 boolean bRet = false;
    	 String strRet = getResult(node);
    	
    	 if (strRet != null){
    	    if (strRet.equals("T")){
    		    bRet = true;
    	     }
    	    else if (strRet.equals("F")){
    		    bRet = false;
    	    }
    	 }
    	
    	 return bRet;
    }
    
    /**
     * Splits on a comma or the pipe and reads the second field as the declared length:
     * "STR,32|abc" becomes STR, 32, abc and gives 32, and "STR,32|" with an empty value gives 32
     * as well. Other field counts give 0. The parse here is unguarded, so a non-numeric second
     * field throws NumberFormatException, and a null node throws NullPointerException.
     */
    public static int getResultStrLen(Node node){
    	 int s32StrLen = 0;
         Node nodeRet = node.getFirstChild();
         if (nodeRet != null){
         	String strRet = nodeRet.getNodeValue();
         	if (strRet != null){
    	    	String[] arrayRet = strRet.split(",|\\|");
    	    	if (arrayRet.length == 3 || arrayRet.length == 2){
    	    		s32StrLen = Integer.parseInt(arrayRet[1]);
    	    	}	
         	}
        }

    	return s32StrLen;
    	
    }
    
    /**
     * Returns the first field of a value that splits into two or three fields, such as "GBA" from
     * "GBA,32|..."; the name and message parsers use it to choose the character set for
     * hex-encoded text.
     */
    public static String getValueFormatType(Node node){
   	 	String strFormatType = null;
        Node nodeRet = node.getFirstChild();
        if (nodeRet != null){
        	String strRet = nodeRet.getNodeValue();
        	if (strRet != null){
   	    		String[] arrayRet = strRet.split(",|\\|");
   	    		if (arrayRet.length == 3 || arrayRet.length == 2){
   	    			strFormatType = arrayRet[0];
   	    		}
        	}
       }
   	
       return strFormatType;  
    }
    
    /**
     * Reads the second field as the minimum when the value splits into three or four fields on
     * commas and the pipe: "S32,0,99|5" gives 0 and "S32,1,8|" gives 1. Other field counts give 0,
     * and a non-numeric field throws NumberFormatException.
     */
    public static int getResultMinValue(Node node){
    	int s32MinVal = 0;
    	
    	Node nodeRet = node.getFirstChild();
    	if (nodeRet != null){
    	  	String strRet = nodeRet.getNodeValue();
    	  	if (strRet != null){
    	    	String[] arrayRet = strRet.split(",|\\|");
    	    	if (arrayRet.length == 4 || arrayRet.length == 3){
    	    		s32MinVal = Integer.parseInt(arrayRet[1]);
    	    	}
    	  	}
    	 }
    	 
    	 return s32MinVal;  
    }
    
    /**
     * Counterpart of getResultMinValue that reads the third field, so "S32,0,99|5" gives 99. With
     * three fields the third field is whatever follows the pipe, so "STR,20|1234" gives 1234.
     */
    public static int getResultMaxValue(Node node){
    	 int s32MaxVal = 0;
    	 
    	 Node nodeRet = node.getFirstChild();
   		 if (nodeRet != null){
         	String strRet = nodeRet.getNodeValue();
         	if (strRet != null){
   	    		String[] arrayRet = strRet.split(",|\\|");
   	    		if (arrayRet.length == 4 || arrayRet.length == 3){
   	    			s32MaxVal = Integer.parseInt(arrayRet[2]);
   	    		}
         	}
      	 }
   		 
         return s32MaxVal;  
    }
    
    /**
     * Uses an absolute path, so Root has to be the document element. Returns the tag name of
     * /Root/Push's first child, taken by position: whitespace text before that element would
     * report "#text", and a Push with no child throws NullPointerException.
     */
    public static String getThirdLabel(Document doc){
    	
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try  
        {  
             Node node=(Node) path.evaluate("/Root/Push" , doc, XPathConstants.NODE);  
             if (node != null){
            	 return node.getFirstChild().getNodeName();
             }
        }  
        catch(XPathExpressionException ex)  
        {  
      	 
        }
    	
    	return null;
    }
    
    /**
     * Same first-child rule for any second-level group passed in, such as Home or Host.
     */
    public static String getThirdLabel(Document doc, String strSecondLabel){
    	
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try  
        {  
             Node node=(Node) path.evaluate("/Root/" + strSecondLabel, doc, XPathConstants.NODE);  
             if (node != null){
            	 return node.getFirstChild().getNodeName();
             }
        }  
        catch(XPathExpressionException ex)  
        {  
      	 
        }
    	
    	return null;
    }
    
    /**
     * Fixed-path form for the Home group with the same positional first-child rule.
     */
    public static String getHomeThirdLabel(Document doc){
    	
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try  
        {  
             Node node=(Node) path.evaluate("/Root/Home", doc, XPathConstants.NODE);  
             if (node != null){
            	 return node.getFirstChild().getNodeName();
             }
        }  
        catch(XPathExpressionException ex)  
        {  
      	 
        }
    	
    	return null;
    }
    
    /**
     * Unlike the third-label getters, a Root with no child returns null here instead of throwing.
     */
    public static String getSecondLabel(Document doc){
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try{  
             Node node=(Node) path.evaluate("/Root" , doc, XPathConstants.NODE);  
             if (node != null && node.getFirstChild() != null){
            	 return node.getFirstChild().getNodeName();
             }
        }  
        catch(XPathExpressionException ex)  
        {  
      	 
        }
    	
    	return null;
    }
    
    /**
     * Fixed-path form for the Host group; a Host with no child throws NullPointerException.
     */
    public static String getHostThirdLabel(Document doc){
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try  {  
             Node node=(Node) path.evaluate("/Root/Host" , doc, XPathConstants.NODE);  
             if (node != null){
            	 return node.getFirstChild().getNodeName();
             }
        }  
        catch(XPathExpressionException ex)  
        {  
      	 
        }
    	
    	return null;
    }
    
    /**
     * Fixed-path form for the Plug group, with the same first-child rule as the other third-label
     * getters.
     */
    public static String getSmartSwitchThirdLabel(Document doc){
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try  {  
             Node node=(Node) path.evaluate("/Root/Plug" , doc, XPathConstants.NODE);  
             if (node != null){
            	 return node.getFirstChild().getNodeName();
             }
        }  
        catch(XPathExpressionException ex)  
        {  
      	 
        }
    	
    	return null;
    }
    
    /**
     * 区域列表 - 请求
     * @return
     */
    public static byte[] areaList(){
    	
    	// Builds Root/Home/AreaList with empty ListN and Err children. parseAreaListOld reads a
    	// reply that uses the ListN/List names, while parseAreaList expects Ln/L items.
    	try {
			Document doc = getDocument();
			
	    	// 请求
	    	setXmlNodeEmpty(doc, "/Root/Home/AreaList/ListN");
	    	
	    	setXmlNodeEmpty(doc, "/Root/Home/AreaList/Err");
	    	
	    	// "UTF8" is the Java alias for UTF-8, which every Java platform supports; the catch
	    	// and the null return handle only the checked exception that getBytes declares.
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    
    /**
     * 添加区域
     * @return
     */
    public static byte[] addArea(int s32Type, String strName, int s32Ch){
    	
    	// Type and VideoCh use S32,v,v|v, with minimum and maximum both equal to the value, so
    	// type 2 and channel 5 give S32,2,2|2 and S32,5,5|5. AreaNo and Status go out empty and
    	// are read back from the reply by getAddArea.
    	try {
			Document doc = getDocument();
			
			// 请求
			setXmlNodeEmpty(doc, "/Root/Home/AddArea/AreaNo");
			
			setXmlNodeValue(doc, "/Root/Home/AddArea/Type", "S32," + s32Type + "," + s32Type + "|" + s32Type);
			
			// The STR length is the byte count of strName in the platform default charset, not its
			// character count: "Hall" gives STR,4|Hall, while a name of two characters that take
			// three bytes each gives STR,6. A null strName throws NullPointerException.
			setXmlNodeValue(doc, "/Root/Home/AddArea/Name", "STR," + strName.getBytes().length + "|" + strName);
			
			setXmlNodeValue(doc, "/Root/Home/AddArea/VideoCh", "S32," + s32Ch + "," + s32Ch + "|" + s32Ch);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddArea/Status");
			
			setXmlNodeEmpty(doc, "/Root/Home/AddArea/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 设备列表 - 请求
     * @return
     */
    public static byte[] devList(){
    	
    	// Same shape as areaList for DevList. parseSmartDevList and parseDevListOld read the
    	// ListN/List form of the reply, while parseDevList reads the Ln/L form.
    	try {
			Document doc = getDocument();
			
	    	// 请求
	    	setXmlNodeEmpty(doc, "/Root/Home/DevList/ListN");
	    	
	    	setXmlNodeEmpty(doc, "/Root/Home/DevList/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 情景列表 - 请求
     * @return
     */
    public static byte[] SceneList(){
    	
    	// Requests the scene list under the element name ScenceList, the same spelling
    	// parseSceneList reads back, so the two names have to stay identical.
    	try {
			Document doc = getDocument();
			
	    	// 请求
	    	setXmlNodeEmpty(doc, "/Root/Home/ScenceList/ListN");
	    	
	    	setXmlNodeEmpty(doc, "/Root/Home/ScenceList/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 无线设备添加 
     * @param strWlId
     * @param s32Type
     * @param strName
     * @param s32AreaNo
     * @return
     */
    public static byte[] addRfDev(String strWlId, String s32Type, String strName, int s32AreaNo){
    	
    	// WlId always declares length 9 whatever strWlId holds, and Type is written verbatim, so
    	// the caller passes an already typed string for it.
    	try {
			Document doc = getDocument();
			
			// 请求
			setXmlNodeEmpty(doc, "/Root/Home/AddRfDev/DevNo");
			
			setXmlNodeValue(doc, "/Root/Home/AddRfDev/WlId", "STR,9|" + strWlId);
			
			setXmlNodeValue(doc, "/Root/Home/AddRfDev/Type", s32Type);
			
			setXmlNodeValue(doc, "/Root/Home/AddRfDev/Name", "STR," + strName.getBytes().length + "|" + strName);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddRfDev/Status");

			setXmlNodeValue(doc, "/Root/Home/AddRfDev/AreaNo", "S32," + s32AreaNo + "," + s32AreaNo + "|" + s32AreaNo);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddRfDev/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 添加情景
     * @param strName
     * @param s32Type
     * @param s32CtrlType
     * @return
     */
    public static byte[] addScene(String strName, int s32Type, int s32CtrlType){
    	
    	try {
			// ScenceNo and Err are empty placeholders; the scene number is taken from the reply
			// rather than sent.
			Document doc = getDocument();
			setXmlNodeEmpty(doc, "/Root/Home/AddScence/ScenceNo");
			
			setXmlNodeValue(doc, "/Root/Home/AddScence/Type", "S32," + s32Type + "," + s32Type + "|" + s32Type);
			
			setXmlNodeValue(doc, "/Root/Home/AddScence/Name", "STR," + strName.getBytes().length + "|" + strName);
			
			// ControlMode carries TYP,CONDITION| followed by the caller's integer.
			setXmlNodeValue(doc, "/Root/Home/AddScence/ControlMode", "TYP,CONDITION|" + s32CtrlType);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddScence/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 编辑情景
     * @param strName
     * @param s32Type
     * @param s32SceneNo
     * @return
     */
    public static byte[] editScene(String strName, int s32Type, int s32SceneNo){
    	
    	try {
			// Unlike addScene, ScenceNo carries the scene to change, and no ControlMode element is
			// sent.
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Home/EditScence/ScenceNo", "S32," + s32SceneNo + "," + s32SceneNo + "|" + s32SceneNo);
			
			setXmlNodeValue(doc, "/Root/Home/EditScence/Type", "S32," + s32Type + "," + s32Type + "|" + s32Type);
			
			setXmlNodeValue(doc, "/Root/Home/EditScence/Name", "STR," + strName.getBytes().length + "|" + strName);
			
			setXmlNodeEmpty(doc, "/Root/Home/EditScence/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 添加WIFI设备
     * @param s32Type
     * @param strName
     * @param strMac
     * @param s32AreaNo
     * @return
     */
    public static byte[] addHomeWifiDev(String s32Type, String strName, String strMac, int s32AreaNo){
    	
    	try {
			// Type and Name are left out entirely when null rather than sent empty; Type, when
			// given, is inserted as a ready-typed string.
			Document doc = getDocument();
			
			// 请求
			setXmlNodeEmpty(doc, "/Root/Home/AddWifiDev/DevNo");
			
			if (s32Type != null)
			    setXmlNodeValue(doc, "/Root/Home/AddWifiDev/Type", s32Type);

			if (strName != null)
				setXmlNodeValue(doc, "/Root/Home/AddWifiDev/Name", "STR," + strName.getBytes().length + "|" + strName);
			
			// Mac always declares length 17 whatever strMac holds.
			setXmlNodeValue(doc, "/Root/Home/AddWifiDev/Mac", "MAC,17|" + strMac);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddWifiDev/Status");
			
			setXmlNodeValue(doc, "/Root/Home/AddWifiDev/AreaNo", "S32," + s32AreaNo + "," + s32AreaNo + "|" + s32AreaNo);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddWifiDev/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 删除设备
     * @param s32DevNo
     * @return
     */
    public static byte[] deleteDev(int s32DevNo){
    	try {
			// Sends only the device number and an empty Err; the reply's Err can be read
			// generically with parseErrNo for Home and DelDev.
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Home/DelDev/DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
			
			setXmlNodeEmpty(doc, "/Root/Home/DelDev/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 删除区域
     * @param s32AreaNo
     * @return
     */
    public static byte[] deleteArea(int s32AreaNo){
    	try {
			// Same pattern as deleteDev for an area number under DelArea.
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Home/DelArea/AreaNo", "S32," + s32AreaNo + "," + s32AreaNo + "|" + s32AreaNo);
			
			setXmlNodeEmpty(doc, "/Root/Home/DelArea/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 删除情景
     * @param s32AreaNo 情景编号
     * @return
     */
    public static byte[] deleteScene(int s32AreaNo){
    	try {
			// Uses a fixed 0 to 65535 range in the type prefix instead of repeating the number, so
			// 7 becomes S32,0,65535|7.
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Home/DelScence/ScenceNo", "S32,0,65535|" + s32AreaNo);
			
			setXmlNodeEmpty(doc, "/Root/Home/DelScence/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    
    /**
     * 控制情景
     * @param s32SceneNo
     * @param s32Ctrl
     * @return
     */
    public static byte[] controlScene(int s32SceneNo, int s32Ctrl){
    	try {
			// The scene number uses the 0 to 65535 range; scene 3 with control 1 gives
			// S32,0,65535|3 and S32,0,2147483648|1.
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Home/CtrlScence/ScenceNo", "S32,0,65535|" + s32SceneNo);
			
			// The range 0 to 2147483648 is sent as literal text; only the value after the pipe
			// comes from the caller.
			setXmlNodeValue(doc, "/Root/Home/CtrlScence/Ctrl", "S32,0,2147483648|" + s32Ctrl);
			
			setXmlNodeEmpty(doc, "/Root/Home/CtrlScence/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Index is written before DevNo and Ctrl, and the elements appear in the message in that order
     * because each call appends to CtrlDev.
     */
    public static byte[] ctrlSmartDev(int s32DevNo, int s32Ctrl, int index){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Home/CtrlDev/Index", "S32,0,2147483648|" + index);
			
			setXmlNodeValue(doc, "/Root/Home/CtrlDev/DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
			
			setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "S32,0,2147483648|" + s32Ctrl);
			
			setXmlNodeEmpty(doc, "/Root/Home/CtrlDev/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Two-argument form that always sends Index 0.
     */
    public static byte[] ctrlSmartDev(int s32DevNo, int s32Ctrl){
    	return ctrlSmartDev(s32DevNo, s32Ctrl, 0);
    	
    }
    
    /**
     *  控制一个设备
     * @param s32DevNo 设备编号
     * @param s32Ctrl 0-开，1-关，2 -停
     * @return
     */
    public static byte[] ctrlDev(int s32DevNo, int s32Ctrl){
    	try {
			// Unlike ctrlSmartDev, the control is sent as an ENU value whose choices are listed in
			// the prefix.
			Document doc = getDocument();
			setXmlNodeValue(doc, "/Root/Home/CtrlDev/DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
			
			// 0, 1 and 2 select OPEN, CLOSE and STOP; any other number sends CtrlDev with DevNo
			// and Err but no Ctrl element at all.
			if (s32Ctrl == 0){
			  setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|OPEN");
			}
			else if (s32Ctrl == 1){
				setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|CLOSE");
			}
			else if (s32Ctrl == 2){
				setXmlNodeValue(doc, "/Root/Home/CtrlDev/Ctrl", "ENU,OPEN,CLOSE,STOP|STOP");
			}
			
			setXmlNodeEmpty(doc, "/Root/Home/CtrlDev/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Requests one device's action list: DevNo carries S32,0,65535|n, while ListN and Err are
     * empty placeholders.
     */
    public static byte[] getDevActList(int s32DevNo){
    	try {
			Document doc = getDocument();
			
	    	setXmlNodeValue(doc, "/Root/Home/GetDevActList/DevNo", "S32,0,65535|" + s32DevNo);
	    	
	    	setXmlNodeEmpty(doc, "/Root/Home/GetDevActList/ListN");
	    	
	    	setXmlNodeEmpty(doc, "/Root/Home/GetDevActList/Err");
	    	
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Same request shape under GetDevStatus for one device's status.
     */
    public static byte[] getDevStatus(int s32DevNo){
    	try {
			Document doc = getDocument();
			
	    	setXmlNodeValue(doc, "/Root/Home/GetDevStatus/DevNo", "S32,0,65535|" + s32DevNo);
	    	
	    	setXmlNodeEmpty(doc, "/Root/Home/GetDevStatus/ListN");
	    	
	    	setXmlNodeEmpty(doc, "/Root/Home/GetDevStatus/Err");
	    	
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    
    /**
     * 返回设备状态和动作列表
     * 动作列表：
     *    doc:Document;
     *    设备状态和动作列表一样，设备编号，子动作个数，子设备动作和状态
     * @param doc
     * @param strThirdLabel
     * @return
     */
    public static StructDeviceAction parseDeviceInfoList(Document doc, String strThirdLabel)
    {
    	// Returns null when the reply has no DevNo under the given command. Otherwise it fills in
    	// the device number, one action per Ln item and the raw Err text; for Ln=2 it reads L0 and
    	// L1, taking each item's Fun, DevActionNo, StatusInt and StatusStr.
    	StructDeviceAction stDeviceAction = new StructDeviceAction();
    	
 	    Node nodeDeviceNo = getNode(doc, "/Root/Home/" + strThirdLabel + "/DevNo");
	      
	    // Read before the null check, so a missing DevNo just gives 0 here and the object is then
	    // dropped.
	    int s32DevNo = getResultValue(nodeDeviceNo);
	    
	    if (nodeDeviceNo != null)
	    {
	        stDeviceAction.setmDevNo(s32DevNo);
		        
	        Node listN = getNode(doc, "/Root/Home/" + strThirdLabel + "/Ln");
		        
	    	if (listN != null){
	    		
	    		String strCount = getResult(listN);
	    		
				if (strCount != null){
				   // Ln is parsed with an unguarded Integer.parseInt, so a non-numeric count
				   // throws NumberFormatException out of this method; the same holds in the other
				   // list parsers that call Integer.parseInt on the count.
				   int s32Count = Integer.parseInt(strCount);// 个数
				    
				   s32Count = getListCount(s32Count, listN);
				   for(int i = 0; i < s32Count; i++){
				  	  NodeList nodeList = getNodeList(doc, "/Root/Home/" + strThirdLabel + "/L" + (i));
					  
					  String strFun = null;
					  String strStatus = null;
					  String strEndName = "";
					  // An item missing DevActionNo or StatusInt keeps -1, and one missing Fun or
					  // StatusStr keeps null; the end name is always empty.
					  int s32DevActNo = -1;
					  int s32StatusInt = -1;
					  
					  // Children are matched by name, so their order inside the item does not
					  // matter and text nodes between them are passed over.
					  for(int j = 0; j < nodeList.getLength(); j++){
						if (nodeList.item(j).getNodeName().equals("Fun")){
						   strFun = getResult(nodeList.item(j));
						}
						else if (nodeList.item(j).getNodeName().equals("DevActionNo")){
					       s32DevActNo = getResultValue(nodeList.item(j));
						}
						else if (nodeList.item(j).getNodeName().equals("StatusInt")){
						   s32StatusInt = getResultValue(nodeList.item(j));
						}
						else if (nodeList.item(j).getNodeName().equals("StatusStr")){
						   strStatus = getResult(nodeList.item(j));
						}
				      }
					  
					  stDeviceAction.addDeviceAction(s32DevNo, strFun, s32DevActNo, s32StatusInt, strStatus, strEndName);
					   
				  }
				}
	    	}
	        
	    	Node nodeErr = getNode(doc, "/Root/Home/" + strThirdLabel + "/Err");
	    	if (nodeErr != null){
	         	// Err is stored as the text after the pipe, for example "00", not as a number.
	         	stDeviceAction.setmErrNo(getResult(nodeErr));
	        }
	     }
	     else
	     {
	    	stDeviceAction = null;
	     }
	         
	     return stDeviceAction;	
    }
    
    /**
     * Home/AreaList/List0(1....)
     * 列表参数：
     * 参数名称      类弄
     * AreaNo      U16
     * Type        U8
     * Name        STR
     * VideoCh     U8
     * Status      U8
     * 
     * @return 返回结构体区域对象List。 Parse response result of AreaList
     */
    public static List<StructArea> parseAreaListOld(Document doc)
    {
        // Reads the older reply form, where the count is ListN and items are List0, List1, ….
        // AreaNo, Type, VideoCh and Status go through getResultValue and Name through getResult,
        // so any absent field keeps the StructArea default.
        List<StructArea> listArea = new ArrayList<StructArea>();
        
    	Node listN = getNode(doc, "/Root/Home/AreaList/ListN");
        
    	if (listN != null){
    		
    		String strCount = getResult(listN);
    		
			if (strCount != null){
			   int s32Count = Integer.parseInt(strCount);// 个数
			    
			   s32Count = getListCount(s32Count, listN);
			   for(int i = 0; i < s32Count; i++){
			  	  NodeList nodeList = getNodeList(doc, "/Root/Home/AreaList/List" + (i));
				  StructArea stArea = new StructArea();
				  
				  for(int j = 0; j < nodeList.getLength(); j++){
				      if (nodeList.item(j).getNodeName().equals("AreaNo")){
					      stArea.setAreaNo(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Type")){
				          stArea.setType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Name")){
				          stArea.setName(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("VideoCh")){
				          stArea.setVideoCh(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Status")){
				          stArea.setStatus(getResultValue(nodeList.item(j)));
				      }
				      
				  }
				  
				  // An area is appended even when none of its children matched, so the list length
				  // equals the bounded count.
				  listArea.add(stArea);
			  }
 		    
 		    
			}
    	}
        
        return listArea;
    }
    
    /**
     * Home/AreaList/L0(1....)
     * 列表参数：
     * 参数名称      类弄
     * AreaNo      U16
     * Type        U8
     * Name        STR
     * VideoCh     U8
     * Status      U8
     * 
     * @return 返回结构体区域对象List。 Parse response result of AreaList
     */
    public static List<StructArea> parseAreaList(Document doc)
    {
        // Same field mapping as parseAreaListOld but for the Ln/L0 naming; a reply that uses ListN
        // gives an empty list here, and a reply that uses Ln gives an empty list there.
        List<StructArea> listArea = new ArrayList<StructArea>();
        
    	Node listN = getNode(doc, "/Root/Home/AreaList/Ln");
        
    	if (listN != null){
    		
    		String strCount = getResult(listN);
    		
			if (strCount != null){
			   int s32Count = Integer.parseInt(strCount);// 个数
			    
			   s32Count = getListCount(s32Count, listN);
			   for(int i = 0; i < s32Count; i++){
			  	  NodeList nodeList = getNodeList(doc, "/Root/Home/AreaList/L" + (i));
				  StructArea stArea = new StructArea();
				  
				  for(int j = 0; j < nodeList.getLength(); j++){
				      if (nodeList.item(j).getNodeName().equals("AreaNo")){
					      stArea.setAreaNo(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Type")){
				          stArea.setType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Name")){
				          stArea.setName(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("VideoCh")){
				          stArea.setVideoCh(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Status")){
				          stArea.setStatus(getResultValue(nodeList.item(j)));
				      }
				      
				  }
				  
				  listArea.add(stArea);
			  }
 		    
 		    
			}
    	}
        
        return listArea;
    }
    
     
    /**
     * Home/ScenceList/L0(1....)
     * 列表参数：
     * 参数名称      类弄
     * ScenceNo       U16
     * Type           U8
     * Name           STR
     * ControlMode    U8
     * 
     * @return 返回结构体情景对象List。 Parse response result of ScenceList
     */
    public static List<StructScene> parseSceneList(Document doc)
    {
        // Maps each ScenceList item to StructScene: ScenceNo, Type and ControlMode as ints and
        // Name as the raw text after the pipe, with absent fields left at their defaults.
        List<StructScene> listScene = new ArrayList<StructScene>();
        
    	Node listN = getNode(doc, "/Root/Home/ScenceList/Ln");
        
    	if (listN != null){
    		
    		String strCount = getResult(listN);
    		
			if (strCount != null){
			   int s32Count = Integer.parseInt(strCount);// 个数
			    
			   s32Count = getListCount(s32Count, listN);
			   for(int i = 0; i < s32Count; i++){
			  	  NodeList nodeList = getNodeList(doc, "/Root/Home/ScenceList/L" + (i));
			  	  
				  StructScene stScene = new StructScene();
				  
				  for(int j = 0; j < nodeList.getLength(); j++){
				      if (nodeList.item(j).getNodeName().equals("ScenceNo")){
				    	  stScene.setScenceNo(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Type")){
				          stScene.setScenceType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Name")){
				          stScene.setScenceName(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("ControlMode")){
				          stScene.setScenceMode(getResultValue(nodeList.item(j)));
				      }
				      
				  }
				  
				  listScene.add(stScene);
			  }
 		    
 		    
			}
    	}
        
        return listScene;
    }
    
    /**
     * AddArea
     * 列表参数：
     * 参数名称      类弄
     * AreaNo         U16
     * Type           U8
     * Name           STR
     * VideoCh        U8
     * Status         U8
     * 
     * @return 返回添加的区域对象
     */
    public static StructArea getAddArea(Document doc)
    {
    	// Reads the AddArea reply field by field, leaving each missing field at the StructArea
    	// default. The object is returned even when every field is absent, so success has to be
    	// judged from the reply's Err separately.
    	StructArea stArea = new StructArea();
    	
        Node nodeAreaNo = getNode(doc, "/Root/Home/AddArea/AreaNo");
      	if (nodeAreaNo != null){
      		stArea.setAreaNo(getResultValue(nodeAreaNo));
      	}
      	
      	Node nodeType = getNode(doc, "/Root/Home/AddArea/Type");
      	if (nodeType != null){
  	 		stArea.setType(getResultValue(nodeType));
  		}
       
      	Node nodeName = getNode(doc, "/Root/Home/AddArea/Name");
      	if (nodeName != null){
  	 		stArea.setName(getResult(nodeName));
  		}
      	
      	Node nodeVideoCh = getNode(doc, "/Root/Home/AddArea/VideoCh");
      	if (nodeVideoCh != null){
  	 		stArea.setVideoCh(getResultValue(nodeVideoCh));
  		}
      	
      	Node nodeStatus = getNode(doc, "/Root/Home/AddArea/Status");
      	if (nodeStatus != null){
  	 		stArea.setStatus(getResultValue(nodeStatus));
  		}
        
        return stArea;
    }
    
    
    /**
     * Home/DevList/List0(1....)
     * 列表参数：
     * 参数名称      类弄
     * DevNo         U16
     * WlId          U16
     * Type          U8
     * Name          STR
     * Status        U8
     * AreaNo        U8
     * 
     * @return 返回结构体设备对象List。 Parse response result of DevList
     */
    public static List<StructDevice> parseDevListOld(Document doc)
    {
        // Older ListN/List form; here the device type comes from an element named Type, whereas
        // parseDevList reads DevType.
        List<StructDevice> listDevice = new ArrayList<StructDevice>();
        
    	Node listN = getNode(doc, "/Root/Home/DevList/ListN");
        
    	if (listN != null){
    		
    		String strCount = getResult(listN);
    		
			if (strCount != null){
			   int s32Count = Integer.parseInt(strCount);// 个数
			    
			   s32Count = getListCount(s32Count, listN);
			   for(int i = 0; i < s32Count; i++){
			  	  NodeList nodeList = getNodeList(doc, "/Root/Home/DevList/List" + (i));
				  StructDevice stDevice = new StructDevice();
				  
				  for(int j = 0; j < nodeList.getLength(); j++){
				      if (nodeList.item(j).getNodeName().equals("DevNo")){
				    	   stDevice.setDevNo(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("WlId")){
				    	   stDevice.setWlId(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Type")){
				    	   stDevice.setType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Name")){
				    	   stDevice.setName(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Status")){
				    	  stDevice.setStatus(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("AreaNo")){
				    	  stDevice.setAreaNo(getResultValue(nodeList.item(j)));
				      }
				  }
				  
				  listDevice.add(stDevice);
			  }
 		    
 		    
			}
    	}
        
        return listDevice;
    }
    
    /**
     * Home/DevList/L0(1....)
     * 列表参数：
     * 参数名称      类弄
     * DevNo        U16
     * Name         STR
     * CtlType      U8
     * AreaNo       U8
     * DevType      U8
     * DevSubType   U8
     * WlId         STR
     * Online       U8
     * Status       STR
     * EpN          U8
     *     Status0      U16
     * Sn           U8   子设备的状态个数   
     *     S0(1...)
     *         Fun          STR  功能名称
     *         StatusInt    U16  整型状态
     * 
     * @return 返回结构体设备对象List。 Parse response result of DevList
     */
    public static List<StructDevice> parseDevList(Document doc)
    {
        // Ln/L form with the richest field set: text fields through getResult, numbers through
        // getResultValue, and two kinds of nested status, EpN endpoints and Sn groups.
        List<StructDevice> listDevice = new ArrayList<StructDevice>();
        
    	Node listN = getNode(doc, "/Root/Home/DevList/Ln");
        
    	if (listN != null){
    		
    		String strCount = getResult(listN);
    		
			if (strCount != null){
			   int s32Count = Integer.parseInt(strCount);// 个数
			    
			   s32Count = getListCount(s32Count, listN);
			   for(int i = 0; i < s32Count; i++){
			  	  NodeList nodeList = getNodeList(doc, "/Root/Home/DevList/L" + (i));
				  StructDevice stDevice = new StructDevice();
				  
				  // Captured while the item's children are scanned so that Sn actions can carry
				  // the device number; if Sn comes before DevNo inside an item, those actions get
				  // 0.
				  int s32DevNo = 0;
				  
				  for(int j = 0; j < nodeList.getLength(); j++){
				      if (nodeList.item(j).getNodeName().equals("DevNo")){
				    	   s32DevNo = getResultValue(nodeList.item(j));
				    	   stDevice.setDevNo(s32DevNo);
				      }
				      else if (nodeList.item(j).getNodeName().equals("WlId")){
				    	   stDevice.setWlId(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("DevType")){
				    	   stDevice.setType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("DevSubType")){
				    	   stDevice.setSubType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Name")){
				    	   stDevice.setName(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("AreaNo")){
				    	  stDevice.setAreaNo(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("CtlType")){
				    	  stDevice.setCtrlType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Online")){
				    	  stDevice.setIsOnline(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Status")){
				    	  stDevice.setBitStatus(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("EpN")){
				    	  // EpN gives the number of endpoint leaves Status0, Status1, … stored
				    	  // directly under the same L item. The array has the bounded length, and
				    	  // a missing StatusN leaves 0 in its slot.
				    	  int s32StatusCount = getListCount(getResultValue(nodeList.item(j)), nodeList.item(j));
				    	  int[] satusArray = new int[s32StatusCount];
				    	  
				    	  for (int statusCnt = 0; statusCnt < s32StatusCount; statusCnt++){
				    		  Node nodeStatus = getNode(doc, "/Root/Home/DevList/L" + (i) + "/Status" + statusCnt);
				    		  if (nodeStatus != null){
				    			  int statusVal = getResultValue(nodeStatus);
				    			  satusArray[statusCnt] = statusVal;
				    		  }
				    		  
				    	  }
				    	  stDevice.setEndpointStatus(satusArray);
				      }
				      else if (nodeList.item(j).getNodeName().equals("Sn")){
				    	  // Sn counts sub-status groups S0, S1, … under the item; each group
				    	  // becomes one action holding its Fun and StatusInt.
				    	  int s32StatusCount = getResultValue(nodeList.item(j));
				    	  
				    	  StructDeviceAction stDeviceAction = new StructDeviceAction();
				    	  
				    	  s32StatusCount = getListCount(s32StatusCount, nodeList.item(j));
				    	  for (int statusCnt = 0; statusCnt < s32StatusCount; statusCnt++){
				    		  NodeList nodeListStatus = getNodeList(doc, "/Root/Home/DevList/L" + (i) + "/S" + statusCnt);
				    		  
				    		  int s32Status = 0;
				    		  String strFun = null;
				    		  
				    		  if (nodeListStatus != null && nodeListStatus.getLength() > 0){
				    			  for(int k = 0; k < nodeListStatus.getLength(); k++){
				    				  if (nodeListStatus.item(k).getNodeName().equals("Fun")){
				    					  strFun = getResult(nodeListStatus.item(k));
				    				  }
				    				  else if (nodeListStatus.item(k).getNodeName().equals("StatusInt")){
				    					  s32Status = getResultValue(nodeListStatus.item(k));
				    				  }
				    			  }
				    		  }
				    		  
				    		  // Action number 0 and empty status and end-name strings are used for
				    		  // every group; a missing group still adds an action with null Fun
				    		  // and status 0.
				    		  stDeviceAction.addDeviceAction(s32DevNo, strFun, 0, s32Status, "", "");
				    	  }
				    	  
				    	  stDevice.setDevStatus(stDeviceAction);
				      }
				  }
				  
				  listDevice.add(stDevice);
			  }
 		    
 		    
			}
    	}
        
        return listDevice;
    }
    
    /**
     * Home/DevList/ListN
     * 列表参数：
     * 参数名称 类弄        含义
     * DevNo    U16         设备编号   
     * WlId     U16         无线编号
     * Status   U32         设备状态
     * Name     STR
     * DevType  U8
     * SDevType U8         子类型
     * AreaNo   U8
     * CtlType  U8         控制类型
     * Online   U8
     * EpN      U8         终端个数
     *      Status0---StatusN   U8
     *      
	 *<List0>
	 *<DevNo>S16</DevNo>
	 *<Status>U32</Status>
	 *<DevType>U8</DevType>
	 *<SDevType>U8</SDevType>
	 *<Name>未知设备</Name>
	 *<AreaNo>0</AreaNo>
	 *<CtlType>U8</CtlType>
	 *<Online>U8</Online>
	 *<EpN>U8</EpN>
	 *<Status0>U8</Status0>
	 *....
	 *<StatusN>U8</StatusN>
	 *</List0>
     *      
     * @param doc
     * @return
     */
    public static List<StructDevice> parseSmartDevList(Document doc)
    {
        // Parses the ListN/List form with SDevType as the subtype and no Sn groups; EpN endpoints
        // are read as in parseDevList, but under List{i}.
        List<StructDevice> listDevice = new ArrayList<StructDevice>();
        
    	Node listN = getNode(doc, "/Root/Home/DevList/ListN");
        
    	if (listN != null){
    		
    		String strCount = getResult(listN);
    		
			if (strCount != null){
			   int s32Count = Integer.parseInt(strCount);// 个数
			    
			   s32Count = getListCount(s32Count, listN);
			   for(int i = 0; i < s32Count; i++){
			  	  NodeList nodeList = getNodeList(doc, "/Root/Home/DevList/List" + (i));
				  StructDevice stDevice = new StructDevice();
				  
				  for(int j = 0; j < nodeList.getLength(); j++){
				      if (nodeList.item(j).getNodeName().equals("DevNo")){
				    	   stDevice.setDevNo(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("WlId")){
				    	   stDevice.setWlId(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("DevType")){
				    	   stDevice.setType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("SDevType")){
				    	   stDevice.setSubType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Name")){
				    	   stDevice.setName(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("AreaNo")){
				    	  stDevice.setAreaNo(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("CtlType")){
				    	  stDevice.setCtrlType(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Online")){
				    	  stDevice.setIsOnline(getResultValue(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("Status")){
				    	  stDevice.setBitStatus(getResult(nodeList.item(j)));
				      }
				      else if (nodeList.item(j).getNodeName().equals("EpN")){
				    	  int s32StatusCount = getResultValue(nodeList.item(j));
				    	  
				    	  s32StatusCount = getListCount(s32StatusCount, nodeList.item(j));
				    	  int[] satusArray = new int[s32StatusCount];
				    	  
				    	  for (int statusCnt = 0; statusCnt < s32StatusCount; statusCnt++){
				    		  Node nodeStatus = getNode(doc, "/Root/Home/DevList/List" + (i) + "/Status" + statusCnt);
				    		  if (nodeStatus != null){
				    			  int statusVal = getResultValue(nodeStatus);
				    			  satusArray[statusCnt] = statusVal;
				    		  }
				    		  
				    	  }
				    	  stDevice.setEndpointStatus(satusArray);
				      }
				  }
				  
				  listDevice.add(stDevice);
			  }
 		    
 		    
			}
    	}
        
        return listDevice;
    }
    
    /**
     * AddRfDev
     * 列表参数：
     * 参数名称      类弄
     * DevNo         U16
     * WlId          STR
     * Type          U8
     * Name          STR
     * Status        U8
     * AreaNo        U8
     * 
     * @return 返回添加的设备对象
     */
    public static StructDevice getAddRfDev(Document doc)
    {
    	// Mirrors addRfDev: DevNo from the reply, WlId and Name as text, and Type, Status and
    	// AreaNo as ints, each left at its default when absent.
    	StructDevice stDevice = new StructDevice();
    	
        Node nodeDevNo = getNode(doc, "/Root/Home/AddRfDev/DevNo");
        if (nodeDevNo != null){
  	 		stDevice.setDevNo(getResultValue(nodeDevNo));
  		}
        
        Node nodeWlId = getNode(doc, "/Root/Home/AddRfDev/WlId");
      	if (nodeWlId != null){
      		stDevice.setWlId(getResult(nodeWlId));
      	}
      	
      	Node nodeType = getNode(doc, "/Root/Home/AddRfDev/Type");
      	if (nodeType != null){
  	 		stDevice.setType(getResultValue(nodeType));
  		}
      	
      	Node nodeName = getNode(doc, "/Root/Home/AddRfDev/Name");
      	if (nodeName != null){
  	 		stDevice.setName(getResult(nodeName));
  		}
      	
      	Node nodeStatus = getNode(doc, "/Root/Home/AddRfDev/Status");
      	if (nodeStatus != null){
  	 		stDevice.setStatus(getResultValue(nodeStatus));
  		}
      	
      	Node nodeAreaNo = getNode(doc, "/Root/Home/AddRfDev/AreaNo");
      	if (nodeAreaNo != null){
  	 		stDevice.setAreaNo(getResultValue(nodeAreaNo));
  		}

        return stDevice;
    }
    
    public static byte[] addWifiDev(String strDid, int s32Type, String strName, int s32AreaNo){
    	
    	
    	// Unlike addHomeWifiDev, Mac carries strDid with a length taken from its character count,
    	// and Type is built here as TYP,n,n|n from an int.
    	try {
			Document doc = getDocument();
			
			// 请求
			setXmlNodeEmpty(doc, "/Root/Home/AddWifiDev/DevNo");
			
			setXmlNodeValue(doc, "/Root/Home/AddWifiDev/Mac", "STR,"+strDid.length()+"|" + strDid);
			
			setXmlNodeValue(doc, "/Root/Home/AddWifiDev/Type", "TYP,"+s32Type+","+s32Type+ "|"+s32Type); 
			
			setXmlNodeValue(doc, "/Root/Home/AddWifiDev/Name", "STR," + strName.getBytes().length + "|" + strName);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddWifiDev/Status");

			setXmlNodeValue(doc, "/Root/Home/AddWifiDev/AreaNo", "S32," + s32AreaNo + "," + s32AreaNo + "|" + s32AreaNo);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddWifiDev/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Pos is always written as S32,1,1|position, and bEnable goes after BOL| unchanged;
     * getResultBoolValue treats only T as true when such values are read back.
     */
    public static byte[] setByway(int position, String bEnable){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Host/SetByWay/Pos", "S32,1,1|" + position);
			setXmlNodeValue(doc, "/Root/Host/SetByWay/En", "BOL|" + bEnable);
			setXmlNodeEmpty(doc, "/Root/Host/SetByWay/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Reads one page of the bypass list and decides whether another request is needed. With Total
     * 20 and Offset 0, Ln 8 gives 8 < 20, so it asks to continue from offset 8. At Offset 16, Ln 4
     * reaches 20, which is not below 20, so paging stops.
     */
    public static StructSettingByPassList parseByWayList(Document doc){
    	
    	StructSettingByPassList listByway = new StructSettingByPassList();
    	
    	// Stays 0 when the reply carries no Offset, so the page is treated as starting at the
    	// beginning.
    	int s32Offset = 0;
    	
        Node TotalN = getNode(doc , "/Root/Host/GetByWay/Total");
          
        if (TotalN != null){
        	listByway.setM_total(getResultValue(TotalN));
        }
        
        Node OffsetN = getNode(doc , "/Root/Host/GetByWay/Offset");
        
        if (OffsetN != null){
        	s32Offset = getResultValue(OffsetN);
        }
        
        Node listN = getNode(doc, "/Root/Host/GetByWay/Ln");
        
	    if (listN != null){
	    		
	    	String strCount = getResult(listN);
	    		
	    	if (strCount != null){
	    		int s32Count = Integer.parseInt(strCount);
	    		
	    		// Compared with the raw Ln value, before getListCount bounds it for the loop
	    		// below.
	    		if ((s32Count + s32Offset) < listByway.getM_total()){
	    			listByway.setM_bReqContinue(true);
	    			listByway.setM_bReqOffset(s32Offset + s32Count);
	    		}
	    		else{
	    			listByway.setM_bReqContinue(false);
	    		}
				    
				s32Count = getListCount(s32Count, listN);
				for(int i = 0; i < s32Count; i++){
					Node node = getNode(doc , "/Root/Host/GetByWay/L" + i);
					if (node != null){
						// Each L item holds a single typed number that is added to the list;
						// missing items are skipped, so the list can be shorter than Ln.
						int bypassVal = getResultValue(node);
						listByway.getM_list().add(bypassVal);
					}
				}
			}
		}
		
	    Node ErrN = getNode(doc , "/Root/Host/GetByWay/Err");
	      
	    if (ErrN != null){
	    	listByway.set_ErrNo(getResultValue(ErrN));
	    }
        
        return listByway;
    }
    
    /**
     * Records Err and the echoed position; when Err is missing the object keeps its defaults.
     */
    public static StructSettingPosSuccess parseSetBypassSuccess(Document doc){
    	
    	StructSettingPosSuccess stSettingPosSuccess = new StructSettingPosSuccess();
    	
        Node ErrN = getNode(doc , "/Root/Host/SetByWay/Err");
          
        if (ErrN != null){
        	stSettingPosSuccess.setErrNo(getResultValue(ErrN));
        	
        	// Success means getResultValue gives 0, which is also what Err text that is not
        	// numeric or lacks a pipe produces.
        	if (getResultValue(ErrN) == 0){
        		stSettingPosSuccess.setSetSuccess(true);
        	}
        	else{
        		stSettingPosSuccess.setSetSuccess(false);
        	}
        }
        
        Node PositonN = getNode(doc , "/Root/Host/SetByWay/Pos");
        
        if (PositonN != null){
        	stSettingPosSuccess.setPosition(getResultValue(PositonN));
        }
    	
        return stSettingPosSuccess;
    }
    
    
    /**
     * Loads the ordered leaf names from a string-array resource through
     * MaApplication.getContext(), so this overload needs that context to be available.
     */
    public static byte[] setSimplePara(String strSecondLabel, String strThirdLabel, 
    		HashMap<String, String> mapValue, int s32LabelArrayId){
    	
    	String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(s32LabelArrayId);
    	
    	return setSimplePara(strSecondLabel, strThirdLabel, mapValue, arrayLabel);

    }
    
    /**
     * Writes one leaf per label in array order. A label with a value in mapValue gets that text
     * verbatim, and any other label, or every label when mapValue is null, becomes an empty
     * element. Labels Pos and En with the map {En: "BOL|T"} give <Pos/><En>BOL|T</En><Err/>.
     */
    public static byte[] setSimplePara(String strSecondLabel, String strThirdLabel, 
    		HashMap<String, String> mapValue, String[] arrayLabel){
    	try {
    		Document doc = getDocument();
    		
    		for(int i = 0; i < arrayLabel.length; i++){
    			if (mapValue != null && mapValue.get(arrayLabel[i]) != null){
    				setXmlNodeValue(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayLabel[i], mapValue.get(arrayLabel[i]));
    			}
    			else{
    				setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayLabel[i]);
    			}
    		}
    		
    		setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
    		
    		return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
    		
    	} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Returns null when the command element is missing. Otherwise it combines a flat leaf map, any
     * Total/Offset/Ln list under the command, and the Err number.
     */
    public static StructMuxData parseMuxData(Document doc, String strSecondLabel, String strThirdLabel){
    	StructMuxData stData;
    	
    	Node listN = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel);
    	
    	if (listN != null){
    		stData = new StructMuxData();
    		
    		// parseThird ignores the labels passed in and reads the first child of the root's
    		// first child by position, so its map describes this command only when it is the first
    		// element under the first group.
    		HashMap<String, String> mapLabel = parseThird(doc);
    		if (mapLabel != null){
    			stData.setMapLabel(mapLabel);
    		}
    		
    		// 判断有无列表数据或者其它
    		StructMuxList stList = parseListDataThirdLabel(doc, strSecondLabel, strThirdLabel);
    		stData.setmListData(stList);
    		
    		// Err
    		Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
	    	if (nodeErr != null){
	    		// getErrNo turns "00" into 0 and text without exactly one pipe into -1.
	    		stData.setM_ErrNo(getErrNo(nodeErr));
	    	}

    	}
    	else{
    		stData = null;
    	}
    	
    	return stData;
    }
    
    /**
     * Returns null for any null argument. Otherwise Total and Offset are read as numbers, each
     * present L item's whole text is kept with its type prefix, such as "STR,3|abc", and Err is
     * kept as the text after the pipe.
     */
    public static StructMuxList parseListDataThirdLabel(Document doc, String strSecondLabel, String strThirdLabel){
    	
    	StructMuxList stData;
    	
    	if (doc == null || strSecondLabel == null || strThirdLabel == null){
    		return null;
    	}
    	
    	stData = new StructMuxList();
    	
    	// total
    	Node nodeTotal = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
    	if (nodeTotal != null){
    		stData.setTotal(getResultValue(nodeTotal));
    	}
    	
    	// offset
    	Node nodeOffset = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
    	if (nodeOffset != null){
    		stData.setOffset(getResultValue(nodeOffset));
    	}
    	
    	// ListN
    	Node nodeLn = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
    	
    	if (nodeLn != null){
    		int s32Count = getResultValue(nodeLn);
    		
    		s32Count = getListCount(s32Count, nodeLn);
    		for(int i = 0; i < s32Count; i++){
    			Node node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + i);
    			if (node != null){
    				String strNum = null;
    				if (node.getFirstChild() != null){
    					strNum = node.getFirstChild().getNodeValue();
    				}
    				// An item that exists but is empty adds null; an absent item adds nothing.
    				stData.getmListStringData().add(strNum);
    			}
    		}
    	}
    	
    	// Err
    	Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
    	if (nodeErr != null){
    		stData.setStrErrNum(getResult(nodeErr));
    	}
    	
    	return stData;
    }
    
    /**
     * Like parseListDataThirdLabel, but each L item is a group of leaves turned into a map from
     * leaf name to raw text; L0 holding Num and Name gives {Num: "S32,0,99|3", Name:
     * "STR,4|Hall"}.
     */
    public static StructMuxList parseListDataFourLabel(Document doc, String strSecondLabel, String strThirdLabel){
    	StructMuxList stData;
    	
    	if (doc == null || strSecondLabel == null || strThirdLabel == null){
    		return null;
    	}
    	
    	stData = new StructMuxList();
    	
    	// total
    	Node nodeTotal = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
    	if (nodeTotal != null){
    		stData.setTotal(getResultValue(nodeTotal));
    	}
    	
    	// offset
    	Node nodeOffset = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
    	if (nodeOffset != null){
    		stData.setOffset(getResultValue(nodeOffset));
    	}
    	
    	// ListN
    	Node nodeLn = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
    	
    	if (nodeLn != null){
    		int s32Count = getResultValue(nodeLn);
    		
    		s32Count = getListCount(s32Count, nodeLn);
    		for(int i = 0; i < s32Count; i++){
    			NodeList nodeList = getNodeList(doc,"/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + (i));
    			
    			if (nodeList != null){
    				HashMap<String, String> hashMap = new HashMap<String, String>();
    				for (int j = 0; j < nodeList.getLength(); j++) {
    					String strLabel = nodeList.item(j).getNodeName();
    					String strVal = null;
    					if (nodeList.item(j).getFirstChild() != null){
    						strVal = nodeList.item(j).getFirstChild().getNodeValue();
    					}
    					// Leaves with the same name overwrite earlier ones in the map, and
    					// whitespace text nodes add entries under "#text".
    					hashMap.put(strLabel, strVal);
    				}
    				stData.getmListMapLabelData().add(hashMap);
    			}
    		}
    	}
    	
    	// Err
    	Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
    	if (nodeErr != null){
    		stData.setStrErrNum(getResult(nodeErr));
    	}
    	
    	return stData;
    }
    
    /**
     * 设置中心通电话
     * @param strEnable 空不改， En     BOL 使能。
     * @param userId 空不改， Code    STR 主机在中心登记的用户号码。
     * @param callCnt 空不改， Cnt     U8  呼叫次数。
     * @return
     */
    public static byte[] SetCenterTel(String strEnable, String userId, String callCnt){
    	try {
			// Type is fixed to TYP,F|0, and En, Code and Cnt are copied verbatim when given, so
			// the caller supplies complete typed strings; a null argument leaves that element out
			// rather than sending it empty.
			Document doc = getDocument();
			setXmlNodeValue(doc, "/Root/Host/SetTel/Type", "TYP,F|0");
			
			if(strEnable!=null)
			{
				setXmlNodeValue(doc, "/Root/Host/SetTel/En", strEnable);//呼叫使能
			}
			
			if(userId!=null)
			{
				setXmlNodeValue(doc, "/Root/Host/SetTel/Code", userId);//用户码
			}
			
			if(callCnt!=null)
			{
				setXmlNodeValue(doc, "/Root/Host/SetTel/Cnt", callCnt);//呼叫次数
			}
			
			setXmlNodeEmpty(doc, "/Root/Host/SetTel/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 设置中心通号码列表
     * @param position
     * @param teLNum
     * @return
     */
    public static byte[] SetCenterTelNum(int position, String teLNum){
    	try {
			// TYP,L|1 selects the list form with Pos and Num; Num is copied verbatim, and Pos
			// always uses the S32,1,1 prefix.
			Document doc = getDocument();
			setXmlNodeValue(doc, "/Root/Host/SetTel/Type", "TYP,L|1");
			
			setXmlNodeValue(doc, "/Root/Host/SetTel/Pos", "S32,1,1|" + position);//位置，
			
			if (teLNum != null)
			  setXmlNodeValue(doc, "/Root/Host/SetTel/Num", teLNum);//电话号码
			
			setXmlNodeEmpty(doc, "/Root/Host/SetTel/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 获取电话列表 - 请求
     * @return
     */
    public static byte[] getPhone(int offSet){
    	try {
        	// Leaf names come from the GetPhoneLabel resource. The label named Offset carries
        	// S32,0,0|offSet and every other label is sent empty, so the offset appears at the
        	// position the resource gives it.
        	String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(R.array.GetPhoneLabel);
    		Document doc = getDocument();
    		
    		for(int i = 0; i < arrayLabel.length; i++){
    			if (arrayLabel[i].equals("Offset")){
    				setXmlNodeValue(doc, "/Root/Host/GetPhone/Offset", "S32,0,0|" + offSet);
    			}
 
    			else{
    				setXmlNodeEmpty(doc, "/Root/Host/GetPhone/" + arrayLabel[i]);
    			}
    		}
    		
    		// If the resource already lists Err, this call finds that element and adds nothing.
    		setXmlNodeEmpty(doc, "/Root/Host/GetPhone/Err");
    		
    		return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 获取中心通电话
     * 
     * Total    U8 列表项总数
     * Offset   U8 偏移
     * Ln       U8  列表当前项个数
     * L0(1....) 电话号码
     * RepeatCnt  U8   电话重拨次数
     */
    public static StructSettingPhone parseGetPhone(Document doc){
    	 // Stays null when the reply has no GetPhone element, so callers have to check for null
    	 // before using the result.
    	 StructSettingPhone stSettingPhone = null;
    	 int s32Offset = 0;
    	 
    	 Node listN = getNode(doc , "/Root/Host/GetPhone");
          
         if (listN != null){
        	stSettingPhone = new StructSettingPhone();
        	
        	Node Total = getNode(doc , "/Root/Host/GetPhone/Total");
        	if (Total != null){
        		stSettingPhone.setTotal(getResultValue(Total));
        	}
        	
        	Node Offset = getNode(doc , "/Root/Host/GetPhone/Offset");
        	if (Offset != null){
        		s32Offset = getResultValue(Offset);
        		stSettingPhone.setOffset(s32Offset);
        	}
        	
        	Node Ln = getNode(doc , "/Root/Host/GetPhone/Ln");
        	if (Ln != null){
        		int s32Count = getResultValue(Ln);
        		 
        		// When more entries remain, Offset is overwritten with the start of the next page:
        		// Total 10, Offset 0 and Ln 4 store Offset 4 and continue true. Otherwise Offset
        		// keeps the reply's own value.
        		if ((s32Count + s32Offset) < stSettingPhone.getTotal()){
        			stSettingPhone.setM_bReqContinue(true);
        			stSettingPhone.setOffset(s32Offset + s32Count);
        		}
        		else{
        			stSettingPhone.setM_bReqContinue(false);
        		}
        		 
        		s32Count = getListCount(s32Count, Ln);
        		for (int i = 0; i < s32Count; i++){
        			Node node = getNode(doc , "/Root/Host/GetPhone/L" + i);
        			// getResult(null) returns null, so a missing item still adds a null entry and
        			// the list keeps one slot per bounded count.
        			stSettingPhone.getList().add(getResult(node));
        			// The maximum length is taken from each present item in turn, so the last
        			// present item's value stands.
        			if (node != null){
        				stSettingPhone.setPhoneMaxLen(getResultMaxValue(node));
        			}
        		}
        	}
        	
        	Node nodeCnt = getNode(doc , "/Root/Host/GetPhone/RepeatCnt");
        	if (nodeCnt != null){
        		stSettingPhone.setRepeatCall(getResultValue(nodeCnt));
        		// RepeatCnt gives both the current retry count and its allowed range from the
        		// prefix; S32,1,15|3 gives 3, 1 and 15.
        		stSettingPhone.setRepeatMinVal(getResultMinValue(nodeCnt));
        		stSettingPhone.setRepeatMaxVal(getResultMaxValue(nodeCnt));
        	}
        	
        	Node nodeErr = getNode(doc , "/Root/Host/GetPhone/Err");
        	if (nodeErr != null){
        		stSettingPhone.setErrNo(getResultValue(nodeErr));
        	}
         }
    	

    	return stSettingPhone;
    }
    
    /**
     * 配置通道电话
     * @param pos
     * @param telNum
     * @return
     */
    public static byte[] SetPhoneTypeList(int pos, String telNum){
    	try {
    		Document doc = getDocument();
			// Same list form as SetCenterTelNum but under SetPhone, where Num is wrapped here as
			// STR,len|number using the character count.
			setXmlNodeValue(doc, "/Root/Host/SetPhone/Type", "TYP,L|1");
			
			setXmlNodeValue(doc, "/Root/Host/SetPhone/Pos", "S32,1,1|" + pos);//位置，
			
			if (telNum != null)
			  setXmlNodeValue(doc, "/Root/Host/SetPhone/Num", "STR,"+telNum.length()+"|" + telNum);//电话号码
			
			setXmlNodeEmpty(doc, "/Root/Host/SetPhone/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 设置中心电话重拨
     * @param repeatCallCnt
     * @return
     */
    public static byte[] SetPhoneTypeF(int repeatCallCnt){
    	try {
    		Document doc = getDocument();
			// TYP,F|0 selects the fixed settings, which carry only RepeatCnt with the S32,1,1
			// prefix.
			setXmlNodeValue(doc, "/Root/Host/SetPhone/Type", "TYP,F|0");
			
			setXmlNodeValue(doc, "/Root/Host/SetPhone/RepeatCnt", "S32,1,1|" + repeatCallCnt);//重拨次数
			
			setXmlNodeEmpty(doc, "/Root/Host/SetPhone/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * 设置成功了吗
     * @param doc
     * @return
     */
    public static boolean parseSetPhoneSuccess(Document doc){
    	// True only when Err exists and getResultValue gives 0, which non-numeric Err text also
    	// produces.
    	Node ErrN = getNode(doc, "/Root/Host/SetPhone/Err");
        
    	if (ErrN != null){
    		if (getResultValue(ErrN) == 0){
    			return true;
    		}
    		
    	}
    	
    	return false;

    }
    
    /**
     * 列表解析
     * @param doc
     * @param strThirdNodeName
     * @return
     */
    public static StructSettingWireless parseWireless(Document doc, String strThirdNodeName, boolean bWifiSwitchScan){
       // Returns null for a null command name or for a reply with no such command under Host.
       StructSettingWireless stSettingWireless = null;
       
	   int s32Offset = 0;
		
       if (strThirdNodeName == null){
    	   return null;
       }
       
	   Node listN = getNode(doc , "/Root/Host/" + strThirdNodeName);
	   
	   if (listN != null){
		   stSettingWireless = new StructSettingWireless();
		   
		   Node Total = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Total");
	       if (Total != null){
	       	  stSettingWireless.setTotal(getResultValue(Total));
	       }
	       	
	       Node Offset = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Offset");
	       if (Offset != null){
	       	  s32Offset = getResultValue(Offset);
	       	  stSettingWireless.setOffset(s32Offset);
	       }
	       	
	       Node Ln = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Ln");
	       	
	       if (Ln != null){
	       	    int s32Count = getResultValue(Ln);
	       		 
	       		if ((s32Count + s32Offset) < stSettingWireless.getTotal()){
	       		    stSettingWireless.setM_bReqContinue(true);
	       			stSettingWireless.setOffset(s32Offset + s32Count);
	       		}
	       		else{
	       			stSettingWireless.setM_bReqContinue(false);
	       		}
	       		 
	       		s32Count = getListCount(s32Count, Ln);
	       		for (int i = 0; i < s32Count; i++){
	       			// Two item layouts are handled. By default each L item is one typed value,
	       			// kept together with its length bounds. When bWifiSwitchScan is set, each L
	       			// item groups Num and Mac leaves and becomes one switch entry.
	       			if (!bWifiSwitchScan){
	       			   Node node = getNode(doc , "/Root/Host/" + strThirdNodeName + "/L" + i);
	       			   if (node != null){
		       			   stSettingWireless.getList().add(getResult(node));
		       			   // The bounds are taken from each present item in turn, so after the
		       			   // loop they hold the last item's values.
		       			   stSettingWireless.setM_numMaxLen(getResultMaxValue(node));
		       			   stSettingWireless.setM_numMinLen(getResultMinValue(node));
	       			   }
	       			}
	       			else{
	       				NodeList nodeList = getNodeList(doc , "/Root/Host/" + strThirdNodeName + "/L" + i);
	       				if (nodeList != null){
	       					int s32Num = 0;
	       					String strAddr = null;
	       					
	       					for (int j = 0; j < nodeList.getLength(); j++){
	       						if (nodeList.item(j).getNodeName().equals("Num")){
	       							s32Num = getResultValue(nodeList.item(j));
	       						}
	       						else if (nodeList.item(j).getNodeName().equals("Mac")){
	       							strAddr = getResult(nodeList.item(j));
	       						}
	       					}
	       					
	       					// A group lacking Num gets 0, and one lacking Mac gets a null address.
	       					stSettingWireless.addWifiSwitch(strAddr, s32Num);

	       				}
	       				
	       		    }
	       		}
	       }
	       
	       Node nodeErr = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Err");
	       if (nodeErr != null){
	    	  stSettingWireless.setErrNo(getResultValue(nodeErr));
	       }
	   }
		
       return stSettingWireless;
    }
    

    /**
     * 获取插座信息
     * @param doc
     * @return
     */
    public static StructSettingSmart parseGetSwitchInfo(Document doc){
    		// Returns null without a GetSwitchInfo element; each page item becomes one switch
    		// built from its Name, Status, Open, Close and Num leaves.
    		StructSettingSmart stSmartSwitch = null;
    		int s32Offset = 0;
    		   
    	   Node listN = getNode(doc , "/Root/Host/GetSwitchInfo");
    	   
    	   if (listN != null){
    		   stSmartSwitch = new StructSettingSmart();
    		   
    		   Node Total = getNode(doc , "/Root/Host/GetSwitchInfo/Total");
    	       if (Total != null){
    	    	  stSmartSwitch.setTotal(getResultValue(Total));
    	       }
    	       	
    	       Node Offset = getNode(doc , "/Root/Host/GetSwitchInfo/Offset");
    	       if (Offset != null){
    	       	  s32Offset = getResultValue(Offset);
    	       	  stSmartSwitch.setOffset(s32Offset);
    	       }
    	       	
    	       Node Ln = getNode(doc , "/Root/Host/GetSwitchInfo/Ln");
    	       	
    	       if (Ln != null){
    	       	    int s32Count = getResultValue(Ln);
    	       		    	       		 
    	       		// The extra non-negative check also stops paging when the sum is negative;
    	       		// Total 12, Offset 8 and Ln 4 reach 12, so continue is false.
    	       		if ((s32Count + s32Offset) >= 0 && (s32Count + s32Offset) < stSmartSwitch.getTotal()){
    	       			stSmartSwitch.setM_bReqContinue(true);
    	       			stSmartSwitch.setOffset(s32Offset + s32Count);
    	       		}
    	       		else{
    	       			stSmartSwitch.setM_bReqContinue(false);
    	       		}
    	       		s32Count = getListCount(s32Count, Ln);
    	       		 
    	       		for (int i = 0; i < s32Count; i++){
    	       			
    	       			// 要一个个节点去解
    	       			String strName = null;
    	       			int s32Status = 0;
    	       			int s32Num = 0;
    	       			String strOpenTime = null;
    	       			String strCloseTime = null;

    	       			NodeList nodeList = getNodeList(doc, "/Root/Host/GetSwitchInfo/L"+ i);
    					if (nodeList != null){
    	       			
    	       			for (int j = 0; j < nodeList.getLength(); j++){
    	       				if (nodeList.item(j).getNodeName().equals("Name")){
    	       					String strValue = getResult(nodeList.item(j));
    	    					
    	       					// Name also supplies the maximum name length from its STR prefix,
    	       					// overwritten by each item in turn.
    	       					stSmartSwitch.setNameMaxLen(getResultStrLen(nodeList.item(j)));
    	    					
    	       					String strType = getValueFormatType(nodeList.item(j));
    	    					
    	       					if (strValue != null){
    	       				  	    // Names arrive as hex text and the prefix picks the decoding:
    	       				  	    // GBA decodes as GB2312 and records GBK as the format, UTF
    	       				  	    // decodes as UTF-8 and records UTF-8, and any other or missing
    	       				  	    // prefix falls back to GB2312 with GBK recorded.
    	       				  	    if (strType != null && strType.equals("GBA")){
    	       					        strName = StringUtil.HexStringToFormatCode(strValue, "GB2312");
    	       					        stSmartSwitch.setCodeFormat("GBK");
    	       				        }
    	       				        else if (strType != null && strType.equals("UTF")){
    	       							strName = StringUtil.HexStringToFormatCode(strValue, "UTF-8");     
    	       							stSmartSwitch.setCodeFormat("UTF-8");
    	       				        }
    	       				        else{
    	       					        strName = StringUtil.HexStringToFormatCode(strValue, "GB2312");  
    	       					        stSmartSwitch.setCodeFormat("GBK");
    	       				        }
    	       				     }
    	       				     else{
    	       				    	// A Name with no value after the pipe becomes an empty string,
    	       				    	// not null.
    	       				    	strName = "";
    	       				     }
    	    					     
    	       			    }
    	       			    else if (nodeList.item(j).getNodeName().equals("Status")){
    	       					s32Status = getResultValue(nodeList.item(j));
    	       			    }
    	       			    else if (nodeList.item(j).getNodeName().equals("Open")){
    	       					strOpenTime = getResult(nodeList.item(j));
    	       			    }
    	       			    else if (nodeList.item(j).getNodeName().equals("Close")){
    	       			    	strCloseTime = getResult(nodeList.item(j));
    	       			    }
    	       			    else if (nodeList.item(j).getNodeName().equals("Num")){
    	       			    	s32Num = getResultValue(nodeList.item(j));
    	       			    }
    	       		    }
    	       			
    	       		    // Each L item adds one switch, with fields missing from the item left at 0
    	       		    // or null.
    	       		    stSmartSwitch.addSwitch(s32Num, strName, s32Status, strOpenTime, strCloseTime);
    	       	    }
    	       	}
    	    }
    	       
    	    Node nodeErr = getNode(doc , "/Root/Host/GetSwitchInfo/Err");
    	       if (nodeErr != null){
    	    	  stSmartSwitch.setErrNum(getErrNo(nodeErr));
    	       }
    	    }
    		
           return stSmartSwitch;
        }
    
    /**
     * Returns null without building anything when strPathLabel is null; otherwise writes Pos, an
     * optional Code as STR,len|code, and Err under that Host command.
     */
    public static byte[] SetWireless(String strPathLabel, int pos, String strCode){
    	try {
			Document doc = getDocument();
			
			if (strPathLabel != null)
			{
				// pos
				setXmlNodeValue(doc, "/Root/Host/" + strPathLabel + "/Pos" 
						, "S32,1,1|" + pos);
		    	// code
				if (strCode != null){
				   setXmlNodeValue(doc, "/Root/Host/" + strPathLabel + "/Code" 
						, "STR," + strCode.length() + "|" + strCode);
				}
				setXmlNodeEmpty(doc, "/Root/Host/" + strPathLabel + "/Err");
				
	    	   return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Same success rule as parseSetPhoneSuccess, for any Host command: Err present and reading as
     * 0.
     */
    public static boolean parseSetSuccess(Document doc, String strThirdNodeName){
    	 boolean bSuccess = false;
    	 
    	 Node ErrN = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Err");
         
     	if (ErrN != null){
     		if (getResultValue(ErrN) == 0){
     			bSuccess = true;
     		}
     	}
    	
    	return bSuccess;
    }
    
    /**
     * Builds a paged list request with Total, Ln and Err empty and Offset set to S32,0,0|offSet;
     * the parsers store the next offset as the reply's Offset plus Ln, the value to pass here for
     * the following page.
     */
    public static byte[] getList(int offSet, String strThirdNodeName){
    	try {
    		Document doc = getDocument();
    		
    		// total
    		setXmlNodeEmpty(doc, "/Root/Host/" + strThirdNodeName + "/Total");
    		
    		// offset
        	setXmlNodeValue(doc, "/Root/Host/" + strThirdNodeName + "/Offset", "S32,0,0|" + offSet);
    		
        	// N
        	setXmlNodeEmpty(doc, "/Root/Host/" + strThirdNodeName + "/Ln");
        	
        	// Err
        	setXmlNodeEmpty(doc, "/Root/Host/" + strThirdNodeName + "/Err");

    	    return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");			

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    	return null;
    }
    
    /**
     * Generic paged request for any group and command, with extra empty leaves named by a
     * string-array resource.
     */
    public static byte[] getList(int offSet, String strSecondLabel, String strThirdLabel, int s32LabelArrayId){
    	
    	try {
    		Document doc = getDocument();
    		
			// 获取对应标签
    		String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(s32LabelArrayId);
		    // The resource labels are created first. If they include Offset, that element already
		    // exists when the offset is set below and receives no value, because setXmlNodeValue
		    // leaves existing elements unfilled.
		    for(int i = 0; i < arrayLabel.length; i++){
		    	setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" 
		    	  + arrayLabel[i]);
		    }
    		
    		// total
    		setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
    		
    		// offset
        	setXmlNodeValue(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset", "S32,0,0|" + offSet);
    		
        	// N
        	setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
        	
        	// Err
        	setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
        	
    	    return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");			

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    	return null;
    }
    
    /**
     * Builds a list of leaf maps from a Host command reply, with Total and Offset as ints and Err
     * as raw text.
     */
    public static StructMutilList parseMultilList(Document doc, String strThirdLabel){
    	StructMutilList stList = new StructMutilList();
    	List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();
    	
        Node nodeTotal = getNode(doc, "/Root/Host/" + strThirdLabel + "/Total");
        if (nodeTotal != null){
      	   stList.setTotal(getResultValue(nodeTotal));
        }
      
        Node nodeOffset = getNode(doc, "/Root/Host/" + strThirdLabel + "/Offset");
        if (nodeOffset != null){
        	stList.setOffset(getResultValue(nodeOffset));
        }
        
        Node listN = getNode(doc, "/Root/Host/" + strThirdLabel + "/Ln");
        if (listN != null){
        	int s32Count = getResultValue(listN);

        	// setList is called only when Ln exists, so without Ln the result keeps whatever list
        	// StructMutilList starts with.
        	s32Count = getListCount(s32Count, listN);
        	for(int i = 0; i < s32Count; i++){
        		NodeList nodeList = getNodeList(doc, "/Root/Host/" + strThirdLabel + "/L" + i);
        		
        		// parseNodeList needs a non-null list, so an L item missing from the reply throws
        		// NullPointerException here.
        		HashMap<String, String> mapLabel = parseNodeList(nodeList);
        		
        		listZone.add(mapLabel);
        	}
        	
        	stList.setList(listZone);
        }
        
        Node nodeErr = getNode(doc, "/Root/Host/" + strThirdLabel + "/Err");
        if (nodeErr != null){
        	stList.setErrNo(getResult(nodeErr));
        }
    	
    	return stList;
    }
    
    /**
     * A null or empty command name returns null before any lookup; otherwise it reads a paged list
     * of plain text entries.
     */
    public static StructSettingListString parseGetListType(Document doc, String strThirdNodeName){
    	StructSettingListString stSettingListString = null;
    	
        int s32Offset = 0;
    	
        if (strThirdNodeName == null || strThirdNodeName.length() == 0)
        	return stSettingListString;
           
     	Node listN = getNode(doc , "/Root/Host/" + strThirdNodeName);
       
        if (listN != null){
     	   stSettingListString = new StructSettingListString();
     	   
     	   Node Total = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Total");
     	   if (Total != null){
     		  stSettingListString.setTotal(getResultValue(Total));
     	   }
     	
     	   Node Offset = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Offset");
     	   if (Offset != null){
     		  s32Offset = getResultValue(Offset);
     	      stSettingListString.setOffset(s32Offset);
     	   }
     	
     	   Node Ln = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Ln");
     	   	
     	   if (Ln != null){
     		    int s32Count = getResultValue(Ln);
     		    
     		    if ((s32Count + s32Offset) < stSettingListString.getTotal()){
     			    stSettingListString.setM_bReqContinue(true);
     			    stSettingListString.setOffset(s32Offset + s32Count);
     		    }
     		    else{
     			   stSettingListString.setM_bReqContinue(false);
     		    }
     		 
     		 
     		    // Paging is decided from the raw count above, and only the loop uses the bounded
     		    // count.
     		    s32Count = getListCount(s32Count, Ln);
     		    for (int i = 0; i < s32Count; i++){
     		    	Node node = getNode(doc , "/Root/Host/" + strThirdNodeName + "/L" + i);
     			    // Each entry is the text after the pipe, or null when the item is missing or
     			    // has no two-part value.
     			    String strContent = getResult(node);
     			    stSettingListString.getM_list().add(strContent);
     		    }
     		    
     	   }
     	
     	   Node nodeErr = getNode(doc , "/Root/Host/" + strThirdNodeName + "/Err");
       	   if (nodeErr != null){
       		  stSettingListString.setErrNum(getErrNo(nodeErr));
       	   }

        }
     	
     	return stSettingListString;
    }
    
 
    /**
     * 有线(无线)设备添加 
     * @param strWlId
     * @param s32Type
     * @param strName
     * @param s32AreaNo
     * @return
     */
    public static byte[] addDev(String strWlId, int s32Type, String strName, int s32AreaNo){
    	
    	try {
			// Same message shape as addRfDev under AddDev, except that Type is built from an int
			// as S32,n,n|n.
			Document doc = getDocument();
			
			// 请求
			setXmlNodeEmpty(doc, "/Root/Home/AddDev/DevNo");
			
			setXmlNodeValue(doc, "/Root/Home/AddDev/WlId", "STR,9|" + strWlId);
			
			setXmlNodeValue(doc, "/Root/Home/AddDev/Type", "S32," + s32Type + "," + s32Type + "|" + s32Type);
			
			setXmlNodeValue(doc, "/Root/Home/AddDev/Name", "STR," + strName.getBytes().length + "|" + strName);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddDev/Status");

			setXmlNodeValue(doc, "/Root/Home/AddDev/AreaNo", "S32," + s32AreaNo + "," + s32AreaNo + "|" + s32AreaNo);
			
			setXmlNodeEmpty(doc, "/Root/Home/AddDev/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Mirrors addDev the way getAddRfDev mirrors addRfDev, reading each field only when present.
     */
    public static StructDevice getAddDev(Document doc)
    {
    	StructDevice stDevice = new StructDevice();
    	
        Node nodeDevNo = getNode(doc, "/Root/Home/AddDev/DevNo");
        if (nodeDevNo != null){
  	 		stDevice.setDevNo(getResultValue(nodeDevNo));
  		}
        
        Node nodeWlId = getNode(doc, "/Root/Home/AddDev/WlId");
      	if (nodeWlId != null){
      		stDevice.setWlId(getResult(nodeWlId));
      	}
      	
      	Node nodeType = getNode(doc, "/Root/Home/AddDev/Type");
      	if (nodeType != null){
  	 		stDevice.setType(getResultValue(nodeType));
  		}
      	
      	Node nodeName = getNode(doc, "/Root/Home/AddDev/Name");
      	if (nodeName != null){
  	 		stDevice.setName(getResult(nodeName));
  		}
      	
      	Node nodeStatus = getNode(doc, "/Root/Home/AddDev/Status");
      	if (nodeStatus != null){
  	 		stDevice.setStatus(getResultValue(nodeStatus));
  		}
      	
      	Node nodeAreaNo = getNode(doc, "/Root/Home/AddDev/AreaNo");
      	if (nodeAreaNo != null){
  	 		stDevice.setAreaNo(getResultValue(nodeAreaNo));
  		}

        return stDevice;
    }
    
    /**
     * 主机添加的防区列表解析
     * @param doc
     * @return
     */
    public static StructSettingZoneArea parseGetZone(Document doc){
       // Returns null without a GetZone element; each page item becomes one zone with a computed
       // number, Type, Voice and a decoded Name.
       StructSettingZoneArea stSettingZoneArea = null;
       
	   int s32Offset = 0;
       
	   Node listN = getNode(doc , "/Root/Host/GetZone");
	   
	   if (listN != null){
		   stSettingZoneArea = new StructSettingZoneArea();
		   
		   Node Total = getNode(doc , "/Root/Host/GetZone/Total");
	       if (Total != null){
	       	  stSettingZoneArea.setTotal(getResultValue(Total));
	       }
	       	
	       Node Offset = getNode(doc , "/Root/Host/GetZone/Offset");
	       if (Offset != null){
	       	  s32Offset = getResultValue(Offset);
	       	  stSettingZoneArea.setOffset(s32Offset);
	       }
	       	
	       Node Ln = getNode(doc , "/Root/Host/GetZone/Ln");
	       	
	       if (Ln != null){
	       	    int s32Count = getResultValue(Ln);
	       		 
	       		if ((s32Count + s32Offset) < stSettingZoneArea.getTotal()){
	       		    stSettingZoneArea.setM_bReqContinue(true);
	       			stSettingZoneArea.setOffset(s32Offset + s32Count);
	       		}
	       		else{
	       			stSettingZoneArea.setM_bReqContinue(false);
	       		}
	       		s32Count = getListCount(s32Count, Ln);
	       		 
	       		for (int i = 0; i < s32Count; i++){
	       			// 要一个个节点去解
	       			int s32Id = 0;
	       			String strName = null;
	       			int s32AreaType = 0;
       				int s32AlarmVoice = 0;

	       			NodeList nodeList = getNodeList(doc, "/Root/Host/GetZone/L"+ i);
       			    for (int j = 0; j < nodeList.getLength(); j++){
       				    // The zone number is the absolute 1-based position, so Offset 16 and item
       				    // index 0 give zone 17. It is set inside the leaf loop, so an item with no
       				    // child nodes keeps 0.
       				    s32Id = s32Offset + i + 1;
       				    if (nodeList.item(j).getNodeName().equals("Type")){
       				    	s32AreaType =  getResultValue(nodeList.item(j));
       				    }
       				    else if (nodeList.item(j).getNodeName().equals("Voice")){
       					    s32AlarmVoice = getResultValue(nodeList.item(j));
       				    }
       				    else if (nodeList.item(j).getNodeName().equals("Name")){
       					    String strValue = getResult(nodeList.item(j));
       					
       					    stSettingZoneArea.setM_nameMaxLen(getResultStrLen(nodeList.item(j)));
       					    String strType = getValueFormatType(nodeList.item(j));
       					
       					    // Decoding follows the same GBA, UTF and fallback rule as the switch
       					    // names, but a Name with no value stays null here rather than becoming
       					    // an empty string.
       					    if (strValue != null){
       				  	        if (strType != null && strType.equals("GBA")){
       					            strName = StringUtil.HexStringToFormatCode(strValue, "GB2312");
       					            stSettingZoneArea.setCodeFormat("GBK");
       				            }
       				            else if (strType != null && strType.equals("UTF")){
       					    	   strName = StringUtil.HexStringToFormatCode(strValue, "UTF-8");    
       					    	   stSettingZoneArea.setCodeFormat("UTF-8");
       				            }
       				            else{
       					           strName = StringUtil.HexStringToFormatCode(strValue, "GB2312");  
       					           stSettingZoneArea.setCodeFormat("GBK");
       				            }
       				        }
       				        else{
       				    	   strName = null;
       				        }
       					     
       				    }
       			    }
       			
       				stSettingZoneArea.addZoneArea(s32Id, s32AreaType, s32AlarmVoice, strName);	

	       		}
	       }
	    
	       Node nodeErr = getNode(doc , "/Root/Host/GetZone/Err");
	       if (nodeErr != null){
	    	  stSettingZoneArea.setErrNum(getErrNo(nodeErr));
	       }
	    }
        return stSettingZoneArea;
     }
    
    /**
     * Type and Voice both use the prefix TYP,NONE,| before the number; Name is sent only when both
     * the name and its format are given.
     */
    public static byte[] SetZoneArea(int pos, int areaType, int alarmVoice, String strAreaName, String strCodeFormat){
    	try {
			Document doc = getDocument();
			
			// pos
			setXmlNodeValue(doc, "/Root/Host/SetZone/Pos" 
    				, "S32,1,1|" + pos);
			
			// 设置Type
			setXmlNodeValue(doc, "/Root/Host/SetZone/Type" 
    				, "TYP,NONE,|" + areaType);
			
			// 防区声音
			setXmlNodeValue(doc, "/Root/Host/SetZone/Voice" 
    				, "TYP,NONE,|" + alarmVoice);
			
			// 防区名称
			if (strAreaName != null && strCodeFormat != null){
				
			    // The name is converted to hex text in the given format, and the declared length
			    // is the length of that hex string, not of the original name.
			    String strName = StringUtil.toCodeFormatHexStr(strAreaName, strCodeFormat);
 
			    setXmlNodeValue(doc, "/Root/Host/SetZone/Name" 
				     , "STR," + strName.length() + "|" + strName);
			}
			
			setXmlNodeEmpty(doc, "/Root/Host/SetZone/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Returns null without a GetRfid element; each item becomes one entry with its Type, its Code
     * as plain text and a decoded Msg.
     */
    public static StructSettingRfid parseGetRfid(Document doc){
        StructSettingRfid stSettingRfid = null;
        
 	    int s32Offset = 0;
        
 	    Node listN = getNode(doc , "/Root/Host/GetRfid");
 	   
 	    if (listN != null){
 		   stSettingRfid = new StructSettingRfid();
 		   
 		  Node Total = getNode(doc , "/Root/Host/GetRfid/Total");
 	      if (Total != null){
 	       	  stSettingRfid.setTotal(getResultValue(Total));
 	      }
 	       	
 	      Node Offset = getNode(doc , "/Root/Host/GetRfid/Offset");
 	      if (Offset != null){
 	    	  s32Offset = getResultValue(Offset);
 	    	  stSettingRfid.setOffset(s32Offset);
 	      }
 	       	
 	      Node Ln = getNode(doc , "/Root/Host/GetRfid/Ln");
 	       	
 	      if (Ln != null){
 	        	int s32Count = getResultValue(Ln);
 	       		 
 	       		if ((s32Count + s32Offset) < stSettingRfid.getTotal()){
 	       			stSettingRfid.setM_bReqContinue(true);
 	       			stSettingRfid.setOffset(s32Offset + s32Count);
 	       		}
 	       		else{
 	       			stSettingRfid.setM_bReqContinue(false);
 	       		}
 	       		s32Count = getListCount(s32Count, Ln);
 	       		 
 	       		for (int i = 0; i < s32Count; i++){
 	       			// 要一个个节点去解
 	       			int s32Type = 0;
 	       			String strCode = null;
 	       			String strMsg  = null;

 	       			NodeList nodeList = getNodeList(doc, "/Root/Host/GetRfid/L"+ i);
        			for (int j = 0; j < nodeList.getLength(); j++){  				    
        				if (nodeList.item(j).getNodeName().equals("Type")){
        				    s32Type = getResultValue(nodeList.item(j));
        				}
        				else if (nodeList.item(j).getNodeName().equals("Code")){
        					// Code is kept as plain text, and its declared length updates the
        					// maximum code length item by item.
        					strCode = getResult(nodeList.item(j));
        					stSettingRfid.setCodeMaxLen(getResultStrLen(nodeList.item(j)));
        				}
        				else if (nodeList.item(j).getNodeName().equals("Msg")){
        					String strValue = getResult(nodeList.item(j));
        					
        					stSettingRfid.setMsgMaxLen(getResultStrLen(nodeList.item(j)));
        					String strType = getValueFormatType(nodeList.item(j));
        					
        					// Msg uses the same GBA, UTF and GB2312 fallback decoding as zone
        					// names, and also records the format found.
        					if (strValue != null){
        				  	    if (strType != null && strType.equals("GBA")){
        							strMsg = StringUtil.HexStringToFormatCode(strValue, "GB2312");
        							stSettingRfid.setCodeFormat("GBK");
        				        }
        				        else if (strType != null && strType.equals("UTF")){
        							strMsg = StringUtil.HexStringToFormatCode(strValue, "UTF-8");       
        							stSettingRfid.setCodeFormat("UTF-8");
        				        }
        				        else{
        							strMsg = StringUtil.HexStringToFormatCode(strValue, "GB2312");     
        							stSettingRfid.setCodeFormat("GBK");
        				        }
        				    }
        				    else{
        				    	strMsg = null;
        				    }
        				}
        			}
        			
        			stSettingRfid.addRfid(s32Type, strCode, strMsg);
 	       		}
 	    }
  	       
 	    Node nodeErr = getNode(doc , "/Root/Host/GetRfid/Err");
 	    if (nodeErr != null){
 	    	stSettingRfid.setErrNum(getErrNo(nodeErr));
 	    }
 	  }
      return stSettingRfid;
    }

    /**
     * 修改rfid
     * @param pos
     * @param strCode
     * @param type
     * @param strMsg
     * @param strCodeFormat
     * @return
     */
    public static byte[] SetRfid(int pos, String strCode, int type, String strMsg, String strCodeFormat){
    	try {
			// Pos and Type use the S32,1,1 prefix; a null Code or Msg leaves that element out.
			Document doc = getDocument();
			
			// pos
			setXmlNodeValue(doc, "/Root/Host/SetRfid/Pos" 
    				, "S32,1,1|" + pos);
			
			// code
			if (strCode != null){
			  setXmlNodeValue(doc, "/Root/Host/SetRfid/Code" 
    				, "STR," + strCode.length() + "|" + strCode);
			}
			
			// type
			setXmlNodeValue(doc, "/Root/Host/SetRfid/Type" 
    				, "S32,1,1|" + type);
			
			// msg
			if (strMsg != null){
				// Code goes out as plain text, while Msg is hex-encoded in strCodeFormat and
				// declared with the hex string's length.
				String strGBK = StringUtil.toCodeFormatHexStr(strMsg, strCodeFormat);
			    setXmlNodeValue(doc, "/Root/Host/SetRfid/Msg" 
    				, "STR," + strGBK.length() + "|" + strGBK);
			}
			
			setXmlNodeEmpty(doc, "/Root/Host/SetRfid/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Returns null without a GetLog element; each accepted item contributes a time, an area number
     * and an event text.
     */
    public static StructLogEvent parseGetLogEvent(Document doc){
    	StructLogEvent stLogEvent = null;
        
  	    int s32Offset = 0;
         
  	    Node listN = getNode(doc , "/Root/Host/GetLog");
  	   
  	    if (listN != null){
  	    	stLogEvent = new StructLogEvent();
  		   
  		    Node Total = getNode(doc , "/Root/Host/GetLog/Total");
  	        if (Total != null){
  	            stLogEvent.setTotal(getResultValue(Total));
  	        }
  	       	
  	        Node Offset = getNode(doc , "/Root/Host/GetLog/Offset");
  	        if (Offset != null){
  	        	s32Offset = getResultValue(Offset);
  	        	stLogEvent.setOffset(s32Offset);
  	        }
  	       	
  	        Node Ln = getNode(doc , "/Root/Host/GetLog/Ln");
  	       	
  	        if (Ln != null){
  	          	int s32Count = getResultValue(Ln);
  	          		 
  	          	// Paging as in the other list parsers, with the extra non-negative guard on the
  	          	// sum.
  	          	if ((s32Count + s32Offset) >= 0 && (s32Count + s32Offset) < stLogEvent.getTotal()){
  	          		stLogEvent.set_bReqContinue(true);
  	          		stLogEvent.setOffset(s32Offset + s32Count);
  	          	}
  	          	else{
  	          		stLogEvent.set_bReqContinue(false);
  	          	}
  	          	s32Count = getListCount(s32Count, Ln);
  	          		 
  	          	for (int i = 0; i < s32Count; i++){

  	          		String strLogTime = null;
  	          		int s32AreaNo = 0;
  	          		String strEvent = null;

  	          		NodeList nodeList = getNodeList(doc, "/Root/Host/GetLog/L"+ i);
  	          		// Only items with exactly three child nodes are kept, so an item with a field
  	          		// missing, or with whitespace text nodes between its leaves, is skipped
  	          		// entirely.
  	          		if (nodeList != null && nodeList.getLength() == 3){  				    
  	          			for (int j = 0; j < nodeList.getLength(); j++){  				    
  	          				if (nodeList.item(j).getNodeName().equals("Time")){
  	          					strLogTime = getResult(nodeList.item(j));
  	          				}
  	          				else if (nodeList.item(j).getNodeName().equals("Area")){
  	          					s32AreaNo = getResultValue(nodeList.item(j));
  	        				}
  	          				else if (nodeList.item(j).getNodeName().equals("Event")){
  	          					strEvent = getResult(nodeList.item(j));
  	          				}
  	          			}
  	          			
  	          			stLogEvent.addLog(strLogTime, s32AreaNo, strEvent);
  	          		}
  	          	}
  	        }
     	       
  	        Node nodeErr = getNode(doc , "/Root/Host/GetLog/Err");
  	        if (nodeErr != null){
  	            stLogEvent.setErrNum(getResultValue(nodeErr));
  	        }
  	     }
      
         return stLogEvent;
    }
    
    /**
     * Leaves come from the GetSendbyLabel resource; Err is added after them.
     */
    public static byte[] getSendby(String strCid){
    	
    	try {
    		String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(R.array.GetSendbyLabel);
    		Document doc = getDocument();
    		
    		for(int i = 0; i < arrayLabel.length; i++){
    			// Cid gets STR,len|cid when strCid is given; every other label, and Cid itself
    			// when strCid is null, is sent empty.
    			if (arrayLabel[i].equals("Cid") && strCid != null){
    				setXmlNodeValue(doc, "/Root/Host/GetSendby/" + arrayLabel[i]
    				    , "STR," + strCid.length() + "|" + strCid);
 
    			}
    			else{
    					setXmlNodeEmpty(doc, "/Root/Host/GetSendby/" + arrayLabel[i]);
    			}
    		
    		}
    		
  	        setXmlNodeEmpty(doc, "/Root/Host/GetSendby/Err");
  	        
    		return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Returns null without a GetDefense element; each page item carries Def and Undef times as
     * plain text, and Err is read as a number.
     */
    public static StructSettingTimeDefense parseGetTimeDefense(Document doc){
    	StructSettingTimeDefense stSettingTimeDefense = null;
        
  	    int s32Offset = 0;
         
  	    Node listN = getNode(doc , "/Root/Host/GetDefense");
  	   
  	    if (listN != null){
  	    	stSettingTimeDefense = new StructSettingTimeDefense();
  		   
  		    Node Total = getNode(doc , "/Root/Host/GetDefense/Total");
  	        if (Total != null){
  	        	stSettingTimeDefense.setTotal(getResultValue(Total));
  	        }
  	       	
  	        Node Offset = getNode(doc , "/Root/Host/GetDefense/Offset");
  	        if (Offset != null){
  	        	s32Offset = getResultValue(Offset);
  	        	stSettingTimeDefense.setOffset(s32Offset);
  	        }
  	       	
  	        Node Ln = getNode(doc , "/Root/Host/GetDefense/Ln");
  	       	
  	        if (Ln != null){
  	          	int s32Count = getResultValue(Ln);
  	          		 
  	          	if ((s32Count + s32Offset) < stSettingTimeDefense.getTotal()){
  	          		stSettingTimeDefense.setM_bReqContinue(true);
  	          		stSettingTimeDefense.setOffset(s32Offset + s32Count);
  	          	}
  	          	else{
  	          		stSettingTimeDefense.setM_bReqContinue(false);
  	          	}
  	          	s32Count = getListCount(s32Count, Ln);
  	          		 
  	          	for (int i = 0; i < s32Count; i++){

  	          		String strDefTime = null;
  	          		String strUnDefTime = null;

  	          		NodeList nodeList = getNodeList(doc, "/Root/Host/GetDefense/L"+ i);
  	          		for (int j = 0; j < nodeList.getLength(); j++){  				    
  	          			if (nodeList.item(j).getNodeName().equals("Def")){
  	          				strDefTime = getResult(nodeList.item(j));
  	          			}
  	          			else if (nodeList.item(j).getNodeName().equals("Undef")){
  	          				strUnDefTime = getResult(nodeList.item(j));
  	        			}
  	          		}
  	          			
  	          		stSettingTimeDefense.addTimeDefense(strDefTime, strUnDefTime);

  	          	}
  	        }
     	       
  	        Node nodeErr = getNode(doc , "/Root/Host/GetDefense/Err");
  	        if (nodeErr != null){
  	          	stSettingTimeDefense.setErrNo(getResultValue(nodeErr));
  	        }
  	     }
      
         return stSettingTimeDefense;
    }
    
    /**
     * Pos plus optional Def and Undef texts, each wrapped as STR,len|text using the character
     * count; a null text leaves its element out.
     */
    public static byte[] SetTimeDefense(int pos, String strDef, String strUnDef){
    
    	try {
			Document doc = getDocument();
			
			// pos
			setXmlNodeValue(doc, "/Root/Host/SetDefense/Pos" 
    				, "S32,1,1|" + pos);
			
			// def
			if (strDef  != null){
  			   setXmlNodeValue(doc, "/Root/Host/SetDefense/Def" 
    				, "STR," + strDef.length() + "|" + strDef);
			}
			
			// undef
			if (strUnDef != null){
			  String strName = strUnDef;
			
			  setXmlNodeValue(doc, "/Root/Host/SetDefense/Undef" 
    				, "STR," + strName.length() + "|" + strName);
			}
			
			setXmlNodeEmpty(doc, "/Root/Host/SetDefense/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * All four numbers use the same S32,1,1| prefix, and the elements appear under SetOverlapZone
     * in the order Pos, Zone1, Zone2, Time, Err.
     */
    public static byte[] setZoneGroup(int s32Pos, int s32Zone1, int s32Zone2, int s32EnterTime){
    	try {
			Document doc = getDocument();
			
			// pos
			setXmlNodeValue(doc, "/Root/Host/SetOverlapZone/Pos" 
    				, "S32,1,1|" + s32Pos);
			
			// zone1
			setXmlNodeValue(doc, "/Root/Host/SetOverlapZone/Zone1" 
    				, "S32,1,1|" + s32Zone1);
			
			// zone2
			setXmlNodeValue(doc, "/Root/Host/SetOverlapZone/Zone2" 
    				, "S32,1,1|" + s32Zone2);
			
			// s32EnterTime
			setXmlNodeValue(doc, "/Root/Host/SetOverlapZone/Time" 
    				, "S32,1,1|" + s32EnterTime);
			
			// Err
			setXmlNodeEmpty(doc, "/Root/Host/SetOverlapZone/Err");
			
			return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Pos always goes out; the other fields are optional and left out when null.
     */
    public static byte[] setSwitchInfo(int pos, String strNum, String strCodeFormat, String strOpen, String strClose){
    	try {
			Document doc = getDocument();
			
			// pos
			setXmlNodeValue(doc, "/Root/Host/SetSwitchInfo/Pos" 
					, "S32,1,1|" + pos);
			
			// name
			if (strNum != null){
				// strNum holds the text sent as Name: it is hex-encoded in strCodeFormat and
				// declared with the hex length, while Open and Close below go as plain STR values.
				String strGBK = StringUtil.toCodeFormatHexStr(strNum, strCodeFormat);
 
				setXmlNodeValue(doc, "/Root/Host/SetSwitchInfo/Name"
						, "STR," + strGBK.length() + "|" + strGBK);
			}
			
			// open
			if (strOpen  != null){
			   setXmlNodeValue(doc, "/Root/Host/SetSwitchInfo/Open" 
    				, "STR," + strOpen.length() + "|" + strOpen);
			}
			
			// close
			if (strClose != null){
			  setXmlNodeValue(doc, "/Root/Host/SetSwitchInfo/Close" 
    				, "STR," + strClose.length() + "|" + strClose);
			}
			
			setXmlNodeEmpty(doc, "/Root/Host/SetSwitchInfo/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }

    /**
     * Same shape as setByway under OpSwitch: Pos with the S32,1,1 prefix and bEnable after BOL|
     * unchanged.
     */
    public static byte[] setOpSwitch(int position, String bEnable){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Host/OpSwitch/Pos", "S32,1,1|" + position);
			setXmlNodeValue(doc, "/Root/Host/OpSwitch/En", "BOL|" + bEnable);
			setXmlNodeEmpty(doc, "/Root/Host/OpSwitch/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Returns null without an OpSwitch element; otherwise records the echoed position, the
     * reported status and the Err number.
     */
    public static StructSettingPosSuccess parseSetOpSwitch(Document doc){
    	StructSettingPosSuccess stSetOpSwitch = null;
        
  	    Node listN = getNode(doc , "/Root/Host/OpSwitch");
  	   
  	    if (listN != null){
  	    	stSetOpSwitch = new StructSettingPosSuccess();
  		   
  		    Node PosN = getNode(doc , "/Root/Host/OpSwitch/Pos");
  	        if (PosN != null){
  	        	stSetOpSwitch.setPosition(getResultValue(PosN));
  	        }
  	       	
  	        Node StatusN = getNode(doc , "/Root/Host/OpSwitch/Status");
  	        if (StatusN != null){
  	        	stSetOpSwitch.setStatus(getResultValue(StatusN));
  	        }
  	       	
  	        Node nodeErr = getNode(doc , "/Root/Host/OpSwitch/Err");
  	        if (nodeErr != null){
  	          	stSetOpSwitch.setErrNo(getResultValue(nodeErr));
  	        }
  	     }
      
         return stSetOpSwitch;
    }
    
    /**
     * The request carries only an empty Err under WlsStudy; parseWlsStudy reads Type, Num and Code
     * from the reply.
     */
    public static byte[] getWirelessStudy(){
    
    	try {
			Document doc = getDocument();
			
			setXmlNodeEmpty(doc, "/Root/Host/WlsStudy/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * The boolean maps to BOL|T or BOL|F under FskStudy/Study.
     */
    public static byte[] startFskWirelessStudy(boolean bStudy){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Host/FskStudy/Study", "BOL|" + (bStudy ? "T" : "F"));
			
			setXmlNodeEmpty(doc, "/Root/Host/FskStudy/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
		
	}
    
    /**
     * Num declares the range 0 to 99, so position 5 gives S32,0,99|5.
     */
    public static byte[] deleteFskWirelessDev(int s32Pos){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Host/DelWlsDev/Num", "S32,0,99|" + s32Pos);

			setXmlNodeEmpty(doc, "/Root/Host/DelWlsDev/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    	
    }
    
    /**
     * Num selects the device, and Bat, Tamp, Status and Err are empty placeholders for the reply.
     */
    public static byte[] getFskSingleDevStatus(int s32Pos){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Host/GetWlsStatus/Num", "S32,0,99|" + s32Pos);

			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Bat");
			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Tamp");
			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Status");
			setXmlNodeEmpty(doc, "/Root/Host/GetWlsStatus/Err");

	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Returns null without a WlsStudy element; Code supplies both its text and its maximum length,
     * and Err is read as a number.
     */
    public static StructSettingWirelessAutoCode parseWlsStudy(Document doc){
    	StructSettingWirelessAutoCode stSettingWirelessAutoCode = null;
        
  	    Node listN = getNode(doc , "/Root/Host/WlsStudy");
  	   
  	    if (listN != null){
  	    	stSettingWirelessAutoCode = new StructSettingWirelessAutoCode();
  		   
  		    Node Type = getNode(doc , "/Root/Host/WlsStudy/Type");
  	        if (Type != null){
  	        	stSettingWirelessAutoCode.setType(getResultValue(Type));
  	        }
  	       	
  	        Node Num = getNode(doc , "/Root/Host/WlsStudy/Num");
  	        if (Num != null){
  	        	stSettingWirelessAutoCode.setPosition(getResultValue(Num));
  	        }
  	       	
  	        Node Code = getNode(doc , "/Root/Host/WlsStudy/Code");
  	        if (Code != null){
  	        	stSettingWirelessAutoCode.setCode(getResult(Code));
  	        	stSettingWirelessAutoCode.setCodeMaxLen(getResultStrLen(Code));
  	        }
  	       	
  	        Node nodeErr = getNode(doc , "/Root/Host/WlsStudy/Err");
  	        if (nodeErr != null){
  	          	stSettingWirelessAutoCode.setErrNo(getResultValue(nodeErr));
  	        }
  	     }
      
         return stSettingWirelessAutoCode;
    }
    
    /**
     * Same fields as parseWlsStudy plus Status, but Err is judged by its text rather than its
     * number.
     */
    public static StructSettingWirelessAutoCode parseFskWlsStudy(Document doc){
    	StructSettingWirelessAutoCode stSettingWirelessAutoCode = null;
        
  	    Node listN = getNode(doc , "/Root/Host/FskStudy");
  	   
  	    if (listN != null){
  	    	stSettingWirelessAutoCode = new StructSettingWirelessAutoCode();
  	    	
  	    	Node Status = getNode(doc , "/Root/Host/FskStudy/Status");
  	        if (Status != null){
  	        	stSettingWirelessAutoCode.setStatus(getResultValue(Status));
  	        }
  		   
  		    Node Type = getNode(doc , "/Root/Host/FskStudy/Type");
  	        if (Type != null){
  	        	stSettingWirelessAutoCode.setType(getResultValue(Type));
  	        }
  	       	
  	        Node Num = getNode(doc , "/Root/Host/FskStudy/Num");
  	        if (Num != null){
  	        	stSettingWirelessAutoCode.setPosition(getResultValue(Num));
  	        }
  	       	
  	        Node Code = getNode(doc , "/Root/Host/FskStudy/Code");
  	        if (Code != null){
  	        	stSettingWirelessAutoCode.setCode(getResult(Code));
  	        	stSettingWirelessAutoCode.setCodeMaxLen(getResultStrLen(Code));
  	        }
  	       	
  	        Node nodeErr = getNode(doc , "/Root/Host/FskStudy/Err");
  	        // Err counts as 0 only for the exact text 00; any other text, and a missing Err, give
  	        // -1.
  	        if (nodeErr != null && getResult(nodeErr) != null && getResult(nodeErr).equals("00")){
  	        	stSettingWirelessAutoCode.setErrNo(0);
  	        }
  	        else{
  	        	stSettingWirelessAutoCode.setErrNo(-1);
  	        }
  	     }
      
         return stSettingWirelessAutoCode;
    }
    
    /**
     * Writes back a learned code: Type as TYP,NO|type, Num as S32,1,1|position, and Code as
     * STR,len|code when present; a null argument throws NullPointerException.
     */
    public static byte[] setWirelessSave(StructSettingWirelessAutoCode stWirelessAutoCode){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Host/WlsSave/Type"
					, "TYP,NO|" + stWirelessAutoCode.getType());
			
			setXmlNodeValue(doc, "/Root/Host/WlsSave/Num"
					, "S32,1,1|" + stWirelessAutoCode.getPosition());

			if (stWirelessAutoCode.getCode() != null){
				setXmlNodeValue(doc, "/Root/Host/WlsSave/Code"
					, "STR," + stWirelessAutoCode.getCode().length() + "|" + stWirelessAutoCode.getCode());
			}

			setXmlNodeEmpty(doc, "/Root/Host/WlsSave/Err");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Returns null without a GetWlsList element; each item becomes one device from Num, Code and
     * Type, and Err is stored as text.
     */
    public static StructFskWirelessDev parseFskWirelessDevList(Document doc){
    	StructFskWirelessDev stFskWirelessDev = null;
        
  	    int s32Offset = 0;
         
  	    Node listN = getNode(doc , "/Root/Host/GetWlsList");
  	   
  	    if (listN != null){
  	    	stFskWirelessDev = new StructFskWirelessDev();
  		   
  		    Node Total = getNode(doc , "/Root/Host/GetWlsList/Total");
  	        if (Total != null){
  	            stFskWirelessDev.setS32total(getResultValue(Total));
  	        }
  	       	
  	        Node Offset = getNode(doc , "/Root/Host/GetWlsList/Offset");
  	        if (Offset != null){
  	        	s32Offset = getResultValue(Offset);
  	        	stFskWirelessDev.setS32ReqOffset(s32Offset);
  	        }
  	       	
  	        Node Ln = getNode(doc , "/Root/Host/GetWlsList/Ln");
  	       	
  	        if (Ln != null){
  	          	int s32Count = getResultValue(Ln);
  	          		 
  	          	if ((s32Count + s32Offset) < stFskWirelessDev.getS32total()){
  	          		stFskWirelessDev.setbReqContinue(true);
  	          		stFskWirelessDev.setS32ReqOffset(s32Offset + s32Count);
  	          	}
  	          	else{
  	          		stFskWirelessDev.setbReqContinue(false);
  	          	}
  	          	s32Count = getListCount(s32Count, Ln);
  	          		 
  	          	for (int i = 0; i < s32Count; i++){

  	          		int s32Type = 0;
  	          		// -1 marks an item without a Num leaf, as opposed to 0 for a missing Type.
  	          		int s32Pos = -1;
  	          		String strCode = null;

  	          		NodeList nodeList = getNodeList(doc, "/Root/Host/GetWlsList/L"+ i);
  	          		for (int j = 0; j < nodeList.getLength(); j++){  
  	          			if (nodeList.item(j).getNodeName().equals("Num")){
  	          				s32Pos = getResultValue(nodeList.item(j));
  	          			}
  	          			else if (nodeList.item(j).getNodeName().equals("Code")){
  	          				strCode = getResult(nodeList.item(j));
  	          			}
  	          			else if (nodeList.item(j).getNodeName().equals("Type")){
  	          				s32Type = getResultValue(nodeList.item(j));
  	        			}
  	          		}
  	          		
  	          		stFskWirelessDev.addFskWirelessDev(s32Type, strCode, s32Pos);

  	          	}
  	        }
     	       
  	        Node nodeErr = getNode(doc , "/Root/Host/GetWlsList/Err");
  	        if (nodeErr != null){
  	        	stFskWirelessDev.setStrErrNo(getResult(nodeErr));
  	        }
  	     }
      
         return stFskWirelessDev;
    }

    /**
     * Returns 0 both when Err reads as 0 and when the command or its Err is missing, so those
     * cases look alike to callers.
     */
    public static int parseErrNo(Document doc, String strSecondLabel, String strThirdLabel){
    	int s32ErrNo = 0;
    	
    	Node listN = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel);
    	
    	if (listN != null){
	    	Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
	    	if (nodeErr != null){
	    		s32ErrNo = getResultValue(nodeErr);
	    	}
    	}
    	
    	return s32ErrNo;
    }
    
    /**
     * Writes BOL|status directly as the text of SetSta, a three-level path with no Err leaf.
     */
    public static byte[] setSmartSwitchStatus(String status){
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/Plug/SetSta", "BOL|" + status);
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Sends an empty GetSta under Plug and nothing else.
     */
    public static byte[] getSmartSwitchStatus(){
    	try {
			Document doc = getDocument();
			
			setXmlNodeEmpty(doc, "/Root/Plug/GetSta");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    

    /**
     * 重启主机信令
     * @return
     */
    public static byte[] reqRebootHost() {

		try {
			// Sends Reset with Ret set to BOL|T and an empty Err.
			Document doc = getDocument();

			setXmlNodeValue(doc, "/Root/Host/Reset" + "/" + "Ret", "BOL|" + "T");

			setXmlNodeEmpty(doc, "/Root/Host/Reset/Err");

			return getXml(new DOMSource(doc.getDocumentElement()))
					.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
    
    /**
     * The request carries only an empty Err under SwScan.
     */
    public static byte[] scanWirelessSwitch(){	
		try {
			Document doc = getDocument();
			
			setXmlNodeEmpty(doc, "/Root/Host" + "/" + "SwScan" + "/" + "Err");

			return getXml(new DOMSource(doc.getDocumentElement()))
					.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	
	/**
	 * strLabel is a path below Root, such as Host/X; the node counts as true only when its value
	 * is T, and a missing node gives false.
	 */
	public static boolean parseBoolVal(Document doc, String strLabel){
		boolean bResult = false;
		
		Node nBool = getNode(doc, "/Root/" + strLabel);
		 
		if (nBool != null){
		    bResult = getResultBoolValue(nBool);
		}
		
		return bResult;
	}

    
	/**
	 * Takes the root's first child node, then that node's first child, both by position, and maps
	 * each of its children's names to their raw text. Whitespace between elements would make these
	 * positional reads land on a text node, and an empty root throws NullPointerException.
	 */
	public static HashMap<String, String> parseThird(Document doc) {
		HashMap<String, String> mapHabel = new HashMap<String, String>();
		Element rootElement = doc.getDocumentElement();

		Node nodeSecond = rootElement.getChildNodes().item(0);

		Node nodeThird = nodeSecond.getFirstChild();

		NodeList nodeList = nodeThird.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			String strLabel = nodeList.item(i).getNodeName();

			String strVal = null;
			if (nodeList.item(i).getFirstChild() != null) {
				strVal = nodeList.item(i).getFirstChild().getNodeValue();
			}

			mapHabel.put(strLabel, strVal);
		}

		return mapHabel;
	}
	
	/**
	 * Maps each node's name to its raw first-child text; later duplicates overwrite earlier ones,
	 * and empty elements map to null.
	 */
	public static HashMap<String, String> parseNodeList(NodeList nodelist) {
		HashMap<String, String> mapHabel = new HashMap<String, String>();
		
		for (int i = 0; i < nodelist.getLength(); i++) {
			String strLabel = nodelist.item(i).getNodeName();

			String strVal = null;
			if (nodelist.item(i).getFirstChild() != null) {
				strVal = nodelist.item(i).getFirstChild().getNodeValue();
			}

			mapHabel.put(strLabel, strVal);
		}

		return mapHabel;
	}
	
	/**
	 * Accepts either a DOM element or a string and returns the text after the pipe. The element
	 * case is chosen by the runtime class's simple name ElementImpl, so an element whose
	 * implementation class has another name, or any other type, gives null.
	 */
	public static String getLabelResult(Object label){
		String strResult = null;

		if (label != null) {
			if (label.getClass().getSimpleName().equals("ElementImpl")) {
				Node nodeLabel = (Node) label;
				// An element with no child throws NullPointerException here.
				String strObj = nodeLabel.getFirstChild().getNodeValue();
				strResult = getStrResult(strObj);
			} else if (label.getClass().getSimpleName().equals("String")) {
				String strLabel = (String) label;
				strResult = getStrResult(strLabel);
			}
		}

		return strResult;

    }
    
    /**
     * Returns the value after the pipe, hex-decoded when the type field is UTF (as UTF-8) or GBA
     * (as GB2312) and unchanged for any other type. Null input, or text that does not split into
     * exactly two parts, gives null.
     */
    public static String getStrLabelWithCode(String strLabel){
    	String strResult = null;
    	if (strLabel == null){
    		return strResult;
    	}
    	
    	String[] arrayVal = strLabel.split("\\|");
		
		if (arrayVal != null && arrayVal.length == 2){
			String[] arrayType = arrayVal[0].split(",");
			
			String strType = arrayType[0];
			
			strResult = arrayVal[1];
			if (strType.equals("UTF")){
				strResult = StringUtil.HexStringToFormatCode(arrayVal[1], "UTF-8");
			}
			else if (strType.equals("GBA")){
				strResult = StringUtil.HexStringToFormatCode(arrayVal[1], "GB2312");
			}

		}
		
		return strResult;
    }
    
	/**
	 * String counterpart of getResult: "S32,0,9|4" gives "4", and text without exactly one pipe
	 * gives null; a null argument throws NullPointerException.
	 */
	public static String getStrResult(String strLabel){
		
		String strResult = null;
		
	    String[] arrayStr = strLabel.split("\\|");
		
		if (arrayStr.length == 2){
			strResult = arrayStr[1];
		}
		
		return strResult;
	}
    
	/**
	 * Requires the literal text 00 after the pipe, so unlike parseSetSuccess a zero written any
	 * other way, such as "0", is not counted as success.
	 */
	public static boolean parseSetIsSuccess(Document doc, String strSecondNodeName, String strThirdNodeName){
		boolean bResult = false;
		
		Node ErrN = getNode(doc, "/Root/"+ strSecondNodeName + "/" + strThirdNodeName + "/Err");
        
    	if (ErrN != null){
    		if (getResult(ErrN) != null && getResult(ErrN).equals("00")){
    			bResult = true;
    		}
    	}
		
		return bResult;
	}
	
    /**
     * Builds a query whose leaves, named by a string-array resource, are all empty, followed by
     * Err.
     */
    public static byte[] reqSimpleGet(String strSecondLabel, String strThirdLabel, int s32LabelArrayId){
    	try {
    		String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(s32LabelArrayId);
    		Document doc = getDocument();
    		
		    for(int i = 0; i < arrayLabel.length; i++){
		    	setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayLabel[i]);	
		    }
		    
		    setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
		    
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
	    			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;

    }
    

	/**
	 * Same query built from labels passed in directly, so no Android resources are read.
	 */
	public static byte[] reqSimpleGet(String strSecondLabel,
			String strThirdLabel, String[] arrayLabel) {
		try {
			Document doc = getDocument();

			for (int i = 0; i < arrayLabel.length; i++) {
				setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/"
						+ strThirdLabel + "/" + arrayLabel[i]);
			}

			setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel
					+ "/Err");

			return getXml(new DOMSource(doc.getDocumentElement()))
					.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;

	}
    
    /**
     * Returns the second comma field of the type part only when the type part has exactly two
     * fields: "STR,32|abc" gives "32", while "S32,0,99|5" has three fields and gives null. Text
     * with more than one pipe also gives null.
     */
    public static String getStringTypeValue(String strNode){
    	String strResult = null;
    	   
    	if (strNode == null)
    	    return strResult;
   	     
    	String regex = "\\|";
	    String[] arrayVal = strNode.split(regex);
	    	
	    if (arrayVal.length != 2 && arrayVal.length != 1)
	    	return strResult;
	    	
	    String regex01 = ",";
	    String[] arrayParaType = arrayVal[0].split(regex01);
	    if (arrayParaType.length == 2)
	    {
	    	strResult = arrayParaType[1];
	    }

        return strResult;
    }
    
	
	
	/**
	 * Numeric value after the pipe via getStrResult, or 0 when it is absent or not a number; null
	 * input throws NullPointerException.
	 */
	public static int getS32Value(String strLabele){
		int s32ErrNo = 0;
		
        String strValue = getStrResult(strLabele);
        
        if (strValue != null){
        	try{
        	   s32ErrNo = Integer.parseInt(strValue);
        	}
        	catch(NumberFormatException e){
        		
        	}
        }
        
		return s32ErrNo;
	}

	/**
	 * Same result as getS32Value for non-null text, but returns 0 for null input instead of
	 * throwing.
	 */
	public static int getStringIntValue(String strNode){
	    int resultVal = 0;
		    
	    if (strNode == null)
			return resultVal;
		 
	    String regex = "\\|";
	    String[] arrayVal = strNode.split(regex);
			
	    if (arrayVal.length != 2)
			return resultVal;
			
		try{
			resultVal = Integer.parseInt(arrayVal[1]);
		}
		catch(Exception e){
				    
		}
			
			return resultVal;
		    
		}
    
    
    // 主机响应平台
    public static byte[] responseStatus(String strSecondLabel, String strThirdLabel){
    	// Builds a reply rather than a request: only Err set to ERR|00 under the given group and
    	// command.
    	try {
			Document doc = getDocument();
			
			setXmlNodeValue(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err", "ERR|00");
			
	    	return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }  
    
    
    /**
     * Returns the Document instead of bytes so that more nodes, for example from
     * addXmlNodeWithList, can be added before docToBytes. A null map or label array throws inside
     * the try and leads to a null return.
     */
    public static Document createThreeNodeWithPara(String strSecondLabel, String strThirdLabel,
    		HashMap<String, String> mapData, String[] arrayInputLabel){
    	
    	try {
    		Document doc = getDocument();
    		
    		for(int i = 0; i < arrayInputLabel.length; i++){
    			
    			if (mapData.get(arrayInputLabel[i]) != null){
    				setXmlNodeValue(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayInputLabel[i],
    					mapData.get(arrayInputLabel[i]));
    			}
    			else{
    				setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayInputLabel[i]);
    			}
    		}
    		
    		// Err is added after the labels, so anything appended to the command element later,
    		// such as list nodes, follows it.
    		setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
    		
    		return doc;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
    /**
     * Walks the path the way setXmlNodeValue does but only looks nodes up, removing the last one
     * from its found parent. A missing segment is logged, and since every deeper lookup then fails
     * too, nothing is removed.
     */
    public static void removeXmlNode(Document doc, String strPath){
    	String[] arrayElement = strPath.split("/");
    	
    	Element eleParent = doc.getDocumentElement();;
    	Element eleChild;
    	
    	XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        String strSetp = "/";
    	for(int i = 1; i < arrayElement.length; i++){
    		 
    		 strSetp += "/" + arrayElement[i];
    		 try  
             {  
                  eleChild=(Element) path.evaluate(strSetp, doc, XPathConstants.NODE);  
                  
                  if (eleChild == null){
                	  Log.d(TAG, " eleChild == null");
                  }
                  else if ((i + 1) == arrayElement.length){
                	  // A one-segment path such as /Root calls removeChild on the root itself,
                	  // which raises DOMException and is logged below, so the root element is
                	  // never removed.
                	  eleParent.removeChild(eleChild);
                  }
                  else{
                	  eleParent = eleChild;
                  }
             }  
             catch(XPathExpressionException ex)  
             {
            	 Log.d(TAG, " removeXmlNode XPathExpressionException");
             }
    		catch (DOMException ex){
            	 Log.d(TAG, " removeXmlNode DOMException");
            }
    		catch (Exception ex){
           	    Log.d(TAG, " removeXmlNode Exception");
            }
    		 
    	}
    	
    }
    
    /*
     * Total    U8 列表项总数
     * Offset   U8 偏移
     * Ln       U8  列表当前项个数
     */
	public static Document addXmlNodeWithList(Document doc, String strPath,
			List<HashMap<String, String>> list, int s32LabelArrayId) {

		// strPath is matched as an element tag name, not a path. The first element with that name
		// receives the list, and when no element has that name the document is returned unchanged.
		NodeList eleParent = null;

		eleParent = doc.getElementsByTagName(strPath);
		if (eleParent == null || eleParent.item(0) == null) {
			return doc;
		}

		Node eleParentElement = eleParent.item(0);

		// A null or empty list writes only Ln with 0, without Total or Offset.
		if (list == null || list.size() <= 0) {
			// 直接加个空
			AddElement(doc, (Element) eleParentElement, "Ln", "S32,0,255|" + 0);
			return doc;
		}

		// 获取对应LABEL
		String[] arrayLabel = MaApplication.getContext().getResources()
				.getStringArray(s32LabelArrayId);

		// Total
		AddElement(doc, (Element) eleParentElement, "Total",
				"S32,0,255|" + list.size());

		// Offset
		AddElement(doc, (Element) eleParentElement, "Offset", "S32,0,255|" + 0);

		// Ln
		AddElement(doc, (Element) eleParentElement, "Ln", "S32,0,255|"
				+ list.size());

		// For a two-entry list the element gets Total, Offset and Ln holding 2, 0 and 2, then L0
		// and L1. Each item holds one leaf per resource label in resource order, and a label
		// missing from that entry's map becomes an empty element.
		for (int i = 0; i < list.size(); i++) {
			Element eleChild = doc.createElement("L" + i);

			((Element) eleParentElement).appendChild(eleChild);

			HashMap<String, String> mapLabel = list.get(i);
			for (int j = 0; j < arrayLabel.length; j++) {
				if (mapLabel.get(arrayLabel[j]) != null) {
					AddElement(doc, eleChild, arrayLabel[j],
							mapLabel.get(arrayLabel[j]));
				} else {
					Element sub = doc.createElement(arrayLabel[j]);
					eleChild.appendChild(sub);
				}
			}

		}

		return doc;
	}
    
    /**
     * Returns null for a null document; otherwise applies the same serialization and UTF-8
     * encoding that the builders use.
     */
    public static byte[] docToBytes(Document doc){
    	byte[] bytes = null;
 
    	if (doc != null){
    		try {
				bytes = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	
    	return bytes;
    }
    
    /**
     * Total, Offset and Err are read at the command level, while Ln and the items are read inside
     * the fourth-level element, as in Host/X/Y/Ln and Host/X/Y/L0.
     */
    public static StructMutilList parseMultilList(Document doc, String strSecondLabel, String strThirdLabel,
    		String strFourLabel){
    	StructMutilList stList = new StructMutilList();
    	List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();
    	
        Node nodeTotal = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
        if (nodeTotal != null){
      	   stList.setTotal(getResultValue(nodeTotal));
        }
      
        Node nodeOffset = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
        if (nodeOffset != null){
        	stList.setOffset(getResultValue(nodeOffset));
        }
        
        // setList runs only when the fourth-level Ln exists, and a missing item makes
        // parseNodeList throw NullPointerException, as in the Host-only version.
        Node listN = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" 
        		+ strFourLabel + "/Ln");
        if (listN != null){
        	int s32Count = getResultValue(listN);

        	s32Count = getListCount(s32Count, listN);
        	for(int i = 0; i < s32Count; i++){
        		NodeList nodeList = getNodeList(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel 
        				+ "/"+ strFourLabel + "/L" + i);
        		
        		HashMap<String, String> mapLabel = parseNodeList(nodeList);
        		
        		listZone.add(mapLabel);
        	}
        	
        	stList.setList(listZone);
        }
        
        Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
        if (nodeErr != null){
        	stList.setErrNo(getResult(nodeErr));
        }
    	
    	return stList;
    }
    
    
    /**
     * Generalizes the Host-only parseMultilList to any second-level group, with the same Total,
     * Offset, Ln, item map and Err handling.
     */
    public static StructMutilList parseMultilList(Document doc, String strSecondLabel, String strThirdLabel){
    	
    	StructMutilList stList = new StructMutilList();
    	List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();
    	
        Node nodeTotal = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
        if (nodeTotal != null){
      	   stList.setTotal(getResultValue(nodeTotal));
        }
      
        Node nodeOffset = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
        if (nodeOffset != null){
        	stList.setOffset(getResultValue(nodeOffset));
        }
        
        Node listN = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
        if (listN != null){
        	int s32Count = getResultValue(listN);

        	s32Count = getListCount(s32Count, listN);
        	for(int i = 0; i < s32Count; i++){
        		NodeList nodeList = getNodeList(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + i);
        		
        		HashMap<String, String> mapLabel = parseNodeList(nodeList);
        		
        		listZone.add(mapLabel);
        	}
        	
        	stList.setList(listZone);
        }
        
        Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
        if (nodeErr != null){
        	stList.setErrNo(getResult(nodeErr));
        }
    	
    	return stList;
    	
    }
}
