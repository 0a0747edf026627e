/*
 * Stand-in for the host content server's rule set (the host is not here): the settings are the
 * attributes of the XML's root element.
 */
package com.zalralix.visitor.interfaces;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import COM.FutureTense.Interfaces.ICS;

public class RuleSetDefFactory {

	public static IRuleSetDef make() {
		return new IRuleSetDef() {
			private final StringBuilder encoding = new StringBuilder();

			public String fromXML(String xml, ICS ics) {
				try {
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					Element root = f.newDocumentBuilder()
							.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
					NamedNodeMap attributes = root.getAttributes();
					for (int i = 0; i < attributes.getLength(); i++) {
						encoding.append(i == 0 ? "" : "&")
								.append(URLEncoder.encode(attributes.item(i).getNodeName(), StandardCharsets.UTF_8))
								.append('=')
								.append(URLEncoder.encode(attributes.item(i).getNodeValue(), StandardCharsets.UTF_8));
					}
					return null;
				} catch (Exception e) {
					return e.getMessage();
				}
			}

			public String getEncoding() {
				return encoding.toString();
			}
		};
	}
}
