/*
 * Screen for writing a community post from text, up to six pictures, an optional activity-record
 * card, a location label and a privacy choice. The picture grid is backed by newsPicInfoList,
 * where an entry with an empty file path is the "add" placeholder; the camera, album, close, drag
 * and DelPicEvent paths all insert ahead of it or restore it. Sending compresses the pictures on a
 * Task into a LocalNewsEntity. That entity is then either saved and handed to WorkUtils when
 * isInBackUpload is set, or uploaded directly: credentials are fetched, each picture goes to OSS,
 * the post is submitted, and the created entry is loaded and opened. The location label comes from
 * reverse geocoding once coordinates exist, retried from onCreate, onGetLocSuccess and
 * GetLocationEvent. EventBus is registered in onCreate and unregistered in onDestroy.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.adapter.NewsPicAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.NewsPicInfo;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalNewsEntity;
import com.belrerio.mema.db.entity.MotionDetailEntity;
import com.belrerio.mema.dialog.NewsPermissionDialog;
import com.belrerio.mema.dialog.PositionDialog;
import com.belrerio.mema.dialog.SelectPicDialog;
import com.belrerio.mema.dialog.TipDialog;
import com.belrerio.mema.eventbus.AddLocalNewsEvent;
import com.belrerio.mema.eventbus.AddNewsEvent;
import com.belrerio.mema.eventbus.DelPicEvent;
import com.belrerio.mema.eventbus.GetLocationEvent;
import com.belrerio.mema.eventbus.PostNewsOkEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.CommunityDetailRequest;
import com.belrerio.mema.network.bean.request.UploadNewsRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GPSUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GridSpaceItemDecoration;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.WorkUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.Luban;

/**
 * Implements View.OnClickListener so the privacy row, location row, topic row and record close
 * button all share one onClick dispatcher.
 */
