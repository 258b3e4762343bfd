/*
 * Shows a fixed six-row "more" list (profile, create code, settings, suggestion box, rate app,
 * help) and routes each tap to another screen, an email draft or a store page. onCreate builds the
 * mItems array, and both the MoreAdapter and the click handler read it, so list position and array
 * index always match. A hidden menu panel is toggled by the hardware menu key. The back key first
 * closes that panel, then quits. Every user action also sends a named analytics event through
 * AppConfig before acting.
 */
package com.garvofen.one.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.DialogSimple;
import com.garvofen.one.utils.ActivityUtils;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;

import java.lang.reflect.Field;

public class ScreenMore extends FragmentActivity {

	//------------------------------------------------------------------
	// constants
	private static final int ID_PROFILE      = 0;
	/**
	 * These ids are matched in the click handler's switch; they are not list positions, though
	 * onCreate happens to build mItems in the same order.
	 */
	private static final int ID_CREATE_A_CODE= 1;
	private static final int ID_SETTINGS     = 2;
	private static final int ID_SUGGESTION_BOX     = 3; 
	private static final int ID_RATE_APP     = 4; 
	private static final int ID_HELP         = 5;
		
	//------------------------------------------------------------------
	// inner class
	private static class ITEM{
		/**
		 * Immutable row: id picks the action, idIcon is a drawable resource id resolved by name,
		 * and text is the label taken from the more_list string array.
		 */
		public  ITEM(int _id, int _idIcon, String _text){id=_id; idIcon=_idIcon; text=_text; }
		public final int    id;
		public final int    idIcon;
		public final String text;		
	};

