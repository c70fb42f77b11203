/*
 * Shows the files in MaApplication.getPicPath() as a thumbnail grid and lets the user view, select
 * and delete them. ImageAdapter keeps one StructGallery per path with a selection flag. Tapping a
 * cell opens MaImagePageViewActivity unless selection mode is on, and in that mode it toggles that
 * cell. A popup menu under btn_ctrl drives the two activity flags m_isSelectItem and m_isSelectAll
 * and the delete row. Delete confirms in a dialog, removes the selected files from disk, then
 * removes them from the adapter. When the page viewer returns RESULT_OK, its path list replaces
 * the grid contents.
 */
package com.elsator.smarthome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tech.custom.CustomDialog;
import com.tech.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MaImageGridViewActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private GridView  m_gvPitures;
	private ImageAdapter m_adapter;

	private Button  m_btnCtrl;
	private PopupWindow m_popupOnline;
	private TextView m_tvSelectAll;
	private TextView m_tvSelectItem;
	private LinearLayout m_layoutItemDelete;
	private LinearLayout m_layoutSelectAll;
	
	/**
	 * Selection mode: while true, grid taps toggle a cell's selection instead of opening the
	 * viewer.
	 */
	private boolean m_isSelectItem = false;
	/**
	 * Set when every item was selected through the select-all row; cleared by the same row or by a
	 * confirmed delete.
	 */
	private boolean m_isSelectAll = false;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_ma_image_gridview );
		
		//初始化图片展示页面
		m_gvPitures = (GridView) findViewById(R.id.gv_picture);
		// A transparent selector, so the only highlight on a selected cell is the gray filter and
		// check icon the adapter draws.
		m_gvPitures.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_btnCtrl = (Button)findViewById( R.id.btn_ctrl );
		m_adapter = new ImageAdapter( this );
		m_adapter.addAll( getGalleryPhotos() );
		
		m_gvPitures.setAdapter( m_adapter);
		m_gvPitures.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick( AdapterView<?> parent, View v, int position,
					long id )
			{
				if ( !m_isSelectItem ) {
					Intent intent = new Intent( MaImageGridViewActivity.this, MaImagePageViewActivity.class );
					intent.putExtra( "IMAGE_POSITION", position );
					// The viewer gets the full current path list plus the tapped index, and may
					// send back an edited list under the same key.
					intent.putStringArrayListExtra( "IMAGE_PATH", m_adapter.getAllFilePathData() );
					startActivityForResult( intent, 0 );
					overridePendingTransition( R.anim.slide_right_in, R.anim.slide_left_out );
				} else {
					m_adapter.changeSelection( v, position );
				}			
			}
		});
		
		ButtonUtil.setButtonListener( this, R.id.btn_back, m_clickListener );
		ButtonUtil.setButtonListener( this, R.id.btn_ctrl, m_clickListener );
		m_filePaths = new ArrayList<String>();
		
		InitPopupCtrlWindow();
	}

	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if ( resultCode == RESULT_OK ) {
			m_filePaths = data.getExtras().getStringArrayList( "IMAGE_PATH" );
			// addAll clears the adapter first, so the returned list replaces the grid rather than
			// appending, and every item starts unselected.
			m_adapter.addAll( m_filePaths );
		}
	}

	private void InitPopupCtrlWindow()
	{
		View view = getLayoutInflater().inflate( R.layout.popup_gridview_image_ctrl, null );
		ViewUtil.setViewListener( view, R.id.layout_select_item,  m_clickListener );
		ViewUtil.setViewListener( view, R.id.layout_select_all,  m_clickListener );
		ViewUtil.setViewListener( view, R.id.layout_delete,  m_clickListener );
		
		m_tvSelectAll = ( TextView ) view.findViewById( R.id.tv_all );
		m_tvSelectItem = ( TextView ) view.findViewById( R.id.tv_select_item );
		m_layoutItemDelete = ( LinearLayout ) view.findViewById( R.id.layout_delete );
		m_layoutSelectAll = ( LinearLayout ) view.findViewById( R.id.layout_select_all );

		m_popupOnline = new PopupWindow( view );
		m_popupOnline.setFocusable( true );// 使弹窗内的控件可以接收点击事件
		// Measuring with 0,0 (unspecified) lets the menu report its natural size, which becomes
		// the popup width. Without it getMeasuredWidth would still be 0 at this point.
		m_popupOnline.getContentView().measure( 0, 0 );
		LinearLayout layout = ( LinearLayout ) view.findViewById( R.id.layout_menu );

		m_popupOnline.setWidth( layout.getMeasuredWidth() );
		m_popupOnline.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );

		m_popupOnline.setOutsideTouchable( true );
		
		// 作用为点击弹窗外区域，关闭弹窗。
		m_popupOnline.setBackgroundDrawable( new BitmapDrawable() );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Holds the last path list returned by the page viewer; onCreate starts it empty.
	 */
	private ArrayList<String> m_filePaths; //文件数组
	/**
	 * Lists the picture folder without filtering by type or recursing. The list is reversed from
	 * listFiles order, which the platform does not define. A missing or unreadable folder gives
	 * null from listFiles and so an empty grid.
	 */
	private ArrayList<String> getGalleryPhotos()
	{
		ArrayList<String> galleryList = new ArrayList<String>();
		try {
			File f = new File( MaApplication.getPicPath() );
			 File[] files = f.listFiles(); 
			 if (files != null){
				 for (int i = 0; i < files.length; i++) {
					 File ff = files[i];
					 galleryList.add(ff.getPath().toString());
				 }			 

			 }

		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse( galleryList );
		return galleryList;
	}
	
	/**
	 * Backs the grid with StructGallery entries. The selection flags live here and getView redraws
	 * from them, because cells are recycled and a cell's own filter cannot be trusted after
	 * scrolling.
	 */
	private class ImageAdapter extends BaseAdapter
	{
		private ArrayList<StructGallery> data = new ArrayList<StructGallery>();  //用于展示的所有图片路径 
		private DisplayImageOptions options;
		private LayoutInflater inflater;
		
		ImageAdapter( Context context )
		{
			inflater = LayoutInflater.from( context );
			// Every load state (loading, empty URI, failure) shows image_default. Caching and
			// RGB_565 keep memory per thumbnail low.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading( R.drawable.image_default )
					.showImageForEmptyUri( R.drawable.image_default )
					.showImageOnFail( R.drawable.image_default )
					.cacheInMemory( true )
					.cacheOnDisk( true )
					.considerExifParams( true )
					.bitmapConfig( Bitmap.Config.RGB_565 )
					.build();
		}
		
		public ArrayList<String> getAllFilePathData()
		{
			ArrayList<String> filePaths = new ArrayList<String>();
			for ( int i = 0; i < data.size(); i++ ) {
				filePaths.add( data.get( i ).filePath );
			}
			return filePaths;
		}

        @Override
        public int getCount() {
                return data.size();
        }

        @Override
        public Object getItem(int position) {
                return null;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                View view = convertView;
                final ViewHolder holder;               
                // Holder pattern: the child views are looked up only when a cell is first inflated
                // and are reused through the view tag afterwards.
                if (convertView == null) {
                	view = inflater.inflate( R.layout.item_grid_image, parent, false );
                    holder = new ViewHolder();
                    assert view != null;
                    holder.imageView = (ImageView) view.findViewById( R.id.image );
                    holder.progressBar = (ProgressBar) view.findViewById( R.id.progress );
                    holder.imageViewSelected = ( ImageView ) view.findViewById( R.id.iv_selected );
                    view.setTag( holder );
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                
                // Both branches set the overlay and the filter, so a recycled cell never keeps the
                // previous item's selected look.
                if ( data.get( position ).isSeleted ) {
                	 holder.imageViewSelected.setVisibility( View.VISIBLE );
                	 holder.imageView.setColorFilter( Color.GRAY, PorterDuff.Mode.MULTIPLY );
                } else {
                    holder.imageViewSelected.setVisibility( View.GONE );
                    holder.imageView.setColorFilter( null );
                }
                
                final ViewHolder loadingHolder = holder;
                ImageLoader.getInstance()
                        .displayImage("file://"+data.get(position).filePath, holder.imageView, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            	loadingHolder.progressBar.setProgress(0);
                            	loadingHolder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            	loadingHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            	loadingHolder.progressBar.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            	// Progress as a percentage: 512 of 2048 bytes gives round(25.0) =
                            	// 25. With total 0 and current 0 the float division gives NaN, and
                            	// Math.round(NaN) is 0.
                            	loadingHolder.progressBar.setProgress(Math.round(100.0f * current / total));
                            }
                        });
                
                return view;
        }
        
        /**
         * Replaces the data. Each path becomes a new unselected StructGallery, so any earlier
         * selection is dropped.
         */
        public void addAll( ArrayList<String> files )
        {
			ArrayList<StructGallery> filePaths = new ArrayList<StructGallery>();
			for ( int i = 0; i < files.size(); i++ ) {
				StructGallery stGallery = new StructGallery();
				stGallery.filePath = files.get( i );
				stGallery.isSeleted = false;
				
				filePaths.add( stGallery );
			}
        	try {
        		data.clear();
    			data.addAll( filePaths );
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	     	        
        	this.notifyDataSetChanged(); 
        }
        
        /**
         * getChildAt indexes on-screen children, not adapter positions, so the direct filter calls
         * reach only cells currently attached. The notifyDataSetChanged at the end rebinds the
         * visible cells from the flags just set.
         */
        public void selectAll( AdapterView<?> parent, boolean selection ) {
        	for ( int i = 0; i < data.size(); i++ ) {
				data.get( i ).isSeleted = selection;
				
				if ( data.get( i ).isSeleted ) {
					if ( parent.getChildAt( i ) != null && parent.getChildAt( i ).getTag() != null) {
						( ( ViewHolder ) parent.getChildAt( i ).getTag() ).imageView.setColorFilter( Color.GRAY, PorterDuff.Mode.MULTIPLY );
					}
				} else {
					if ( parent.getChildAt( i ) != null && parent.getChildAt( i ).getTag() != null) {
						( ( ViewHolder ) parent.getChildAt( i ).getTag() ).imageView.setColorFilter( null );		
					}
				}
        	}
        	
        	this.notifyDataSetChanged();
        }
        
        /**
         * Updates the flag and the tapped cell's filter and check icon directly, with no
         * notifyDataSetChanged. v must be the cell from onItemClick, with a ViewHolder tag.
         */
        public void changeSelection( View v, int position ) {

			if ( data.get( position ).isSeleted ) {
				data.get( position ).isSeleted = false;
				( ( ViewHolder ) v.getTag() ).imageView.setColorFilter( null );
			} else {
				data.get( position ).isSeleted = true;
				( ( ViewHolder ) v.getTag() ).imageView.setColorFilter( Color.GRAY, PorterDuff.Mode.MULTIPLY );
			}

			if ( data.get( position ).isSeleted ) {
				( ( ViewHolder ) v.getTag() ).imageViewSelected.setVisibility( View.VISIBLE );
			} else {
				( ( ViewHolder ) v.getTag() ).imageViewSelected.setVisibility( View.GONE );
			}
        }
        
        /**
         * Collects selected paths in grid order and is the source of the delete list.
         */
        public ArrayList<String> getSelectedFilePath() {
        	
        	ArrayList<String> dataT = new ArrayList<String>();
			for ( int i = 0; i < data.size(); i++ ) {
				if ( data.get( i ).isSeleted ) {
					dataT.add( data.get( i ).filePath );
				}
			}
			
			return dataT;
        }

        
        /**
         * An entry is removed when its path contains a listed path as a substring, not only on an
         * exact match. i-- after remove re-checks the index the next element shifted into: with
         * data [a, b] both matching, a is removed, i goes back to 0, and b is checked next.
         */
        public void deleteSelectedItem( ArrayList<String> list ) {

			for ( int listIndex = 0; listIndex < list.size(); listIndex++ ) {
				for ( int i = 0; i < data.size(); i++ ) {
					if ( -1 != data.get( i ).filePath.indexOf( list.get( listIndex ) ) ) {
						data.remove( i );
						i--;
					}
				}
			}
			this.notifyDataSetChanged();
        }
    }

	/**
	 * Cached child views of one grid cell, stored as the cell's tag.
	 */
	static class ViewHolder
     {
         ImageView imageView;
         ProgressBar progressBar;
         ImageView imageViewSelected;
     }
	
	/**
	 * One grid item: its file path and whether it is selected.
	 */
	class StructGallery {
		public String filePath;
		public boolean isSeleted = false;
	}
	
	View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick( View v )
		{
			switch ( v.getId() )
			{
			case R.id.btn_back:
				finish();
				overridePendingTransition( R.anim.slide_left_in, R.anim.slide_right_out );
				break;
			case R.id.btn_ctrl:
				m_popupOnline.showAsDropDown(m_btnCtrl, 0, 0);
				break;
			case R.id.layout_select_item:
				m_popupOnline.dismiss();
				// Leaving selection mode clears every selection and brings back the select-all
				// row. Entering it only relabels the row. Either way the delete row becomes
				// visible.
				if ( m_isSelectItem ) {
					m_tvSelectItem.setText( getString( R.string.image_gridview_select_item ) );
					m_adapter.selectAll( m_gvPitures, false );
					m_isSelectAll = false;
					m_layoutSelectAll.setVisibility( View.VISIBLE );
				} else {
					m_tvSelectItem.setText( getString( R.string.image_gridview_deselect_item ) );
				}
				m_isSelectItem = !m_isSelectItem;
				m_layoutItemDelete.setVisibility( View.VISIBLE );
				break;
			case R.id.layout_select_all:
				m_popupOnline.dismiss();
				m_layoutItemDelete.setVisibility( View.VISIBLE );
				// Select-all first hides its own row and turns on selection mode with everything
				// selected. The clear branch relabels both rows, deselects all and leaves
				// selection mode.
				if ( m_isSelectAll ) {
					m_tvSelectItem.setText( getString( R.string.image_gridview_select_item ) );
					m_tvSelectAll.setText( getString( R.string.image_gridview_select_all ) );
					m_adapter.selectAll( m_gvPitures, false );
					m_isSelectItem = false;
				} else {
					m_layoutSelectAll.setVisibility( View.GONE );
					m_tvSelectItem.setText( getString( R.string.image_gridview_deselect_item ) );
					m_adapter.selectAll( m_gvPitures, true );
					m_isSelectItem = true;
				}
				m_isSelectAll = !m_isSelectAll;
				break;
			case R.id.layout_delete:
				m_popupOnline.dismiss();
				showDeleteDialog();
				break;
			default:
				break;
			}
		}
	};
	
	private void showDeleteDialog() {

		CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder( this );
		m_dialogBuilder.setTitle( R.string.all_tips );
		m_dialogBuilder.setMessage( getString( R.string.image_gridview_delete ) );
		
		m_dialogBuilder.setPositiveButton( R.string.all_decided, new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int whichButton )
			{
				dialog.cancel();
				
				// 界面状态恢复到初始状态
				m_isSelectItem = false;
				m_isSelectAll = false;
				m_layoutItemDelete.setVisibility( View.GONE );
				m_layoutSelectAll.setVisibility( View.VISIBLE );
				m_tvSelectItem.setText( getString( R.string.image_gridview_select_item ) );
				
				// 删除文件夹以及所选项目
				ArrayList<String> dataToDelete = new ArrayList<String>();
				// The selected paths must be read before deleteSelectedItem, because that call
				// removes the entries whose flags mark them.
				dataToDelete = m_adapter.getSelectedFilePath();

				for ( int i = 0; i < dataToDelete.size(); i++ ) {
					File file = new File( dataToDelete.get( i ) );
					// The boolean result is ignored; the grid entries are removed even if a file
					// could not be deleted.
					deleteFoder( file );
				}
				
				m_adapter.deleteSelectedItem( dataToDelete );
			}
		});
		
		m_dialogBuilder.setNegativeButton( R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton )
			{
				dialog.cancel();
			}
		});
		m_dialogBuilder.create().show();
	}
	
	/**
	 * A path that does not exist counts as success. A plain file returns the result of delete().
	 * For a directory the contents are removed recursively, the directory itself is kept, and the
	 * result is true whatever the children return. A path that is neither a file nor a directory
	 * returns false.
	 */
	public static boolean deleteFoder( File file )
	  {
	        if ( ! file.exists() )
	        {      // 不存在时视为成功
	            return true;
	        }

	        boolean flag = false;
	        if ( file.isFile() ) {  // 为文件时直接删除
	            flag = file.delete();
	        } else if ( file.isDirectory() ) // 为目录时只删除其中的内容
	        {
	        	File[] files = file.listFiles();
	        	if ( files != null ) {
		            for (int i = 0; i < files.length; i++)
		            { 
		                deleteFoder(files[i]);
		            }
	        	}
	        	flag = true;
	        }
	        
	        if ( !flag ) return false;
	        
	        return true;
	 }
}
