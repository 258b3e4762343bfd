/*
 * Adds a labelled checkbox to an AlertDialog as its custom view and later finds it again by the
 * fixed id alert_dialog_extension_checkbox. The lookups therefore work only on dialogs given a
 * checkbox by addCheckbox.
 */
package com.garvofen.one.utils;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.garvofen.att.codescanner.R;

public class AlertDialogExtensions {
	
	/**
	 * add a check-box to the AlerDialog
	 * @param dlg the AlertDialog
	 * @param labelCheckbox the text displayed next to the checkbox
	 * @param defaultState the default state of the checkbox
	 * @return true if no problem and the checkbox was added to the dialog
	 */
	public static boolean addCheckbox(AlertDialog dlg, String labelCheckbox, boolean defaultState) {
		boolean res = false;
		if (null != dlg) {
			LayoutInflater inflater = LayoutInflater.from(dlg.getContext());
        	View  view = inflater.inflate(R.layout.alert_dialog_extension_checkbox, null);
        	// setView replaces any custom view the dialog already had, so a dialog holds at most
        	// one such checkbox.
        	dlg.setView(view);
        	
        	CheckBox checkbox = (CheckBox)view.findViewById(R.id.alert_dialog_extension_checkbox);
        	checkbox.setText(labelCheckbox);
        	checkbox.setChecked(defaultState);
        	res = true;
        }
        return res;
	}
	
	/**
	 * retrieve the CheckBox to be able to change it's state
	 * @param dlg the dialog containing the checkbox
	 * @return the CheckBox, or null if no checkbox was ever added
	 */
	public static CheckBox getCheckbox(AlertDialog dlg) {
		CheckBox res = null;
		if (null != dlg) {
        	// Dialog.findViewById searches the dialog's content, which exists only once the dialog
        	// has been created, typically by show(); before that it returns null.
        	View view = dlg.findViewById(R.id.alert_dialog_extension_checkbox);
        	if(null != view && view instanceof CheckBox) {
        		res = (CheckBox)view;
        	}
        }
        return res;
	}
	
	/**
	 * return the state of the check-box
	 * @param dlg
	 * @return true if the check-box was checked, or false if state was unchecked or is no checkbox or doesn't exist at all.
	 */
	public static boolean isCheckboxChecked(AlertDialog dlg) {
		boolean res = false;
		if (null != dlg) {
        	// Same lookup as getCheckbox, so a dialog not yet created reads as unchecked.
        	View view = dlg.findViewById(R.id.alert_dialog_extension_checkbox);
        	if(null != view && view instanceof CheckBox) {
        		res = (((CheckBox)view).isChecked());
        	}
		}
        return res;
	}
	
}
