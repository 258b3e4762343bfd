package com.garvofen.one.application;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.one.screen.ScreenAddContact;
import com.garvofen.one.screen.ScreenNote;
import com.garvofen.one.screen.ScreenWebApp;
import com.garvofen.one.screen.ScreenWifi;
import com.garvofen.one.screen.Stream;
import com.garvofen.switcher.ApplicationDataHolder;

/**
 * Partial implementation of the Parser Callback
 * Act as delegate by the Application classes, for processing tags (would be instantiated in the Activity)
 */
public final class ApplicationParserCallback extends AbstractCallBackParser
{
    /**
     * Chooses which confirmation preference the access dialog reads and clears, and which icon it
     * shows. WEB and PRODUCT share the web preference and the web icon; CONTACT_CARD uses the
     * vCard preference and the contact icon.
     */
    private static enum CONFIRMATION_TYPE
    {
        WEB,
        CONTACT_CARD,
        PRODUCT;
    }

    // -----------------
    // Dialog Constants
    // -----------------
    public static final int IDD_DIALOG_PROGRESS                         = 100;
    /**
     * Managed-dialog IDs passed to Activity.showDialog and removeDialog. onCreateDialog returns
     * null and onPrepareDialog returns false for any other ID, so the host activity can use other
     * IDs for its own dialogs as long as they don't collide with these.
     */
    public static final int IDD_DIALOG_NO_INTERNET_CONNECTION           = 101;
    public static final int IDD_DIALOG_ACCESS_CONFIRMATION              = 102;
    public static final int IDD_DIALOG_FEATURE_NOT_FOUND                = 103;
    public static final int IDD_DIALOG_ERROR                            = 104;
    public static final int IDD_DIALOG_CONTACT_LOADING                  = 105;

    // ----------
    // Variables
    // ----------
    private Activity                                   mActivity                         = null;
    /**
     * Receives the final Intent, or null when nothing should launch. Every tag path ends with
     * exactly one onTagProcessed call, either directly or when a dialog closes.
     */
    private AbstractCallBackParser.ITagProcessed       mTagProcessedDelegate             = null;
    /**
     * Callback handed to the parser for indirect retrievals. initialize falls back to this object
     * when no super callback is given, so by default the retrieved results come back to the
     * onIndirect...Retrieved methods below.
     */
    private Parser.ParserCallback                      mParserCallback                   = null;
    /**
     * Used for indirect retrievals and for cancelling them from the progress dialog.
     */
    private Parser                                     mParser                           = null;
    /**
     * History database helper taken from the application data holder. Together with mActivity it
     * is the guard every tag handler checks before doing any work.
     */
    private DatabaseUtils                              mDbUtils                          = null;

    // --------
    // Dialogs
    // --------
    private CustomDialog              mDialogAccessConfirmation         = null;
    private CustomDialog              mDialogFeatureNotFound            = null;
    private CustomDialog              mDialogNoInternetConnection       = null;
    private CustomDialog              mDialogError                      = null;
    private ProgressDialog            mProgressDialog                   = null;     // used for indirect retrieving of tag info
    /**
     * Shown while onContactTag parses a vCard on a worker thread. It is not cancelable, so only
     * the code path in onContactTag removes it.
     */
    private ProgressDialog            mDialogContactLoading             = null;

    // --------
    // Dialog state
    // --------
    private String                    mDialogAccessConfirmationTitle    = "";
    /**
     * Text of the access-confirmation dialog, staged by runIfConfirmed and applied in
     * onPrepareDialog. The managed dialog is built once with empty text, so the text must be
     * reapplied each time it is shown.
     */
    private String                    mDialogAccessConfirmationMessage  = "";
    private CONFIRMATION_TYPE         mDialogAccessConfirmationType     = CONFIRMATION_TYPE.WEB;
    /**
     * Work held back until the user answers yes. Only the yes button runs it; no and cancel drop
     * it and report a null Intent instead.
     */
    private Runnable                  mRunOnDialogAccessConfirmed       = null;
    private String                    mDialogFeatureNotFoundCaption     = "";
    private String                    mDialogFeatureNotFoundMessage     = "";
    private String                    mDialogErrorTitle                 = "";
    private String                    mDialogErrorMessage               = "";

    // --------
    // Flags
    // --------
    private boolean                   mIsNativeCodeInvocationMessageShown = false;
    /**
     * When set, 1D product retrievals ask the retriever to use a keyword. The value is copied into
     * a local when the tag arrives.
     */
    private boolean                   mIsUseKeywordInProductTag = false;
    /**
     * Screen orientation saved when an indirect retrieval locks the screen. A value of -1 means
     * there is nothing left to restore.
     */
    private int                       mPreviousOrientation;

    // -----------------------------------
    // Parser Callback Implementation
    // -----------------------------------

    @Override
    public synchronized void initialize(Activity activity, Parser parser, Parser.ParserCallback superCallback, AbstractCallBackParser.ITagProcessed tagProcessedDelegate)
    {
        // Called before any tag callback and again after shutdown to reattach. The tag handlers do
        // nothing until both mActivity and mDbUtils are set.
        mActivity = activity;
        mParser = parser;
        // If no outer callback is given, this object handles its own retrieval results.
        mParserCallback = (null == superCallback ? this : superCallback);
        mTagProcessedDelegate = tagProcessedDelegate;

        // The shared database helper is fetched once here and cleared in shutdown.
        mDbUtils = ApplicationDataHolder.Instance_2().getDatabaseUtils();
    }

    /**
     * Detaches from the activity, parser, delegate and database. Callbacks that arrive afterwards
     * return early, and onTagProcessed posts nothing.
     */
    @Override
    public synchronized void shutdown()
    {
        // These calls must come before mActivity is cleared: removeDialog with a null activity
        // resolves the activity from mActivity and does nothing once it is null.
        removeDialog(null, IDD_DIALOG_PROGRESS);
        removeDialog(null, IDD_DIALOG_CONTACT_LOADING);

        mActivity = null;
        mParser = null;
        mParserCallback = null;
        mTagProcessedDelegate = null;
        mDbUtils = null;

        // dialogs
        mDialogAccessConfirmation = null;
        // Only the references are dropped here. Visible dialogs are closed by dismissAllDialogs,
        // not by this method.
        mDialogFeatureNotFound = null;
        mDialogNoInternetConnection = null;
        mDialogError = null;
        mProgressDialog = null;
        mDialogContactLoading = null;
    }

    /**
     * onIndirectWebTag copies this value into a final local, so a change does not affect a
     * confirmation that is already pending.
     */
    public void setUseKeywordInProductTag(boolean isUseKeyrordInProduct)
    {
        mIsUseKeywordInProductTag = isUseKeyrordInProduct;
    }
    
