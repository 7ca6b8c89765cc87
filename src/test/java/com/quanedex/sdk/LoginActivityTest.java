/*
 * Drives LoginActivity as a player would under Robolectric: the game calls NormalLogin or
 * ChangeUser, the activity is built from the intent that call started, and the test fills the form
 * by view-id names, presses buttons, then reads the toast, the listener's result codes and the
 * USER_INFO preferences the SDK writes. Each test starts after PlatformApi.reset with a freshly
 * initialized SDK, and tearDown exits the SDK so its singleton carries no login into the next
 * test. Result codes accumulate within a test, so awaitResults takes the total count expected so
 * far.
 */
package com.quanedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.lorberix.start.MainThread;
import com.quanedex.sdk.service.FloatViewService;
import com.quanedex.sdk.utils.DesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformApi;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Ids of the login form's name and password fields, in the order submit pairs them with
     * values.
     */
    private static final String[] LOGIN = {"txt_username", "txt_password"};
    private Application app;
    private Activity game;
    /**
     * The USER_INFO preferences, where the SDK keeps the encrypted password, login type, login
     * count, auto-login flag and Facebook access token read below.
     */
    private SharedPreferences userInfo;
    /** The codes the game's login listener got. */
    private final List<Integer> results = new ArrayList<>();
    /**
     * Only the code is recorded; the data is checked through the SDK and PlatformApi instead.
     */
    private final SDKCallbackListener<LoginResult> listener = new SDKCallbackListener<LoginResult>() {
        @Override
        public void callback(int code, LoginResult data) {
            results.add(code);
        }
    };

    @Before
    public void setUp() {
        StandIns.start();
        // Reset after start so account lookups see only the accounts this test creates.
        PlatformApi.reset();
        app = RuntimeEnvironment.getApplication();
        userInfo = app.getSharedPreferences("USER_INFO", 0);
        // The system's part of showCommunity's bindService: FloatViewService answers with its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class),
                Robolectric.buildService(FloatViewService.class).get().onBind(null));
        initSdk();
        // The game's own screen: the SDK calls are made from it, and its shadow records the login
        // screen they start.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // exitSDK drops the singleton, so the next test's getInstance starts without this test's
        // login.
        QuaneDexSDK.getInstance().exitSDK();
    }

    private void initSdk() {
        // Cleared first so webpay_url appearing proves this init's game-info answer arrived; the
        // guest test relies on this to pick up a changed guestBindCount.
        app.getSharedPreferences("QUANEDEX_GAME_INFO", 0).edit().clear().commit();
        GameParams params = new GameParams();
        params.setGameId(102);
        params.setCpId(1);
        QuaneDexSDK.getInstance().initSDK(app, true, QuaneDexSDK.EnvMode.DEV, params);
        assertTrue(MainThread.runUntil(() -> app.getSharedPreferences("QUANEDEX_GAME_INFO", 0).contains("webpay_url"), 10000));
    }

    /** The game opens the login screen (NormalLogin, or ChangeUser), which the system then starts. */
    private LoginActivity open(boolean changeUser) {
        // Either call only starts an activity from the game; building LoginActivity from that
        // intent plays the system's part, so the screen sees whatever the call put in it.
        if (changeUser) {
            QuaneDexSDK.getInstance().ChangeUser(game, listener);
        } else {
            QuaneDexSDK.getInstance().NormalLogin(game, listener);
        }
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private <T extends View> T view(Activity activity, String id) {
        // Ids are looked up by resource name in the app package, so tests name views as the layout
        // does.
        return activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /** Fills the given fields, presses the button and returns the toast it gave. */
    private String submit(Activity activity, String button, String[] fields, String... values) {
        // Reset first so a press that shows no toast returns null rather than an earlier toast's
        // text.
        ShadowToast.reset();
        // Fields and values are paired by index, so values must have at least as many entries as
        // fields.
        for (int i = 0; i < fields.length; i++) {
            this.<EditText>view(activity, fields[i]).setText(values[i]);
        }
        view(activity, button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void awaitResults(int count) {
        // Runs the main thread until the listener has the given total, failing the test if the
        // bound passes first.
        assertTrue(MainThread.runUntil(() -> results.size() >= count, 10000));
    }

    private static void press(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches a case-insensitive substring, so the filter keeps only a
        // Button whose text equals the label; get throws if none is found.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> v instanceof Button && label.equals(((Button) v).getText().toString()))
                .findFirst().get().performClick();
    }

    private static RegisterParams account(String name, String password) {
        RegisterParams params = new RegisterParams();
        params.set_userName(name);
        params.set_password(password);
        return params;
    }

    private static String repeat(String text, int length) {
        // Worked example: repeat("player", 21) joins 21 copies and cuts them to 21 characters,
        // playerplayerplayerpla, one over the 20-character limit.
        return text.repeat(length).substring(0, length);
    }

    @Test
    public void loginFormLogsThePlayerInAndShowsTheFloatingMenu() throws Exception {
        // The account is registered through the SDK directly, and its callback code is then
        // cleared so only the login form's code is checked.
        QuaneDexSDK.getInstance().register(app, account("player01", "secret01"), listener);
        awaitResults(1);
        results.clear();

        LoginActivity login = open(false);
        submit(login, "btn_login", LOGIN, "player01", "secret01");
        awaitResults(1);

        assertEquals(List.of(1001), results);
        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
        // The FloatViewService intent and the single bound connection show that the login also
        // brought up the floating menu.
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(FloatViewService.class.getName(), bound.getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFormChecksEachFieldThenShowsTheServersRefusal() {
        LoginActivity login = open(false);
        String empty = "Please enter a user name and a password.";
        // Blank checks come first: an empty name and a password of only spaces give the same
        // message, so spaces count as empty.
        assertEquals(empty, submit(login, "btn_login", LOGIN, "", "secret01"));
        assertEquals(empty, submit(login, "btn_login", LOGIN, "player01", "  "));
        // Length limits are checked name before password: 5 characters is one short of 6, and 21
        // is one over 20.
        assertEquals("The user name must have at least 6 characters.", submit(login, "btn_login", LOGIN, "playe", "secret01"));
        assertEquals("The user name must have at most 20 characters.", submit(login, "btn_login", LOGIN, repeat("player", 21), "secret01"));
        assertEquals("The password must have at least 6 characters.", submit(login, "btn_login", LOGIN, "player01", "secre"));
        assertEquals("The password must have at most 20 characters.", submit(login, "btn_login", LOGIN, "player01", repeat("secret", 21)));

        // 6 and 20 characters pass the checks: the server refuses the unknown account.
        submit(login, "btn_login", LOGIN, "player", repeat("secret", 20));
        // No account exists after setUp, so the server refuses; the button works again, the
        // listener gets nothing and the screen stays open.
        assertTrue(MainThread.runUntil(() -> "wrong account name or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(view(login, "btn_login").isClickable());
        assertTrue(results.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerFormChecksEachFieldThenRegistersAndLogsIn() throws Exception {
        LoginActivity login = open(false);
        // The register button swaps the login section for the register section within the same
        // activity.
        view(login, "btn_register").performClick();
        assertEquals(View.GONE, view(login, "layout_login_section").getVisibility());
        assertEquals(View.VISIBLE, view(login, "layout_register_section").getVisibility());

        String[] form = {"txt_reg_username", "txt_reg_password", "txt_reg_confirmed_password"};
        String button = "btn_register_submit";
        // An empty confirmation counts as a missing password and is reported before the match
        // check.
        assertEquals("Please enter a user name and a password.", submit(login, button, form, "player01", "secret01", ""));
        assertEquals("The passwords do not match.", submit(login, button, form, "player01", "secret01", "secret02"));
        assertEquals("The user name must have at least 6 characters.", submit(login, button, form, "playe", "secret01", "secret01"));
        assertEquals("The user name must have at most 20 characters.", submit(login, button, form, repeat("player", 21), "secret01", "secret01"));
        assertEquals("The password must have at least 6 characters.", submit(login, button, form, "player01", "secre", "secre"));
        String longPassword = repeat("secret", 21);
        assertEquals("The password must have at most 20 characters.", submit(login, button, form, "player01", longPassword, longPassword));

        // None of the refused forms reached the listener.
        assertEquals(List.of(), results);
        submit(login, button, form, "player01", "secret01", "secret01");
        awaitResults(1);
        assertEquals(List.of(1001), results);
        assertEquals("Registration successful.", ShadowToast.getTextOfLatestToast());
        // The server holds the password as sent, while USER_INFO holds it DES-encrypted through
        // DesUtils; registering also turns auto-login on.
        assertEquals("secret01", PlatformApi.accounts.values().iterator().next().password);
        assertEquals("secret01", new DesUtils("QuaneDexSDK").decrypt(userInfo.getString("password", "")));
        assertTrue(userInfo.getBoolean("isAutoLogin", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberedPlayerIsFilledInAndAutoLoggedInUntilChangeUser() throws Exception {
        QuaneDexSDK.getInstance().register(app, account("player01", "secret01"), listener);
        awaitResults(1);

        // First login with "remember": the password is kept DES-encrypted, and auto-login stays off.
        LoginActivity first = open(false);
        // Checking chk_remember before logging in is what makes the SDK keep the encrypted
        // password read below.
        view(first, "chk_remember").performClick();
        submit(first, "btn_login", LOGIN, "player01", "secret01");
        awaitResults(2);
        String saved = userInfo.getString("password", "");
        assertNotEquals("secret01", saved);
        assertEquals("secret01", new DesUtils("QuaneDexSDK").decrypt(saved));
        // The default of true means this passes only if isAutoLogin is actually stored as false.
        assertFalse(userInfo.getBoolean("isAutoLogin", true));

        // Opened again: the form is filled in; the player turns auto-login on and logs in.
        LoginActivity second = open(false);
        assertEquals("player01", this.<EditText>view(second, "txt_username").getText().toString());
        assertEquals("secret01", this.<EditText>view(second, "txt_password").getText().toString());
        assertTrue(view(second, "txt_username").isEnabled());
        // Checking chk_autologin before this login is what stores isAutoLogin as true.
        view(second, "chk_autologin").performClick();
        view(second, "btn_login").performClick();
        awaitResults(3);
        assertTrue(userInfo.getBoolean("isAutoLogin", false));

        // Opened again: it logs in by itself a second later.
        LoginActivity third = open(false);
        // With isAutoLogin on, the name field is disabled while the delayed login is pending.
        assertFalse(view(third, "txt_username").isEnabled());
        awaitResults(4);
        assertEquals(List.of(1001, 1001, 1001, 1001), results);
        assertTrue(third.isFinishing());

        // ChangeUser: the form is filled in, auto-login is off and nothing logs in.
        LoginActivity fourth = open(true);
        assertEquals("player01", this.<EditText>view(fourth, "txt_username").getText().toString());
        assertFalse(this.<CheckBox>view(fourth, "chk_autologin").isChecked());
        // The default of true again: ChangeUser must have stored isAutoLogin as false, not just
        // left the box unchecked.
        assertFalse(userInfo.getBoolean("isAutoLogin", true));
        // 1500 is past the one-second auto-login delay, so a pending login would have reached the
        // listener by now.
        MainThread.runFor(1500);
        assertEquals(4, results.size());
        assertFalse(fourth.isFinishing());
    }

    @Test
    public void guestIsAskedToBindEveryNthLoginAndTheBindFormChecksItsFields() throws Exception {
        // guestBindCount is changed before initSdk runs again, so the game info it keeps carries
        // 3.
        PlatformApi.game(102).guestBindCount = 3;
        initSdk();
        // loginType 1 is the type a guest login leaves, and loginCount 2 is one below the bind
        // count of 3.
        userInfo.edit().putInt("loginType", 1).putInt("loginCount", 2).commit();

        // Login 2 of 3: the guest is logged in by itself.
        LoginActivity login = open(false);
        awaitResults(1);
        // This open read the stored 2 and logged in without a prompt, raising the count to 3; the
        // next open reads 3, equal to the bind count, and prompts instead.
        assertEquals(3, userInfo.getInt("loginCount", 0));
        assertTrue(login.isFinishing());

        // Login 3: the bind prompt; its positive button shows the bind form.
        login = open(false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // press finds the prompt's Bind button by its exact text and clicks it, as the player
        // would.
        press(prompt, "Bind");
        assertEquals(View.VISIBLE, view(login, "layout_binduser_section").getVisibility());
        assertEquals(View.GONE, view(login, "layout_login_section").getVisibility());

        String[] form = {"txt_bind_username", "txt_bind_password", "txt_bind_email"};
        String button = "btn_bind_submit", email = "player01@mail.example";
        // The bind form checks in order: blanks, name length, password length, then the email's
        // presence, shape and length.
        assertEquals("Please enter a user name and a password.", submit(login, button, form, "player01", "", email));
        assertEquals("The user name must have at least 6 characters.", submit(login, button, form, "playe", "secret01", email));
        assertEquals("The user name must have at most 20 characters.", submit(login, button, form, repeat("player", 21), "secret01", email));
        assertEquals("The password must have at least 6 characters.", submit(login, button, form, "player01", "secre", email));
        assertEquals("The password must have at most 20 characters.", submit(login, button, form, "player01", repeat("secret", 21), email));
        assertEquals("Please enter an email address.", submit(login, button, form, "player01", "secret01", ""));
        assertEquals("Please enter a valid email address.", submit(login, button, form, "player01", "secret01", "player01@"));
        // Worked example: 40 copies of player make 240 characters, and with the 13 of
        // @mail.example that is 253, over the 50-character limit.
        assertEquals("The email address must have at most 50 characters.",
                submit(login, button, form, "player01", "secret01", repeat("player", 40) + "@mail.example"));
        // Still only the first guest login: no refused form reached the listener.
        assertEquals(1, results.size());

        // A name the server refuses: its message, and the form can be sent again.
        QuaneDexSDK.getInstance().register(app, account("taken01", "secret01"), new SDKCallbackListener<LoginResult>() {
            @Override
            public void callback(int code, LoginResult data) {
            }
        });
        assertTrue(MainThread.runUntil(() -> PlatformApi.accounts.size() == 2, 10000));
        submit(login, button, form, "taken01", "secret01", email);
        assertTrue(MainThread.runUntil(() -> "account name taken".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(view(login, button).isClickable());
        // After the refusal the button and fields are enabled again, so the form can be sent a
        // second time.
        assertTrue(view(login, "txt_bind_username").isEnabled());

        // A good form binds the guest and logs the new account in.
        submit(login, button, form, "player01", "secret01", email);
        awaitResults(2);
        assertEquals(List.of(1001, 1001), results);
        // The account under the SDK's current user id carries the bound name and email, and
        // loginType 0 shows the SDK now treats it as a named login.
        PlatformApi.Account bound = PlatformApi.accounts.get(QuaneDexSDK.getInstance().getUserId());
        assertEquals("player01", bound.name);
        assertEquals(email, bound.email);
        assertEquals(0, userInfo.getInt("loginType", -1));
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookSignInLogsInAndItsCancelOrFailedProfileGivesNoResult() {
        LoginActivity login = open(false);
        ShadowActivity screen = shadowOf(login);

        view(login, "btn_facebook_login").performClick();
        // The Facebook button starts the sign-in activity for a result, and each answer is fed
        // back through the activity's shadow.
        Intent signIn = screen.getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_SIGN_IN, signIn.getAction());
        screen.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // runFor lets any work the result posted run before the test checks that nothing happened.
        MainThread.runFor(200);
        assertTrue(results.isEmpty());
        assertTrue(view(login, "btn_facebook_login").isClickable());
        assertFalse(login.isFinishing());

        // A token whose profile request fails: the failure is shown and nothing logs in.
        view(login, "btn_facebook_login").performClick();
        signIn = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "fb-token-0"));
        MainThread.runFor(200);
        assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(login.isFinishing());

        view(login, "btn_facebook_login").performClick();
        signIn = screen.getNextStartedActivityForResult().intent;
        String profile = "{\"id\":\"fb1001\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"email\":\"ann@mail.example\",\"timezone\":8,\"locale\":\"zh_TW\",\"link\":\"https://fb.example/ann\","
                + "\"verified\":true,\"gender\":\"female\",\"updated_time\":\"2017-05-01T08:30:00+0000\","
                + "\"token_for_business\":\"biz1\"}";
        screen.receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(CallbackManager.EXTRA_TOKEN, "fb-token-1").putExtra(CallbackManager.EXTRA_PROFILE, profile));
        awaitResults(1);

        assertEquals(List.of(1001), results);
        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
        // The profile's email reaches the platform and is kept on the new account.
        assertEquals("ann@mail.example", PlatformApi.accounts.values().iterator().next().email);
        // loginType 2 and the stored access_token mark a Facebook login, and the SDK returns that
        // same token.
        assertEquals(2, userInfo.getInt("loginType", -1));
        assertEquals("fb-token-1", userInfo.getString("access_token", null));
        assertEquals("fb-token-1", QuaneDexSDK.getInstance().getFacebookAccessToken());
        assertTrue(login.isFinishing());

        // A profile without an email (not granted) and with a half-hour time zone still logs in.
        login = open(false);
        // The new LoginActivity needs its own shadow to receive the next sign-in result.
        screen = shadowOf(login);
        view(login, "btn_facebook_login").performClick();
        signIn = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "fb-token-2")
                .putExtra(CallbackManager.EXTRA_PROFILE, "{\"id\":\"fb1002\",\"name\":\"Raj\",\"timezone\":5.5}"));
        awaitResults(2);
        assertEquals(List.of(1001, 1001), results);
        // With no email in the profile, the account is created with NA as its email.
        assertEquals("NA", PlatformApi.accounts.get(QuaneDexSDK.getInstance().getUserId()).email);
    }
}
