/*
 * Full-screen activity that edits one item's name. It reads the item id and current name from the
 * intent extras, shows the name in a field limited to 69 characters, focuses that field and asks
 * for the soft keyboard. Save and cancel share one EditSaveClickListener, which receives this
 * activity and so can reach the package-private itemId and nameEditText; BACK simply finishes.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvofen.att.codescanner.R;

public class ScreenEdit extends Activity {
	Context appContext;
	EditText nameEditText;
	String itemId;
	private String name;
	private Button saveButton;
	private Button cancelButton;
	private View backgroundView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		backgroundView.setBackgroundResource(0);
		backgroundView.setBackgroundResource(R.drawable.background);
	}

	// clicklistener
	private View.OnClickListener clickListener = new EditSaveClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle bundle = getIntent().getExtras();

		// Precondition: the launching intent carries the 'itemId' and 'name' extras.
		itemId = bundle.getString("itemId");
		name = bundle.getString("name");

		appContext = this.getApplicationContext();
		setContentView(R.layout.screen_edit);

		backgroundView = findViewById(R.id.screen_edit_background_refresh);

		saveButton = (Button) findViewById(R.id.screen_edit_body_save_button);
		saveButton.setOnClickListener(clickListener);

		cancelButton = (Button) findViewById(R.id.screen_edit_body_cancel_button);
		cancelButton.setOnClickListener(clickListener);

		nameEditText = (EditText) findViewById(R.id.screen_edit_body_name_edittext);
		nameEditText.setText(name);

		InputFilter[] FilterArray = new InputFilter[1];
        // LengthFilter refuses edits that would take the text past 69 characters.
        FilterArray[0] = new InputFilter.LengthFilter(69);
        nameEditText.setFilters(FilterArray);

        nameEditText.requestFocus();
        // requestFocusFromTouch also takes focus in touch mode, so the field has focus when
        // showSoftInput asks for the keyboard below.
        nameEditText.requestFocusFromTouch();

        //ensure enabled at startup
       InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
       mgr.showSoftInput(nameEditText, 0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}
}
