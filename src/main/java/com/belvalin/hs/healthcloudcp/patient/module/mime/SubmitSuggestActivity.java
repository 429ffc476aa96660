/*
 * Feedback form that sends suggestion text plus optional phone and email through
 * UserManager.submitAdvice. The submit button first checks that the trimmed text is non-empty.
 * onInitialize prefills the phone field from the logged-in user, and the screen closes after a
 * loaded response.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;

public class SubmitSuggestActivity extends BaseActivity {

    private EditText contentEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private Button submitButton;

    /**
     * Trims before testing, so whitespace-only input such as "   " is rejected with a toast and
     * nothing is sent.
     */
    private boolean validateContent() {
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            ViewUtils.showToast(this, "请输入建议内容！");
            return false;
        }
        return true;
    }

    private void submitSuggest() {
        // All three values are trimmed. Phone and email are sent even when empty, because only the
        // content is validated.
        UserManager.getInstance().submitAdvice(contentEdit.getText().toString().trim(), phoneEdit.getText().toString().trim(),
                emailEdit.getText().toString().trim(), new ToastCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ViewUtils.showLoadingDialog(SubmitSuggestActivity.this);
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // The application context stays valid after the activity finishes in
                        // onFinish.
                        ViewUtils.showToast(getApplicationContext(), result);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ViewUtils.dismissLoadingDialog(SubmitSuggestActivity.this);
                        // Otherwise the form stays open with its text, and the user can press
                        // submit again.
                        if (dataLoaded) {
                            finish();
                        }
                    }

                    @Override
                    public boolean shouldShowToast() {
                        return true;
                    }
                });

    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("给我们提建议");
        // Relies on getUser() returning a user; a blank mobile leaves the phone field for the user
        // to fill.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().mobile)) {
            phoneEdit.setText(UserManager.getInstance().getUser().mobile);
        }
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("给我们提建议");
        setContentView(R.layout.activity_submit_suggest);
        contentEdit = (EditText) findViewById(R.id.et_content);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        emailEdit = (EditText) findViewById(R.id.et_email);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateContent()) {
                    submitSuggest();
                }
            }
        });
    }
}
