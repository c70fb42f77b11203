/*
 * Holds one tree entry's values, with annotations marking which field is the node id, parent id,
 * label, key id, device flag, user id, online state and device status.
 */
package com.tech.custom.TreeListView;

public class TreeListFileBean
{
	@TreeListNodeId
	private int _id;
	@TreeListNodePid
	private int parentId;
	@TreeListNodeLabel
	private String name;
	private long length;
	private String desc;
	
	@TreeListNodeKeyId
	private int keyId;
	@TreeListNodeIsDev
	private boolean isDev;
	@TreeListNodeUserId
	private String userId;
	@TreeListNodeIsOnline
	private int isOnline;
	@TreeListNodeDevStatus
	private int devStatus;

	/**
	 * Sets every annotated field; length and desc keep their defaults.
	 */
	public TreeListFileBean(int _id, int parentId, String name, int keyId, boolean bIsDevice, 
							String userId, int isOnline, int status)
	{
		super();
		this._id = _id;
		this.parentId = parentId;
		this.name = name;
		this.keyId = keyId;
		this.isDev = bIsDevice;
		this.userId = userId;
		this.isOnline = isOnline;
		this.devStatus = status;
	}

	public String getName()
	{
		return name;
	}

}
