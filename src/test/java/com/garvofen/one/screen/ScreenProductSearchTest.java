/*
 * Tests of the product search: a typed EAN/UPC of an accepted length starts the product request,
 * any other length is refused.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ApplicationDataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenProductSearchTest {

    private ScreenProductSearch mScreen;
    private EditText mEdit;
    private Button mSearch;

    @Before
    public void setUp() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
        mScreen = Robolectric.buildActivity(ScreenProductSearch.class).setup().get();
        mEdit = (EditText) mScreen.findViewById(R.id.screen_product_search_edit);
        mSearch = (Button) mScreen.findViewById(R.id.screen_product_search_search_button);
    }

    @Test
    public void acceptedLengthStartsProductRequest() {
        mEdit.setText("4006381333931");
        assertTrue(mSearch.isEnabled());
        mSearch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the product request waits for the web confirmation (on by default)
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        assertEquals(1, ApplicationDataHolder.Instance_2().getDatabaseUtils().getItemsByThumb("1D").getCount());
    }

    @Test
    public void otherLengthIsRefused() {
        for (String code : new String[] { "12345", "1234567", "12345678901" }) {
            mEdit.setText(code);
            assertFalse(code, mSearch.isEnabled());
        }
        mEdit.setText("1234567");
        mSearch.setEnabled(true);
        mSearch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
