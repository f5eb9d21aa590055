/*
 * Contract for a callback that receives a decoded barcode result and its bitmap.
 */
package com.pelrarel.mart.widget.zxing.support.interfaces;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IScanCode {
    void handleCode(Result result, Bitmap barcode);
}
