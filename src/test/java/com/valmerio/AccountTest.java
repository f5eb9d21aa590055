/*
 * Robolectric tests of sign-in, third-party sign-in and registration against StubServer, using the
 * Ui and Await helpers to type, click, read preferences and poll. Screens finish asynchronously,
 * so each check waits with Await.until for a preference, a toast or isFinishing before asserting.
 * Tests that set a UMServiceFactory test account clear it in finally, so later tests start without
 * one.
 */
package com.valmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.ralmera.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class AccountTest {
    private MainTabHost host;

    /**
     * Resets StubServer, opens the sdgfsd tab of a new MainTabHost and expects the login dialog,
     * so each caller starts from a signed-out screen.
     */
    private AlertDialog openSignedOut() {
        StubServer.reset();
        host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        Ui.tab(host, "sdgfsd");
        AlertDialog d = Ui.dialog();
        assertTrue(d.isShowing());
        assertEquals("登录", shadowOf(d).getTitle());
        return d;
    }

    private void send(Activity screen, String... fields) {
        int[] ids = { R.id.username, R.id.password, R.id.passwordAgain, R.id.email };
        for (int i = 0; i < fields.length; i++) Ui.type(screen, ids[i], fields[i]);
        // Two fields fill username and password and press signin; four fields fill all the ids in
        // order and press commit.
        screen.findViewById(fields.length == 2 ? R.id.signin : R.id.commit).performClick();
    }

    private static void awaitToast(String text) {
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountTabSignsInByItsDialogAndOpensTheEntries() {
        AlertDialog d = openSignedOut();
        Ui.type(d, R.id.editText1, "test");
        Ui.type(d, R.id.editText2, "123456");
        Ui.ok(d);
        // Ui.pref is expected to give an empty string for keys not stored; signing in as test is
        // expected to store id 1.
        Await.until(() -> "1".equals(Ui.pref("Chinese")));
        assertEquals("", Ui.pref("land"));
        View tab = Ui.tab(host, "sdgfsd");
        int[] ids = { R.id.myOrder, R.id.myAddr, R.id.myCollect, R.id.myReg };
        String[] screens = { "MyOrder", "MyAddr", "MyCollect", "MyReg" };
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            // Ui.started is expected to report the started screen's simple name and its userId
            // extra, for example "MyOrder 1".
            assertEquals(screens[i] + " 1", Ui.started(host, "userId"));
        }
    }

    @Test
    public void weiboButtonFailsWithoutAnAccountAndSignsInWithOne() {
        try {
            openSignedOut().findViewById(R.id.weibo).performClick();
            // With no test account, the Weibo button is expected to close the dialog without
            // signing in.
            Await.idleFor(500);
            assertFalse(Ui.dialog().isShowing());
            assertFalse(ShadowToast.showedToast("授权成功."));
            assertEquals("", Ui.pref("Chinese"));

            UMServiceFactory.setTestAccount("5003", "token-weibo-3", "微博用户", "http://www.shop.example/images/avatar2.png");
            openSignedOut().findViewById(R.id.weibo).performClick();
            // With an account set, the same button stores user 3 and the account's screen name.
            Await.until(() -> "3".equals(Ui.pref("Chinese")));
            assertTrue(ShadowToast.showedToast("授权成功."));
            assertEquals("微博用户", Ui.pref("sky"));
        } finally {
            UMServiceFactory.setTestAccount(null, null, null, null);
        }
    }

    @Test
    public void signinStoresTheUserAndReturns() {
        StubServer.reset();
        Signin s = Robolectric.buildActivity(Signin.class).setup().get();
        send(s, "test", "123456");
        Await.until(s::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Ui.pref("Chinese"));
        assertEquals("test", Ui.pref("1_sky"));
        // 1_land is expected to be empty because Signin removes it after a successful sign-in.
        assertEquals("", Ui.pref("1_land"));
        s.findViewById(R.id.reg).performClick();
        // UserReg opens without an id extra.
        assertEquals("UserReg null", Ui.started(s, "id"));
    }

    @Test
    public void registerSucceedsAndCloses() {
        StubServer.reset();
        UserReg r = Robolectric.buildActivity(UserReg.class).setup().get();
        // The confirmation carries a trailing space, and registration is still expected to
        // succeed. Signing in with the new account afterwards shows that the stub kept it.
        send(r, "wangwu", "abc123", "abc123 ", "wangwu@shop.example");
        Await.until(r::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Signin s = Robolectric.buildActivity(Signin.class).setup().get();
        send(s, "wangwu", "abc123");
        Await.until(s::isFinishing);
    }

    @Test
    public void registerChecksEveryFieldAndThePasswordPairBeforeSending() {
        UserReg r = Robolectric.buildActivity(UserReg.class).setup().get();
        // Each case blanks or mismatches one field, and a lone space counts as an empty user name.
        String[][] cases = { { " ", "p", "p", "e", "用户名不能为空" }, { "u", "", "p", "e", "密码不能为空" },
                { "u", "p", "", "e", "确认密码 不能为空" }, { "u", "p", "p", "", "邮箱不能为空" }, { "u", "p", "q", "e", "两次输入的密码不一致" } };
        for (String[] c : cases) {
            send(r, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        Await.idleFor(300);
        // No case may close the screen.
        assertFalse(r.isFinishing());
    }

    @Test
    public void serverRefusalsOfTakenNameAndWrongPasswordAreShown() {
        StubServer.reset();
        UserReg r = Robolectric.buildActivity(UserReg.class).setup().get();
        // test is already taken on the stub, and 654321 is not its password.
        send(r, "test", "x", "x", "x@shop.example");
        awaitToast("用户名已被注册");
        assertFalse(r.isFinishing());
        Signin s = Robolectric.buildActivity(Signin.class).setup().get();
        send(s, "test", "654321");
        awaitToast("用户名或密码错误");
        Await.idleFor(300);
        assertFalse(s.isFinishing());
        assertEquals("", Ui.pref("Chinese"));
    }

    @Test
    public void signInsWithoutAnAccessTokenDoNotCrash() {
        try {
            UMServiceFactory.setTestAccount("5003", null, "微博用户", "http://www.shop.example/images/avatar2.png");
            openSignedOut().findViewById(R.id.weibo).performClick();
            Await.idleFor(500);
            assertEquals("", Ui.pref("Chinese"));
            // A one-element array lets the anonymous Handler store the map for the polling lambda.
            Map<?, ?>[] got = new Map<?, ?>[1];
            Handler h = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    got[0] = (Map<?, ?>) m.obj;
                }
            };
            // qqLogin is expected to post the profile map to h even though the token-less account
            // did not sign in.
            new ThirdSignIn2(host, host).qqLogin(h, "qq-app", "qq-key", SHARE_MEDIA.QQ);
            Await.until(() -> got[0] != null);
            assertEquals("微博用户", got[0].get("screen_name"));
        } finally {
            UMServiceFactory.setTestAccount(null, null, null, null);
        }
    }
}
