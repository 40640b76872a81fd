/*
 * Encodes Bitmaps as GIF files under a per-user gif folder in external files storage. The first
 * version writes one frame. The second writes a looping animation from a list of frames. Both fill
 * an in-memory buffer first and then copy it to the file.
 */
package com.belrerio.mema.utils;

import android.graphics.Bitmap;

import com.shuyu.gsyvideoplayer.utils.AnimatedGifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class GifUtil {

    /**
     * @desc BitMap转Gif
     */
    public static String createGif(Bitmap bitmap) {

        try {
            // The file name is the current time in milliseconds, so two calls in the same
            // millisecond for one user get the same path.
            String fileName = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "gif" + File.separator + System.currentTimeMillis() + ".gif";

            FileUtil.createFolder(fileName);

            FileOutputStream os = new FileOutputStream(fileName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.setTransparent(0); // 透明色
            // The encoder writes to the byte buffer, and nothing reaches the file until finish has
            // run and the bytes are copied.
            encoder.start(baos);
            encoder.addFrame(bitmap);
            encoder.finish();
            os.write(baos.toByteArray());
            os.close();

            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null tells the caller that any step, such as making the folder, opening the file or
        // encoding, threw an exception.
        return null;
    }

    /**
     * @desc BitMap转Gif
     */
    public static String createGif(List<Bitmap> bitmap, int delay) {

        try {
            String fileName = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "gif" + File.separator + System.currentTimeMillis() + ".gif";

            FileUtil.createFolder(fileName);

            FileOutputStream os = new FileOutputStream(fileName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.setTransparent(0); // 透明色
            encoder.start(baos);
            // 延迟帧时间
            encoder.setDelay(delay);
            // 循环次数 0为无限
            encoder.setRepeat(0);

            // Frames are written in list order; an empty list still gives a finished file with no
            // frames.
            for (Bitmap bitmapF : bitmap) {
                encoder.addFrame(bitmapF);
            }

            encoder.finish();
            os.write(baos.toByteArray());
            os.close();

            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
