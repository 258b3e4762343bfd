/*
 * The premium Parser hands each Tag from StandardDecoder.parse to its ParserCallback method (on
 * the main looper), and sends a Tag that lacks its fields to onIncorrectTag and a kind it has no
 * method for to onUnknownTag.
 */
package com.ralvenia.sdk.premium.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.decoder.Tag.ContentType;
import com.ralvenia.sdk.decoder.Tag.Field.FieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Parser parser = new Parser();
    private final List<String> calls = new ArrayList<String>();

    /** Records each call as the method name followed by its leading String arguments. */
    private final Parser.ParserCallback callback = (Parser.ParserCallback) Proxy.newProxyInstance(
            Parser.ParserCallback.class.getClassLoader(), new Class<?>[] { Parser.ParserCallback.class },
            (proxy, method, args) -> {
                StringBuilder call = new StringBuilder(method.getName());
                for (int i = 0; args != null && i < args.length && (args[i] == null || args[i] instanceof String); i++)
                    call.append(' ').append(args[i]);
                calls.add(call.toString());
                return null;
            });

    private String dispatch(Tag tag) {
        calls.clear();
        parser.parse(tag, callback, null, context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    private String dispatch(String raw, BarcodeType type) {
        return dispatch(new StandardDecoder().parse(raw, type));
    }

    @Test
    public void eachTagReachesItsCallbackMethod() {
        assertEquals("onWebTag http://example.com", dispatch("http://example.com", BarcodeType.QRCODE));
        assertEquals("onSmsTag 555 Hi", dispatch("SMSTO:555:Hi", BarcodeType.QRCODE));
        assertEquals("onMmsTag 555 Body", dispatch("05555|Subject|Body|", BarcodeType.QRCODE));
        assertEquals("onCallTag 123", dispatch("TEL:123", BarcodeType.QRCODE));
        assertEquals("onContactTag BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe\r\nEND:VCARD\r\n", dispatch("MECARD:N:Doe;;", BarcodeType.QRCODE));
        assertEquals("onWifiTag net pw", dispatch("WIFI:T:WPA;S:net;P:pw;;", BarcodeType.QRCODE));
        assertEquals("onWifiTag open ", dispatch("WIFI:T:nopass;S:open;;", BarcodeType.QRCODE));
        assertEquals("on1DTag 5012345678900", dispatch("5012345678900", BarcodeType.BARCODE_1D));
        assertEquals("onAndroidMarketTag market://details?id=a", dispatch("market://details?id=a", BarcodeType.QRCODE));
        assertEquals("onTextTag Hello", dispatch("Hello", BarcodeType.QRCODE));
        assertEquals("onIndirectWebTag 5411234567890123", dispatch("541234567890123", BarcodeType.QRCODE));
        assertEquals("onIndirectContactTag 5241234567890123", dispatch("521234567890123", BarcodeType.QRCODE));
    }

    @Test
    public void tagsWithoutTheirFieldsAreIncorrectAndOtherKindsUnknown() {
        assertEquals("onIncorrectTag", dispatch("WIFI:T:WPA;P:secret;;", BarcodeType.QRCODE));
        assertEquals("onIncorrectTag", dispatch(new Tag(BarcodeType.QRCODE, ContentType.CONTACT, "x", "")));
        assertEquals("onIncorrectTag", dispatch(new Tag(BarcodeType.QRCODE, ContentType.WEB, "x", "")));
        assertEquals("onIncorrectTag", dispatch(new Tag(BarcodeType.QRCODE, ContentType.MMS, "x", "")));
        Tag email = new Tag(BarcodeType.QRCODE, ContentType.EMAIL, "x", "");
        email.getFields().add(new Tag.Field(FieldType.FieldType_MsgTo, "a@b.c"));
        assertEquals("onUnknownTag", dispatch(email));
        assertFalse(parser.parse(null, callback, null, context));
    }
}
