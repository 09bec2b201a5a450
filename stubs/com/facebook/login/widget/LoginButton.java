// Stand-in for the Facebook SDK's login button: a click starts the sign-in activity for result; the
// activity hands the result to the CallbackManager, which tells the registered callback.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private String[] permissions = new String[0];

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text here stays the same while a user is signed in, unlike the SDK's button, which
        // then reads "Log out" and offers a sign-out on click.
        setText("Log in with Facebook");
        setOnClickListener(view -> {
            Context activity = getContext();
            while (!(activity instanceof Activity)) {
                activity = ((ContextWrapper) activity).getBaseContext();
            }
            ((Activity) activity).startActivityForResult(new Intent(LOGIN_ACTION)
                    .putExtra(EXTRA_PERMISSIONS, permissions), CallbackManagerImpl.LOGIN_REQUEST_CODE);
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerLoginCallback(callback);
    }
}
