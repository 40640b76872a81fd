/*
 * Keeps one TCP client per process and writes every byte it receives to a new or existing .bin
 * file under the external files directory. connect opens the file, then starts a background thread
 * that connects, reads and reconnects until close. Each chunk received restarts a 2 second timer
 * on a private HandlerThread. When the stream goes quiet, that timer closes the socket and file
 * and posts a SendAgnssEvent with the file path. Outgoing bytes go through sendData onto the same
 * HandlerThread, so sends run one at a time in the order they were queued.
 */
package com.belrerio.mema.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.eventbus.SendAgnssEvent;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.HexUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

public class SocketHelper {

    private static final String TAG="SocketHelper";

    private CallBack callBack;
    private String ip;
    private int port;
    /**
     * Chooses between the first-connect and reconnect log lines; close sets it back to true.
     */
    private boolean isFirst=true;
    /**
     * Ends the reconnect loop when true; close sets it and connect clears it.
     */
    private boolean isDestroy=false;

    private boolean isConn;
    /**
     * Static and shared by the reader thread, the handler thread and close; a new Socket is
     * assigned on every connect attempt.
     */
    private static Socket socket;

    private static final int EVENT_SEND=1;
    private static final int EVENT_RECEIVE=2;
    private WorkHandler workHandler;
    private HandlerThread handlerThread;

    /**
     * Append handle for the current .bin file; close sets it to null, and the reader writes only
     * while it is non-null.
     */
    private RandomAccessFile randomAccessFile;
    private String filePath;

    /**
     * Runs on the handler thread only after 2000 ms with no new data, because every chunk received
     * cancels and reposts it. It closes first, so the file is flushed and released before its path
     * is posted.
     */
    private final Runnable runnable=new Runnable() {
        @Override
        public void run() {
            close();

            SendAgnssEvent sendAgnssEvent=new SendAgnssEvent();
            sendAgnssEvent.setFilePath(filePath);
            EventBus.getDefault().post(sendAgnssEvent);

            String content = FileUtil.readFile(filePath);
            Log.e(TAG,"content=="+content);
        }
    };

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * then.
     */
    private static class SingletonHolder{
        private static final SocketHelper instance=new SocketHelper();
    }
    public static SocketHelper getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Starts a dedicated looper thread so doSend, with its blocking write and 100 ms pause, never
     * runs on the caller's thread.
     */
    private SocketHelper(){
        handlerThread=new HandlerThread(TAG);
        handlerThread.start();
        workHandler=new WorkHandler(handlerThread.getLooper());
    }

    /**
     * Needs DeviceController to hold GNSS info; the milliseconds timestamp is cut to whole
     * seconds. For example, 12345678 ms becomes 12345 and the file statelliteInfo_12345.bin.
     */
    public void connect(String ip, int port){

        long curTimeStamp = DeviceController.getInstance().getGnssInfo().curTimeStamp;
        int timeSeconds = (int) (curTimeStamp / 1000);
        filePath=FileUtil.getExternalFilesDir()+ File.separator+"agnss"
                +File.separator+"statelliteInfo_"+timeSeconds+".bin";

        File file=new File(filePath);
        File parentFile = file.getParentFile();
        // Creates the directories only when the file is missing. createNewFile returns false for
        // an existing file, and the seek to its length then makes new data append instead of
        // overwrite.
        if(!file.exists()){
            parentFile.mkdirs();
        }
        try {
            file.createNewFile();
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(randomAccessFile.length());
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.ip=ip;
        this.port=port;
        // Must be cleared before connectServer, because after an earlier close the loop would
        // otherwise exit at once.
        isDestroy=false;
        connectServer();
    }

    /**
     * Each attempt makes a fresh Socket with a 20000 ms connect timeout, then reads until isConn
     * is false. Any exception reports onDisConnect and waits 10 s before the next attempt, and
     * this repeats until isDestroy is set.
     */
    private void connectServer(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (!isDestroy){
                    socket=new Socket();
                    try {
                        Log.e(TAG,"ip=="+ip+"，port=="+port);
                        socket.connect(new InetSocketAddress(ip,port), 20000);
                        isConn=true;
                        if(isFirst){
                            Log.e(TAG,"首次连接成功");
                            isFirst=false;
                        }else{
                            Log.e(TAG,"重新连接成功");
                        }
                        if(callBack!=null){
                            callBack.onConnect();
                        }
                        while (isConn){
                            byte[] bytes=new byte[1024];
                            // Blocks until data arrives and returns -1 at end of stream. That is
                            // turned into an exception, which triggers the reconnect path unless
                            // close is already under way.
                            int len=socket.getInputStream().read(bytes);
                            if(len<0&&!isDestroy){
                                throw new IOException("end of stream");
                            }

                            if(len>0){
                                // Copies only the bytes actually read; 300 bytes in the 1024-byte
                                // buffer write exactly 300 bytes to the file.
                                byte[] receive=new byte[len];
                                System.arraycopy(bytes,0,receive,0,len);
                                if (randomAccessFile != null) {
                                    randomAccessFile.write(receive);
                                    long length = randomAccessFile.length();
                                    randomAccessFile.seek(length);
                                }
                                // Removing before reposting restarts the 2 s quiet timer on each
                                // chunk, so runnable fires once, after the last chunk.
                                workHandler.removeCallbacks(runnable);
                                workHandler.postDelayed(runnable,2000);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"连接失败，开始重连");
                        isConn=false;
                        if(callBack!=null){
                            callBack.onDisConnect();
                        }
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Every 10 s calls callBack.sendHeart while a socket exists and isConn is true, and otherwise
     * only logs.
     */
    private void sendHeart(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (true){
                    if(socket!=null&& isConn){
                        Log.e(TAG,"TCP Send Heart");
                        if(callBack!=null){
                            callBack.sendHeart();
                        }
                    }else{
                        Log.e(TAG,"TCP Not Connect");
                    }
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Queues the bytes as an EVENT_SEND message; the array is passed by reference, so the caller
     * should not change it afterwards.
     */
    public void sendData(byte[] sendBytes){
        if(workHandler!=null){
            Message message = workHandler.obtainMessage(EVENT_SEND, sendBytes);
            workHandler.sendMessage(message);
        }
    }

    private class WorkHandler extends Handler {

        WorkHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only EVENT_SEND is handled; other message codes fall through without effect.
            switch (msg.what){
                case EVENT_SEND:
                    try {
                        doSend((byte[]) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void doSend(byte[] sendBytes){
        // Drops the bytes without error when not connected.
        if(!isConn){
            return;
        }
        try {
            socket.getOutputStream().write(sendBytes);
            socket.getOutputStream().flush();
            Log.e(TAG,"TCP Send===="+ HexUtils.bytesToHex(sendBytes));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"TCP Send Fail");
        }
        // Runs after every send, success or failure, and spaces queued sends at least 100 ms apart
        // on the single handler thread.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags are set first so the read and reconnect loops stop. The file is then closed and nulled
     * so the reader writes no more, and shutting the socket down makes any blocked read end.
     * Callable from any thread, including the delayed runnable.
     */
    public void close(){
        Log.e(TAG,"TCP Close");
        isDestroy=true;
        isConn=false;
        isFirst=true;

        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(callBack!=null){
            callBack.onDisConnect();
        }

        try {
            if(socket!=null){
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                socket=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallBack(CallBack callBack){
        this.callBack=callBack;
    }
    /**
     * onConnect and onDisConnect run on the reader thread or the caller of close, not on the main
     * thread.
     */
    public interface CallBack{
        void onRev(byte[] rev);
        void sendHeart();
        void onConnect();
        void onDisConnect();
    }

}
