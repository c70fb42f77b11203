/*
 * Fills the menu list from R.array.SlideMenuText and forwards a tapped row's position to the
 * hosting activity, so positions follow that array's order.
 */
package com.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elsator.smarthome.R;

/**
 * The rows of the slide menu (R.array.SlideMenuText); a tap on a row hands its position to
 * MaMainSlideMenuActivity.switchContent.
 */
public class MenuFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_slide_menu, container, false);
		ListView lvMenu = (ListView) view.findViewById(R.id.lv_slide_menu);
		lvMenu.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_slide_menu, R.id.tv_name,
				getResources().getStringArray(R.array.SlideMenuText)));
		// The host must be MaMainSlideMenuActivity: the cast is made on each tap and fails with a
		// ClassCastException in any other activity.
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((MaMainSlideMenuActivity) getActivity()).switchContent(position);
			}
		});
		return view;
	}
}
