package com.braravia.inti.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.braravia.inti.R;

/**
 * Tells a user who signed in with a Facebook account that has no account here yet to finish the
 * sign-up form, which is prefilled with the Facebook name and email.
 */
public class FacebookCreateNewAccountDialog extends Dialog {

    public FacebookCreateNewAccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_facebook_create_new_account);

        Button okButton = (Button) findViewById(R.id.btn_facebook_create_new_account_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
