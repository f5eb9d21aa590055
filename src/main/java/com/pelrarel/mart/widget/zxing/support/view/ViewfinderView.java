/*
 * Draws a centred square scan window whose side is three fifths of the shorter view edge. The area
 * around it is shaded with four translucent black rectangles, and the window is outlined in green.
 */
package com.pelrarel.mart.widget.zxing.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框: 中间的方形扫描区域加边框, 四周半透明遮罩
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For example, at 1080x1920 the side is 648, left 216, top 636, right 864 and bottom 1284;
		// the four shade rectangles cover everything outside that square without overlapping.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		int right = left + side;
		int bottom = top + side;

		// 扫描框外的遮罩
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		// 扫描框边框
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF00CC00);
		canvas.drawRect(left, top, right, bottom, paint);
	}
}