	//------------------------------------------------------------------
	// variable	
	private RelativeLayout backgroundRelative;
	/**
	 * Built once in onCreate and shared by reference with MoreAdapter, so index i is both the row
	 * shown at position i and the item the click handler acts on.
	 */
	private ITEM [] mItems = null;
	/**
	 * Holds whatever ActivityUtils.clearActivityFocus returned; it is passed back in on the next
	 * resume.
	 */
	private View mRootView = null;
	private ListView mListView;
	/**
	 * Its visibility decides what the back key does: VISIBLE means back only closes the panel.
	 */
	private RelativeLayout mMenuRelativeLayout;
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;


	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; the platform rejects them once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.screen_more);
		
		backgroundRelative = (RelativeLayout) findViewById(R.id.screen_more_background_refresh);
		mMenuRelativeLayout = (RelativeLayout) findViewById(R.id.screen_more_menu_relativelayout);
		
		Button backButton= (Button) findViewById(R.id.screen_more_menu_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.sendCapptainEvent("screen_more_menu_back_button");
				finish();
			}
		});
		
		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
		
		// more_list must hold at least six strings, because indexes 0 to 5 are read below and a
		// shorter array throws ArrayIndexOutOfBoundsException.
		final String [] strings = this.getResources().getStringArray(R.array.more_list);
		// Icons are looked up by resource name at run time, and the order of this array is the
		// display order.
		mItems= new ITEM[] { new ITEM(ID_PROFILE, 		SdkUtils.getRessourceId(ScreenMore.this, "more_icon_profile",  		 "drawable"), strings[0]),
                             new ITEM(ID_CREATE_A_CODE, SdkUtils.getRessourceId(ScreenMore.this, "more_icon_create_code", 	 "drawable"), strings[1]),
                             new ITEM(ID_SETTINGS, 		SdkUtils.getRessourceId(ScreenMore.this, "more_icon_settings", 		 "drawable"), strings[2]),
                             new ITEM(ID_SUGGESTION_BOX, SdkUtils.getRessourceId(ScreenMore.this, "more_icon_suggestion_box", "drawable"), strings[3]),
                             new ITEM(ID_RATE_APP, 		SdkUtils.getRessourceId(ScreenMore.this, "more_icon_rate_app", 		 "drawable"), strings[4]),
                             new ITEM(ID_HELP,			SdkUtils.getRessourceId(ScreenMore.this, "more_icon_help", 			 "drawable"), strings[5])
		};
		
		mListView= (ListView) findViewById(R.id.screen_more_listview);
		// MoreAdapter copies the mItems reference in its constructor, so mItems must be assigned
		// before this line or the adapter would hold null.
		mListView.setAdapter(new MoreAdapter(this));
		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(buttonHandler);	
	}

	
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {

		super.onResume();	
		// The previous result is fed back so the helper can reuse the root view it found last
		// time.
		mRootView= ActivityUtils.clearActivityFocus(this, mRootView);
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The old background is released and a collection requested before the drawable is loaded
		// again, so two copies are not held at once; any failure is ignored and the reload still
		// happens.
		try  	   {
			backgroundRelative.setBackgroundResource(0);
			System.gc();
		} catch(final Throwable e) { }
        
        backgroundRelative.setBackgroundResource(R.drawable.background);
	}
		
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		
		super.onPause();
		// Hiding the panel on pause means the screen comes back with the menu closed; any error is
		// swallowed.
		try { mMenuRelativeLayout.setVisibility(View.GONE); } catch(final Throwable e) {}
	}
	
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default of true stays for focus, camera and explorer keys, so those are consumed
		// here and never reach super.
		boolean result= true;
		
		// A repeat count of 0 ignores auto-repeat, so holding back does not close the menu and
		// then quit in one press.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			
			if (mMenuRelativeLayout.getVisibility() == View.VISIBLE) {
				AppConfig.sendCapptainEvent("screen_more_physical_back_button_close_menu");
				openOrCloseMenu();
			} else {
				AppConfig.sendCapptainEvent("screen_more_physical_back_button_quit");
				finish();
			}
			
		} else if((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
	
			AppConfig.sendCapptainEvent("screen_more_physical_menu_button");
			openOrCloseMenu();
			// Returns false after toggling, unlike the back branch, which returns true.
			result= false;		
			
		} else if ((keyCode != KeyEvent.KEYCODE_FOCUS) && (keyCode != KeyEvent.KEYCODE_CAMERA) && (keyCode != KeyEvent.KEYCODE_EXPLORER)) {
			
			result= super.onKeyDown(keyCode, event);
		}
		return result;
	}	
	
	
	//-------------------------------------------------------------------------------------------------------------------
	// internal
	
	//-------------------------------------------------------------------------------------------------------------------
	private void openOrCloseMenu() {
		
		// GONE opens the panel and any other state closes it; the panel is made VISIBLE before the
		// open animation so the animation can be seen.
		if(mMenuRelativeLayout.getVisibility()==View.GONE) {
			
			mMenuRelativeLayout.setVisibility(View.VISIBLE);
			mMenuRelativeLayout.startAnimation(mMenuOpenAnimation);
			
		}else {
			
			mMenuRelativeLayout.startAnimation(mMenuCloseAnimation);
			mMenuRelativeLayout.setVisibility(View.GONE);	
		}
	}		

	//-------------------------------------------------------------------------------------------------------------------
	// internal callback
	//-------------------------------------------------------------------------------------------------------------------
	private AdapterView.OnItemClickListener buttonHandler= new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// Position indexes mItems directly because the adapter shows that same array in order;
			// the switch then uses the item's id, not the position.
			switch (mItems[position].id) {
	    	
	    	case ID_PROFILE: {
	    			AppConfig.sendCapptainEvent("screen_more_profile_button");
	        		final Intent i = new Intent(ScreenMore.this, ScreenProfile.class);
	        		// The "load" extra is always true from this screen.
	        		i.putExtra("load", true);
	        		startActivity(i);
	        } break;
	        
	    	case ID_CREATE_A_CODE: {	    		
	    			AppConfig.sendCapptainEvent("screen_more_create_a_code__button");
	        		final Intent i = new Intent(ScreenMore.this, ScreenCreateCode.class);	        		
	        		startActivity(i);
	        } break;
	        
	    	case ID_SETTINGS: {	    		
	    			AppConfig.sendCapptainEvent("screen_more_settings_button");
	        		final Intent i = new Intent(ScreenMore.this, ScreenSettings.class);	        		
	        		startActivity(i);
	        } break;
	        
	    	case ID_SUGGESTION_BOX:	{
	    			AppConfig.sendCapptainEvent("screen_more_contact_button");
	    			// Both version and brand fall back to the empty string when lookup fails, so
	    			// the mail body is still built.
	    			String appVersion="";
	        		try {
	        			appVersion =getPackageManager().getPackageInfo(getPackageName(),    0).versionName;
	        		} catch (Throwable e) {	}
	        		
	        		String deviceBrand="";
	        		try {
	        			// MANUFACTURER is read by reflection, so an absent field only leaves
	        			// deviceBrand empty instead of failing.
	        			final Field field = Build.class.getField("MANUFACTURER");
	        			field.setAccessible(true);
	        			deviceBrand =String.valueOf(field.get(Build.class));
	        		} catch (Throwable e) {	}
	        			        		
	        		final String deviceModel=Build.MODEL.toLowerCase();
	
	        		// For example, brand "acme", model "x1", release "4.0", app name "Scanner" and
	        		// version "2.1" give a body ending in sent from acme x1 4.0 and from Scanner
	        		// 2.1 on the next line.
	        		final String body="\n \n sent from "+deviceBrand+" "+deviceModel+" "+Build.VERSION.RELEASE+ "\n from "+getResources().getString(R.string.app_name)+ " "+appVersion;
	        		
	        		// The warning dialog appears only when sendEmail reports false, which is how a
	        		// device with no mail handler is detected.
	        		if (!SdkUtils.sendEmail(ScreenMore.this, new String[]{getResources().getString(R.string.suggestion_box_email)} , getResources().getString(R.string.suggestion_box_subject), body)) {
	
	        			DialogSimple dialogSimpleDelete = new DialogSimple(ScreenMore.this, R.style.Theme_CustomDialog);  	
	        			dialogSimpleDelete.setDialogParameters(R.layout.dialog_simple, 
	        					R.drawable.icon_warning, 
	        					getResources().getString(R.string.suggestion_box_feature_not_found), 
	        					getResources().getString(R.string.suggestion_box_no_mail_application), 
	        					Gravity.CENTER,null );
	        			dialogSimpleDelete.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        				@Override
	        				public void onDismiss(DialogInterface dialog) {
	        					// Dismissing the dialog also cancels it.
	        					dialog.cancel();					
	        				}
	        			});
	        			dialogSimpleDelete.show();
	        		}
	        } break;
	        
	    	case ID_RATE_APP: {
	    			AppConfig.sendCapptainEvent("screen_more_rate_application_button");
	    			
	    			// The don't-ask flag for the rating prompt is set before the store is opened,
	    			// so it is recorded even if the user backs out of the store.
	    			ApplicationDataHolder.Instance_2().getParameters().setDontAskRateNag(true);	
	    			
	        		final Intent intent2 = new Intent(Intent.ACTION_VIEW);
	        		// This market URI opens the store page for this app's package.
	        		intent2.setData(Uri.parse("market://details?id=com.garvofen.att.codescanner"));
	        		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        		startActivity(intent2);
	        } break;
	        
	    	case ID_HELP: {
	    		AppConfig.sendCapptainEvent("screen_more_help_button");
	    		final Intent i = new Intent(ScreenMore.this, ScreenHelp.class);        		
				startActivity(i);
		    } break;

	    	default: break;
	    	}
		}
	};
		
	
	
	//-------------------------------------------------------------------------------------------------------------------
	private class MoreAdapter extends BaseAdapter {
		  

	    //---------------------------------------------------------------------------------------------------------------
	    // variable
		private ITEM []         mItems= null;		
		private LayoutInflater 	mInflater;

	    //---------------------------------------------------------------------------------------------------------------
	    // initialization
		public MoreAdapter(final Context context) {
			// The array is shared with the activity, not copied, so getCount and getView always
			// see the onCreate list.
			mItems=ScreenMore.this.mItems;
			mInflater = LayoutInflater.from(context);

		}
	
	    //---------------------------------------------------------------------------------------------------------------
		public int getCount() {
			return mItems.length;
		}
	    
	    //---------------------------------------------------------------------------------------------------------------
		public Object getItem(final int position) {
			// Returns the position itself, not the ITEM; the click handler reads mItems instead.
			return position;
		}
	    
	    //---------------------------------------------------------------------------------------------------------------
		public long getItemId(final int position) {
			return position;
		}
	
	    //---------------------------------------------------------------------------------------------------------------
		public View getView(final int position, View convertView, final ViewGroup parent) 	{
			ViewHolder holder;
	        
	        // for recycling
			if (convertView == null) {
				// New rows are inflated and their child views cached in a ViewHolder tag, while
				// recycled rows reuse the tag and skip findViewById.
				convertView = mInflater.inflate(R.layout.row_list_more, null);
	            
				holder= new ViewHolder();
				holder.relative= (RelativeLayout)	convertView.findViewById(R.id.row_more_relativelayout);
				holder.title=    (TextView) 		convertView.findViewById(R.id.row_more_title_textview);
				holder.icon=    (ImageView) 		convertView.findViewById(R.id.row_more_icon);
	            
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// display list with header selector
	        if(mItems.length>1){
	        	if (0==position) {				
	        		holder.relative.setBackgroundResource(R.drawable.selector_list_header);
	        	} else if((mItems.length-1)==position) {
	    			holder.relative.setBackgroundResource(R.drawable.selector_list_footer);
	    		} else {
	    			holder.relative.setBackgroundResource(R.drawable.selector_list_center);
	    		}
	        }
	        
			// assign value 
			holder.title.setText(mItems[position].text);			
			// The icon is applied as a background, not as the image source.
			holder.icon.setBackgroundResource(mItems[position].idIcon);		

			return convertView;
		}
	
		//---------------------------------------------------------------------------------------------------------------
	
	}

	//---------------------------------------------------------------------------------------------------------------
	// for recycling
	//---------------------------------------------------------------------------------------------------------------
	static class ViewHolder {
		/**
		 * Child views cached per row and stored as the row's tag by getView.
		 */
		RelativeLayout relative;
		TextView title;	
		ImageView icon;	
	}
	
	
}
