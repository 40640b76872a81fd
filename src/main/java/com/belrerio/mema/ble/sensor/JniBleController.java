/*
 * Wraps the native cycling-sensor library loaded from "lib_ble" and exposes it through one shared
 * instance returned by getBleController. Each public method ending in Lock forwards to a private
 * native method while holding the instance's ReentrantLock, so native calls made through these
 * wrappers run one at a time. Most wrappers use tryLock and give up at once when the lock is busy,
 * returning 0 (or -1 for getSensorTypeBaseDataLock), while sensorUnInitLock and sensorCtrlLock
 * wait for it and sensorCIITickUpdateLock takes no lock at all. Results come back as native return
 * values or through the bean objects the caller passes in, and addFitElement and modifyFitElement
 * edit the shared static byte list mList.
 */
package com.belrerio.mema.ble.sensor;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Jni 方式调用 骑行数据处理的c 代码库
 */
public class JniBleController {
    static {
        // The library loads during class initialization, before any native method can be linked;
        // if it cannot be found, the UnsatisfiedLinkError escapes the static block and the class
        // cannot be used at all.
        System.loadLibrary("lib_ble"); // 动态库名字
    }

    /**
     * 单例
     */
    private static JniBleController mJniBleController;

    /**
     * 由 c 代码通过 addFitElement / modifyFitElement 填充的字节表
     */
    public static List<Byte> mList = new ArrayList<>();

    /**
     * 鉴于jni的c函数执行可能在多线程，给予线程锁来管理jni的c函数调用
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Private so that getBleController is the only way to obtain an instance.
     */
    private JniBleController() {
    }

