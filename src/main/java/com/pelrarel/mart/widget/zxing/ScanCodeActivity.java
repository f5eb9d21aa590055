/*
 * Shows a camera preview on the subclass's SurfaceView and tries to decode a barcode from each
 * preview frame with ZXing. surfaceCreated opens the camera and registers this class for frames.
 * onPreviewFrame decodes the frame's luminance plane; once a frame decodes, it closes the camera
 * and passes the result and a thumbnail to handleCode. Subclasses must assign surfaceView before
 * calling super.onCreate, because the holder callback is added there.
 */
package com.pelrarel.mart.widget.zxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelrarel.mart.widget.zxing.support.interfaces.IScanCode;
import com.pelrarel.mart.widget.zxing.support.view.ViewfinderView;

import java.io.IOException;

/**
 * 扫码界面基类: 子类在 super.onCreate 之前设置好布局、scanCodeView 和 surfaceView,
 * 本类在 surfaceView 上打开相机预览, 逐帧解码, 解出后关闭相机并交给 handleCode。
 */
public abstract class ScanCodeActivity extends Activity implements IScanCode, SurfaceHolder.Callback,
		Camera.PreviewCallback {
	protected Context mContext;
	protected ViewfinderView scanCodeView;
	protected SurfaceView surfaceView;
	private Camera camera;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// 预览帧为 NV21, 前 width*height 字节即亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // 本帧没有二维码, 等下一帧
		} finally {
			// Reset runs in finally on both outcomes, so the reader's state from one frame never
			// carries into the next.
			reader.reset();
		}
		// Closing first clears the preview callback, so no later frame reaches handleCode a second
		// time.
		closeCamera();
		// renderThumbnail returns the luminance scaled down by half in each direction as ARGB
		// pixels; for example, a 640x480 preview gives a 320x240 bitmap.
		Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		handleCode(result, barcode);
	}

	private void closeCamera() {
		// The null check makes a second call, such as surfaceDestroyed after a successful decode,
		// do nothing.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
