/*
 * Robolectric tests drive the SDK's floating community button from init to the pages its menu
 * opens. Each test runs initSdk, which waits until game info is stored, and most log a user in
 * before calling showCommunity. showCommunity hands the bound FloatViewService to the SDK and
 * reports it running, so its floating button exists. The tests then tap that button through
 * openMenu and check the menu items, the web-pay token, the guest bind form and the drag
 * behaviour. The `results` list, the service controller and the main looper are shared by the
 * helpers within one test.
 */
package com.quanedex.sdk.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorberix.start.MainThread;
import com.quanedex.sdk.GameParams;
import com.quanedex.sdk.GuestParams;
import com.quanedex.sdk.LoginFacebookParams;
import com.quanedex.sdk.LoginResult;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.RegisterParams;
import com.quanedex.sdk.SDKCallbackListener;
import com.quanedex.sdk.utils.InputDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.PlatformApi;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FloatViewServiceTest {
    private static final String GAME_SITE = "https://www.gameplatform.example/game/102";
    private Application app;
    private QuaneDexSDK sdk;
    private ServiceController<FloatViewService> controller;
    /**
     * Collects every code the listener receives, in order; awaitResult only looks for 1001, so
     * other codes stay recorded but never end the wait.
     */
    private final List<Integer> results = new ArrayList<>();
    private final SDKCallbackListener<LoginResult> listener = new SDKCallbackListener<LoginResult>() {
        @Override
        public void callback(int code, LoginResult data) {
            results.add(code);
        }
    };

    /**
     * Runs before every test, so a test that changes PlatformApi game settings, as the last test
     * does with webpayDisplay, makes that change after this reset and before initSdk.
     */
    @Before
    public void setUp() {
        StandIns.start();
        PlatformApi.reset();
        app = RuntimeEnvironment.getApplication();
        sdk = QuaneDexSDK.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // getInstance returns the same SDK object that setUp stored, and exitSDK runs after every
        // test, whether it passed or failed.
        QuaneDexSDK.getInstance().exitSDK();
    }

    private void initSdk() {
        GameParams params = new GameParams();
        params.setGameId(102);
        params.setCpId(1);
        sdk.initSDK(app, true, QuaneDexSDK.EnvMode.DEV, params);
        // Init is only treated as finished once the QUANEDEX_GAME_INFO preferences hold
        // webpay_url; if that does not happen within 10000 ms, the assertTrue fails the test
        // instead of letting later steps run against a half-initialised SDK.
        assertTrue(MainThread.runUntil(() -> app.getSharedPreferences("QUANEDEX_GAME_INFO", 0).contains("webpay_url"), 10000));
    }

    private void awaitResult() {
        assertTrue(MainThread.runUntil(() -> results.contains(1001), 10000));
    }

    /** showCommunity, with the test in the system's part: it creates the bound service and reports it running. */
    private FloatViewService showCommunity() {
        Intent intent = new Intent(app, FloatViewService.class);
        controller = Robolectric.buildService(FloatViewService.class, intent);
        // The binder must be registered with the shadow application before showCommunity binds, or
        // the SDK's connection would never receive this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), controller.get().onBind(intent));
        sdk.showCommunity(app);
        // The SDK both starts and binds the service, and this checks that the started intent names
        // the same component as the bind.
        ComponentName bound = shadowOf(app).getNextStartedService().getComponent();
        assertEquals(intent.getComponent(), bound);
        controller.create();
        // Listing the component as a running service lets code that queries ActivityManager see
        // the service as alive; the following idle then drains the work the SDK posted to the main
        // looper.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = bound;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ImageButton floatingButton(FloatViewService service) throws Exception {
        // Reads the private field by name through reflection, so renaming mFloatCircleImgButton in
        // the service breaks every test that uses this helper.
        Field button = FloatViewService.class.getDeclaredField("mFloatCircleImgButton");
        button.setAccessible(true);
        return (ImageButton) button.get(service);
    }

    /** Taps the floating button; returns the menu: Facebook, website or web pay, gift pack, support. */
    private static ViewGroup openMenu(ImageButton floating) {
        floating.performClick();
        // After the click the menu is the first child of the button's window; when the menu is
        // closed, the window holds only one child, as later asserts check.
        return (ViewGroup) ((ViewGroup) floating.getParent()).getChildAt(0);
    }

    private int icon(View view) {
        // Gives the resource id the background drawable was loaded from, so it can be compared
        // with an id from mipmap.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private int mipmap(String name) {
        // getIdentifier returns 0 for an unknown name, so a missing mipmap makes the icon
        // comparisons fail.
        return app.getResources().getIdentifier(name, "mipmap", app.getPackageName());
    }

    private Intent awaitPage() {
        assertTrue(MainThread.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        // peek only waits for a page; get then removes it, so each later awaitPage sees the next
        // activity.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page;
    }

    /** Waits for the web-pay page of the current account and returns its token, AES-decrypted with its access key. */
    private JSONObject awaitWebPayToken() throws Exception {
        String url = awaitPage().getDataString();
        PlatformApi.Account account = PlatformApi.accounts.get(sdk.getUserId());
        // For an account with id 7 the URL must start with the autologin path followed by
        // accessid=AK7&token=, and everything after that prefix is the token.
        String prefix = GAME_SITE + "/pay/Account/autologin?accessid=AK" + account.id + "&token=";
        assertTrue(url, url.startsWith(prefix));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(account.accessKey.getBytes(UTF_8), "AES"));
        // The token is URL-decoded, then Base64-decoded, then decrypted with AES/ECB/PKCS5Padding
        // using the account's access key bytes as the key.
        byte[] token = Base64.getDecoder().decode(URLDecoder.decode(url.substring(prefix.length()), UTF_8));
        JSONObject json = new JSONObject(new String(aes.doFinal(token), UTF_8));
        assertEquals(GAME_SITE + "/pay/Charge/Game/102", json.getString("ReturnUrl"));
        return json;
    }

    private static void press(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches labels that contain the text, so the filter keeps only a
        // Button whose label is exactly equal; get() throws if there is no such button.
        found.stream().filter(v -> v instanceof Button && label.equals(((Button) v).getText().toString()))
                .findFirst().get().performClick();
    }

    private void fill(Dialog form, String... fields) {
        String[] ids = {"txt_dialog_username", "txt_dialog_password", "txt_dialog_email"};
        // Only the first three values are used, so the expected toast that each refused row
        // carries as its fourth value is ignored here.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(app.getResources().getIdentifier(ids[i], "id", app.getPackageName()))).setText(fields[i]);
        }
    }

    @Test
    public void floatingButtonOpensTheMenuWhosePagesOpenInTheBrowser() throws Exception {
        initSdk();
        ImageButton floating = floatingButton(showCommunity());
        ViewGroup window = (ViewGroup) floating.getParent();
        assertTrue(window.isAttachedToWindow());

        ViewGroup menu = openMenu(floating);
        // The menu has four items, and the item at index 3 opens the support page.
        assertEquals(4, menu.getChildCount());
        menu.getChildAt(3).performClick();
        assertEquals(GAME_SITE + "/support", awaitPage().getDataString());
        // Opening a page closes the menu, leaving only the button in the window.
        assertEquals(1, window.getChildCount());

        sdk.hideCommunity(app);
        // hideCommunity drops the single connection, but the window only detaches once the
        // controller destroys the service.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        controller.destroy(); // the system, as the last connection is gone
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void floatingButtonMovesWhenDraggedAndHidesAfterFiveSeconds() throws Exception {
        initSdk();
        ImageButton floating = floatingButton(showCommunity());
        View.OnTouchListener touch = shadowOf(floating).getOnTouchListener();
        touch.onTouch(floating, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger goes down at (10,10) and ends at (200,400), so the window moves by the finger
        // offset, and y becomes 400 - 10 = 390.
        touch.onTouch(floating, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 400, 0));
        touch.onTouch(floating, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 400, 0));

        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ((View) floating.getParent()).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, at.type);
        assertEquals(390, at.y);
        assertEquals(-10, at.x); // dropped at the left edge
        assertEquals(mipmap("sdk_btn_float_circle"), icon(floating));
        floating.performClick(); // the click that the button's own ACTION_UP gives after the listener
        // A click that ends a drag leaves the window with one child, so no menu opens.
        assertEquals(1, ((ViewGroup) floating.getParent()).getChildCount());
        int hidden = mipmap("sdk_btn_float_left");
        // After the drag the button shows the circle icon; the 7000 ms limit leaves room past the
        // five seconds after which the button should switch to the left-edge icon.
        assertTrue(MainThread.runUntil(() -> icon(floating) == hidden, 7000));
    }

    @Test
    public void webPayOpensTheAutoLoginPageWithTheUsersAesToken() throws Exception {
        initSdk();
        RegisterParams user = new RegisterParams();
        user.set_userName("player01");
        user.set_password("secret01");
        sdk.register(app, user, listener);
        awaitResult();

        // The item at index 1 is web pay while the game shows web pay, and it then has the payment
        // icon.
        View webPay = openMenu(floatingButton(showCommunity())).getChildAt(1);
        assertEquals(mipmap("sdk_btn_float_payment"), icon(webPay));
        webPay.performClick();
        JSONObject token = awaitWebPayToken();
        assertEquals("player01", token.getString("UserName"));
        assertEquals("secret01", token.getString("Password"));
        // An account registered with a user name carries its name and password in the token, with
        // UserType 1.
        assertEquals(1, token.getInt("UserType"));
    }

    @Test
    public void webPayForAFacebookUserCarriesItsFacebookToken() throws Exception {
        initSdk();
        LoginFacebookParams user = new LoginFacebookParams();
        user.set_facebookId("fb1001");
        user.set_accessToken("fb-token-1");
        sdk.facebookLogin(app, user, listener);
        awaitResult();

        openMenu(floatingButton(showCommunity())).getChildAt(1).performClick();
        JSONObject token = awaitWebPayToken();
        assertEquals("fb-token-1", token.getString("FacebookToken"));
        // A Facebook login puts its access token in the token instead, with UserType 2.
        assertEquals(2, token.getInt("UserType"));
    }

    @Test
    public void webPayAsksAGuestToBindFirstThroughTheCheckedInputDialog() throws Exception {
        initSdk();
        GuestParams guest = new GuestParams();
        guest.set_gameId("102");
        guest.set_uniqueId(sdk.getGuestId());
        sdk.guestLogin(app, guest, listener);
        awaitResult();

        openMenu(floatingButton(showCommunity())).getChildAt(1).performClick();
        // For a guest, web pay first shows a prompt, and its Bind button opens the InputDialog
        // form.
        assertTrue(MainThread.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        press(ShadowDialog.getLatestDialog(), "Bind");
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof InputDialog);

        // Each row holds a user name, a password, an email and the toast expected for them.
        // "playe" has 5 characters and "player01player01playe" has 21. The email is 48 + 13 = 61
        // characters, over the limit of 50.
        String[][] refused = {
                {"", "secret01", "a@mail.example", "Please enter a user name and a password."},
                {"playe", "secret01", "a@mail.example", "The user name must have at least 6 characters."},
                {"player01player01playe", "secret01", "a@mail.example", "The user name must have at most 20 characters."},
                {"player01", "", "a@mail.example", "Please enter a user name and a password."},
                {"player01", "secre", "a@mail.example", "The password must have at least 6 characters."},
                {"player01", "secret01secret01secre", "a@mail.example", "The password must have at most 20 characters."},
                {"player01", "secret01", "", "Please enter an email address."},
                {"player01", "secret01", "player01@", "Please enter a valid email address."},
                {"player01", "secret01", "player01".repeat(6) + "@mail.example", "The email address must have at most 50 characters."},
        };
        for (String[] fields : refused) {
            fill(form, fields);
            press(form, "Bind");
            assertEquals(fields[3], ShadowToast.getTextOfLatestToast());
            // Each refused entry must leave the form open, so the same form is refilled for the
            // next row.
            assertTrue(form.isShowing());
        }

        fill(form, "player01", "secret01", "player01@mail.example");
        press(form, "Bind");
        assertFalse(form.isShowing());
        // A valid bind closes the form and goes straight on to the web-pay page, and the token now
        // holds the name that was just bound.
        JSONObject token = awaitWebPayToken();
        assertEquals("player01", token.getString("UserName"));
        assertEquals("The account is bound.", ShadowToast.getTextOfLatestToast());
        assertEquals("player01@mail.example", PlatformApi.accounts.get(sdk.getUserId()).email);
    }

    @Test
    public void withWebPayHiddenTheWebsiteButtonOpensTheDefaultSite() throws Exception {
        // The setting is changed before initSdk, so init reads it and showWebPayIcon reports
        // false.
        PlatformApi.game(102).webpayDisplay = 0;
        initSdk();
        assertFalse(sdk.showWebPayIcon());

        View website = openMenu(floatingButton(showCommunity())).getChildAt(1);
        // Without web pay, index 1 holds the website item, which opens the platform's plain http
        // home page rather than a page under the game site.
        assertEquals(mipmap("sdk_btn_float_website"), icon(website));
        website.performClick();
        assertEquals("http://www.gameplatform.example", awaitPage().getDataString());
    }
}
