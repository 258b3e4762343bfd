/*
 * Runs a four-page image tutorial with previous, next and finish buttons, all driven through
 * setPageDisplayed. That method wraps the index modulo 4, picks which buttons are visible, swaps
 * in that page's bitmaps after recycling the old ones, and moves focus off a button that is being
 * hidden. The static page index is saved in the instance state and redrawn after a configuration
 * change. Finish, or Next on the last page, stores a true flag in the default preferences, starts
 * Stream with CLEAR_TOP and closes the tutorial.
 */
package com.garvofen.one.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.utils.SharedPreferencesUtils;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

public class ScreenTutorial extends ActivityBase {
    /**
     * Preference key set once the tutorial has been finished
     */
    public static String EXTRA_TUTORIAL_FINISHED = "tutorial_extra_finished";
    /**
     * Bundle key holding the current page index in the saved instance state.
     */
    public static String EXTRA_PAGE_DISPLAYED = "tutorial_page_displayed";
    /**
     * Intent extra that is read as a boolean in onCreate. When it is true, the Back key is
     * ignored.
     */
    public static String TUTORIAL_PARAM_DISABLE_BACK_BUTTON = "tutorial_disable_back_button";
    /**
     * Static, so every instance shares it. onCreate resets it to 0, and after any setPageDisplayed
     * call it holds a value from 0 to 3.
     */
    private static int mPageDisplayed = 0;
    /**
     * Button to go to the next page
     */
    private View mNextButton = null;
    /**
     * Button to go to the previous page
     */
    private View mPrevButton = null;
    /**
     * Button to finish tutorial
     */
    private View mFinishButton = null;
    /**
     * ID of the next button (looked up by name to match with layout)
     */
    private int mIdNextButton = -1;
    /**
     * ID of the previous button (looked up by name to match with layout)
     */
    private int mIdPrevButton = -1;
    /**
     * ID of the finish button (looked up by name to match with layout)
     */
    private int mIdFinishButton = -1;
    /**
     * ImageView that displays pages
     */
    private ImageView mPageImageView;
    /**
     * ImageView that displays page headers
     */
    private ImageView mPageHeaderImageView;
    /**
     * Bitmap for the page displayed
     */
    private Bitmap mPageBitmap;
    /**
     * Bitmap for the header displayed
     */
    private Bitmap mPageHeaderBitmap;
    /**
     * Boolean to know if the user has to view the whole tutorial, or if back
     * button has to be disabled
     */
    private boolean mIsBackButtonDisabled = false;

