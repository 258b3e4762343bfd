/*
 * Restarts the camera preview whenever the dialog is cancelled, and refreshes the history screen
 * when the owning activity is a ScreenHistory. When saving is enabled on the shared
 * ParseDecodedTag, it also stores a vCard history entry built from the content, title and detail
 * strings given at construction. The activity, context, resources and save flag are all read from
 * that tag at cancel time, not copied.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.screen.ScreenHistory;
import com.garvofen.att.codescanner.utils.Utils;

final class HistoryCancelListener
  implements DialogInterface.OnCancelListener
{
  final ParseDecodedTag tag;
  private final String historyContent;
  private final String historyTitle;
  private final String historyDetail;
  
  HistoryCancelListener(ParseDecodedTag tag, String historyContent, String historyTitle, String historyDetail)
  {
    this.tag = tag;
    this.historyContent = historyContent;
    this.historyTitle = historyTitle;
    this.historyDetail = historyDetail;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    Stream.restartPreview();
    // The match is on the simple class name, not instanceof, and the cast below relies on that
    // name belonging to ScreenHistory.
    if (this.tag.activity.getClass().getSimpleName().equals("ScreenHistory")) {
      ((ScreenHistory)this.tag.activity).refresh();
    }
    if (this.tag.saveEnabled) {
      Utils.saveHistoryItem(this.tag.context, "VCARD-INDI", this.tag.resources.getString(R.string.history_type_vcard), this.historyContent, this.historyTitle, this.historyDetail, Ralvenia.barcode);
    }
  }
}
