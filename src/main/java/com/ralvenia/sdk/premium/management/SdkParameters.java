/*
 * Keeps the SDK's user settings (sound, vibration, confirmations, nag suppression, launch count,
 * currency and a device UUID) as separate entries in the shared preference store. Callers either
 * load an arbitrary key/value map with initialize(Map) or reset everything with
 * initializeDefautParameters, and both can end by setting the parameters_initialized flag. Getters
 * read straight from the preferences on each call, so no value is cached in the object.
 */
package com.ralvenia.sdk.premium.management;

import android.content.Context;

import java.util.Map;

public class SdkParameters extends SdkMemoryAbstract {
	private final static String FIRST_LAUNCH = "parameters_firstlaunch";
	private final static String VCARD_CONFIRMATION = "parameters_vcard_confirmation";
	private final static String WEB_CONFIRMATION = "parameters_web_confirmation";
	private final static String VIBRATION = "parameters_vibration";
	private final static String SOUND = "parameters_sound";
	private final static String GEOLOCALISATION = "parameters_geolocalisation";
	private final static String CURRENCY = "parameters_currency";
	private final static String HISTORY_AUTO_UPDATE = "parameters_history_autoupdate";
	/**
	 * Shares its simple name with java.util.UUID, which is why the default setup spells that class
	 * out in full.
	 */
	private final static String UUID = "parameters_uuid";
	
	/**
	 * Read through readInt, so an unset count comes back as -1, while a reset stores 0.
	 */
	private final static String NB_LAUNCH = "parameters_nb_launch";
	private final static String DONT_ASK_PROFILE_NAG = "parameters_dont_ask_profile_nag";
	private final static String DONT_ASK_IMAGE_IMPORT_NAG = "parameters_dont_ask_image_import_nag";
	private final static String DONT_ASK_RATE_NAG = "parameters_dont_ask_rate_nag";
	
	
    protected final static String INITIALIZED = "parameters_initialized";
    
    @Override
    public String getInitializedString() {
        return SdkParameters.INITIALIZED;
    }
	
	// Constructor
	public SdkParameters(Context context) {
	    super(context);
	}
	
	/**
	 * Writes each entry under its own key as given, with no check against the constants here, and
	 * write drops any value that is not a String, Boolean or Integer. The initialized flag is set
	 * afterwards even for an empty map.
	 */
	public void initialize(Map<String, Object> params) {        
        for (String key : params.keySet()) {
	        this.write(key, params.get(key));
	    }       
	    this.initialize();
	}
	
	// Initialize default parameters
	public void initializeDefautParameters(boolean initialized) {
		// Overwrites every setting with its default value; the UUID is the one entry kept across
		// resets.
		this.setHistoryAutoupdate(false);		
		this.setSound(true);
		this.setVibrate(true);
		this.setGeolocalisation(false);
		this.setFirstLaunch(true);
		this.setCurrency("");

		// readString gives an empty string for an absent key, so a UUID is generated only on the
		// first reset; a later reset finds a non-empty value and leaves it alone.
		if (getUUID().length() == 0) {
			this.setUUID(java.util.UUID.randomUUID().toString().toLowerCase());
		}
		
		this.setWebAccessConfirmation(true);
		this.setVCardAccessConfirmation(true);
		this.setDontAskProfileNag(false);
		this.setDontAskImageImportingNag(false);
		this.setDontAskRateNag(false);
		this.setNumberOfLaunches(0);
		
		// The initialized flag is written only when the caller reports it is not yet set; passing
		// true leaves the stored flag untouched.
		if (!initialized) {
	        this.initialize();
		}
	}

	public boolean isHistoryAutoupdateOn() {
		return this.readBoolean(SdkParameters.HISTORY_AUTO_UPDATE);
	}
	
	public boolean isSoundOn() {
		return this.readBoolean(SdkParameters.SOUND);
	}

	public boolean isVibrateOn() {
		return this.readBoolean(SdkParameters.VIBRATION);
	}
	
	public boolean isGeolocalisationOn() {
        return this.readBoolean(SdkParameters.GEOLOCALISATION);
	}
	
	public boolean isFirstLaunch() {
		return this.readBoolean(SdkParameters.FIRST_LAUNCH);
	}

	public boolean isVCardAccessConfirmationOn() {
		return this.readBoolean(SdkParameters.VCARD_CONFIRMATION);
	}

	public boolean isWebAccessConfirmationOn() {
		return this.readBoolean(SdkParameters.WEB_CONFIRMATION);
	}

	public String getCurrency() {
		return this.readString(SdkParameters.CURRENCY);
	}

	/**
	 * Returns the empty string until a default reset has generated an id, since setUUID is private
	 * and is called only from there.
	 */
	public final String getUUID() {
		return this.readString(UUID);
	}
	
	public int getNumberOfLaunches() {
		return this.readInt(SdkParameters.NB_LAUNCH);
	}
	
	public boolean getDontAskProfileNag() {
		return this.readBoolean(SdkParameters.DONT_ASK_PROFILE_NAG);
	}
	
	public boolean getDontAskImageImportingNag() {
		return this.readBoolean(SdkParameters.DONT_ASK_IMAGE_IMPORT_NAG);		
	}
	
	public boolean getDontAskRateNag() {
		return this.readBoolean(SdkParameters.DONT_ASK_RATE_NAG);
	}
	
	// Setters
	
	public void setHistoryAutoupdate(boolean history_autoupdate) {
		this.writeBoolean(SdkParameters.HISTORY_AUTO_UPDATE, history_autoupdate);
	}
	
	public void setSound(boolean sound) {
		this.writeBoolean(SdkParameters.SOUND, sound);
	}

	public void setVibrate(boolean vibration) {
        this.writeBoolean(SdkParameters.VIBRATION, vibration);
	}
	
	public void setGeolocalisation(boolean geolocalisation) {
        this.writeBoolean(SdkParameters.GEOLOCALISATION, geolocalisation);
	}

	public void setFirstLaunch(boolean first_launch) {
        this.writeBoolean(SdkParameters.FIRST_LAUNCH, first_launch);
	}

	public void setVCardAccessConfirmation(boolean vcard_confirmation) {
        this.writeBoolean(SdkParameters.VCARD_CONFIRMATION, vcard_confirmation);
	}
	
	public void setWebAccessConfirmation(boolean web_confirmation) {
        this.writeBoolean(SdkParameters.WEB_CONFIRMATION, web_confirmation);
	}
	
	public void setCurrency(String currency) {
        this.writeString(SdkParameters.CURRENCY, currency);
	}

	private final void setUUID(String uuid) {
        this.writeString(UUID, uuid);
	}
	
	public void setNumberOfLaunches(int number_of_launches) {
		this.writeInt(SdkParameters.NB_LAUNCH, number_of_launches);
	}
	
	public void setDontAskProfileNag(boolean dont_ask_profile_nag) {
		this.writeBoolean(SdkParameters.DONT_ASK_PROFILE_NAG, dont_ask_profile_nag);
	}
	
	public void setDontAskImageImportingNag(boolean dont_ask_image_import_nag) {
		this.writeBoolean(SdkParameters.DONT_ASK_IMAGE_IMPORT_NAG, dont_ask_image_import_nag);		
	}
	
	public void setDontAskRateNag(boolean dont_ask_rate_nag) {
	    this.writeBoolean(SdkParameters.DONT_ASK_RATE_NAG, dont_ask_rate_nag);		
	}
}
