/*
 * Displays a log file from the app's external files directory in 10240-byte pages and appends each
 * page to a text view as the user scrolls to the bottom. onCreate opens the file read-only,
 * records its size and page count, and reads page 0. Each bottom-of-scroll event schedules a read
 * of the next page after 200 ms. readContent runs readPage inside doTask, and readPage maps only
 * the current page's byte range from the shared FileChannel, which onDestroy closes. The title's
 * right button calls resetLog and empties the shown text, and the share button passes the file to
 * shareFile.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.ObservableScrollView;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.Task;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class LogShowActivity extends BaseActivity {

    private TextView tvShare;
    private TextView tvLog;
    private CommonTitleView ctvTitle;
    private ObservableScrollView slLog;

    private FileChannel fileChannel = null;
    private int pageSize = 10240;                   // 每页字节数
    private int totalBytes;                         // 统计文件大小——字节
    private int pageNumber = 0;                        // 当前页码
    private int totalPages;                         // 总页数
    private Handler handler = new Handler();
    private File logFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_log_show);

        initView();
        ctvTitle.setBackClick(this);
        ctvTitle.setRightVisible();
        ctvTitle.setRightDraw(R.drawable.ic_del_msg);
        logFile = new File(FileUtil.getExternalFilesDir(), "dev_log.txt");
        //读取日志文件大小
        try {
            RandomAccessFile rf = new RandomAccessFile(logFile, "r");
            fileChannel = rf.getChannel();
            // The size is narrowed to int, and totalPages counts only full pages, so a trailing
            // partial page has index totalPages. For example, 25000 bytes gives totalPages 2, and
            // pages 0, 1 and 2 cover bytes 0–10239, 10240–20479 and 20480–24999.
            totalBytes = (int) fileChannel.size();
            totalPages = totalBytes / pageSize;
        } catch (Exception e) {
            // If opening fails, fileChannel stays null and both counts stay 0; readPage then lands
            // in its catch block and returns an empty string, so nothing is shown.
            e.printStackTrace();
        }

        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceController.getInstance().resetLog();
                tvLog.setText("");
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFile(logFile);
            }
        });

        slLog.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollToBottom(ObservableScrollView scrollView) {
                logMsg("onScrollToBottom");
                // Removing pending callbacks first means several bottom events within 200 ms
                // advance pageNumber only once.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageNumber keeps growing past totalPages on later scrolls; readPage then
                        // returns an empty string, which doOnUIThread ignores.
                        pageNumber++;
                        readContent();
                    }
                }, 200);
            }

            @Override
            public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {

            }
        });

        readContent();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void readContent() {
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String content) {
                if (TextUtils.isEmpty(content)){
                    return;
                }
                tvLog.append(content);
            }

            @Override
            public void doOnIOThread() {
                // readPage runs in doOnIOThread and its result is stored with setT.
                setT(readPage());
            }
        });
    }

    /**
     * 读取文件pageNumber页的内容
     */
    public String readPage() {
        MappedByteBuffer inputBuffer = null;
        try {
            // Page numbers outside 0 to totalPages give an empty string without touching the
            // channel.
            if (pageNumber < 0 || pageNumber > totalPages) {
                return "";
            }
            int startIndex = pageNumber * pageSize;
            int endIndex = Math.min(startIndex + pageSize, totalBytes);
            // Maps just this page's slice read-only; the last page is shorter because endIndex is
            // clamped to totalBytes.
            inputBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startIndex, endIndex - startIndex);
            byte[] dst = new byte[inputBuffer.remaining()];
            inputBuffer.get(dst);
            // The bytes are decoded with the platform default charset.
            return new String(dst);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputBuffer != null) {
                    /*clear()并不会删除数据，只重置position等标记*/
                    inputBuffer.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvLog = (TextView) findViewById(R.id.tv_log);
        tvShare = (TextView) findViewById(R.id.tv_share);
        slLog = (ObservableScrollView) findViewById(R.id.sl_log);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending page read before the channel is closed.
        handler.removeCallbacksAndMessages(null);
        try {
            if (null != fileChannel) {
                fileChannel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
