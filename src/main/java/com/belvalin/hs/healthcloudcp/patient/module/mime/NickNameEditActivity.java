/*
 * Lets the user edit their nickname. The field is filled from the "nickname" extra, and on submit
 * the text is trimmed, must be non-empty, and is sent through UserManager.updateNickname. A
 * successful update posts a UserUpdateEvent, and when onEvent receives that event it closes the
 * screen, so the screen does not close inside the callback itself.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.event.UserUpdateEvent;

import de.greenrobot.event.EventBus;

public class NickNameEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText nickNameEdit;
    private Button submitButton;

    private String nickName;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        nickName = getIntent().getStringExtra("nickname");
        // The text is set before the watcher is added, so the initial value does not move the
        // cursor.
        nickNameEdit.setText(nickName);
        nickNameEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps the cursor at the end after every edit. setSelection does not change the text,
            // so it does not trigger the watcher again.
            nickNameEdit.setSelection(nickNameEdit.getText().toString().length());
        }
    };

    private void submit() {

        // The trimmed text is stored in the field because updateNickName reads it from there. For
        // example, input of "  " becomes "", so the toast shows and no request is sent.
        nickName = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ViewUtils.showToast(this, "请输入昵称");
            return;
        }
        updateNickName();
    }

    private void updateNickName() {
        UserManager.getInstance().updateNickname(nickName, new ToastCallback() {
            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                // Other screens that listen for UserUpdateEvent can refresh the user, and this
                // screen's own onEvent closes it.
                EventBus.getDefault().post(new UserUpdateEvent());
            }
        });
    }

    /**
     * Finishes on any UserUpdateEvent delivered to this activity, not only one caused by its own
     * update.
     */
    public void onEvent(UserUpdateEvent mEvent) {
        finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("编辑昵称");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_text_edit);
        nickNameEdit = (EditText) findViewById(R.id.et_content);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }
}
