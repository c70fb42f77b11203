package com.seldeto.api;

import org.w3c.dom.Document;

/**
 * STAND-IN part of CmsStandIn: the panel's smart-home gateway over XML (requests under the Home label).
 */
class SmartHomeXml implements CmsStandIn.XmlPart
{
	@Override
	public boolean answer(CmsStandIn.Session session, CmsStandIn.Device dev, Document doc)
	{
		return false;
	}
}
