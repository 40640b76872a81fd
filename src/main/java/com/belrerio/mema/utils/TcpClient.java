/*
 * Builds a semicolon-separated query from fixed credentials, a command and the current GNSS
 * coordinates, and sends it over a plain TCP socket. It collects every byte of the reply until the
 * server closes the stream, logs the reply and re-parses it into a byte array. When isL2Device is
 * true and the device status is 2, the bytes are sent to the device as a named file.
 * sendTcpRequest is the entry point and hands doGetInfo to RxScheduler.
 */
package com.belrerio.mema.utils;

import android.util.Log;

import com.belrerio.mema.ble.DeviceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TcpClient {
    /**
     * Runs the blocking connect and read inside doOnIOThread; the UI callback gets nothing and
     * does nothing.
     */
    public static void sendTcpRequest() {
        RxScheduler.doTask(new Task<Void>() {
            @Override
            public void doOnIOThread() {
                doGetInfo();
            }

            @Override
            public void doOnUIThread(Void unused) {

            }
        });
    }

    public static void doGetInfo() {
        // Example query with both coordinates known: user=...;pwd=...;cmd=full;lat=X;lon=Y. Each
        // coordinate is added only when non-null, and lon, being last, gets no trailing semicolon.
        StringBuilder stringBuilder=new StringBuilder();
        String user = "user=user@mail.example;";
        String pwd = "pwd=PASSWORD_PLACEHOLDER;";
        String cmd = "cmd=full;";
        stringBuilder.append(user);
        stringBuilder.append(pwd);
        stringBuilder.append(cmd);
        if(DeviceController.getInstance().getGnssInfo().lat!=null){
            String lat ="lat=";
            stringBuilder.append(lat);
            stringBuilder.append(DeviceController.getInstance().getGnssInfo().lat);
            stringBuilder.append(";");
        }
        if(DeviceController.getInstance().getGnssInfo().lng!=null){
            String lon ="lon=";
            stringBuilder.append(lon);
            stringBuilder.append(DeviceController.getInstance().getGnssInfo().lng);
        }
        String content = stringBuilder.toString();
        List<Byte> byteList = new ArrayList<>();
        try {
            Socket socket = new Socket("203.0.113.10", 2621);
            socket.getOutputStream().write(content.getBytes());
            socket.getOutputStream().flush();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];

            int bytesRead;
            // Reads until the server closes its side, so the reply may come in any number of
            // chunks of up to 1024 bytes, each appended byte by byte.
            while ((bytesRead = in.read(buffer)) != -1) {
                byte[] tempData = new byte[bytesRead];
                System.arraycopy(buffer, 0, tempData, 0, bytesRead);
                for(int i=0;i<bytesRead;i++){
                    byteList.add(tempData[i]);
                }
            }

        } catch (IOException e) {
            // The bytes gathered before the error are kept and still processed; the method ends
            // early only if no byte arrived at all.
            e.printStackTrace();
        }
        if (byteList.isEmpty()) {
            return;
        }
        // Arrays.toString gives text like [12, -3, 7]; after removeBrackets, the comma-separated
        // pieces are trimmed and parsed back into revByte.
        String contentt = Arrays.toString(AppUtils.listTobyteArr(byteList));
        Log.e("TCPClient","content=="+contentt);
        String changContent = AppUtils.removeBrackets(contentt);
        Log.e("TCPClient","changContent=="+changContent);
        List<Byte> byteArrryList = new ArrayList<>();
        String[] byte_list1 = changContent.split(",");
        for(String s:byte_list1){
            byteArrryList.add(Byte.parseByte(s.trim()));
        }
        byte[] revByte= AppUtils.listTobyteArr(byteArrryList);
        Log.e("TCPClient","revByte=="+Arrays.toString(revByte));
        // curTimeStamp is divided by 1000 and cast to int, so 5000 gives statelliteInfo_5.bin.
        String name = "statelliteInfo_"+((int)(DeviceController.getInstance().getGnssInfo().curTimeStamp / 1000L))+ ".bin";
        // device status 2: the device is ready to receive files
        if(DeviceController.getInstance().isL2Device()&& DeviceController.getInstance().getDeviceStatus() == 2){
            // When the device check fails, the received bytes are dropped and nothing is sent.
            DeviceController.getInstance().startSendGpxToDevice();
            //发送文件
            DeviceController.getInstance().sendFileToDevice(5, name, revByte);
        }
    }


}
