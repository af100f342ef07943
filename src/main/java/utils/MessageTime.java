/*
 * Reads and writes a small XML record that pairs a user id with a message time. setMessageTime
 * builds the text, and getAccessDatas parses a file of that shape at a given path back into a
 * Messagetime.
 */
package utils;

import bean.Messagetime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 时间保存
 */
public class MessageTime {

	/**
	 * 获得XML文件内容
	 */
	public static Messagetime getAccessDatas(String str) {
		// Stays null when the file has no usertable element or when reading fails before one is
		// found.
		Messagetime datas = null;
		try {
			InputStream is = new FileInputStream(new File(str));
			// 创建DocumentBuilderFactory对象
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不展开实体引用
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			// 得到xml根Element
			NodeList nl = doc.getElementsByTagName("usertable");
			// A new Messagetime is made for each usertable element, so when there are several, the
			// last one is returned.
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				NodeList nl1 = node.getChildNodes();
				datas = new Messagetime();
				for (int j = 0; j < nl1.getLength(); j++) {
					Node cnode = nl1.item(j);
					if ((cnode.getNodeType() == Node.ELEMENT_NODE)
							& cnode.getNodeName().equals("userId")) {
						// Takes the text of the first child. An empty element has no child, and
						// the exception that follows ends parsing with whatever fields were filled
						// in so far.
						datas.setUserId(cnode.getFirstChild().getNodeValue());
					} else if ((cnode.getNodeType() == Node.ELEMENT_NODE)
							& cnode.getNodeName().equals("time")) {
						datas.setMessageTime(cnode.getFirstChild()
								.getNodeValue());

					}
				}

			}
		} catch (Exception e) {

		}
		return datas;
	}

	public static StringBuilder setMessageTime(String userId, String time) {
		StringBuilder xmlString = new StringBuilder();
		// A usertable root holding userId and then time is exactly the shape getAccessDatas looks
		// for.
		xmlString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		xmlString.append("<usertable>\n");
		xmlString.append("<userId>");
		xmlString.append(userId);
		xmlString.append("</userId>\n");
		xmlString.append("<time>");
		xmlString.append(time);
		xmlString.append("</time>\n");
		xmlString.append("</usertable>\n");
		return xmlString;
	}
}
