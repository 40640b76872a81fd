/*
 * Builds the request that asks the device for a file's summary, identified by file type, name and
 * a starting index, under codes 0x03/0x02 with hasCrc returning true. The name is sent in a fixed
 * 64-byte slot after a byte giving its real length.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA00AExCommand;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReadFileSummaryCmd extends BaseA00AExCommand {
    private final int fileType;
    private final String fileName;
    private final int startIndex;

    public ReadFileSummaryCmd(int fileType,String fileName, int startIndex) {
        super(0x03, 0x02);
        this.fileType = fileType;
        this.fileName=fileName;
        this.startIndex=startIndex;
    }

    @Override
    protected List<Byte> getContent() {
        //文件名固定占64个字节
        List<Byte> datas = new ArrayList<>();
        byte[] nameArr = fileName.getBytes(StandardCharsets.UTF_8);
        byte[] realNameArr=new byte[64];
        // The name's UTF-8 bytes are copied into the zero-filled 64-byte buffer, so a name longer
        // than 64 bytes makes arraycopy throw. A shorter name leaves trailing zeros; for example,
        // a 5-byte name is followed by 59 zero bytes.
        System.arraycopy(nameArr,0,realNameArr,0,nameArr.length);

        //文件类型
        datas.add((byte) (fileType&0xff));
        //文件名的字节数
        datas.add((byte) (nameArr.length&0xff));

        //填入文件名的真实字符
        for (byte b : realNameArr) {
            datas.add(b);
        }
        datas.add((byte) 64);
        //起始路标
        datas.add((byte) ((startIndex >> 24) & 0xff));
        datas.add((byte) ((startIndex >> 16) & 0xff));
        datas.add((byte) ((startIndex >> 8) & 0xff));
        datas.add((byte) (startIndex & 0xff));

        return datas;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
