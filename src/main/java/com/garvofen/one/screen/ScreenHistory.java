/*
 * Shows the scan history as a filterable list and lets the user reopen, edit, star or delete
 * entries and refresh the history. The selected filter's type string lives in the default
 * SharedPreferences under HISTORY_TYPE. getItemsByThumb writes it on every query, and the button
 * handler, onResume, reloadList and changeList read it back. onCreate and flipLists run the
 * database query on a worker thread and then attach a HistoryListCursorAdapter on the UI thread;
 * changeList instead swaps the cursor of the existing adapter. Tapping a row decodes its stored
 * barcode again with the static decoder and parser, and ApplicationParserCallback reports back
 * through onTagProcessed. onPause shuts the decoder and callback down, and onResume initializes
 * them again.
 */
package com.garvofen.one.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvenia.sdk.SdkManager;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.application.ApplicationParserCallback;
import com.garvofen.one.asynctaskmanager.ApplicationSyncTaskInstance;
import com.garvofen.one.asynctaskmanager.AsyncTaskEx;
import com.garvofen.one.thread.ThreadHistoryUpdaterEx;
import com.garvofen.one.utils.ActivityUtils;
import com.garvofen.one.utils.SharedPreferencesUtils;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity implements ITagProcessed because it passes itself to mDefParserCallback.initialize
 * as the listener, and onTagProcessed receives the intent produced for a reopened history item.
 */
public class ScreenHistory extends ActivityBase implements AbstractCallBackParser.ITagProcessed {

	  //********************************************************************************
	  //** Animation Definition
	  //********************************************************************************
	  private static final int NO_FLIP = 0;
	  // The list slides in using the push_left_in animation
	  private static final int LEFT_IN = 1;
	  // The list slides in using the push_right_in animation
	  private static final int RIGHT_IN = 2;
	  /**
	   * This is the preference key that holds the current filter's type string. The same key is
	   * used as the intent extra name when ScreenHistoryDelete is started.
	   */
	  public static final String HISTORY_TYPE = "history_type";
	  
	  /**
	   * Pairs each filter tab with its position index and the type string used to query and to
	   * compare filters. The type strings are compared with equals in onResume and checkEmptyText
	   * and are passed verbatim to getItemsOrderedByViewedType. The WEB and VCARD values contain
	   * quotes and a second thumb_url term, so they must stay exactly as written.
	   */
	  public enum HistoryIndexer {  
          ALL(INDEX_ALL, ""),
          STARRED(INDEX_FAVORITE, "STARRED"),
          WEB(INDEX_WEB, "URL' OR thumb_url='URL-INDI"),
          PRODUCT(INDEX_PRODUCT, "1D"),
          VCARD(INDEX_CONTACT, "VCARD' OR thumb_url='VCARD-INDI"),
          PHONE(INDEX_PHONE, "TEL"),
          SMS(INDEX_SMS, "SMS"),
          NOTES(INDEX_NOTES, "NOTES");
      	
      	/**
      	 * This is the tab's position in the filter strip, used when comparing positions to choose
      	 * a slide direction.
      	 */
      	public int index = 0;
      	public String type ="";
      	
      	HistoryIndexer(int newIndex,String newType)
      	{
      		this.index = newIndex;
      		this.type = newType;
      	}
      }
	
	  /**
	   * These are the tab indexes in left-to-right order. onCheckedChangeListener picks the slide
	   * side by comparing them: going from SMS (6) to WEB (2) gives 6 < 2 false, so the list
	   * slides in with LEFT_IN.
	   */
	  private static final int INDEX_ALL =0;
	  private static final int INDEX_FAVORITE=1;
	  private static final int INDEX_WEB=2;
	  private static final int INDEX_PRODUCT=3;
	  private static final int INDEX_CONTACT=4;
	  private static final int INDEX_PHONE=5;
	  private static final int INDEX_SMS=6;
	  private static final int INDEX_NOTES=7;
	  
  	public long mId;	
  	
	   /**
	    * Decoder and parser instances shared with the list adapter.
	    */
	   static Decoder mDecoder=null;
	   /**
	    * Both fields are static and are reassigned by every onCreate. The row click listener built
	    * in newView reads them directly, so it always uses the instances from the most recent
	    * creation.
	    */
	   static Parser mParser=null;

	   /**
	    * Kept across configuration changes through InstanceDataHolder. It is initialized in
	    * onCreate and again in every onResume, after onPause has shut it down. It also creates and
	    * prepares this activity's managed dialogs.
	    */
	   private ApplicationParserCallback mDefParserCallback;


	  /**
	   * One listener serves the back, update, cancel-update and delete buttons. checkClick rejects
	   * taps that come within 700 ms of the previous one or while the window has no focus.
	   */
	  private View.OnClickListener buttonHandler = new View.OnClickListener() {
	    public void onClick(View v) {    	
	    	if(checkClick(ScreenHistory.this,v.getId()))
	    	{
		        // Read before the switch so that the delete screen receives the filter currently
		        // stored.
		        String type = PreferenceManager.getDefaultSharedPreferences(ScreenHistory.this.getApplicationContext()).getString(HISTORY_TYPE, "");
		        getPositionThumb(HistoryListCursorAdapter.mTypeFilter);
		        switch (v.getId()) {
		        case R.id.screen_history_update_cancel_button:
		        	AppConfig.sendCapptainEvent("screen_history_cancel_update_button");
		        	// Cancelling does something only while an update is flagged as running. In
		        	// that case every task the manager lists as running for this activity is
		        	// cancelled, not just one.
		        	if(mIsUpdating)
		        	{
			        	List<AsyncTaskEx<?, ?, ?>> runningTasks = ((ApplicationSyncTaskInstance) getApplication()).getAsyncTaskManager().getRunningTasks(ScreenHistory.this);
			        	for (AsyncTaskEx<?, ?, ?> task : runningTasks) {
			        		task.cancel(true);
			        	}
		        	}
		        	break;
		        case R.id.screen_history_menu_back_button:
		        	AppConfig.sendCapptainEvent("screen_history_menu_back_button_quit");
		        	finish();
		        	break;
		        case R.id.screen_history_menu_update_button:
		        	AppConfig.sendCapptainEvent("screen_history_menu_update_button");
			        // mIsUpdating prevents a second updater from starting. updateFinished clears
			        // the flag.
			        if(!mIsUpdating)
			        {
			        	if (mMenuButtonsLinearLayout.getVisibility()==View.VISIBLE)
			        		mMenuButtonsLinearLayout.setVisibility(View.GONE);			        	
			          	mIsUpdating=true;
			          	ThreadHistoryUpdaterEx thu = new ThreadHistoryUpdaterEx(
			          			((ApplicationSyncTaskInstance)getApplication()).getAsyncTaskManager(), 
			          			ScreenHistory.this);
			               
			          	thu.execute(new Void[0]);
			        }
		        	break;
		        case R.id.screen_history_menu_delete_button:
		        	AppConfig.sendCapptainEvent("screen_history_menu_delete_button");
			          // The delete screen is started with FLAG_ACTIVITY_NEW_TASK. The current type
			          // string is passed under HISTORY_TYPE.
			          Intent intent = new Intent(ScreenHistory.this, ScreenHistoryDelete.class);
			          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			          intent.putExtra(HISTORY_TYPE, type);			          
			          startActivity(intent);
		        	break;
		        default:
		        	break;
		        }
	        }
	    }
	  };	
	  	  
