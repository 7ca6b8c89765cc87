/*
 * Runs a landscape sign-in screen with three panels (account login, registration, and binding the
 * current guest identity to an account), and signs the player in through the QuaneDexSDK singleton
 * by account, by guest device id or by a Facebook profile. On start it reads the USER_INFO
 * preferences to restore the last login type, the remembered user name and password and a guest
 * login counter, and it may schedule an automatic account or guest sign-in on a Timer. Each button
 * listener checks its input, shows a progress dialog, disables the affected fields and calls one
 * of login, guestLogin, register, bindUser or facebookLogin. The SDK callback then either writes
 * the outcome to preferences, passes the result to the SDK's login listener and finishes the
 * activity, or shows a message and re-enables the fields. The progressDialog, timer and credential
 * fields are shared by all of these paths, and each new request replaces the progressDialog
 * reference.
 */
package com.quanedex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.quanedex.sdk.utils.BaseUtils;
import com.quanedex.sdk.utils.CustomDialog;
import com.quanedex.sdk.utils.DesUtils;
import com.quanedex.sdk.utils.DeviceUuidFactory;
import com.quanedex.sdk.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every layout, view id and string is resolved by name at run time through
 * BaseUtils.getResourceId. A resource renamed in the XML therefore needs the matching string
 * literal changed here, or the lookup will not find it.
 */
public class LoginActivity extends Activity {

    private EditText edtLoginUserName;
    private EditText edtLoginPassword;
    private Button btnLogin;
    private Button btnFacebookLogin;
    private Button btnGuestLogin;
    private Button btnGoToRegister;
    private Button btnBindUser;
    private ProgressDialog progressDialog;
    private CheckBox chkLoginRemember;
    private CheckBox chkLoginAutoLogin;

    /**
     * Boxed copy of the isSavedUser preference. It is read in onCreate and refreshed from the
     * checkbox whenever the remember box is clicked.
     */
    private Boolean blnLoginRemember;
    /**
     * Boxed copy of the isAutoLogin preference. onCreate only starts an automatic account sign-in
     * when this is true and no logout extra was passed.
     */
    private Boolean blnLoginAutoLogin;
    /**
     * Private USER_INFO preferences. Keys used here are loginType, isSavedUser, isAutoLogin,
     * userName, password (stored in encrypted form), guestId, loginCount and access_token.
     */
    protected SharedPreferences sharedData;
    /**
     * Static and replaced on every Facebook login attempt. onActivityResult forwards results to
     * whichever manager was created last, so it must be set before the Facebook login screen
     * returns.
     */
    private  static CallbackManager callbackmanager;
    /**
     * Only one timer is kept. Every path that schedules a new one cancels the old one first, and
     * login, guestLogin and bindUser cancel it and set it to null in their finally blocks.
     */
    private Timer timer;
    private TimerTask autoLoginTask;
    /**
     * After onCreate this holds the remembered user name. loginListener overwrites it with the
     * typed name, and the login success branch saves whatever value it holds at that moment.
     */
    private String txtLoginUserName;
    /**
     * Holds the plain password. In onCreate the stored value is decrypted into it, and a
     * successful login encrypts it again before writing it back to preferences.
     */
    private String txtLoginPassword;
    /**
     * Taken from the guestId preference, or from the device UUID when none is stored. This class
     * reads it but never writes it back, so the device UUID is what identifies the guest on both
     * guest login and guest binding.
     */
    private String guestId;
    /**
     * Last successful login method, read from preferences: 0 for an account (login, register or
     * bind), 1 for guest, 2 for Facebook, and -1 when nothing has been stored yet.
     */
    private int loginType;
    /**
     * Set from the logout extra of the launching intent. It stops both the account and the guest
     * automatic sign-in in onCreate.
     */
    private Boolean blnLogout=false;
    /**
     * Interval for the guest bind prompt. The default of 5 is replaced by QuaneDexSDK's guest bind
     * count before it is used in onCreate.
     */
    private int mDefaultGuestBindCount=5;
    /**
     * Number of successful guest logins, read once in onCreate. guestLogin stores this value plus
     * one, so each launch counts at most one login.
     */
    private int loginCount;
    DeviceUuidFactory uuid;
    DesUtils des;

    /**
     * Only one of these three panels is meant to be visible at a time. The navigation listeners
     * and the bind dialog set one to VISIBLE and the other two to GONE.
     */
    LinearLayout loginSection;
    LinearLayout bindSection;
    LinearLayout regSection;

    private Button btnRegister;
    private Button btnGoBackLogin;
    private Button btnGoBackLogin2;
    private EditText edtRegUserName;
    private EditText edtRegPassword;
    private EditText edtRegConfirmPassword;

    private EditText edtBindUserName;
    private EditText edtBindPassword;
    private EditText edtBindEmail;

    private String txtRegUserName;
    private String txtRegPassword;
    private String txtRegConfirmPassword;

    private String txtBindUserName;
    private String txtBindPassword;
    private String txtBindEmail;