    // -----------------------------------
    // Protected Methods
    // -----------------------------------

    /**
     * Handles the situation when the tag is processed: passes the Intent to the delegate on the UI thread
     * and marks the item in the DB as viewed.
     * Method is synchronized for the cases where the parsing and retriving is done in background other than UI.
     *
     * @param intent   -- the activity to be run
     * @param rowId    -- the row id of the processed item
     */
    public synchronized void onTagProcessed(final Intent intent, final long rowId) {
        // Before initialize or after shutdown nothing is posted, so the delegate is not told in
        // that case.
        if ((null != mActivity) && (null != mTagProcessedDelegate)) {
            // The call is posted because some callers run off the UI thread, such as
            // onContactTag's worker and retrieval results. The synchronized modifier covers only
            // the posting, not the Runnable when it later runs.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // A null Intent tells the delegate that processing ended with nothing to
                        // launch.
                        mTagProcessedDelegate.onTagProcessed(intent);

                        // mark the item in the DB as viewed
                        if (rowId >= 0) {
                            // Callers pass -1 when there is no row to mark. This covers dialog
                            // exits and retrieved indirect tags, which mark their row by raw
                            // barcode themselves before calling.
                            mDbUtils.setItemUserViewed(rowId, true);
                        }
                    } catch (Throwable t) {
                        Log.e("ralvenia", t.getMessage(), t);
                    }
                }
            });
        }
    }

    /**
     * Lets the host preset or reset the once-only guard that onInfo uses for the native-code error
     * message.
     */
    public void setNativeCodeInvocationErrorMessageShown(boolean isShown)
    {
        mIsNativeCodeInvocationMessageShown = isShown;
    }

    // -----------------------------------
    // Modal Dialogs
    // -----------------------------------

    public Dialog onCreateDialog(int dialogID)
    {
        // Captured in a final local so the listeners below keep the activity that created them,
        // even after shutdown clears mActivity.
        final Activity activity = mActivity;
        Dialog dlg = null;
        // Unlisted IDs leave dlg null, so null is returned and no key listener is attached.
        switch (dialogID)
        {
        default:
            break;

        // Not cancelable: it stays up until onContactTag's UI-thread step removes it, after the
        // row and Intent are ready.
        case IDD_DIALOG_CONTACT_LOADING:
            mDialogContactLoading = new ProgressDialog(activity);
            mDialogContactLoading.setMessage(activity.getResources().getString(R.string.contact_loading_contact));
            mDialogContactLoading.setIndeterminate(true);
            mDialogContactLoading.setCancelable(false);

            dlg = mDialogContactLoading;
            break;

        case IDD_DIALOG_PROGRESS:
            // Shown during indirect retrievals. Unlike the contact-loading dialog, the back key
            // cancels it, and a touch outside does not.
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(activity.getResources().getString(R.string.stream_progress_download));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    // The parser is asked to stop retrieving before the dialog is released and the
                    // orientation is restored.
                    mParser.cancelIndirectRetriving();
                    releaseDialog();

                    try
                    {
                        // After restoring, the field is set to -1 so onIndirectRetrieverFinished
                        // does not restore the orientation a second time.
                        if (-1 != mPreviousOrientation)
                        {
                            SdkUtils.restoreOrientation(activity, mPreviousOrientation);
                            mPreviousOrientation = -1;
                        }
                    }
                    catch (Throwable e)
                    {
                        Log.e("ralvenia", e.getMessage(), e);
                    }

                    // Decoding is unlocked first and then enabled, the same pair every other exit
                    // uses except the yes button of the access dialog.
                    if (activity instanceof Stream)
                    {
                        ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                        ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                    }
                    // The delegate is told, with a null Intent, that the cancelled tag produced
                    // nothing. Any exception is swallowed so cancelling always completes.
                    try
                    {
                        onTagProcessed(null, -1);
                    }
                    catch (Throwable t)
                    {
                        // eat the exception: don't do anything
                    }
                }
            });
            dlg = mProgressDialog;
            break;

        case IDD_DIALOG_NO_INTERNET_CONNECTION:
            {
                // Notify the user
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                // Title and message are fixed resources here, so onPrepareDialog has nothing to
                // set for this ID.
                builder.setTitle(R.string.dialog_error_retrieving_data_title);
                builder.setMessage(R.string.dialog_notif_no_internet);
                builder.setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Activity.removeDialog also dismisses a showing dialog, which fires the
                        // dismiss listener below. The decoding reset therefore runs here and again
                        // there, and the delegate is told only through the listener.
                        removeDialog(activity, IDD_DIALOG_NO_INTERNET_CONNECTION);
                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }
                    }
                });

                mDialogNoInternetConnection = builder.create();
                // The dismiss listener covers every way the dialog closes, button or back key
                // alike. It is where the delegate receives the null Intent.
                mDialogNoInternetConnection.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }
                        onTagProcessed(null, -1);
                    }
                });
            }
            dlg = mDialogNoInternetConnection;
            break;

        case IDD_DIALOG_ACCESS_CONFIRMATION:
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                // Title, message and icon start empty because onPrepareDialog fills them from the
                // staged fields each time the dialog is shown.
                builder.setTitle("");
                builder.setIcon(0);
                builder.setMessage("");
                builder.setCheckbox(R.string.profile_nag_checkbox);
                // The yes label sits on the negative button and no on the positive one. Each
                // handler's behaviour follows its label, not the button's role.
                builder.setNegativeButton(R.string.misc_yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        removeDialog(activity, IDD_DIALOG_ACCESS_CONFIRMATION);
                        // On yes, decoding ends disabled and locked, unlike every other dialog
                        // exit, which ends enabled.
                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.DISABLED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.LOCKED);
                        }

                        // The sender is cast to CustomDialog so its tag and checkbox can be read.
                        CustomDialog dlg = (CustomDialog)dialog;
                        // The type comes from the dialog's tag set in onPrepareDialog, so the
                        // checkbox clears the preference that matches what the user was shown.
                        CONFIRMATION_TYPE confirmType = (CONFIRMATION_TYPE)dlg.getTag();
                        // A ticked box switches that confirmation off for later tags: WEB and
                        // PRODUCT clear the web preference, CONTACT_CARD clears the vCard one.
                        if (dlg.isCheckboxChecked())
                        {
                            if ((CONFIRMATION_TYPE.WEB == confirmType) || (CONFIRMATION_TYPE.PRODUCT == confirmType))
                            {
                                ApplicationDataHolder.Instance_2().getParameters().setWebAccessConfirmation(false);
                            }
                            else
                            {
                                ApplicationDataHolder.Instance_2().getParameters().setVCardAccessConfirmation(false);
                            }
                        }

                        // Runs the work staged by runIfConfirmed, such as launching the Intent
                        // through onTagProcessed or starting an indirect retrieval.
                        mRunOnDialogAccessConfirmed.run();
                    }
                });
                // No still honours the checkbox, then reports a null Intent instead of running the
                // held work.
                builder.setPositiveButton(R.string.misc_no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog is removed before decoding is re-enabled, the same order the
                        // other buttons use.
                        removeDialog(activity, IDD_DIALOG_ACCESS_CONFIRMATION);

                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }

                        CustomDialog dlg = (CustomDialog)dialog;
                        CONFIRMATION_TYPE confirmType = (CONFIRMATION_TYPE)dlg.getTag();
                        if (dlg.isCheckboxChecked())
                        {
                            if ((CONFIRMATION_TYPE.WEB == confirmType) || (CONFIRMATION_TYPE.PRODUCT == confirmType))
                            {
                                ApplicationDataHolder.Instance_2().getParameters().setWebAccessConfirmation(false);
                            }
                            else
                            {
                                ApplicationDataHolder.Instance_2().getParameters().setVCardAccessConfirmation(false);
                            }
                        }

                        onTagProcessed(null, -1);
                    }
                });
                // Built once per activity. The later show calls reuse this instance and only
                // onPrepareDialog changes it.
                mDialogAccessConfirmation = builder.create();
                // The back key cancels the dialog but a touch outside it does not. Cancelling acts
                // like no, except that the checkbox is ignored.
                mDialogAccessConfirmation.setCancelable(true);
                mDialogAccessConfirmation.setCanceledOnTouchOutside(false);
                mDialogAccessConfirmation.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        // The delegate is told before decoding is re-enabled here, the reverse of
                        // the order in the other exits.
                        removeDialog(activity, IDD_DIALOG_ACCESS_CONFIRMATION);
                        onTagProcessed(null, -1);
                        
                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }
                    }
                });
            }
            dlg = mDialogAccessConfirmation;
            break;

        case IDD_DIALOG_FEATURE_NOT_FOUND:
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                builder.setTitle("");
                // Unlike the other builders, this one sets a fixed help icon. Only the title and
                // message are filled in later, by onPrepareDialog.
                builder.setIcon(R.drawable.icon_help);
                builder.setMessage("");
                builder.setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // As with the no-internet dialog, removal fires the dismiss listener,
                        // which notifies the delegate.
                        removeDialog(activity, IDD_DIALOG_FEATURE_NOT_FOUND);

                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }
                    }
                });

                mDialogFeatureNotFound = builder.create();
                // This is the only place that reports the end of processing for unsupported SMS,
                // MMS, call and native-code cases.
                mDialogFeatureNotFound.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }
                        onTagProcessed(null, -1);
                    }
                });
            }
            dlg = mDialogFeatureNotFound;
            break;

        case IDD_DIALOG_ERROR:
            {
                // Text starts empty. showErrorDialog stages the title and message, and
                // onPrepareDialog applies them.
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                builder.setTitle("");
                builder.setMessage("");
                builder.setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        removeDialog(activity, IDD_DIALOG_ERROR);
                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }
                    }
                });
                // Each show of this dialog ends with one null-Intent report, through its dismiss
                // listener.
                mDialogError = builder.create();
                mDialogError.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (activity instanceof Stream)
                        {
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                            ((Stream)activity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                        }
                        onTagProcessed(null, -1);
                    }
                });
            }
            dlg = mDialogError;
            break;
        }

        // swallow the search key on all created dialogs
        if (null != dlg)
        {
            // Applied to every dialog this method creates, including both progress dialogs.
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    {
                        // Only the first key-down (repeat count 0) is consumed. Repeats and all
                        // other keys return false, so the dialog's default handling still runs.
                        if (0 == event.getRepeatCount())
                        {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        return dlg;
    }

    /**
     * Called only from the progress dialog's cancel listener. It removes the managed dialog and
     * clears the field so isAnyDialogShown and dismissAllDialogs skip it.
     */
    private void releaseDialog()
    {
        // releases the progress dialogs
        if (null != mProgressDialog)
        {
            // With a null activity this removal resolves to mActivity and does nothing after
            // shutdown. The dismiss call that follows still closes the dialog object.
            removeDialog(null, IDD_DIALOG_PROGRESS);
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Returns true for this class's IDs so the host can tell the dialog was handled, and false for
     * any other ID.
     */
    public boolean onPrepareDialog(int dialogID, Dialog dialog)
    {
        // Starts true, so every listed case counts as handled even when it has nothing to set.
        boolean bDialogSet = true;
        switch (dialogID)
        {
        default:
            bDialogSet = false;
            break;
        case IDD_DIALOG_CONTACT_LOADING:
            // no other activities here
            break;

        case IDD_DIALOG_PROGRESS:
            // no other activities here
            break;

        case IDD_DIALOG_NO_INTERNET_CONNECTION:
            // no other activities here
            break;

        case IDD_DIALOG_ACCESS_CONFIRMATION:
            // Icon, text and tag are reapplied on every show because a managed dialog is created
            // once and reused. For example, a CONTACT_CARD request after a WEB one replaces the
            // web icon with the contact icon.
            mDialogAccessConfirmation.setIcon((CONFIRMATION_TYPE.WEB == mDialogAccessConfirmationType) || (CONFIRMATION_TYPE.PRODUCT == mDialogAccessConfirmationType)
                                              ? R.drawable.type_web
                                              : R.drawable.type_contact);
            mDialogAccessConfirmation.setTitle(mDialogAccessConfirmationTitle);
            mDialogAccessConfirmation.setMessage(mDialogAccessConfirmationMessage);
            // The tag carries the type to the button handlers, so a later change to the field
            // cannot change what the open dialog acts on.
            mDialogAccessConfirmation.setTag(mDialogAccessConfirmationType);
            // Cleared on every show so that a tick from an earlier request does not carry over.
            mDialogAccessConfirmation.setCheckboxChecked(false);
            break;

        case IDD_DIALOG_FEATURE_NOT_FOUND:
            // The title and message staged by showFeatureNotFoundDialog are applied here.
            mDialogFeatureNotFound.setTitle(mDialogFeatureNotFoundCaption);
            mDialogFeatureNotFound.setMessage(mDialogFeatureNotFoundMessage);
            break;

        case IDD_DIALOG_ERROR:
            mDialogError.setTitle(mDialogErrorTitle);
            mDialogError.setMessage(mDialogErrorMessage);
            break;
        }

        return bDialogSet;
    }

    /**
     * Stages the text first, because the activity calls onPrepareDialog, which reads these fields,
     * during showDialog.
     */
    public void showFeatureNotFoundDialog(String title, String message)
    {
        mDialogFeatureNotFoundCaption = title;
        mDialogFeatureNotFoundMessage = message;
        showDialog(IDD_DIALOG_FEATURE_NOT_FOUND);
    }

    /**
     * Used for failed indirect retrievals. The delegate is told when the dialog is dismissed, not
     * here.
     */
    public void showErrorDialog(String title, String message)
    {
        mDialogErrorTitle = title;
        mDialogErrorMessage = message;
        showDialog(IDD_DIALOG_ERROR);
    }

    // -----------------------------------
    // Private Methods
    // -----------------------------------

    private void showDialog(int dialogID)
    {
        // Does nothing before initialize or after shutdown, so staged text can be set without a
        // dialog appearing.
        if (null != mActivity)
        {
            mActivity.showDialog(dialogID);
        }
    }

    /**
     * A null activity means the current one. Listeners pass the activity they captured, so their
     * removals still work after mActivity changes.
     */
    private void removeDialog(Activity activity, int dialogID)
    {
        if (null == activity)
        {
            activity = mActivity;
            // After shutdown there is no activity to act on, so the call does nothing.
            if (null == activity)
            {
                return;
            }
        }

        // Removing a managed dialog also dismisses it if it is showing, which fires any dismiss
        // listener set above.
        activity.removeDialog(dialogID);
    }

    /**
     * Closes whichever of these dialogs are visible. The contact-loading dialog is not in the
     * list, and the dialogs stay registered with the activity for reuse.
     */
    protected void dismissAllDialogs()
    {
        // A null entry, for a dialog never created or already released, is skipped by the null
        // check.
        Dialog[] dialogs = { mDialogAccessConfirmation,
                               mDialogError,
                               mDialogFeatureNotFound,
                               mDialogNoInternetConnection,
                               mProgressDialog};
        for (Dialog dlg : dialogs)
        {
            if ((null != dlg) && dlg.isShowing())
            {
                dlg.dismiss();
            }
        }
    }

    /**
     * Copies the staged dialog text, the confirmation type, the pending Runnable and the
     * native-message flag, so a recreated activity can show its managed dialogs with the same
     * content. The dialog objects themselves are not kept.
     */
    public Object onRetainNonConfigurationInstance()
    {
        // A new holder is made for every call, so the snapshot does not change when these fields
        // change later.
        InstanceDataHolder idh = new InstanceDataHolder();
        idh.DialogAccessConfirmationTitle = mDialogAccessConfirmationTitle;
        idh.DialogAccessConfirmationMessage = mDialogAccessConfirmationMessage;
        idh.DialogAccessConfirmationType = mDialogAccessConfirmationType;
        idh.RunOnDialogAccessConfirmed = mRunOnDialogAccessConfirmed;
        idh.DialogFeatureNotFoundCaption = mDialogFeatureNotFoundCaption;
        idh.DialogFeatureNotFoundMessage = mDialogFeatureNotFoundMessage;
        idh.DialogErrorTitle = mDialogErrorTitle;
        idh.DialogErrorMessage = mDialogErrorMessage;
        idh.IsNativeCodeInvocationMessageShown = mIsNativeCodeInvocationMessageShown;

        return idh;
    }

    /**
     * Anything other than an InstanceDataHolder, including null on a first launch, is ignored and
     * the current values stay.
     */
    public void onRestoreNonConfigurationInstance(Object instanceData)
    {
        if (instanceData instanceof InstanceDataHolder)
        {
            InstanceDataHolder idh = (InstanceDataHolder)instanceData;
            mDialogAccessConfirmationTitle = idh.DialogAccessConfirmationTitle;
            mDialogAccessConfirmationMessage = idh.DialogAccessConfirmationMessage;
            mDialogAccessConfirmationType = idh.DialogAccessConfirmationType;
            // Restoring the pending Runnable lets a yes answered after recreation still run the
            // held work.
            mRunOnDialogAccessConfirmed = idh.RunOnDialogAccessConfirmed;
            mDialogFeatureNotFoundCaption = idh.DialogFeatureNotFoundCaption;
            mDialogFeatureNotFoundMessage = idh.DialogFeatureNotFoundMessage;
            mDialogErrorTitle = idh.DialogErrorTitle;
            mDialogErrorMessage = idh.DialogErrorMessage;
            mIsNativeCodeInvocationMessageShown = idh.IsNativeCodeInvocationMessageShown;
        }
    }

    /**
     * Checks the same dialogs as dismissAllDialogs. A visible contact-loading dialog is not
     * counted.
     */
    public boolean isAnyDialogShown()
    {
        Dialog[] dialogs = { mDialogAccessConfirmation,
                               mDialogError,
                               mDialogFeatureNotFound,
                               mDialogNoInternetConnection,
                               mProgressDialog};
        for (Dialog dlg : dialogs)
        {
            if ((null != dlg) && dlg.isShowing())
            {
                return true;
            }
        }

        return false;
    }

    //-------------------------------------
    // ParserCallback General Helper methods
    // ------------------------------------

    protected void runIfConfirmed(final CONFIRMATION_TYPE confirmType,
                                  final Runnable runIfAccessEnabled,
                                  String msgCaption,
                                  String msgText,
                                  Tag tag)
    {
        // All three enum values pass this check, so in practice it only rules out a null type. A
        // null type does nothing at all, and the delegate is never told.
        if ((CONFIRMATION_TYPE.WEB == confirmType) || (CONFIRMATION_TYPE.CONTACT_CARD == confirmType) || (CONFIRMATION_TYPE.PRODUCT == confirmType))
        {
            // Without connectivity the no-internet dialog is shown and the work is dropped. The
            // delegate hears of it when that dialog is dismissed.
            if (ApplicationDataHolder.Instance_2().haveInternet())
            {
                // A null Runnable means there is nothing to run, handled in the else branch below.
                if (null != runIfAccessEnabled)
                {
                    boolean bAskConfirm = false;
                    // CONTACT_CARD reads the vCard preference and WEB and PRODUCT read the web
                    // one, the same split the dialog's checkbox uses when it clears them.
                    if (CONFIRMATION_TYPE.CONTACT_CARD == confirmType)
                    {
                        bAskConfirm = ApplicationDataHolder.Instance_2().getParameters().isVCardAccessConfirmationOn();
                    }
                    else
                    {
                        bAskConfirm = ApplicationDataHolder.Instance_2().getParameters().isWebAccessConfirmationOn();
                    }
                    if (bAskConfirm)
                    {
                        // Staged for onPrepareDialog and the yes button. A second request before
                        // the user answers overwrites the first, whose work is then lost.
                        mRunOnDialogAccessConfirmed = runIfAccessEnabled;
                        mDialogAccessConfirmationType = confirmType;
                        mDialogAccessConfirmationTitle = msgCaption;
                        mDialogAccessConfirmationMessage = msgText;
                        showDialog(IDD_DIALOG_ACCESS_CONFIRMATION);
                    }
                    else
                    {
                        // With confirmation turned off, the work runs at once on the calling
                        // thread.
                        runIfAccessEnabled.run();
                    }
                }
                else
                {
                    // No Runnable means nothing to run, so the delegate gets a null Intent
                    // straight away.
                    onTagProcessed(null, -1);
                }
            }
            else
            {
                // Shown directly rather than through onInfo, with the same dialog and the same
                // later report to the delegate.
                showDialog(IDD_DIALOG_NO_INTERNET_CONNECTION);
            }
        }
    }

    // -----------------------------------
    // Callback Implementation
    // -----------------------------------

    @Override
    public void onWifiTag(final String ssid, String password, final Tag tag, Object param, int flags)
    {
        // The fields are copied into locals so the null checks and later uses read the same values
        // even if shutdown runs in between.
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        // One timestamp feeds both the date and the hour columns, so the two always agree.
        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        // An empty tag title falls back to the SSID. For example, title "" with SSID "Home" stores
        // "Home".
        final String finalTitle = (tag.title.equals("") ? ssid : tag.title);

        // Column values for the history row. viewed starts as "false" and onTagProcessed sets it
        // once the delegate has run.
        final ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", "NOTES");
        valuesItem.put("product_title", finalTitle);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_text");
        valuesItem.put("viewed", "false");

        // The raw barcode is passed to insertOrUpdateItem as both the column to match and the
        // value. The returned id is later used to mark the row as viewed.
        long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);

        // Wifi tags skip the connectivity check and the confirmation, and the password goes into
        // the Intent as it is.
        Intent intentWifi = new Intent(activity, ScreenWifi.class);
        intentWifi.putExtra(ScreenWifi.EXTRA_SSID, ssid);
        intentWifi.putExtra(ScreenWifi.EXTRA_PASSWORD, password);

        onTagProcessed(intentWifi, tableRowId);
    }


    @Override
    public void onTextTag(final String text, final Tag tag, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        // The tag title wins when set. Otherwise the decoded text becomes the title and also the
        // offline note content.
        final String title = (tag.title.equals("") ? text : tag.title);

        final ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", "NOTES");
        valuesItem.put("product_title", title);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_text");
        valuesItem.put("viewed", "false");

        final long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);

        // Check internet connection
        if (ApplicationDataHolder.Instance_2().haveInternet())
        {
            String _url = "";
            Intent _intent;

            // The redirect is built from the raw barcode and its type with the OTHERS parameter
            // type. Both boolean flags are false, while the 1D branch of onWebTag passes true as
            // the first one.
            _url = ApplicationDataHolder.Instance_2().loadRedirectUrl(tag.getRawBarcode(),
                                                                      tag.getBarcodeType().value,
                                                                      SdkDataHolder.URL_PARAM_TYPE.OTHERS.value,
                                                                      false,
                                                                      false);
            // The redirect string is parsed as is into a VIEW Intent.
            _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Copied into a final local because the anonymous Runnable can only capture final
            // variables.
            final Intent intent = _intent;

            // The Runnable runs either now or from the yes button. In both cases it marks the row
            // viewed through onTagProcessed.
            runIfConfirmed(CONFIRMATION_TYPE.WEB,
                           new Runnable()
                           {
                               public void run()
                               {
                                   onTagProcessed(intent, tableRowId);
                               }
                           },
                           activity.getResources().getString(R.string.misc_web_name),
                           activity.getResources().getString(R.string.dialog_note_text),
                           tag);
        }
        else
        {
            // Offline fallback: the note shows the decoded text, even when the tag has its own
            // title.
            Intent viewNote = new Intent(activity, ScreenNote.class);
            viewNote.putExtra("content", text);
            viewNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            onTagProcessed(viewNote, tableRowId);
        }
    }

    @Override
    public void onAndroidMarketTag(final String url, final Tag tag, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        // The URL is the fallback title and also becomes the confirmation dialog's caption.
        final String title = (tag.title.equals("") ? url : tag.title);

        final ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", "URL");
        valuesItem.put("product_title", title);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_web");
        valuesItem.put("viewed", "false");

        final long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);
        // flags 0 means the parser found nothing to stop. The other flags handled below either
        // report no connectivity or only mark the row viewed, and any other value just leaves the
        // row recorded.
        if (0 == flags)
        {
            runIfConfirmed(CONFIRMATION_TYPE.WEB,
                           new Runnable()
                           {
                               public void run()
                               {
                                   // The Intent is prepared only when the Runnable runs, after any
                                   // confirmation, using the activity captured when the tag
                                   // arrived.
                                   onTagProcessed(SdkUtils.prepare_web(activity, url), tableRowId);
                               }
                           },
                           title,
                           activity.getResources().getString(R.string.dialog_direct_web_text),
                           tag);
        }
        else if (Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION == flags)
        {
            // onInfo shows the no-internet dialog, whose dismissal notifies the delegate.
            onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
        }
        else if (Parser.ParserCallback.FLAGS.UNSUPPORTED_FEATURE == flags)
        {
            // Unsupported market links are marked viewed with no dialog and no delegate call.
            dbUtils.setItemUserViewed(tableRowId, true);
        }
    }

    @Override
    public void onSmsTag(String smsNumber, String smsBody, Tag tag, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        // An empty tag title falls back to the SMS number.
        final String title = (tag.title.equals("") ? smsNumber : tag.title);

        final ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", "SMS");
        valuesItem.put("product_title", title);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_sms");
        valuesItem.put("viewed", "false");

        long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);

        // SMS goes straight to the delegate without confirmation or a connectivity check.
        if (0 == flags)
        {
            // The same helper builds the Intent for both SMS and MMS tags.
            onTagProcessed(SdkUtils.prepare_SMS_MMS(smsNumber, smsBody), tableRowId);
        }
        else if (Parser.ParserCallback.FLAGS.UNSUPPORTED_FEATURE == flags)
        {
            // the platform does NOT support SMS
            showFeatureNotFoundDialog(activity.getResources().getString(R.string.dialog_feature_unknown_sms_title, smsNumber, smsBody),
                                      activity.getResources().getString(R.string.dialog_feature_unknown_sms_content));
            // Marked viewed at once because nothing will launch. The delegate is told when the
            // feature dialog is dismissed.
            dbUtils.setItemUserViewed(tableRowId, true);
        }
    }

    @Override
    public void onMmsTag(String mmsNumber, String mmsBody, Tag tag, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        // Same flow as onSmsTag, reusing the SMS thumbnail, icon and dialog strings.
        final String title = (tag.title.equals("") ? mmsNumber : tag.title);

        final ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", "SMS");
        valuesItem.put("product_title", title);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_sms");
        valuesItem.put("viewed", "false");

        long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);

        // Any flag other than 0 or UNSUPPORTED_FEATURE only records the row, with nothing shown.
        if (0 == flags)
        {
            onTagProcessed(SdkUtils.prepare_SMS_MMS(mmsNumber, mmsBody), tableRowId);
        }
        else if (Parser.ParserCallback.FLAGS.UNSUPPORTED_FEATURE == flags)
        {
            showFeatureNotFoundDialog(activity.getResources().getString(R.string.dialog_feature_unknown_sms_title, mmsNumber, mmsBody),
                                      activity.getResources().getString(R.string.dialog_feature_unknown_sms_content));
            dbUtils.setItemUserViewed(tableRowId, true);
        }
    }

    @Override
    public void onCallTag(String phoneNumber, Tag tag, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        long dateTime = System.currentTimeMillis();
        String date = ApplicationDataHolder.getFormattedDate(dateTime);
        String hour = ApplicationDataHolder.getFormattedHour(dateTime);
        // Phone calls use the number as the fallback title and need no confirmation.
        String title = (tag.title.equals("") ? phoneNumber : tag.title);

        ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", "TEL");
        valuesItem.put("product_title", title);
        valuesItem.put("date", date);
        valuesItem.put("hour", hour);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_tel");
        valuesItem.put("viewed", "false");

        long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);

        if (0 == flags)
        {
            // Launches directly, because calls never go through runIfConfirmed.
            onTagProcessed(SdkUtils.prepare_Call(phoneNumber), tableRowId);
        }
        else if (Parser.ParserCallback.FLAGS.UNSUPPORTED_FEATURE == flags)
        {
            // the platform does NOT support phone calls
            showFeatureNotFoundDialog(activity.getResources().getString(R.string.dialog_feature_unknown_call_title, phoneNumber),
                                      activity.getResources().getString(R.string.dialog_feature_unknown_call_content));
            // Marked viewed after the dialog is requested. The delegate waits for the dialog to be
            // dismissed.
            dbUtils.setItemUserViewed(tableRowId, true);
        }
    }

    @Override
    public void onWebTag(String url, final Tag tag, final Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        final String title = (tag.title.equals("") ? url : tag.title);

        ContentValues valuesItem = new ContentValues();
        // 1D product codes get the "1D" thumbnail and other web codes get "URL".
        valuesItem.put("thumb_url", (Tag.BarcodeType.BARCODE_1D == tag.getBarcodeType()) ? "1D" : "URL");
        valuesItem.put("product_title", title);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_web");
        valuesItem.put("viewed", "false");

        final long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);

        if (0 == flags)
        {
            final Intent intent;
            // For 1D codes, the redirect is built from the raw barcode and opened in the in-app
            // ScreenWebApp. Other codes redirect the decoded URL and open a plain web Intent.
            if (Tag.BarcodeType.BARCODE_1D == tag.getBarcodeType())
            {
                String urlRedirect = ApplicationDataHolder.Instance_2().loadRedirectUrl(tag.getRawBarcode(),
                                                                                        tag.getBarcodeType().value,
                                                                                        SdkDataHolder.URL_PARAM_TYPE.WEB.value,
                                                                                        true,
                                                                                        false);
                // This branch passes the base context, while the other branch passes the activity
                // itself.
                intent = SdkUtils.prepare_webApp(activity.getBaseContext(), ScreenWebApp.class, urlRedirect);
            }
            else
            {
                String urlRedirect = ApplicationDataHolder.Instance_2().loadRedirectUrl(url,
                                                                                        tag.getBarcodeType().value,
                                                                                        SdkDataHolder.URL_PARAM_TYPE.WEB.value,
                                                                                        false,
                                                                                        false);

                intent = SdkUtils.prepare_web(activity, urlRedirect);
            }

            // The Intent is built before the confirmation is asked, so the redirect URL is fixed
            // at scan time.
            runIfConfirmed(CONFIRMATION_TYPE.WEB,
                    new Runnable()
                    {
                        public void run()
                        {
                            onTagProcessed(intent, tableRowId);
                        }
                    },
                    title,
                    activity.getResources().getString(R.string.dialog_direct_web_text),
                    tag);
        }
        else if (Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION == flags)
        {
            // UNSUPPORTED_FEATURE and any other flag do nothing here beyond the stored row.
            onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
        }
    }

    @Override
    public void onContactTag(final String vcardData, final Tag tag, Object param, final int flags)
    {
        final Activity activity = mActivity;
        final DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }
        
        // Shown before the thread starts. The worker removes it on the UI thread when it is done.
        showDialog(IDD_DIALOG_CONTACT_LOADING);
        // vCard parsing runs on a new thread. The database write and the Intent creation are
        // posted back to the UI thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                final long dateTime = System.currentTimeMillis();
                final String date = ApplicationDataHolder.getFormattedDate(dateTime);
                final String time = ApplicationDataHolder.getFormattedHour(dateTime);
                // try to load the name from the vCard data
                String name = SdkUtils.getNameFromVCard(SdkUtils.parse_vCard(vcardData));
                // An empty name falls back to the generic contact label.
                final String title = (name.equals("") ? activity.getResources().getString(R.string.history_filter_contact) : name);

                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        ContentValues valuesItem = new ContentValues();
                        valuesItem.put("thumb_url", "VCARD");
                        valuesItem.put("product_title", title);
                        valuesItem.put("date", date);
                        valuesItem.put("hour", time);
                        valuesItem.put("selected", tag.getRawBarcode());
                        valuesItem.put("starred", "false");
                        valuesItem.put("type", tag.getBarcodeType().value);
                        valuesItem.put("user_edited", "false");
                        valuesItem.put("icon", "type_contact");
                        valuesItem.put("viewed", "false");

                        // The write happens on the UI thread, unlike the parsing above.
                        long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);

                        Intent intent = SdkUtils.prepare_Contact(activity, vcardData, title, ScreenAddContact.class);

                        // Removed whatever the flags are, so a non-zero flag leaves the row
                        // recorded, the dialog gone and the delegate not called.
                        removeDialog(activity, IDD_DIALOG_CONTACT_LOADING);

                        // do not require any confirmations
                        if (0 == flags)
                        {
                            // Contacts launch without the access confirmation, even though
                            // CONTACT_CARD exists for indirect contacts.
                            onTagProcessed(intent, tableRowId);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 1D product codes take the indirect web path, with the product id used as the indirect URL
     * id.
     */
    @Override
    public void on1DTag(String productId, Tag tag, Object param, int flags)
    {
        onIndirectWebTag(productId, tag, param, flags);
    }


    @Override
    public void onIndirectWebTag(final String indirectUrlId, final Tag tag, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        // Whether the tag counts as a product decides the thumbnail, icon, stored title,
        // confirmation type and message, and the keyword option.
        final boolean isProduct = (Tag.BarcodeType.BARCODE_1D == tag.getBarcodeType());

        // take into account must use the keyword in the 1D
        final boolean isUseKeywordInProductTag = mIsUseKeywordInProductTag;
        
        // Title precedence: the tag title, then the product name for 1D codes, then the web name.
        final String title = (!tag.title.equals("")
                              ? tag.title
                              : (!isProduct
                                 ? activity.getResources().getString(R.string.misc_web_name)
                                 : activity.getResources().getString(R.string.misc_product_name)));

        ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", (isProduct
                                     ? "1D"
                                     : "URL-INDI"));
        // Products always store the generic product name, even when the tag has its own title.
        valuesItem.put("product_title",
                isProduct
                ? activity.getResources().getString(R.string.misc_product_name)
                : title);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        // brand is stored only for indirect web and product tags, as an empty string.
        valuesItem.put("brand", "");
        valuesItem.put("icon", isProduct
                               ? "type_1d"
                               : "type_web");
        valuesItem.put("viewed", "false");

        final long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);
        // For non-product rows with a valid id, the confirmation caption comes from the stored
        // description. Products, and inserts that return -1, use the title computed above.
        final String caption = (-1 != tableRowId && !isProduct
                                ? dbUtils.getItemDescription(tableRowId)
                                : title);

        if (0 == flags)
        {
            // PRODUCT and WEB confirmations share one preference but use different message text
            // below.
            final CONFIRMATION_TYPE type = (isProduct
                                            ? CONFIRMATION_TYPE.PRODUCT
                                            : CONFIRMATION_TYPE.WEB);

            runIfConfirmed(type,
                           new Runnable()
                           {
                               public void run()
                               {
                                   // A fresh retriever is made each time the Runnable runs. The
                                   // keyword option applies only to 1D products, and only when it
                                   // is enabled.
                                   ApplicationWebRetriever retriever = new ApplicationWebRetriever(tag, indirectUrlId);
                                   if (isUseKeywordInProductTag && isProduct)
                                   {
                                       retriever.setIsKeyword(true);
                                   }
                                   // Results come back through mParserCallback, which defaults to
                                   // this object. No param is passed.
                                   mParser.retrieveIndirectData(activity,
                                                                retriever,
                                                                mParserCallback,
                                                                null);
                               }
                           },
                    caption,
                    (isProduct
                     ? activity.getResources().getString(R.string.dialog_product_text)
                     : activity.getResources().getString(R.string.dialog_direct_web_text)),
                           tag);
        }
        else if (Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION == flags)
        {
            onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
        }
    }

    @Override
    public void onIndirectContactTag(final String indirectContactId, final Tag tag, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }

        final long dateTime = System.currentTimeMillis();
        final String date = ApplicationDataHolder.getFormattedDate(dateTime);
        final String time = ApplicationDataHolder.getFormattedHour(dateTime);
        // Indirect contacts always store the generic contact label, because the name is only known
        // after retrieval.
        String title = activity.getResources().getString(R.string.history_filter_contact);

        final ContentValues valuesItem = new ContentValues();
        valuesItem.put("thumb_url", "VCARD-INDI");
        valuesItem.put("product_title", title);
        valuesItem.put("date", date);
        valuesItem.put("hour", time);
        valuesItem.put("selected", tag.getRawBarcode());
        valuesItem.put("starred", "false");
        valuesItem.put("type", tag.getBarcodeType().value);
        valuesItem.put("user_edited", "false");
        valuesItem.put("icon", "type_contact_indirect");
        valuesItem.put("viewed", "false");

        final long tableRowId = dbUtils.insertOrUpdateItem("selected", tag.getRawBarcode(), valuesItem);
        // With a valid row id, the stored description becomes the dialog caption. If the insert
        // returned -1, the generic label is used.
        final String caption = (-1 != tableRowId ? dbUtils.getItemDescription(tableRowId) : title);

        if (0 == flags)
        {
            // Retrieval waits for the vCard confirmation when that preference is on. A ticked
            // "don't ask" box clears the vCard preference.
            runIfConfirmed(CONFIRMATION_TYPE.CONTACT_CARD,
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        mParser.retrieveIndirectData(activity,
                                                                     new ApplicationVCardRetriever(tag, indirectContactId),
                                                                     mParserCallback,
                                                                     null);
                                    }
                                },
                           caption,
                           activity.getResources().getString(R.string.dialog_indirect_vcard_text),
                           tag);
        }
        else if (Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION == flags)
        {
            onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
        }
    }

    @Override
    public void onUnknownTag(Tag tag, Object param)
    {
        // Unknown tags leave no history row; the delegate just gets a null Intent.
        onTagProcessed(null, -1);
    }

    @Override
    public void onIncorrectTag(Tag tag, Object param)
    {
        // the barcode is not supported, no further activity - stay on the home screen
        // or if it is a decoding error, no further processing as well
        onTagProcessed(null, -1);
    }

    /**
     * Locks the screen orientation and shows the cancelable progress dialog. The saved orientation
     * is restored by whichever comes first: the finish callback or cancelling the dialog.
     */
    @Override
    public void onIndirectRetrieverStarted(Parser.IndirectRetriever retriever, Object param)
    {
        mPreviousOrientation = SdkUtils.setLockedOrientation(mActivity);
        showDialog(IDD_DIALOG_PROGRESS);
    }

    @Override
    public void onIndirectRetrieverFinished(Parser.IndirectRetriever retriever, Object param)
    {
        // Skipped when the cancel listener has already restored the orientation and reset the
        // field to -1.
        if (-1 != mPreviousOrientation)
        {
            try
            {
                SdkUtils.restoreOrientation(mActivity, mPreviousOrientation);
            }
            catch (Throwable e)
            {
                Log.e("ralvenia", e.getMessage(), e);
            }
            // Reset even when the restore threw, so it is never tried twice.
            mPreviousOrientation = -1;
        }
        // Also dismisses the progress dialog if it is showing.
        removeDialog(null, IDD_DIALOG_PROGRESS);
    }

    @Override
    public void onIndirectWebTagRetrieved(Parser.IndirectRetriever retriever, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }
        if (Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_OK == retriever.getRetrieverResult())
        {
            // The row is marked by raw barcode because the retriever carries no row id, which is
            // also why onTagProcessed is given -1.
            dbUtils.setItemUserViewed(retriever.getTag().getRawBarcode(), true);

            final Intent intent;
            // Same split as onWebTag: 1D codes open the retrieved URL in ScreenWebApp and others
            // open a plain web Intent.
            if (Tag.BarcodeType.BARCODE_1D == retriever.getTag().getBarcodeType())
            {
                intent = SdkUtils.prepare_webApp(activity, ScreenWebApp.class, retriever.getData());
            }
            else
            {
                intent = SdkUtils.prepare_web(activity, retriever.getData());
            }

            onTagProcessed(intent, -1);
        }
        else if ((Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_NONE == retriever.getRetrieverResult())
                 || (Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED == retriever.getRetrieverResult()))
        {
            // Marked viewed on failure too, so the failed scan does not stay unviewed in the
            // history.
            dbUtils.setItemUserViewed(retriever.getTag().getRawBarcode(), true);

            // show an explanation message
            int iReturnCode = (((ApplicationWebRetriever)retriever).getReturnCode());
            String message;
            // Maps the retriever's return code to a message. 409 and any unlisted code both show
            // the heavy-traffic text; for example, 500 falls into the default branch.
            switch (iReturnCode)
            {
            case 201:
                message = activity.getResources().getString(R.string.dialog_notif_inactive);
                break;
            case 204:
                message = activity.getResources().getString(R.string.dialog_notif_reserved);
                break;
            case 205:
                message = activity.getResources().getString(R.string.dialog_notif_expired);
                break;
            case 403:
                message = activity.getResources().getString(R.string.dialog_notif_suspended);
                break;
            case 404:
                message = activity.getResources().getString(R.string.dialog_notif_non_existing);
                break;
            case 409:
                message = activity.getResources().getString(R.string.dialog_notif_heavy_traffic);
                break;
            case 410:
                message = activity.getResources().getString(R.string.dialog_notif_deleted);
                break;
            default:
                message = activity.getResources().getString(R.string.dialog_notif_heavy_traffic);
                break;
            }
            // The delegate is told when the error dialog is dismissed, not here.
            showErrorDialog(activity.getResources().getString(R.string.dialog_error_retrieving_data_title), message);
        }
        else
        {
            // any other result: nothing to show
            onTagProcessed(null, -1);
        }
    }

    @Override
    public void onIndirectContactTagRetrieved(Parser.IndirectRetriever retriever, Object param, int flags)
    {
        final Activity activity = mActivity;
        DatabaseUtils dbUtils = mDbUtils;

        if ((null == activity) || (null == dbUtils))
        {
            return;
        }
        // Mirrors onIndirectWebTagRetrieved for vCards, with the same return-code messages.
        if (Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_OK == retriever.getRetrieverResult())
        {
            dbUtils.setItemUserViewed(retriever.getTag().getRawBarcode(), true);

            // "?" is passed as the display name because the retrieved vCard is not parsed here.
            Intent intent = SdkUtils.prepare_Contact(activity, retriever.getData(), "?", ScreenAddContact.class);
            onTagProcessed(intent, -1);
        }
        else if ((Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_NONE == retriever.getRetrieverResult())
                 || (Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED == retriever.getRetrieverResult()))
        {
            dbUtils.setItemUserViewed(retriever.getTag().getRawBarcode(), true);

            // show an explanation message
            int iReturnCode = (((ApplicationVCardRetriever)retriever).getReturnCode());
            String message;
            switch (iReturnCode)
            {
            case 201:
                message = activity.getResources().getString(R.string.dialog_notif_inactive);
                break;
            case 204:
                message = activity.getResources().getString(R.string.dialog_notif_reserved);
                break;
            case 205:
                message = activity.getResources().getString(R.string.dialog_notif_expired);
                break;
            case 403:
                message = activity.getResources().getString(R.string.dialog_notif_suspended);
                break;
            case 404:
                message = activity.getResources().getString(R.string.dialog_notif_non_existing);
                break;
            case 409:
                message = activity.getResources().getString(R.string.dialog_notif_heavy_traffic);
                break;
            case 410:
                message = activity.getResources().getString(R.string.dialog_notif_deleted);
                break;
            default:
                message = activity.getResources().getString(R.string.dialog_notif_heavy_traffic);
                break;
            }
            // As in the web case, the error dialog's dismissal ends processing for the delegate.
            showErrorDialog(activity.getResources().getString(R.string.dialog_error_retrieving_data_title), message);
        }
        else
        {
            // any other result: nothing to show
            onTagProcessed(null, -1);
        }
    }

    @Override
    public void onUnknownIndirectTagCompleted(Parser.IndirectRetriever retriever, Object param)
    {
        // No database change: the delegate only learns that the retrieval ended with nothing to
        // launch.
        onTagProcessed(null, -1);
    }

    /**
     * Only two messages have an effect. No-internet shows its dialog, and the native-code error
     * shows the feature dialog once until the guard is reset. Any other message is ignored and the
     * delegate is not called.
     */
    @Override
    public void onInfo(final String infoMessage, final Object data)
    {
        final Activity activity = mActivity;
        if (null != activity)
        {
            // Compared with equals on the received message, so a null infoMessage throws here.
            if (infoMessage.equals(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION))
            {
                showDialog(IDD_DIALOG_NO_INTERNET_CONNECTION);
            }
            else if (infoMessage.equals(Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR.toString()) && !mIsNativeCodeInvocationMessageShown)
            {
                // Set before the dialog is shown so repeated errors do not stack dialogs. The flag
                // is carried across configuration changes by the retain and restore pair.
                mIsNativeCodeInvocationMessageShown = true;
                showFeatureNotFoundDialog(activity.getResources().getString(R.string.dialog_feature_not_found_caption),
                        activity.getResources().getString(R.string.dialog_feature_native_cannot_load));
            }
        }
    }

    // -----------------------------------
    // Internal supporting classes
    // -----------------------------------

    private static class InstanceDataHolder
    {
        /**
         * A plain snapshot of the fields copied in onRetainNonConfigurationInstance. Its defaults
         * match the callback's own initial values, so an untouched holder restores the starting
         * state.
         */
        private String                  DialogAccessConfirmationTitle         = "";
        private String                  DialogAccessConfirmationMessage       = "";
        private CONFIRMATION_TYPE       DialogAccessConfirmationType          = CONFIRMATION_TYPE.WEB;
        private Runnable                RunOnDialogAccessConfirmed            = null;
        private String                  DialogFeatureNotFoundCaption          = "";
        private String                  DialogFeatureNotFoundMessage          = "";
        private String                  DialogErrorTitle                      = "";
        private String                  DialogErrorMessage                    = "";
        /**
         * The guard is carried over so the native-code message is not shown again after a
         * rotation.
         */
        private boolean                 IsNativeCodeInvocationMessageShown    = false;

        /**
         * The fields are filled directly by the enclosing class, which is allowed to access them.
         */
        public InstanceDataHolder()
        {
        }
    }


}
