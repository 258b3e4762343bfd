/*
 * Shows a contact parsed from a vCard string passed in the starting intent, lets the user edit its
 * name, picture and fields, and then saves it. onCreate parses on a worker thread into
 * contactFields, a map from category to field lists that every later step reads and changes. It
 * then fills ContactAdapter with one separator plus the non-empty fields for each category, and
 * makes sure first name, last name and image fields exist in the main category. Edits go to
 * ScreenAddContactEdit via startActivityForResult and come back through onActivityResult, which
 * updates both the map and the adapter list. Validate passes the whole map to an addContact method
 * loaded by reflection on another worker thread, then closes the screen.
 */
package com.garvofen.one.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenia.sdk.premium.contact.ContactCreator;
import com.ralvenia.sdk.premium.contact.ContactField;
import com.ralvenia.sdk.premium.contact.ContactFieldImage;
import com.ralvenia.sdk.premium.contact.ParseVcard;
import com.ralvenia.sdk.utils.ImageUtils;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScreenAddContact extends ActivityBase {

	/**
	 * Tag given to ImageUtils.loadBitmapFromTag for the placeholder shown when the user picks the
	 * "none" picture option.
	 */
	private static final String NO_ICON_TAG = "no_icon";
	
	/**
	 * Tag for the default picture, used both when the vCard has no image and when the user picks
	 * the default option.
	 */
	private static final String CONTACT_ICON_TAG = "contact_icon";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the results apart by
	 * them.
	 */
	private static final int PICK_FROM_CAMERA = 1001;
	
	private static final int PICK_FROM_GALLERY = 1002;

	public static final int EDIT_CONTACT = 3;

	private TextView contactFirstName;
	
	private TextView contactLastName;
	
	private ImageView contactImage;
	
	private Button contactEditFirstName;
	
	private Button contactEditLastName;
	
	private ListView listView;

	private Button buttonValidate;

	private Button buttonDismiss;

	private ContactAdapter contactAdapter;

	/**
	 * Filled on the worker thread in onCreate. CATEGORY_MAIN holds the names and the image, which
	 * are shown in the header rather than as list rows. The header buttons and the image view
	 * carry these same field objects as tags, so changes made through the tags change the map that
	 * is saved.
	 */
	private Map<ContactField.ContactCategory, List<ContactField>> contactFields;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras nothing is inflated and the activity stays blank, because every later
		// step needs the vCard extra.
		if (getIntent().getExtras() != null) {
			setContentView(R.layout.screen_add_contact);
			listView = (ListView) findViewById(R.id.screen_contact_listView);
			buttonValidate = (Button) findViewById(R.id.screen_contact_validate_button);
			buttonValidate.setOnClickListener(buttonHandler);
			buttonDismiss = (Button) findViewById(R.id.screen_contact_dismiss_button);
			buttonDismiss.setOnClickListener(buttonHandler);

			LayoutInflater inflater = getLayoutInflater(); 
			// The header holds the picture and name rows. It is added here, before any adapter
			// exists, because older platform versions require addHeaderView to be called before
			// setAdapter.
			ViewGroup header = (ViewGroup)inflater.inflate(R.layout.row_list_contact_header, listView, false);
			listView.addHeaderView(header, null, false);
			
			// These ids are inside the header, which is now a child of listView, so findViewById
			// on the activity reaches them.
			contactFirstName = (TextView)findViewById(R.id.row_contact_value_first_name);

			contactLastName = (TextView)findViewById(R.id.row_contact_value_last_name);

			contactEditFirstName = (Button) findViewById(R.id.row_contact_edit_first_name);
			contactEditFirstName.setOnClickListener(buttonHandler);
			
			contactEditLastName = (Button) findViewById(R.id.row_contact_edit_last_name);
			contactEditLastName.setOnClickListener(buttonHandler);
			
			// Indeterminate dialog that blocks the screen while parsing runs; only the UI-thread
			// runnable at the end of the worker dismisses it.
			final ProgressDialog dialog = ProgressDialog.show(this,"",getResources().getString(R.string.contact_loading_contact), true);
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					
					ParseVcard vCardData = new ParseVcard(ScreenAddContact.this);
					// The extra is read as a Serializable and cast to String. It is parsed by
					// SdkUtils and recorded, and getContactMap then gives the category map used
					// everywhere else.
					vCardData.recordVcard(SdkUtils.parse_vCard((String)getIntent().getExtras().getSerializable(ContactCreator.EXTRA_CONTACT)));
					contactFields = vCardData.getContactMap();

					// The order of these calls sets the order of the list sections. CATEGORY_MAIN
					// is left out because its fields live in the header.
					contactAdapter = new ContactAdapter();
					addCategoryToAdapter(ContactField.ContactCategory.CATEGORY_PHONE);
					addCategoryToAdapter(ContactField.ContactCategory.CATEGORY_FAX);
					addCategoryToAdapter(ContactField.ContactCategory.CATEGORY_EMAIL);
					addCategoryToAdapter(ContactField.ContactCategory.CATEGORY_ADDRESS);
					addCategoryToAdapter(ContactField.ContactCategory.CATEGORY_ORGANIZATION);
					addCategoryToAdapter(ContactField.ContactCategory.CATEGORY_URL);
					addCategoryToAdapter(ContactField.ContactCategory.CATEGORY_OTHER);
					
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
					contactImage = (ImageView) findViewById(R.id.row_contact_image);
					contactImage.setOnClickListener(buttonHandler);
					try{
						// If the vCard has no main category, fieldList is null and the loop
						// throws. The catch swallows it, and the blocks below then create the
						// missing name fields.
						List<ContactField> fieldList = contactFields.get(ContactField.ContactCategory.CATEGORY_MAIN);
						for (ContactField contactField : fieldList) {
							if (contactField.getType().equals(ContactField.ContactType.TYPE_FIRSTNAME)) {
								contactFirstName.setText(contactField.displayValue);
								contactEditFirstName.setTag(contactField);
							} else if (contactField.getType().equals(ContactField.ContactType.TYPE_LASTNAME)) {
								contactLastName.setText(contactField.displayValue);
								contactEditLastName.setTag(contactField);
							} else if (contactField.getType().equals(ContactField.ContactType.TYPE_IMAGE)) {
								// The image is shown and tagged only when it is a
								// ContactFieldImage with a bitmap. Otherwise the tag stays null
								// and the default picture is added below.
								if(contactField instanceof ContactFieldImage){
									ContactFieldImage contactFieldImage = (ContactFieldImage)contactField;
									if (contactFieldImage.getBitmap() != null) {
										contactImage.setImageBitmap(contactFieldImage.getBitmap());
										contactImage.setTag(contactField);
									}
								}
							} 
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

					//add missing name fields
					if(contactEditLastName.getTag()==null){
						ContactField.ContactCategory category = ContactField.ContactCategory.CATEGORY_MAIN;
						ContactField.ContactType type = ContactField.ContactType.TYPE_LASTNAME;
						ContactField contactField = new ContactField(ScreenAddContact.this, category, type, ""); 
						if (contactFields.get(category) == null) {
							contactFields.put(category, new LinkedList<ContactField>());
						}
						contactFields.get(category).add(contactField);
						contactEditLastName.setTag(contactField);
					}
					if(contactEditFirstName.getTag()==null){
						ContactField.ContactCategory category = ContactField.ContactCategory.CATEGORY_MAIN;
						ContactField.ContactType type = ContactField.ContactType.TYPE_FIRSTNAME;
						ContactField contactField = new ContactField(ScreenAddContact.this, category, type, ""); 
						if (contactFields.get(category) == null) {
							contactFields.put(category, new LinkedList<ContactField>());
						}
						contactFields.get(category).add(contactField);
						contactEditFirstName.setTag(contactField);
					}

					//contact image
					if(contactImage.getTag()==null){
						ContactField.ContactCategory category = ContactField.ContactCategory.CATEGORY_MAIN;
						Bitmap oldBitmap = ImageUtils.loadBitmapFromTag(ScreenAddContact.this, CONTACT_ICON_TAG);
						Bitmap bitmap = ImageUtils.loadBitmapScaled(oldBitmap, 256);
						oldBitmap.recycle();
						ContactFieldImage contactFieldImage = new ContactFieldImage(ScreenAddContact.this, bitmap);
						contactFieldImage.setBitmap(bitmap);
						contactImage.setImageBitmap(bitmap);
						contactImage.setTag(contactFieldImage);
						if (contactFields.get(category) == null) {
							contactFields.put(category, new LinkedList<ContactField>());
						}
						contactFields.get(category).add(contactFieldImage);
					}
					// The adapter was built off the UI thread; the view updates above, attaching it
					// and dismissing the dialog happen on the UI thread.
							listView.setAdapter(contactAdapter);
							dialog.dismiss();
						}});
				}
			});
			thread.start();
			
		} 
	}
	
	/**
	 * One listener serves the picture, both name buttons, validate and dismiss, and picks the
	 * action from the clicked view's id.
	 */
	private View.OnClickListener buttonHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.row_contact_image:{
				AppConfig.sendCapptainEvent("screen_add_contact_choose_image_source");
				// The index of each option in this array is the item number the dialog callback
				// checks below: 0 camera, 1 gallery, 2 default, 3 none.
				final CharSequence[] options = { getResources().getString(R.string.contact_take_from_camera),
						getResources().getString(R.string.contact_take_from_gallery), 
						getResources().getString(R.string.contact_take_from_default), 
						getResources().getString(R.string.contact_take_from_void)};

				AlertDialog.Builder builder = new AlertDialog.Builder(ScreenAddContact.this);
				builder.setIcon(android.R.drawable.ic_menu_camera);
				builder.setTitle(getResources().getString(R.string.contact_choose));
				builder.setItems(options, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						if (item == 0) {// take from camera
							AppConfig.sendCapptainEvent("screen_add_contact_image_source_camera");
							takeIconFromCamera();
						} else if (item == 1) {// take from gallery
							AppConfig.sendCapptainEvent("screen_add_contact_image_source_gallery");
							takeIconFromGallery();
						} else if(item == 2){//default
							AppConfig.sendCapptainEvent("screen_add_contact_image_source_default");
							takeIconFromDefault();
						} else if(item == 3){//none
							AppConfig.sendCapptainEvent("screen_add_contact_image_source_none");
							takeIconFromVoid();
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
			case R.id.row_contact_edit_first_name:
			case R.id.row_contact_edit_last_name:{
				// The tag is the main-category field set in onCreate. Position -1 is sent because
				// onActivityResult routes name results by field type, not by position.
				ContactField fieldToEdit = (ContactField)v.getTag();
				AppConfig.sendCapptainEvent("screen_add_contact_edit_name");
				Intent intent = new Intent(ScreenAddContact.this, ScreenAddContactEdit.class);
				intent.putExtra("contact_extra_field", fieldToEdit);
				intent.putExtra("contact_extra_position", -1);
				try {
					ScreenAddContact.this.startActivityForResult(intent, EDIT_CONTACT);
				} catch (Throwable e) {
				}
				break;
			}
			case R.id.screen_contact_validate_button:{
				AppConfig.sendCapptainEvent("screen_add_contact_save_button");
				// Builds the saving dialog's title from the main fields. A first name is followed
				// by a space and the last name is appended, so first "Ann" then last "Lee" gives
				// "Ann Lee".
				String name = "";
				List<ContactField> fieldList = contactFields.get(ContactField.ContactCategory.CATEGORY_MAIN);
				for (ContactField contactField : fieldList) {
					if(contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_MAIN)){
						if(contactField.getType().equals(ContactField.ContactType.TYPE_FIRSTNAME)){
							name = contactField.displayValue+" "+name;
						}else if(contactField.getType().equals(ContactField.ContactType.TYPE_LASTNAME)){
							name+= contactField.displayValue;
						}
					}
				}
				final ProgressDialog dialog = ProgressDialog.show(ScreenAddContact.this,name,getResources().getString(R.string.contact_saving_contact));
				Thread thread = new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							@SuppressWarnings("rawtypes")
							Class creatorClass = Class.forName("com.ralvenia.sdk.premium.contact.ContactCreatorSdk5");
							Method addContactMethod = creatorClass.getMethod("addContact", new Class[]{Context.class, Map.class});
							// The creator class is package-private: a JVM host checks the class too
							// before a reflective call, where Android's runtime checks the member only.
							addContactMethod.setAccessible(true);
							
							addContactMethod.invoke(null, new Object[]{ScreenAddContact.this, contactFields});
						} catch (Throwable t) {
							t.printStackTrace();
						}
						// Runs whether or not the save succeeded, so the dialog is always closed
						// and the activity always finishes.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									dialog.dismiss();
								} catch (Throwable e) {
									Log.e("ralvenia", e.getMessage(), e);
								}
								finish();
							}});
					}
				});
				thread.start();

				break;
			}
			case R.id.screen_contact_dismiss_button:{
				AppConfig.sendCapptainEvent("screen_add_contact_cancel_button");
				finish();
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Turns a category key into its localized label through SdkUtils; the adapter uses it for
	 * separator titles.
	 */
	private String getInfoType(String key) {
		return SdkUtils.getRessourceStringFromTag(this, key);
	}
	/**
	 * The separator is added even when the category has no fields, so its add button still lets
	 * the user create the first entry. Fields with empty values are skipped by addItem.
	 */
	private void addCategoryToAdapter (final ContactField.ContactCategory category){
		contactAdapter.addSeparatorItem(category);
		List<ContactField> contactList = contactFields.get(category);
		if (contactList!=null) {
			for(ContactField contact : contactList){
				contactAdapter.addItem(contact);
			}
		}
	}
	
	/**
	 * The camera app returns a small bitmap in the "data" extra, which onActivityResult scales.
	 */
	private void takeIconFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (Throwable e) {
			Log.e("ralvenia", e.getMessage(), e);
		}
	}

	/**
	 * Relies on the image tag being a ContactFieldImage, which onCreate guarantees. The field is
	 * given the default bitmap, so that picture is saved with the contact.
	 */
	private void takeIconFromDefault() {
		ContactFieldImage cfiToDisplay = (ContactFieldImage)contactImage.getTag();
		Bitmap oldBitmap = ImageUtils.loadBitmapFromTag(this, CONTACT_ICON_TAG);
		Bitmap bitmapToDisplay = ImageUtils.loadBitmapScaled(oldBitmap, 256);
		oldBitmap.recycle();
		contactImage.setImageBitmap(bitmapToDisplay);
		cfiToDisplay.setBitmap(bitmapToDisplay);
		contactImage.setTag(cfiToDisplay);		
	}
	/**
	 * Shows the placeholder but sets the field's bitmap to null, so the contact is saved without a
	 * picture while the screen still shows an icon.
	 */
	private void takeIconFromVoid() {
		ContactFieldImage cfiToDisplay = (ContactFieldImage)contactImage.getTag();
		Bitmap oldBitmap = ImageUtils.loadBitmapFromTag(this, NO_ICON_TAG);
		Bitmap bitmapToDisplay = ImageUtils.loadBitmapScaled(oldBitmap, 256);
		oldBitmap.recycle();
		contactImage.setImageBitmap(bitmapToDisplay);
		cfiToDisplay.setBitmap(null);
		contactImage.setTag(cfiToDisplay);
	}
	
	/**
	 * Opens a chooser, with an empty title, for any app that returns an image; the result comes
	 * back as a content Uri.
	 */
	private void takeIconFromGallery() {
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		try {
			startActivityForResult(Intent.createChooser(intent, ""), PICK_FROM_GALLERY);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Creates the category list on first use; the adapter calls this when the edit screen returns
	 * a field that is not listed yet.
	 */
	private void addField(ContactField field){
		if (contactFields.get(field.getCategory()) == null) {
			contactFields.put(field.getCategory(), new LinkedList<ContactField>());
		} 
		contactFields.get(field.getCategory()).add(field);
	}
	/**
	 * Removes the field from both the saved map and the visible list. The category list exists
	 * because every listed field came from the map or from addField.
	 */
	private void removeField(ContactField contactField){
		contactFields.get(contactField.getCategory()).remove(contactField);
		contactAdapter.removeItem(contactField);
	}
	/**
	 * The field returned by the edit screen comes back through intent extras, so it is matched to
	 * the stored instance by id, and its type and value are copied onto that instance.
	 */
	private void updateField(ContactField contactField){
		List<ContactField> contactFieldList = contactFields.get(contactField.getCategory());
		for (ContactField contactField2 : contactFieldList) {
			if(contactField.getId() == contactField2.getId()){
				contactField2.setType(contactField.getType(), contactField.getDisplayType());
				contactField2.setValue(contactField.getValue());
				break;
			}
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: the old bitmap is recycled first, then the picked image is loaded from
		// its Uri scaled to 256 in RGB_565 and put on both the field and the view.
		if(requestCode == PICK_FROM_GALLERY){
			if (resultCode == RESULT_OK) {
				try {
					Uri targetUri = data.getData();

					ContactFieldImage cfiToDisplay = (ContactFieldImage) contactImage.getTag();

					if(cfiToDisplay.getBitmap() != null && cfiToDisplay.getBitmap() instanceof Bitmap){
						cfiToDisplay.getBitmap().recycle();
					}
					
					Bitmap thumb = ImageUtils.loadBitmapFromLocalStream(targetUri, this, 256, Bitmap.Config.RGB_565);

					cfiToDisplay.setBitmap(thumb);
					contactImage.setImageBitmap(cfiToDisplay.getBitmap());
					contactImage.setTag(cfiToDisplay);

				} catch (Throwable e) {
					Log.e("ralvenia", e.getLocalizedMessage(), e);
				}
			}
		}else if (requestCode  == PICK_FROM_CAMERA){
			if (resultCode == RESULT_OK) {
				try {					
					// Camera result: the thumbnail from the "data" extra is scaled to 256. It
					// always replaces the view, and the field only when a tag exists.
					Bitmap thumb = ImageUtils.loadBitmapScaled((Bitmap) data.getExtras().get("data"), 256);
					contactImage.setImageBitmap(thumb);

					if (contactImage.getTag() != null) {
						ContactFieldImage cfiToDisplay = (ContactFieldImage) contactImage.getTag();
						if(cfiToDisplay.getBitmap() != null && cfiToDisplay.getBitmap() instanceof Bitmap){
							cfiToDisplay.getBitmap().recycle();
						}
						cfiToDisplay.setBitmap(thumb);
						contactImage.setTag(cfiToDisplay);
					} 
				} catch (Throwable e) {
					Log.e("ralvenia", e.getLocalizedMessage(), e);
				}
			}
		} else if (requestCode == EDIT_CONTACT) {
			if (resultCode == RESULT_OK) {
				ContactField contactField = (ContactField)data.getExtras().get("contact_extra_field");
				// Position is -1 for header name edits. For other fields it is the adapter
				// position of the edited row, or of the separator whose add button was pressed.
				int adapterPosition = (Integer)data.getExtras().get("contact_extra_position");
				if(contactField.getType().equals(ContactField.ContactType.TYPE_FIRSTNAME)){
					contactFirstName.setText(contactField.displayValue);
					updateField(contactField);
				} else if(contactField.getType().equals(ContactField.ContactType.TYPE_LASTNAME)){
					contactLastName.setText(contactField.displayValue);
					updateField(contactField);
				} else {
					// Any other type is handed to the adapter, which either updates a listed field
					// or inserts a new one after adapterPosition.
					contactAdapter.updateContactField(contactField, adapterPosition);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Holds one flat list that mixes separator pseudo-fields and real fields in section order, and
	 * shows them with two row layouts.
	 */
	private class ContactAdapter extends BaseAdapter{		


		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_ITEM = 0;
		/**
		 * Types are 0 and 1, so the count is 2; the platform needs every type value to be below
		 * getViewTypeCount.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		private List<ContactField> contactFieldList = new LinkedList<ContactField>();

		private LayoutInflater mInflater;

		public ContactAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final ContactField item) {
			// Empty values are not listed, but they stay in the map, which is what gets saved.
			if(!item.getValue().equals("")){
				contactFieldList.add(item);
				notifyDataSetChanged();
			}
		}
		public void removeItem(final ContactField contactField) {
			contactFieldList.remove(contactField);
			notifyDataSetChanged();
		}


		public void addSeparatorItem(final ContactField.ContactCategory key) {
			// A separator is a ContactField of type SEPARATOR whose value is the localized
			// category label. It is only added to this list, never to the map, so it is not saved.
			contactFieldList.add(new ContactField(ScreenAddContact.this, key, ContactField.ContactType.SEPARATOR, getInfoType(key.value)));
			notifyDataSetChanged();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(int position) {
			if(contactFieldList.get(position).getType().equals(ContactField.ContactType.SEPARATOR)){
				return TYPE_SEPARATOR;
			}
			return TYPE_ITEM;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return contactFieldList.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public String[] getItem(int position) {
			ContactField cf = contactFieldList.get(position);
			return new String[]{cf.getDisplayType(), cf.displayValue};
		}
		
		/**
		 * Existing fields are found by id and updated in place; these are the same objects as in
		 * the map, so the map changes too. A new field is added to the map and inserted just after
		 * adapterPosition. For example, if the separator is at 3, the field goes to 4, directly
		 * under its section title.
		 */
		public void updateContactField(ContactField contactField, int adapterPosition) {
			boolean toAdd = true;
			for (ContactField contactField2 : contactFieldList) {
				if(contactField.getId() == contactField2.getId()){
					contactField2.setType(contactField.getType(), contactField.getDisplayType());
					contactField2.setValue(contactField.getValue());
					toAdd = false;
					break;
				}
			}

			if(toAdd){
				addField(contactField);
				contactFieldList.add(adapterPosition+1, contactField);
			}
			notifyDataSetChanged();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids change when rows are inserted or removed.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);

			// Recycled views always match the row type because getViewTypeCount and
			// getItemViewType are given, so the cast holder has the right fields set.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					convertView = mInflater.inflate(R.layout.row_list_contact, null);
					holder.labelView = (TextView) convertView.findViewById(R.id.row_contact_label);
					holder.valueView = (TextView) convertView.findViewById(R.id.row_contact_value);
					holder.editView = (Button) convertView.findViewById(R.id.row_contact_edit);
					break;
				case TYPE_SEPARATOR:
					convertView = mInflater.inflate(R.layout.row_list_contact_separator, null);
					holder.separatorView = (TextView) convertView.findViewById(R.id.row_contact_separator);
					holder.addView = (Button) convertView.findViewById(R.id.row_contact_separator_add);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ContactField field = contactFieldList.get(position);

			switch (type) {
			case TYPE_ITEM:
				try {
					holder.labelView.setTag(field);
					holder.valueView.setTag(field);
					holder.labelView.setText(field.getDisplayType());
					holder.valueView.setText(field.displayValue);
					// A new listener is set on every bind, so a recycled row acts on the field now
					// shown rather than the one it first displayed.
					holder.editView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppConfig.sendCapptainEvent("screen_add_contact_edit_field_button");
							final CharSequence[] options = { getResources().getString(R.string.misc_edit),
									getResources().getString(R.string.misc_delete), 
									getResources().getString(R.string.misc_cancel) };

							AlertDialog.Builder builder = new AlertDialog.Builder(ScreenAddContact.this);
							builder.setIcon(R.drawable.type_contact);
							builder.setTitle(getResources().getString(R.string.contact_choose));
							builder.setItems(options, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int item) {

									// Item 0 opens the edit screen for this field and position,
									// and item 1 deletes it; item 2 (cancel) has no branch and
									// only closes the dialog.
									if(item == 0){
										Intent i = new Intent(ScreenAddContact.this, ScreenAddContactEdit.class);
										i.putExtra("contact_extra_field", field);
										i.putExtra("contact_extra_position", position);
										try {
											ScreenAddContact.this.startActivityForResult(i, EDIT_CONTACT);
										} catch (Throwable e) {
										}
									} else if(item == 1){
										removeField(field);
									}
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						}
					});
				} catch (Throwable e) {
				}
				break;
			case TYPE_SEPARATOR:
				try {
					holder.separatorView.setText(contactFieldList.get(position).getValue());
					// The separator's tag carries its category, which the add button reads to
					// build the new field.
					holder.addView.setTag(field);
					holder.addView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppConfig.sendCapptainEvent("screen_add_contact_add_field_button");
							ContactField fieldToAdd = (ContactField)v.getTag();

							// The new field starts empty with the first type listed for the
							// category, and gets the separator's position so the result is
							// inserted right under it.
							ContactField field = new ContactField(ScreenAddContact.this, fieldToAdd.getCategory(), ContactField.ContactCategory.getTypesForCategory(fieldToAdd.getCategory()).get(0), "");
							Intent i = new Intent(ScreenAddContact.this, ScreenAddContactEdit.class);
							i.putExtra("contact_extra_field", field);
							i.putExtra("contact_extra_position", position);						
							try {
								ScreenAddContact.this.startActivityForResult(i, EDIT_CONTACT);
							} catch (Throwable e) {
							}
						}
					});
				} catch (Throwable e) {
				}
				break;
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of a contact list row.
	 */
	public static class ViewHolder {
		/**
		 * Item rows fill labelView, valueView and editView; separator rows fill separatorView and
		 * addView. The other fields stay null for that row type.
		 */
		public TextView labelView;
		public TextView valueView;
		public TextView separatorView;
		public Button editView;
		public Button addView;
	}

}
