/*
 * Lets the user edit a piece of text passed in under the "content" extra and returns it to the
 * caller. A text watcher keeps a character-count label in step with the field. The confirm button
 * returns the text as the "result" extra with RESULT_OK and finishes, but ignores empty text.
 * Touches that reach the activity hide the soft keyboard.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;

public class TeamSummaryActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private EditText etContent;
    private TextView tvCount;
    private TextView tvConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_summary);
        initView();
        ctvTitle.setBackClick(this);
        // Registered before the prefilled text is set below, so that setText also fires
        // onTextChanged and the count label shows the initial length at once.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole current text rather than using the callback's arguments; typing
                // "c" after "ab" shows 3.
                tvCount.setText(String.valueOf(etContent.getText().toString().length()));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // With empty text the activity stays open and no result is set here.
                if(TextUtils.isEmpty(content)){
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("result", content);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Null when the caller sent no "content" extra.
        String content = getIntent().getStringExtra("content");
        etContent.setText(content);

        // Puts the cursor after the prefilled text, so typing continues at its end.
        etContent.setSelection(etContent.getText().toString().length());

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches no child view consumed, such as taps on empty space.
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etContent = findViewById(R.id.et_content);
        tvCount = findViewById(R.id.tv_count);
        tvConfirm = findViewById(R.id.tv_confirm);
    }
}