	  private ListView mListView;
	  private Button mDeleteButton;
	  private TextView mEmptyTextView;
	  private LinearLayout relativeEmptyView;
	  
	  private Animation mAnimationInRight;
	  private Animation mAnimationInLeft;
	  
	  private Animation mMenuOpenAnimation;
	  private Animation mMenuCloseAnimation;
	  
	  private LinearLayout mMenuButtonsLinearLayout;
	  private LinearLayout updateLayout;
	  private Button mUpdateButton;
	  private Button mUpdateCancelButton;
	  /**
	   * Set in onPause, which also closes the current cursor. onResume consumes the flag to
	   * rebuild the list once.
	   */
	  private boolean wasOnPause = false;
	  
	  /**
	   * True from the start of a history update until updateFinished. While it is true, neither
	   * the update button nor auto-update starts another updater.
	   */
	  private boolean mIsUpdating = false;
	  /**
	   * Carried across configuration changes by InstanceDataHolder. This lets auto-update run at
	   * most once for the screen, even after a rotation recreates the activity.
	   */
	  private boolean mIsHistoryAlreadyUpdated = false;   

	  /**
	   * Passed to ActivityUtils.clearActivityFocus and replaced by its return value on each
	   * onResume.
	   */
	  private View mRootView = null;

	  /**
	   * Holds the cursor most recently returned by getItemsByThumb. Each reload path closes it
	   * before replacing it, and onPause closes it too.
	   */
	  private Cursor currentThumbCursor =null;

	private RadioGroup screenHistoryFilterRadiogroup;
	private RadioButton allFilterButton;
	private RadioButton smsFilterButton;
	private RadioButton webFilterButton;
	private RadioButton notesFilterButton;
	private RadioButton callFilterButton;
	private RadioButton vcardFilterButton;
	private RadioButton starredFilterButton;
	private RadioButton productFilterButton;
	/**
	 * flipLists replaces this adapter with a new instance, which discards its star toggles.
	 * changeList keeps the instance and swaps only its cursor.
	 */
	private HistoryListCursorAdapter mHistoryListAdapter;