    /**
     * Clears the background and then reloads "tuto_bg" by name, so the drawable matching the new
     * configuration is resolved. It then redraws the current page, which also decodes fresh
     * bitmaps.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View background = findViewById(R.id.screen_tutorial_background_refresh);
        if (background != null) {
            background.setBackgroundResource(0);

            System.gc();

            background.setBackgroundResource(SdkUtils.getRessourceId(this, "tuto_bg", "drawable"));
        }

        setPageDisplayed(mPageDisplayed);
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_PAGE_DISPLAYED, mPageDisplayed);
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the saved page (0 if absent) and redraws it, replacing the page 0 that onCreate
        // rendered.
        mPageDisplayed = savedInstanceState.getInt(EXTRA_PAGE_DISPLAYED, 0);
        setPageDisplayed(mPageDisplayed);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset because the static field may still hold the page left by an earlier instance.
        mPageDisplayed = 0;
        setContentView(R.layout.screen_tutorial);
        // Without the extra, Back stays enabled.
        if (getIntent().hasExtra(TUTORIAL_PARAM_DISABLE_BACK_BUTTON)) {
            mIsBackButtonDisabled = getIntent().getExtras().getBoolean(TUTORIAL_PARAM_DISABLE_BACK_BUTTON);
        } else {
            mIsBackButtonDisabled = false;
        }

        mIdNextButton = SdkUtils.getRessourceId(this, "screen_tutorial_next_button", "id");
        mIdPrevButton = SdkUtils.getRessourceId(this, "screen_tutorial_prev_button", "id");
        mIdFinishButton = SdkUtils.getRessourceId(this, "screen_tutorial_finish_button", "id");

        mNextButton = findViewById(mIdNextButton);
        mNextButton.setOnClickListener(buttonClickListener);

        mPrevButton = findViewById(mIdPrevButton);
        mPrevButton.setOnClickListener(buttonClickListener);

        mFinishButton = findViewById(mIdFinishButton);
        mFinishButton.setOnClickListener(buttonClickListener);

        mPageImageView = (ImageView) findViewById(R.id.screen_tutorial_page);

        // The header is optional. If its id resolves to -1, mPageHeaderImageView stays null and
        // setPageDisplayed skips the header.
        int mIdPageHeaderImageView = SdkUtils.getRessourceId(this, "screen_tutorial_header", "id");
        if (mIdPageHeaderImageView != -1) {
            mPageHeaderImageView = (ImageView) findViewById(mIdPageHeaderImageView);
        }

        setPageDisplayed(mPageDisplayed);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key quits the tutorial unless it has been disabled
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (mIsBackButtonDisabled == false)) {
            AppConfig.sendCapptainEvent("screen_tutorial_physical_back_button_quit");
            finish();
        }
        // Returns false for every key and never calls the superclass. A repeated Back, or Back
        // while disabled, does nothing.
        return false;
    }

    /**
     * Dispatches on the ids resolved in onCreate rather than on R constants.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // If tutorial is finished
            if (mIdFinishButton == v.getId()) {
                // Finish and Next on the last page share the same steps: set the preference flag,
                // start Stream, then finish. A failing startActivity is only printed, and the
                // tutorial still closes.
                AppConfig.sendCapptainEvent("screen_tutorial_finish_button");
                Intent intent = new Intent(ScreenTutorial.this, Stream.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = settings.edit();
                edit.putBoolean(EXTRA_TUTORIAL_FINISHED, true);
                SharedPreferencesUtils.apply(edit);
                try {
                    ScreenTutorial.this.startActivity(intent);
                } catch (Throwable error) {
                    error.printStackTrace();
                }
                ScreenTutorial.this.finish();
            } else if (mIdNextButton == v.getId()) {
                AppConfig.sendCapptainEvent("screen_tutorial_next_button");
                // Page 3 is the last of pages 0 to 3, so Next there completes the tutorial instead
                // of wrapping to page 0.
                if (3 == mPageDisplayed) {
                    Intent intent = new Intent(ScreenTutorial.this, Stream.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean(EXTRA_TUTORIAL_FINISHED, true);
                    SharedPreferencesUtils.apply(edit);
                    try {
                        ScreenTutorial.this.startActivity(intent);
                    } catch (Throwable error) {
                        error.printStackTrace();
                    }
                    ScreenTutorial.this.finish();
                } else {
                    setPageDisplayed(mPageDisplayed + 1);
                }
            } else if (mIdPrevButton == v.getId()) {
                AppConfig.sendCapptainEvent("screen_tutorial_prev_button");
                // Prev is ignored on page 0, so setPageDisplayed never receives a negative index
                // from here.
                if (mPageDisplayed > 0) {
                    try {
                        System.gc();
                    } catch (Throwable t) {
                    }
                    setPageDisplayed(mPageDisplayed - 1);
                }
            }
        }
    };

    /**
     * Renders a page and keeps the buttons, bitmaps and focus consistent with it.
     */
    private void setPageDisplayed(int pageNum) {
        // Wraps the index to 0 to 3; for example, 5 becomes 1.
        pageNum = pageNum % 4;

        // Focus management
        View controlFocused = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).findFocus();
        // Set only when the focused button is about to be hidden, so focus moves to the button
        // that replaces it.
        View controlToBeFocused = null;

        if (pageNum == 0) {
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.VISIBLE);
            mFinishButton.setVisibility(View.GONE);
            if (mFinishButton == controlFocused || mPrevButton == controlFocused) {
                controlToBeFocused = mNextButton;
            }
        } else if (3 == pageNum) {
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.GONE);
            mFinishButton.setVisibility(View.VISIBLE);
            if (mNextButton == controlFocused) {
                controlToBeFocused = mFinishButton;
            }
        } else {
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            mFinishButton.setVisibility(View.GONE);
        }

        try {
            // Detaches the old bitmap from the view before recycling it, then decodes
            // "tutorial_pageN" with N = pageNum + 1, so page 0 loads tutorial_page1. Decode errors
            // are swallowed.
            mPageImageView.setImageBitmap(null);
            if (mPageBitmap != null) {
                mPageBitmap.recycle();
                mPageBitmap = null;
            }

            mPageBitmap = BitmapFactory.decodeResource(this.getResources(), SdkUtils.getRessourceId(this, "tutorial_page" + (pageNum + 1), "drawable"));
            System.gc();
        } catch (Throwable t) {
        }

        mPageImageView.setImageBitmap(mPageBitmap);

        // Same swap for "tutorial_headerN", done only when the layout has a header view.
        if (mPageHeaderImageView != null) {
            try {
                mPageHeaderImageView.setImageBitmap(null);
                if (mPageHeaderBitmap != null) {
                    mPageHeaderBitmap.recycle();
                    mPageHeaderBitmap = null;
                }

                mPageHeaderBitmap = BitmapFactory.decodeResource(this.getResources(), SdkUtils.getRessourceId(this, "tutorial_header" + (pageNum + 1), "drawable"));
                System.gc();
            } catch (Throwable t) {
            }

            mPageHeaderImageView.setImageBitmap(mPageHeaderBitmap);
        }

        // Stored only after rendering, and focus is requested last, once button visibility has
        // settled.
        mPageDisplayed = pageNum;
        if (controlToBeFocused != null) {
            controlToBeFocused.requestFocus();
        }
    }

}
