/*
 * Pages through a list of picture file paths in a ViewPager, one picture per page with an "n /
 * total" counter, and deletes the picture shown. The path list is the one piece of state that the
 * pager adapter, the counter and the delete dialog all read. A delete removes the file and its
 * list entry, then refreshes the adapter and the counter. finish is overridden, so every call to
 * it returns the current list to the caller.
 */
package com.elsator.smarthome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tech.custom.CustomDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the pictures that the grid hands over (IMAGE_PATH, starting at IMAGE_POSITION), one
 * at a time, and deletes the one shown. Leaving hands the pictures that are left back to the grid
 * under IMAGE_PATH with RESULT_OK.
 */
public class MaImagePageViewActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private ViewPager m_vpImage;
	private TextView m_tvPage;
	private ArrayList<String> m_filePaths;
	private PagerAdapter m_adapter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_ma_image_pageview );

		m_filePaths = getIntent().getStringArrayListExtra( "IMAGE_PATH" );
		// A caller that sends no IMAGE_PATH gets an empty pager and an empty counter instead of a
		// null list.
		if ( m_filePaths == null ) {
			m_filePaths = new ArrayList<String>();
		}
		int s32Position = getIntent().getIntExtra( "IMAGE_POSITION", 0 );

		m_tvPage = (TextView) findViewById( R.id.tv_page );
		m_vpImage = (ViewPager) findViewById( R.id.vp_image );
		m_adapter = new ImagePagerAdapter();
		m_vpImage.setAdapter( m_adapter );
		m_vpImage.setOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected( int position )
			{
				showPage();
			}
		});
		// Jumps to the start page without animation. showPage is then called directly, because a
		// start page of 0 is no page change and fires no callback.
		m_vpImage.setCurrentItem( s32Position, false );
		showPage();

		ButtonUtil.setButtonListener( this, R.id.btn_back, m_clickListener );
		ButtonUtil.setButtonListener( this, R.id.btn_delete, m_clickListener );
	}

	/** "n / total" of the picture shown. */
	private void showPage()
	{
		if ( m_filePaths.size() == 0 ) {
			m_tvPage.setText( "" );
		} else {
			// Pages are counted from 0, so the third of five pictures shows "3 / 5".
			m_tvPage.setText( ( m_vpImage.getCurrentItem() + 1 ) + " / " + m_filePaths.size() );
		}
	}

	@Override
	public void finish()
	{
		// Every call to finish in this class, including the one after the last delete, passes the
		// remaining paths back so the grid can drop deleted pictures.
		Intent intent = new Intent();
		intent.putStringArrayListExtra( "IMAGE_PATH", m_filePaths );
		setResult( RESULT_OK, intent );
		super.finish();
	}

	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			switch ( v.getId() )
			{
			case R.id.btn_back:
				finish();
				overridePendingTransition( R.anim.slide_left_in, R.anim.slide_right_out );
				break;
			case R.id.btn_delete:
				// With an empty list there is nothing to delete, so no dialog is shown.
				if ( m_filePaths.size() > 0 ) {
					showDeleteDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	private void showDeleteDialog()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder( this );
		builder.setTitle( R.string.all_tips );
		builder.setMessage( getString( R.string.image_pageview_delete ) );
		builder.setPositiveButton( R.string.all_decided, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int whichButton )
			{
				dialog.cancel();
				// The current page is read when the user confirms, so the picture deleted is the
				// one on screen at that moment.
				int s32Position = m_vpImage.getCurrentItem();
				// The file is removed before its list entry, because its path comes from that
				// entry.
				MaImageGridViewActivity.deleteFoder( new File( m_filePaths.get( s32Position ) ) );
				m_filePaths.remove( s32Position );
				// Since getItemPosition returns POSITION_NONE, every page is rebuilt, so the page
				// at the removed index now shows the next picture.
				m_adapter.notifyDataSetChanged();
				// Deleting the only picture leaves nothing to page through, so the screen closes
				// and returns the empty list.
				if ( m_filePaths.size() == 0 ) {
					finish();
					return;
				}
				showPage();
			}
		});
		builder.setNegativeButton( R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int whichButton )
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return m_filePaths.size();
		}

		@Override
		public boolean isViewFromObject( View view, Object object )
		{
			// instantiateItem returns the ImageView itself, so a page's key object and its view
			// are the same object.
			return view == object;
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position )
		{
			ImageView imageView = new ImageView( MaImagePageViewActivity.this );
			imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
			imageView.setTag( m_filePaths.get( position ) );
			ImageLoader.getInstance().displayImage( "file://" + m_filePaths.get( position ), imageView );
			container.addView( imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
			return imageView;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object )
		{
			container.removeView( (View) object );
		}

		/** Pages are built again after a delete, so each shows the picture now at its place. */
		@Override
		public int getItemPosition( Object object )
		{
			return POSITION_NONE;
		}
	}
}
