/*
 * The scan screen on Robolectric's camera: preview and viewfinder, flash on and off, zoom by the
 * bar buttons and the volume keys, the unviewed-items badge, and the buttons that open history,
 * product search, more, the tutorial and the picture picker, and exit.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.display.ViewfinderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// instrumented so that the screen's click clock is Robolectric's
@Config(shadows = StreamTest.ShadowSizedSurfaceView.class, instrumentedPackages = "com.garvofen.one.screen")
public class StreamTest {

    /** Robolectric's surface holder has no frame; the camera sizes its preview by it. */
    @Implements(SurfaceView.class)
    public static class ShadowSizedSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 480, 800);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return mHolder;
        }
    }

    @Before
    public void setUp() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @After
    public void tearDown() {
        ApplicationDataHolder.Instance_2().shutdown();
    }

    private static void storeUnviewed(String selected) {
        ContentValues v = new ContentValues();
        v.put("selected", selected);
        v.put("viewed", "false");
        ApplicationDataHolder.Instance_2().getDatabaseUtils().insertOrUpdateItem("selected", selected, v);
    }

    /** Runs the main looper until the condition holds; the camera and the badge answer from other threads. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks a button of the screen a second after the previous click, as the screen asks. */
    private static Intent click(Stream stream, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        stream.findViewById(id).performClick();
        return shadowOf(stream).getNextStartedActivity();
    }

    @Test
    public void scanScreenShowsTheCameraAndWorksItsControls() throws Exception {
        storeUnviewed("one");
        storeUnviewed("two");
        Stream stream = Robolectric.buildActivity(Stream.class).setup().windowFocusChanged(true).get();

        // the camera view and the viewfinder under the screen's own layout
        ViewGroup main = (ViewGroup) ((ViewGroup) stream.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView surface = (SurfaceView) main.getChildAt(0);
        assertTrue(main.getChildAt(1) instanceof ViewfinderView);
        ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).emitSurfaceChanged(0, 480, 800);
        Camera camera = CameraManager.Instance().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        camera.setParameters(parameters);
        View flash = stream.findViewById(R.id.stream_icon_flash);
        await(flash::hasOnClickListeners);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(surface.getHolder(), shadowOf(camera).getPreviewDisplay());

        // flash on and off
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());

        // zoom: the bar's + button moves a fifth of the range, each volume key one step of the bar
        SeekBar bar = (SeekBar) stream.findViewById(R.id.stream_zoom_seek_bar);
        assertEquals(50, bar.getMax());
        ViewGroup zoomBar = (ViewGroup) stream.findViewById(R.id.stream_zoom_seek_layout);
        zoomBar.getChildAt(0).performClick();
        assertEquals(2, camera.getParameters().getZoom());
        for (int i = 0; i < 5; i++) {
            stream.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertEquals(15, bar.getProgress());
        assertEquals(3, camera.getParameters().getZoom());
        assertEquals(View.VISIBLE, zoomBar.getVisibility());
        stream.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, camera.getParameters().getZoom());

        // the badge counts the unviewed items
        TextView badge = (TextView) stream.findViewById(R.id.stream_menu_unviewed_count);
        await(() -> "2".equals(badge.getText().toString()));

        assertEquals(ScreenHistory.class.getName(), click(stream, R.id.stream_menu_history_button).getComponent().getClassName());
        assertEquals(ScreenProductSearch.class.getName(), click(stream, R.id.stream_menu_product_search_button).getComponent().getClassName());
        assertEquals(ScreenMore.class.getName(), click(stream, R.id.stream_menu_more_button).getComponent().getClassName());
        assertEquals(ScreenTutorial.class.getName(), click(stream, R.id.stream_information_button).getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, click(stream, R.id.stream_import_picture_button).getAction());
        click(stream, R.id.stream_menu_exit_button);
        assertTrue(stream.isFinishing());
    }
}
