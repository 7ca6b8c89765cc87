/*
 * Drives the login SDK in sequence: initSDK for game 102 in DEV mode, then register, login, guest
 * login, web access key and Facebook like, then a level event and logout. Each asynchronous call
 * gets a printer listener and is followed by await. await polls the main looper until that
 * listener has added its call name to answered, the one piece of state the steps share.
 */
package com.quanedex.sdk.example;

import android.content.Context;

import com.lorberix.start.MainThread;
import com.quanedex.sdk.FacebookLikeParams;
import com.quanedex.sdk.GameParams;
import com.quanedex.sdk.GuestParams;
import com.quanedex.sdk.LoginParams;
import com.quanedex.sdk.LoginResult;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.RegisterParams;
import com.quanedex.sdk.SDKCallbackListener;
import com.quanedex.sdk.SDKResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * A game using the login SDK, run under Robolectric against the stand-in servers:
 * mvn test -Dtest=SdkExample -Duser=NAME -Dpassword=PASSWORD -Dguest=DEVICE_ID
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Names of the calls whose callback has run, in order. await only compares its size.
     */
    private final List<String> answered = new ArrayList<>();

    @Test
    public void run() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        QuaneDexSDK sdk = QuaneDexSDK.getInstance();

        GameParams game = new GameParams();
        game.setGameId(102);
        game.setCpId(1);
        sdk.initSDK(context, true, QuaneDexSDK.EnvMode.DEV, game);
        // The initSDK result is read from the QUANEDEX_GAME_INFO preferences file, which has to
        // gain a webpay_url entry. runUntil's result is not checked, so after 10 seconds without
        // that entry the run still prints the state and goes on.
        MainThread.runUntil(() -> context.getSharedPreferences("QUANEDEX_GAME_INFO", 0).contains("webpay_url"), 10000);
        System.out.println("initSDK: state " + sdk.getInitState() + ", web pay icon " + sdk.showWebPayIcon());

        RegisterParams register = new RegisterParams();
        register.set_userName(System.getProperty("user", "player01"));
        register.set_password(System.getProperty("password", "secret01"));
        sdk.register(context, register, printer("register"));
        await();

        LoginParams login = new LoginParams();
        // Login reuses the name and password just registered, so both -Duser and -Dpassword apply
        // to both calls.
        login.set_userName(register.get_userName());
        login.set_password(register.get_password());
        sdk.login(context, login, printer("login"));
        await();

        GuestParams guest = new GuestParams();
        guest.set_gameId("102");
        // A -Dguest device id takes precedence; otherwise the SDK's own getGuestId value is used.
        guest.set_uniqueId(System.getProperty("guest", sdk.getGuestId()));
        sdk.guestLogin(context, guest, printer("guestLogin"));
        await();

        // Passes whatever getUserId returns at this point, after the guest login.
        sdk.getWebAccessKey(context, sdk.getUserId(), printer("getWebAccessKey"));
        await();

        FacebookLikeParams like = new FacebookLikeParams();
        like.set_gameId("102");
        like.set_accountId(sdk.getUserId());
        sdk.syncFacebookLike(like, this.<SDKResult>printer("syncFacebookLike"));
        await();

        sdk.logAchievedLevelEvent("5");
        sdk.logout();
        System.out.println("logout: login type " + sdk.getLoginType() + ", user name " + sdk.getUserName());
    }

    private <T> SDKCallbackListener<T> printer(final String call) {
        return new SDKCallbackListener<T>() {
            @Override
            public void callback(int code, T data) {
                // A LoginResult prints its state message and login data, and an SDKResult its
                // state message and result. Anything else goes through String.valueOf, so null
                // data prints "null".
                String result = data instanceof LoginResult
                        ? ((LoginResult) data).get_stateMessage() + " " + ((LoginResult) data).get_loginData()
                        : data instanceof SDKResult ? ((SDKResult) data).get_stateMsg() + " " + ((SDKResult) data).get_result() : String.valueOf(data);
                System.out.println(call + ": " + code + " " + result);
                // Added after printing, so by the time await sees the larger size, this call's
                // line is already out.
                answered.add(call);
            }
        };
    }

    private void await() {
        int before = answered.size();
        // Idles the main looper every 10 ms and gives up silently after about 10 seconds. The next
        // step then runs even if no answer came.
        MainThread.runUntil(() -> answered.size() > before, 10000);
    }
}
