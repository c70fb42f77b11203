/*
 * Models one node of a display tree with a parent link and a mutable child list. Depth is computed
 * by walking parent links. Collapsing a node also collapses every descendant, while expanding
 * changes only the node itself.
 */
package com.tech.custom.TreeListView;

import java.util.ArrayList;
import java.util.List;

public class TreeListNode 
{
	private int pId = 0;
	private int id;
	private int keyId;
	private String name;

	private int level;
	private int icon;
	private int isOnline = 0;
	private int devStatus = 0;
	private boolean isDev = false;
	private String userId;

	private boolean isExpand = false;// 节点是否展开

	/**
	 * Starts empty, so isLeaf is true for a new node. getChildren returns this live list, so
	 * callers that add to it change the tree.
	 */
	private List<TreeListNode> children = new ArrayList<TreeListNode>();

	private TreeListNode parent;
	
	public TreeListNode(){
		
	}
	
	public TreeListNode(int id, int pId, String name, int keyId, boolean isDevice, String userId, int isOnline, int status){
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.keyId = keyId;
		this.isDev = isDevice;
		this.userId = userId;
		this.isOnline = isOnline;
		this.devStatus = status;
	}
	
	public String getUserId(){
		return this.userId;
	}
	
	public void setUserId(String name){
		this.userId = name;
	}
	
	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public int getId()
	{
		return id;
	}
	
	public void setIsOnline(int online){
		this.isOnline = online;
	}
	
	public int getIsOnline(){
		return this.isOnline;
	}
	
	public void setDeviceStatus(int sta){
		this.devStatus = sta;
	}
	
	public int getDeviceStatus(){
		return this.devStatus;
	}
	
	public void setIsDevice(boolean isDevice){
		this.isDev = isDevice;
	}
	
	public boolean getIsDevice(){
		return this.isDev;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getpId()
	{
		return pId;
	}

	public void setpId(int pId)
	{
		this.pId = pId;
	}
	
	public int getkeyId()
    {
        return keyId;
    }

    public void setkeyId(int Id)
    {
        this.keyId = Id;
    }

    public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setLevel(int level){
		this.level = level;
	}

	public boolean isExpand()
	{
		return isExpand;
	}

	/**
	 * Collapsing recurses into all descendants, so re-expanding this node shows its children but
	 * none of their subtrees. Expanding leaves the descendants unchanged.
	 */
	public void setExpand(boolean isExpand)
	{
		this.isExpand = isExpand;
		if (!isExpand)
		{
			for (TreeListNode node : children)
			{
				node.setExpand(isExpand);
			}
		}
	}

	public List<TreeListNode> getChildren()
	{
		return children;
	}

	/**
	 * Replaces the list reference outright; the parent links of the new children are not set here.
	 */
	public void setChildren(List<TreeListNode> children)
	{
		this.children = children;
	}

	public TreeListNode getParent()
	{
		return parent;
	}

	public void setParent(TreeListNode parent)
	{
		this.parent = parent;
	}
	public boolean isRoot()
	{
		return parent == null;
	}
	/**
	 * A root has no parent, so it reports false.
	 */
	public boolean isParentExpand()
	{
		if (parent == null)
			return false;
		return parent.isExpand();
	}

	public boolean isLeaf()
	{
		return children.size() == 0;
	}

	/**
	 * Counts parent links instead of reading the level field; for example, a root is 0, its child
	 * 1 and a grandchild 2.
	 */
	public int getLevel()
	{
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	@Override
	public String toString()
	{
		// A root prints an empty parent name.
		return "TreeListNode [name=" + name + ", isExpand=" + isExpand + ", children=" + children.size() + ", parent="
				+ (parent == null ? "" : parent.name)+", icon="+icon+"]";
	}

}