    public static JniBleController getBleController() {
        // The outer check skips the monitor once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (mJniBleController == null) {
            synchronized (JniBleController.class) {
                if (mJniBleController == null) {
                    mJniBleController = new JniBleController();
                }
            }
        }
        return mJniBleController;
    }

    /**
     * 手机当前时区的本地时间（秒）
     */
    private long getLocalTime() {
        // getOffset returns milliseconds for the current instant, daylight saving included; for
        // UTC+8 it is 28,800,000, so the result is UTC seconds plus 28,800.
        int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return (System.currentTimeMillis() + timeZone) / 1000;
    }

    /**
     * 返回时区为0的时间戳
     * 如果手机处在时区0，就是时间的本身
     */
    private long getTimestamp() {
        // Integer division truncates, so 1,700,000,000,999 ms becomes 1,700,000,000 s.
        return System.currentTimeMillis() / 1000;
    }

    private long LocalTime2Timestamp(long localTime) {
        // Reverses getLocalTime by subtracting the offset in seconds, for example 28,800,000 /
        // 1000 = 28,800 for UTC+8; the offset is the one in force now, not at localTime.
        int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return localTime - (timeZone / 1000);
    }


    private final String TAG = "JniBleController";

    /**
     * 传入控制的命令
     */
    public final int E_CTRL_OP_CODE_CYCLING_START = 0; // 开始骑行
    /**
     * Command codes meant for sensorCtrlLock; they are instance fields rather than static, so
     * callers reach them through the singleton, and Java applies no range check before the value
     * reaches native code.
     */
    public final int E_CTRL_OP_CODE_CYCLING_PAUSE = 1; // 暂停骑行
    public final int E_CTRL_OP_CODE_CYCLING_LAP = 2;// 打圈骑行
    public final int E_CTRL_OP_CODE_CYCLING_END = 3;// 结束骑行


    /**
     * 传入数据模块信息
     */
    public final int E_SENSOR_TYPE_HRM = 0;//心率
    /**
     * Source type codes 0 to 6 for the sensor-type parameters of the status, transfer and
     * base-data wrappers; any int is forwarded unchanged.
     */
    public final int E_SENSOR_TYPE_CSC = 1;//远端踏频速度计
    public final int E_SENSOR_TYPE_CAD = 2;//踏频
    public final int E_SENSOR_TYPE_SPD = 3;//速度
    public final int E_SENSOR_TYPE_POWER = 4;//功率
    public final int E_SENSOR_TYPE_GPS = 5;//手机GPS
    public final int E_SENSOR_TYPE_ENVIRONMENT = 6;//手机环境数据

    /**
     * 设置骑行模式
     */
    public final int E_CYCLING_MODE_INDOOR = 0;
    /**
     * Values for sensorSetModeLock; other ints are not rejected on the Java side.
     */
    public final int E_CYCLING_MODE_OUTDOOR = 1;


    /**
     * 初始化
     */
    public long sensorInitLock() {
        // tryLock does not wait. If another thread holds the lock, the native call is skipped and
        // 0 is returned, the same value the native code might return itself. Most of the other
        // *Lock wrappers follow this pattern.
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorInitLock 得到了锁");
                return sensorInit();
            } catch (Exception e) {
                // Only Exception subclasses are caught here; an Error thrown by the native call
                // still propagates, after the finally block releases the lock.
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorInitLock 释放了锁");
                // The finally block runs after sensorInit's value has been computed for the
                // return, so the lock is released on the success path as well as after an
                // exception.
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorInitLock 获取锁失败");
        }
        return 0;
    }

    /**
     * 运动结束这个需要调用
     */
    public void sensorUnInitLock() {
        // This call waits for the lock, so it never runs while another wrapper is inside native
        // code.
        lock.lock();
        // lock() comes before try so that unlock in finally only runs once the lock is really
        // held; the long returned by sensorUnInit is discarded.
        try {
            sensorUnInit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

    }

    /**
     * This call does not take the lock. It is not serialized with the other native calls.
     */
    public void sensorCIITickUpdateLock(int ticks) {
        try {
            // Because no lock is taken, this can run at the same moment as any other native call,
            // including sensorUnInitLock.
            sensorCIITickUpdate(ticks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private native void sensorCIITickUpdate(int ticks);

    private native long sensorInit();

    private native long sensorUnInit();

    /**
     * 参数更新
     * 开始参数更新
     */

    public long sensorParametersConfigPZLock(PowerZone powerZone) {
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorUnInitLock 得到了锁");
                // The power-zone object is handed to native code as is; nothing on the Java side
                // reads or checks it.
                return sensorParametersConfigPZ(powerZone);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorUnInitLock 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorUnInitLock 获取锁失败");
        }
        return 0;
    }

    private native long sensorParametersConfigPZ(PowerZone powerZone);


    public long sensorParametersConfigHZLock(HrmZone hrmZone) {
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorParametersConfigHZLock 得到了锁");
                return sensorParametersConfigHZ(hrmZone);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorParametersConfigHZLock 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorParametersConfigHZLock 获取锁失败");
        }
        return 0;
    }


    private native long sensorParametersConfigHZ(HrmZone hrmZone);

    public long sensorParametersConfigWeightLock(int weight) {
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorParametersConfigWeight 得到了锁");
                return sensorParametersConfigWeight(weight);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorParametersConfigWeight 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorParametersConfigWeight 获取锁失败");
        }
        return 0;
    }

    private native long sensorParametersConfigWeight(int weight);

    public long sensorParametersConfigCircumferenceLock(int circumference) {
        // Unlike its neighbours, this wrapper logs only when the lock is busy, not on acquire and
        // release.
        if (lock.tryLock()) {
            try {
                return sensorParametersConfigCircumference(circumference);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorParametersConfigCircumferenceLock 获取锁失败");
        }
        return 0;
    }

    /**
     * 修改轮胎周长
     * @param circumference 轮胎周长
     */
    private native long sensorParametersConfigCircumference(int circumference);


    /**
     * 控制精灵
     * 运动开始和暂停和从暂停重新开始、打圈、结束
     *
     * @param e_sensor_ctrl_cmd 控制命令
     */

    public long sensorCtrlLock(int e_sensor_ctrl_cmd) {
        // A control command must not be skipped, so this waits for the lock.
        lock.lock();
        try {
            Log.i(TAG, "sensorCtrl 得到了锁");
            return sensorCtrl(e_sensor_ctrl_cmd);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i(TAG, "sensorCtrl 释放了锁");
            lock.unlock();
        }
        // Since lock() always succeeds, this 0 is reached only when sensorCtrl throws an
        // Exception.
        return 0;
    }

    private native long sensorCtrl(int e_sensor_ctrl_cmd);


    /**
     * 设置室内外骑行模式
     */

    public long sensorSetModeLock(int indoorOrOutDoor) {
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorSetMode 得到了锁");
                // The result is kept in a local so it can be logged before being returned.
                long result = sensorSetMode(indoorOrOutDoor);
                Log.i(TAG, "result==" + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorSetMode 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorSetMode 获取锁失败");
        }
        return 0;
    }

    /**
     * 室内外骑行模式的设置
     *
     * @param indoorOrOutDoor 骑行模式
     */
    private native long sensorSetMode(int indoorOrOutDoor);


    /**
     * 运动开始和暂停,从暂停恢复骑行状态的时候 ，都要对终端BLE 和 传感器的连接进行重新查看
     *
     * @param eSensorSrcType 传入 数据源的类型
     * @param isTrue         是否存在连接
     */
    public long sensorStatusUpdateLock(int eSensorSrcType, boolean isTrue) {
        // When the lock is busy the connection state is not recorded, and the caller sees 0.
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorStatusUpdate 得到了锁");
                return sensorStatusUpdate(eSensorSrcType, isTrue);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorStatusUpdate 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorStatusUpdate 获取锁失败");
        }
        return 0;
    }

    private native long sensorStatusUpdate(int eSensorSrcType, boolean isTrue);

    public void sensorDataTransferLock(int e_sensor_src_type, byte[] data, int length) {
        // When the lock is busy the packet is dropped, not queued or retried; length is passed
        // separately from data.length and is not compared with it here.
        if (lock.tryLock()) {
            try {
                sensorDataTransfer(e_sensor_src_type, data, length);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorDataTransferLock 获取锁失败");
        }
    }

    private native long sensorDataTransfer(int e_sensor_src_type, byte[] data, int length);

    /**
     * @param e_sensor_src_type 传感器以和终端类型
     * @param data              原始数据 收到的BLE消息
     * @param length            原始数据的长度
     */
    public synchronized int getSensorTypeBaseDataLock(int e_sensor_src_type, byte[] data, int length) {
        // Two guards apply: the method monitor from synchronized and the ReentrantLock; the
        // monitor only orders this against the other synchronized methods, and the native call
        // re-enters the same monitor. A busy lock or an Exception yields -1 rather than 0.
        if (lock.tryLock()) {
            try {
                return getSensorTypeBaseData(e_sensor_src_type, data, length);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else {
            Log.i(TAG, "getSensorTypeBaseDataLock 获取锁失败");
        }
        return -1;
    }

    /**
     * @param e_sensor_src_type 传感器以和终端类型
     * @param data              原始数据 收到的BLE消息
     * @param length            原始数据的长度
     */
    private synchronized native int getSensorTypeBaseData(int e_sensor_src_type, byte[] data, int length) throws Exception;


    public void sensorProcessEverySecondLock() {
        // If another wrapper holds the lock, that tick's processing is skipped, not deferred; the
        // checked Exception declared by the native method is caught below.
        if (lock.tryLock()) {
            try {
                sensorProcessEverySecond();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorProcessEverySecondLock 获取锁失败");
        }
    }

    private synchronized native void sensorProcessEverySecond() throws Exception;


    /**
     * 实时记录
     */
    public long sensorGetRealtimeDataLock(RealtimeBean rr) {
        // Starts at 0 and stays 0 when the lock is busy or the native call throws, so 0 is the
        // result in both cases.
        long datatimes = 0;
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorGetRealtimeData 得到了锁");
                datatimes = sensorGetRealtimeData(rr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorGetRealtimeData 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorGetRealtimeData 获取锁失败");
        }
        return datatimes;
    }

    private native long sensorGetRealtimeData(RealtimeBean realtimeBean);


    /**
     * 本次运动数据
     *
     * @param sessionBean 本次运动数据
     */
    public long sensorGetSessionDataLock(StatisticalBean sessionBean) {
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorGetSessionDataLock 得到了锁");
                return sensorGetSessionData(sessionBean);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorGetSessionDataLock 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorGetSessionDataLock 获取锁失败");
        }
        return 0;
    }

    private native long sensorGetSessionData(StatisticalBean sessionBean);


    /**
     * 当前的圈数据
     *
     * @param lapBean 当前的圈数据
     */
    public long sensorGetLapDataLock(StatisticalBean lapBean) {

        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorGetLapData 得到了锁");
                // Fills the bean for the lap in progress; the previous lap is read by
                // sensorGetLastLapDataLock.
                return sensorGetLapData(lapBean);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorGetLapData 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorProcessEverySecondLock 获取锁失败");
        }
        return 0;

    }

    private native long sensorGetLapData(StatisticalBean lapBean);


    /**
     * 上一个圈数据
     *
     * @param lastlapBean 上一个圈数据
     */
    public long sensorGetLastLapDataLock(StatisticalBean lastlapBean) {

        // Same pattern as the other lap reader, but for the lap before the current one.
        if (lock.tryLock()) {
            try {
                Log.i(TAG, "sensorGetLastLapData 得到了锁");
                return sensorGetLastLapData(lastlapBean);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i(TAG, "sensorGetLastLapData 释放了锁");
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorGetLastLapData 获取锁失败");
        }
        return 0;


    }

    private native long sensorGetLastLapData(StatisticalBean lastlapBean);

    public long sensorGetAllDataLock(RealtimeBean rr, StatisticalBean sessionBean,StatisticalBean lapBean,StatisticalBean lastlapBean){
        // All four beans are filled under one lock acquisition, so no other locked wrapper can run
        // between the realtime, session, lap and last-lap reads, as it could between four separate
        // calls.
        if (lock.tryLock()) {
            try {
                return sensorGetAllData(rr,sessionBean,lapBean,lastlapBean);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else {
            Log.i(TAG, "sensorGetAllData 获取锁失败");
        }
        return 0;


    }

    private native long sensorGetAllData(RealtimeBean realtimeBean, StatisticalBean sessionBean, StatisticalBean lapBean,StatisticalBean lastlapBean);

    private void addFitElement(byte containerType) {
        // Appends to the static list without taking the lock; mList is a plain ArrayList shared by
        // every caller.
        mList.add(containerType);
    }
    private void modifyFitElement(byte containerType, int index) {
        // Out-of-range indexes are ignored without error: with three elements, index 2 is
        // overwritten while 3 or -1 leave the list unchanged.
        if (mList.size() > index && index >= 0) {
            mList.set(index, containerType);
        }
    }

}
