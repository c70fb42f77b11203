package com.tech.struct;

import org.w3c.dom.Document;

/**
 * An XML answer from the device, with the label of the request it answers.
 */
public class StructDocument
{
	private Document m_document;
	private String m_strLabel;

	public Document getDocument()
	{
		return m_document;
	}

	public void setDocument(Document document)
	{
		m_document = document;
	}

	public String getLabel()
	{
		return m_strLabel;
	}

	public void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}
}
