package com.seldeto.api;

import org.w3c.dom.Document;

/**
 * STAND-IN part of CmsStandIn: the alarm panel's settings over XML (requests under the Host label).
 */
class PanelXml implements CmsStandIn.XmlPart
{
	@Override
	public boolean answer(CmsStandIn.Session session, CmsStandIn.Device dev, Document doc)
	{
		return false;
	}
}
