// Stand-in for the Baidu map SDK's TextOptions (the map renderer is not rebuilt): a text overlay's settings.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Each setter stores its value in a public field and returns this for chaining.
 */
public class TextOptions extends OverlayOptions {
	public int alignX;
	public int alignY;
	public int bgColor;
	public int fontSize;
	public int fontColor;
	public String text;
	public LatLng position;

	public TextOptions align(int alignX, int alignY) {
		this.alignX = alignX;
		this.alignY = alignY;
		return this;
	}

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