public class PostNewsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created on the thread that constructs the activity, so posted runnables run there. It
     * carries the 200 ms send-state debounce and the delayed finish, and onDestroy clears both.
     */
    private final Handler handler = new Handler();

    private EditText etContent;
    private SwipeRecyclerView rvContent;
    private LinearLayout llPer;
    private LinearLayout llLoc;
    private LinearLayout llTopic;
    private CommonTitleView ctvTitle;
    private TextView tvPerValue;
    private TextView tvPosition;
    private View viewRecord;
    private ImageView ivRecord;
    private TextView tvRecordDate;
    private TextView tvRecordDistance;
    private TextView tvRecordDistanceUnit;
    private TextView tvRecordTime;
    private TextView tvRecordSpeed;
    private TextView tvRecordSpeedUnit;
    private ImageView ivNoMap;
    private ImageView ivClose;
    private RelativeLayout viewRecordLeft;
    private ImageView ivMerge;

    /**
     * Mirrors the adapter's items, capped at six entries. An entry with an empty path is the add
     * placeholder, kept as the last item while fewer than six pictures exist, so size() > 1 means
     * at least one real picture.
     */
    private List<NewsPicInfo> newsPicInfoList;
    private NewsPicAdapter newsPicAdapter;
    private SelectPicDialog selectPicDialog;
    private NewsPermissionDialog newsPermissionDialog;
    private PositionDialog positionDialog;
    private OSS oss;
    private TipDialog tipDialog;
    /**
     * Defaults to true here and is overwritten from the intent in onCreate; it chooses between the
     * local-save path and the direct-upload path in postNews.
     */
    private boolean isInBackUpload = true;
    private boolean isMerge;
    /**
     * -1 when the intent carries no "motionId"; it is attached to the post only while the record
     * card is visible.
     */
    private long motionId;


    /**
     * Reorders pictures during a long-press drag by shifting items with adjacent swaps, in both
     * newsPicInfoList and the adapter's data, so the two lists keep the same order.
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int toPosition = srcHolder.getAdapterPosition();
            Log.e("PostNewsActivity", "onItemMove toPosition==" + toPosition);
            int fromPosition = targetHolder.getAdapterPosition();
            Log.e("PostNewsActivity", "onItemMove toPosition==" + toPosition);

            // Refuses any move whose target holder is the placeholder, so no picture can be
            // dropped past the "add" cell and the placeholder stays last.
            if (TextUtils.isEmpty(newsPicInfoList.get(fromPosition).getFilePath())) {
                return false;
            }

            // Shifts one step at a time rather than swapping the two ends, so items in between
            // keep their order. Example with A,B,C: the source holder at 0 and the target holder
            // at 2 give swaps 0↔1 then 1↔2, producing B,C,A.
            if (toPosition < fromPosition) {
                for (int i = toPosition; i < fromPosition; i++) {
                    Collections.swap(newsPicInfoList, i, i + 1);
                    Collections.swap(newsPicAdapter.getData(), i, i + 1);
                }
            } else {
                for (int i = toPosition; i > fromPosition; i--) {
                    Collections.swap(newsPicInfoList, i, i - 1);
                    Collections.swap(newsPicAdapter.getData(), i, i - 1);
                }
            }
            // Tells the adapter which single item moved, so only that cell animates instead of the
            // whole grid rebinding.
            newsPicAdapter.notifyItemMoved(toPosition, fromPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // Called after a swipe; the placeholder can never be swiped because its swipe flags
            // are 0. Unlike the close-button path, this method does not check whether a
            // placeholder is still present.
            int position = srcHolder.getAdapterPosition();
            newsPicInfoList.remove(position);
            newsPicAdapter.notifyItemRemoved(position);
        }
    };

    /**
     * Handles the album picker result: each non-empty path in "imageList" is inserted just before
     * the last entry. Once the list grows past six, the last entry, the placeholder, is dropped.
     * Example: [A,+] plus five paths grows to [A,B,C,D,E,F,+] with seven entries, then the
     * placeholder is removed, leaving six pictures.
     */
    private final ActivityResultLauncher<Intent> launcherSelPic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                List<String> stringArrayListExtra = intent.getStringArrayListExtra("imageList");
                if (stringArrayListExtra != null && stringArrayListExtra.size() != 0) {
                    for (String filePath : stringArrayListExtra) {
                        if (TextUtils.isEmpty(filePath)) {
                            continue;
                        }
                        NewsPicInfo newsPicInfo = new NewsPicInfo();
                        newsPicInfo.setFilePath(filePath);
                        // Inserting at size()-1 relies on the last entry being the placeholder;
                        // the album limit set in showSelectDialog keeps a placeholder present
                        // whenever this path runs.
                        newsPicInfoList.add(newsPicInfoList.size() - 1, newsPicInfo);
                        if (newsPicInfoList.size() > 6) {
                            newsPicInfoList.remove(newsPicInfoList.size() - 1);
                        }
                        newsPicAdapter.setList(newsPicInfoList);
                    }
                    // Re-evaluated once after all paths are added, since a picture may now satisfy
                    // the send condition.
                    setSendState();
                }
            }
        }
    });

    /**
     * Handles the camera result: the single path from "TakePhotosActivity_image" is placed ahead
     * of the placeholder, the list is capped at six entries as in the album path, and setList then
     * resynchronises the adapter with newsPicInfoList.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                String imagePath = intent.getStringExtra("TakePhotosActivity_image");
                NewsPicInfo newsPicInfo = new NewsPicInfo();
                newsPicInfo.setFilePath(imagePath);
                newsPicAdapter.addData(newsPicInfoList.size() - 1, newsPicInfo);
                newsPicInfoList.add(newsPicInfoList.size() - 1, newsPicInfo);
                Log.e("PostNews", "newsPicInfoList==" + newsPicInfoList.size());
                if (newsPicInfoList.size() > 6) {
                    newsPicInfoList.remove(newsPicInfoList.size() - 1);
                }
                newsPicAdapter.setList(newsPicInfoList);
                setSendState();
            }
        }
    });

    /**
     * Appends "#topic#" to the current text and rebuilds the whole text as spannable. The loop
     * fixes the span start at the first '#' and, on each later '#', adds a span from that first
     * '#' through the current one. So the coloured range runs from the first '#' to the last '#'.
     * Example: "x#a#" gives one span over indices 1 to 4, covering "#a#".
     */
    private final ActivityResultLauncher<Intent> launcherTopic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                String topicName = intent.getStringExtra("topic");
                String topic = "#" + topicName + "#";
                String oriText = etContent.getText().toString();
                String newText = oriText + topic;

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(newText);
                int start = newText.indexOf("#");
                int spanStartIndex = start;
                int last = newText.length();
                int spanEndIndex = last;
                for (; start < last; start++) {
                    char temp = newText.charAt(start);
                    // Only true on the first iteration, where start equals the first '#' index, so
                    // spanStartIndex never moves afterwards.
                    if (spanStartIndex == start) {
                        if (temp == '#') {
                            spanStartIndex = start;
                        }
                    } else {
                        if (temp == '#') {
                            // The span has an empty onClick; it is used only to paint the topic in
                            // main_color without an underline.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(getResColor(R.color.main_color));
                                    ds.setUnderlineText(false);
                                }
                            };
                            spanEndIndex = start + 1;
                            spannableStringBuilder.setSpan(clickableSpan, spanStartIndex, spanEndIndex, 0);

                        }
                    }
                }
                // LinkMovementMethod lets ClickableSpan receive touch events in the EditText;
                // setText then replaces the whole content with the styled copy.
                etContent.setMovementMethod(LinkMovementMethod.getInstance());
                etContent.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        }
    });


    /**
     * isShowPos decides whether the location label is stored with the post. permissionState is 1
     * for the public choice and 0 for the only-self choice, and is sent as the privacy status.
     * lastPos holds the latest geocoded label. needReGet, when true, makes getCurCity fetch again
     * even if a label is already shown.
     */
    private boolean isShowPos = true;
    private int permissionState = 1;
    private String lastPos;
    private boolean needReGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the intent is read, because the record-card code below writes
        // straight into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_news);
        initView();

        isInBackUpload = getIntent().getBooleanExtra("isInBackUpload", true);
        isMerge = getIntent().getBooleanExtra("isMerge", false);
        motionId = getIntent().getLongExtra("motionId", -1);

        // The record card is shown only when the cached record data for motionId carries that same
        // id and has motion details. Otherwise it stays GONE and no motionId is attached on send.
        if (recordViewModel.getRecordData(motionId).motionId == motionId) {
            if (recordViewModel.getRecordData(motionId).mMotionDetailsResponse == null) {
                viewRecord.setVisibility(View.GONE);
            } else {
                viewRecord.setVisibility(View.VISIBLE);
                String routeImgUrl = "";
                MotionDetailEntity motionDetailEntity = DbUtils.getMotionDetailById(motionId);
                if (motionDetailEntity != null) {
                    routeImgUrl = motionDetailEntity.getRouteImageUrl();
                }
                // Without a route image URL in the local motion detail, the no-map image is shown
                // and ivRecord is made INVISIBLE rather than GONE, keeping its space in the
                // layout.
                if (TextUtils.isEmpty(routeImgUrl)) {
                    ivNoMap.setVisibility(View.VISIBLE);
                    ivRecord.setVisibility(View.INVISIBLE);
                } else {
                    ivNoMap.setVisibility(View.INVISIBLE);
                    ivRecord.setVisibility(View.VISIBLE);
                    GlideUtils.loadImageUrl(ivRecord, routeImgUrl);
                }

                if (isMerge) {
                    ivMerge.setVisibility(View.VISIBLE);
                } else {
                    ivMerge.setVisibility(View.INVISIBLE);
                }

                MotionCyclingResponseVoBean detailsVo = recordViewModel.getRecordData(motionId).mMotionDetailsResponse.getMotionCyclingResponseVo();
                // A timeType of "0" formats the date with timeToString and TIME_PATTERN_1; any
                // other value uses zeroTimeToString with TIME_PATTERN_2.
                if ("0".equals(detailsVo.getTimeType())) {
                    tvRecordDate.setText(AppUtils.timeToString(detailsVo.getActivityDate(), Config.TIME_PATTERN_1));
                } else {
                    tvRecordDate.setText(AppUtils.zeroTimeToString(detailsVo.getActivityDate(), Config.TIME_PATTERN_2));
                }
                String time = UnitConversionUtil.timeToHMS(detailsVo.getActivityTime());
                tvRecordTime.setText(time);
                // A null distance is treated as 0.0 before unit conversion.
                UnitBean distanceBean = UnitConversionUtil.distanceSetting(detailsVo.getDistance() == null ? 0.0 : detailsVo.getDistance().doubleValue());
                // Commas in the converted value become dots, e.g. "12,5" shows as "12.5"; a null
                // value shows as empty text.
                tvRecordDistance.setText(distanceBean.getValue() != null ? distanceBean.getValue().replace(",", ".") : "");
                tvRecordDistanceUnit.setText(distanceBean.getUnit());

                // The stored average speed is divided by 10 before conversion, e.g. 253 becomes
                // 25.3; a null speed becomes 0.0.
                UnitBean speedBean = UnitConversionUtil.speedSetting(detailsVo.getAvgSpeed() != null ? detailsVo.getAvgSpeed().doubleValue() / 10.0 : 0.0);
                tvRecordSpeed.setText(speedBean.getValue());
                tvRecordSpeedUnit.setText(speedBean.getUnit());
            }

        } else {
            viewRecord.setVisibility(View.GONE);
        }

        List<String> imageList = getIntent().getStringArrayListExtra("imageList");

        ctvTitle.setBackClickListener(v -> setBackLogic());

        // Starts with the disabled icon. The icon only changes appearance, because the click still
        // calls postNews, which re-checks the same condition.
        ctvTitle.setRightDraw(R.drawable.ic_send_disable);
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isFastClick drops rapid repeat taps, so one tap cannot start two uploads.
                if (isFastClick()) {
                    return;
                }
                postNews();
            }
        });

        // The list and adapter are created after the result launchers were registered; the
        // launchers' callbacks only run after a picker is started from this screen, by which time
        // both exist.
        newsPicInfoList = new ArrayList<>();
        newsPicAdapter = new NewsPicAdapter();
        newsPicAdapter.setAnimationEnable(false);
        newsPicAdapter.addChildClickViewIds(R.id.iv_close, R.id.iv_show, R.id.view_add);
        newsPicAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_close) {
                // Removes the same index from the adapter and the list. If no placeholder remains
                // afterwards, one is appended to both. Example: with six pictures and no
                // placeholder, closing one leaves five pictures plus a new placeholder.
                newsPicAdapter.removeAt(position);
                newsPicInfoList.remove(position);
                // 没有空的"添加"占位项时补一个
                boolean isHave = false;
                for (NewsPicInfo newsPicInfo : newsPicInfoList) {
                    if (TextUtils.isEmpty(newsPicInfo.getFilePath())) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    newsPicInfoList.add(new NewsPicInfo());
                    newsPicAdapter.addData(new NewsPicInfo());
                }

                setSendState();
            } else if (view.getId() == R.id.iv_show) {
                // Builds the preview list from non-empty paths only. Because the placeholder sits
                // last, the tapped adapter position equals the index into imgList.
                if (!isFastClick()) {
                    Intent intent = new Intent(getContext(), ImageDisplayActivity.class);
                    ArrayList<String> imgList = new ArrayList<>();
                    for (NewsPicInfo newsPicInfo : newsPicInfoList) {
                        if (TextUtils.isEmpty(newsPicInfo.getFilePath())) {
                            continue;
                        }
                        imgList.add(newsPicInfo.getFilePath());
                    }
                    intent.putExtra("index", position);
                    intent.putStringArrayListExtra("imageList", imgList);
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.view_add) {
                showSelectDialog();
            }
        });

        // Three columns with 6 dp spacing; six items fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvContent.setLayoutManager(gridLayoutManager);
        GridSpaceItemDecoration grid = new GridSpaceItemDecoration(3, dipToPx(6), dipToPx(6));
        rvContent.addItemDecoration(grid);
        rvContent.setAdapter(newsPicAdapter);
        // Long-press dragging is enabled for all cells; onDragFlags below excludes the
        // placeholder.
        rvContent.setLongPressDragEnabled(true);
        rvContent.setOnItemMoveListener(mItemMoveListener);
        rvContent.setOnItemMovementListener(new OnItemMovementListener() {
            @Override
            public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The placeholder gets no drag directions, so it cannot be picked up; real
                // pictures may move in all four directions.
                if (TextUtils.isEmpty(newsPicInfoList.get(viewHolder.getAdapterPosition()).getFilePath())) {
                    return 0;
                }
                return (ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }

            @Override
            public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The placeholder cannot be swiped. Pictures swipe horizontally, which ends in
                // onItemDismiss.
                if (TextUtils.isEmpty(newsPicInfoList.get(viewHolder.getAdapterPosition()).getFilePath())) {
                    return 0;
                }
                return (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }
        });

        // A zero change duration makes change animations instant, so rebinding after setList does
        // not cross-fade cells.
        RecyclerView.ItemAnimator animator = rvContent.getItemAnimator();
        if (animator != null) {
            animator.setChangeDuration(0);
        }

        // Pictures passed in through the intent are added as-is, and a placeholder is appended
        // only when fewer than six are present. With no pictures the grid holds just the
        // placeholder.
        if (imageList != null && imageList.size() != 0) {
            for (String filePath : imageList) {
                NewsPicInfo newsPicInfo = new NewsPicInfo();
                newsPicInfo.setFilePath(filePath);
                newsPicInfoList.add(newsPicInfo);
            }
            if (newsPicInfoList.size() < 6) {
                newsPicInfoList.add(new NewsPicInfo());
            }
        } else {
            newsPicInfoList.add(new NewsPicInfo());
        }
        newsPicAdapter.setList(newsPicInfoList);
        llPer.setOnClickListener(this);

        // Each edit cancels the pending runnable and reposts it 200 ms later, so setSendState runs
        // once typing pauses instead of on every keystroke.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Requests a location fix. getCurCity returns early while the coordinates are still -1,-1,
        // and is retried when onGetLocSuccess or GetLocationEvent arrives.
        LocationHelper.getInstance().getCurLocation();
        getCurCity();

        llLoc.setOnClickListener(this);
        llTopic.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // Checked first because registering the same subscriber twice with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Asks before discarding if there is text, any picture (size other than 1), or a visible
     * record card. Otherwise it hides the keyboard and finishes 100 ms later so the keyboard hide
     * is processed before the screen closes.
     */
    private void setBackLogic() {
        if (!TextUtils.isEmpty(etContent.getText().toString()) || newsPicInfoList.size() != 1) {
            showGiveUpDialog();
        } else {
            if (viewRecord.getVisibility() == View.VISIBLE) {
                showGiveUpDialog();
            } else {
                hideSoftInput();
                handler.postDelayed(this::finish, 100);
            }
        }
    }

    private void showSelectDialog() {
        // A new dialog is built on every call; the field keeps the latest one so onDestroy can
        // close it.
        selectPicDialog = new SelectPicDialog(this, 0);
        selectPicDialog.setSelectClickListener(new SelectPicDialog.SelectClickListener() {
            @Override
            public void clickPictures() {
                if (isFastClick()) {
                    return;
                }
                Intent intent1 = new Intent(getContext(), SysTakePhotoActivity.class);
                intent1.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent1);
            }

            @Override
            public void clickAlbum() {
                if (isFastClick()) {
                    return;
                }

                Intent intent = new Intent(getContext(), MultiPictureSelectActivity.class);
                // The count includes the placeholder, so 7 - size is the number of free slots.
                // Example: [A,+] gives 7 - 2 = 5, for a total of six pictures.
                int num = 7 - newsPicInfoList.size();
                intent.putExtra("max", num);
                launcherSelPic.launch(intent);
            }
        });
        selectPicDialog.show();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etContent = findViewById(R.id.et_content);
        rvContent = findViewById(R.id.rv_content);
        tvPosition = findViewById(R.id.tv_position);
        tvPerValue = findViewById(R.id.tv_per_value);
        llPer = findViewById(R.id.ll_per);
        llLoc = findViewById(R.id.ll_loc);
        llTopic = findViewById(R.id.ll_topic);
        viewRecord = findViewById(R.id.view_record);
        ivRecord = findViewById(R.id.iv_record);
        tvRecordDate = findViewById(R.id.tv_record_date);
        tvRecordDistance = findViewById(R.id.tv_record_distance);
        tvRecordDistanceUnit = findViewById(R.id.tv_record_distance_unit);
        tvRecordTime = findViewById(R.id.tv_record_time);
        tvRecordSpeed = findViewById(R.id.tv_record_speed);
        tvRecordSpeedUnit = findViewById(R.id.tv_record_speed_unit);
        ivNoMap = findViewById(R.id.iv_no_map);
        ivClose = findViewById(R.id.iv_close);
        viewRecordLeft = findViewById(R.id.view_record_left);
        ivMerge = findViewById(R.id.iv_merge);
    }

    /**
     * Reverse-geocodes the current coordinates into the location label. Coordinates of -1,-1 mean
     * no fix yet. An existing label is kept unless needReGet asks for a fresh lookup, and the flag
     * is cleared once used.
     */
    private void getCurCity() {
        if (LocationHelper.getInstance().getLatitude() == -1 && LocationHelper.getInstance().getLongitude() == -1) {
            return;
        }

        if (needReGet) {
            needReGet = false;
        } else {
            if (!TextUtils.isEmpty(tvPosition.getText().toString())) {
                return;
            }
        }

        // Constant.isChinese chooses between two geocoding services. This branch first passes the
        // coordinates through GPSUtil.gps84_To_Gcj02 and sends the second result element first,
        // followed by the first.
        if (Constant.isChinese) {
            double[] doubles = GPSUtil.gps84_To_Gcj02(LocationHelper.getInstance().getLatitude(), LocationHelper.getInstance().getLongitude());
            String location = doubles[1] + "," + doubles[0];

            RetrofitUtils.getApiUrl().getAMapGeoCoding(Constant.a_map_web_key, location, "all")
                    .compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);
                                // Reads regeocode.addressComponent and shows "country city". Any
                                // missing key throws and is caught, leaving the label unchanged;
                                // onError is empty, so a failed request does the same.
                                JSONObject regeocode = jsonObject.getJSONObject("regeocode");
                                JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                                String country = addressComponent.getString("country");
                                String city = addressComponent.getString("city");
                                lastPos = country + " " + city;
                                tvPosition.setText(lastPos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            // This branch sends the raw coordinates as longitude first, then latitude, and asks
            // only for place-type results.
            String location = LocationHelper.getInstance().getLongitude() + "," + LocationHelper.getInstance().getLatitude();
            RetrofitUtils.getApiUrl().getMapBoxGeoCoding(location, "place",
                            "YOUR_MAPBOX_ACCESS_TOKEN")
                    .compose(observableToMain()).subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray features = jsonObject.getJSONArray("features");
                                // Uses the first feature's place_name; an empty features array
                                // leaves the label as it was.
                                if (features.length() > 0) {
                                    JSONObject featuresObj = features.getJSONObject(0);
                                    String placeName = featuresObj.getString("place_name");
                                    lastPos = placeName;
                                    tvPosition.setText(lastPos);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_per) {
            showPrivacyDialog();
        } else if (view.getId() == R.id.ll_loc) {
            showPositionDialog();
        } else if (view.getId() == R.id.ll_topic) {
            if (!isFastClick()) {
                Intent intent = new Intent(this, TopicActivity.class);
                launcherTopic.launch(intent);
            }
        } else if (view.getId() == R.id.iv_close) {
            viewRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the current choice and shows lastPos, which is null until geocoding succeeds.
     * Choosing the first option restores the geocoded label; choosing the second shows the no_show
     * text. Because postNews stores an empty address when isShowPos is false, that text is never
     * sent.
     */
    private void showPositionDialog() {
        positionDialog = new PositionDialog(this);
        if (isShowPos) {
            positionDialog.getIv1().setImageResource(R.drawable.ic_open_sel);
            positionDialog.getTv1().setTextColor(getResColor(R.color.main_color));
            positionDialog.getIvSel1().setVisibility(View.VISIBLE);
        } else {
            positionDialog.getIv2().setImageResource(R.drawable.ic_no_open_sel);
            positionDialog.getTv2().setTextColor(getResColor(R.color.main_color));
            positionDialog.getIvSel2().setVisibility(View.VISIBLE);
        }
        positionDialog.getTvContent().setText(lastPos);

        positionDialog.getView1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionDialog.dismiss();
                if (!isShowPos) {
                    isShowPos = true;
                    tvPosition.setText(lastPos);
                }
            }
        });
        positionDialog.getView2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionDialog.dismiss();
                if (isShowPos) {
                    isShowPos = false;
                    tvPosition.setText(R.string.no_show);
                }
            }
        });
        positionDialog.show();
    }

    @Override
    public void onGetLocSuccess() {
        // A new fix may have arrived after the first attempt, so the city lookup is retried.
        super.onGetLocSuccess();
        getCurCity();
    }

    /**
     * Highlights the current privacy choice. Picking an option sets permissionState, which
     * postNews copies into privacyState, and updates the row text.
     */
    private void showPrivacyDialog() {
        newsPermissionDialog = new NewsPermissionDialog(this);
        if (permissionState == 1) {
            newsPermissionDialog.getIvSel1().setVisibility(View.VISIBLE);
            newsPermissionDialog.getTv1().setTextColor(getResColor(R.color.main_color));
            newsPermissionDialog.getIv1().setImageResource(R.drawable.ic_open_sel);
        } else {
            newsPermissionDialog.getIvSel2().setVisibility(View.VISIBLE);
            newsPermissionDialog.getTv2().setTextColor(getResColor(R.color.main_color));
            newsPermissionDialog.getIv2().setImageResource(R.drawable.ic_only_self_sel);
        }
        newsPermissionDialog.getView1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionState = 1;
                newsPermissionDialog.dismiss();
                tvPerValue.setText(getResString(R.string.per_public));
            }
        });
        newsPermissionDialog.getView2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionState = 0;
                newsPermissionDialog.dismiss();
                tvPerValue.setText(getResString(R.string.per_only));
            }
        });
        newsPermissionDialog.show();
    }

    /**
     * Posted by the text watcher with a 200 ms delay, and removed again on each new edit.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setSendState();
        }
    };

    /**
     * Send is shown as enabled only with non-empty text and more than one list entry, which means
     * at least one picture. Example: [A,+] with text is enabled, while [+] alone is not.
     */
    private void setSendState() {
        if (!TextUtils.isEmpty(etContent.getText().toString()) && newsPicInfoList.size() > 1) {
            ctvTitle.setRightDraw(R.drawable.ic_send_enable);
        } else {
            ctvTitle.setRightDraw(R.drawable.ic_send_disable);
        }
    }

    private void postNews() {
        // Re-checks the send condition, since the title click arrives here whatever icon is shown.
        // doOnIOThread builds the entity and passes it to setT, and doOnUIThread receives that
        // value, or null on failure.
        if (!TextUtils.isEmpty(etContent.getText().toString()) && newsPicInfoList.size() > 1) {
            showLoadingDialog();
            doTask(new Task<LocalNewsEntity>() {
                @Override
                public void doOnUIThread(LocalNewsEntity acc) {
                    if (acc == null) {
                        hideLoadingDialog();
                        return;
                    }
                    // With background upload, the entity is saved locally, listeners are told
                    // through AddLocalNewsEvent, upload work is scheduled and the screen closes.
                    // Otherwise the upload happens here, starting with credentials.
                    if (isInBackUpload) {
                        DbUtils.saveNews(acc);
                        AddLocalNewsEvent addLocalNewsEvent = new AddLocalNewsEvent();
                        EventBus.getDefault().post(addLocalNewsEvent);
                        WorkUtils.uploadNewsWork();
                        finish();
                    } else {
                        getAliToken(acc);
                    }

                }

                @Override
                public void doOnIOThread() {
                    LocalNewsEntity localNewsEntity = new LocalNewsEntity();
                    // When the location is hidden, an empty address is stored instead of the
                    // no_show text shown in the label.
                    if (isShowPos) {
                        localNewsEntity.setAddress(tvPosition.getText().toString());
                    } else {
                        localNewsEntity.setAddress("");
                    }
                    localNewsEntity.setContent(etContent.getText().toString());
                    // Comment status and phone type are fixed at 1 for every post from this
                    // screen.
                    localNewsEntity.setCommentStatus(1);
                    localNewsEntity.setPhoneType(1);
                    localNewsEntity.setPrivacyState(permissionState);
                    localNewsEntity.setUserId(getUserId_2());
                    localNewsEntity.setUuid(AppUtils.getUUID());
                    // Attached only while the record card is visible, so closing the card detaches
                    // the record.
                    if (viewRecord.getVisibility() == View.VISIBLE) {
                        localNewsEntity.setMotionId(motionId);
                    }
                    List<String> oriList = new ArrayList<>();

                    // Compressed copies go into a per-user "post" folder under the app's external
                    // files directory; the folder is created before Luban writes into it.
                    FileUtil.createFolder1(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "post");

                    // Skips the placeholder so only real picture paths are compressed.
                    for (int i = 0; i < newsPicInfoList.size(); i++) {
                        if (TextUtils.isEmpty(newsPicInfoList.get(i).getFilePath())) {
                            continue;
                        }
                        oriList.add(newsPicInfoList.get(i).getFilePath());
                    }

                    List<String> compressList = new ArrayList<>();
                    try {

                        String savePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "post";
                        // Luban.get() compresses synchronously, one output file per input. An
                        // exception is swallowed and leaves compressList empty, which ends the
                        // task with null below.
                        List<File> list = Luban.with(getContext()).load(oriList).setTargetDir(savePath).get();
                        for (File file : list) {
                            Log.e("PostNews", "file==" + file.getPath());
                            compressList.add(file.getPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // No compressed pictures means nothing to post; the null result makes
                    // doOnUIThread hide the loading dialog and stop.
                    if (compressList.isEmpty()) {
                        setT(null);
                        return;
                    }
                    Log.e("PostNews", "压缩结束");
                    localNewsEntity.setPicList(compressList);
// 只解码边界，不加载bitmap

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Bounds-only decoding of the first compressed picture gives its size without
                    // allocating pixels. If decoding fails, BitmapFactory reports -1 for both
                    // dimensions.
                    BitmapFactory.decodeFile(compressList.get(0), options);

// 获取宽高
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    Log.e("PostNews", "imageWidth==" + imageWidth);
                    Log.e("PostNews", "imageHeight==" + imageHeight);
                    // Stored as "width*height", e.g. "1080*1440", and later sent as the request's
                    // specifications.
                    localNewsEntity.setWh(imageWidth + "*" + imageHeight);
                    // Capture time in milliseconds, later sent as the request's timeStamp.
                    localNewsEntity.setDate(System.currentTimeMillis());

                    setT(localNewsEntity);
                }
            });

        }
    }

    /**
     * Fetches temporary credentials and reads securityToken, accessKeySecret and accessKeyId from
     * the "credentials" object. It then builds a fresh OSS client into the oss field, which
     * uploadOss depends on, so this must finish before uploadOss runs. A parse failure or request
     * failure hides the loading dialog and stops.
     */
    private void getAliToken(LocalNewsEntity localNewsEntity) {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain()).subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject credentials = jsonObject.getJSONObject("credentials");
                    String securityToken = credentials.getString("securityToken");
                    String accessKeySecret = credentials.getString("accessKeySecret");
                    String accessKeyId = credentials.getString("accessKeyId");
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(60 * 1000); // 连接超时
                    conf.setSocketTimeout(60 * 1000); // socket超时
                    conf.setMaxConcurrentRequest(6); // 最大并发请求数
                    conf.setMaxErrorRetry(2); // 失败请求重试次数
                    oss = new OSSClient(MyApplication.getInstance(), Constant.endpoint, credentialProvider, conf);
                    uploadOss(localNewsEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(int code, int resId) {
                showToast(resId);
                hideLoadingDialog();
            }
        });
    }


    /**
     * Uploads each compressed picture one at a time with the blocking putObject. Object keys
     * follow images/community/<userId>/<yyyyMMdd>/<millis>.jpg, and public URLs are collected in
     * the same order as picList. The first failed upload ends the task with null, so no post is
     * made from a partial set.
     */
    private void uploadOss(LocalNewsEntity localNewsEntity) {
        doTask(new Task<List<String>>() {
            @Override
            public void doOnUIThread(List<String> list) {
                if (list == null) {
                    hideLoadingDialog();
                    return;
                }
                postRealNews(localNewsEntity, list);
            }

            @Override
            public void doOnIOThread() {
                List<String> picList = localNewsEntity.getPicList();
                List<String> ossList = new ArrayList<>();
                if (picList != null) {
                    for (String path : picList) {
                        String object = "images/community/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + System.currentTimeMillis() + ".jpg";
                        PutObjectRequest put = new PutObjectRequest(Constant.bucketName, object, path);
                        try {
                            oss.putObject(put);
                            String aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, object);
                            Log.e("UploadNewsWork", "aliossUrl==" + aliossUrl);
                            ossList.add(aliossUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setT(null);
                            return;
                        }
                    }
                }
                setT(ossList);
            }
        });
    }

    /**
     * Copies the saved entity into the upload request, converting numeric fields to strings and
     * using the uploaded URLs as the image list. On success, listeners get AddNewsEvent and the
     * response body is read as the new post id.
     */
    private void postRealNews(LocalNewsEntity localNewsEntity, List<String> picList) {
        String address = localNewsEntity.getAddress();
        String content = localNewsEntity.getContent();
        UploadNewsRequest request = new UploadNewsRequest();
        request.setAddress(address);
        request.setDesc(content);
        request.setSession(getSession());
        request.setCommentStatus(String.valueOf(localNewsEntity.getCommentStatus()));
        request.setPrivacyStatus(String.valueOf(localNewsEntity.getPrivacyState()));
        request.setPhoneType(String.valueOf(localNewsEntity.getPhoneType()));
        request.setSpecifications(localNewsEntity.getWh());
        request.setImgList(picList);
        request.setTimeStamp(String.valueOf(localNewsEntity.getDate()));
        request.setRecordId(localNewsEntity.getMotionId());
        RetrofitUtils.getApiUrl().postNewsByUrl(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object o) {

                AddNewsEvent addNewsEvent = new AddNewsEvent();
                EventBus.getDefault().post(addNewsEvent);
                if (o != null) {
                    try {
                        // The id goes through Double first, so a value such as "123.0" still
                        // becomes 123.
                        getCommunityData((int) Double.parseDouble(o.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoadingDialog();
                    }
                }
            }

            @Override
            public void onFailure(int code, int resId) {
                showToast(resId);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Loads the post just created, with privacy status "0", formats its creation date for display
     * and stores it in communityViewModel. It then opens the detail screen, closes this one, and
     * posts PostNewsOkEvent. The loading dialog is hidden on success and on failure alike.
     */
    private void getCommunityData(int id) {
        CommunityDetailRequest communityDetailRequest = new CommunityDetailRequest();
        communityDetailRequest.setCommunityId(id);
        communityDetailRequest.setSession(getSession());
        communityDetailRequest.setPrivacyStatus("0");
        RetrofitUtils.getApiUrl().selectCommunityKeyId(communityDetailRequest). compose(observableToMain()).subscribe(new MyObserver<NewsInfo>() {
            @Override
            public void onSuccess(NewsInfo newsInfo) {
                hideLoadingDialog();
                if(newsInfo!=null){
                    newsInfo.setCreateDateStr(DateUtils.convertTo(newsInfo.getCreateDate(), getContext()));
                    communityViewModel.setCurNewsInfo(newsInfo);
                    Intent intent1 = new Intent(getContext(), CommunityDetailActivity.class);
                    intent1.putExtra("info_id", newsInfo.getId());
                    startActivity(intent1);
                    finish();

                    PostNewsOkEvent postNewsOkEvent = new PostNewsOkEvent();
                    EventBus.getDefault().post(postNewsOkEvent);
                }
            }

            @Override
            public void onFailure(int code, int resId) {
                showToast(resId);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Confirming closes the screen without saving the draft; cancelling is left to TipDialog.
     */
    private void showGiveUpDialog() {
        hideSoftInput();
        tipDialog = new TipDialog(this);
        tipDialog.getTvContent().setText(R.string.exit_edit);
        tipDialog.getTvConfirm().setText(R.string.confirm);
        tipDialog.getTvConfirm().setOnClickListener(view -> {
            tipDialog.dismiss();
            finish();
        });
        tipDialog.show();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delPicEvent(DelPicEvent delPicEvent) {
        if (delPicEvent != null) {
            newsPicInfoList.remove(delPicEvent.getIndex());
            newsPicAdapter.removeAt(delPicEvent.getIndex());
            // 没有空的"添加"占位项时补一个
            boolean isHave = false;
            for (NewsPicInfo newsPicInfo : newsPicInfoList) {
                if (TextUtils.isEmpty(newsPicInfo.getFilePath())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                newsPicInfoList.add(new NewsPicInfo());
                newsPicAdapter.addData(new NewsPicInfo());
            }
            setSendState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationEvent(GetLocationEvent getLocationEvent) {
        getCurCity();
    }

    @Override
    public void onBackPressed() {
        setBackLogic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops the debounced send-state update and the delayed finish from
        // running after destruction; then the dialogs are closed and the EventBus registration is
        // removed.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(selectPicDialog);
        closeDialogSafety(newsPermissionDialog);
        closeDialogSafety(tipDialog);
        closeDialogSafety(positionDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