  /**
   * Restores or creates the parser callback, prepares the decoder and parser, then inflates the
   * layout and wires the listeners. Finally it loads the first cursor on a worker thread while a
   * progress dialog is shown.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {  	
    super.onCreate(savedInstanceState);
    
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                     
       // ****************************************************************
       // Restore the variables retained across a configuration change
       // ****************************************************************
       final Object lastNonConfig = this.getLastNonConfigurationInstance();
       // The retained object exists only when the activity is recreated after a configuration
       // change, so the stored filter survives a rotation. On a fresh start the filter preference
       // is reset to ALL.
       if (lastNonConfig instanceof InstanceDataHolder) {
           final InstanceDataHolder idh = (InstanceDataHolder) lastNonConfig;
           this.mDefParserCallback = idh.DefParserCallback;
           this.mIsHistoryAlreadyUpdated = idh.IsHistoryAlreadyUpdated;
       } else {
           // We create the instances that need to persist when required
           mDefParserCallback = new ApplicationParserCallback();         
           
           SharedPreferences.Editor editor = settings.edit();
           editor.putString(HISTORY_TYPE, HistoryIndexer.ALL.type);
           SharedPreferencesUtils.apply(editor);
       }
       

       // getDecoder may return null. Only a non-null decoder is initialized here, and onResume
       // repeats the same null check.
       mDecoder = SdkManager.getDecoder(this, "YOUR_SDK_ACCOUNT_KEY");
       if(mDecoder!=null)
           mDecoder.initialize();
       
       // A new Parser is built on every creation. The callback is bound to it here and again in
       // each onResume.
       mParser = new Parser();
       mDefParserCallback.initialize(this, mParser, null, this);

       // The dialog is shown while the first query runs. It is dismissed on the UI thread after
       // the adapter has been attached.
       final ProgressDialog dlg1 = ProgressDialog
		    .show(this, "", "Loading. Please wait...",
		          true);
    
    // requestWindowFeature must be called before setContentView; otherwise the framework throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.screen_history);
    mListView = (ListView) findViewById(R.id.history_listview);
    mMenuButtonsLinearLayout = (LinearLayout) findViewById(R.id.screen_history_menu_relativelayout);
    updateLayout = (LinearLayout) findViewById(R.id.screen_history_update_panel);
	    
    mAnimationInRight = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
    mAnimationInRight.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
    mAnimationInLeft = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
    mAnimationInLeft.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
    
    mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
    mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
    
    Button mBackButton = (Button) findViewById(R.id.screen_history_menu_back_button);
    mBackButton.setOnClickListener(buttonHandler);
    
    mDeleteButton = (Button) findViewById(R.id.screen_history_menu_delete_button);
    mDeleteButton.setOnClickListener(buttonHandler);
    
    mUpdateButton = (Button) findViewById(R.id.screen_history_menu_update_button);
    mUpdateButton.setOnClickListener(buttonHandler);
    
    mUpdateCancelButton = (Button) findViewById(R.id.screen_history_update_cancel_button);
    mUpdateCancelButton.setOnClickListener(buttonHandler);
    
    mEmptyTextView = (TextView) findViewById(R.id.history_text_empty);
    
    relativeEmptyView = (LinearLayout) findViewById(R.id.history_linear);
    
    // Every tab is given the minimum width of the tab_all_on drawable so that all tabs have the
    // same width.
    int radioButtonsWidth = getResources().getDrawable(R.drawable.tab_all_on).getMinimumWidth();              

  	allFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_all_radiobutton);
  	allFilterButton.setWidth(radioButtonsWidth);
  	allFilterButton.setChecked(true);

  	smsFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_sms_radiobutton);
  	smsFilterButton.setWidth(radioButtonsWidth);
  	webFilterButton =  (RadioButton) findViewById(R.id.screen_history_filter_web_radiobutton);
  	webFilterButton.setWidth(radioButtonsWidth);
  	notesFilterButton =   (RadioButton) findViewById(R.id.screen_history_filter_text_radiobutton);
  	notesFilterButton.setWidth(radioButtonsWidth);
  	callFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_call_radiobutton);
  	callFilterButton.setWidth(radioButtonsWidth);
        

  	vcardFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_vcard_radiobutton);
  	vcardFilterButton.setWidth(radioButtonsWidth);
  	starredFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_star_radiobutton);
  	starredFilterButton.setWidth(radioButtonsWidth);
  	productFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_product_radiobutton);
  	productFilterButton.setWidth(radioButtonsWidth);
          
  	screenHistoryFilterRadiogroup =(RadioGroup) findViewById(R.id.screen_history_filter_radiogroup);
          
  	screenHistoryFilterRadiogroup.setOnCheckedChangeListener(onCheckedChangeListener);
    
    mDeleteLayout=findViewById(R.id.screen_history_menu_deletelayout);
    
    // The tab strip may be either a vertical or a horizontal scroll view depending on the layout.
    // Scroll bars are hidden in both cases.
    View view = findViewById(R.id.screen_history_tabs_scrollbar);
	if (view != null) {
		if (view instanceof ScrollView) {
			ScrollView sv = (ScrollView) view;
			sv.setVerticalScrollBarEnabled(false);
			sv.setHorizontalScrollBarEnabled(false);
		} else if (view instanceof HorizontalScrollView) {
			HorizontalScrollView sv = (HorizontalScrollView) view;
			sv.setVerticalScrollBarEnabled(false);
			sv.setHorizontalScrollBarEnabled(false);
		}
	}
    
    // The query runs off the UI thread. Attaching the adapter, checking for an empty list and the
    // auto-update decision are posted back with runOnUiThread.
    new Thread(new Runnable()
	{
    	@Override
    	public void run()
    	{
    		String type = settings.getString(HISTORY_TYPE, "");
    		final String typeToTest=type;

    		// getItemsByThumb also writes this same type back to the preference before querying.
    		final Cursor itemCursor = getItemsByThumb(type);

    		Looper.prepare();
            
    		// The adapter constructor sets the static mTypeFilter and mCountAll. checkEmptyText
    		// reads mCountAll immediately afterwards on the UI thread.
    		final HistoryListCursorAdapter loadedAdapter = new HistoryListCursorAdapter(ScreenHistory.this,
                    R.layout.row_list_history, itemCursor, type);
                     
            runOnUiThread(
    			new Runnable()
    			{
    				@Override
    				public void run()
    				{
    		            // The previous cursor is closed here, once it no longer backs the list.
    		            if(currentThumbCursor !=null && currentThumbCursor != itemCursor)
    		            	currentThumbCursor.close();
    		            currentThumbCursor =itemCursor;
    		            mHistoryListAdapter = loadedAdapter;
    		            mListView.setAdapter(mHistoryListAdapter);
    		            checkEmptyText(typeToTest);
    		            try{
          		      	// Auto-update starts only when three conditions hold: the parameters
          		      	// enable it, it has not already run for this screen (including across a
          		      	// rotation), and no update is in progress.
          		      	if (ApplicationDataHolder.Instance_2().getParameters().isHistoryAutoupdateOn())
          		      	{
			          		if((!mIsHistoryAlreadyUpdated)
			          	          && (!mIsUpdating))
			          	      {
			          	          mIsUpdating=true;
			          	          mIsHistoryAlreadyUpdated=true;              
					          	ThreadHistoryUpdaterEx thu = new ThreadHistoryUpdaterEx(
					          		((ApplicationSyncTaskInstance)getApplication()).getAsyncTaskManager(), 
					          		ScreenHistory.this);
					          	
			          	          thu.execute(new Void[0]);
			          	          
			          	      }
          		      	}
                        dlg1.dismiss();
    	             }catch(Exception e){}
    	  
    			}
    		});	   
            
    	}
	}).start();    	     
    
  }

  /**
   * Reverses onPause. It re-enables the tabs, restarts location updates and reinitializes the
   * decoder and callback. If a pause happened, it rebuilds the list, and then it re-checks the tab
   * that matches the stored filter.
   */
  @Override
  protected void onResume() {
	super.onResume();
	setScreenHistoryFilterRadiogroupEnabled(true);
    
    ApplicationDataHolder.Instance_2().requestLocationUpdates(this);    
    if ((mDecoder!=null) && (!mDecoder.isInitialized()))
   	 mDecoder.initialize();                                   
    mDefParserCallback.initialize(this, mParser, null, this);
    if (wasOnPause) { 
    	reloadList();
        wasOnPause = false;
    }
    if (mMenuButtonsLinearLayout.getVisibility()==View.VISIBLE)
  		mMenuButtonsLinearLayout.setVisibility(View.GONE);
    String type = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(HISTORY_TYPE, "");
    // setChecked on a tab that is not already selected fires onCheckedChangeListener, which starts
    // another flipLists with a slide. Any type not listed selects the ALL tab.
    if(type.equals(HistoryIndexer.STARRED.type))
    	starredFilterButton.setChecked(true);
    else if(type.equals(HistoryIndexer.WEB.type))
    	webFilterButton.setChecked(true);
    else if(type.equals(HistoryIndexer.PRODUCT.type))
    	productFilterButton.setChecked(true);
    else if(type.equals(HistoryIndexer.VCARD.type))
    	vcardFilterButton.setChecked(true);
    else if(type.equals(HistoryIndexer.PHONE.type))
    	callFilterButton.setChecked(true);
    else if(type.equals(HistoryIndexer.SMS.type))
    	smsFilterButton.setChecked(true);
    else if(type.equals(HistoryIndexer.NOTES.type))
    	notesFilterButton.setChecked(true);
    else
    	allFilterButton.setChecked(true);
    
    // mRootView is the state that ActivityUtils.clearActivityFocus carries from one resume to the
    // next.
    mRootView = ActivityUtils.clearActivityFocus(this, mRootView);

  }

  
  /**
   * Releases what onResume acquires: the tabs stay disabled, and location updates, the decoder and
   * the callback are stopped until the next resume.
   */
  @Override
  protected void onPause() {
	super.onPause();
	setScreenHistoryFilterRadiogroupEnabled(false);
	// This flag tells onResume to rebuild the list, because the cursor is closed a few lines
	// below.
	wasOnPause = true;

	ApplicationDataHolder.Instance_2().cancelLocationUpdates(this);
    if (mDecoder != null)
        mDecoder.shutdown();
    mDefParserCallback.shutdown();
    
	if(currentThumbCursor !=null)
		currentThumbCursor.close();
  }
  
