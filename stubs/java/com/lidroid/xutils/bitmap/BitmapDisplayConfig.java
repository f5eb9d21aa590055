// Replacement of xUtils' BitmapDisplayConfig for this project: the display settings handed back to
// BitmapLoadCallBack (no settings are read).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
