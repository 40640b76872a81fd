/*
 * Builds the summary that opens an outgoing file transfer, under codes 0x05/0x00 with CRC. It
 * computes a CRC-32 over the whole file and logs it. It then lays out the file type, a four-byte
 * file count, the four-byte CRC and the length-prefixed UTF-8 name, with every multi-byte value
 * big-endian.
 */
package com.belrerio.mema.ble.command;

import com.belrerio.mema.ble.base.BaseA005ExCommand;
import com.belrerio.mema.crc.Crc32;
import com.belrerio.mema.crc.CrcCalculator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SendFileSummaryCmd extends BaseA005ExCommand {
    private final int fileType;
    private final int fileCount;
    private final String fileName;
    private final byte[] allFileBytes;

    public SendFileSummaryCmd(int fileType, int fileCount,String fileName,byte[] allFileBytes) {
        super(0x05, 0x00);
        this.fileType = fileType;
        this.fileCount=fileCount;
        this.fileName=fileName;
        this.allFileBytes=allFileBytes;
    }

    @Override
    protected List<Byte> getContent() {
        CrcCalculator crcCalculator = new CrcCalculator(Crc32.Crc32);
        // The checksum covers every byte of allFileBytes, so the caller must pass the complete
        // file rather than one frame. Only the low 32 bits of the long result are sent.
        long crc32Res = crcCalculator.Calc(allFileBytes, 0, allFileBytes.length);
        logMsg("总的crc32=="+Long.toHexString(crc32Res));

        // The name goes out at its real length behind a one-byte prefix, so it must stay within
        // 255 UTF-8 bytes.
        byte[] nameArr = fileName.getBytes(StandardCharsets.UTF_8);
        List<Byte> datas = new ArrayList<>();
        //文件类型
        datas.add((byte) (fileType&0xff));
        //文件数量
        datas.add((byte) ((fileCount >> 24) & 0xff));
        datas.add((byte) ((fileCount >> 16) & 0xff));
        datas.add((byte) ((fileCount >> 8) & 0xff));
        datas.add((byte) (fileCount & 0xff));
        //crc校验
        datas.add((byte) ((crc32Res >> 24) & 0xff));
        datas.add((byte) ((crc32Res >> 16) & 0xff));
        datas.add((byte) ((crc32Res >> 8) & 0xff));
        datas.add((byte) (crc32Res & 0xff));
        //文件名的字节数
        datas.add((byte) (nameArr.length&0xff));
        //填入文件名字符
        for (byte b : nameArr) {
            datas.add(b);
        }
        return datas;
    }

    @Override
    public boolean hasCrc() {
        return true;
    }
}
