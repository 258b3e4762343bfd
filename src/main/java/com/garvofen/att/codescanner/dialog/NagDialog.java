/*
 * Builds a title-less nag dialog from the dialog_nag layout, fetches a settings manager through
 * DatabaseProvider, and hands this dialog to separate listener objects for its checkbox and its
 * yes and no buttons.
 */
package com.garvofen.att.codescanner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;

/**
 * Nag Screen Dialog
 */
public final class NagDialog extends Dialog {
    
    private Context context;
    
    DatabaseManager settings;
    
    /**
     * Static, so one value is shared by every NagDialog and outlives any single instance.
     */
    public static boolean accepted = false;
    
    NagDialogCallback callback;
    
    private Activity activity;
    
    /**
     * Constructor
     * @param activity, Activity owning the dialog
     * @param callback, callback
     */
    public NagDialog (Activity activity, NagDialogCallback callback) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        // The settings lookup below uses the application context, not the activity.
        context = this.activity.getApplicationContext();
        this.callback = callback;
        
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.dialog_nag);
        
        settings = DatabaseProvider.getDatabaseManager(context);
        
        ((CheckBox)findViewById(R.id.dialog_nag_checkbox)).setOnCheckedChangeListener(new NagCheckedChangeListener(this));

        ((Button)findViewById(R.id.dialog_nag_yes_button)).setOnClickListener(new NagYesClickListener(this));
        ((Button)findViewById(R.id.dialog_nag_no_button)).setOnClickListener(new NagNoClickListener(this));
    }
    
}
