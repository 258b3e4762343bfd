/*
 * Custom-styled dialog whose Builder inflates a fixed layout, fills in or hides its title, icon,
 * buttons, message or content view and checkbox, and then returns the dialog. The instance setters
 * look up views by id after create(), so they work only on dialogs that create() built. Button
 * clicks are forwarded to the caller's DialogInterface listeners with this dialog and the button
 * constant.
 */
package com.garvofen.one.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;

public class CustomDialog extends Dialog {
    /**
     * Arbitrary caller data. The dialog itself never reads it.
     */
    private Object mTag = null;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Looks up the view by id on each call, so it needs the custom_dialog layout that create()
     * installs. Otherwise findViewById finds nothing.
     */
    public void setTitle(final String title) {
        ((TextView)this.findViewById(R.id.custom_dialog_title)).setText(title);
    }

    public void setMessage(final String message) {
        ((TextView)this.findViewById(R.id.custom_dialog_message)).setText(message);
    }

    /**
     * @param iconId can be 0 to hide the icon.
     */
    public void setIcon(final int iconId) {
    	// The null check lets this work on layouts that have no icon view.
    	final ImageView img = ((ImageView) this.findViewById(R.id.custom_dialog_icon));
    	
    	if(img != null)
    	{
    		// Clears the old background first, then applies iconId. An id of 0 leaves the icon
    		// empty.
    		img.setBackgroundResource(0);
    		img.setBackgroundResource(iconId);
    	}
    }

    public void setCheckboxText(final String checkboxText) {
        ((TextView)this.findViewById(R.id.custom_dialog_checkbox)).setText(checkboxText);
    }

    public void setCheckboxChecked(boolean isChecked) {
        ((CheckBox)this.findViewById(R.id.custom_dialog_checkbox)).setChecked(isChecked);
    }

    /**
     * Reads the live checkbox state. Callers usually check it from a button listener before the
     * dialog goes away.
     */
    public boolean isCheckboxChecked() {
        return ((CheckBox)this.findViewById(R.id.custom_dialog_checkbox)).isChecked();
    }

    public void setTag(Object tag) { mTag = tag; }

    public Object getTag() { return mTag; }

    /**
     * Helper building class, used to easily create custom dialogs
     */
    public static class Builder {

        /**
         * Used both to resolve string resource ids in the setters and to get the LayoutInflater in
         * create().
         */
        private Context context;
        private String title;
        private String message;
        private String checkboxText;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * -1 means no icon, and create() tests for that value.
         */
        private int icon = -1;
        
        /**
         * Left null when a button was configured without a listener. create() then attaches no
         * click handler.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        public Builder setMessage(int message) {
            // getText returns a CharSequence, and the cast requires the resource to be plain,
            // unstyled text. The same applies to every int overload here.
            this.message = (String) context.getText(message);
            return this;
        }


        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setCheckbox(String checkboxText) {
            this.checkboxText = checkboxText;
            return this;
        }


        /**
         * Setting checkbox text is what makes create() show the checkbox row at all.
         */
        public Builder setCheckbox(int checkboxText) {
            this.checkboxText = (String) context.getText(checkboxText);
            return this;
        }
        
        public Builder setIcon(int iconId) {
        	icon = iconId;
        	return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }


        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }


        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
        	
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.CustomDialog);
            // Inflated without a parent. Layout params are supplied explicitly when the view is
            // added to the dialog.
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            // Adds the layout at full width and wrapped height. The setContentView call further
            // down then makes it the dialog's content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title == null && -1 == icon) {
            	// The whole title bar is hidden only when neither a title nor an icon was given.
            	// For example, an icon with no title still shows the bar, with the layout's
            	// default title text.
            	layout.findViewById(R.id.custom_dialog_title_layout).setVisibility(View.GONE);
            } else {
            	// An icon replaces the title divider. With no icon, the icon view is removed and
            	// the divider is shown.
            	if (-1 != icon) {
            		((ImageView)layout.findViewById(R.id.custom_dialog_icon)).setBackgroundResource(icon);
            		layout.findViewById(R.id.custom_dialog_title_divider_imageview).setVisibility(View.GONE);
            	} else {
            		layout.findViewById(R.id.custom_dialog_icon).setVisibility(View.GONE);
            		layout.findViewById(R.id.custom_dialog_title_divider_imageview).setVisibility(View.VISIBLE);
            	}
            	if (title != null) {
            		((TextView) layout.findViewById(R.id.custom_dialog_title))
            		.setText(title);
            	}
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.custom_dialog_positiveButton))
                .setText(positiveButtonText);
                // With no listener the button is shown but does nothing when clicked. Even with a
                // listener, this code never dismisses the dialog, so the listener must do it.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.custom_dialog_positiveButton))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes the dialog and BUTTON_POSITIVE, so one listener shared by
                            // both buttons can tell which was pressed.
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // With no text set, the button is removed from the layout entirely, not just
                // hidden.
                layout.findViewById(R.id.custom_dialog_positiveButton)
                .setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.custom_dialog_negativeButton))
                .setText(negativeButtonText);
                // Same rule as the positive button: no listener means a button that does nothing,
                // and nothing here dismisses the dialog.
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.custom_dialog_negativeButton))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // GONE frees the space, so the remaining button takes up the row.
                layout.findViewById(R.id.custom_dialog_negativeButton)
                .setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.custom_dialog_content))
                .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.custom_dialog_content))
                .addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Makes the filled layout the dialog's content, which the instance setters then search
            // by id.
            dialog.setContentView(layout);
            if (checkboxText != null) {
                ((CheckBox) layout.findViewById(R.id.custom_dialog_checkbox)).setText(checkboxText);
            } else {
                // Without checkbox text the whole checkbox row is removed, and setCheckboxChecked
                // and isCheckboxChecked then act on a hidden view.
                layout.findViewById(R.id.custom_dialog_checkbox_layout).setVisibility(View.GONE);
            }
            // The dialog is returned unshown. The caller must call show().
            return dialog;
        }
    }

}
