/*
 * Renders a 9-row by 13-column grid of square lamps from a flat byte array, one byte per cell in
 * row-major order, where 1 paints red, 2 yellow, 3 a red cell with a yellow lower-right triangle,
 * and any other value the unlit color. The array in data is the shared state: setters, touch
 * drawing, the shift helpers and the Handler-driven animations replace or edit it and then call
 * postInvalidate so onDraw repaints. setData parses a packed buffer whose leading bytes give the
 * play mode, the step interval and the frame count, with frame bytes starting at offset 12. It
 * then starts a static, flashing, breathing, frame-cycling or scrolling display. The repeating
 * modes reschedule themselves on one Handler, and clearAnim or detaching from the window stops
 * them all.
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

public class LedB2View extends View {
    /**
     * Side length of one cell in pixels, read from layout attribute index 0 with a 10dp default;
     * together with gap it sets the cell pitch that both onDraw and onTouchEvent use.
     */
    private float single_size;//single_size,1个长方形边长
    /**
     * Rows and columns fix one frame at 9 * 13 = 117 bytes, the length used for every frame copy
     * in this class.
     */
    private int singleRow = 9;//一屏总行数
    private int singleCol = 13;//一屏总列数

    /**
     * Pixel spacing between cells, set to 1dp in the constructor.
     */
    private int gap;//灯珠间间隙
    private int normalColor;//正常情况下灯珠颜色
    private int redColor;//红色灯珠颜色
    private int yellowColor;//黄色灯珠颜色
    private int noColor;//透明色
    private Paint paint;
    private Path path;
    /**
     * Current frame in row-major order, index = row * singleCol + col; an array shorter than 117
     * is drawn with the missing cells unlit.
     */
    private byte[] data;//一屏数据源
    private boolean isCanDraw;//是否可手绘
    /**
     * Byte value written into a touched cell; setCurDrawMode maps 4 to 0, so the eraser stores the
     * unlit value.
     */
    private int curDrawMode = 1;//当前手绘模式,默认是红色
    private OnTouchCallBack onTouchCallBack;

    public interface OnTouchCallBack {
        void onTouch(byte[] touchData);
    }

    /**
     * The no-arg Handler posts to the Looper of the thread that creates the view, so every
     * animation Runnable and its rescheduling run on that thread.
     */
    private Handler handler = new Handler();

    public LedB2View(Context context) {
        this(context, null);
    }

    public LedB2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute index 1 turns on touch drawing (off by default) and index 0 sets the cell size;
     * data starts as 117 zeros, so the grid first shows every cell unlit.
     */
    public LedB2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //1、获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LedB2View);
        isCanDraw = typedArray.getBoolean(1, false);
        single_size = typedArray.getDimension(0, AppUtils.dipToPx(context, 10));
        typedArray.recycle();

        //2、获取颜色
        normalColor = context.getResources().getColor(R.color.color_f4);//正常
        redColor = context.getResources().getColor(R.color.color_FF4845);//红色
        yellowColor = context.getResources().getColor(R.color.color_FFDD26);//黄色
        noColor = context.getResources().getColor(R.color.transparent);//透明色,背景色

        //3、初始化默认数据
        data = new byte[singleRow * singleCol];

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);//设置填充模式
        paint.setAntiAlias(true);//设置图片抗锯齿

        path = new Path();

        gap = AppUtils.dipToPx(context, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data == null) return;
        float left = 0;//x轴上坐标
        float top = 0;//y轴上坐标
        // Cells sit on a pitch of single_size + gap: with a 30px cell and a 3px gap, the cell at
        // row 1, column 2 is drawn at left 66, top 33.
        for (int i = 0; i < singleRow; i++) {
            left = 0;
            for (int j = 0; j < singleCol; j++) {
                int singleIndex = i * singleCol + j;//单屏状态下实际索引
                byte color = 0;
                // An index past the end of data keeps color 0 and falls to the unlit color, so a
                // short array draws a partly unlit grid instead of throwing.
                if (data.length > singleIndex) {
                    color = this.data[singleIndex];
                    if (color == 1) {
                        paint.setColor(redColor);
                    } else if (color == 2) {
                        paint.setColor(yellowColor);
                    } else if (color == 3) {
                        paint.setColor(yellowColor);//三角形的话  灯珠颜色为红色  再在上面画个填充三角形
                    } else {
                        paint.setColor(normalColor);
                    }
                } else {
                    paint.setColor(normalColor);
                }

                // Value 3 paints the whole cell red first, then fills the triangle through the
                // top-right, bottom-right and bottom-left corners in yellow, so the upper-left
                // half stays red.
                if (color == 3) {
                    //画红色灯珠后的景象
                    paint.setColor(redColor);
                    canvas.drawRect(left, top, left + single_size, top + single_size, paint);
                    paint.setColor(yellowColor);
                    // path is a shared field, so it must be reset before each triangle; otherwise
                    // earlier triangles would be drawn again.
                    path.reset();
                    //从右上角开始绘制右下半三角形
                    path.moveTo(left + single_size, top);
                    path.lineTo(left + single_size, top + single_size);
                    path.lineTo(left, top + single_size);
                    path.close();
                    canvas.drawPath(path, paint);
                } else {
                    canvas.drawRect(left, top, left + single_size, top + single_size, paint);
                }
                left += single_size + gap;
            }
            top += single_size + gap;
        }
    }

    /**
     * 设置当前画笔状态
     */
    public void setCurDrawMode(int color) {
        // 4 is the eraser and becomes 0, which onDraw renders unlit; any other value is stored as
        // given and cast to byte when it is written into a cell.
        if (color == 4) {//橡皮擦模式,绘制为熄灭状态
            this.curDrawMode = 0;
        } else {
            this.curDrawMode = color;
        }
    }

    /**
     * 设置文件数据
     */
    public void setFileData(byte[] fileData) {
        //取fileData中117个数据
        byte[] bytes = new byte[singleRow * singleCol];
        // fileData must hold at least 12 + 117 = 129 bytes, otherwise System.arraycopy throws
        // IndexOutOfBoundsException. Copying into a new array keeps later edits to data out of
        // fileData.
        System.arraycopy(fileData, 12, bytes, 0, singleRow * singleCol);
        this.data = bytes;
        postInvalidate();
    }

    /**
     * 移动数据
     *
     * @param type 1:向左移动,2:向右移动,3:向上移动,4:向下移动
     */
    public void moveData(int type) {
        // data is unpacked into a 9x13 grid so each move can work on whole rows; it must hold at
        // least 117 entries.
        byte[][] tempData = new byte[singleRow][singleCol];
        List<Byte> tempList = AppUtils.arrToList(data);
        for (int i = 0; i < singleRow; i++) {
            for (int j = 0; j < singleCol; j++) {
                tempData[i][j] = tempList.get(i * singleCol + j);
            }
        }

        // Each move is a one-cell rotation that wraps around: moving left turns a row 1,2,3 into
        // 2,3,1. Any type other than 1, 2 or 3 falls through to the downward move.
        if (type == 1) {
            //向左移动一位
            for (byte[] childrenData : tempData) {
                byte first = childrenData[0];//记录第一个数据
                System.arraycopy(childrenData, 1, childrenData, 0, childrenData.length - 1);
                childrenData[childrenData.length - 1] = first;
            }
        } else if (type == 2) {
            //向右移动一位
            for (byte[] childrenData : tempData) {
                byte last = childrenData[childrenData.length - 1];//记录最后一个数据
                System.arraycopy(childrenData, 0, childrenData, 1, childrenData.length - 1);
                childrenData[0] = last;
            }
        } else if (type == 3) {
            //向上移动一位
            byte[] temp = null;
            // Row 0 is saved in temp, each row then takes the row below it, and the saved row
            // becomes the last row.
            int m = tempData.length;
            int n = tempData[0].length;
            temp = new byte[n];
            for (int i = 0; i < m; i++) {
                if (i == 0) {
                    System.arraycopy(tempData[i], 0, temp, 0, n);
                }
                if (i < m - 1) {
                    System.arraycopy(tempData[i + 1], 0, tempData[i], 0, n);
                }
            }
            System.arraycopy(temp, 0, tempData[m - 1], 0, n);
        } else {
            //向下移动一位
            byte[] temp = null;
            // Mirrors the upward move, walking from the bottom so that each row is copied before
            // its own slot is overwritten.
            int m = tempData.length;
            int n = tempData[0].length;
            temp = new byte[n];
            for (int i = m - 1; i >= 0; i--) {
                if (i == m - 1) {
                    System.arraycopy(tempData[i], 0, temp, 0, n);
                }
                if (i > 0) {
                    System.arraycopy(tempData[i - 1], 0, tempData[i], 0, n);
                }
            }
            System.arraycopy(temp, 0, tempData[0], 0, n);
        }

        // The grid is flattened back in row-major order before it replaces data; the callback then
        // receives the new array.
        List<Byte> list = new ArrayList<>();
        for (int i = 0; i < singleRow; i++) {
            for (int j = 0; j < singleCol; j++) {
                list.add(tempData[i][j]);
            }
        }
        this.data = AppUtils.listTobyteArr(list);
        postInvalidate();
        if (onTouchCallBack != null) {
            onTouchCallBack.onTouch(data);
        }
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        // A new zeroed array replaces data, so an array handed out earlier by getData or the
        // callback keeps its old contents.
        data = new byte[singleRow * singleCol];
        if (onTouchCallBack != null) {
            onTouchCallBack.onTouch(data);
        }
        postInvalidate();
    }

    /**
     * 背景为透明背景
     */
    public void setBackgroundTran() {
        // 0 is the fully transparent ARGB color; no invalidate is posted, so the change shows at
        // the next redraw.
        normalColor = 0;
    }

    /**
     * 设置所有数据
     */
    public void setAllData(byte[] data) {
        // The caller's array is kept by reference, so later touch edits write into it, and changes
        // the caller makes show at the next redraw.
        this.data = data;
        postInvalidate();
    }

    /**
     * 获取所有数据
     */
    public byte[] getData() {
        // Returns the live array, not a copy.
        return this.data;
    }

    /**
     * 设置亮度
     */
    public void setLightness(int lightness) {
        // lightness is read on a 0 to 10 scale: 4 gives alpha (int)(0.4 * 255) = 102, and 10 gives
        // 255. Only red and yellow change, and they keep this alpha until the next call.
        int alpha = (int) ((lightness / 10f) * 255);
        redColor = Color.argb(alpha, 255, 72, 69);
        yellowColor = Color.argb(alpha, 255, 221, 38);
        postInvalidate();
    }

    /**
     * 向左移屏
     */
    public void shiftLeftData(byte[][] moveData, boolean isShift) {
        // moveData is the whole strip, 9 rows of any width. When isShift is true each row is
        // rotated left by one in place, and the leftmost 13 columns then become data.
        if (isShift) {
            for (byte[] childrenData : moveData) {
                byte first = childrenData[0];//记录第一个数据
                System.arraycopy(childrenData, 1, childrenData, 0, childrenData.length - 1);
                childrenData[childrenData.length - 1] = first;
            }
        }
        List<Byte> tempList = new ArrayList<>();
        for (int i = 0; i < singleRow; i++) {
            for (int j = 0; j < singleCol; j++) {
                tempList.add(moveData[i][j]);
            }
        }
        this.data = AppUtils.listTobyteArr(tempList);
        postInvalidate();
    }

    /**
     * 向右移屏
     */
    public void shiftRightData(byte[][] moveData, boolean isShift, int singleTotal) {
        // The window here is the rightmost 13 columns, so singleTotal must be the strip width in
        // columns: a 39-column strip shows columns 26 to 38.
        if (isShift) {
            for (byte[] childrenData : moveData) {
                byte last = childrenData[childrenData.length - 1];//记录最后一个数据
                System.arraycopy(childrenData, 0, childrenData, 1, childrenData.length - 1);
                childrenData[0] = last;
            }
        }
        List<Byte> tempList = new ArrayList<>();
        for (int i = 0; i < singleRow; i++) {
            for (int j = singleTotal - singleCol; j < singleTotal; j++) {
                tempList.add(moveData[i][j]);
            }
        }
        this.data = AppUtils.listTobyteArr(tempList);
        postInvalidate();
    }

    /**
     * 向上移屏
     */
    public void shiftTopData(byte[][] moveData, boolean isShift) {
        // When isShift is true the rows of a tall strip rotate up by one in place, and the top 9
        // rows become data.
        if (isShift) {
            byte[] temp = null;
            int m = moveData.length;
            int n = moveData[0].length;
            temp = new byte[n];
            for (int i = 0; i < m; i++) {
                if (i == 0) {
                    System.arraycopy(moveData[i], 0, temp, 0, n);
                }
                if (i < m - 1) {
                    System.arraycopy(moveData[i + 1], 0, moveData[i], 0, n);
                }
            }
            System.arraycopy(temp, 0, moveData[m - 1], 0, n);
        }
        List<Byte> tempList = new ArrayList<>();
        for (int i = 0; i < singleRow; i++) {
            for (int j = 0; j < singleCol; j++) {
                tempList.add(moveData[i][j]);
            }
        }
        this.data = AppUtils.listTobyteArr(tempList);
        postInvalidate();
    }

    /**
     * 向下移屏
     */
    public void shiftBottomData(byte[][] moveData, boolean isShift, int singleTotal) {
        // singleTotal is the strip height in rows, and the window is its bottom 9 rows: a 27-row
        // strip shows rows 18 to 26.
        if (isShift) {
            byte[] temp = null;
            int m = moveData.length;
            int n = moveData[0].length;
            temp = new byte[n];
            for (int i = m - 1; i >= 0; i--) {
                if (i == m - 1) {
                    System.arraycopy(moveData[i], 0, temp, 0, n);
                }
                if (i > 0) {
                    System.arraycopy(moveData[i - 1], 0, moveData[i], 0, n);
                }
            }
            System.arraycopy(temp, 0, moveData[0], 0, n);
        }
        List<Byte> tempList = new ArrayList<>();
        for (int i = singleTotal - singleRow; i < singleTotal; i++) {
            for (int j = 0; j < singleCol; j++) {
                tempList.add(moveData[i][j]);
            }
        }
        this.data = AppUtils.listTobyteArr(tempList);
        postInvalidate();
    }

    /**
     * Playback state: playIndex is the next frame for frame cycling, rate the delay in ms between
     * steps, and playMode the mode parsed from the buffer.
     */
    private int playIndex;
    private int rate;
    private int playMode;

    /**
     * All pending tasks are removed first, so only the display started here keeps running.
     * isDestroy is cleared so the new tasks do not stop at their first run.
     */
    public void setData(final byte[] bytes) {
        //清空之前的数据
        handler.removeCallbacksAndMessages(null);
        playMode = 0;
        playIndex = 0;
        isLightOff = false;
        isDestroy = false;

        Log.e("LedView", "data==" + bytes.length);
        // Modes 3 and above scroll all frames as one strip. Below that, a single frame is shown in
        // place, flashing for mode 1 and breathing for mode 2, while several frames are cycled.
        playMode = AppUtils.getBits(bytes[0], 0, 4);
        // bytes[2], read unsigned, is steps per second: 10 gives 1000 / 10 = 100 ms. It must be
        // nonzero, otherwise the integer division throws ArithmeticException.
        rate = (1000 / (bytes[2] & 0xff));
        Log.e("LedView", "playMode==" + playMode);
        Log.e("LedView", "rate==" + rate);

        if (playMode >= 3) {
            playBarrage(bytes);
            return;
        }
        // bytes[3], read unsigned, is the number of 117-byte frames starting at offset 12.
        final int count = bytes[3] & 0xff;
        Log.e("LedView", "count==" + count);
        if (count == 1) {
            playStatic(bytes);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                playIndex = 0;//重置当前播放帧的索引
                playOneFlame(bytes, count);
            }
        });
    }

    private byte[][] allLeftMoveData;
    private byte[][] allRightMoveData;
    private byte[][] allTopData;
    private byte[][] allBottomMoveData;

    /**
     * 播放弹幕
     */
    private void playBarrage(byte[] bytes) {
        // Frames are placed side by side into 9 x (13 * count) strips for horizontal scrolling and
        // stacked into (9 * count) x 13 strips for vertical scrolling; 3 frames give 9x39 and
        // 27x13.
        int frameCount = bytes[3] & 0xff;
        Log.e("LedView", "count==" + frameCount);
        allCol = singleCol * frameCount;
        allRow = singleRow * frameCount;

        allLeftMoveData = new byte[singleRow][allCol];
        allTopData = new byte[allRow][singleCol];
        allRightMoveData = new byte[singleRow][allCol];
        allBottomMoveData = new byte[allRow][singleCol];
        List<List<Byte>> allData = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            byte[] subData = new byte[singleRow * singleCol];
            // Frame i starts at 12 + i * 117, so bytes must hold at least 12 + 117 * frameCount
            // entries.
            System.arraycopy(bytes, 12 + i * singleRow * singleCol, subData, 0, singleRow * singleCol);
            allData.add(AppUtils.arrToList(subData));
        }

        for (int z = 0; z < allData.size(); z++) {
            List<Byte> list = allData.get(z);
            for (int a = 0; a < singleRow; a++) {
                for (int b = 0; b < singleCol; b++) {
                    byte data = list.get(a * singleCol + b);
                    //左移数据
                    allLeftMoveData[a][z * singleCol + b] = data;
                    //上移数据
                    allTopData[z * singleRow + a][b] = data;
                }
            }
        }

        // Reversing the frame order puts frame 0 in the last block of the right and bottom strips,
        // the block that the right and down windows show first.
        Collections.reverse(allData);

        for (int z = 0; z < allData.size(); z++) {
            List<Byte> list = allData.get(z);
            for (int a = 0; a < singleRow; a++) {
                for (int b = 0; b < singleCol; b++) {
                    byte data = list.get(a * singleCol + b);
                    //右移数据
                    allRightMoveData[a][z * singleCol + b] = data;
                    //下移屏数据
                    allBottomMoveData[z * singleRow + a][b] = data;
                }
            }
        }

        playData();
    }

    private int allCol;
    private int allRow;

    /**
     * Each step copies the visible 9x13 window of the current strip into data and draws it. After
     * rate ms the strip rotates by one column or row, and the step repeats. Left and up show the
     * first block and right and down the last, so new content enters from the opposite edge.
     */
    private void playData() {
        //将所有数据截取到data里面
        List<Byte> tempList = new ArrayList<>();
        if (playMode == 3) {
            //弹幕向左移动
            for (int i = 0; i < singleRow; i++) {
                for (int j = 0; j < singleCol; j++) {
                    tempList.add(allLeftMoveData[i][j]);
                }
            }
        } else if (playMode == 4) {
            //弹幕向右移动
            for (int i = 0; i < singleRow; i++) {
                for (int j = allCol - singleCol; j < allCol; j++) {
                    tempList.add(allRightMoveData[i][j]);
                }
            }
        } else if (playMode == 5) {
            //弹幕向上移动
            for (int i = 0; i < singleRow; i++) {
                for (int j = 0; j < singleCol; j++) {
                    tempList.add(allTopData[i][j]);
                }
            }
        } else if (playMode == 6) {
            //弹幕向下移动
            for (int i = allRow - singleRow; i < allRow; i++) {
                for (int j = 0; j < singleCol; j++) {
                    tempList.add(allBottomMoveData[i][j]);
                }
            }
        }
        data = AppUtils.listTobyteArr(tempList);
        postInvalidate();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isDestroy is cleared again only by setData, so once clearAnim has run every task
                // that checks it stops at its next run.
                if (isDestroy) return;
                if (playMode == 3) {
                    shiftLeft(allLeftMoveData);
                } else if (playMode == 4) {
                    //弹幕向右移动
                    shiftRight(allRightMoveData);
                } else if (playMode == 5) {
                    //弹幕向上移动
                    shiftUp(allTopData);
                } else if (playMode == 6) {
                    //弹幕向下移动
                    shiftDown(allBottomMoveData);
                }

                playData();
            }
        }, rate);
    }

    /**
     * Rotates every row one cell to the left in place, moving the first cell to the end.
     */
    private void shiftLeft(byte[][] moveData) {
        for (byte[] childrenData : moveData) {
            byte first = childrenData[0];//记录第一个数据
            System.arraycopy(childrenData, 1, childrenData, 0, childrenData.length - 1);
            childrenData[childrenData.length - 1] = first;
        }
    }

    /**
     * Rotates every row one cell to the right in place, moving the last cell to the front.
     */
    private void shiftRight(byte[][] moveData) {
        for (byte[] childrenData : moveData) {
            byte last = childrenData[childrenData.length - 1];//记录最后一个数据
            System.arraycopy(childrenData, 0, childrenData, 1, childrenData.length - 1);
            childrenData[0] = last;
        }
    }

    /**
     * Rotates the rows up by one in place: the first row is saved in temp before it is overwritten
     * and ends up as the last row.
     */
    private void shiftUp(byte[][] moveData) {
        byte[] temp = null;
        int m = moveData.length;
        int n = moveData[0].length;
        temp = new byte[n];
        for (int i = 0; i < m; i++) {
            if (i == 0) {
                System.arraycopy(moveData[i], 0, temp, 0, n);
            }
            if (i < m - 1) {
                System.arraycopy(moveData[i + 1], 0, moveData[i], 0, n);
            }
        }
        System.arraycopy(temp, 0, moveData[m - 1], 0, n);
    }

    /**
     * Rotates the rows down by one in place, walking from the bottom so each row is copied before
     * its own slot is overwritten.
     */
    public static void shiftDown(byte[][] moveData) {
        byte[] temp = null;
        int m = moveData.length;
        int n = moveData[0].length;
        temp = new byte[n];
        for (int i = m - 1; i >= 0; i--) {
            if (i == m - 1) {
                System.arraycopy(moveData[i], 0, temp, 0, n);
            }
            if (i > 0) {
                System.arraycopy(moveData[i - 1], 0, moveData[i], 0, n);
            }
        }
        System.arraycopy(temp, 0, moveData[0], 0, n);
    }

    /**
     * 播放静态
     */
    private void playStatic(byte[] bytes) {
        // Only the frame at offset 12 is shown. Mode 1 starts flashing after one interval and mode
        // 2 starts breathing at once; other modes leave the frame lit and schedule nothing.
        byte[] newData = new byte[singleRow * singleCol];
        System.arraycopy(bytes, 12, newData, 0, newData.length);
        this.data = newData;
        postInvalidate();
        if (playMode == 1) {
            handler.postDelayed(flashTask, rate);
        } else if (playMode == 2) {
            handler.post(breathTask);
        }
    }

    /**
     * 播放一帧数据
     */
    private void playOneFlame(final byte[] bytes, final int count) {
        // playIndex wraps to 0 after the last frame, so 3 frames play in the order 0, 1, 2, 0 and
        // so on.
        if (playIndex >= count) {
            playIndex = 0;
        }
        byte[] newData = new byte[singleRow * singleCol];
        System.arraycopy(bytes, playIndex * singleRow * singleCol + 12, newData, 0, newData.length);
        this.data = newData;
        postInvalidate();
        playIndex++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroy) return;
                playOneFlame(bytes, count);
            }
        }, rate);
    }

    /**
     * Tells flashTask whether the grid is currently shown dark.
     */
    private boolean isLightOff;//是否熄灭灯
    /**
     * Holds the lit frame while flashTask shows the grid dark.
     */
    private final byte[] sourceData = new byte[singleRow * singleCol];//源数据
    private final Runnable flashTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroy) return;
            // The task switches state once per interval, so one full flash takes two intervals.
            // Going dark copies data into sourceData and shows a zeroed array; turning on again
            // copies sourceData into a fresh array.
            if (isLightOff) {//亮灯
                isLightOff = false;
                data = new byte[singleRow * singleCol];
                System.arraycopy(sourceData, 0, data, 0, data.length);
                postInvalidate();
            } else {//熄灭
                System.arraycopy(data, 0, sourceData, 0, sourceData.length);
                data = new byte[singleRow * singleCol];
                postInvalidate();
                isLightOff = true;
            }
            handler.postDelayed(flashTask, rate);
        }
    };

    private int breathIndex = 4;//呼吸亮度索引,在4-10之间往返
    private boolean isBreathMax;//是否呼吸到最大值了
    private final Runnable breathTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroy) return;
            Log.e("LedView", "breathIndex==" + breathIndex);
            // From the start the lightness steps 4, 5 ... 10, then 9 down to 4 and up again, one
            // step per interval, so a full cycle is 12 intervals. setData resets neither
            // breathIndex nor isBreathMax, so a new breathing run continues from where the last
            // one stopped.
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

    private boolean isDestroy;

    /**
     * 清除动画
     */
    public void clearAnim() {
        // Setting isDestroy stops a task that is already running from rescheduling itself, and
        // removing callbacks drops the tasks still queued.
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while drawing is off leaves the gesture to other views.
        if (!isCanDraw) {
            return false;
        }
        // Stops the parent from intercepting the rest of the gesture, so a drag paints cells
        // instead of scrolling the parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        float y = event.getY();
        // A touch in the gap after a cell counts as that cell. The bounds check covers both the
        // column and the flat index.
        int singleIndex = ((int) (y / (single_size + gap))) * singleCol + (int) (x / (single_size + gap));//单屏下的索引
        if (x >= 0 && (int) (x / (single_size + gap)) < singleCol && singleIndex >= 0 && singleIndex < data.length) {
            // Every touch event, moves included, paints the cell under the finger, and the
            // callback gets the live data array after each change.
            data[singleIndex] = (byte) curDrawMode;
            postInvalidate();
            if (onTouchCallBack != null) {
                onTouchCallBack.onTouch(data);
            }
        }
        // true is returned even outside the grid, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops all animation tasks so that none keeps posting redraws once the view is detached.
        clearAnim();
    }

    public void setOnTouchCallBack(OnTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * No invalidate is posted, so the new color shows at the next redraw.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }
}
