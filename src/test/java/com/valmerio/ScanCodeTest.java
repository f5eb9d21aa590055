/*
 * Runs HomePageScanCodeActivity through a camera preview. scan() builds the activity and fires the
 * surface callbacks so the camera opens. It then feeds a uniform frame, followed by a frame
 * holding a QR code that ZXing generates for the given text, and checks that the camera is
 * released. The test then checks that a shop code starts Shop with its id and shop data, and that
 * an unknown code toasts and starts nothing.
 */
package com.valmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrarel.mart.module.homepage.activity.HomePageScanCodeActivity;
import com.ralmera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ScanCodeTest {
    @Test
    public void shopCodeOpensShopUnknownCodeToasts() throws Exception {
        StubServer.reset();
        HomePageScanCodeActivity a = scan("http://www.shop.example/s/111/index.html");
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Shop.class.getName(), in.getComponent().getClassName());
        assertEquals("111", in.getStringExtra("id"));
        // The msg extra carries the shop response as JSON, whose root holds the shop's full name.
        assertEquals("朝阳数码广场店", new JSONObject(in.getStringExtra("msg")).getJSONObject("root").getString("fullname"));

        HomePageScanCodeActivity b = scan("http://www.shop.example/s/999/");
        Await.until(() -> "请扫描官方二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    private static HomePageScanCodeActivity scan(String text) throws Exception {
        HomePageScanCodeActivity a = Robolectric.buildActivity(HomePageScanCodeActivity.class).setup().get();
        SurfaceView view = a.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Calling surfaceCreated on each registered callback lets the activity open its camera,
        // which is then read from its camera field by reflection.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        Camera cam = ReflectionHelpers.getField(a, "camera");
        ShadowCamera camera = shadowOf(cam);
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // A 4:2:0 preview frame is w × h luminance bytes followed by w × h / 2 chroma bytes, so w
        // × h × 3 / 2 in all; for 4 × 2 that is 12 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // A uniform frame holds no code, so the camera must still be previewing afterwards.
        java.util.Arrays.fill(frame, (byte) 200);
        camera.invokePreviewCallback(frame);
        assertTrue(camera.isPreviewing());
        // The code is drawn only into the first w × h luminance bytes, dark modules as 0 and light
        // as 255. It matches the preview size, so no scaling is needed.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) frame[y * w + x] = (byte) (code.get(x, y) ? 0 : 255);
        camera.invokePreviewCallback(frame);
        // Decoding a frame must release the camera and stop the preview.
        assertTrue(camera.isReleased());
        assertFalse(camera.isPreviewing());
        return a;
    }
}
