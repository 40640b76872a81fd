/*
 * Renders a 16-row by 10-column LED matrix whose cells hold colour codes, and plays animations
 * from a packed byte buffer. setData reads a 12-byte header and 144-byte frames, expands each
 * frame to 160 cells with the corner cells masked, and picks static, flash, breathing,
 * frame-cycling or scrolling playback. All playback runs on one Handler and writes into the shared
 * data field, which onDraw paints on each invalidate. clearAnim stops the loops until the next
 * setData. When drawing is enabled, touches write curDrawMode into the touched cell and report the
 * array through OnTouchCallBack.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LedView extends View {

    /**
     * Pixel spacing between cells, set to 1dp in the constructor; the cell pitch used by onDraw
     * and onTouchEvent is single_size + gap.
     */
    private int gap;
    private Paint paint;

    private OnTouchCallBack onTouchCallBack;
    /**
     * Current 160-cell frame, one byte per cell in row-major order (index = row * 10 + column);
     * onDraw, touch edits and every playback path read or replace it.
     */
    private byte[] data;
    private int normalColor;
    private int redColor;
    private int yellowColor;
    private int noColor;
    private int arcColor;

    /**
     * Set by clearAnim and cleared by setData. While it is true, every timer callback
     * returns without rescheduling.
     */
    private boolean isDestroy;
    private Paint arcPaint;
    private float single_size;
    private Path path;

    /**
     * Scroll buffers for playback modes 3 to 6. The left and right buffers hold all frames side by
     * side (16 x 10*count); the top and bottom buffers stack them (16*count x 10).
     */
    private byte[][] allLeftMoveData;
    private byte[][] allTopData;
    private byte[][] allRightMoveData;
    private byte[][] allBottomMoveData;

    /**
     * Width and height of the scroll buffers, 10 and 16 cells per frame.
     */
    private int allCol;
    private int allRow;

    private boolean isCanDraw;
    /**
     * Cell value written by a touch; setCurDrawMode maps 4 to 0.
     */
    private int curDrawMode;

    public LedView(Context context) {
        this(context, null);
    }

    public LedView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Default cell size of 10dp comes from the styled attribute fallback below, so with no
        // attributes a cell is 10dp wide with a 1dp gap.
        gap = (int) AppUtils.dipToPx(context,1);
        normalColor = context.getResources().getColor(R.color.color_f4);
        redColor = context.getResources().getColor(R.color.color_FF4845);
        yellowColor = context.getResources().getColor(R.color.color_FFDD26);
        noColor = context.getResources().getColor(R.color.transparent);
        arcColor = context.getResources().getColor(R.color.color_f9);

        // 160 = 16 rows x 10 columns; starting zero-filled means the first draw shows every
        // unmasked cell in normalColor.
        data = new byte[160];
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LedView);
        // 索引 1: isCanDraw, 索引 0: single_size
        isCanDraw = typedArray.getBoolean(1, false);
        single_size = typedArray.getDimension(0, AppUtils.dipToPx(context, 10));
        typedArray.recycle();

        arcPaint = new Paint();
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
        path = new Path();
    }
    /**
     * Only stores the size; it takes effect on the next draw, and touch mapping uses it at once.
     */
    public void setSingle_size(float single_size) {
        this.single_size = single_size;
    }

    private int playMode; // 1 闪烁, 2 呼吸, 3-6 弹幕移动
    private int playIndex;
    /**
     * Delay in milliseconds between animation steps, shared by every timer task.
     */
    private int rate;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view; all animation state is changed on that thread.
     */
    private Handler handler = new Handler();
    public void setData(byte[] data) {
        // Dropping every pending callback first keeps only one animation running; without it a new
        // setData would interleave with the previous timer chain.
        handler.removeCallbacksAndMessages(null);
        isDestroy = false;
        isLightOff = false;

        playMode = 0;
        playIndex = 0;
        Log.e("LedView", "data==" + data.length);
        // 取出0-4位 配置
        playMode = AppUtils.getBits(data[0], 0, 4);
        // data[2] is the step frequency and must be nonzero, since it divides 1000; for example a
        // value of 20 gives a 50 ms step.
        rate = 1000 / (data[2] & 0xFF);
        Log.e("LedView", "playMode==" + playMode);
        Log.e("LedView", "rate==" + rate);

        // Modes 3 to 6 (and any higher value from the low bits) scroll; lower modes use the frame
        // count in data[3] instead.
        if (playMode >= 3) {
            // 弹幕效果
            playBarrage(data);
            return;
        }

        int count =  data[3] & 0xFF;
        Log.e("LedView", "count==" + count);

        // One frame plays statically, with flash or breath effects added by playStatic for modes 1
        // and 2; more frames cycle in order and ignore those effects.
        if (count == 1) {
            playStatic(data);
        } else {
            // 处理流水灯, 先播放第一帧
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playIndex = 0;
                    playOneFlame(data,count);
                }
            });
        }

    }

    /**
     * Needs data to hold at least 12 + 144 * count bytes; each frame is expanded to 160 cells and
     * copied into the four scroll buffers before playData starts the loop.
     */
    private void playBarrage(byte[] data) {
        int count =  data[3] & 0xFF;
        Log.e("LedView", "count==" + count);
        // For example count = 2 gives allCol = 20 and allRow = 32.
        allCol = 10 * count;
        allRow = 16 * count;
        allLeftMoveData = new byte[16][allCol];
        allTopData = new byte[allRow][10];
        allRightMoveData = new byte[16][allCol];
        allBottomMoveData = new byte[allRow][10];
        List<List<Byte>> allPlayData = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] sourceData = new byte[144];
            System.arraycopy(data, 12 + 144 * i, sourceData, 0, 144);
            List<Byte> src160To160BytesAllLight = src144To160(AppUtils.arrToList(sourceData));
            allPlayData.add(src160To160BytesAllLight);
        }

        for (int k = 0; k < allPlayData.size(); k++) {
            List<Byte> src160To160BytesAllLight = allPlayData.get(k);
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 10; j++) {
                    int curIndex = i * 10 + j;
                    byte curData = src160To160BytesAllLight.get(curIndex);
                    // Frame k fills columns k*10 to k*10+9 of the horizontal buffer and rows k*16
                    // to k*16+15 of the vertical one.
                    allLeftMoveData[i][k * 10 + j] = curData;
                    allTopData[k * 16 + i][j] = curData;
                }
            }
        }

        // Reversing the frame order for the right and bottom buffers puts frame 0 at the far end:
        // with count = 2, frame 0 sits in columns 10 to 19 and rows 16 to 31, which are exactly
        // the windows modes 4 and 6 show first.
        Collections.reverse(allPlayData);
        for (int k = 0; k < allPlayData.size(); k++) {
            List<Byte> src160To160BytesAllLight = allPlayData.get(k);
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 10; j++) {
                    int curIndex = i * 10 + j;
                    byte curData = src160To160BytesAllLight.get(curIndex);
                    allRightMoveData[i][k * 10 + j] = curData;
                    allBottomMoveData[k * 16 + i][j] = curData;
                }
            }
        }

        playData();
    }

    /**
     * Rotates each row one cell left, wrapping the first cell to the end, so a scroll loops
     * forever without running out of data.
     */
    private void shiftLeft(byte[][] array) {
        for (byte[] row : array) {
            byte s = row[0];
            System.arraycopy(row, 1, row, 0, row.length - 1);
            row[row.length - 1] = s;
        }
    }

    private void shiftRight(byte[][] array) {
        for (byte[] row : array) {
            byte s = row[row.length - 1];
            System.arraycopy(row, 0, row, 1, row.length - 1);
            row[0] = s;
        }
    }

    /**
     * Rotates whole rows upward by one, with row 0 moving to the bottom; needs at least one row
     * because it reads a[0].length.
     */
    private void shiftUp(byte[][] a) {
        int m = a.length;
        int n = a[0].length;
        //用tmp作为交换时的中间变量
        byte[] tmp = new byte[n];

        for (int i = 0; i < m; i++) {
            //先将第0行数据赋给中间变量
            if (i == 0)
                System.arraycopy(a[i], 0, tmp, 0, n);
            //其余的行数据，依次向前移动
            if (i < m - 1)
                System.arraycopy(a[i + 1], 0, a[i], 0, n);
        }

        //将第一行的数据重新跑到数组的最后一行
        System.arraycopy(tmp, 0, a[m - 1], 0, n);
    }

    /**
     * 数组向下移位
     */
    public static void shiftDown(byte[][] a) {
        int m = a.length;
        int n = a[0].length;
        //用tmp作为交换时的中间变量
        byte[] tmp = new byte[n];

        for (int i = m - 1; i >= 0; i--) {
            //先将最后一行数据给中间变量
            if (i == m - 1)
                System.arraycopy(a[i], 0, tmp, 0, n);
            //其余的行数据，依次向后移动一位
            if (i > 0)
                System.arraycopy(a[i - 1], 0, a[i], 0, n);
        }

        //将插入最后一行的数据放回到数组的第一行
        System.arraycopy(tmp, 0, a[0], 0, n);
    }

    /**
     * Copies the visible 16 x 10 window out of the buffer for the current mode, draws it, then
     * schedules a one-step rotation and a repeat after rate ms. The window stays fixed while the
     * buffer rotates underneath it, which produces the scroll.
     */
    private void playData() {
        List<Byte> finalData = new ArrayList<>();
        if (playMode == 3) {
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 10; j++) {
                    finalData.add((allLeftMoveData[i][j]));
                }
            }

        } else if (playMode == 4) {
            for (int i = 0; i < 16; i++) {
                // Mode 4 reads the rightmost ten columns, so a right rotation feeds new columns in
                // from the left.
                for (int j = allCol - 10; j < allCol; j++) {
                    finalData.add((allRightMoveData[i][j]));
                }
            }

        } else if (playMode == 5) {
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 10; j++) {
                    finalData.add((allTopData[i][j]));
                }
            }

        } else if (playMode == 6) {
            // Mode 6 reads the bottom sixteen rows, so a downward rotation feeds new rows in from
            // the top.
            for (int i = allRow - 16; i < allRow; i++) {
                for (int j = 0; j < 10; j++) {
                    finalData.add((allBottomMoveData[i][j]));
                }
            }
        }

        data = AppUtils.listTobyteArr(finalData);
        postInvalidate();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Stops the chain once clearAnim has run, because the callback may already be
                // queued when the callbacks are removed.
                if (isDestroy) {
                    return;
                }

                if (playMode == 3) {
                    LedView.this.shiftLeft(allLeftMoveData);
                } else if (playMode == 4) {
                    LedView.this.shiftRight(allRightMoveData);
                } else if (playMode == 5) {
                    LedView.this.shiftUp(allTopData);
                } else if (playMode == 6) {
                    LedView.shiftDown(allBottomMoveData);
                }

                playData();
            }
        }, rate);
    }

    /**
     * Expands a 144-byte frame into 160 cells: 16 fixed positions (8 near the top corners, 8 near
     * the bottom corners) get 0 and the 144 input bytes fill the rest in order, so the input must
     * have at least 144 entries.
     */
    private List<Byte> src144To160(List<Byte> arrBytes_144) {
        // 转换一下数组的位数
        List<Byte> result = new ArrayList<>();
        Byte normalByte = 0x00;

        int dataIndex = 0;
        // 先假设发来数据中 [前8个全是0，  后8个也都是0，  因为剩余中间的部分才是实际的数据]
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                // 当前是第几个
                int curIndex = i * 10 + j;
                // With normalBitBefore = 8 the top mask is cells 0, 1, 8, 9, 10, 11, 18 and 19,
                // which are the two outer cells of row 0 at each side and one outer cell of row 1
                // at each side.
                if (curIndex == 0
                        || curIndex == 1
                        || curIndex == LedView.this.normalBitBefore
                        || curIndex == LedView.this.normalBitBefore + 1
                        || curIndex == LedView.this.normalBitBefore + 2
                        || curIndex == LedView.this.normalBitBefore + 3
                        || curIndex == LedView.this.normalBitBefore + 10
                        || curIndex == LedView.this.normalBitBefore + 11
                ) {
                    // 四角不显示的位置置为0
                    result.add(normalByte);
                } else if (curIndex == 140
                        || curIndex == 141
                        || curIndex == 148
                        || curIndex == 149
                        || curIndex == 150
                        || curIndex == 151
                        || curIndex == 158
                        || curIndex == 159
                ) {
                    result.add(normalByte);
                } else {
                    result.add(arrBytes_144.get(dataIndex));
                    dataIndex++;
                }

            }

        }

        return result;
    }

    /**
     * Offset of the top-right masked cells; the mask lists in every expansion loop and in onDraw
     * are built from it, so changing it moves the mask everywhere at once.
     */
    private int normalBitBefore = 8;

    /**
     * Expands the first frame, which starts right after the 12-byte header, shows it, then starts
     * flashing (mode 1) or breathing (mode 2); other modes stay static.
     */
    private void playStatic(byte[] data) {
        byte[] newBytes = new byte[144];
        Byte normalByte = 0x00;

        System.arraycopy(data, 12 + 0, newBytes, 0, 144);
        List<Byte> arrBytes_144 = AppUtils.arrToList(newBytes);
        // 转换一下数组的位数
        List<Byte> result = new ArrayList<>();
        int dataIndex = 0;
        // 先假设发来数据中 [前8个全是0，  后8个也都是0，  因为剩余中间的部分才是实际的数据]
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                // 当前是第几个
                int curIndex = i * 10 + j;
                if (curIndex == 0
                        || curIndex == 1
                        || curIndex == this.normalBitBefore
                        || curIndex == this.normalBitBefore + 1
                        || curIndex == this.normalBitBefore + 2
                        || curIndex == this.normalBitBefore + 3
                        || curIndex == this.normalBitBefore + 10
                        || curIndex == this.normalBitBefore + 11
                ) {
                    // 四角不显示的位置置为0
                    result.add(normalByte);
                } else if (curIndex == 140
                        || curIndex == 141
                        || curIndex == 148
                        || curIndex == 149
                        || curIndex == 150
                        || curIndex == 151
                        || curIndex == 158
                        || curIndex == 159
                ) {
                    result.add(normalByte);
                } else {
                    result.add(arrBytes_144.get(dataIndex));
                    dataIndex++;
                }

            }

        }
        this.data = AppUtils.listTobyteArr(result);

        postInvalidate();

        if (playMode == 1) {
            // 闪烁
            handler.postDelayed(flashTask, rate);

        } else if (playMode == 2) {
            //呼吸
            handler.post(breathTask);
        }

    }

    /**
     * Shows frame playIndex of the packed buffer and schedules the next one, wrapping back to
     * frame 0 after count frames; for example with count = 3 it plays 0, 1, 2, 0 and so on.
     */
    private void playOneFlame(byte[] data,int count) {

        // Wrapping at the start rather than after the increment lets playIndex equal count between
        // ticks without reading past the last frame.
        if (this.playIndex >= count) {
            this.playIndex = 0;
        }

        byte[] newBytes = new byte[144];
        Byte normalByte = 0x00;

        // Frame i starts at byte 12 + 144 * i, so frame 2 starts at byte 300.
        System.arraycopy(data, 12 + (this.playIndex) * 144, newBytes, 0, 144);
        List<Byte> arrBytes_144 = AppUtils.arrToList(newBytes);
        // 转换一下数组的位数
        List<Byte> result = new ArrayList<>();
        int dataIndex = 0;
        // 先假设发来数据中 [前8个全是0，  后8个也都是0，  因为剩余中间的部分才是实际的数据]
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                // 当前是第几个
                int curIndex = i * 10 + j;
                if (curIndex == 0
                        || curIndex == 1
                        || curIndex == this.normalBitBefore
                        || curIndex == this.normalBitBefore + 1
                        || curIndex == this.normalBitBefore + 2
                        || curIndex == this.normalBitBefore + 3
                        || curIndex == this.normalBitBefore + 10
                        || curIndex == this.normalBitBefore + 11
                ) {
                    // 四角不显示的位置置为0
                    result.add(normalByte);
                } else if (curIndex == 140
                        || curIndex == 141
                        || curIndex == 148
                        || curIndex == 149
                        || curIndex == 150
                        || curIndex == 151
                        || curIndex == 158
                        || curIndex == 159
                ) {
                    result.add(normalByte);
                } else {
                    result.add(arrBytes_144.get(dataIndex));
                    dataIndex++;
                }

            }

        }
        this.data = AppUtils.listTobyteArr(result);

        postInvalidate();

        this.playIndex++;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroy) {
                    return;
                }

                // Here data and count are this method's parameters, so each cycle reads the same
                // packed buffer.
                playOneFlame(data,count);
            }
        }, rate);

    }

    /**
     * Shows the first frame of a packed buffer once, with no animation and no change to running
     * timers; the buffer must hold at least 156 bytes.
     */
    public void setFileData(byte[] bytes) {
        byte[] newBytes = new byte[144];
        Byte normalByte = 0x00;

        System.arraycopy(bytes, 12 + 0, newBytes, 0, 144);
        List<Byte> arrBytes_144 = AppUtils.arrToList(newBytes);
        // 转换一下数组的位数
        List<Byte> result = new ArrayList<>();
        int dataIndex = 0;
        // 先假设发来数据中 [前8个全是0，  后8个也都是0，  因为剩余中间的部分才是实际的数据]
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                // 当前是第几个
                int curIndex = i * 10 + j;
                if (curIndex == 0
                        || curIndex == 1
                        || curIndex == this.normalBitBefore
                        || curIndex == this.normalBitBefore + 1
                        || curIndex == this.normalBitBefore + 2
                        || curIndex == this.normalBitBefore + 3
                        || curIndex == this.normalBitBefore + 10
                        || curIndex == this.normalBitBefore + 11
                ) {
                    // 四角不显示的位置置为0
                    result.add(normalByte);
                } else if (curIndex == 140
                        || curIndex == 141
                        || curIndex == 148
                        || curIndex == 149
                        || curIndex == 150
                        || curIndex == 151
                        || curIndex == 158
                        || curIndex == 159
                ) {
                    result.add(normalByte);
                } else {
                    result.add(arrBytes_144.get(dataIndex));
                    dataIndex++;
                }

            }

        }
        this.data = AppUtils.listTobyteArr(result);

        postInvalidate();
    }

    /**
     * Takes an already expanded array as the frame and keeps the reference itself, so later
     * changes to the caller's array show up on the next draw.
     */
    public void setAll160Data(byte[] data) {
        this.data = data;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing continues with any array length: indexes past the end paint as normalColor.
        if (data == null) {
            return;
        }

        float top = 0;
        // Cells are laid out at a pitch of single_size + gap, so cell (row i, column j) has its
        // top-left corner at (j * pitch, i * pitch).
        for (int i = 0; i < 16; i++) {
            float left = 0;
            for (int j = 0; j < 10; j++) {
                byte status = 0;
                // 当前是第几个
                int curIndex = i * 10 + j;
                // Masked cells are painted transparent whatever their stored value, so content
                // scrolled or drawn into those positions never shows.
                if (curIndex == 0
                        || curIndex == 1
                        || curIndex == normalBitBefore
                        || curIndex == normalBitBefore + 1
                        || curIndex == normalBitBefore + 2
                        || curIndex == normalBitBefore + 3
                        || curIndex == normalBitBefore + 10
                        || curIndex == normalBitBefore + 11
                ) {
                    // 四角不显示的位置
                    status = 0;
                    paint.setColor(noColor);
                } else if (curIndex == 140
                        || curIndex == 141
                        || curIndex == 148
                        || curIndex == 149
                        || curIndex == 150
                        || curIndex == 151
                        || curIndex == 158
                        || curIndex == 159
                ) {
                    status = 0;
                    paint.setColor(noColor);
                } else {
                    if (curIndex < data.length) {
                        status = data[curIndex];
                        // Code 1 is red, 2 is yellow, 3 is red with a yellow triangle, and any
                        // other value, including 0 and negatives, is normalColor.
                        if (status == 1) {
                            paint.setColor(redColor);
                        } else if (status == 2) {
                            paint.setColor(yellowColor);
                        } else if (status ==3){
                            paint.setColor(yellowColor);
                        } else{
                            paint.setColor(normalColor);
                        }
                    } else {
                        paint.setColor(normalColor);
                    }
                }

                // For code 3 the red square is drawn first and the triangle over it covers the
                // lower-right half, from the top-right corner down to the bottom-left.
                if (status == 3) {
                    paint.setColor(redColor);
                    canvas.drawRect(left, top
                            , left + single_size, top + single_size
                            , paint);

                    // 画三角形
                    paint.setColor(yellowColor);
                    path.reset(); // 清除旧的点
                    path.moveTo(left + single_size, top);    // 此点为多边形的起点
                    path.lineTo(left + single_size, top + single_size);
                    path.lineTo(left, top + single_size);
                    path.close();
                    canvas.drawPath(path, paint);
                } else {
                    canvas.drawRect(left, top
                            , left + single_size, top + single_size
                            , paint);
                }

                left = left + single_size + gap;
            }

            top = top + single_size + gap;
        }

        // Quarter pie shapes are drawn over each corner after the grid so they cover the masked
        // cells. Android measures the angles clockwise from 3 o'clock, so 180 to 270 is the
        // upper-left quadrant. The right boxes end at 10 * size + 9 * gap and the bottom boxes end
        // at 16 * size + 15 * gap, which are the grid's full width and height.
        canvas.drawArc(0, 0,
                single_size * 4 + gap * 2, single_size * 4 + gap * 2,
                180, 90, true, arcPaint);
        canvas.drawArc(single_size * 6 + gap * 7, 0,
                single_size * 10 + gap * 9, single_size * 4 + gap * 2,
                270, 90, true, arcPaint);
        canvas.drawArc(0, single_size * 12 + gap * 13,
                single_size * 4 + gap * 2, single_size * 16 + gap * 15,
                90, 90, true, arcPaint);
        canvas.drawArc(single_size * 6 + gap * 7, single_size * 12 + gap * 13,
                single_size * 10 + gap * 9, single_size * 16 + gap * 15,
                0, 90, true, arcPaint);

    }

    /**
     * Treats mode 4 as value 0, so a touch with that mode clears the cell instead of writing 4.
     */
    public void setCurDrawMode(int curDrawMode) {
        if (curDrawMode == 4) {
            this.curDrawMode = 0;
        } else {
            this.curDrawMode = curDrawMode;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when editing is off lets the parent handle the gesture.
        if (!isCanDraw) {
            return false;
        }
        // Keeps parents from taking over the drag so the user can paint across several cells in
        // one gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        float clickX = event.getX();
        float clickY = event.getY();
        // Converts the touch point to a cell by dividing by the pitch; for example with size 30 px
        // and gap 3 px, a touch at (70, 100) gives column 2, row 3, index 32.
        int i = (int) (clickX / (single_size + gap));
        int j = (int) (clickY / (single_size + gap));

        // Column 10 or beyond, or a point left of the view, is ignored; rows outside the grid are
        // caught by the index bounds check below.
        if (clickX >= 0 && i < 10) {
            int index = j * 10 + i;
            if (index >= 0 && index < data.length) {
                // Writes straight into the current array, so after a touch the array returned by
                // getData or passed to the callback already holds the edit.
                data[index] = (byte) curDrawMode;
            }
            postInvalidate();

            if (onTouchCallBack != null) {
                onTouchCallBack.onTouch(data);
            }
        }

        return true;
    }

    /**
     * Replaces the frame with 160 zeros and reports it, but leaves any running animation alone, so
     * the next tick can overwrite the cleared frame.
     */
    public void clear() {
        this.data = new byte[160];
        if (onTouchCallBack != null) {
            onTouchCallBack.onTouch(data);
        }
        postInvalidate();
    }

    /**
     * Returns the live array, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Breathing level, from 4 to 10 tenths of full alpha, together with its direction flag.
     * setData does not reset them, so a new breathing run resumes from the last level.
     */
    private int breathIndex = 4;
    private boolean isBreathMax;
    /**
     * Each tick applies the current level, then steps it. The direction flips after reaching 10 or
     * dropping to 4, so the levels shown run 4, 5 ... 10, 9 ... 4, 5 and so on, and the ends are
     * not repeated.
     */
    private final Runnable breathTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroy) {
                return;
            }
            Log.e("LedView", "breathIndex==" + breathIndex);
            setLightness(breathIndex);
            if (isBreathMax) {
                breathIndex--;
            } else {
                breathIndex++;
            }

            if (breathIndex >= 10) {
                isBreathMax = true;
            }

            if (breathIndex <= 4) {
                isBreathMax = false;
            }
            handler.postDelayed(this, rate);
        }
    };

    private boolean isLightOff;
    /**
     * Copy of the lit frame kept while the flash shows a blank one, so it can be restored on the
     * next tick.
     */
    private final byte[] sourceData = new byte[160];
    private final Runnable flashTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroy) {
                return;
            }
            // Alternates each step between a blank 160-cell frame and the saved copy. Saving
            // happens just before blanking, so touch edits made while lit are kept.
            if (isLightOff) {
                isLightOff = false;
                data = new byte[160];
                System.arraycopy(sourceData, 0, data, 0, data.length);
                postInvalidate();
            } else {
                System.arraycopy(data, 0, sourceData, 0, sourceData.length);
                data = new byte[160];
                postInvalidate();
                isLightOff = true;
            }
            handler.postDelayed(flashTask, rate);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer chain so the Handler stops running tasks for a view that is no longer
        // shown.
        clearAnim();
    }

    public void setOnTouchCallBack(OnTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * Public form of the left scroll step for a caller-held buffer: rotates it once when isLast is
     * true, then shows its first ten columns; needs at least 16 rows of at least 10 cells.
     */
    public void shiftLeftData(byte[][] a, boolean isLast) {
        if (isLast) {
            for (byte[] row : a) {
                byte s = row[0];
                System.arraycopy(row, 1, row, 0, row.length - 1);
                row[row.length - 1] = s;
            }
        }

        List<Byte> finalData = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                finalData.add((a[i][j]));
            }
        }

        data = AppUtils.listTobyteArr(finalData);
        postInvalidate();
    }

    /**
     * Like shiftLeftData but rotates right and shows columns end - 10 to end - 1, so end must be
     * at least 10 and within the row length.
     */
    public void shiftRightData(byte[][] a, boolean isLast, int end) {
        if (isLast) {
            for (byte[] row : a) {
                byte s = row[row.length - 1];
                System.arraycopy(row, 0, row, 1, row.length - 1);
                row[0] = s;
            }
        }

        List<Byte> finalData = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            for (int j = end - 10; j < end; j++) {
                finalData.add((a[i][j]));
            }
        }

        data = AppUtils.listTobyteArr(finalData);
        postInvalidate();
    }

    /**
     * Upward counterpart: rotates rows up once when isLast is true, then shows the top sixteen
     * rows.
     */
    public void shiftTopData(byte[][] a, boolean isLast) {
        if (isLast) {
            int m = a.length;
            int n = a[0].length;
            //用tmp作为交换时的中间变量
            byte[] tmp = new byte[n];

            for (int i = 0; i < m; i++) {
                //先将第0行数据赋给中间变量
                if (i == 0)
                    System.arraycopy(a[i], 0, tmp, 0, n);
                //其余的行数据，依次向前移动
                if (i < m - 1)
                    System.arraycopy(a[i + 1], 0, a[i], 0, n);
            }

            //将第一行的数据重新跑到数组的最后一行
            System.arraycopy(tmp, 0, a[m - 1], 0, n);
        }

        List<Byte> finalData = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                finalData.add((a[i][j]));
            }
        }

        data = AppUtils.listTobyteArr(finalData);
        postInvalidate();
    }

    /**
     * Downward counterpart: shows rows end - 16 to end - 1, so end must be at least 16 and no more
     * than the number of rows.
     */
    public void shiftBottomData(byte[][] a, boolean isLast, int end) {
        if (isLast) {
            int m = a.length;
            int n = a[0].length;
            //用tmp作为交换时的中间变量
            byte[] tmp = new byte[n];

            for (int i = m - 1; i >= 0; i--) {
                //先将最后一行数据给中间变量
                if (i == m - 1)
                    System.arraycopy(a[i], 0, tmp, 0, n);
                //其余的行数据，依次向后移动一位
                if (i > 0)
                    System.arraycopy(a[i - 1], 0, a[i], 0, n);
            }

            //将插入最后一行的数据放回到数组的第一行
            System.arraycopy(tmp, 0, a[0], 0, n);
        }

        List<Byte> finalData = new ArrayList<>();
        for (int i = end - 16; i < end; i++) {
            for (int j = 0; j < 10; j++) {
                finalData.add((a[i][j]));
            }
        }

        data = AppUtils.listTobyteArr(finalData);
        postInvalidate();
    }

    /**
     * Rotates the current frame one step with wraparound (1 left, 2 right, 3 up, any other value
     * down), shows it and reports it; the current data must hold at least 160 cells.
     */
    public void moveData(int type) {
        byte[][] array = new byte[16][10];
        // 当前原始数据
        List<Byte> finalData = AppUtils.arrToList(data);

        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                int curIndex = i * 10 + j;
                byte curData = finalData.get(curIndex);
                array[i][j] = curData;
            }
        }

        // Rows rotate inside their own ten cells, so content pushed off one edge comes back on the
        // opposite edge of the same row.
        if (type == 1) { // 向左移动
            for (byte[] row : array) {
                byte s = row[0];
                System.arraycopy(row, 1, row, 0, row.length - 1);
                row[row.length - 1] = s;
            }
        } else if (type == 2) { // 向右移动
            for (byte[] row : array) {
                byte s = row[row.length - 1];
                System.arraycopy(row, 0, row, 1, row.length - 1);
                row[0] = s;
            }
        } else if (type == 3) { // 向上移动
            shiftUp(array);
        } else { // 向下移动
            shiftDown(array);
        }

        finalData = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                finalData.add((array[i][j]));
            }
        }

        data = AppUtils.listTobyteArr(finalData);
        postInvalidate();

        if (onTouchCallBack != null) {
            onTouchCallBack.onTouch(data);
        }
    }

    /**
     * A colour int of 0 is fully transparent, so unlit cells and the corner shapes disappear from
     * the next draw.
     */
    public void setBackgroundTran() {
        normalColor = 0;
        arcPaint.setColor(0);
    }

    /**
     * Rescales red and yellow to index tenths of full alpha; for example 4 gives alpha 102 and 10
     * gives 255. The new colours stay in effect after breathing stops.
     */
    public void setLightness(int index) {
        int alpha = (int) (index / 10f * 255);
        redColor = Color.argb(alpha, 255, 72, 69);
        yellowColor = Color.argb(alpha, 255, 221, 38);
        postInvalidate();
    }

    /**
     * Sets the stop flag before clearing the queue so a task already running sees it and does not
     * reschedule; only setData clears the flag again.
     */
    public void clearAnim() {
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnTouchCallBack {
        void onTouch(byte[] bytes);
    }

    /**
     * Also recolours the corner shapes, so they match the unlit cells.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        arcPaint.setColor(normalColor);
    }

}
