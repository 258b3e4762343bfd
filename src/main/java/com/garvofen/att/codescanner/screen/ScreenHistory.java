/*
 * Shows the history of scanned items as a list, filtered by a type string kept in the default
 * shared preferences under "type". queryItems saves that filter and runs a query on the item
 * table. loadHistory wraps the resulting cursor in a HistoryCursorAdapter, updates the empty view,
 * animates the list and swaps in the new adapter. onCreate wires the views, animations and one
 * shared click listener, then starts HistoryLoader on a new thread; while the "update" preference
 * is true or unset it also starts a HistoryThread and then clears that flag. Each time the window
 * gains focus, the list reloads with the stored filter, and onResume starts or stops
 * LocationService.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.LocationService;

public class ScreenHistory extends Activity{

	/**
	 * Gets the background drawable in onCreate; onDestroy sets resource 0 to drop it.
	 */
	private RelativeLayout backgroundRefresh;
	private RelativeLayout progressLayout;
	/**
	 * Slide-up menu: GONE means hidden, and toggleMenu, onKeyDown and onResume all test that
	 * state.
	 */
	private LinearLayout linearLayoutMenu;

    //radio buttons
    RadioButton radioButtonAll;
    private RadioButton radioButtonSms;
    private RadioButton radioButtonWeb;
    private RadioButton radioButtonText;
    private RadioButton radioButtonCall;
    private RadioButton radioButtonVcard;
    private RadioButton radioButtonStar;

    private Button deleteButton;

    //listview & adapter
    ListView historyList;
    /**
     * Replaced on every loadHistory call; updateEmptyView reads its count, so it must be assigned
     * before that call.
     */
    HistoryCursorAdapter adapter;

    //empty text
    private TextView emptyText;
    private LinearLayout emptyLayout;

    /**
     * Static, and set to the base context in onCreate; queryItems and onResume read it, so both
     * depend on onCreate having run first.
     */
    static Context context;

    Animation slideInRight;
    private Animation slideInLeft;
    private Animation slideMenuIn;
    private Animation slideMenuOut;

    //animations
    private final int  animationDuration = 250;

    /**
     * One listener serves the menu back and delete buttons and all seven filter radio buttons.
     */
    private View.OnClickListener clickListener = new HistoryClickListener(this);

    /**
     * Saves the filter first, so refresh and createFilterThread later reuse it. An empty type
     * selects every item; "STARRED" selects rows whose starred column is the text 'true'; any
     * other value is placed inside thumb_url = '...'. For example "SMS" gives thumb_url = 'SMS',
     * while "URL' OR thumb_url='URL-INDI" closes the quote and gives thumb_url = 'URL' OR
     * thumb_url='URL-INDI', which matches two values.
     */
    final Cursor queryItems(String type) {

        //set default shared preferences type
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("type", type);
        // commit writes synchronously, so a read of "type" right after this call sees the new
        // value.
        editor.commit();

        //table to query
        final String sqlType = "item";

        //initialize the databaseProv
        final DatabaseManager dbProv = DatabaseProvider.getManager(context);

		Cursor cursor;
		//execute the queries
		if(type.equals("")){		//All items
			// Every branch sorts by date and then by hour, both descending, so the newest scan
			// comes first.
			String queryString = SQLiteQueryBuilder.buildQueryString(false, sqlType, null, null, null, null, "date DESC, hour DESC", null);
			cursor = dbProv.rawQuery(queryString);
            // The cursor is returned already positioned on its first row. That is harmless when
            // the result is empty.
            cursor.moveToFirst();
		} else if (type.equals("STARRED")) {
			String queryString = SQLiteQueryBuilder.buildQueryString(false, sqlType, null, "starred = 'true'", null, null, "date DESC, hour DESC", null);
			cursor = dbProv.rawQuery(queryString);
            cursor.moveToFirst();
		} else {
			String queryString = SQLiteQueryBuilder.buildQueryString(false, sqlType, null, "thumb_url = '"+type+"'", null, null, "date DESC, hour DESC", null);
			cursor = dbProv.rawQuery(queryString);
			cursor.moveToFirst();
		}
		return cursor;
	}

    /*
     * Loads the history list for the given filter type
     * directionFlag == 1, the list slides in from the left
     * directionFlag == 2, the list slides in from the right
     */
	final void loadHistory(String dbFilter, int directionFlag){

        final Cursor cursor = queryItems(dbFilter);																//get the cursor loaded
		final String[] temp = {"product_title","real_date"};													//initialize columns
        final int[] displayID = new int[] {R.id.row_history_body_title, R.id.row_history_body_date};	//initialize components
        // The old adapter is kept so that its cursor is closed only after the list is bound to the
        // new adapter. Closing it earlier would leave the list reading from a closed cursor.
        final HistoryCursorAdapter oldAdapter = adapter;
        adapter = new HistoryCursorAdapter(this, cursor,temp , displayID, dbFilter);							//initialize adapter

        // Must come after the new adapter is assigned, because the empty check reads
        // adapter.count.
        updateEmptyView(dbFilter);

        // Clears any animation still attached to the list, so the slide below starts fresh.
        historyList.setAnimation(null);

        //animate the list when loaded
        if(directionFlag == 2){
            historyList.startAnimation(slideInRight);
        }else if(directionFlag == 1){
            historyList.startAnimation(slideInLeft);
        }

        historyList.setAdapter(adapter);
        if (oldAdapter != null && oldAdapter.getCursor() != null) {
            oldAdapter.getCursor().close();
        }
    }

    //build a thread for the stored filter type
    static void createFilterThread(ScreenHistory history) {
        // Reads the saved filter, which defaults to "" for all items, and runs
        // HistoryFilterRunnable for it on a new thread.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                history.getApplicationContext());
        final String type = sharedPref.getString("type", "");
        new Thread(new HistoryFilterRunnable(history, type)).start();
    }

	//show or hide the menu
	private void toggleMenu(){
		// To show the menu, it is made visible before the slide-in so the animation is drawn. To
		// hide it, the slide-out starts and the view is set GONE at once.
		if (linearLayoutMenu.getVisibility() == View.GONE){
            linearLayoutMenu.setVisibility(View.VISIBLE);
            linearLayoutMenu.startAnimation(slideMenuIn);
		} else {
			linearLayoutMenu.startAnimation(slideMenuOut);
			linearLayoutMenu.setVisibility(View.GONE);
		}
	}

	//On Create function
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//load the progress dlg
		final ProgressDialog loadingDlg = ProgressDialog.show(this, "", "Loading. Please wait...", true);

        //hide the window title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //get the context
        context = getBaseContext();

        //set the content view
        setContentView(R.layout.screen_history);

        //get the list view
        historyList = (ListView) findViewById(R.id.history_listview);

        //set the background
        backgroundRefresh = (RelativeLayout) findViewById(R.id.screen_history_background_refresh);									//initialize the refresh background
        backgroundRefresh.setBackgroundResource(R.drawable.background);																			//add the background

        //retrieve the progress layout
        progressLayout = (RelativeLayout) findViewById(R.id.screen_history_header_update_progress_relativelayout);
        linearLayoutMenu = (LinearLayout) findViewById(R.id.screen_history_menu_relativelayout);

        //load the animations
        slideInRight = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        slideInRight.setInterpolator(context, android.R.anim.decelerate_interpolator);
        slideInLeft = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        slideInLeft.setInterpolator(context, android.R.anim.decelerate_interpolator);
        // The menu slides vertically by the minimum height of the menu_back drawable, in pixels,
        // over animationDuration (250 ms).
        final int slideHeight = context.getResources().getDrawable(R.drawable.menu_back).getMinimumHeight();
        slideMenuIn = new TranslateAnimation(0, 0, slideHeight, 0);							//slide in animation
        slideMenuIn.setDuration(animationDuration);
        slideMenuOut = new TranslateAnimation(0, 0, 0, slideHeight);						//slide out animation
        slideMenuOut.setDuration(animationDuration);

        //initialize the menu
        ((Button) findViewById(R.id.screen_history_menu_back_button)).setOnClickListener(clickListener);	//menu's back button
        deleteButton = (Button) findViewById(R.id.screen_history_menu_delete_button);								//delete button
        deleteButton.setOnClickListener(clickListener);

        //show an empty view stating history is empty
        emptyText = (TextView) findViewById(R.id.history_text_empty);
        emptyLayout = (LinearLayout) findViewById(R.id.history_linear);

        //retrieve the width in pixels for the radio buttons
        final int width = context.getResources().getDrawable(R.drawable.history_all).getMinimumWidth();

        //retrieve the shared preferences
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());

        //initialize radio buttons and set onclickListeners for them
        radioButtonAll = (RadioButton) findViewById(R.id.screen_history_filter_all_radiobutton);
        radioButtonAll.setWidth(width);
        radioButtonAll.setOnClickListener(clickListener);
        // Checked while "update" is true or unset, the same flag that starts the HistoryThread
        // below.
        radioButtonAll.setChecked(sharedPref.getBoolean("update", true));
        radioButtonSms = (RadioButton) findViewById(R.id.screen_history_filter_sms_radiobutton);
        radioButtonSms.setWidth(width);
        radioButtonSms.setOnClickListener(clickListener);
        radioButtonWeb = (RadioButton) findViewById(R.id.screen_history_filter_web_radiobutton);
        radioButtonWeb.setWidth(width);
        radioButtonWeb.setOnClickListener(clickListener);
        radioButtonText = (RadioButton) findViewById(R.id.screen_history_filter_text_radiobutton);
        radioButtonText.setWidth(width);
        radioButtonText.setOnClickListener(clickListener);
        radioButtonCall = (RadioButton) findViewById(R.id.screen_history_filter_call_radiobutton);
        radioButtonCall.setWidth(width);
        radioButtonCall.setOnClickListener(clickListener);
        radioButtonVcard = (RadioButton) findViewById(R.id.screen_history_filter_vcard_radiobutton);
        radioButtonVcard.setWidth(width);
        radioButtonVcard.setOnClickListener(clickListener);
        radioButtonStar = (RadioButton) findViewById(R.id.screen_history_filter_star_radiobutton);
        radioButtonStar.setWidth(width);
        radioButtonStar.setOnClickListener(clickListener);

        new Thread(new HistoryLoader(this, sharedPref, loadingDlg)).start();

        final SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());

        // The flag defaults to true and is set to false right after the thread starts. Later
        // creations therefore skip the HistoryThread and hide the progress layout at once.
        if(sharedPref1.getBoolean("update", true)) {
            final HistoryThread historyThread = new HistoryThread(this, new HistoryLoadRunnable(this));
            historyThread.start();

            final SharedPreferences.Editor editor = sharedPref1.edit();
            editor.putBoolean("update", false);
            editor.commit();
        }else{
            hideProgress();
        }

	}

	//___HELPER FUNCTIONS FOR HISTORY
	//reload the history using the stored filter type
    public final void refresh(){
        // Reloads with the saved filter and directionFlag 0, so there is no slide animation;
        // onWindowFocusChanged calls it.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
            this.getApplicationContext());
        loadHistory(sharedPref.getString("type", ""), 0);
    }

	//if no history items load an empty list view telling the user that nothing has been scanned
    public final void updateEmptyView(String type){

        // The type strings here must match the filters callers pass exactly. A non-empty type that
        // matches none of them leaves the previous empty text in place.
        if(adapter.count == 0){

            historyList.setVisibility(ListView.GONE);
            emptyLayout.setVisibility(LinearLayout.VISIBLE);
            emptyText.setVisibility(TextView.VISIBLE);
            deleteButton.setVisibility(View.GONE);

            if("".equals(type)){
                emptyText.setText(this.getResources().getString(R.string.history_empty_all));
            }else if("TEL".equals(type)){
                emptyText.setText(this.getResources().getString(R.string.history_empty_call));
            }else if("SMS".equals(type)){
                emptyText.setText(this.getResources().getString(R.string.history_empty_sms));
            }else if(type.equals("URL' OR thumb_url='URL-INDI")){
                emptyText.setText(this.getResources().getString(R.string.history_empty_web));
            }else if(type.equals("NOTES")){
                emptyText.setText(this.getResources().getString(R.string.history_empty_note));
            }else if(type.equals("VCARD' OR thumb_url='VCARD-INDI")){
                emptyText.setText(this.getResources().getString(R.string.history_empty_contact));
            }else if(type.equals("STARRED")){
                emptyText.setText(this.getResources().getString(R.string.history_empty_favorites));
            }
        }else{
            historyList.setVisibility(ListView.VISIBLE);
            emptyLayout.setVisibility(LinearLayout.GONE);
            emptyText.setVisibility(TextView.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }

    }

    public final void hideProgress(){
        progressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Any Throwable from stopService is swallowed, so stopping a service that is not running never
     * breaks the caller.
     */
    private void stopLocationService() {
        //Stop The Location Service
        final Intent startServiceIntent = new Intent(this, LocationService.class);
        try {
            stopService(startServiceIntent);
        } catch (Throwable e1) {

        }
    }

    //On destroy
    @Override
    public void onDestroy(){
        backgroundRefresh.setBackgroundResource(0);

        // adapter is null if no list was ever loaded; the exception that follows is ignored so
        // that teardown continues.
        try {
            adapter.getCursor().close();
        } catch (final Exception e) {
        }
        stopLocationService();
        super.onDestroy();
    }

	//On Key Down
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the menu if it is open, and otherwise finishes the activity. MENU toggles
		// the menu. The method always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(linearLayoutMenu.getVisibility() == View.GONE){
        		finish();
        	}else{
        		toggleMenu();
        	}
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
        	toggleMenu();
        }
		return false;
	}

    @Override
	protected void onResume() {
		super.onResume();
		//check the parameters to see if location is turned on
        stopLocationService();

		final DatabaseManager dbManager = DatabaseProvider.getManager(context.getApplicationContext());

		Cursor parameters = dbManager.getParameters();
		// Reads only the first parameters row, so at least one row must exist for getInt to
		// succeed.
		parameters.moveToFirst();
		// A geolocalisation value of 1 starts LocationService; any other value calls
		// Ralvenia.resetStatus instead.
		if(parameters.getInt(parameters.getColumnIndex("geolocalisation"))==1){
			//Start The Location Service
			final Intent startServiceIntent = new Intent(this, LocationService.class);
			try {
				startService(startServiceIntent);
			} catch (final Throwable e1) {	
				Log.e("ralvenia", e1.getMessage(), e1);
			}
		} else {
			// Location is off, so Ralvenia status is reset instead.
			Ralvenia.resetStatus();
		}
		parameters.close();
		
		parameters = null;
		
		// Hides the menu without animation, so the screen always resumes with the menu closed.
		if(linearLayoutMenu.getVisibility() == View.VISIBLE)
			linearLayoutMenu.setVisibility(View.GONE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Every time focus returns, for example after a dialog or another activity closes, the
		// list reloads from the database.
		if (hasFocus)
			refresh();
	}

}
