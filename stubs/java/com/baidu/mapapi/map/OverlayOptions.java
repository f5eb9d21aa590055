// Stand-in for the Baidu map SDK's OverlayOptions (the map renderer is not rebuilt): what an overlay is made of.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