    /**
     * Sets up the window and views, restores the saved session and, depending on the stored login
     * type and the logout extra, either pre-fills the form, starts an account auto-login, shows
     * the guest bind prompt, or starts a guest auto-login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises the Facebook SDK before any Facebook class is used. facebookLogin relies on
        // this having run.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Must come before setContentView. requestWindowFeature throws if it is called after
        // content has been set, and initView calls it.
        initView();
        setContentView(BaseUtils.getResourceId(getApplication().getApplicationContext(),"quanedex_activity_login","layout"));

        // The view lookups only succeed once the layout has been inflated, so this call has to
        // follow setContentView.
        findViewsById();
        setEventListener();
        com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        uuid = new DeviceUuidFactory(getApplicationContext());
        // The same instance both decrypts the stored password here and encrypts it again in the
        // login, register and bind success paths, so both directions use the same key.
        des=new DesUtils("QuaneDexSDK");
        sharedData=getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);

        // With the default of -1 neither the account branch nor the guest branch below runs, so a
        // first launch just shows the empty login panel.
        loginType=sharedData.getInt("loginType",-1);
        blnLoginRemember=sharedData.getBoolean("isSavedUser",false);
        blnLoginAutoLogin = sharedData.getBoolean("isAutoLogin",false);
        txtLoginUserName = sharedData.getString("userName","").trim();
        txtLoginPassword = sharedData.getString("password","").trim();
        // Falls back to the device UUID string when no guestId is stored. trim() only strips any
        // surrounding whitespace.
        guestId= sharedData.getString("guestId",uuid.getDeviceUuid().toString()).trim();
        loginCount=sharedData.getInt("loginCount",0);
        // Only a non-empty stored password is decrypted. If decrypt throws, the exception is
        // printed and txtLoginPassword keeps the stored text unchanged.
        if (!BaseUtils.isNullOrEmpty(txtLoginPassword))
        {
            try {
                txtLoginPassword = des.decrypt(txtLoginPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When offline, only a toast appears. No automatic sign-in is attempted and the form stays
        // usable.
        if (!BaseUtils.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getApplicationContext(),getString(BaseUtils.getResourceId(getApplicationContext(),"error_no_internet_connection","string")),Toast.LENGTH_LONG).show();
        } else {
            // The extras bundle may be absent. In that case blnLogout keeps its false default.
            Bundle b = getIntent().getExtras();
            if(b != null)
                blnLogout = b.getBoolean("logout");
            //user login
            if (loginType == 0) {
                // The form is pre-filled only if the remember flag is set and both a user name and
                // a password are stored. Otherwise the account branch does nothing.
                if (blnLoginRemember && !BaseUtils.isNullOrEmpty(txtLoginUserName) && !BaseUtils.isNullOrEmpty(txtLoginPassword)) {
                    try
                    {
                        //Load user info
                        chkLoginRemember.setChecked(true);
                        edtLoginUserName.setText(txtLoginUserName);
                        edtLoginPassword.setText(txtLoginPassword);

                        //If user logout
                        if (blnLogout) {
                            // After a logout the credentials stay filled in, but auto-login is
                            // switched off both on screen and in preferences, so the next launch
                            // will not sign in on its own.
                            chkLoginAutoLogin.setChecked(false);

                            //Set auto login flag to false
                            SharedPreferences.Editor edit = sharedData.edit();
                            edit.putBoolean("isAutoLogin", false);
                            // commit() writes synchronously, so the flag is on disk before the
                            // activity goes on.
                            edit.commit();
                        }
                        //if auto login is on
                        else if (blnLoginAutoLogin) {
                            // Automatic account sign-in: a progress dialog is shown, the form is
                            // locked, and one login attempt is scheduled on a background timer.
                            chkLoginAutoLogin.setChecked(true);
                            if (BaseUtils.isNetworkAvailable(getBaseContext())) {
                                // Drops any earlier timer so that two scheduled sign-ins cannot
                                // overlap.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                //Show login progress bar
                                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Panel);
                                // A non-cancelable dialog that cannot be closed by an outside
                                // touch, so the user cannot dismiss it while the request runs.
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                progressDialog.setMessage(getString(BaseUtils.getResourceId(getApplicationContext(), "msg_sigining", "string")));
                                progressDialog.setProgress(0);
                                progressDialog.setMax(100);
                                progressDialog.show();
                                // Consumes the first press of the search key so it cannot act on
                                // the dialog. Every other key, and repeated search presses, go to
                                // the default handling.
                                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode,
                                                         KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_SEARCH	&& event.getRepeatCount() == 0) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });

                                //disable login and register section
                                disableLoginSection(true);
                                disableRegisterSection(true);

                                timer = new Timer();
                                // The task runs on the Timer's own thread, not the main thread,
                                // and signs in with the remembered credentials restored above.
                                autoLoginTask = new TimerTask () {
                                    @Override
                                    public void run () {
                                        LoginParams loginInfo = new LoginParams();
                                        loginInfo.set_userName(txtLoginUserName);
                                        loginInfo.set_password(txtLoginPassword);
                                        // login() cancels the timer and sets it to null in its
                                        // finally block. The repeating schedule therefore makes
                                        // only the first attempt.
                                        login(loginInfo);

                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }
                                };
                                // First run after 1000 ms, then every 3000 ms for as long as the
                                // timer has not been cancelled.
                                timer.schedule(autoLoginTask, 1000, 3000); // 3 second intervals
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //guest login
            else if(loginType==1 && !blnLogout)
            {
                Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "loginCount: " + Integer.toString(loginCount));
                // The SDK's value replaces the default of 5 before the check below.
                mDefaultGuestBindCount = QuaneDexSDK.getInstance().getGuestBindCount();
                // The bind prompt appears on every multiple of the interval. With an interval of 5
                // it appears at loginCount 5, 10, 15 and so on; counts 0 to 4, 6 to 9 and 11 go
                // straight to guest auto-login.
                if ((loginCount>=mDefaultGuestBindCount) && (loginCount % mDefaultGuestBindCount == 0))
                {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    // Not cancelable, so the user has to choose one of the two buttons.
                    builder.setCancelable(false);
                    builder.setMessage(BaseUtils.getResourceId(getApplicationContext(), "lbl_bind_message", "string"));
                    builder.setTitle(BaseUtils.getResourceId(getApplicationContext(), "lbl_bind_title", "string"));
                    // Positive choice: the bind panel replaces the login and registration panels,
                    // and no request is sent until bindUserListener runs.
                    builder.setPositiveButton(BaseUtils.getResourceId(getApplicationContext(), "lbl_bind_positivebutton", "string"),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    regSection.setVisibility(View.GONE);
                                    loginSection.setVisibility(View.GONE);
                                    bindSection.setVisibility(View.VISIBLE);
                                }
                            });

                    // Negative choice: the guest sign-in runs at once on the main thread, with the
                    // same progress dialog and locking as the timed path.
                    builder.setNegativeButton(BaseUtils.getResourceId(getApplicationContext(), "lbl_bind_negativebutton", "string"),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    progressDialog = new ProgressDialog(LoginActivity.this, android.R.style.Theme_DeviceDefault_Panel);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    progressDialog.setMessage(getString(BaseUtils.getResourceId(getApplicationContext(), "msg_sigining", "string")));
                                    progressDialog.setProgress(0);
                                    progressDialog.setMax(100);
                                    progressDialog.show();
                                    disableLoginSection(true);
                                    disableRegisterSection(true);
                                    GuestParams guestLoginInfo = new GuestParams();
                                    guestLoginInfo.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
                                    guestLoginInfo.set_uniqueId(guestId);

                                    guestLogin(guestLoginInfo);
                                }


                            });

                    builder.create().show();

                } else {
                    // Guest auto-login: the same dialog and locking as the account auto-login,
                    // with a guest request scheduled one second later.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    //Show login progress bar
                    progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Panel);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setMessage(getString(BaseUtils.getResourceId(getApplicationContext(), "msg_sigining", "string")));
                    progressDialog.setProgress(0);
                    progressDialog.setMax(100);
                    progressDialog.show();

                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_SEARCH	&& event.getRepeatCount() == 0) {
                                return true;
                            }
                            return false;
                        }
                    });

                    //disable login and register section
                    disableLoginSection(true);
                    disableRegisterSection(true);
                    // Guest auto-login uses the same 1000 ms delay and 3000 ms period.
                    // guestLogin's finally block cancels the timer after the first run.
                    timer = new Timer();
                    autoLoginTask = new TimerTask() {
                        @Override
                        public void run() {
                            GuestParams guestLoginInfo = new GuestParams();
                            guestLoginInfo.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
                            guestLoginInfo.set_uniqueId(guestId);

                            guestLogin(guestLoginInfo);
                        }
                    };
                    timer.schedule(autoLoginTask, 1000, 3000); // 3 second intervals
                }

            }
        }

    }

    /**
     * Passing true disables the login panel and false enables it. Text fields and checkboxes are
     * switched with setEnabled, and buttons with setClickable.
     */
    private void disableLoginSection(boolean blnParam) {

        if (blnParam)
        {
            edtLoginUserName.setEnabled(false);
            edtLoginPassword.setEnabled(false);
            chkLoginRemember.setEnabled(false);
            chkLoginAutoLogin.setEnabled(false);
            btnLogin.setClickable(false);
            btnFacebookLogin.setClickable(false);
            btnGoToRegister.setClickable(false);
        }
        else
        {
            edtLoginUserName.setEnabled(true);
            edtLoginPassword.setEnabled(true);
            chkLoginRemember.setEnabled(true);
            chkLoginAutoLogin.setEnabled(true);
            btnFacebookLogin.setClickable(true);
            btnLogin.setClickable(true);
            btnGoToRegister.setClickable(true);
        }
    }

