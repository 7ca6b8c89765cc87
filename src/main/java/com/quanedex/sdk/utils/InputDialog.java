package com.quanedex.sdk.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A CustomDialog whose content is the account form: txt_dialog_username, txt_dialog_password and
 * txt_dialog_email. The positive button leaves the dialog open, so its listener can keep it open
 * on a bad field.
 */
public class InputDialog extends CustomDialog {

    public InputDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CustomDialog newDialog() {
            return new InputDialog(context);
        }

        @Override
        protected View content() {
            return LayoutInflater.from(context).inflate(BaseUtils.getResourceId(context, "quanedex_dialog_input", "layout"), null);
        }
    }
}
