// Stand-in for Umeng social's SHARE_MEDIA (the sign-in service is not rebuilt): the platforms the program uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only these two; the Umeng enum lists many more platforms.
	 */
	SINA, QQ
}
