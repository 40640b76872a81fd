/*
 * Edits a single line of text and returns it to the caller. The field is prefilled from the
 * "content" extra with the cursor at the end. A clear icon is shown only while the field has text.
 * Confirm returns non-empty text as the "result" extra with RESULT_OK.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;

public class TeamNameActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private EditText etContent;
    private ImageView ivClose;
    private TextView tvConfirm;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_team_name);
        initView();
        ctvTitle.setBackClick(this);

        // The clear icon uses INVISIBLE rather than GONE, so its space in the layout stays
        // reserved while hidden.
        etContent.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String content = etContent.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            ivClose.setVisibility(View.INVISIBLE);
                        } else {
                            ivClose.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
        ivClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        etContent.setText("");
                    }
                });
        tvConfirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming with an empty field does nothing, so the caller never
                        // receives an empty result.
                        String content = etContent.getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            Intent intent = new Intent();
                            intent.putExtra("result", content);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
        // The text is set after the watcher is attached so the clear icon matches the initial
        // text. A missing extra leaves the field empty, with the cursor at 0.
        String content = getIntent().getStringExtra("content");
        etContent.setText(content);
        etContent.setSelection(etContent.getText().toString().length());


        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * A touch not consumed by child views hides the keyboard before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        hideSoftInput();
        return super.onTouchEvent(motionEvent);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etContent = findViewById(R.id.et_content);
        ivClose = findViewById(R.id.iv_close);
        tvConfirm = findViewById(R.id.tv_confirm);
    }
}