  /**
   * Closes the cursor of the last adapter. Any exception is swallowed, for example when the first
   * load never built an adapter.
   */
  @Override
public void onDestroy()
{
	  try{
		  mHistoryListAdapter.getCursor().close();
	  }catch(Exception e){}
	  super.onDestroy();
}

  /**
   * Dialog ids are owned by the parser callback, so creating the dialog is fully delegated to it.
   */
  @Override
  protected Dialog onCreateDialog(int iId) {
    return mDefParserCallback.onCreateDialog(iId);
  }

  
  /**
   * Dialog preparation is likewise delegated, which keeps dialog content under the callback's
   * control.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
      mDefParserCallback.onPrepareDialog(id, dialog);
  }

  /**
   * Carries the parser callback and the auto-update flag from the old instance to the new one
   * across a configuration change. onCreate reads it through getLastNonConfigurationInstance.
   */
  private static class InstanceDataHolder {
      public ApplicationParserCallback DefParserCallback = null;
      public boolean IsHistoryAlreadyUpdated = false;
  }

  public Object onRetainNonConfigurationInstance() {
      final InstanceDataHolder idh;
      idh = new InstanceDataHolder();
      idh.DefParserCallback = this.mDefParserCallback;
      idh.IsHistoryAlreadyUpdated = mIsHistoryAlreadyUpdated;

      return idh;
  }
  
  /**
   * Detaches the running async tasks from this instance when state is saved.
   * onRestoreInstanceState attaches them to the recreated instance.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      ((ApplicationSyncTaskInstance) getApplication()).getAsyncTaskManager().detachAsyncTasksFromActivity(this);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      ((ApplicationSyncTaskInstance) getApplication()).getAsyncTaskManager().attachAsyncTasksToActivity(this);
  }
  
  /**
   * checkEmptyText shows this layout only when the list has rows and hides it when the list is
   * empty.
   */
  private View mDeleteLayout=null;
  
  /**
   * A cursor adapter for history rows. Its row count and type filter are static, so they always
   * reflect the adapter constructed or refreshed most recently, and the activity reads them from
   * outside.
   */
  static class HistoryListCursorAdapter extends ResourceCursorAdapter {
    /**
     * This is the row count of the latest cursor, set by the constructor and by
     * changeCursorCustom. checkEmptyText relies on it.
     */
    public static int mCountAll;
	/**
	 * This is the type string of the most recently constructed adapter. changeCursorCustom leaves
	 * it unchanged. The tab listener converts it to a position to decide the slide direction.
	 */
	public static String mTypeFilter;
    /**
     * Stays null if the adapter is built with a context other than ScreenHistory.
     */
    ScreenHistory mActivity;
    
    // Starred state toggled by the user, by item id
    SparseArray<Boolean> checkedArray =new  SparseArray<Boolean>(); 
    
    /**
     * Maps each date string to the lowest cursor position at which that date's header has been
     * drawn. Only rows at or above that position show the header.
     */
    private Map<String, Integer> headerArray=new HashMap<String, Integer>();
    public HistoryListCursorAdapter(Activity context, int layout, Cursor c, String typefilter) {
      super(context, layout, c);
      mTypeFilter=typefilter;
      mCountAll=c.getCount();
      checkedArray =new  SparseArray<Boolean>();
      headerArray=new HashMap<String, Integer>();
      if(context instanceof ScreenHistory)
    	  mActivity=(ScreenHistory) context;
    }
    
    

    /**
     * Refreshes the adapter in place for the same filter. It updates the row count and clears the
     * header positions, because positions in the new cursor differ. changeCursor then closes the
     * previous cursor and adopts the new one.
     */
    public void changeCursorCustom(Cursor itemCursor)
    {
    	mCountAll=itemCursor.getCount();
        headerArray=new HashMap<String, Integer>();
    	changeCursor(itemCursor);
    	notifyDataSetInvalidated();
    	notifyDataSetChanged();
    	
    }
    
    /**
     * Caches a row's child views. newView stores it as the view's tag, and bindView reads it back
     * from the tag.
     */
    static class ViewHolder {
      TextView brand;
      TextView description;
      CheckBox star;
      Button edit;
      CheckBox select;
      ImageView icon;
      LinearLayout margin;
      LinearLayout normal_header;
      TextView text_normal_header;
      LinearLayout unviewed_header;
    }
    
    
    /**
     * Switches a row between two layouts. In the unviewed layout the edit and star controls are
     * hidden and the row has only a 5 px left margin. In the viewed layout both controls are
     * visible and a 96 px right margin leaves room for them. The visibility check means the layout
     * params are rebuilt only when the state actually changes.
     */
    private void setViewUnviewed(ViewHolder holder, boolean unviewed)
    {
    	if(unviewed)
    	{
    		if(holder.edit.getVisibility() == View.VISIBLE)
    		{
    			holder.edit.setVisibility(View.GONE);
    			holder.star.setVisibility(View.GONE);
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			lp.setMargins(5, 0, 0, 0);
    			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    			holder.margin.setLayoutParams(lp);
    		}
    	}
    	else
    	{
    		if(holder.edit.getVisibility() == View.GONE)
    		{
    			holder.edit.setVisibility(View.VISIBLE);
    			holder.star.setVisibility(View.VISIBLE); 
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			lp.setMargins(5, 0, 96, 0);
    			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    			holder.margin.setLayoutParams(lp);
    		}
    	}
    }
    
