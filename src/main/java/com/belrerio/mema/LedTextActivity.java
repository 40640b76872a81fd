/*
 * Lets the user type text and renders each character as an LED matrix tile, shown in a four-column
 * grid. Every lit cell is coloured with the current draw mode: 1, 2 or 3, chosen by the red,
 * yellow and red-yellow buttons. Tapping a tile recolours its lit cells to the current mode, so
 * single characters can be recoloured after creation. Confirm posts the tile list and the source
 * text in an UpdateLedTextEvent and closes the screen.
 */
package com.belrerio.mema;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.LedTextAdapter;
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

public class LedTextActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private EditText etContent;
    private TextView tvConfirm;
    private RecyclerView rvContent;
    private TextView tvCreate;
    private MediumBoldTextView tvNum;
    /**
     * One LedTextInfo per character of the last created text; it is the same list the adapter
     * draws and the one handed out on confirm.
     */
    private List<LedTextInfo> ledTextInfoList = new ArrayList<>();
    private LedTextAdapter ledTextAdapter;
    private RelativeLayout viewRed;
    private ImageView ivRed;
    private LinearLayout viewRedYellow;
    private ImageView ivRedYellow;
    private RelativeLayout viewYellow;
    private ImageView ivYellow;
    private ImageView ivClearText;
    /**
     * Colour value written into lit matrix cells; starts at 1, which matches the red button's
     * mode.
     */
    private int drawMode = 1;
    /**
     * Trimmed text from the last create. It is null before any create or after clear, and is sent
     * as-is on confirm.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_text);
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the untrimmed length, and create is enabled for any non-empty
                // input. Whitespace-only text such as "  " enables the button (count 2), but
                // trimming in onClick rejects it with a toast.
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
            public void afterTextChanged(Editable s) {

            }
        });
        ledTextAdapter = new LedTextAdapter(R.layout.item_led_text, ledTextInfoList);

        ledTextAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The lit cells of the tapped tile are recoloured in place, with any positive
                // value, whatever its old mode, set to drawMode. Example: drawMode 2 turns data
                // {0,1,3} into {0,2,2}.
                LedTextInfo ledTextInfo = ledTextInfoList.get(position);
                byte[] data = ledTextInfo.getData();
                for (int i = 0; i < data.length; i++) {
                    if (data[i] > 0) {
                        data[i] = (byte) drawMode;
                    }
                }
                ledTextInfo.setData(data);
                ledTextAdapter.notifyDataSetChanged();

            }
        });
        // Four tiles per row with 18dp gaps both ways; the column count passed to the decoration
        // matches the layout manager's span.
        rvContent.setLayoutManager(new GridLayoutManager(this, 4));
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(4, dipToPx(18), dipToPx(18));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(ledTextAdapter);
        // Create starts disabled because the field is empty until the watcher enables it.
        tvCreate.setEnabled(false);
        tvCreate.setBackgroundResource(R.drawable.bg_create_enable);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入文字");
                    return;
                }
                hideSoftInput();
                // Each create replaces all earlier tiles rather than appending to them.
                ledTextInfoList.clear();
                char[] chars = content.toCharArray();
                // Each character becomes its own matrix tile via AppUtils.textToMatrix, so "AB"
                // yields two tiles in order.
                for (char c : chars) {
                    LedTextInfo ledTextInfo = new LedTextInfo();
                    byte[] bytes = AppUtils.textToMatrix(String.valueOf(c));
                    for (int i = 0; i < bytes.length; i++) {
                        // Only cells equal to 1 are recoloured here, which is the value this code
                        // expects for a lit cell in a fresh matrix. Example: drawMode 3 turns
                        // {0,1,1} into {0,3,3}.
                        if (bytes[i] == 1) {
                            bytes[i] = (byte) drawMode;
                        }
                    }
                    ledTextInfo.setData(bytes);
                    ledTextInfoList.add(ledTextInfo);
                }
                ledTextAdapter.notifyDataSetChanged();
                break;
            case R.id.view_red:
                // Changing the mode affects only later creates and tile taps; tiles already on
                // screen keep their colours until tapped.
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
            case R.id.iv_clear_text:
                etContent.setText("");
                // Clearing the field also drops all tiles and the stored text, so a following
                // confirm sends an empty list and a null text.
                ledTextInfoList.clear();
                content = null;
                ledTextAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_confirm:
                UpdateLedTextEvent updateLedTextEvent = new UpdateLedTextEvent();
                // The event carries the activity's own list and the trimmed text; the screen
                // finishes right after posting.
                updateLedTextEvent.setLedTextInfoList(ledTextInfoList);
                updateLedTextEvent.setOrigiText(content);
                EventBus.getDefault().post(updateLedTextEvent);
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Shows the selected icon for the current drawMode and the normal icon for the other two; any
     * value outside 1 to 3 changes nothing.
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
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity and dismiss the keyboard.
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
