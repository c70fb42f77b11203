package com.tech.custom.TreeListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elsator.smarthome.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree in a ListView. The nodes are built from beans by the TreeListNode* annotations on their
 * fields; a node hangs under the area (a node that is no device) whose id is its parent id, and a node
 * without one is a root. The rows are the roots and the children of expanded nodes, each parent before its
 * children. A click on a row expands or collapses that node and is then reported to the listener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	protected LayoutInflater mInflater;
	/** Every node that hangs from a root, each parent before its children. */
	protected List<TreeListNode> mAllNodes;
	/** The rows shown. */
	protected List<TreeListNode> mNodes;

	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener
	{
		void onClick(TreeListNode node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * Nodes above defaultExpandLevel (0 for the roots) start expanded.
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = getSortedNodes(convertData2Node(datas), defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);

		mTree.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TreeListNode node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * A leaf keeps its state; any other node flips between expanded and collapsed.
	 */
	public void expandOrCollapse(int position)
	{
		TreeListNode node = mNodes.get(position);
		if (node != null && !node.isLeaf())
		{
			node.setExpand(!node.isExpand());
			for (TreeListNode n : mAllNodes)
			{
				setNodeIcon(n);
			}
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeListNode node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(TreeListNode node, int position, View convertView, ViewGroup parent);

	private List<TreeListNode> convertData2Node(List<T> datas) throws IllegalArgumentException, IllegalAccessException
	{
		List<TreeListNode> nodes = new ArrayList<TreeListNode>();
		for (T t : datas)
		{
			TreeListNode node = new TreeListNode();
			for (Field f : t.getClass().getDeclaredFields())
			{
				f.setAccessible(true);
				if (f.getAnnotation(TreeListNodeId.class) != null)
				{
					node.setId(f.getInt(t));
				}
				else if (f.getAnnotation(TreeListNodePid.class) != null)
				{
					node.setpId(f.getInt(t));
				}
				else if (f.getAnnotation(TreeListNodeLabel.class) != null)
				{
					node.setName((String) f.get(t));
				}
				else if (f.getAnnotation(TreeListNodeKeyId.class) != null)
				{
					node.setkeyId(f.getInt(t));
				}
				else if (f.getAnnotation(TreeListNodeIsDev.class) != null)
				{
					node.setIsDevice(f.getBoolean(t));
				}
				else if (f.getAnnotation(TreeListNodeUserId.class) != null)
				{
					node.setUserId((String) f.get(t));
				}
				else if (f.getAnnotation(TreeListNodeIsOnline.class) != null)
				{
					node.setIsOnline(f.getInt(t));
				}
				else if (f.getAnnotation(TreeListNodeDevStatus.class) != null)
				{
					node.setDeviceStatus(f.getInt(t));
				}
			}
			nodes.add(node);
		}

		// 设置父子关系: only an area is a parent, so a device whose id equals an area's id holds nothing
		for (TreeListNode n : nodes)
		{
			for (TreeListNode m : nodes)
			{
				if (m != n && !m.getIsDevice() && m.getId() == n.getpId())
				{
					n.setParent(m);
					m.getChildren().add(n);
					break;
				}
			}
		}
		return nodes;
	}

	private List<TreeListNode> getSortedNodes(List<TreeListNode> nodes, int defaultExpandLevel)
	{
		List<TreeListNode> result = new ArrayList<TreeListNode>();
		for (TreeListNode node : nodes)
		{
			if (node.isRoot())
			{
				addNode(result, node, defaultExpandLevel, 0);
			}
		}
		return result;
	}

	private void addNode(List<TreeListNode> nodes, TreeListNode node, int defaultExpandLevel, int currentLevel)
	{
		nodes.add(node);
		if (currentLevel < defaultExpandLevel)
		{
			node.setExpand(true);
		}
		setNodeIcon(node);
		for (TreeListNode child : node.getChildren())
		{
			addNode(nodes, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	private List<TreeListNode> filterVisibleNode(List<TreeListNode> nodes)
	{
		List<TreeListNode> result = new ArrayList<TreeListNode>();
		for (TreeListNode node : nodes)
		{
			// collapsing a node collapses all below it, so the parent alone decides
			if (node.isRoot() || node.isParentExpand())
			{
				result.add(node);
			}
		}
		return result;
	}

	/** An expanded or a collapsed mark for a node with children; none (-1) for a leaf. */
	private void setNodeIcon(TreeListNode node)
	{
		if (node.isLeaf())
		{
			node.setIcon(-1);
		}
		else
		{
			node.setIcon(node.isExpand() ? R.drawable.tree_expand : R.drawable.tree_collapse);
		}
	}
}