    /**
     * Fills a row: unviewed rows get a short date, their brand or title and the unviewed icon.
     * Viewed rows get brand and title text, a date header for the first row of each date, and the
     * stored icon. For the star, a user toggle recorded in checkedArray wins over the database
     * column.
     */
    public void bindView(View view, Context context, Cursor cursor) {
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      String date = cursor.getString(cursor.getColumnIndex("date"));
      // Only the exact string "true" counts as viewed. A null or any other value in the column
      // makes the row unviewed.
      boolean viewed = "true".equals(cursor.getString(cursor.getColumnIndex("viewed"))) ? true : false;
      Integer pos = headerArray.get(date);
      String brand = cursor.getString(cursor.getColumnIndex("brand"));
      String productTitle = cursor.getString(cursor.getColumnIndex("product_title"));

      ViewHolder holder = (ViewHolder) view.getTag();
  	  
  	  if (!viewed) {
  		  setViewUnviewed(holder, true);
  		  
  		  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
          // Date.parse is the static java.util.Date string parser. The new Date here is
          // java.sql.Date, a subclass, so SimpleDateFormat accepts it.
          String newDate = sdf.format(new Date(Date.parse(date)));
          holder.description.setText("- "+ newDate);

          if((null != brand) && !brand.equals(""))
          {
 
        	  holder.brand.setText(brand);
          }
          else
          {
        	  holder.brand.setText(productTitle);
          }
          
  		  holder.normal_header.setVisibility(View.GONE);
  		  // Only the row at cursor position 0 gets the unviewed header. Other unviewed rows show
  		  // no header, because normal_header was hidden just above.
  		  if (cursor.getPosition() == 0)
  			holder.unviewed_header.setVisibility(View.VISIBLE);
  		  else
  			holder.unviewed_header.setVisibility(View.GONE);
             
  	  }
  	  
  	  else
  	  {
  		  setViewUnviewed(holder, false);
  		  
  		  // The date pattern for viewed rows comes from a string resource, unlike the fixed
  		  // MM/dd/yyyy pattern used for unviewed rows.
  		  SimpleDateFormat sdf = new SimpleDateFormat(mActivity.getResources().getString(R.string.history_date_complex));
          String newDate = sdf.format(new Date(Date.parse(date)));
          if((null != brand) && !brand.equals(""))
          {
        	  holder.brand.setText(brand);
        	  // The title appears as the description only when it differs from the brand and is
        	  // not empty; otherwise the description is cleared.
        	  if(!brand.equals(productTitle) && !productTitle.equals(""))
        	  {
	          holder.description.setText("- "+productTitle );
        	  }else{
        		  holder.description.setText("");
        	  }
          }
          else
          {
        	  holder.description.setText("");
        	  holder.brand.setText(productTitle );
          }
		
  		  holder.unviewed_header.setVisibility(View.GONE);
  		  
          // Any failure while placing the date header hides the header instead of failing the
          // bind.
          try {
	          // Example: rows 3, 4 and 5 share a date. Binding row 5 first stores 5 and shows the
	          // header. Binding row 3 later finds 5 >= 3, so it shows the header and stores 3.
	          // Rebinding row 5 then finds 3 >= 5 false, so its header is hidden.
	          if (pos == null)
	          {
	        	  holder.text_normal_header.setText(newDate);
	              holder.normal_header.setVisibility(View.VISIBLE);
	              headerArray.put(date, cursor.getPosition());
	          }
	          else if (pos >= cursor.getPosition())
	          {
	        	  holder.text_normal_header.setText(newDate);
	              holder.normal_header.setVisibility(View.VISIBLE);
	              headerArray.put(date, cursor.getPosition());
	          }
	          else
	            holder.normal_header.setVisibility(View.GONE);
          } catch (Throwable e) {
        	  holder.normal_header.setVisibility(View.GONE);
          }
      }
  	  
  	  if (!viewed)
  	  	holder.icon.setImageResource(R.drawable.type_unviewed);
  	  
  	  else
  	  {
	      String icon = cursor.getString(cursor.getColumnIndex("icon"));
	      // The icon name is first looked up as a drawable resource. A non-positive id means no
	      // resource matched, so the image is loaded from the stored images through DatabaseUtils.
	      int idDrawable = SdkUtils.getRessourceId(context,icon,"drawable");
	      if (idDrawable > 0)
	        holder.icon.setImageResource(idDrawable);		        
	      else {
	        Bitmap mybitmap = ApplicationDataHolder.Instance_2().getDatabaseUtils().load_StoredImage(context, icon);
	        holder.icon.setImageBitmap(mybitmap);
	      }
  	  }
      
      // The edit button's tag holds the row's id and product title. The edit listener in newView
      // reads it when the button is clicked.
      holder.edit.setTag(new String[]{ ""+id, cursor.getString(cursor.getColumnIndex("product_title"))});
      // A star toggle recorded for this id takes precedence over the cursor. The tag's second
      // element is then left empty, which is harmless because the star listener consults
      // checkedArray first for that id.
      if(null != checkedArray.get(id)){
    	  holder.star.setChecked(checkedArray.get(id));
    	  holder.star.setTag(new String[]{""+id, ""});
      }else{
          // With no recorded toggle, the starred column decides the state, and that state is
          // copied into the tag as "true" or "false".
          Boolean checked =cursor.getString(cursor.getColumnIndex("starred")).equals("true")?true:false;
          holder.star.setChecked(checked);
          holder.star.setTag(new String[]{""+id,""+checked});
      }
    }

