// Stand-in for Umeng social's SocializeUser (the sign-in service is not rebuilt): the signed-in user, of whom the
// program reads nothing.
package com.umeng.socialize.bean;

public class SocializeUser {
}
