/*
 * Content parsing behind the keys: each kind of decoded string through StandardDecoder.parse to
 * its Tag, then the parser's rules and error paths (dates of basic codes, 15-digit premium codes,
 * Wi-Fi escapes and open networks, kinds left to plain text, input that gives no Tag).
 */
package com.ralvenia.sdk.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.decoder.Tag.ContentType;
import com.ralvenia.sdk.decoder.Tag.Field;
import com.ralvenia.sdk.decoder.Tag.Field.FieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardDecoderParseTest {

    private final StandardDecoder decoder = new StandardDecoder();

    /** Parses a QR code string and checks its content type. */
    private Tag qr(String raw, ContentType expected) {
        Tag tag = decoder.parse(raw, BarcodeType.QRCODE);
        assertEquals(raw, expected, tag.getContentType());
        return tag;
    }

    private static String field(Tag tag, FieldType type) {
        for (Field f : tag.getFields())
            if (f.getFieldType() == type)
                return f.fieldData;
        return null;
    }

    @Test
    public void url() {
        assertEquals("http://example.com/a", field(qr("http://example.com/a", ContentType.WEB), FieldType.FieldType_Uri));
        Tag bookmark = qr("MEBKM:TITLE:Home;URL:http\\://example.com;;", ContentType.WEB);
        assertEquals("http://example.com", field(bookmark, FieldType.FieldType_Uri));
        assertEquals("Home", bookmark.title);
    }

    @Test
    public void sms() {
        Tag tag = qr("SMSTO:555:Hi there", ContentType.SMS);
        assertEquals("555", field(tag, FieldType.FieldType_MsgTo));
        assertEquals("Hi there", field(tag, FieldType.FieldType_MsgBody));
        assertEquals("Hi", field(qr("sms:556?body=Hi", ContentType.SMS), FieldType.FieldType_MsgBody));
    }

    @Test
    public void mms() {
        Tag tag = qr("05555|Subject|Body|Mum", ContentType.MMS);
        assertEquals("555", field(tag, FieldType.FieldType_MsgTo));
        assertEquals("Subject", field(tag, FieldType.FieldType_MsgSubject));
        assertEquals("Body", field(tag, FieldType.FieldType_MsgBody));
        assertEquals("Mum", tag.title);
    }

    @Test
    public void tel() {
        assertEquals("+331234", field(qr("TEL:+331234", ContentType.CALL), FieldType.FieldType_PhoneNumber));
    }

    @Test
    public void mecard() {
        String vcard = field(qr("MECARD:N:Doe,John;TEL:123;EMAIL:j@d.com;;", ContentType.CONTACT), FieldType.FieldType_VCard);
        assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John\r\nTEL;CELL:123\r\nEMAIL:j@d.com\r\nEND:VCARD\r\n", vcard);
    }

    @Test
    public void vcard() {
        String v30 = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John\r\nEND:VCARD";
        assertEquals(v30, field(qr(v30, ContentType.CONTACT), FieldType.FieldType_VCard));
        String v21 = "BEGIN:VCARD\r\nVERSION:2.1\r\nTEL;CELL:123\r\nEND:VCARD";
        assertEquals(v21, field(qr(v21, ContentType.CONTACT), FieldType.FieldType_VCard));
    }

    @Test
    public void wifi() {
        Tag tag = qr("WIFI:T:WPA;S:home net;P:secret;;", ContentType.WIFI);
        assertEquals("home net", field(tag, FieldType.FieldType_Wifi_SSID));
        assertEquals("secret", field(tag, FieldType.FieldType_Password));
    }

    @Test
    public void product() {
        Tag tag = decoder.parse("5012345678900", BarcodeType.BARCODE_1D);
        assertEquals(ContentType.PRODUCT, tag.getContentType());
        assertEquals("5012345678900", field(tag, FieldType.FieldType_ProductId));
    }

    @Test
    public void marketLink() {
        assertEquals("market://details?id=a.b", field(qr("market://details?id=a.b", ContentType.ANDROIDMARKET), FieldType.FieldType_Uri));
    }

    @Test
    public void plainText() {
        assertEquals("Hello, world", field(qr("Hello, world", ContentType.TEXT), FieldType.FieldType_Text));
        // a leading line break, which the vCard parser skips on its own copy of the input
        assertEquals("\nhello", field(qr("\nhello", ContentType.TEXT), FieldType.FieldType_Text));
    }

    @Test
    public void basicContactKeepsValidBirthday() {
        Tag tag = qr("02John Doe|0612|||||Acme|19840229|Johnny", ContentType.CONTACT);
        assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:John Doe\r\nTEL;CELL:0612\r\nORG:Acme\r\nBDAY:19840229\r\nEND:VCARD\r\n",
                field(tag, FieldType.FieldType_VCard));
        assertEquals("Johnny", tag.title);
        assertFalse(field(qr("02John Doe||||||Acme|19830229|", ContentType.CONTACT), FieldType.FieldType_VCard).contains("BDAY"));
    }

    @Test
    public void premiumCodesOf15DigitsKeepAllDigits() {
        assertEquals("5411234567890123", field(qr("541234567890123", ContentType.INDIRECTWEB), FieldType.FieldType_IndirectId));
        assertEquals("5241234567890123", field(qr("521234567890123", ContentType.INDIRECTCONTACT), FieldType.FieldType_IndirectId));
        assertEquals("5410000000123456", field(qr("123456", ContentType.INDIRECTWEB), FieldType.FieldType_IndirectId));
    }

    @Test
    public void wifiUnescapesAndGivesOpenNetworkAnEmptyPassword() {
        Tag tag = qr("WIFI:T:nopass;S:my\\;net;;", ContentType.WIFI);
        assertEquals("my;net", field(tag, FieldType.FieldType_Wifi_SSID));
        assertEquals("", field(tag, FieldType.FieldType_Password));
        assertEquals("a:b;c", field(qr("WIFI:S:x;P:a:b\\;c;;", ContentType.WIFI), FieldType.FieldType_Password));
    }

    @Test
    public void kindsOutsideTheMaskAndUnknownQueriesArePlainText() {
        // calendar (07) and e-mail (06) basic codes are masked out; an SMS query other than body
        // is not an SMS
        assertEquals("07Meeting|1207041830|1207041930|Room||", field(qr("07Meeting|1207041830|1207041930|Room||", ContentType.TEXT), FieldType.FieldType_Text));
        qr("06a@b.c|Subject|Body|", ContentType.TEXT);
        qr("sms:555?subject=Hi", ContentType.TEXT);
        // a product number is a product only in a 1D code
        qr("5012345678900", ContentType.TEXT);
    }

    @Test
    public void inputWithoutContentGivesNoTag() {
        assertNull(decoder.parse("   ", BarcodeType.QRCODE));
        assertNull(decoder.parse("TEL:", BarcodeType.QRCODE));
        assertNull(decoder.parse("http://x.org", null));
    }
}