    /**
     * Inflates a row, builds its ViewHolder and attaches the edit and star listeners. Each call
     * also replaces the list's item click listener. That listener decodes the row's stored
     * selected text again, using the barcode type from its type column. It then hands the result
     * to mParser with this activity's callback.
     */
    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
    	AdapterView<?> adapter =((AdapterView<?>) parent);
    	final DatabaseUtils mDbUtils = ApplicationDataHolder.Instance_2().getDatabaseUtils();
    	adapter.setOnItemClickListener( new AdapterView.OnItemClickListener() {
    	    public void onItemClick(AdapterView<?> parent, final View view, int position,
    	        long id) {
    	  		if(mDecoder != null && mActivity.checkClick(mActivity,view.getId()))
    	  		{
    	  			AppConfig.sendCapptainEvent("screen_history_list_item_button");
    	  			// The clicked row, from the list's current cursor: the cursor this row view was
    	  			// made with is closed once changeList swaps it.
    	  			Cursor row = (Cursor) parent.getItemAtPosition(position);
    	  			Tag scannedTag = mDecoder.parse(row.getString(row.getColumnIndex("selected")), Tag.BarcodeType.getFromString(row.getString(row.getColumnIndex("type"))));
    				mParser.parse(scannedTag, mActivity.getParserCallback(), null, mActivity);
    	  		}
    	      }
    	});

      View view = super.newView(context, cursor, parent);      
      ViewHolder holder;
      
      // super.newView inflates the layout afresh, so the tag is normally not a ViewHolder yet. The
      // check keeps an existing holder if one is present.
      if (view.getTag() instanceof ViewHolder)
      	holder  = (ViewHolder) view.getTag();
      else
      	holder = null;		        
      if (holder == null) {
    	holder = new ViewHolder();
        holder.margin = (LinearLayout) view.findViewById(R.id.row_history_margin_layout);
        holder.description = (TextView) view.findViewById(R.id.row_history_description);
        holder.brand = (TextView) view.findViewById(R.id.row_history_brand);
        holder.star = (CheckBox) view.findViewById(R.id.row_history_checkbox);
        holder.edit = (Button) view.findViewById(R.id.row_history_edit_button);        
        holder.select = (CheckBox) view.findViewById(R.id.row_history_select_button);
        holder.icon = (ImageView) view.findViewById(R.id.row_history_thumb);

        holder.normal_header = (LinearLayout) view.findViewById(R.id.row_history_normal_header);
        holder.text_normal_header = (TextView) view.findViewById(R.id.row_history_normal_header_text);
        holder.unviewed_header = (LinearLayout) view.findViewById(R.id.row_history_unviewed_header);
        view.setTag(holder);
      }
      // The selection checkbox is always hidden on this screen.
      holder.select.setVisibility(View.GONE);
      
      holder.edit.setVisibility(View.VISIBLE);
      // One intent is created per row view and reused on every click. Each click overwrites its
      // extras with values read from the button's current tag.
      final Intent intentName = new Intent(mActivity, ScreenEdit.class);
      holder.edit.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {    	
          	if(mActivity.checkClick(mActivity,v.getId()))
          	{
              	AppConfig.sendCapptainEvent("screen_history_item_edit_button");
        		intentName.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intentName.putExtra("itemId",((String[])v.getTag())[0]+"");
        		intentName.putExtra("name",((String[])v.getTag())[1]+"");
        		mActivity.startActivity(intentName);
          	}
	      }
      });
      
      final CheckBox star = holder.star;
      holder.star.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            	AppConfig.sendCapptainEvent("screen_history_item_edit_button");
              int id= Integer.valueOf(((String[])v.getTag())[0]);
              String isChecked= ((String[]) v.getTag())[1];
              
              // Toggle trace: a row bound from a starred column of "false" has no entry, so the
              // first click stores !false, which is true. The next click finds the entry and flips
              // it to false.
              if(null != checkedArray.get(id)){
            	  checkedArray.put(id,!checkedArray.get(id)); 
              }else{
            	  checkedArray.put(id,!isChecked.equals("true")?true:false);
              }
              
              // By the time onClick runs, the CheckBox has already toggled itself, so the database
              // receives the new state.
              mDbUtils.setItemFavorite(id, star.isChecked());
              String type = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext()).getString(HISTORY_TYPE, "");
              // Under the STARRED filter the list is rebuilt with a new adapter, so an unstarred
              // row disappears. Under other filters only the cursor is swapped, and the adapter's
              // star toggles are kept.
              if(type.equals(HistoryIndexer.STARRED.type)){
            	  mActivity.reloadList();
              }else{
            	  mActivity.changeList();
              }


          }
      });

      return view;
    }
  }
  

  /**
   * Shows either the list or the empty panel, based on the static row count of the latest adapter.
   * The empty message is chosen by matching the type string. An unmatched type leaves whatever
   * text was set before.
   */
  public void checkEmptyText(String type) {
    if (HistoryListCursorAdapter.mCountAll==0)
    {          
    	mListView.setVisibility(View.GONE);
		relativeEmptyView.setVisibility(View.VISIBLE);
		
		mEmptyTextView.setVisibility(View.VISIBLE);
		mDeleteLayout.setVisibility(View.GONE);
		
		if (HistoryIndexer.ALL.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_all));
		} else if (HistoryIndexer.PHONE.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_call));
		} else if (HistoryIndexer.PRODUCT.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_product));
		} else if (HistoryIndexer.SMS.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_sms));
		} else if (HistoryIndexer.WEB.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_web));
		} else if (HistoryIndexer.NOTES.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_note));
		} else if (HistoryIndexer.VCARD.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_contact));
		} else if (HistoryIndexer.STARRED.type.equals(type)) {
		mEmptyTextView.setText(getResources().getString(R.string.history_empty_favorites));
		}
    } 
    else 
    {
    	mListView.setVisibility(View.VISIBLE);
    	relativeEmptyView.setVisibility(View.GONE);
    	
    	mEmptyTextView.setVisibility(View.GONE);
		mDeleteLayout.setVisibility(View.VISIBLE);
	}
  }

  /**
   * Rebuilds the list for the stored filter without a slide animation. It runs after a pause, when
   * a processed tag yields no intent or cannot start, and when a star changes under the STARRED
   * filter.
   */
  public void reloadList() {
    String type = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(HISTORY_TYPE, "");
    flipLists(type,NO_FLIP);
  }
  
