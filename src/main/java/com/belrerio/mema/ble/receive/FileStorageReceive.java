/*
 * Parses a storage-status packet into a type byte and two 32-bit big-endian counts. It wraps them
 * in a StorageInfo and posts it to one of two LiveData holders in the device view model, chosen by
 * the type byte, then logs the parsed fields.
 */
package com.belrerio.mema.ble.receive;

import com.belrerio.mema.ble.base.BaseA002ExReceive;
import com.belrerio.mema.ble.bean.StorageInfo;

public class FileStorageReceive extends BaseA002ExReceive {


    /**
     * These hold the last parsed values so that toString can log them after parsePacket sets them.
     */
    private int fileType;
    private int remain;
    private int all;

    public FileStorageReceive() {
        super(0x04, 8);
    }

    @Override
    public void parsePacket(byte[] value) {
        fileType = value[3] & 0xff;
        // Bytes 4 to 7 form a big-endian int, so 00 00 01 00 gives 256; a top byte of 0x80 or more
        // yields a negative int because the shift reaches the sign bit.
        remain = ((value[4] & 0xff) << 24) | ((value[5] & 0xff) << 16) | ((value[6] & 0xff) << 8) | (value[7] & 0xff);
        all = ((value[8] & 0xff) << 24) | ((value[9] & 0xff) << 16) | ((value[10] & 0xff) << 8) | (value[11] & 0xff);


        // Type 0 goes to the fit holder, and every other type value goes to the gpx holder.
        if (fileType == 0) {
            StorageInfo storageInfo = new StorageInfo();
            storageInfo.setFileType(fileType);
            storageInfo.setRemain(remain);
            storageInfo.setAll(all);
            // postValue hands the value to the main thread, so observers see it after this call
            // returns.
            getDeviceViewModel().getFitStorageInfo().postValue(storageInfo);
        } else {
            StorageInfo storageInfo = new StorageInfo();
            storageInfo.setFileType(fileType);
            storageInfo.setRemain(remain);
            storageInfo.setAll(all);
            getDeviceViewModel().getGpxStorageInfo().postValue(storageInfo);
        }
        logMsg(toString());
    }

    @Override
    public String toString() {
        return "FileStorageReceive{" +
                "fileType=" + fileType +
                ", remain=" + remain +
                ", all=" + all +
                '}';
    }
}
