/*
 * Shows the history items in a list whose rows can be checked and deleted, filtered by a row of
 * radio-button tabs. onCreate reads the starting type from the intent and checks the matching tab.
 * It then builds the item cursor and adapter on a background thread and hands them to the list on
 * the UI thread. Changing tab stores the type under the "history_type" preference and rebuilds
 * cursor and adapter through flipLists, with a slide animation during which the tabs are disabled.
 * The nested adapter keeps the filter type, row count and selection map in static fields that
 * updateUI, the delete dialog text and deleteData all read, so the newest adapter's values are the
 * ones in effect.
 */
package com.garvofen.one.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.one.screen.ScreenHistory.HistoryIndexer;
import com.garvofen.one.utils.SharedPreferencesUtils;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.ApplicationDatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScreenHistoryDelete extends ActivityBase{
	
	/**
	 * Built either by the background thread in onCreate or by flipLists, and replaced with a new
	 * instance on every reload.
	 */
	private HistoryDeleteCursorAdapter mHistoryDeleteListAdapter;

	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int IDD_DIALOG_DELETE = 100;
	
	/**
	 * Ids, as strings, of the starred items in the current filter. buildQueryItem clears and
	 * refills this list, and onPrepareDialog reads it to count favourites among the selected rows.
	 */
	private List<String> listStarred = new ArrayList<String>();
	/**
	 * Container shown in place of the list when the current filter has no rows.
	 */
	private LinearLayout relativeEmptyView;

	/**
	 * Both slide-in animations are loaded once in onCreate and reused for every tab change.
	 */
	private Animation mAnimationInRight;
	private Animation mAnimationInLeft;
	private RadioGroup screenHistoryFilterRadiogroup;

	private RadioButton allFilterButton;
	private RadioButton smsFilterButton;
	private RadioButton webFilterButton;
	private RadioButton starredFilterButton;
	private RadioButton callFilterButton; 
	private RadioButton notesFilterButton;

	private RadioButton vcardFilterButton;
	/**
	 * Cursor behind the current adapter; it is closed when a replacement takes its place, so only
	 * one cursor from this field stays open at a time.
	 */
	private Cursor currentThumbCursor = null;
	private RadioButton productFilterButton;
	
	/**
	 * Progress dialog for the first load; null before it is shown and after the load thread
	 * dismisses it.
	 */
	private Dialog dialogHistoryLoading;
	private ListView mListView;
	private TextView mEmptyTextView;

	private Button mSelectAllButton;
	private Button mClearButton;
	
	/**
	 * Direction codes for flipLists: NO_FLIP swaps the adapter with no animation, while LEFT_IN
	 * and RIGHT_IN pick which slide animation runs.
	 */
	private static final int NO_FLIP = 0;
	private static final int LEFT_IN = 1;
	private static final int RIGHT_IN = 2;

	/**
	 * Shared click handler for the action buttons and the filter radio buttons. Filter clicks
	 * match no case and fall to default, because tab changes are handled by
	 * onCheckedChangeListener.
	 */
	private View.OnClickListener buttonHandler = new View.OnClickListener() {

		public void onClick(View v) {
			getPositionThumb(HistoryDeleteCursorAdapter.mTypeFilter);
			switch (v.getId()) {
				case R.id.screen_history_delete_body_delete_button:
					// The message is left empty when the dialog is built; onPrepareDialog composes
					// it from the current selection each time the dialog is shown.
					showDialog(IDD_DIALOG_DELETE);
					AppConfig.sendCapptainEvent("screen_history_delete_delete_button");
					break;
				case R.id.screen_history_delete_select_all_button:
					// Both the select-all and clear cases cast the list's adapter, so they rely on
					// a HistoryDeleteCursorAdapter having already been set on mListView.
					HistoryDeleteCursorAdapter adapter = (HistoryDeleteCursorAdapter) mListView.getAdapter();
					adapter.selectAllItems();
					AppConfig.sendCapptainEvent("screen_history_delete_select_all_button");
					break;
				case R.id.screen_history_delete_clear_button:
					HistoryDeleteCursorAdapter adapter2 = (HistoryDeleteCursorAdapter) mListView.getAdapter();
					adapter2.clearItems();
					AppConfig.sendCapptainEvent("screen_history_delete_clear_button");
					break;

				case R.id.screen_history_body_done_button:
					AppConfig.sendCapptainEvent("screen_history_delete_done_button");
					finish();
					break;
				default:
					break;
			}

		}
	};
	
	/**
	 * Reads the type last stored by flipLists and passes it to switchTab together with the indexer
	 * of the newly checked tab. switchTab compares the two to skip reloading the same filter and
	 * to choose the slide direction. When onCreate's setChecked call changes the checked tab, this
	 * listener fires there as well.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			final String type = settings.getString("history_type", "");

			switch (checkedId) {
				case R.id.screen_history_filter_all_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_all_button");
					switchTab(HistoryIndexer.ALL, type);
					break;
				case R.id.screen_history_filter_star_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_favorite_button");
					switchTab(HistoryIndexer.STARRED, type);
					break;
				case R.id.screen_history_filter_web_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_web_button");
					switchTab(HistoryIndexer.WEB, type);
					break;
				case R.id.screen_history_filter_product_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_product_button");
					switchTab(HistoryIndexer.PRODUCT, type);
					break;
				case R.id.screen_history_filter_vcard_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_contact_button");
					switchTab(HistoryIndexer.VCARD, type);
					break;
				case R.id.screen_history_filter_call_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_call_button");
					switchTab(HistoryIndexer.PHONE, type);
					break;
				case R.id.screen_history_filter_sms_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_sms_button");
					switchTab(HistoryIndexer.SMS, type);
					break;
				case R.id.screen_history_filter_text_radiobutton:
					AppConfig.sendCapptainEvent("screen_history_delete_filter_notes_button");
					switchTab(HistoryIndexer.NOTES, type);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Held in a static field and reassigned by each onCreate; updateUI rewrites this button's
	 * label and enabled state.
	 */
	private static Button sDeleteButton;

	private static Button sDoneButton;

	/**
	 * Requires the launching intent to carry extras with a "history_type" string, because mType is
	 * dereferenced without a null check. Views are wired first, then the loading dialog is shown,
	 * then the matching tab is checked, and finally the list loads on a worker thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final Intent intent = getIntent();
		final String mType = intent.getExtras().getString("history_type");

		setContentView(R.layout.screen_history_delete);

		// Multiplying by 100 and then dividing by 100 leaves the width unchanged in integer
		// arithmetic: a minimum width of 80 gives 8000 / 100 = 80. Every tab therefore gets the
		// minimum width of the all-tab drawable.
		final int buttonWidth = (getResources().getDrawable(R.drawable.tab_all_on).getMinimumWidth() * 100) / 100;

		allFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_all_radiobutton);
		allFilterButton.setWidth(buttonWidth);
		allFilterButton.setOnClickListener(buttonHandler);

		smsFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_sms_radiobutton);
		smsFilterButton.setWidth(buttonWidth);
		smsFilterButton.setOnClickListener(buttonHandler);
		
		webFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_web_radiobutton);
		webFilterButton.setWidth(buttonWidth);
		webFilterButton.setOnClickListener(buttonHandler);
		
		notesFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_text_radiobutton);
		notesFilterButton.setWidth(buttonWidth);
		notesFilterButton.setOnClickListener(buttonHandler);

		callFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_call_radiobutton);
		callFilterButton.setWidth(buttonWidth);
		callFilterButton.setOnClickListener(buttonHandler);

		vcardFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_vcard_radiobutton);
		vcardFilterButton.setWidth(buttonWidth);
		vcardFilterButton.setOnClickListener(buttonHandler);
		
		starredFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_star_radiobutton);
		starredFilterButton.setWidth(buttonWidth);
		starredFilterButton.setOnClickListener(buttonHandler);
		
		productFilterButton = (RadioButton) findViewById(R.id.screen_history_filter_product_radiobutton);
		productFilterButton.setWidth(buttonWidth);
		productFilterButton.setOnClickListener(buttonHandler);
		
		screenHistoryFilterRadiogroup = (RadioGroup) findViewById(R.id.screen_history_delete_filter_radiogroup);
		// Tab switching is driven by the group's checked-change listener, not by the per-button
		// click handler set above.
		screenHistoryFilterRadiogroup.setOnCheckedChangeListener(onCheckedChangeListener);

		mListView = (ListView) findViewById(R.id.screen_history_delete_body_listview);
		mListView.setAdapter(mHistoryDeleteListAdapter);
		mListView.setItemsCanFocus(true);

		mEmptyTextView = (TextView) findViewById(R.id.history_delete_text_empty);
		relativeEmptyView = (LinearLayout) findViewById(R.id.history_delete_linear);

		// The tab strip may be either a vertical or a horizontal scroll view; both branches only
		// hide the scroll bars, and nothing happens if the view is absent.
		final View scrollView = findViewById(R.id.screen_history_delete_tabs_scrollbar);
		if (scrollView != null) {
			if (scrollView instanceof ScrollView) {
				final ScrollView sv = (ScrollView) scrollView;
				sv.setVerticalScrollBarEnabled(false);
				sv.setHorizontalScrollBarEnabled(false);
			} else if (scrollView instanceof HorizontalScrollView) {
				final HorizontalScrollView sv = (HorizontalScrollView) scrollView;
				sv.setVerticalScrollBarEnabled(false);
				sv.setHorizontalScrollBarEnabled(false);
			}
		}

		sDoneButton = (Button) findViewById(R.id.screen_history_body_done_button);
		sDoneButton.setOnClickListener(buttonHandler);

		sDeleteButton = (Button) findViewById(R.id.screen_history_delete_body_delete_button);
		sDeleteButton.setOnClickListener(buttonHandler);
		// Starts at a zero count and disabled; updateUI keeps the label and enabled state in step
		// with selectedArray.
		sDeleteButton.setText(getResources().getString(R.string.history_delete) + "(0)");
		sDeleteButton.setEnabled(false);

		mSelectAllButton = (Button) findViewById(R.id.screen_history_delete_select_all_button);
		mSelectAllButton.setOnClickListener(buttonHandler);

		mClearButton = (Button) findViewById(R.id.screen_history_delete_clear_button);
		mClearButton.setOnClickListener(buttonHandler);
		
		dialogHistoryLoading = null;
		
		mAnimationInRight = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		mAnimationInRight.setInterpolator(this, android.R.anim.decelerate_interpolator);

		mAnimationInLeft = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		mAnimationInLeft.setInterpolator(this, android.R.anim.decelerate_interpolator);

		try {
			// onCreate runs on the UI thread, where runOnUiThread runs the task at once, so the
			// dialog is already showing before the load thread starts.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						dialogHistoryLoading = ProgressDialog.show(ScreenHistoryDelete.this, "", getResources().getString(R.string.history_loading), true);
					} catch (Throwable error) {
						error.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {}
	
		// An unknown or empty type falls through to the all tab.
		if (mType.equals(HistoryIndexer.STARRED.type)) {
			starredFilterButton.setChecked(true);
		} else if (mType.equals(HistoryIndexer.WEB.type)) {
			webFilterButton.setChecked(true);
		} else if (mType.equals(HistoryIndexer.PRODUCT.type)) {
			productFilterButton.setChecked(true);
		} else if (mType.equals(HistoryIndexer.VCARD.type)) {
			vcardFilterButton.setChecked(true);
		} else if (mType.equals(HistoryIndexer.PHONE.type)) {
			callFilterButton.setChecked(true);
		} else if (mType.equals(HistoryIndexer.SMS.type)) {
			smsFilterButton.setChecked(true);
		} else if (mType.equals(HistoryIndexer.NOTES.type)) {
			notesFilterButton.setChecked(true);
		} else {
			allFilterButton.setChecked(true);
		}

		// The query and adapter construction run off the UI thread; only the adapter hand-off and
		// the dialog dismissal are posted back.
		new Thread(new Runnable() {
			public void run() {
				
				// The previous cursor is closed on the UI thread once the new adapter is set.
				final Cursor itemCursor = buildQueryItem(mType);
				
				// Looper.prepare gives this worker thread a Looper, because the cursor adapter's
				// constructor can create a Handler and a Handler needs one. A second call on the
				// same thread would throw.
				Looper.prepare();
				final String[] from = new String[] { "product_title" };
				final int[] to = new int[] { R.id.row_history_description };

				// Built on this thread and handed to the posted runnable below.
				final HistoryDeleteCursorAdapter loadedAdapter = new HistoryDeleteCursorAdapter(ScreenHistoryDelete.this,
						R.layout.row_list_history,
						itemCursor, from, to, mType);

				runOnUiThread(new Runnable() {
					public void run() {
						mListView = (ListView) findViewById(R.id.screen_history_delete_body_listview);
						
						mHistoryDeleteListAdapter = loadedAdapter;
						mListView.setAdapter(mHistoryDeleteListAdapter);
						// Closes any previous cursor now that it no longer backs the list.
						if (currentThumbCursor != null && currentThumbCursor != itemCursor) {
							currentThumbCursor.close();
						}
						currentThumbCursor = itemCursor;
						mListView.setFooterDividersEnabled(false);
						// checkEmptyText reads mCountAll, which the adapter constructor above
						// sets, so it must run after the adapter is built.
						checkEmptyText(mType);
						try {
							// This task is queued behind the current one, so the dialog is
							// dismissed only after the adapter is set. Any failure, such as the
							// dialog never having been created, is caught and logged.
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										dialogHistoryLoading.dismiss();
										dialogHistoryLoading = null;
									} catch (Throwable error) {
										error.printStackTrace();
									}
								}
							});
						} catch (Exception ex) {}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Tabs accept no input while the activity is paused; onResume turns them back on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setScreenHistoryFilterRadiogroupEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setScreenHistoryFilterRadiogroupEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentThumbCursor != null) {
			currentThumbCursor.close();
		}
		if (sDeleteButton != null && sDeleteButton.getContext() == this) {
			sDeleteButton = null;
		}
		if (sDoneButton != null && sDoneButton.getContext() == this) {
			sDoneButton = null;
		}
	}
	
	/**
	 * Rebuilds the list for the stored filter without animation. The adapter calls this after
	 * deleteData. Because the new adapter replaces selectedArray, the selection is cleared as
	 * well.
	 */
	public void reloadList() {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final String type = settings.getString("history_type", "");

		flipLists(type, NO_FLIP);
	}
	
	/**
	 * Stores the type first, so later reads of "history_type" see the new filter, then swaps
	 * cursor and adapter on the calling thread. The adapter constructor resets the static filter,
	 * count and selection, so checkEmptyText and updateUI below see the new list.
	 */
	private void flipLists(String type, int direction) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("history_type", type);
		SharedPreferencesUtils.apply(edit);
		
		if (currentThumbCursor != null) {
			currentThumbCursor.close();
		}
		
		final Cursor itemCursor = buildQueryItem(type);
		currentThumbCursor = itemCursor;
		
		final String[] from = new String[] { "product_title" };
		final int[] to = new int[] { R.id.row_history_description };

		mHistoryDeleteListAdapter = new HistoryDeleteCursorAdapter(ScreenHistoryDelete.this,
				R.layout.row_list_history,
				itemCursor, from, to, type);

		checkEmptyText(type);
		
		// Clears any animation still attached to the list before a new one starts.
		mListView.setAnimation(null);
		// Keeps the tabs disabled from the start to the end of the slide, so another tab change
		// cannot begin a second flip while one is running.
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				setScreenHistoryFilterRadiogroupEnabled(false);
			}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				setScreenHistoryFilterRadiogroupEnabled(true);
			}
		};
		
		// With NO_FLIP neither branch runs, and the adapter is swapped without animation.
		if (direction == RIGHT_IN) {
		    mAnimationInRight.setAnimationListener(animationListener);
		    mListView.startAnimation(mAnimationInRight);
		} else if (direction == LEFT_IN) {
		    mAnimationInLeft.setAnimationListener(animationListener);
		    mListView.startAnimation(mAnimationInLeft);
		}
		
		mListView.setAdapter(mHistoryDeleteListAdapter);
		updateUI();
	}
	
	/**
	 * Decides between list and empty view from the newest adapter's static row count; the type
	 * only picks the empty message. A type that matches none of the filters leaves the previous
	 * text in place.
	 */
	public void checkEmptyText(String type) {
		if (HistoryDeleteCursorAdapter.mCountAll == 0) {
			mListView.setVisibility(View.GONE);
			relativeEmptyView.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.VISIBLE);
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
		} else {
			mListView.setVisibility(View.VISIBLE);
			relativeEmptyView.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps a filter type to its tab index by comparing it with each indexer's type; any type not
	 * matched returns STARRED's index. A null type throws.
	 */
	public static final int getPositionThumb(String type) {
		if (type.equals(HistoryIndexer.ALL.type)) {
			return HistoryIndexer.ALL.index;
		} else if (type.equals(HistoryIndexer.SMS.type)) {
			return HistoryIndexer.SMS.index;
		} else if (type.equals(HistoryIndexer.WEB.type)) {
			return HistoryIndexer.WEB.index;
		} else if (type.equals(HistoryIndexer.NOTES.type)) {
			return HistoryIndexer.NOTES.index;
		} else if (type.equals(HistoryIndexer.PHONE.type)) {
			return HistoryIndexer.PHONE.index;
		} else if (type.equals(HistoryIndexer.VCARD.type)) {
			return HistoryIndexer.VCARD.index;
		} else {
			return HistoryIndexer.STARRED.index;
		}
	}
	
	/**
	 * Does nothing when the tapped tab's type equals the stored type. Index 0 always slides in
	 * from the left, and an index equal to the number of indexers always slides in from the right.
	 * Otherwise the new index is compared with that of the adapter's current filter, or of the
	 * stored type before any adapter exists: current 2 and
	 * new 4 gives RIGHT_IN, while current 4 and new 2, or equal indices, give LEFT_IN.
	 */
	private void switchTab(HistoryIndexer newIndexer, String type) {
		if (newIndexer.index == 0) {
			if (!type.equals(newIndexer.type)) {
				flipLists(newIndexer.type, LEFT_IN);
			}
		} else if (newIndexer.index == HistoryIndexer.values().length) {
			if (!type.equals(newIndexer.type)) {
				flipLists(newIndexer.type, RIGHT_IN);
			}
		} else {
			if (!type.equals(newIndexer.type)) {
				int currentIndex = getPositionThumb(HistoryDeleteCursorAdapter.mTypeFilter != null ? HistoryDeleteCursorAdapter.mTypeFilter : type);
				if (currentIndex < newIndexer.index) {
					flipLists(newIndexer.type, RIGHT_IN);
				} else {
					flipLists(newIndexer.type, LEFT_IN);
				}
			}
		}
	}
	
	/**
	 * Derives button states from the selection size and the row count. With 5 rows: 0 selected
	 * shows "(0)", disables delete and shows select-all; 5 selected swaps select-all for clear and
	 * enables delete; 3 selected brings select-all back with delete enabled. Select-all is
	 * disabled only when the list has no rows.
	 */
	final void updateUI() {
		final int count = HistoryDeleteCursorAdapter.selectedArray.size();
		sDeleteButton.setText(getResources().getString(R.string.history_delete) + "(" + count + ")");
		if (count == 0) {
			sDeleteButton.setEnabled(false);
			if (mClearButton.getVisibility() == View.VISIBLE) {
				mSelectAllButton.setVisibility(View.VISIBLE);
				mClearButton.setVisibility(View.GONE);
			}
		} else if (HistoryDeleteCursorAdapter.mCountAll == count) {
			mSelectAllButton.setVisibility(View.GONE);
			mClearButton.setVisibility(View.VISIBLE);
			sDeleteButton.setEnabled(true);
		} else {
			if (mClearButton.getVisibility() == View.VISIBLE) {
				mSelectAllButton.setVisibility(View.VISIBLE);
				mClearButton.setVisibility(View.GONE);
			}
			sDeleteButton.setEnabled(true);
		}
		
		if (HistoryDeleteCursorAdapter.mCountAll == 0) {
			mSelectAllButton.setEnabled(false);
		} else {
			mSelectAllButton.setEnabled(true);
		}
	}
	
	/**
	 * Synchronized because it runs both on the load thread and on the UI thread through flipLists,
	 * and both paths write listStarred. It fills listStarred with the ids of starred rows in the
	 * item table: all of them for the all and starred filters, otherwise only those whose
	 * thumb_url equals the type. It then returns the list cursor.
	 */
	private synchronized Cursor buildQueryItem(String type) {
		final ApplicationDatabaseHandler db = (ApplicationDatabaseHandler) ApplicationDataHolder.Instance_2().getDatabaseHandler();
		// starred is stored as the text 'true', so the selection compares against that string.
		final String selection1 = "starred = 'true'";

		listStarred.clear();
		
		if (type.equals(HistoryIndexer.ALL.type)) {
			final String query = SQLiteQueryBuilder.buildQueryString(false,
					"item",
					null,
					selection1,
					null,
					null,
					null,
					null
					);
			
			final Cursor cursorIDs = db.rawQuery(query, null);
		
			// On an empty result, moveToFirst returns false but getCount is 0, so the loop body
			// never runs.
			cursorIDs.moveToFirst();
			for (int i = 0; i < cursorIDs.getCount(); i++) {
				listStarred.add(cursorIDs.getString(cursorIDs.getColumnIndex("_id")));
				cursorIDs.moveToNext();
			}
			cursorIDs.close();
		} else if (type.equals(HistoryIndexer.STARRED.type)) {
			final String query = SQLiteQueryBuilder.buildQueryString(false,
					"item",
					null,
					selection1,
					null,
					null,
					null,
					null
					);
			
			final Cursor cursorIDs = db.rawQuery(query, null);
		
			cursorIDs.moveToFirst();
			for (int i = 0; i < cursorIDs.getCount(); i++) {
				listStarred.add(cursorIDs.getString(cursorIDs.getColumnIndex("_id")));
				cursorIDs.moveToNext();
			}
			cursorIDs.close();
		} else {
			// A type such as "URL' OR thumb_url='URL-INDI" names several thumb_url values; each
			// one is bound as a parameter.
			final String[] thumbs = type.split("' OR thumb_url='");
			final String selection2 = "(thumb_url IN (" + TextUtils.join(",", Collections.nCopies(thumbs.length, "?")) + ")) AND (starred = 'true')";
			final String query = SQLiteQueryBuilder.buildQueryString(false,
					"item",
					null,
					selection2,
					null,
					null,
					null,
					null
					);
			
			final Cursor cursorIDs = db.rawQuery(query, thumbs);
			cursorIDs.moveToFirst();
			for (int i = 0; i < cursorIDs.getCount(); i++) {
				listStarred.add(cursorIDs.getString(cursorIDs.getColumnIndex("_id")));
				cursorIDs.moveToNext();
			}
			cursorIDs.close();
		}
		
		// The caller keeps this cursor in currentThumbCursor and closes it at the next rebuild.
		final Cursor res = ApplicationDataHolder.Instance_2().getDatabaseUtils().getItemsOrderedByViewedType(type);
		return res;
	}	
	
	/**
	 * Back finishes the screen only on the first key event, ignoring auto-repeats. Menu on its
	 * first event, and focus, camera and explorer at any time, are consumed. All other keys go to
	 * the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppConfig.sendCapptainEvent("screen_history_delete_physical_back_button_quit");
			finish();
			res = true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER) {
			// These keys are consumed without any action
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}
	
	/**
	 * The Activity caches a dialog per id until removeDialog is called; both buttons call it, so
	 * each showDialog builds a fresh dialog. The yes label is on the negative button and the no
	 * label on the positive one, so the negative listener is the one that deletes.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog res = null;
		
		switch (id) {
			case IDD_DIALOG_DELETE:
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.dialog_delete_all_title);
				builder.setMessage("");

				builder.setNegativeButton(R.string.misc_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(IDD_DIALOG_DELETE);
						HistoryDeleteCursorAdapter adapter= (HistoryDeleteCursorAdapter) mListView.getAdapter();
						// deleteData removes the selected ids and then rebuilds the list through
						// reloadList.
						adapter.deleteData();
					}
				});
				builder.setPositiveButton(R.string.misc_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(IDD_DIALOG_DELETE);
					}
				});
				res = builder.create();
				break;
			default:
				break;
		}
		
		return res;
	}
	
	/**
	 * Builds the confirmation text from three facts: whether every row is selected, which filter
	 * is active, and how many selected ids appear in listStarred. For example, on the all filter
	 * with 10 rows, all 10 selected and 2 of them starred, the text is the delete-all confirmation
	 * followed by the plural "including" phrase for 2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	     switch(id) {
	         case IDD_DIALOG_DELETE:
				if(dialog instanceof CustomDialog) {
					final HistoryDeleteCursorAdapter adapter = (HistoryDeleteCursorAdapter) mListView.getAdapter();
					final CustomDialog dlg = (CustomDialog)dialog;
					
					String message = "";
					
					final int checkedItems = HistoryDeleteCursorAdapter.selectedArray.size();
					// All rows count as selected when the selection size equals the adapter's row
					// count.
					final int totaltems = adapter.getCount();
					boolean isAllItemsSelected;
					if (checkedItems == totaltems) {
						isAllItemsSelected = true;
					} else {
						isAllItemsSelected = false;
					}
					
					final boolean isFilterAll = HistoryDeleteCursorAdapter.mTypeFilter.equals(HistoryIndexer.ALL.type);
					final boolean isFilterFavorites = HistoryDeleteCursorAdapter.mTypeFilter.equals(HistoryIndexer.STARRED.type);
					
					int numFavorites = 0;
					final String type = HistoryDeleteCursorAdapter.mTypeFilter;
					// Keys are Integer ids while listStarred holds strings, hence String.valueOf
					// before contains.
					Iterator<Integer> it = HistoryDeleteCursorAdapter.selectedArray.keySet().iterator();
					while (it.hasNext()) {
						Integer keyIdSelected = it.next();
						if (listStarred.contains(String.valueOf(keyIdSelected))) {
							numFavorites++;
						}
					}
					
					if (isFilterAll && isAllItemsSelected) {
						message = getResources().getString(R.string.dialog_delete_all_confirmation);
						if (numFavorites > 0) {
							message += " " + getResources().getQuantityString(R.plurals.dialog_delete_items_including, numFavorites, numFavorites);
						}
					} else if (isFilterFavorites && isAllItemsSelected) {
						message = getResources().getString(R.string.dialog_delete_all_favorites_confirmation);
					} else if (isAllItemsSelected) { 
						if (numFavorites == 0) {
							if (type.equals(HistoryIndexer.WEB.type)) {
								message = getResources().getString(R.string.dialog_delete_all_web_confirmation);
							} else if (type.equals(HistoryIndexer.PHONE.type)) {
								message = getResources().getString(R.string.dialog_delete_all_call_confirmation);
							} else if (type.equals(HistoryIndexer.NOTES.type)) {
								message = getResources().getString(R.string.dialog_delete_all_note_confirmation);
							} else if (type.equals(HistoryIndexer.SMS.type)) {
								message = getResources().getString(R.string.dialog_delete_all_sms_confirmation);
							} else if (type.equals(HistoryIndexer.VCARD.type)) {
								message = getResources().getString(R.string.dialog_delete_all_contact_confirmation);
							} else if (type.equals(HistoryIndexer.PRODUCT.type)) {
								message = getResources().getString(R.string.dialog_delete_all_products_confirmation);
							}
						} else {
							if (type.equals(HistoryIndexer.WEB.type)) {
								message = getResources().getString(R.string.dialog_delete_all_web_confirmation);
							} else if (type.equals(HistoryIndexer.PHONE.type)) {
								message = getResources().getString(R.string.dialog_delete_all_call_confirmation);
							} else if (type.equals(HistoryIndexer.NOTES.type)) {
								message = getResources().getString(R.string.dialog_delete_all_note_confirmation);
							} else if (type.equals(HistoryIndexer.SMS.type)) {
								message = getResources().getString(R.string.dialog_delete_all_sms_confirmation);
							} else if (type.equals(HistoryIndexer.VCARD.type)) {
								message = getResources().getString(R.string.dialog_delete_all_contact_confirmation);
							} else if (type.equals(HistoryIndexer.PRODUCT.type)) {
								message = getResources().getString(R.string.dialog_delete_all_products_confirmation);
							}
							message += " " + getResources().getQuantityString(R.plurals.dialog_delete_items_including, numFavorites, numFavorites);
						}
					} else if (1 == numFavorites && 1 == checkedItems) {
						message = getResources().getString(R.string.dialog_delete_one_favorite);
					} else if (checkedItems > 1) {
						if (numFavorites == 0) {
							message = getResources().getQuantityString(R.plurals.dialog_delete_many_item_confirmation, checkedItems, checkedItems);
						} else if (checkedItems == numFavorites) {
							message = getResources().getString(R.string.dialog_delete_many_item_confirmation);
							message += " " + checkedItems + " " + getResources().getQuantityString(R.plurals.dialog_delete_favorites, checkedItems, checkedItems);
						} else {
							message = getResources().getQuantityString(R.plurals.dialog_delete_many_item_confirmation, checkedItems, checkedItems);
							if (numFavorites > 0) {
								message += " " + getResources().getQuantityString(R.plurals.dialog_delete_items_including, numFavorites, numFavorites);
							}
						}
					} else {
						// Reached when exactly one unstarred row is selected; delete is disabled
						// at zero, so this is the single-item case.
						message = getResources().getString(R.string.dialog_delete_one_item_confirmation);
					}
	
					// Adds a question mark unless the chosen text already ends with one; charAt
					// needs a non-empty message here.
					if ('?' != message.charAt(message.length() - 1)) {
						message += "?";
					}
					
					dlg.setMessage(message);
				}
				 break;
			default:
				break;
	     }
	}

	/**
	 * Disables or enables the group and each child; the cast assumes every child of the group is a
	 * RadioButton.
	 */
	private void setScreenHistoryFilterRadiogroupEnabled(boolean enabled) {
		screenHistoryFilterRadiogroup.setEnabled(enabled);
		for (int i = 0; i < screenHistoryFilterRadiogroup.getChildCount(); i++) {
			((RadioButton) screenHistoryFilterRadiogroup.getChildAt(i)).setEnabled(enabled);
		}
	}
	
	/**
	 * Binds item rows with a selection checkbox in place of the edit button. The filter type, row
	 * count and selection map are static, so each new instance resets them for every reader,
	 * including the activity. headerArray belongs to each instance and records where each date's
	 * header was drawn.
	 */
	static class HistoryDeleteCursorAdapter extends SimpleCursorAdapter {
		ScreenHistoryDelete mActivity;
		public static String mTypeFilter;
		public static int mCountAll;

		public static Map<Integer, Boolean> selectedArray = new HashMap<Integer, Boolean>(); 
		private Map<String, Integer> headerArray = new HashMap<String, Integer>(); 

		/**
		 * The cursor must not be null, because its count is read here.
		 */
		public HistoryDeleteCursorAdapter(Activity activity, int layout, Cursor c, String[] from, int[] to, String thumb) {
			super(activity, layout, c, from, to);
			
			mTypeFilter = thumb;
			mCountAll = c.getCount();
			selectedArray = new HashMap<Integer, Boolean>();
			headerArray = new HashMap<String, Integer>();
			
			if (activity instanceof ScreenHistoryDelete) {
				mActivity = (ScreenHistoryDelete) activity;
			}
		}
		
		/**
		 * Empties the selection, rebinds the visible rows so their checkboxes clear, and refreshes
		 * the activity's buttons.
		 */
		public void clearItems() {
			selectedArray.clear();
			this.notifyDataSetChanged();
			mActivity.updateUI();
		}

		/**
		 * Walks the whole cursor, adding every _id as selected, then moves back to the original
		 * position so the adapter's cursor is left where it was.
		 */
		public void selectAllItems() {
			final Cursor cursor = getCursor();
			final int currentCursorPosition = cursor.getPosition();
			boolean b = cursor.moveToFirst();
			while(b) {
				selectedArray.put(cursor.getInt(cursor.getColumnIndex("_id")), true); 
				b = cursor.moveToNext();
			}
			cursor.moveToPosition(currentCursorPosition);
			this.notifyDataSetChanged();
			mActivity.updateUI();
		}

		/**
		 * Switches a row between the unviewed and viewed layouts, using the star checkbox's
		 * visibility as the marker of the current layout. Unviewed hides the star and the date
		 * header and sets a right margin of 48 pixels; viewed shows the star with a right margin
		 * of 96. Nothing changes if the row is already in the requested state.
		 */
		private void setViewUnviewed(ViewHolder holder, boolean unviewed) {
			if (unviewed) {
				if (holder.star.getVisibility() == View.VISIBLE) {
					holder.normal_header.setVisibility(View.GONE);
					holder.star.setVisibility(View.GONE);
					
					final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 0, 48, 0);
					lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					holder.margin.setLayoutParams(lp);
				}
			} else {
				if (holder.star.getVisibility() == View.GONE) {
					holder.unviewed_header.setVisibility(View.GONE);
					holder.star.setVisibility(View.VISIBLE);
					
					final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 0, 96, 0);
					lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					holder.margin.setLayoutParams(lp);
				}
			}
		}
		
		
		/**
		 * Child views of a row, stored in the row's tag by newView so bindView does not look them
		 * up again.
		 */
		static class ViewHolder {
			TextView description;
			TextView brand;
			CheckBox star;
			Button edit;
			ImageView icon;
			CheckBox select;
			LinearLayout normal_header;
			TextView text_normal_header;
			LinearLayout unviewed_header;
			LinearLayout margin;
		} 

		/**
		 * Unviewed rows show the brand, a dash and a month/day/year date, with the unviewed header
		 * only at position 0. Viewed rows show brand and description, with a date header on the
		 * first row of each date. The date text is parsed by Date.parse, so it must be in a form
		 * that method accepts.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			final int id = cursor.getInt(cursor.getColumnIndex("_id"));
			final String date = cursor.getString(cursor.getColumnIndex("date"));
			boolean viewed;
			if ("true".equals(cursor.getString(cursor.getColumnIndex("viewed")))) {
				viewed = true;
			} else {
				viewed = false;
			}
			
			final Integer pos = headerArray.get(date);
			final String brand = cursor.getString(cursor.getColumnIndex("brand"));
			final String description = cursor.getString(cursor.getColumnIndex("product_title"));

			final ViewHolder holder = (ViewHolder) view.getTag();
			if (!viewed) {
				setViewUnviewed(holder, true);

				final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
				// Date.parse returns milliseconds, which format accepts as a Number.
				final String newDate = format.format(Date.parse(date));
				holder.description.setText("- "+ newDate);

				if (brand == null || brand.equals("")) {
					holder.brand.setText(description);
				} else {
					holder.brand.setText(brand);
				}
				
				if (cursor.getPosition() == 0) {
					holder.unviewed_header.setVisibility(View.VISIBLE);
				} else {
					holder.unviewed_header.setVisibility(View.GONE);
				}
			} else {
				setViewUnviewed(holder, false);
				
				// Without a brand, the description moves into the brand field. With a brand, the
				// description follows a dash only when it differs from the brand and is not empty.
				if (brand == null || brand.equals("")) {
					holder.description.setText("");
					holder.brand.setText(description);
				} else {
					holder.brand.setText(brand);
					if (brand.equals(description) || description.equals("")) {
						holder.description.setText("");
					} else {
						holder.description.setText("- " + description);
					}
				}
				
				// headerArray keeps the position where each date's header was last drawn. A
				// position at or before the stored one redraws the header and stores the position;
				// a later position hides it. For rows 3 and 4 sharing a date: binding 3 stores 3,
				// binding 4 hides the header, and binding 3 again redraws it. Any parse or format
				// failure hides the header.
				try {
					if (pos == null) {
						final SimpleDateFormat format = new SimpleDateFormat(mActivity.getResources().getString(R.string.history_date_complex));
						final String newDate = format.format(Date.parse(date));
						holder.text_normal_header.setText(newDate);
						holder.normal_header.setVisibility(View.VISIBLE);
						headerArray.put(date, cursor.getPosition());							
					} else if (pos >= cursor.getPosition()) {
						final SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMMM dd, yyyy");
						final String newDate = format.format(Date.parse(date));
						holder.text_normal_header.setText(newDate);
						holder.normal_header.setVisibility(View.VISIBLE);
						headerArray.put(date, cursor.getPosition());
					} else {
						holder.normal_header.setVisibility(View.GONE);
					}
				} catch (Throwable e) {
					holder.normal_header.setVisibility(View.GONE);
				}
			}
			
			// Boolean.valueOf is true only for the text "true", ignoring case; the star only
			// displays state here and cannot be clicked.
			holder.star.setChecked(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("starred"))));
			holder.star.setClickable(false);
			if (!viewed) {
				holder.icon.setImageResource(R.drawable.type_unviewed);
			} else {
				final String icon = cursor.getString(cursor.getColumnIndex("icon"));
				// A positive id means the icon names a drawable resource; otherwise the image is
				// loaded from storage under that name.
				int idDrawable = SdkUtils.getRessourceId(context, icon, "drawable");
				if (idDrawable > 0) {
					holder.icon.setImageResource(idDrawable);
				} else {
					Bitmap bitmap = ApplicationDataHolder.Instance_2().getDatabaseUtils().load_StoredImage(context, icon);
					holder.icon.setImageBitmap(bitmap);								
				}
			}
			
			// Tags carry the id as a string; the select listener parses it back at click time.
			holder.edit.setTag(new String [] { "" + id, cursor.getString(cursor.getColumnIndex("product_title")) });		
			// A missing entry means the row is not selected.
			if (selectedArray.get(id) != null) {
				boolean selected=selectedArray.get(id).booleanValue();
				holder.select.setChecked(selected);
			} else {
				holder.select.setChecked(false);				
			}
			holder.select.setTag(new String [] { "" + id });		
		}

		/**
		 * Copies the selected Integer keys into a list of Longs, deletes those items, and then
		 * reloads. The reload builds a new adapter, which also clears selectedArray.
		 */
		public void deleteData(){
			List<Long> selectedIds = new ArrayList<Long>();
			Iterator<Integer> it = selectedArray.keySet().iterator();
			while (it.hasNext()) {
				Integer keyIdSelected = it.next();
				selectedIds.add(Long.valueOf("" + keyIdSelected));
			}
			ApplicationDataHolder.Instance_2().getDatabaseUtils().deleteItems(selectedIds);
			mActivity.reloadList();
		}
		
		/**
		 * Creates the holder only when the inflated row has none, shows the selection checkbox and
		 * hides the edit button. The click listener reads the id from the tag that bindView last
		 * set, so a recycled row toggles the item it currently shows.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = super.newView(context, cursor, parent);
			
			ViewHolder holder = null;
			if (view.getTag() instanceof ViewHolder) {
				holder = (ViewHolder)view.getTag();
			}
			if (holder == null) {
				holder = new ViewHolder();
				holder.margin = (LinearLayout) view.findViewById(R.id.row_history_margin_layout);
				holder.description = (TextView) view.findViewById(R.id.row_history_description);
				holder.brand = (TextView) view.findViewById(R.id.row_history_brand);
				holder.star  = (CheckBox) view.findViewById(R.id.row_history_checkbox);
				holder.edit = (Button) view.findViewById(R.id.row_history_edit_button);
				holder.select = (CheckBox) view.findViewById(R.id.row_history_select_button);
				holder.icon = (ImageView) view.findViewById(R.id.row_history_thumb);
				holder.normal_header = (LinearLayout) view.findViewById(R.id.row_history_normal_header);
				holder.text_normal_header = (TextView) view.findViewById(R.id.row_history_normal_header_text);
				holder.unviewed_header = (LinearLayout) view.findViewById(R.id.row_history_unviewed_header);
				view.setTag(holder);
			}
			
			holder.select.setVisibility(View.VISIBLE);
			holder.edit.setVisibility(View.GONE);
			
			holder.select.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int id = Integer.valueOf(((String[]) v.getTag())[0]);
					// Toggles the selection: an absent id is added, a present one is removed, so
					// the map only ever holds true values.
					if (selectedArray.get(id) == null) {
						selectedArray.put(id, true);
					} else {
						selectedArray.remove(Integer.valueOf(id));
						}
						// Refreshes the delete count and the select-all and clear buttons after
						// each toggle.
						mActivity.updateUI();
					}
			});
			
			return view;
		}
		
	}
}
