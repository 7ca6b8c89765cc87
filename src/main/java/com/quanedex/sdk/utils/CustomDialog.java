/*
 * Builds dialogs from string resource ids. The Builder collects a title, a message, a cancelable
 * flag and two optional button label and listener pairs, then create() stacks the content above a
 * row of buttons. newDialog and content are the hooks a subclass overrides to change the dialog
 * class and the body view. The constructor switches the window to an overlay type when the context
 * is not an Activity.
 */
package com.quanedex.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a content and up to two buttons. A button calls its listener and leaves
 * dismissing to it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Opened from a service, the dialog has no activity window to sit on.
        if (!(context instanceof Activity)) {
            // TYPE_APPLICATION_OVERLAY needs API level 26 and the draw-over-other-apps permission.
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    public static class Builder {
        protected final Context context;
        private boolean cancelable = true;
        /**
         * String resource ids handed to setTitle and setText in create(), not literal text.
         */
        private int title, message, positiveLabel, negativeLabel;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int label, DialogInterface.OnClickListener listener) {
            positiveLabel = label;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int label, DialogInterface.OnClickListener listener) {
            negativeLabel = label;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            // newDialog is called first, so a subclass's dialog type receives the title, flag and
            // content set below.
            CustomDialog dialog = newDialog();
            dialog.setTitle(title);
            dialog.setCancelable(cancelable);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(content());
            LinearLayout buttons = new LinearLayout(context);
            // The positive button is added first, leftmost in a left-to-right layout, since the
            // row keeps LinearLayout's default horizontal orientation; a pair with a null listener
            // adds nothing.
            addButton(buttons, dialog, positiveLabel, positiveListener, DialogInterface.BUTTON_POSITIVE);
            addButton(buttons, dialog, negativeLabel, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }

        protected CustomDialog newDialog() {
            return new CustomDialog(context);
        }

        /**
         * Subclasses override this to supply another view, which create() places above the
         * buttons.
         */
        protected View content() {
            TextView text = new TextView(context);
            text.setText(message);
            return text;
        }

        private void addButton(LinearLayout buttons, final CustomDialog dialog, int label,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (listener == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // which is BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2), as passed from
                    // create(), so one listener can serve both buttons.
                    listener.onClick(dialog, which);
                }
            });
            buttons.addView(button);
        }
    }
}
