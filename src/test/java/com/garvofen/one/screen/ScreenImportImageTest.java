/*
 * Tests of the picture import: the scan screen's import button asks for an image and hands the
 * picked one to ScreenImportImage. On the app's path (keys in force) the scan ends in the "no code
 * found" answer; behind the keys, with the StandardDecoder a key holder gets, a picture holding a
 * QR code gives its Tag and the result screen.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ApplicationDataHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.StandardDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the scan screen's camera preview needs a sized surface
@Config(shadows = StreamTest.ShadowSizedSurfaceView.class)
public class ScreenImportImageTest {

    private static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");
    private static final String TEXT = "Imported picture text";

    @Before
    public void setUp() throws Exception {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);

        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; ++y) {
            for (int x = 0; x < 200; ++x) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(PICTURE, () -> new ByteArrayInputStream(bytes));
    }

    /** Runs the main looper until the condition holds; the camera, loader and decoder answer from other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the import screen on the picture and waits until the picture is shown. */
    private static ScreenImportImage openOnPicture(Intent intent) throws InterruptedException {
        ScreenImportImage screen = Robolectric.buildActivity(ScreenImportImage.class, intent).setup().windowFocusChanged(true).get();
        ImageView image = (ImageView) screen.findViewById(R.id.screen_import_image_current_image);
        await(() -> image.getDrawable() != null);
        return screen;
    }

    @Test
    public void importButtonAsksForImageAndKeyedScanFindsNoCode() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Stream stream = Robolectric.buildActivity(Stream.class).setup().windowFocusChanged(true).get();
        SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) stream.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).emitSurfaceChanged(0, 480, 800);
        View importButton = stream.findViewById(R.id.stream_import_picture_button);
        await(importButton::hasOnClickListeners);
        importButton.performClick();
        Intent chooser = shadowOf(stream).getNextStartedActivityForResult().intent;
        Intent ask = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("image/*", ask.getType());

        shadowOf(stream).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PICTURE));
        Intent toImport = shadowOf(stream).getNextStartedActivity();
        assertEquals(ScreenImportImage.class.getName(), toImport.getComponent().getClassName());

        ScreenImportImage screen = openOnPicture(toImport);
        screen.findViewById(R.id.screen_import_image_scan_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        assertEquals(screen.getString(R.string.impot_photo_no_tag), message.getText().toString());
    }

    @Test
    public void behindKeysQrPictureGivesTagAndResultScreen() throws Exception {
        // offline, a text Tag opens the note screen
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ScreenImportImage screen = openOnPicture(new Intent(RuntimeEnvironment.getApplication(), ScreenImportImage.class).putExtra("uri", PICTURE));
        Decoder decoder = new StandardDecoder();
        decoder.initialize();
        decoder.setDecodeResultCallback(screen);
        Field field = ScreenImportImage.class.getDeclaredField("mDecoder");
        field.setAccessible(true);
        field.set(screen, decoder);

        screen.findViewById(R.id.screen_import_image_scan_button).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenNote.class.getName(), result.getComponent().getClassName());
        assertEquals(TEXT, result.getStringExtra("content"));
        decoder.shutdown();
    }
}
