package com.belrerio.mema.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RealPathFromUriUtils {


    /**
     * The path returned is that of the copy, not the source. It is null when uriToFileApiQ gives
     * no file: a null Uri, a missing or unknown scheme, a rejected name or a failed copy.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String filePath = null;
        final File file = uriToFileApiQ(uri, context);
        if (file != null) filePath = file.getPath();
        return filePath;
    }

    /**
     * 适配api19以下(不包括api19),根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        // With no selection the Uri itself is queried, and the result is the "_data" value of the
        // first row, or null.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * 适配api19及以上,根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        // A document Uri carries an id instead of a queryable path, so the id is mapped back to a
        // provider row.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                String id = documentId.split(":")[1];

                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                // The downloads id is parsed as a number and appended to the public downloads Uri,
                // so a non-numeric id throws NumberFormatException here.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                filePath = getDataColumn(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // 如果是 file 类型的 Uri,直接获取图片对应的路径
            filePath = uri.getPath();
        }
        // Null for any other scheme or when the lookup finds no row.
        return filePath;
    }


    /**
     * 获取数据库表中的 _data 列，返回 Uri 对应的文件路径
     *
     * @return 如果找到对应的文件路径，则返回；否则，返回 null
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // "_data" is the media provider column that holds a row's file-system path.
        final String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // An empty result makes moveToFirst false, so the method falls through to null; only
            // the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return Uri 是否是 MediaProvider
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @return Uri 是否是 DownloadsProvider
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    private static String getFilePathFromURI(Context context, Uri contentUri, int type) {

        String filePath = null;
        String fileDir = "";
        // Type 1 selects the "fit_add" folder, and any other value selects "gpx_add".
        if (type == 1) {
            //fit路径
            fileDir = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "fit_add";
        } else {
            //gpx路径
            fileDir = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "gpx_add";
        }

        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = getFileName(contentUri);
        // A null or empty name skips the copy entirely, and the method returns null.
        if (!TextUtils.isEmpty(fileName)) {
            // 拷贝到临时文件夹
            File copyFile = new File(fileDir + File.separator + fileName);
            // The file is copied only if its resolved path stays inside the folder; for example, a
            // name of ".." resolves to the user folder itself and is refused.
            if (isInsideDir(file, copyFile)) {
                FileUtil.copyFile(context, contentUri, copyFile);
                filePath = copyFile.getAbsolutePath();
            }
        }
        return filePath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding a trailing
     * separator to the base keeps a sibling such as ".../import2/x" from matching ".../import". An
     * IOException yields false, so a path that cannot be resolved is refused.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null Uri gives null; a Uri with no path gets the current time in milliseconds as its name;
     * otherwise the text after the last '/' is used, e.g. "/docs/ride.gpx" gives "ride.gpx", and a
     * path without '/' gives null.
     */
    private static String getFileName(Uri pathUri) {
        if (pathUri == null) {
            return null;
        }
        String fileName = null;
        String path = pathUri.getPath();
        if (path == null) {
            fileName = System.currentTimeMillis() + "";
            return fileName;
        }
        int start = path.lastIndexOf('/');
        if (start != -1) {
            fileName = path.substring(start + 1);
        }
        return fileName;
    }


    /**
     * 安卓Q（ANDROID 10） 通过Uri获取文件
     *
     * @param uri     file://  or  content://
     * @param context context
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        // A null Uri returns null without touching storage.
        if (uri == null) return file;
        String scheme = uri.getScheme();
        String path = uri.getPath();
        Log.e("Uri", "scheme==" + scheme);
        Log.e("Uri", "path==" + path);
        // A null scheme falls past both branches and returns null.
        if(scheme!=null) {
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                if (path != null) {
                    File fileOld = new File(path);
                    //在应用目录下创建导入文件
                    String fileDir = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "import";
                    //创建文件存放目录
                    File fileDirF = new File(fileDir);
                    if (!fileDirF.exists()) {
                        fileDirF.mkdirs();
                    }
                    // The copy keeps the source file's own name, so a second import with the same
                    // name writes to the same target.
                    File fileNew = new File(fileDir, fileOld.getName());
                    if (isInsideDir(fileDirF, fileNew)) {
                        file = fileNew;
                        String pathNew = file.getPath();
                        FileUtil.fileCopy(fileOld.getPath(), pathNew);
                    }
                }
            }else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver contentResolver = context.getContentResolver();
                //在应用目录下创建导入文件
                String fileDir = FileUtil.getExternalFilesDir() + File.separator + UserInfoHelper.getInstance().getUserId() + File.separator + "import";

                //创建文件存放目录
                File fileDirF = new File(fileDir);
                if (!fileDirF.exists()) {
                    fileDirF.mkdirs();
                }
                // The name comes from the Uri path's last segment, not from the provider's
                // display-name column.
                String displayName = getFileName(uri);

                File fileNew = new File(fileDir, displayName);
                if (isInsideDir(fileDirF, fileNew)) {
                    try {
                        // The file is assigned only after copyStream returns, so a failure while
                        // opening or copying leaves the result null.
                        InputStream is = contentResolver.openInputStream(uri);
                        FileOutputStream fos = new FileOutputStream(fileNew);
                        FileUtil.copyStream(is, fos);
                        // 拷贝完成后才返回该文件
                        file = fileNew;
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        // The exception is only printed; the method then returns null.
                        e.printStackTrace();
                    }
                }
            }
        }
        return file;
    }
}