    /**
     * Passing true locks the registration fields and the submit button, and false unlocks them,
     * using the same setEnabled and setClickable split.
     */
    private void disableRegisterSection(boolean blnParam) {

        if (blnParam)
        {
            edtRegUserName.setEnabled(false);
            edtRegPassword.setEnabled(false);
            edtRegConfirmPassword.setEnabled(false);
            btnRegister.setClickable(false);
        }
        else
        {
            edtRegUserName.setEnabled(true);
            edtRegPassword.setEnabled(true);
            edtRegConfirmPassword.setEnabled(true);
            btnRegister.setClickable(true);
        }
    }

    /**
     * Passing true locks the bind panel and false unlocks it. Only bindUser's failure paths call
     * it with false.
     */
    private void disableBindSection(boolean blnParam) {

        if (blnParam)
        {
            edtBindUserName.setEnabled(false);
            edtBindPassword.setEnabled(false);
            edtBindEmail.setEnabled(false);
            btnBindUser.setClickable(false);
        }
        else
        {
            edtBindUserName.setEnabled(true);
            edtBindPassword.setEnabled(true);
            edtBindEmail.setEnabled(true);
            btnBindUser.setClickable(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before setContentView. It removes the title bar, goes fullscreen below Jelly Bean,
     * and fixes the screen to landscape using the sensor to choose between the two landscape
     * directions.
     */
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag is only set on versions older than Jelly Bean.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Binds every view field and hides the registration and bind panels, so the screen starts with
     * only the login panel showing.
     */
    private void  findViewsById() {
        edtLoginUserName = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_username", "id"));
        edtLoginPassword = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_password", "id"));
        btnLogin = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_login", "id"));
        btnFacebookLogin = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_facebook_login", "id"));
        btnGuestLogin = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_guest_login", "id"));
        btnGoToRegister = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_register", "id"));
        chkLoginRemember = findViewById(BaseUtils.getResourceId(getApplicationContext(), "chk_remember", "id"));
        chkLoginAutoLogin = findViewById(BaseUtils.getResourceId(getApplicationContext(), "chk_autologin", "id"));
        // find the login layout
        loginSection = findViewById(BaseUtils.getResourceId(getApplicationContext(), "layout_login_section", "id"));
        // Both back buttons are attached to the same listener in setEventListener, one on the
        // registration panel and one on the bind panel.
        btnGoBackLogin = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_goback_login", "id"));
        btnGoBackLogin2 = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_goback_login2", "id"));
        //Register form
        edtRegUserName = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_reg_username", "id"));
        edtRegPassword = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_reg_password", "id"));
        edtRegConfirmPassword = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_reg_confirmed_password", "id"));
        btnRegister = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_register_submit", "id"));
        //find the register layout
        regSection = findViewById(BaseUtils.getResourceId(getApplicationContext(), "layout_register_section", "id"));
        // Hidden here so that only the login panel is visible when the activity first shows.
        regSection.setVisibility(View.GONE);
        //find the bind layout
        bindSection = findViewById(BaseUtils.getResourceId(getApplicationContext(), "layout_binduser_section", "id"));
        bindSection.setVisibility(View.GONE);

        edtBindUserName = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_bind_username", "id"));
        edtBindPassword = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_bind_password", "id"));
        edtBindEmail = findViewById(BaseUtils.getResourceId(getApplicationContext(), "txt_bind_email", "id"));
        btnBindUser = findViewById(BaseUtils.getResourceId(getApplicationContext(), "btn_bind_submit", "id"));
    }

    /**
     * The listener fields are instance initialisers, so they already exist when onCreate calls
     * this. Moving this call earlier than findViewsById would dereference null buttons.
     */
    private void setEventListener() {
        //Login form
        btnLogin.setOnClickListener(loginListener);
        btnGuestLogin.setOnClickListener(guestLoginListener);
        btnGoToRegister.setOnClickListener(goToRegisterListener);
        btnGoBackLogin.setOnClickListener(goBackLoginListener);
        btnGoBackLogin2.setOnClickListener(goBackLoginListener);
        chkLoginRemember.setOnClickListener(rememberListener);
        chkLoginAutoLogin.setOnClickListener(autoLoginListener);
        btnFacebookLogin.setOnClickListener(facebookLoginListener);
        //Register form
        btnRegister.setOnClickListener(registerListener);
        //Bind User form
        btnBindUser.setOnClickListener(bindUserListener);
    }

    /**
     * Checks run in this order: empty fields, password mismatch, user name length, then password
     * length. Both lengths must be 6 to 20 characters after trimming, and only the first failing
     * check produces a toast.
     */
    private View.OnClickListener registerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            txtRegUserName = edtRegUserName.getText().toString().trim();
            txtRegPassword = edtRegPassword.getText().toString().trim();
            txtRegConfirmPassword = edtRegConfirmPassword.getText().toString().trim();

            // All three values are trimmed first, so input made only of spaces counts as empty.
            if (BaseUtils.isNullOrEmpty(txtRegUserName) || BaseUtils.isNullOrEmpty(txtRegPassword) || BaseUtils.isNullOrEmpty(txtRegConfirmPassword)) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_username_pwd", "string")), Toast.LENGTH_SHORT).show();
                return;
            }
            // The comparison is exact and case-sensitive. For example, "secret1" and "Secret1" are
            // rejected as different.
            if (!txtRegPassword.equals(txtRegConfirmPassword)) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_password_notmatch", "string")), Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, "abcde" (5 characters) fails here and "abcdef" (6 characters) passes.
            // The same bounds are used for login and binding.
            if (txtRegUserName.length() < 6) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_username_less6", "string")), Toast.LENGTH_SHORT).show();
                return;
            } else if (txtRegUserName.length() > 20) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_username_more20", "string")), Toast.LENGTH_SHORT).show();
                return;
            } else if (txtRegPassword.length() < 6) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_password_less6", "string")), Toast.LENGTH_SHORT).show();
                return;
            }
            else if (txtRegPassword.length() > 20) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_password_more20", "string")), Toast.LENGTH_SHORT).show();
                return;
             }
            // Offline submissions stop here with a toast. Nothing is locked and no dialog is
            // shown.
            if (!BaseUtils.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_internet_connection", "string")), Toast.LENGTH_LONG).show();
            } else {
                progressDialog = new ProgressDialog(LoginActivity.this, android.R.style.Theme_DeviceDefault_Panel);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage("Registering...");
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
                progressDialog.show();

                // Only the registration panel is locked. The register failure paths unlock it
                // again, together with the login panel.
                disableRegisterSection(true);
                //Register
                RegisterParams registerInfo = new RegisterParams();
                registerInfo.set_userName(txtRegUserName);
                registerInfo.set_password(txtRegPassword);
                register(registerInfo);
            }
        }
    };

    /**
     * Same user name and password rules as registration, without a confirmation field. The email
     * must be present, pass BaseUtils.isValidEmail and be at most 50 characters, checked in that
     * order.
     */
    private View.OnClickListener bindUserListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            txtBindUserName = edtBindUserName.getText().toString().trim();
            txtBindPassword = edtBindPassword.getText().toString().trim();
            txtBindEmail = edtBindEmail.getText().toString().trim();

            if (BaseUtils.isNullOrEmpty(txtBindUserName) || BaseUtils.isNullOrEmpty(txtBindPassword)) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_username_pwd", "string")), Toast.LENGTH_SHORT).show();
                return;
            }

            if (txtBindUserName.length() < 6) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_username_less6", "string")), Toast.LENGTH_SHORT).show();
                return;
            } else if (txtBindUserName.length() > 20) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_username_more20", "string")), Toast.LENGTH_SHORT).show();
                return;
            } else if (txtBindPassword.length() < 6) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_password_less6", "string")), Toast.LENGTH_SHORT).show();
                return;
            }
            else if (txtBindPassword.length() > 20) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_password_more20", "string")), Toast.LENGTH_SHORT).show();
                return;
            }
            else if(txtBindEmail.isEmpty()){
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_bind_no_emailaddress", "string")), Toast.LENGTH_SHORT).show();
                return;
            }
            else  if(!BaseUtils.isValidEmail(txtBindEmail)) //Validate Email
            {
                Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "error_invalid_email", "string")), Toast.LENGTH_SHORT).show();
                return;
            }
            else if (txtBindEmail.length() > 50) {
                    Toast.makeText(getApplicationContext(), BaseUtils.getResourceId(getApplicationContext(), "msg_email_length_invalid", "string"), Toast.LENGTH_LONG).show();
                    return;
            }

            if (!BaseUtils.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_internet_connection", "string")), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = new ProgressDialog(LoginActivity.this, android.R.style.Theme_DeviceDefault_Panel);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(getString(BaseUtils.getResourceId(getApplicationContext(), "msg_sigining", "string")));
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
                progressDialog.show();

                // Only the bind panel is locked. The bind failure paths unlock it together with
                // the login and registration panels.
                disableBindSection(true);
                //Bind guest to user
                BindUserParams bindUserInfo = new BindUserParams();
                bindUserInfo.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
                // The guest identity being bound is the same guestId that guest login sends, so it
                // links that device's guest account to the new name and password.
                bindUserInfo.set_uniqueId(guestId);
                bindUserInfo.set_userName(txtBindUserName);
                bindUserInfo.set_password(txtBindPassword);
                bindUserInfo.set_email(txtBindEmail);
                bindUser(bindUserInfo);
            }
        }
    };


    /**
     * Locks both panels before starting the Facebook flow. onActivityResult unlocks them when the
     * Facebook screen returns.
     */
    private View.OnClickListener facebookLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (BaseUtils.isNetworkAvailable(getBaseContext())) {
                disableLoginSection(true);
                disableRegisterSection(true);
                facebookLogin();
            } else {
                Toast.makeText(getApplicationContext(),getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_internet_connection", "string")),Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Unchecking "remember" also turns off auto-login, clears the password field and wipes the
     * stored password and both flags at once. Checking it does nothing here; the credentials are
     * saved only after the next successful login.
     */
    private View.OnClickListener rememberListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            blnLoginRemember = chkLoginRemember.isChecked();
            if (!blnLoginRemember) {
                chkLoginRemember.setChecked(false);
                chkLoginAutoLogin.setChecked(false);
                // The password field is cleared so that a later login attempt needs the password
                // typed again.
                edtLoginPassword.setText("");

                SharedPreferences.Editor edit = sharedData.edit();
                edit.putBoolean("isSavedUser", false);
                edit.putBoolean("isAutoLogin", false);
                edit.putString("password","");
                edit.commit();
            }
        }
    };

    /**
     * Turning auto-login on also ticks "remember" and saves both flags at once, because an
     * automatic sign-in needs remembered credentials. Turning it off clears only the auto-login
     * flag.
     */
    private View.OnClickListener autoLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            blnLoginAutoLogin = chkLoginAutoLogin.isChecked();
            //turn off auto login
            if (!blnLoginAutoLogin) {
                chkLoginAutoLogin.setChecked(false);
                SharedPreferences.Editor edit = sharedData.edit();
                edit.putBoolean("isAutoLogin",false);
                edit.commit();
            }
            //turn on save user infomation
            else {
                // Both boxes are set explicitly so that the screen matches the preferences written
                // just below.
                chkLoginRemember.setChecked(true);
                chkLoginAutoLogin.setChecked(true);
                SharedPreferences.Editor edit = sharedData.edit();
                edit.putBoolean("isSavedUser",true);
                edit.putBoolean("isAutoLogin",true);
                edit.commit();
            }
        }
    };

    /**
     * Shows only the registration panel. The panel fields keep whatever the user typed before.
     */
    private View.OnClickListener goToRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           loginSection.setVisibility(View.GONE);
            bindSection.setVisibility(View.GONE);
            regSection.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Shared by the back buttons on the registration and bind panels. It restores the login panel
     * and hides the other two.
     */
    private View.OnClickListener goBackLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            regSection.setVisibility(View.GONE);
            bindSection.setVisibility(View.GONE);
            loginSection.setVisibility(View.VISIBLE);
        }

    };

    /**
     * A manual guest sign-in: no input to check, only the network, and then the same dialog,
     * locking and request as the timed guest path.
     */
    private View.OnClickListener guestLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!BaseUtils.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_internet_connection", "string")), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = new ProgressDialog(LoginActivity.this, android.R.style.Theme_DeviceDefault_Panel);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(getString(BaseUtils.getResourceId(getApplicationContext(), "msg_sigining", "string")));
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
                progressDialog.show();

                disableLoginSection(true);
                disableRegisterSection(true);
                GuestParams guestLoginInfo = new GuestParams();
                guestLoginInfo.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
                guestLoginInfo.set_uniqueId(guestId);

                guestLogin(guestLoginInfo);
            }
        }
    };

    /**
     * Reads the typed credentials into the shared fields that the login callback saves later.
     * Checks run in this order: empty, name length, password length, each 6 to 20 characters after
     * trimming.
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            txtLoginUserName = edtLoginUserName.getText().toString().trim();
            txtLoginPassword = edtLoginPassword.getText().toString().trim();

            if (BaseUtils.isNullOrEmpty(txtLoginUserName) || BaseUtils.isNullOrEmpty(txtLoginPassword)) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_username_pwd", "string")), Toast.LENGTH_SHORT).show();
                return;
            }

            if (txtLoginUserName.length() < 6) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_username_less6", "string")), Toast.LENGTH_SHORT).show();
                return;
            } else if (txtLoginUserName.length() > 20) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_username_more20", "string")), Toast.LENGTH_SHORT).show();
                return;
            } else if (txtLoginPassword.length() < 6) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_password_less6", "string")), Toast.LENGTH_SHORT).show();
                return;
            } else if (txtLoginPassword.length() > 20) {
                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "error_password_more20", "string")), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!BaseUtils.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_internet_connection", "string")), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = new ProgressDialog(LoginActivity.this, android.R.style.Theme_DeviceDefault_Panel);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(getString(BaseUtils.getResourceId(getApplicationContext(), "msg_sigining", "string")));
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
                progressDialog.show();

                // Only the login panel is locked here. The failure paths in login() unlock both
                // panels.
                disableLoginSection(true);

                //Login
                LoginParams loginInfo = new LoginParams();
                loginInfo.set_userName(txtLoginUserName);
                loginInfo.set_password(txtLoginPassword);
                login(loginInfo);
            }
        }
    };

    /**
     * Sends a guest login for the stored guestId. Code 1001 saves loginType 1 and the incremented
     * counter, then hands off and finishes; 1002 and 1003 show the server's message or a fallback
     * and unlock the panels. The timer is cancelled in every case.
     */
    private void guestLogin(GuestParams loginInfo) {
        try {
            QuaneDexSDK.getInstance().guestLogin(this, loginInfo, new SDKCallbackListener<LoginResult>() {
                @Override
                public void callback(int code, final LoginResult loginResult) {
                    switch (code) {
                        case 1001:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            // For example, with loginCount read as 4 at start-up, this stores 5,
                            // so the next launch with an interval of 5 shows the bind prompt.
                            SharedPreferences.Editor edit = sharedData.edit();
                            edit.putInt("loginType", 1);
                            edit.putInt("loginCount", loginCount+1);
                            edit.commit();

                            // When the result reports a refund, a long warning toast replaces the
                            // usual short success toast.
                            if (loginResult.get_refund())
                                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_refund_warning", "string")), Toast.LENGTH_LONG).show();//warning
                            else
                                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_login_successful", "string")), Toast.LENGTH_SHORT).show();

                            // The result reaches the SDK's listener before finish(), while the
                            // activity context is still valid for showCommunity.
                            onCompleteLogin(code, loginResult);
                            finish();
                            break;
                        case 1002:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            onResponseMessage(loginResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_login_failure", "string")));

                            // The re-enable is posted to the main thread, so it also works if the
                            // callback runs on another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disableLoginSection(false);
                                    disableRegisterSection(false);
                                }
                            });
                            break;
                        case 1003:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            onResponseMessage(loginResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_server_error", "string")));

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disableLoginSection(false);
                                    disableRegisterSection(false);
                                }
                            });
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableLoginSection(false);
                    disableRegisterSection(false);
                }
            });
        } finally {
            // Runs after the request has been handed to the SDK as well as after a thrown
            // exception. Any pending automatic retry is stopped whichever way the call ends.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Binds the guest identity to a new account. On 1001 it saves the account as the remembered,
     * auto-login user with loginType 0 and then signs in with those credentials through login().
     * On 1002 and 1003 it shows a message and unlocks all three panels.
     */
    private void bindUser(final BindUserParams bindUserInfo) {
        try {
            QuaneDexSDK.getInstance().bindGuestUser(this, bindUserInfo, new SDKCallbackListener<BindUserResult>(){
                @Override
                public void callback(int code, BindUserResult bindUserResult) {
                    // Catches exceptions thrown by des.encrypt, among others. If one is thrown,
                    // the remaining success steps, including the follow-up login, are skipped.
                    try {
                        switch (code){
                            case 1001:
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                //Save login information

                                QuaneDexSDK.getInstance().setUserName(bindUserInfo.get_userName());
                                QuaneDexSDK.getInstance().setPassword(bindUserInfo.get_password());
                                QuaneDexSDK.getInstance().setLoginType(0);

                                SharedPreferences.Editor edit = sharedData.edit();
                                edit.putBoolean("isSavedUser",true);
                                edit.putBoolean("isAutoLogin",true);
                                edit.putString("userName",bindUserInfo.get_userName());
                                // The password is stored encrypted, in the same form that onCreate
                                // decrypts when it restores the form.
                                edit.putString("password",des.encrypt(bindUserInfo.get_password()));
                                edit.putInt("loginType",0);
                                edit.commit();
                                //Login by user
                                LoginParams loginInfo = new LoginParams();
                                loginInfo.set_userName(bindUserInfo.get_userName());
                                loginInfo.set_password(bindUserInfo.get_password());
                                // A second request: its own callback then decides, from the
                                // checkboxes, whether to save credentials again, and finishes the
                                // activity on success.
                                login(loginInfo);

                                // Shown after the follow-up login has been started. The server's
                                // message is used if it has one, otherwise the fallback string.
                                onResponseMessage(bindUserResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_binduser_successful", "string")));
                                break;
                            case 1002:
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                onResponseMessage(bindUserResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_binduser_failure", "string")));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        disableLoginSection(false);
                                        disableRegisterSection(false);
                                        disableBindSection(false);
                                    }
                                });
                                break;
                            case 1003:
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                onResponseMessage(bindUserResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_server_error", "string")));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        disableLoginSection(false);
                                        disableRegisterSection(false);
                                        disableBindSection(false);
                                    }
                                });
                                break;
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            // The same cleanup as in guestLogin, except that the bind panel is not unlocked on
            // this path.
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableLoginSection(false);
                    disableRegisterSection(false);
                }
            });
        } finally {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Sends an account login. On 1001 it saves credentials according to the checkboxes, sets
     * loginType 0, hands off and finishes. On 1002 and 1003 it shows a message and unlocks the
     * login and registration panels. The timer is cancelled in every case.
     */
    private void login(LoginParams loginInfo) {
        try {
            QuaneDexSDK.getInstance().login(this, loginInfo, new SDKCallbackListener<LoginResult>() {
                @Override
                public void callback(int code, final LoginResult loginResult) {
                    switch (code) {
                        case 1001:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            //Save login information
                            if (chkLoginAutoLogin.isChecked()) {
                                try {
                                    SharedPreferences.Editor edit = sharedData.edit();
                                    edit.putBoolean("isSavedUser", true);
                                    edit.putBoolean("isAutoLogin", true);
                                    edit.putString("userName", txtLoginUserName);
                                    // If encryption throws, the whole edit is skipped and only
                                    // loginType 0 below is written.
                                    edit.putString("password", des.encrypt(txtLoginPassword));
                                    edit.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (chkLoginRemember.isChecked()) {
                                try {
                                    SharedPreferences.Editor edit = sharedData.edit();
                                    edit.putBoolean("isSavedUser", true);
                                    edit.putBoolean("isAutoLogin", false);
                                    edit.putString("userName", txtLoginUserName);
                                    edit.putString("password", des.encrypt(txtLoginPassword));
                                    edit.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Written on every successful login whatever the checkboxes say, so
                            // the next launch takes the account branch in onCreate.
                            SharedPreferences.Editor edit = sharedData.edit();
                            edit.putInt("loginType",0);
                            edit.commit();
                            // Same refund check as in guestLogin: a warning replaces the success
                            // toast.
                            if (loginResult.get_refund())
                                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_refund_warning", "string")), Toast.LENGTH_LONG).show();//warning
                            else
                                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_login_successful", "string")), Toast.LENGTH_SHORT).show();
                            onCompleteLogin(code, loginResult);
                            finish();
                            break;
                        case 1002:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            onResponseMessage(loginResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_login_failure", "string")));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disableLoginSection(false);
                                    disableRegisterSection(false);
                                }
                            });
                            break;
                        case 1003:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            onResponseMessage(loginResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_server_error", "string")));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disableLoginSection(false);
                                    disableRegisterSection(false);
                                }
                            });
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableLoginSection(false);
                    disableRegisterSection(false);
                }
            });
        } finally {
            // Ensures an automatic sign-in started by the timer does not repeat, whatever the
            // outcome.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Starts the Facebook login screen, then on success fetches the user's profile, copies its
     * non-empty fields into LoginFacebookParams and sends them to the SDK. Results arrive through
     * onActivityResult, which passes them on to the callback manager created here.
     */
    private void facebookLogin() {
        callbackmanager = CallbackManager.Factory.create();
        // The read permissions requested from Facebook. Profile fields such as email are only
        // returned if the user grants the matching permission.
        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        // Registering after the login screen is launched still works, because the result is only
        // delivered later, through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                // A Graph API request for the signed-in user, using the access token from the
                // successful login.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object,GraphResponse response) {

                                JSONObject graphObj = response.getJSONObject();
                                // On a failed profile request only a failure toast is shown. No
                                // SDK call is made.
                                if (graphObj == null) { // the profile request failed
                                    onResponseMessage(null, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_login_failure", "string")));
                                    return;
                                }
                                final LoginFacebookParams facebookUser = new LoginFacebookParams();
                                try {
                                    // The id is required: getString throws JSONException when it
                                    // is missing, and the catch below then ends the attempt
                                    // without a message.
                                    String userId=graphObj.getString("id");
                                    // optString returns an empty string for a missing field, which
                                    // is why each value below is only set when it is not empty.
                                    String fullName=graphObj.optString("name");
                                    String firstName=graphObj.optString("first_name");
                                    String lastName=graphObj.optString("last_name");
                                    String email=graphObj.optString("email");
                                    String timezone=graphObj.optString("timezone");
                                    String locale=graphObj.optString("locale");
                                    String link=graphObj.optString("link");
                                    String verified=graphObj.optString("verified");
                                    String gender=graphObj.optString("gender");
                                    String updateTime=graphObj.optString("updated_time");
                                    String accessToken=loginResult.getAccessToken().getToken();
                                    String businessToken=graphObj.optString("token_for_business");

                                    facebookUser.set_facebookId(userId);
                                    if (!BaseUtils.isNullOrEmpty(fullName))
                                        facebookUser.set_FullName(fullName);

                                    if (!BaseUtils.isNullOrEmpty(firstName))
                                        facebookUser.set_FirstName(firstName);

                                    if (!BaseUtils.isNullOrEmpty(lastName))
                                        facebookUser.set_LastName(lastName);

                                    if (!BaseUtils.isNullOrEmpty(email))
                                        facebookUser.set_Email(email);

                                    if (!BaseUtils.isNullOrEmpty(gender))
                                        facebookUser.set_Gender(gender);

                                    if (!BaseUtils.isNullOrEmpty(link))
                                        facebookUser.set_Link(link);

                                    if (!BaseUtils.isNullOrEmpty(locale))
                                        facebookUser.set_Locale(locale);

                                    // The timezone may be fractional. The cast truncates toward
                                    // zero, so "5.5" becomes 5 and "-3.5" becomes -3. A value that
                                    // is not numeric throws NumberFormatException, which neither
                                    // catch below handles.
                                    if (!BaseUtils.isNullOrEmpty(timezone))
                                        facebookUser.set_TimeZone((int) Double.parseDouble(timezone));

                                    // parseBoolean yields true only for "true", ignoring case. Any
                                    // other non-empty text becomes false.
                                    if (!BaseUtils.isNullOrEmpty(verified))
                                        facebookUser.set_Verified(Boolean.parseBoolean(verified));

                                    if (!BaseUtils.isNullOrEmpty(updateTime))
                                        facebookUser.set_UpdatedTime(BaseUtils.getDateTime(updateTime));

                                    if (!BaseUtils.isNullOrEmpty(accessToken))
                                        facebookUser.set_accessToken(accessToken);

                                    if (!BaseUtils.isNullOrEmpty(businessToken))
                                        facebookUser.set_businessToken(businessToken);

                                    if (facebookUser != null) {
                                        QuaneDexSDK.getInstance().facebookLogin(LoginActivity.this, facebookUser,
                                                new SDKCallbackListener<LoginResult>() {
                                                    @Override
                                                    public void callback(int code, final LoginResult loginResult) {
                                                        switch (code) {
                                                            case 1001:
                                                                // loginType 2 and the token are saved, but onCreate
                                                                // has no branch for type 2, so a Facebook user is
                                                                // not signed in automatically on the next launch.
                                                                SharedPreferences.Editor edit = sharedData.edit();
                                                                edit.putInt("loginType",2);
                                                                edit.putString("access_token",facebookUser.get_accessToken());
                                                                edit.commit();
                                                                if (loginResult.get_refund())
                                                                    Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_refund_warning", "string")), Toast.LENGTH_LONG).show();//warning
                                                                else
                                                                    Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_login_successful", "string")), Toast.LENGTH_SHORT).show();
                                                                onCompleteLogin(code, loginResult);
                                                                finish();
                                                                break;
                                                            // The Facebook path never shows a progress dialog,
                                                            // so the failure branches only show a message and
                                                            // unlock the panels.
                                                            case 1002:
                                                                onResponseMessage(loginResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_login_failure", "string")));
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        disableLoginSection(false);
                                                                        disableRegisterSection(false);
                                                                    }
                                                                });
                                                                break;
                                                            case 1003:
                                                                onResponseMessage(loginResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_server_error", "string")));
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        disableLoginSection(false);
                                                                        disableRegisterSection(false);
                                                                    }
                                                                });
                                                                break;
                                                        }
                                                    }
                                                });
                                    }
                                } catch (SDKCallbackListenerNullException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // Limits the Graph response to these fields. The fields read above must be listed
                // here to be returned at all.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,first_name,last_name,gender,locale,timezone,updated_time,verified,location,link,token_for_business");
                request.setParameters(parameters);
                // Runs in the background. onCompleted above is called when the response arrives,
                // after onSuccess has returned.
                request.executeAsync();
            }

            // Cancel and error only dismiss a dialog, if one is showing. The panels were already
            // unlocked by onActivityResult.
            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onError(FacebookException error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Registers a new account. On 1001 it stores the credentials as remembered, auto-login,
     * loginType 0, then hands off and finishes. On 1002 and 1003 it shows a message and unlocks
     * the login and registration panels.
     */
    private void register(final RegisterParams registerInfo)
    {
        try {
            QuaneDexSDK.getInstance().register(this, registerInfo, new SDKCallbackListener<LoginResult>() {
                @Override
                public void callback(int code, final LoginResult registerResult){
                    switch (code) {
                        case 1001:
                            try {
                                SharedPreferences.Editor edit = sharedData.edit();
                                edit.putBoolean("isSavedUser",true);
                                edit.putBoolean("isAutoLogin",true);
                                edit.putString("userName",registerInfo.get_userName());
                                // Stored encrypted, so that onCreate can decrypt it and fill the
                                // form on the next launch.
                                edit.putString("password",des.encrypt(registerInfo.get_password()));
                                edit.putInt("loginType",0);
                                edit.commit();

                                Toast.makeText(LoginActivity.this, getString(BaseUtils.getResourceId(getApplicationContext(), "msg_register_successful", "string")), Toast.LENGTH_SHORT).show();

                                // The register result is handed to the SDK's login listener, so
                                // the caller sees a registration the same way as a login.
                                onCompleteLogin(code, registerResult);
                                finish();

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            // These statements run after the try block whether or not it threw:
                            // the dialog is dismissed and a long success toast follows the short
                            // one shown above.
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_register_successful", "string")), Toast.LENGTH_LONG).show();
                            break;
                        case 1002:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            onResponseMessage(registerResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_register_failure", "string")));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disableLoginSection(false);
                                    disableRegisterSection(false);
                                }
                            });
                            break;
                        case 1003:
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            onResponseMessage(registerResult.get_stateMessage(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_server_error", "string")));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disableLoginSection(false);
                                    disableRegisterSection(false);
                                }
                            });
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableLoginSection(false);
                    disableRegisterSection(false);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Passes the Facebook login screen's result to the callback manager, which then calls
     * onSuccess, onCancel or onError. Both panels are unlocked whatever the result was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackmanager.onActivityResult(requestCode, resultCode, data);

        //enable login and register section
        disableLoginSection(false);
        disableRegisterSection(false);
    }

    /**
     * Uses the server's message when it is not empty, otherwise the fallback. For example, a null
     * or empty message shows the fallback string, and "Account locked" is shown as it is.
     */
    private void onResponseMessage(String result, String defaultResult)
    {
        String msg=!BaseUtils.isNullOrEmpty(result) ? result:defaultResult;
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the community screen and then reports the state code and result to the listener held
     * by the SDK. Every success path calls this just before finish().
     */
    private void onCompleteLogin(int stateCode,LoginResult loginResult) {
        QuaneDexSDK.getInstance().showCommunity(this);
        QuaneDexSDK.getInstance().getLoginListener().callback(stateCode, loginResult);
    }
}
