/*
 * Shows an editable contact built from a map of fields grouped by category, taken from
 * VCardParser. First name, last name and photo sit in a list header, and every other category is a
 * separator plus rows in the adapter. onCreate binds the main-category fields to the header views
 * through view tags and creates an empty name or default photo when one is missing, so later code
 * can cast those tags without a null check. Static helpers take the screen as an argument to
 * change its map, adapter or photo. Camera, gallery and edit results arrive in onActivityResult by
 * request code, and onResume downloads a photo whose value is still set.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.parsing.VCardParser;
import com.garvofen.att.codescanner.utils.ContactCategory;
import com.garvofen.att.codescanner.utils.ContactField;
import com.garvofen.att.codescanner.utils.ContactPhoto;
import com.garvofen.att.codescanner.utils.ContactType;
import com.garvofen.att.codescanner.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScreenAddContact
  extends Activity
{
  private ListView contactList;
  private Button validateButton;
  private Button dismissButton;
  /**
   * One listener serves both buttons, both name edit buttons and the photo view.
   */
  private View.OnClickListener clickListener = new ScreenAddContactClickListener(this);
  ContactListAdapter adapter;
  ImageView photoView;
  private TextView firstNameView;
  private TextView lastNameView;
  private Button lastNameEditButton;
  private Button firstNameEditButton;
  /**
   * Maps each ContactCategory to a List of ContactField; the order of each list is the row order
   * that loadCategory gives the adapter.
   */
  Map fieldsByCategory;
  
  static String lookupString(ScreenAddContact contact, String name)
  {
    return Utils.getResourceString(contact, name);
  }
  
  /**
   * The request code 1001 is matched in onActivityResult; a failure such as no camera activity is
   * only logged.
   */
  static void takePicture(ScreenAddContact contact)
  {
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    try
    {
      contact.startActivityForResult(intent, 1001);
    }
    catch (Throwable e)
    {
      Log.e("ralvenia", e.getMessage(), e);
    }
  }
  
  /**
   * Creates the category's list lazily on first use; only the map is changed, not the adapter.
   */
  static void addField(ScreenAddContact contact, ContactField field)
  {
    if (contact.fieldsByCategory.get(field.getCategory()) == null) {
      contact.fieldsByCategory.put(field.getCategory(), new LinkedList());
    }
    ((List)contact.fieldsByCategory.get(field.getCategory())).add(field);
  }
  
  /**
   * Finds the stored field with the same id and copies type, label and value onto it, stopping at
   * the first match; nothing changes if no id matches, and a list must already exist for the
   * category.
   */
  private void mergeField(ContactField field)
  {
    List<ContactField> list = (List)this.fieldsByCategory.get(field.getCategory());
    for (ContactField listField : list) {
      if (field.getId() == listField.getId())
      {
        listField.setTypeAndLabel(field.getType(), field.getLabel());
        listField.setValue(field.getValue());
        break;
      }
    }
  }
  
  /**
   * The separator is added even when the category has no fields.
   */
  private void loadCategory(ContactCategory category)
  {
    this.adapter.addSeparator(category);
    List<ContactField> list = (List)this.fieldsByCategory.get(category);
    if (list != null) {
      for (ContactField item : list) {
        this.adapter.addItem(item);
      }
    }
  }
  
  /**
   * Request code 1002 is matched in onActivityResult; a failure to start the chooser is ignored
   * without logging.
   */
  static void pickImage(ScreenAddContact contact)
  {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction("android.intent.action.GET_CONTENT");
    try
    {
      contact.startActivityForResult(Intent.createChooser(intent, ""), 1002);
    }
    catch (Throwable e) {}
  }
  
  /**
   * Removes the field from both the map list and the adapter so the two stay in step.
   */
  static void removeField(ScreenAddContact contact, ContactField field)
  {
    ((List)contact.fieldsByCategory.get(field.getCategory())).remove(field);
    contact.adapter.removeItem(field);
  }
  
  /**
   * Expects the photo view's tag to be the ContactPhoto that onCreate installs; the loaded icon is
   * recycled after scaling, and only the scaled copy is shown and stored.
   */
  static void resetImage(ScreenAddContact contact)
  {
    ContactPhoto contactPhoto = (ContactPhoto)contact.photoView.getTag();
    Bitmap iconBitmap = Utils.loadDrawable(contact, "contact_icon");
    Bitmap bitmap = Utils.scaleToThumbnail(iconBitmap);
    iconBitmap.recycle();
    contact.photoView.setImageBitmap(bitmap);
    contactPhoto.setBitmap(bitmap);
    contact.photoView.setTag(contactPhoto);
  }
  
  /**
   * Unlike resetImage, the view shows a placeholder while the stored photo bitmap becomes null.
   */
  static void clearImage(ScreenAddContact contact)
  {
    ContactPhoto contactPhoto = (ContactPhoto)contact.photoView.getTag();
    Bitmap iconBitmap = Utils.loadDrawable(contact, "no_icon");
    Bitmap bitmap = Utils.scaleToThumbnail(iconBitmap);
    iconBitmap.recycle();
    contact.photoView.setImageBitmap(bitmap);
    contactPhoto.setBitmap((Bitmap)null);
    contact.photoView.setTag(contactPhoto);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A resultCode of -1 is Activity.RESULT_OK; cancelled picks leave the photo as it was.
    if (requestCode == 1002)
    {
      if (resultCode == -1) {
        try
        {
          Uri queryResult = data.getData();
          ContactPhoto contactPhoto = (ContactPhoto)this.photoView.getTag();
          // The old bitmap is recycled before the decoded image replaces it.
          if ((contactPhoto.getBitmap() != null) && ((contactPhoto.getBitmap() instanceof Bitmap))) {
            contactPhoto.getBitmap().recycle();
          }
          contactPhoto.setBitmap(Utils.decodeSampledUri(queryResult, this));
          this.photoView.setImageBitmap(contactPhoto.getBitmap());
          this.photoView.setTag(contactPhoto);
        }
        catch (Throwable e)
        {
          Log.e("ralvenia", e.getLocalizedMessage(), e);
        }
      }
    }
    else if (requestCode == 1001)
    {
      if (resultCode == -1) {
        try
        {
          // The camera result carries its thumbnail bitmap in the "data" extra.
          Bitmap bitmap = Utils.scaleToThumbnail((Bitmap)data.getExtras().get("data"));
          this.photoView.setImageBitmap(bitmap);
          // The view is updated even when no tag is set; the bitmap is stored only when a
          // ContactPhoto tag exists.
          if (this.photoView.getTag() != null)
          {
            ContactPhoto contactPhoto = (ContactPhoto)this.photoView.getTag();
            if ((contactPhoto.getBitmap() != null) && ((contactPhoto.getBitmap() instanceof Bitmap))) {
              contactPhoto.getBitmap().recycle();
            }
            contactPhoto.setBitmap(bitmap);
            this.photoView.setTag(contactPhoto);
          }
        }
        catch (Throwable e)
        {
          Log.e("ralvenia", e.getLocalizedMessage(), e);
        }
      }
    }
    else if (requestCode == 3)
    {
      if (resultCode == -1)
      {
        ContactField resultField = (ContactField)data.getExtras().get("contact_extra_field");
        int resultPosition = ((Integer)data.getExtras().get("contact_extra_position")).intValue();
        if (resultField.getType().matchesType(ContactType.TYPE_FIRSTNAME))
        {
          this.firstNameView.setText(resultField.getDisplayValue());
          mergeField(resultField);
        }
        else if (resultField.getType().matchesType(ContactType.TYPE_LASTNAME))
        {
          this.lastNameView.setText(resultField.getDisplayValue());
          mergeField(resultField);
        }
        else
        {
          this.adapter.insertItem(resultField, resultPosition);
        }
      }
    }
    else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without intent extras no view or map is set up.
    if (getIntent().getExtras() != null)
    {
      setContentView(R.layout.screen_add_contact);
      
      this.contactList = ((ListView)findViewById(R.id.screen_contact_listView));
      this.validateButton = ((Button)findViewById(R.id.screen_contact_validate_button));
      this.validateButton.setOnClickListener(this.clickListener);
      this.dismissButton = ((Button)findViewById(R.id.screen_contact_dismiss_button));
      this.dismissButton.setOnClickListener(this.clickListener);
      
      ViewGroup headerView = (ViewGroup)getLayoutInflater().inflate(R.layout.row_list_contact_header, this.contactList, false);
      this.contactList.addHeaderView(headerView, null, false);
      
      this.firstNameView = ((TextView)findViewById(R.id.row_contact_value_first_name));
      this.lastNameView = ((TextView)findViewById(R.id.row_contact_value_last_name));
      this.firstNameEditButton = ((Button)findViewById(R.id.row_contact_edit_first_name));
      this.firstNameEditButton.setOnClickListener(this.clickListener);
      this.lastNameEditButton = ((Button)findViewById(R.id.row_contact_edit_last_name));
      this.lastNameEditButton.setOnClickListener(this.clickListener);
      
      getIntent().getExtras().getSerializable("vCardData");
      
      // All field data comes from this map; the vCardData extra read just above is not stored.
      this.fieldsByCategory = VCardParser.getFieldsByCategory();
      
      this.adapter = new ContactListAdapter(this);
      
      // The order of these calls sets the order of sections in the list.
      loadCategory(ContactCategory.CATEGORY_PHONE);
      loadCategory(ContactCategory.CATEGORY_FAX);
      loadCategory(ContactCategory.CATEGORY_EMAIL);
      loadCategory(ContactCategory.CATEGORY_ADDRESS);
      loadCategory(ContactCategory.CATEGORY_ORGANIZATION);
      loadCategory(ContactCategory.CATEGORY_URL);
      loadCategory(ContactCategory.CATEGORY_OTHER);
      
      this.photoView = ((ImageView)findViewById(R.id.row_contact_image));
      this.photoView.setOnClickListener(this.clickListener);
      // The list for CATEGORY_MAIN is created here if it does not exist yet.
      if (this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN) == null) {
        this.fieldsByCategory.put(ContactCategory.CATEGORY_MAIN, new LinkedList());
      }
      // If several fields share a type, the last one in the list ends up bound to the header.
      for (ContactField field : (List<ContactField>)this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN)) {
        if (field.getType().matchesType(ContactType.TYPE_FIRSTNAME))
        {
          this.firstNameView.setText(field.getDisplayValue());
          this.firstNameEditButton.setTag(field);
        }
        else if (field.getType().matchesType(ContactType.TYPE_LASTNAME))
        {
          this.lastNameView.setText(field.getDisplayValue());
          this.lastNameEditButton.setTag(field);
        }
        else if ((field.getType().matchesType(ContactType.TYPE_IMAGE)) && ((field instanceof ContactPhoto)))
        {
          ContactPhoto contactPhoto = (ContactPhoto)field;
          if (contactPhoto.getBitmap() != null)
          {
            this.photoView.setImageBitmap(contactPhoto.getBitmap());
            this.photoView.setTag(field);
          }
          else if (!(contactPhoto.getValue()).equals(""))
          {
            try
            {
              this.photoView.setTag(contactPhoto);
            }
            catch (Throwable e)
            {
              Log.e("ralvenia", e.getLocalizedMessage(), e);
            }
          }
        }
      }
      // Missing name fields are created empty and added to the main list, so each edit button
      // always carries a field for the click listener and mergeField.
      if (this.lastNameEditButton.getTag() == null)
      {
        ContactField field = new ContactField(this, ContactCategory.CATEGORY_MAIN, ContactType.TYPE_LASTNAME, "");
        if (this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN) == null) {
          this.fieldsByCategory.put(ContactCategory.CATEGORY_MAIN, new LinkedList());
        }
        ((List)this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN)).add(field);
        this.lastNameEditButton.setTag(field);
      }
      if (this.firstNameEditButton.getTag() == null)
      {
        ContactField field = new ContactField(this, ContactCategory.CATEGORY_MAIN, ContactType.TYPE_FIRSTNAME, "");
        if (this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN) == null) {
          this.fieldsByCategory.put(ContactCategory.CATEGORY_MAIN, new LinkedList());
        }
        ((List)this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN)).add(field);
        this.firstNameEditButton.setTag(field);
      }
      // With no photo field, a default one with the scaled contact icon is added, so onResume and
      // the image helpers can always cast the tag.
      if (this.photoView.getTag() == null)
      {
        ContactPhoto contactPhoto = new ContactPhoto(this, ContactCategory.CATEGORY_MAIN, ContactType.TYPE_IMAGE, "");
        if (this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN) == null) {
          this.fieldsByCategory.put(ContactCategory.CATEGORY_MAIN, new LinkedList());
        }
        Bitmap resizeBitmap = Utils.loadDrawable(this, "contact_icon");
        
        contactPhoto.setBitmap(Utils.scaleToThumbnail(resizeBitmap));
        resizeBitmap.recycle();
        
        ((List)this.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN)).add(contactPhoto);
        this.photoView.setTag(contactPhoto);
      }
      // The adapter is attached only after every category has been loaded.
      this.contactList.setAdapter(this.adapter);
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Relies on onCreate having set a ContactPhoto tag on the photo view.
    ContactPhoto photo = (ContactPhoto)this.photoView.getTag();
    if (!(photo.getValue()).equals(""))
    {
      String url = photo.getValue();
      // The value is cleared before the download starts, so a later onResume does not fetch it
      // again; without network the value is dropped with no retry.
      photo.setValue("");
      if (Utils.isNetworkAvailable(this))
      {
        ProgressDialog pd_contact = ProgressDialog.show(this, "", getResources().getString(R.string.contact_saving_image));
        // The decode runs on its own thread while the progress dialog is shown; the dialog is
        // handed to the task along with the photo and value.
        new Thread(new DecodeBitmapTask(this, url, photo, pd_contact)).start();
      }
    }
  }
}
