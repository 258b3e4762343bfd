/*
 * Parses vCard text line by line into the static sVcard map, keyed by fixed names such as "name",
 * "workPhone" and "homeAddress". recordVcard starts a record on a BEGIN line, fills entries as
 * recognised property lines arrive, and reports success only when END:VCARD closes a started
 * record. Because sVcard is static and only the constructor replaces it, the latest parse is
 * visible to every caller. With several cards in one input, the map ends up holding the values of
 * the last card.
 */
package com.garvofen.att.codescanner.parsing;

import android.util.Log;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;

public class ParseVcard {

	/**
	 * Once a BEGIN line has been read, every one of the seventeen keys is present; keys that no
	 * branch fills, such as "notes" and "faxHomePhone", stay empty strings.
	 */
	public static HashMap<String, String> sVcard;
	
	/**
	 * Replaces the shared map, which discards anything a previous parse stored.
	 */
	public ParseVcard() {
		sVcard = new HashMap<String, String>();
	}
	
	/**
	 * Returns true if some BEGIN line was followed by END:VCARD, and false for empty input or
	 * input without such a pair. A null argument makes the StringReader constructor throw; the
	 * catch below handles it, so the result is false.
	 */
	public boolean recordVcard(String vcardContent) {
		boolean resultRecord = false;
		BufferedReader in;
		String inputline;
		String name;
		String company;
		String position;
		String homeAddress;
		String workAddress;
		String otherAddress;
		String homePhone;
		String workPhone;
		String pagerPhone;
		String otherPhone;
		String faxHomePhone;
		String faxWorkPhone;
		String mobilePhone;
		String homeEmail;
		String workEmail;
		String otherEmail;
		String notes;
		StringReader sr = null;
		
		try {		
			sr = new StringReader(vcardContent);
			in = new BufferedReader(sr);
			Boolean startRecord = false;
			name = "";
			company = "";
			position = "";
			homePhone = "";
			mobilePhone = "";
			workPhone = "";
			pagerPhone = "";
			otherPhone = "";
			faxHomePhone = "";
			faxWorkPhone = "";
			homeEmail = "";
			workEmail = "";
			otherEmail = "";
			homeAddress = "";
			workAddress = "";
			otherAddress = "";
			notes = "";
				
			// Branches are tested in order and only the first match applies. Matching uses
			// case-sensitive indexOf, so a prefix found anywhere in the line counts.
			while (true) {
				inputline = in.readLine();
				if (inputline == null)
					break;
				// Every input line is written to the info log under the tag "ralvenia".
				Log.i("ralvenia", inputline);
				// Clears all locals and map entries so a later card does not inherit values from
				// an earlier one. Only END:VCARD closes a record, even one opened by BEGIN:SIMPLE.
				if (inputline.indexOf("BEGIN:VCARD") >= 0 || inputline.indexOf("BEGIN:SIMPLE") >= 0) {
					startRecord = true;
					name = "";
					company = "";
					position = "";
					homePhone = "";
					mobilePhone = "";
					workPhone = "";
					pagerPhone = "";
					otherPhone = "";
					faxHomePhone = "";
					faxWorkPhone = "";
					homeEmail = "";
					workEmail = "";
					otherEmail = "";
					homeAddress = "";
					workAddress = "";
					otherAddress = "";
					notes = "";
					
					sVcard.put("name", name);
					sVcard.put("company", company);
					sVcard.put("position", position);
					sVcard.put("homePhone", homePhone);
					sVcard.put("mobilePhone", mobilePhone);
					sVcard.put("workPhone", workPhone);
					sVcard.put("pagerPhone", pagerPhone);
					sVcard.put("otherPhone", otherPhone);
					sVcard.put("faxHomePhone", faxHomePhone);
					sVcard.put("faxWorkPhone", faxWorkPhone);
					sVcard.put("homeEmail", homeEmail);
					sVcard.put("workEmail", workEmail);
					sVcard.put("otherEmail", otherEmail);
					sVcard.put("homeAddress", homeAddress);
					sVcard.put("workAddress", workAddress);
					sVcard.put("otherAddress", otherAddress);	
					sVcard.put("notes", notes);
				} 
				else if (startRecord && inputline.indexOf("END:VCARD") >= 0) {
					startRecord = false;	
					resultRecord = true;
				}
				else if (startRecord && inputline.indexOf("FN:") >= 0) {
					name = inputline.replace("FN:", "");
					name = (name + "").trim();
					sVcard.put("name", name);
				} 
				else if (startRecord && inputline.indexOf("N:") >= 0
						&& name.length() == 0 && inputline.indexOf("VERSION:") == -1) {
					// Used only while no name has been set and never for VERSION lines, which also
					// contain "N:". The first two parts are swapped: "N:Family;Given;;;" splits to
					// [Family, Given] because trailing empties are dropped, giving "Given Family".
					// "N:Family" has one part, so index 1 throws and the catch keeps "Family".
					String temp = inputline.replace("N:", "");
					temp = temp + "";
					String[] nameArray = temp.trim().split(";");
					try {
						name = nameArray[1] + " " + nameArray[0];
					} catch (ArrayIndexOutOfBoundsException aioobe) {
						name = nameArray.length > 0 ? nameArray[0] : "";
					}
						
					sVcard.put("name", name);
				} 
				else if (startRecord && inputline.indexOf("ORG:") >= 0) {
					String temp = inputline.replace("ORG:", "");
					temp = temp + "";
					temp = temp.trim();
					
					// "ORG:orgname;unit" gives company "orgname" and position "unit". Whichever of
					// ORG and TITLE comes later sets the final position.
					String[] arrayTempCompany = temp.split(";");
					company = arrayTempCompany.length > 0 ? arrayTempCompany[0].trim() : "";
					sVcard.put("company", company);
					
					// in case they put the company and job label together
					if (arrayTempCompany.length > 1) {
						position = arrayTempCompany[1].trim();
						sVcard.put("position", position);
					}
				} else if (startRecord && inputline.indexOf("TITLE:") >= 0) {
					position = inputline.replace("TITLE:", "");
					position = position + "";
					sVcard.put("position", position.trim());
				} 
				else if (startRecord && inputline.indexOf("TITLE;CHARSET=UTF-8:") >= 0) {
					position = inputline.replace("TITLE;CHARSET=UTF-8:", "");
					position = position + "";
					sVcard.put("position", position.trim());
				} 
				else if (startRecord && inputline.indexOf("TEL;WORK:") >= 0) {
					// Each phone branch strips its exact prefix and trims. A repeated property
					// overwrites the earlier value, so the last matching line wins.
					workPhone = inputline.replace("TEL;WORK:", "");
					workPhone = workPhone + "";
					sVcard.put("workPhone", workPhone.trim());
				} 
				else if (startRecord && inputline.indexOf("TEL;WORK;VOICE:") >= 0) {
					workPhone = inputline.replace("TEL;WORK;VOICE:", "");
					workPhone = workPhone + "";
					sVcard.put("workPhone", workPhone.trim());
				} 
				else if (startRecord && inputline.indexOf("TEL;HOME:") >= 0) {
					homePhone = inputline.replace("TEL;HOME:", "");
					homePhone = homePhone + "";
					sVcard.put("homePhone", homePhone.trim());
				} else if (startRecord
						&& inputline.indexOf("TEL;HOME;VOICE:") >= 0) {
					homePhone = inputline.replace("TEL;HOME;VOICE:", "");
					homePhone = homePhone + "";
					sVcard.put("homePhone", homePhone.trim());
				} else if (startRecord && inputline.indexOf("TEL;CELL:") >= 0) {
					mobilePhone = inputline.replace("TEL;CELL:", "");
					mobilePhone = mobilePhone + "";
					sVcard.put("mobilePhone", mobilePhone.trim());
				} else if (startRecord
						&& inputline.indexOf("TEL;CELL;VOICE:") >= 0) {
					mobilePhone = inputline.replace("TEL;CELL;VOICE:", "");
					mobilePhone = mobilePhone + "";
					sVcard.put("mobilePhone", mobilePhone.trim());
				} else if (startRecord && inputline.indexOf("TEL;FAX:") >= 0) {
					// The plain fax type is stored as the work fax; faxHomePhone is never filled.
					faxWorkPhone = inputline.replace("TEL;FAX:", "");
					faxWorkPhone = faxWorkPhone + "";
					sVcard.put("faxWorkPhone", faxWorkPhone.trim());
				} else if (startRecord && inputline.indexOf("TEL;PAGER:") >= 0) {
					pagerPhone = inputline.replace("TEL;PAGER:", "");
					pagerPhone = pagerPhone + "";
					sVcard.put("pagerPhone", pagerPhone.trim());
				} else if (startRecord && inputline.indexOf("TEL:") >= 0) {
					// Only an untyped TEL: reaches this branch, because typed forms such as
					// "TEL;CELL:" do not contain "TEL:".
					otherPhone = inputline.replace("TEL:", "");
					otherPhone = otherPhone + "";
					sVcard.put("otherPhone", otherPhone.trim());
				} else if (startRecord && inputline.indexOf("EMAIL;INTERNET:") >= 0) {
					// Both PREF spellings and EMAIL;INTERNET go to workEmail, while plain EMAIL:
					// goes to homeEmail. The two capitalisations are listed separately because
					// matching is case-sensitive.
					workEmail = inputline.replace("EMAIL;INTERNET:", "");
					workEmail = workEmail + "";
					sVcard.put("workEmail", workEmail.trim());
				} else if (startRecord && inputline.indexOf("EMAIL;PREF;INTERNET:") >= 0) {
					workEmail = inputline.replace("EMAIL;PREF;INTERNET:", "");
					workEmail = workEmail + "";
					sVcard.put("workEmail", workEmail.trim());
				} 
				else if (startRecord && inputline.indexOf("Email;PREF;INTERNET:") >= 0) {
					workEmail = inputline.replace("Email;PREF;INTERNET:", "");
					workEmail = workEmail + "";
					sVcard.put("workEmail", workEmail.trim());
				} 
				else if (startRecord && inputline.indexOf("EMAIL:") >= 0) {
					homeEmail = inputline.replace("EMAIL:", "");
					homeEmail = homeEmail + "";
					sVcard.put("homeEmail", homeEmail.trim());
				} else if (startRecord && inputline.indexOf("ADR:;;") >= 0) {
					// A value ending in '=' is a quoted-printable soft line break, so the next
					// line is appended before splitting. The encoded CR LF "=0D=0A=" then becomes
					// a newline.
					if(inputline.charAt(inputline.length() - 1) == '=')
						inputline += in.readLine();
					// The "ADR:;;" prefix already drops the first two address fields. Every part
					// gets a trailing space and the third also gets a leading newline, so
					// "ADR:;;street;city;region" becomes "street city \nregion ".
					String[] workAddressArray = inputline.replace("ADR:;;", "").replace("=0D=0A=", "\n").trim().split(";");
					for (int i = 0; i < workAddressArray.length; i++) {
						if (i == 2)
							workAddressArray[i] = "\n"+ workAddressArray[i];
						workAddressArray[i] = workAddressArray[i] + " ";
						// Appends to workAddress, which is reset only on BEGIN, so several address
						// lines in one card are concatenated.
						workAddress += workAddressArray[i];
					}
					sVcard.put("workAddress", workAddress);
				} else if (startRecord
						&& inputline.indexOf("ADR;WORK;PREF:") >= 0) {
					if(inputline.charAt(inputline.length() - 1) == '=')
						inputline += in.readLine();
					// Indexes 2 to 6 are street, locality, region, postal code and country.
					// ";;street;city;region;code;country" becomes "street\ncity, region
					// code\ncountry", and missing trailing parts are left out.
					String[] workAddressArray = inputline.replace("ADR;WORK;PREF:", "").replace("=0D=0A=", "\n").trim().split(";");
					if (workAddressArray.length > 2)
						workAddress += workAddressArray[2].trim();
					if (workAddressArray.length > 3)
						workAddress += "\n" + workAddressArray[3].trim();
					if (workAddressArray.length > 4)
						workAddress += ", " + workAddressArray[4].trim();
					if (workAddressArray.length > 5)
						workAddress += " " + workAddressArray[5].trim();
					if (workAddressArray.length > 6)
						workAddress += "\n" + workAddressArray[6].trim();
					sVcard.put("workAddress", workAddress);
				} else if (startRecord
						&& inputline.indexOf("ADR;WORK;PREF;ENCODING=QUOTED-PRINTABLE:") >= 0) {
					if(inputline.charAt(inputline.length() - 1) == '=')
						inputline += in.readLine();			
					// Uses the same layout as the branch above; apart from the CR LF sequence, no
					// quoted-printable decoding is done.
					String[] workAddressArray = inputline.replace("ADR;WORK;PREF;ENCODING=QUOTED-PRINTABLE:", "").replace("=0D=0A=", "\n").trim().split(";");
					if (workAddressArray.length > 2)
						workAddress += workAddressArray[2].trim();
					if (workAddressArray.length > 3)
						workAddress += "\n" + workAddressArray[3].trim();
					if (workAddressArray.length > 4)
						workAddress += ", " + workAddressArray[4].trim();
					if (workAddressArray.length > 5)
						workAddress += " " + workAddressArray[5].trim();
					if (workAddressArray.length > 6)
						workAddress += "\n" + workAddressArray[6].trim();
					sVcard.put("workAddress", workAddress);
				} else if (startRecord && inputline.indexOf("ADR;HOME:") >= 0) {
					if(inputline.charAt(inputline.length() - 1) == '=')
						inputline += in.readLine();		
					// Home addresses use the same index layout and likewise append within a card.
					String[] homeAddressArray = inputline.replace("ADR;HOME:", "").replace("=0D=0A=", "\n").trim().split(";");
					if (homeAddressArray.length > 2)
						homeAddress += homeAddressArray[2].trim();
					if (homeAddressArray.length > 3)
						homeAddress += "\n" + homeAddressArray[3].trim();
					if (homeAddressArray.length > 4)
						homeAddress += ", " + homeAddressArray[4].trim();
					if (homeAddressArray.length > 5)
						homeAddress += " " + homeAddressArray[5].trim();
					if (homeAddressArray.length > 6)
						homeAddress += "\n" + homeAddressArray[6].trim();
					sVcard.put("homeAddress", homeAddress);
				} else if (startRecord
						&& inputline.indexOf("ADR;HOME;PREF:") >= 0) {
					if(inputline.charAt(inputline.length() - 1) == '=')
						inputline += in.readLine();		
					String[] homeAddressArray = inputline.replace("ADR;HOME;PREF:", "").replace("=0D=0A=", "\n").trim().split(";");
					if (homeAddressArray.length > 2)
						homeAddress += homeAddressArray[2].trim();
					if (homeAddressArray.length > 3)
						homeAddress += "\n" + homeAddressArray[3].trim();
					if (homeAddressArray.length > 4)
						homeAddress += ", " + homeAddressArray[4].trim();
					if (homeAddressArray.length > 5)
						homeAddress += " " + homeAddressArray[5].trim();
					if (homeAddressArray.length > 6)
						homeAddress += "\n" + homeAddressArray[6].trim();
					sVcard.put("homeAddress", homeAddress);
				}
				else if (startRecord
						&& inputline.indexOf("ADR;HOME;PREF;ENCODING=QUOTED-PRINTABLE:") >= 0) {
					if(inputline.charAt(inputline.length() - 1) == '=')
						inputline += in.readLine();			
					String[] homeAddressArray = inputline.replace("ADR;HOME;PREF;ENCODING=QUOTED-PRINTABLE:", "").replace("=0D=0A=", "\n").trim().split(";");
					if (homeAddressArray.length > 2)
						homeAddress += homeAddressArray[2].trim();
					if (homeAddressArray.length > 3)
						homeAddress += "\n" + homeAddressArray[3].trim();
					if (homeAddressArray.length > 4)
						homeAddress += ", " + homeAddressArray[4].trim();
					if (homeAddressArray.length > 5)
						homeAddress += " " + homeAddressArray[5].trim();
					if (homeAddressArray.length > 6)
						homeAddress += "\n" + homeAddressArray[6].trim();
					sVcard.put("homeAddress", homeAddress);
				}  
			}
			in.close();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultRecord;
	}
}
