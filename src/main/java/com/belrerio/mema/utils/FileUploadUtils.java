/*
 * Stores a file's upload details in the database, reusing the row already found for the same user
 * and source path, so a repeat call updates that row in place.
 */
package com.belrerio.mema.utils;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.FileUploadEntity;

public class FileUploadUtils {

    public static void saveFile(long userId, int sportsType, String fileName, String sourceFilePath,
                                String deviceSn, String fitNumber, int data) {
        DeviceController.getInstance().logMsg("源文件管理path==" + sourceFilePath);
        // A null result means no row yet, so a fresh entity is filled in and saved.
        FileUploadEntity entity = DbUtils.queryFileUploadEntityByName(userId, sourceFilePath);
        if (entity == null) {
            entity = new FileUploadEntity();
        }
        entity.setUserId(userId);
        entity.setSportsType(sportsType);
        entity.setFileName(fileName);
        entity.setProductNo(deviceSn);
        entity.setTimeZone(AppUtils.getTimeZone());
        entity.setFilePath(sourceFilePath);
        entity.setFitNumber(fitNumber);
        entity.setDataSource(data);
        DbUtils.updateFileUploadEntity(entity);
    }


}
