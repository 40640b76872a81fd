/*
 * Lets the user type text, turns each character into a byte matrix shown as one cell of a
 * three-column grid, colours those matrices with the selected draw mode, and hands the result back
 * through EventBus. Typing only updates the counter and the Create button. Create rebuilds
 * ledTextInfoList from the trimmed text using the current drawMode, and tapping a cell repaints
 * that one character with the current mode. Confirm posts the list together with the text it was
 * built from and closes the screen. The list is shared with the adapter, so it is cleared and
 * refilled in place and the adapter is then told to redraw.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.LedTextB2Adapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LedTextInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.eventbus.UpdateLedTextEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GridSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LedTextB2Activity extends BaseActivity implements View.OnClickListener {

    private EditText etContent;
    private RecyclerView rvContent;
    private LedTextB2Adapter ledTextAdapter;
    /**
     * This is the same list instance the adapter was built with. It is changed in place and never
     * reassigned, so the adapter always sees its current contents.
     */
    private List<LedTextInfo> ledTextInfoList = new ArrayList<>();
    private CommonTitleView ctvTitle;
    private TextView tvCreate, tvConfirm;
    private MediumBoldTextView tvNum;
    private ImageView ivClearText, ivRed, ivYellow, ivRedYellow;
    private RelativeLayout viewRed, viewYellow;


    private LinearLayout viewRedYellow;
    /**
     * Holds the trimmed text of the last successful Create. It is null before the first Create and
     * after the clear button, and it is sent with the list on Confirm.
     */
    private String content;

    //1红色 2黄色 3红+黄
    private int drawMode = 1;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_text_b2);
        // initView must run before any listener is attached, because every view field is null
        // until then.
        initView();
        ctvTitle.setBackClick(this);
        tvCreate.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        viewRed.setOnClickListener(this);
        viewYellow.setOnClickListener(this);
        viewRedYellow.setOnClickListener(this);
        ivClearText.setOnClickListener(this);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the untrimmed length, so spaces count. For example, "  ab"
                // shows 4 and enables Create, though Create will trim it to "ab".
                tvNum.setText(String.valueOf(etContent.getText().toString().length()));
                if (etContent.getText().toString().length() > 0) {
                    tvCreate.setEnabled(true);
                    tvCreate.setBackgroundResource(R.drawable.shape_orange_r23);
                } else {
                    tvCreate.setEnabled(false);
                    tvCreate.setBackgroundResource(R.drawable.bg_create_enable);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ledTextAdapter = new LedTextB2Adapter(R.layout.item_led_text_b2, ledTextInfoList);
        ledTextAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Tapping a cell recolours only that character: every cell above zero takes the
                // current drawMode. For example, a character drawn in mode 1 becomes mode 2 after
                // choosing yellow and tapping it. The byte array is changed in place before being
                // set back.
                LedTextInfo ledTextInfo = ledTextInfoList.get(position);
                byte[] bytes = ledTextInfo.getData();
                for (int i = 0; i < bytes.length; i++) {
                    if (bytes[i] > 0) {
                        bytes[i] = (byte) drawMode;
                    }
                }
                ledTextInfo.setData(bytes);
                ledTextAdapter.notifyDataSetChanged();
            }
        });
        rvContent.setLayoutManager(new GridLayoutManager(this, 3));
        // The decoration is built with the same span count of 3 as the layout manager.
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(3, dipToPx(18f), dipToPx(18f));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(ledTextAdapter);

        // Create starts disabled because the field is empty until the watcher sees input.
        tvCreate.setEnabled(false);
        tvCreate.setBackgroundResource(R.drawable.bg_create_enable);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_create:
                // The text is trimmed before the empty check, so input of only spaces shows the
                // toast and leaves the grid unchanged.
                content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入文字");
                    return;
                }
                hideSoftInput();
                // Previous cells are dropped, so each Create replaces the grid rather than
                // appending to it.
                ledTextInfoList.clear();
                // Each char gets one LedTextInfo, in order, so "AB" gives two cells. A character
                // outside the basic plane arrives as two surrogate chars, and each one is
                // converted separately.
                for (char c : content.toCharArray()) {
                    LedTextInfo ledTextInfo = new LedTextInfo();
                    byte[] bytes = AppUtils.textTo117Matrix(String.valueOf(c));
                    for (int i = 0; i < bytes.length; i++) {
                        // Only cells equal to 1 take the mode value; any other value from the
                        // matrix is kept as it is.
                        if (bytes[i] == 1) {
                            bytes[i] = (byte) drawMode;
                        }
                    }
                    ledTextInfo.setData(bytes);
                    ledTextInfoList.add(ledTextInfo);
                }
                ledTextAdapter.notifyDataSetChanged();
                break;
            // This posts whatever the list holds now. If Create was never pressed, the list is
            // empty and the text is null.
            case R.id.tv_confirm:
                UpdateLedTextEvent updateLedTextEvent = new UpdateLedTextEvent();
                updateLedTextEvent.setLedTextInfoList(ledTextInfoList);
                updateLedTextEvent.setOrigiText(content);
                EventBus.getDefault().post(updateLedTextEvent);
                finish();
                break;
            case R.id.iv_clear_text:
                // Setting empty text fires the watcher, which resets the counter to 0 and disables
                // Create.
                etContent.setText("");
                ledTextInfoList.clear();
                content = null;
                ledTextAdapter.notifyDataSetChanged();
                break;
            // The mode buttons only change the value used later by Create and by cell taps. Cells
            // already drawn keep their colour until they are tapped.
            case R.id.view_red:
                drawMode = 1;
                setModeView();
                break;
            case R.id.view_yellow:
                drawMode = 2;
                setModeView();
                break;
            case R.id.view_red_yellow:
                drawMode = 3;
                setModeView();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the selected icon for the current mode and the normal icon for the other two. A value
     * outside 1 to 3 leaves all icons unchanged.
     */
    private void setModeView() {
        switch (drawMode) {
            case 1:
                ivRed.setImageResource(R.drawable.ic_draw_red_sel);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                break;
            case 2:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_sel);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                break;
            case 3:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_sel);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, because no child view consumed them, dismiss the
        // keyboard before normal handling.
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etContent = findViewById(R.id.et_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        rvContent = findViewById(R.id.rv_content);
        tvCreate = findViewById(R.id.tv_create);
        tvNum = findViewById(R.id.tv_num);
        ivClearText = findViewById(R.id.iv_clear_text);
        viewRed = findViewById(R.id.view_red);
        ivRed = findViewById(R.id.iv_red);
        viewYellow = findViewById(R.id.view_yellow);
        ivYellow = findViewById(R.id.iv_yellow);
        viewRedYellow = findViewById(R.id.view_red_yellow);
        ivRedYellow = findViewById(R.id.iv_red_yellow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
