// Stand-in for Umeng social's SocializeUser (the sign-in service is not rebuilt): the signed-in user's accounts.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeUser {
	public List<String> mAccounts = new ArrayList<String>();
}
