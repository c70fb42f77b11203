/*
 * Binds a list of StructEditItem objects to list rows, picking a layout and binding for each row
 * from the item's type code in getView. The constructor keeps the caller's list and caches its
 * size, and getCount reports that cached size until notifyDataSetChanged reads the list size
 * again. Slide-button rows (types 2 and 14) write each toggle back into their item and then report
 * it through the CallBackListener. Types 9, 10 and 14 reuse recycled row views through view caches
 * stored in the view tag, while every other type inflates a new row on each bind.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.SlipButton;
import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class MaSimpleEditAdapter extends BaseAdapter {

	private Context m_context;
	private LayoutInflater m_inflater;
	private List<StructEditItem> m_list;
	/**
	 * Cached row count returned by getCount. Only the constructor and notifyDataSetChanged refresh
	 * it, so updateData or list edits show up only after notifyDataSetChanged.
	 */
	private int m_size;
	/**
	 * Receives slide-button toggles. While it is null, a toggle only updates the item's enable
	 * flag.
	 */
	private CallBackListener m_callBackListener;
	private boolean m_isDisplayFull = false;
	/**
	 * When false, rows of types 1, 3 and 6 hide their next arrow; other types ignore it.
	 */
	private boolean m_isEditMode = true ;

	/**
	 * A null list becomes an empty list, so getCount returns 0. A non-null list is held by
	 * reference, not copied.
	 */
	public MaSimpleEditAdapter(Context context, List<StructEditItem> list) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		if (list != null) {
			m_list = list;
		} else {
			m_list = new ArrayList<StructEditItem>();
		}
		m_size = m_list.size();

		m_isDisplayFull = false;
		m_isEditMode = true;
	}
	
	/**
	 * Takes effect only for rows bound afterwards, so visible rows keep their arrows until the
	 * list redraws.
	 */
	public void setContentEditMode(boolean flag){
		m_isEditMode = flag;
	}
	
	public void setTextDisplayFull(boolean flag) {
		m_isDisplayFull = flag;
	}

	public int getCount() {
		return m_size;
	}

	/**
	 * Reads the current list directly, unlike getCount, which uses the cached size.
	 */
	public StructEditItem getItem(int position) {
		return m_list.get(position);
	}
	
	

	@Override
	public void notifyDataSetChanged() {
		// The size is refreshed before observers are notified, so the list view asks for the new
		// row count when it redraws.
		m_size = m_list.size();
		super.notifyDataSetChanged();
	}
	
	

	/**
	 * The id is just the position, so the same item gets a different id when rows are inserted or
	 * removed before it.
	 */
	public long getItemId(int position) {
		return position;
	}	
	
	public void updateData(List<StructEditItem> list) {
		// m_size is left unchanged here, so a longer or shorter list is only counted correctly
		// after notifyDataSetChanged.
		m_list = list;
	}


	public void setCallBackListener(CallBackListener callBackListener) {
		this.m_callBackListener = callBackListener;
	}
	
	
	public void updateCheckStatus(int position , boolean state){
		// only rows with a slide button (types 2 and 14) carry an enable state
		if(m_list.get(position).getM_type() == 2
				|| m_list.get(position).getM_type() == 14){
			// Changes only the model; a visible switch keeps its old state until the row is bound
			// again.
			m_list.get(position).setBtnEnable(state);
		}
	}

	/**
	 * Each branch handles one type code. A type that matches no branch gets convertView back
	 * unchanged, which may be null or a row bound for another item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		if (m_list.get(position).getM_type() == 1
				||m_list.get(position).getM_type() == 3
				||m_list.get(position).getM_type() == 6) {
			// Inflated on every call, so the arrow visibility and password input type always start
			// from the layout defaults.
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvContent.setText(m_list.get(position).getM_content());
			// mask the content when the item is flagged as a password
			if((m_list.get(position).getM_textInputtype() & 0x80) == 0x80){
				// For example, an input type of 0x81 gives 0x81 & 0x80 = 0x80 and the content is
				// masked, while 0x01 gives 0 and the text stays plain.
				tvContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			ImageView iVNext = (ImageView) convertView.findViewById(R.id.iv_next);
			if(!m_isEditMode){
				iVNext.setVisibility(View.INVISIBLE);
			}
			
		
		
		} else if(m_list.get(position).getM_type() == 9){
			ViewCache viewCache;
			// A recycled view is reused only if its tag is a ViewCache. Type-14 rows carry a
			// SwitchViewCache and freshly inflated rows of other types have no tag, so both cases
			// inflate a new row.
			if (convertView == null || !(convertView.getTag() instanceof ViewCache)){
				convertView = m_inflater.inflate(R.layout.item_type_list, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			}else{
				viewCache = (ViewCache)convertView.getTag();
			}
			
			TextView tvTitle = viewCache.getTitleView();
			tvTitle.setText(m_list.get(position).getTitle());
			TextView tvContent = viewCache.getContentView();
			tvContent.setText(m_list.get(position).getM_content());
			// Made visible on every bind because type-10 rows hide this arrow on the same layout
			// and may be recycled here.
			convertView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
			
		} else if (m_list.get(position).getM_type() == 2) {
			convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item_title);
			tv.setText(m_list.get(position).getTitle());
			SlipButton slipBtn = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
			slipBtn.setCheck(m_list.get(position).getBtnEnable());
			// The listener reads the row index from this tag, not from the captured position, when
			// it writes the toggle back.
			slipBtn.setTag(position);
			slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
				public void OnChanged(View view, boolean CheckState) {
					// The item is updated first, then the listener gets 0, the row index and "T"
					// for on or "F" for off.
					int pos = (Integer) view.getTag();
					if (CheckState) {
						m_list.get(pos).setBtnEnable(true);
						if (m_callBackListener != null) {
							m_callBackListener.onVideoCallBack(0, pos, "T");
						}
					} else {
						m_list.get(pos).setBtnEnable(false);
						if (m_callBackListener != null) {
							m_callBackListener.onVideoCallBack(0, pos, "F");
						}
					}
				}
			});
		
		} else if(m_list.get(position).getM_type() == 4){
			// Type 4 binds no item data; the inflated layout is shown as it is.
			convertView = m_inflater.inflate(R.layout.item_ma_empty, null);
		
		} else if(m_list.get(position).getM_type() == 8){
			convertView = m_inflater.inflate(R.layout.item_ma_selector, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			
			ImageView ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
			// Both branches set the visibility explicitly, so the checkmark matches the item's
			// selected flag.
			if(m_list.get(position).getM_bSelected()){
				ivSelected.setVisibility(View.VISIBLE);
			}else{
				ivSelected.setVisibility(View.INVISIBLE);
			}
			
		} else if(m_list.get(position).getM_type() == 7){
			convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			
		} else if(m_list.get(position).getM_type() == 13){
			// Same layout as type 7, but the next arrow is hidden.
			convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
			
	  } else if(m_list.get(position).getM_type() == 15){
				// Binds title and content like types 1, 3 and 6, but with its own layout and no
				// password or edit-mode handling.
				convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
				TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				tvTitle.setText(m_list.get(position).getTitle());
				TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				tvContent.setText(m_list.get(position).getM_content());
				
				
				
	   }	else if(m_list.get(position).getM_type() == 10){
				ViewCache viewCache;
				if (convertView == null || !(convertView.getTag() instanceof ViewCache)){
					convertView = m_inflater.inflate(R.layout.item_type_list, null);
					viewCache = new ViewCache(convertView);
					convertView.setTag(viewCache);
				}else{
					viewCache = (ViewCache)convertView.getTag(); 
				}
				// Hidden on every bind, since a recycled view may come from a type-9 row.
				convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
				
				TextView tvTitle = viewCache.getTitleView();
				tvTitle.setText(m_list.get(position).getTitle());
				TextView tvContent = viewCache.getContentView();
				tvContent.setText(m_list.get(position).getM_content());
				
				
	   } else if(m_list.get(position).getM_type() == 11){
		   convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
		   TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		   tvTitle.setText(m_list.get(position).getTitle());
		   TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		   // The item's input type is applied as given, unlike types 1, 3 and 6, which only test
		   // bit 0x80. It is set before the text is bound.
		   tvContent.setInputType(m_list.get(position).getM_textInputtype());
		   tvContent.setText(m_list.get(position).getM_content());
				
				
	   } else if(m_list.get(position).getM_type() == 12){
	   	    convertView = m_inflater.inflate(R.layout.item_ma_simple_status_icon, null);
	   	    TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
	   	    tvTitle.setText(m_list.get(position).getTitle());
	   	    TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
	   	    int status = m_list.get(position).getM_status();
			ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
	   	    // Status 0, 1 and 2 choose the off, on and unknown icon and hide the text. Status 3
	   	    // hides the icon and shows the unregistered string instead. Any other value leaves
	   	    // both views as inflated.
	   	    switch (status) {
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				tvStatus.setVisibility(View.GONE);
				break;
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				tvStatus.setVisibility(View.GONE);
				break;
			case 2:
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				tvStatus.setVisibility(View.GONE);
				break;
			case 3:
				ivStatus.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(m_context.getString(R.string.all_unregister));
				break;
			}

	   }else if(m_list.get(position).getM_type() == 14){
		   SwitchViewCache switchViewCache;
		   // Reused views keep their old listener, check state and tag, so the code below sets all
		   // three again on every bind.
		   if (convertView == null || !(convertView.getTag() instanceof SwitchViewCache)){
			   convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
			   switchViewCache = new SwitchViewCache(convertView);
			   convertView.setTag(switchViewCache);
		   }else{
			   switchViewCache = (SwitchViewCache)convertView.getTag();
		   }
		   
		   TextView tvTitle = switchViewCache.getTitleView();
		   tvTitle.setText(m_list.get(position).getTitle());
		   
		   int status = m_list.get(position).getM_status();
		   ImageView ivStatus = switchViewCache.getStatusView();
		   // Status 3 shows the off icon here, where type 12 shows text instead. Other values keep
		   // whatever icon the recycled view last showed.
		   switch (status) {
		   case 0:
			   ivStatus.setImageResource(R.drawable.device_colorlight_off);
			   break;
		   case 1:
			   ivStatus.setImageResource(R.drawable.device_colorlight_on);
			   break;
		   case 2:
			   ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
			   break;
		   case 3:
			   ivStatus.setImageResource(R.drawable.device_colorlight_off);
			   break;
		   }
		   
		   SlipButton slipBtn = switchViewCache.getButtonView();
		   slipBtn.setCheck(m_list.get(position).getBtnEnable());
		   // The tag must be updated on every bind because a recycled switch may still hold the
		   // index of the row it showed before.
		   slipBtn.setTag(position);
		   slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			   public void OnChanged(View view, boolean CheckState) {
				   int pos = (Integer) view.getTag();
				   if (CheckState) {
					   m_list.get(pos).setBtnEnable(true);
					   if (m_callBackListener != null) {
						   m_callBackListener.onVideoCallBack(0, pos, "T");
					   }
				   } else {
					   m_list.get(pos).setBtnEnable(false);
					   if (m_callBackListener != null) {
						   m_callBackListener.onVideoCallBack(0, pos, "F");
					   }
				   }
			   }
		   });
		   
		   
	   }else if(m_list.get(position).getM_type() == 16){
		    convertView = m_inflater.inflate(R.layout.item_ma_pair_text, null);
		    TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
	   		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
	   		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
	   		
	   		TextView tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
	   		TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_content2);
	   		
	   		// The number is one-based, so the row at position 0 shows "1".
	   		tvNum.setText(String.valueOf(position + 1));
	   		tvTitle.setText(m_list.get(position).getTitle());
	   		tvContent.setText(m_list.get(position).getM_content());
	   		
	   		tvTitle2.setText(m_list.get(position).getTitle2());
	   		tvContent2.setText(m_list.get(position).getContent2());
	   						
		}
		
		return convertView;

	}
	
	/**
	 * Holds a type-9/10 row and looks up its title and content views once each, on first request,
	 * then returns the stored views. idView holds the content view and nameView holds the title
	 * view.
	 */
	public class ViewCache {
		private View baseView;
		private TextView idView;
		private TextView nameView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		
		public TextView getTitleView() {
			if (nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.tv_title);
			}
			return nameView;
		}

		public TextView getContentView() {
			if (idView == null) {
				idView = (TextView) baseView.findViewById(R.id.tv_content);
			}
			return idView;
		}


	}
	
	/**
	 * Caches the title, status icon and switch views of a type-14 row, each looked up on first
	 * use. The title is looked up under tv_name, not tv_title.
	 */
	public class SwitchViewCache {
		private View baseView;
		private TextView nameView;
		private SlipButton buttonView;
		private ImageView statusView;
		
		public SwitchViewCache(View baseView) {
			this.baseView = baseView;
		}


		public TextView getTitleView() {
			if (nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.tv_name);
			}
			return nameView;
		}

		public ImageView getStatusView() {
			if (statusView == null) {
				statusView = (ImageView) baseView.findViewById(R.id.iv_status);
			}
			return statusView;
		}
		
		public SlipButton getButtonView() {
			if (buttonView == null) {
				buttonView = (SlipButton) baseView.findViewById(R.id.sbtn_switch);
			}
			return buttonView;
		}

	}

}