public void deleteData() {
  }
    
  /**
   * Back quits the screen when the menu is hidden and otherwise closes the menu. The Menu key
   * toggles the menu. The repeat-count checks ignore auto-repeated presses.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    	if (mMenuButtonsLinearLayout.getVisibility()==View.GONE)
    	{
    		AppConfig.sendCapptainEvent("screen_history_physical_back_button_quit");
    		finish();
    	}
    	else
    	{
    		AppConfig.sendCapptainEvent("screen_history_physical_back_button_menu_close");
    		openOrCloseMenu();
    	}
    }
    
    else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
    	AppConfig.sendCapptainEvent("screen_history_physical_menu_button");
    	openOrCloseMenu();
    }
    return false;
  }

  /**
   * Marks an update as running, hides the menu panel and slides in the update panel. The update
   * and cancel buttons rely on the mIsUpdating flag set here.
   */
  public void updateStarted()
  {
    mIsUpdating=true;  
    if (mMenuButtonsLinearLayout.getVisibility()==View.VISIBLE)
		mMenuButtonsLinearLayout.setVisibility(View.GONE);
	updateLayout.setVisibility(View.VISIBLE); 
	updateLayout.startAnimation(mMenuOpenAnimation);
  }

  /**
   * Clears mIsUpdating, which lets the update button and auto-update start an updater again.
   */
  public void updateFinished()
  {
    mIsUpdating=false;               
	updateLayout.startAnimation(mMenuCloseAnimation);
	updateLayout.setVisibility(View.GONE);
  }
  
  /**
   * Toggles the menu panel. On open, the panel is made visible before the open animation starts;
   * on close, the animation starts before the panel is hidden.
   */
  private void openOrCloseMenu()
  {
	if (mMenuButtonsLinearLayout.getVisibility()==View.GONE)
	{
		mMenuButtonsLinearLayout.setVisibility(View.VISIBLE);
		mMenuButtonsLinearLayout.startAnimation(mMenuOpenAnimation);
	}
	else
	{
		mMenuButtonsLinearLayout.startAnimation(mMenuCloseAnimation);
		mMenuButtonsLinearLayout.setVisibility(View.GONE);
	}

  }
  
	/**
	 * Queries the stored filter again synchronously on the calling thread and gives the cursor to
	 * the existing adapter. This keeps the adapter's star toggles and its mTypeFilter.
	 */
	final void changeList()
	{

		String type = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(ScreenHistory.HISTORY_TYPE, "");
		if(currentThumbCursor !=null)
			currentThumbCursor.close();

		final Cursor itemCursor = getItemsByThumb(type);

		currentThumbCursor =itemCursor; 
		mHistoryListAdapter.changeCursorCustom(itemCursor);
	}
  
  /**
   * Every query first saves its type as the current filter. This makes the preference track the
   * list that was last requested, and all readers of HISTORY_TYPE depend on that.
   */
  public Cursor getItemsByThumb(String thumb) {    
	  
	  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	       
	  SharedPreferences.Editor edit = settings.edit();
	  edit.putString(HISTORY_TYPE, thumb);	  
	  SharedPreferencesUtils.apply(edit);

	  return ApplicationDataHolder.Instance_2().getDatabaseUtils().getItemsOrderedByViewedType(thumb);
	  
  }
  
  
   /**
    * Queries on a worker thread, then on the UI thread closes the current cursor, builds a new
    * adapter, updates the empty state, plays the requested slide and attaches the adapter. During
    * a slide the tabs stay disabled until the animation ends. With NO_FLIP no listener runs, so
    * the tabs keep whatever state the caller left.
    */
   private void flipLists(final String type, final int flipSide) {
	    new Thread(new Runnable()
		{
	    	@Override
	    	public void run()
	    	{
	    		final Cursor itemCursor = getItemsByThumb(type);
                
	               
	                   runOnUiThread(
	    			       new Runnable()
	    			       {
								@Override
								public void run()
								{
									if(currentThumbCursor !=null)
										currentThumbCursor.close();
									currentThumbCursor =itemCursor;
									mHistoryListAdapter = new HistoryListCursorAdapter(ScreenHistory.this, R.layout.row_list_history, itemCursor, type);
					                checkEmptyText(type);
		                              // Clears any animation still set on the list before a new
		                              // one is started.
		                              mListView.setAnimation(null);
		                              
		                              final Animation.AnimationListener animationListener =new  Animation.AnimationListener() {

										@Override
										public void onAnimationStart(Animation animation) {
											setScreenHistoryFilterRadiogroupEnabled(false);
										}
										@Override
										public void onAnimationRepeat(Animation animation) {
											
										}
										@Override
										public void onAnimationEnd(Animation animation) {
											setScreenHistoryFilterRadiogroupEnabled(true);
									}};
		         if (flipSide == RIGHT_IN){
				    mAnimationInRight.setAnimationListener(animationListener);
	                mListView.startAnimation(mAnimationInRight);
				}
		            else if (flipSide == LEFT_IN){
		                   mAnimationInLeft.setAnimationListener(animationListener);
		         mListView.startAnimation(mAnimationInLeft);
		            }
		            mListView.setAdapter(mHistoryListAdapter);
	    			}
	    		});              
	    	}
		}).start();          	
       }
   /**
    * Enabling or disabling the group alone does not affect its children, so each child is also
    * set. The cast requires every child of the group to be a RadioButton.
    */
   private void setScreenHistoryFilterRadiogroupEnabled(boolean val) {
       screenHistoryFilterRadiogroup.setEnabled(val);
       for (int i = 0; i < screenHistoryFilterRadiogroup.getChildCount(); i++) {
           ((RadioButton)screenHistoryFilterRadiogroup.getChildAt(i)).setEnabled(val);
       }
   }

   
   	/**
   	 * Maps a type string to a tab index, which is used only to compare positions. Any string the
   	 * chain does not match yields STARRED.index, which is 1. For example, "NOTES" gives 7 and
   	 * "SMS" gives 6.
   	 */
   	public static final int getPositionThumb(String thumb){
   		return thumb.equals(HistoryIndexer.ALL.type)?HistoryIndexer.ALL.index: 
   			thumb.equals(HistoryIndexer.SMS.type)?HistoryIndexer.SMS.index: 
   			thumb.equals(HistoryIndexer.WEB.type)?HistoryIndexer.WEB.index: 
   			thumb.equals(HistoryIndexer.PRODUCT.type)?HistoryIndexer.PRODUCT.index: 
			thumb.equals(HistoryIndexer.NOTES.type)?HistoryIndexer.NOTES.index: 
			thumb.equals(HistoryIndexer.PHONE.type)?HistoryIndexer.PHONE.index: 
			thumb.equals(HistoryIndexer.VCARD.type)?HistoryIndexer.VCARD.index: 
				HistoryIndexer.STARRED.index;	
   	}
   
	/**
	 * Disables the tabs first so that no second switch starts while the list reloads; the slide's
	 * end re-enables them. ALL always slides in from the left and STARRED from the right. Other
	 * tabs compare the previous filter's position with their own. For example, going from ALL (0)
	 * to SMS (6) gives 0 < 6, so the slide is RIGHT_IN.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		
			setScreenHistoryFilterRadiogroupEnabled(false);
			switch (checkedId) {
			case R.id.screen_history_filter_all_radiobutton:
				flipLists(HistoryIndexer.ALL.type,LEFT_IN);
				AppConfig.sendCapptainEvent("screen_history_filter_all_button");
				break;
			case R.id.screen_history_filter_star_radiobutton:
				flipLists(HistoryIndexer.STARRED.type,RIGHT_IN);
		          AppConfig.sendCapptainEvent("screen_history_filter_favorite_button");
				break;
			case R.id.screen_history_filter_web_radiobutton:
				if(getPositionThumb(HistoryListCursorAdapter.mTypeFilter)< HistoryIndexer.WEB.index)
					flipLists(HistoryIndexer.WEB.type,RIGHT_IN);
				else
					flipLists(HistoryIndexer.WEB.type,LEFT_IN);
		          AppConfig.sendCapptainEvent("screen_history_filter_web_button");
				break;
			case R.id.screen_history_filter_product_radiobutton:
				if(getPositionThumb(HistoryListCursorAdapter.mTypeFilter)< HistoryIndexer.PRODUCT.index)
					flipLists(HistoryIndexer.PRODUCT.type,RIGHT_IN);
				else
					flipLists(HistoryIndexer.PRODUCT.type,LEFT_IN);
		          AppConfig.sendCapptainEvent("screen_history_filter_product_button");
				break;
			case R.id.screen_history_filter_vcard_radiobutton:
				if(getPositionThumb(HistoryListCursorAdapter.mTypeFilter)< HistoryIndexer.VCARD.index)
					flipLists(HistoryIndexer.VCARD.type,RIGHT_IN);
				else
					flipLists(HistoryIndexer.VCARD.type,LEFT_IN);
		         AppConfig.sendCapptainEvent("screen_history_filter_contact_button");
				break;
			case R.id.screen_history_filter_call_radiobutton:
				if(getPositionThumb(HistoryListCursorAdapter.mTypeFilter)< HistoryIndexer.PHONE.index)
					flipLists(HistoryIndexer.PHONE.type,RIGHT_IN);
				else
					flipLists(HistoryIndexer.PHONE.type,LEFT_IN);
		         AppConfig.sendCapptainEvent("screen_history_filter_call_button");
				break;
			case R.id.screen_history_filter_sms_radiobutton:
				if(getPositionThumb(HistoryListCursorAdapter.mTypeFilter)< HistoryIndexer.SMS.index)
					flipLists(HistoryIndexer.SMS.type,RIGHT_IN);
				else
					flipLists(HistoryIndexer.SMS.type,LEFT_IN);
		          AppConfig.sendCapptainEvent("screen_history_filter_sms_button");
				break;
			case R.id.screen_history_filter_text_radiobutton:
				if(getPositionThumb(HistoryListCursorAdapter.mTypeFilter)< HistoryIndexer.NOTES.index)
					flipLists(HistoryIndexer.NOTES.type,RIGHT_IN);
				else
					flipLists(HistoryIndexer.NOTES.type,LEFT_IN);
		         AppConfig.sendCapptainEvent("screen_history_filter_notes_button");
				break;
			default:
				break;
			
			}
	
		}
	};
	
   
  ///////////////

   public Parser getParser() {
       return mParser;
   }
 
   public Decoder getDecoder() {
       return mDecoder;
   }
 
   /**
    * The row click listener passes this callback to mParser.parse, so tag results return through
    * the same callback that owns the dialogs.
    */
   public Parser.ParserCallback getParserCallback() {
       return mDefParserCallback;
   } 
   
   	/**
   	 * Starts one second in the past, so the first focused tap clears the 700 ms gap.
   	 */
   	private  long mLastUIClickTime=System.currentTimeMillis()-1000;
   	private  int mLastUIClickId=-1;
   	/**
   	 * Debounces taps. A tap is accepted only when the window has focus and at least 700 ms have
   	 * passed since the last focused tap. Every focused tap resets the timer, whether accepted or
   	 * not. Example: taps at 0, 500, 1100 and 1900 ms are accepted, rejected, rejected (only 600 ms
   	 * after 500) and accepted. The id does not affect the result.
   	 */
   	final boolean checkClick(Activity mActivity, int id)
   	{
   		boolean res=false;
   		long ms 	= System.currentTimeMillis();
   		if(mActivity.hasWindowFocus())
   		{
   			if (Math.abs(ms-mLastUIClickTime) >= 700)
   				res=true;
   			mLastUIClickId  	= id;
   			mLastUIClickTime 	= ms;
   		}
   		return res;
   	}  
    
  /**
   * Receives the outcome of processing a tag. A null intent leaves nothing to open, so the list is
   * refreshed. Any failure to start the intent also falls back to a refresh.
   */
  public void onTagProcessed(Intent intent) {
	  if(null == intent)
	      reloadList();
      else{
	      try{
		      startActivity(intent);
	      }
	      catch(Throwable e){
	          reloadList();
	      }
      }
  }
}
