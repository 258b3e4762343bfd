package com.garvofen.att.codescanner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;

/**
 * Simple Dialog
 *
 */
public final class SimpleDialog extends Dialog {
    
    private Context context;
    
    DatabaseManager settings;
    
    /**
     * Static and shared by all SimpleDialog instances; the OK listener sets it for button types 11
     * and 12, and the Back listener clears it.
     */
    public static boolean accepted = false;
    
    private TextView titleTextView;
    
    private Activity activity;
    
    private ImageView titleImageView;
    
    /**
     * Constructor
     * @param activity, Activity owning the dialog
     */
    public SimpleDialog(Activity activity) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        
        context = this.activity.getApplicationContext();
        settings = DatabaseProvider.getDatabaseManager(context);

        // Requested here, before showDialog calls setContentView, because Android refuses window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    /**
     * Show dialogs
     * @param layout, Layout to show (e.g., R.layout.mycontent)
     * @param icon, Title icon to show, -1 for the default one
     * @param titleText, title text
     * @param callback, text shown in the dialog body
     * @param buttonType, button type
     */
    public final void showDialog(int layout, int icon, String titleText, String callback, int buttonType) {
        
        if (icon == -1) {
            // if no custom icon was passed, use default one
           icon = R.drawable.url;
        }
        
        // The layout must contain every view id looked up below; a missing one yields null, and
        // the calls that follow throw.
        setContentView(layout);
        
        RelativeLayout titleRelativeLayout = (RelativeLayout) findViewById(R.id.dialog_simple_title_relativelayout);
        titleImageView = (ImageView) findViewById(R.id.dialog_simple_title_imageview);
        titleTextView = (TextView) findViewById(R.id.dialog_simple_title_textview);
        
        Button validationButton = (Button) findViewById(R.id.validation);
        
        // Decide if the title is shown or not
        if (buttonType == 14 || buttonType == 15 || buttonType == 16) {
            // Types 14, 15 and 16 show no title bar, so icon and titleText are ignored for them.
            titleRelativeLayout.setVisibility(View.GONE);
            validationButton.setText(context.getResources().getString(R.string.misc_ok));
            
        } else {
            titleRelativeLayout.setVisibility(View.VISIBLE);
            titleImageView.setBackgroundResource(icon);
            titleTextView.setText(titleText);
            if (buttonType == 13) {
                validationButton.setText(context.getResources().getString(R.string.misc_ok));
            } else if (buttonType == 17) {
                validationButton.setText(context.getResources().getString(R.string.misc_ok));
            }
        }
        
        ((TextView)findViewById(R.id.dialog_text)).setText(callback);
        
        // Set click listener to the validation button
        validationButton.setOnClickListener(new SimpleDialogOkListener(this, buttonType));

        // Only types 11 and 12 reveal the Back button; for other types it keeps whatever
        // visibility the layout gives it.
        if (buttonType == 11 || buttonType == 12) {
            // Set click listener to button "Back" (only for button types 11 and 12)
            Button backButton = (Button) findViewById(R.id.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new SimpleDialogBackListener(this));
        }
    }
}
