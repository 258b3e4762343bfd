/*
 * Lets the user pick history items to delete for the filter named by the intent extra "type".
 * queryItems first fills selectedIds with the _id of each starred item that matches the filter,
 * then returns a cursor over all matching items, newest first. onCreate binds the buttons to one
 * shared listener, shows a loading dialog through runOnUiThread and starts LoadHistoryTask on a
 * new thread. loadList builds a HistoryAdapter and posts SetAdapterRunnable to the UI thread. The
 * static selectedCount, reset to 0 in onCreate, appears on the delete button.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenHistoryDelete extends Activity {
	
	private View backgroundView;
	ListView listView;
	/**
	 * Static, so these always point to the buttons of the most recently created instance.
	 */
	private static Button doneButton;
	static Button deleteButton;
	private Button deleteAllButton;
	private Context appContext;
    Resources resources;
    String type;
	
	/**
	 * Static, reset to 0 in onCreate; updateDeleteButton shows it in parentheses after the
	 * history_delete text.
	 */
	public static int selectedCount;
			
	HistoryAdapter adapter;

	Activity activity;
	/**
	 * Holds the _id strings of starred items that match the current filter; queryItems rebuilds it
	 * and buildDeleteConfirmation counts it.
	 */
	List selectedIds = new ArrayList();
	Dialog dialog;
	
	/**
	 * Runs two queries: a starred-only pass that fills selectedIds and is closed right away, then
	 * the display query that is returned. For type "SMS" the first uses (thumb_url = 'SMS') AND
	 * (starred = 'true'), the second thumb_url = 'SMS' sorted by date and hour descending.
	 */
	final Cursor queryItems(String type) {
		//initialize dbprov
		final DatabaseManager dbProv = DatabaseProvider.getManager(appContext);

        //local vars to hold the query
		String queryString;
		Cursor cursor;

		//reset the list of starred ids
		selectedIds.clear();
		
		if (type.equals("")) {
			// In the all-items case the display query is built first, and the cursor below serves
			// only to collect starred ids.
			queryString = SQLiteQueryBuilder.buildQueryString(false, "item", null, null, null, null, "date DESC, hour DESC", null);
			cursor = dbProv.rawQuery(SQLiteQueryBuilder.buildQueryString(false, "item", null, "starred = 'true'", null, null, null, null));
			cursor.moveToFirst();
			// Iterates by count with moveToNext, so an empty cursor runs zero times.
			for (int i = 0; i<cursor.getCount(); i++) {
				selectedIds.add(cursor.getString(cursor.getColumnIndex("_id")));
				cursor.moveToNext();
			}
			cursor.close();
		} else if (type.equals("STARRED")){
			queryString = SQLiteQueryBuilder.buildQueryString(false, "item", null, "starred = 'true'", null, null, null, null);
			cursor = dbProv.rawQuery(queryString);
			cursor.moveToFirst();
			for (int i = 0; i<cursor.getCount(); i++) {
				selectedIds.add(cursor.getString(cursor.getColumnIndex("_id")));
				cursor.moveToNext();
			}
			cursor.close();
			// Same rows as the id pass, now sorted newest first for display.
			queryString = SQLiteQueryBuilder.buildQueryString(false, "item", null, "starred = 'true'", null, null, "date DESC, hour DESC", null);
		} else {
			queryString = SQLiteQueryBuilder.buildQueryString(false, "item", null, "(thumb_url = '"+type+"') AND (starred = 'true')", null, null, null, null);
			cursor = dbProv.rawQuery(queryString);
			cursor.moveToFirst();
			for (int i = 0; i<cursor.getCount(); i++) {
				selectedIds.add(cursor.getString(cursor.getColumnIndex("_id")));
				cursor.moveToNext();
			}
			cursor.close();
			queryString = SQLiteQueryBuilder.buildQueryString(false, "item", null, "thumb_url = '"+type+"'", null, null, "date DESC, hour DESC", null);
		}
		// The earlier cursor has already been closed in every branch, so reusing the variable
		// leaks nothing.
		cursor = dbProv.rawQuery(queryString);


		//make sure cursor is at first position
		cursor.moveToFirst();

		//return the cursor
		return cursor;
	}

	//build the confirmation message for deleting all items of the given type
	static String buildDeleteConfirmation(ScreenHistoryDelete delete, String type) {
		// With no starred items the suffix is "?". Otherwise it is a space plus the plural string,
		// with size as both the quantity and the argument; for 3 starred items that is the form
		// for 3. STARRED uses no suffix, and unknown types fall back to the all-items message.
		final int size = delete.selectedIds.size();
		String including = "?";
		if (size > 0) {
			including = " " + delete.resources.getQuantityString(R.plurals.dialog_delete_items_including, size, size);
		}
		if (type.equals("")) {
			return delete.resources.getString(R.string.dialog_delete_all_confirmation_including) + including;
		} else if (type.equals("TEL")) {
			return delete.resources.getString(R.string.dialog_delete_all_phone_confirmation_including) + including;
		} else if (type.equals("NOTES")) {
			return delete.resources.getString(R.string.dialog_delete_all_note_confirmation_including) + including;
		} else if (type.equals("SMS")) {
			return delete.resources.getString(R.string.dialog_delete_all_sms_confirmation_including) + including;
		} else if (type.equals("VCARD' OR thumb_url='VCARD-INDI")) {
			return delete.resources.getString(R.string.dialog_delete_all_vcard_confirmation_including) + including;
		} else if (type.equals("STARRED")) {
			return delete.resources.getString(R.string.dialog_delete_all_favorites_confirmation);
		} else if (type.equals("URL' OR thumb_url='URL-INDI")) {
			return delete.resources.getString(R.string.dialog_delete_all_web_confirmation_including) + including;
		} else {
			return delete.resources.getString(R.string.dialog_delete_all_confirmation_including) + including;
		}
	}

	//build a thread for the stored filter type
	static void createFilterThread(ScreenHistoryDelete delete) {
		// Reads through delete.activity, which is set in onCreate, so that must run first.
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                delete.activity.getApplicationContext());
		final String type = sharedPref.getString("type", "");
		new Thread(new HistoryDeleteFilterRunnable(delete, type)).start();
	}

    public final void updateDeleteButton(){
        deleteButton.setText((appContext.getResources().getString(R.string.history_delete))+"("+selectedCount+")");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing and then setting the resource reloads the background drawable for the new
        // configuration.
        backgroundView.setBackgroundResource(0);
        backgroundView.setBackgroundResource(R.drawable.background);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;
        appContext = activity.getApplicationContext();
        resources = getResources();

		// The launching intent must carry extras, or getExtras returns null and this line throws.
		// This intent type is passed to HistoryAdapter, while the query itself uses the type from
		// preferences.
		type = this.getIntent().getExtras().getString("type");

        selectedCount = 0;

		this.setContentView(R.layout.screen_history_delete);
		
		//background refresh
		backgroundView = (View) this.findViewById(R.id.screen_historyDelete_background_refresh);
		listView = (ListView) this.findViewById(R.id.screen_history_delete_body_listview);

        // adapter is still null here; loadList assigns the real one later.
        listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
				
		//initialize header done button
		doneButton = (Button) this.findViewById(R.id.screen_history_body_done_button);		//done button
		doneButton.setOnClickListener(clickListener);
		//initialize the delete header button
		deleteButton = (Button) this.findViewById(R.id.screen_history_delete_body_delete_button);	//delete button - Menu
		deleteButton.setOnClickListener(clickListener);
		
		deleteButton.setText((appContext.getResources().getString(R.string.history_delete))+"("+selectedCount+")");
		// Disabled at start because nothing is selected yet.
		deleteButton.setEnabled(false);
		
		//initialize the deleteAll button
		deleteAllButton = (Button) this.findViewById(R.id.screen_history_delete_body_delete_all_button);//header delete button - screen
		deleteAllButton.setOnClickListener(clickListener);
		
		dialog = null;
		try {
			// Any exception from posting the loading dialog is ignored; dialog stays null until
			// the posted runnable runs.
			activity.runOnUiThread(new ShowLoadingDialog(this));
		} catch (Exception e) {
				
		}
		new Thread(new LoadHistoryTask(this)).start();
		
	}
	
	/**
	 * Field initializers run at construction, so this listener already exists when onCreate binds
	 * it, even though it is declared later.
	 */
	private View.OnClickListener clickListener = new HistoryDeleteClickListener(this);
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK finishes. MENU, FOCUS, CAMERA and EXPLORER are consumed by returning true. Every
		// other key goes to the default handling.
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER){
			//consume these keys
        } else{
        	retValue =  super.onKeyDown(keyCode, event);
        }
		return retValue;
	}

	@Override
	protected void onDestroy() {
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		super.onDestroy();
	}

	/**
	 * finish only schedules closing, so even with an empty cursor the method still builds the
	 * adapter and posts it.
	 */
	public void loadList(){
		
		//retrieve the type from the shared preferences
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        final String type = sharedPref.getString("type", "");
        
        final Cursor cursor = queryItems(type);
        if (cursor.getCount() <= 0) {
        	finish();
        }
        
		final String[] temp = {"product_title","real_date"};
        final int[] displayID = new int[] {R.id.row_history_delete_body_title, R.id.row_history_delete_body_date};

        
		// Gets the type from the intent, not the preference value used for the query.
		adapter = new HistoryAdapter(this, cursor,temp , displayID, this.type);	//initialize adapter
		
		//set the adapter on the ui thread
		final Runnable runnable = new SetAdapterRunnable(this);
		// Setting the adapter is posted to the UI thread, because views may only be changed there.
		this.runOnUiThread(runnable);
	}
}
