/*
 * vCard parsing and writing: SdkUtils.parse_vCard gives a card whose contact fields ParseVcard
 * records (names, phones, e-mail, address, organisation, note, photo); VcpParser's writer turns the
 * card into vCard 2.1 and 3.0 text that parses back to the same fields, writes a card built
 * through its setters and a birthday in UTC; text without a usable card gives none; SdkUtils.prepare_Contact writes a
 * fallback name as FN into a card without a name.
 */
package com.garvofen.vcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.ralvenia.sdk.premium.contact.ContactField;
import com.ralvenia.sdk.premium.contact.ContactField.ContactCategory;
import com.ralvenia.sdk.premium.contact.ContactFieldImage;
import com.ralvenia.sdk.premium.contact.ParseVcard;
import com.ralvenia.sdk.utils.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VcpVCardRoundTripTest {

    private static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John;;Dr.;\r\nTEL;TYPE=CELL:+33611\r\n"
            + "TEL;TYPE=WORK:+33122\r\nEMAIL;TYPE=INTERNET,HOME:john@doe.org\r\n"
            + "ADR;TYPE=WORK:;;1 Rue Haute;Paris;;75001;France\r\nORG:Acme;Sales\r\nTITLE:Boss\r\n"
            + "NOTE:line one\\nline two\r\nPHOTO;ENCODING=b;TYPE=PNG:iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==\r\nEND:VCARD\r\n";

    /** The fields ParseVcard records for a card, as "category type=value", by category. */
    private static List<String> fields(VcpParser.VcpVCard card) {
        ParseVcard parseVcard = new ParseVcard(RuntimeEnvironment.getApplication());
        parseVcard.recordVcard(card);
        List<String> res = new ArrayList<String>();
        for (ContactCategory category : ContactCategory.values()) {
            List<ContactField> list = parseVcard.getContactMap().get(category);
            for (int i = 0; list != null && i < list.size(); i++) {
                ContactField f = list.get(i);
                res.add(category.value + " " + f.getType().value + "=" + f.getValue()
                        + (f instanceof ContactFieldImage ? " image" : ""));
            }
        }
        return res;
    }

    @Test
    public void vcardGivesContactFields() {
        assertEquals(Arrays.asList(
                "contact_category_main contact_type_firstname=John",
                "contact_category_main contact_type_lastname=Doe",
                "contact_category_main contact_type_image= image",
                "contact_category_phone contact_type_mobile=+33611",
                "contact_category_phone contact_type_work=+33122",
                "contact_category_email contact_type_home=john@doe.org",
                "contact_category_address contact_type_work=;;1 Rue Haute;Paris;;75001;France",
                "contact_category_organization contact_type_work=Acme;Boss",
                "contact_category_other contact_type_note=line one\r\nline two"),
                fields(SdkUtils.parse_vCard(CARD)));
    }

    @Test
    public void typedPhonesFaxesAndAddressesLandInTheirCategories() {
        assertEquals(Arrays.asList(
                "contact_category_main contact_type_lastname=Dupont",
                "contact_category_main contact_type_firstname=Jean Pierre",
                "contact_category_phone contact_type_work=+33122",
                "contact_category_address contact_type_home=;;1 Rue;Paris;;75001;France",
                "contact_category_fax contact_type_home=+33133",
                "contact_category_fax contact_type_work=+33144"),
                fields(SdkUtils.parse_vCard("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Jean Pierre Dupont\r\n"
                        + "TEL;WORK;VOICE:+33122\r\nTEL;HOME;FAX:+33133\r\nTEL;FAX:+33144\r\n"
                        + "ADR;HOME;POSTAL:;;1 Rue;Paris;;75001;France\r\nEND:VCARD\r\n")));
    }

    @Test
    public void homeNumberKeepsThePrimaryPhoneSlot() {
        VcpParser.VcpVCard card = SdkUtils.parse_vCard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jo\r\n"
                + "TEL;HOME:111\r\nTEL;CELL:222\r\nEND:VCARD\r\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SdkUtils.prepare_Contact(activity, card, "", null);
        assertEquals("111", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("222", intent.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
    }

    @Test
    public void writtenVcardParsesBackToTheSameFields() {
        VcpParser.VcpVCard card = SdkUtils.parse_vCard(CARD);
        List<String> expected = fields(card);
        for (VcpParser.VcpVCardVersion version : VcpParser.VcpVCardVersion.values()) {
            Databyte[] out = new Databyte[1];
            assertEquals(VcpParser.VcpResult.VcpResultSuccess, new VcpParser().VcpAssemblyVCard(card, version, out));
            assertEquals(version.toString(), expected, fields(SdkUtils.parse_vCard(out[0].toString())));
        }
    }

    @Test
    public void builtAddressAndNameAreWritten() {
        VcpParser parser = new VcpParser();
        VcpParser.VcpProperty[] adr = new VcpParser.VcpProperty[1];
        VcpParser.VcpProperty[] n = new VcpParser.VcpProperty[1];
        parser.VcpCreateProperty(VcpParser.VcpPropertyType.VcpPropertyTypeAdr, adr);
        parser.VcpCreateProperty(VcpParser.VcpPropertyType.VcpPropertyTypeN, n);
        parser.VcpSetCompoundText(2, adr[0], "1 Rue Haute");
        parser.VcpSetCompoundText(3, adr[0], "Paris");
        parser.VcpAppendMultipleText("Doe", n[0], 0);
        parser.VcpAppendMultipleText("John", n[0], 1);
        VcpParser.VcpVCard card = new VcpParser.VcpVCard();
        parser.VcpAppendProperty(adr[0], card);
        parser.VcpAppendProperty(n[0], card);
        Databyte[] out = new Databyte[1];
        parser.VcpAssemblyVCard(card, VcpParser.VcpVCardVersion.VcpVCardVersion30, out);
        assertTrue(out[0].toString(), out[0].toString().contains("ADR:;;1 Rue Haute;Paris\r\n"));
        assertTrue(out[0].toString(), out[0].toString().contains("N:Doe;John\r\n"));
    }

    /** A birthday's time is written in UTC, and one with an out-of-range field keeps only what is valid. */
    @Test
    public void birthdayIsWrittenInUtcWithoutItsBadFields() {
        String[][] cases = {
                { "1990-05-01T10:00:00-08:00", "BDAY:1990-05-01T18:00:00Z\r\n" },
                { "1990-05-01T25:00:00+05:00", "BDAY:1990-05-01\r\n" },
                { "1990-13-01T24:00:00", "BDAY:1990\r\n" } };
        for (String[] c : cases) {
            VcpParser.VcpVCard card = SdkUtils.parse_vCard("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John\r\nBDAY:" + c[0] + "\r\nEND:VCARD\r\n");
            Databyte[] out = new Databyte[1];
            new VcpParser().VcpAssemblyVCard(card, VcpParser.VcpVCardVersion.VcpVCardVersion30, out);
            assertTrue(out[0].toString(), out[0].toString().contains(c[1]));
        }
        VcpParser.VcpDateTime dateTime = new VcpParser.VcpDateTime();
        dateTime.Year = 1990; dateTime.Month = 5; dateTime.Day = 1; dateTime.Hour = 18; dateTime.Minute = 0; dateTime.Second = 0;
        Databyte[] out = new Databyte[1];
        assertEquals(VcpParser.VcpResult.VcpResultSuccess, new VcpVCardWriter().VcpAssemblyDateTime(dateTime, out));
        assertEquals("1990-05-01T18:00:00Z", out[0].toString());
    }

    @Test
    public void textWithoutAUsableCardGivesNone() {
        assertNull(SdkUtils.parse_vCard("N:Doe;John\r\n"));
        assertNull(SdkUtils.parse_vCard("BEGIN:VCARD\r\nX-FOO:1\r\nEND:VCARD\r\n"));
        // a text property may only be inline
        assertNull(SdkUtils.parse_vCard("BEGIN:VCARD\r\nTEL;VALUE=URL:http://x.org\r\nEND:VCARD\r\n"));
        assertEquals(VcpParser.VcpResult.VcpResultInvArg,
                new VcpParser().VcpAssemblyVCard(null, VcpParser.VcpVCardVersion.VcpVCardVersion30, new Databyte[1]));
    }

    @Test
    public void namelessCardTakesTheFallbackNameAsFn() {
        VcpParser.VcpVCard card = SdkUtils.parse_vCard("BEGIN:VCARD\r\nVERSION:2.1\r\nTEL;CELL:+3161234567\r\n"
                + "ORG:Polder Boats\r\nEND:VCARD\r\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SdkUtils.prepare_Contact(activity, card, "Polder Boats desk", null);
        assertEquals("Polder Boats desk", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        Databyte[] out = new Databyte[1];
        new VcpParser().VcpAssemblyVCard(card, VcpParser.VcpVCardVersion.VcpVCardVersion21, out);
        assertTrue(out[0].toString(), out[0].toString().contains("FN:Polder Boats desk\r\n"));

        VcpParser.VcpProperty[] n = new VcpParser.VcpProperty[1];
        new VcpParser().VcpCreateProperty(VcpParser.VcpPropertyType.VcpPropertyTypeN, n);
        assertEquals(VcpParser.VcpResult.VcpResultInvArg, new VcpParser().VcpSetSingleText("Doe", n[0]));
    }
}
