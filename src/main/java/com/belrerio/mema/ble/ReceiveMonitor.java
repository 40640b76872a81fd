/*
 * Dispatches incoming BLE notifications to the parser registered for their characteristic, command
 * id and sub-id. Each BaseReceive is stored in one of three SparseArrays chosen by its bleUuid
 * (40968, 40966, or any other) under the key uuid + cmdId * 100 + s_id. handlerReceive rebuilds
 * the same key from the packet header, whose layout differs per table, and calls parsePacket on
 * the match. registerAll or registerReceive must run before packets arrive, clearAll empties all
 * three tables, and a packet with no registered parser is ignored.
 */
package com.belrerio.mema.ble;

import android.util.SparseArray;

import com.belrerio.mema.ble.base.BaseReceive;
import com.belrerio.mema.ble.receive.AutoLapReceive;
import com.belrerio.mema.ble.receive.AutoLightSensingReceive;
import com.belrerio.mema.ble.receive.AutoOffReceive;
import com.belrerio.mema.ble.receive.AutoPageReceive;
import com.belrerio.mema.ble.receive.AutoRecordReceive;
import com.belrerio.mema.ble.receive.AutoStopReceive;
import com.belrerio.mema.ble.receive.BackLightReceive;
import com.belrerio.mema.ble.receive.ChatReceive;
import com.belrerio.mema.ble.receive.ContactReceive;
import com.belrerio.mema.ble.receive.ExGoalReceive;
import com.belrerio.mema.ble.receive.FaultReportReceive;
import com.belrerio.mema.ble.receive.FenceReceive;
import com.belrerio.mema.ble.receive.FileStorageReceive;
import com.belrerio.mema.ble.receive.GnssReceive;
import com.belrerio.mema.ble.receive.LanguageReceive;
import com.belrerio.mema.ble.receive.LightnessReceive;
import com.belrerio.mema.ble.receive.LocReportReceive;
import com.belrerio.mema.ble.receive.LocTypeReceive;
import com.belrerio.mema.ble.receive.MaintainTipReceive;
import com.belrerio.mema.ble.receive.NaviDialogReceive;
import com.belrerio.mema.ble.receive.NetworkReceive;
import com.belrerio.mema.ble.receive.PageInfoReceive;
import com.belrerio.mema.ble.receive.PageSortReceive;
import com.belrerio.mema.ble.receive.PhonePairReceive;
import com.belrerio.mema.ble.receive.SafeLightReceive;
import com.belrerio.mema.ble.receive.SavePowerReceive;
import com.belrerio.mema.ble.receive.SerialNumReceive;
import com.belrerio.mema.ble.receive.ServerReceive;
import com.belrerio.mema.ble.receive.SetMarkLapReceive;
import com.belrerio.mema.ble.receive.ShareDetailExReceive;
import com.belrerio.mema.ble.receive.ShareDetailReceive;
import com.belrerio.mema.ble.receive.SportModeReceive;
import com.belrerio.mema.ble.receive.ThemeReceive;
import com.belrerio.mema.ble.receive.UserIdReceive;
import com.belrerio.mema.ble.receive.VirtualRivalReceive;
import com.belrerio.mema.ble.receive.WarnLightReceive;

/**
 * 接收处理类
 *
 */
public class ReceiveMonitor {
    private final SparseArray<BaseReceive> sparseArray = new SparseArray<>();
    private final SparseArray<BaseReceive> a008SparseArray = new SparseArray<>();
    private final SparseArray<BaseReceive> a006SparseArray = new SparseArray<>();
    /**
     * Multiplier that separates command ids inside a key: uuid 40968, command 2 and sub-id 5 give
     * 40968 + 200 + 5 = 41173. Keys stay distinct only while sub-ids are below 100.
     */
    private final int cid_weight = 100;


    public ReceiveMonitor() {

    }

    /**
     * Creates one instance of each receiver and registers it; calling this again replaces the
     * entries under the same keys with new instances.
     */
    public void registerAll() {
        VirtualRivalReceive virtualRivalReceive = new VirtualRivalReceive();
        ExGoalReceive exGoalReceive = new ExGoalReceive();
        LanguageReceive languageReceive = new LanguageReceive();
        FileStorageReceive fileStorageReceive = new FileStorageReceive();
        BackLightReceive backLightReceive = new BackLightReceive();
        AutoOffReceive autoOffReceive = new AutoOffReceive();
        AutoRecordReceive autoRecordReceive = new AutoRecordReceive();
        AutoLapReceive autoLapReceive = new AutoLapReceive();
        AutoPageReceive autoPageReceive = new AutoPageReceive();
        SportModeReceive sportModeReceive = new SportModeReceive();
        PageSortReceive pageSortReceive = new PageSortReceive();
        PageInfoReceive pageInfoReceive = new PageInfoReceive();
        AutoStopReceive autoStopReceive = new AutoStopReceive();
        FaultReportReceive faultReportReceive = new FaultReportReceive();
        SerialNumReceive serialNumReceive = new SerialNumReceive();
        AutoLightSensingReceive autoLightSensingReceive = new AutoLightSensingReceive();
        ThemeReceive themeReceive = new ThemeReceive();
        LightnessReceive lightnessReceive = new LightnessReceive();
        SafeLightReceive safeLightReceive = new SafeLightReceive();
        WarnLightReceive warnLightReceive = new WarnLightReceive();
        NaviDialogReceive naviDialogReceive = new NaviDialogReceive();
        GnssReceive gnssReceive = new GnssReceive();
        SetMarkLapReceive setMarkLapReceive = new SetMarkLapReceive();
        ShareDetailReceive shareDetailReceive = new ShareDetailReceive();
        ShareDetailExReceive shareDetailExReceive = new ShareDetailExReceive();
        LocTypeReceive locTypeReceive = new LocTypeReceive();
        SavePowerReceive savePowerReceive = new SavePowerReceive();
        MaintainTipReceive maintainTipReceive = new MaintainTipReceive();
        FenceReceive fenceReceive = new FenceReceive();
        ContactReceive contactReceive = new ContactReceive();
        LocReportReceive locReportReceive = new LocReportReceive();
        NetworkReceive networkReceive = new NetworkReceive();
        PhonePairReceive phonePairReceive = new PhonePairReceive();
        ServerReceive serverReceive = new ServerReceive();
        UserIdReceive userIdReceive = new UserIdReceive();
        ChatReceive chatReceive = new ChatReceive();

        // Order only matters when two receivers produce the same key in the same table, where the
        // one registered later wins.
        registerReceive(fenceReceive);
        registerReceive(contactReceive);
        registerReceive(locReportReceive);
        registerReceive(networkReceive);
        registerReceive(phonePairReceive);
        registerReceive(serverReceive);
        registerReceive(userIdReceive);
        registerReceive(chatReceive);
        registerReceive(maintainTipReceive);
        registerReceive(savePowerReceive);
        registerReceive(locTypeReceive);
        registerReceive(gnssReceive);
        registerReceive(autoStopReceive);
        registerReceive(pageInfoReceive);
        registerReceive(pageSortReceive);
        registerReceive(virtualRivalReceive);
        registerReceive(exGoalReceive);
        registerReceive(languageReceive);
        registerReceive(fileStorageReceive);
        registerReceive(backLightReceive);
        registerReceive(autoOffReceive);
        registerReceive(autoRecordReceive);
        registerReceive(autoLapReceive);
        registerReceive(autoPageReceive);
        registerReceive(sportModeReceive);
        registerReceive(faultReportReceive);
        registerReceive(serialNumReceive);
        registerReceive(autoLightSensingReceive);
        registerReceive(themeReceive);
        registerReceive(safeLightReceive);
        registerReceive(warnLightReceive);
        registerReceive(lightnessReceive);
        registerReceive(naviDialogReceive);
        registerReceive(shareDetailReceive);
        registerReceive(shareDetailExReceive);
        registerReceive(setMarkLapReceive);
    }

    public void clearAll() {
        sparseArray.clear();
        a008SparseArray.clear();
        a006SparseArray.clear();
    }

    public void registerReceive(BaseReceive baseReceive) {
        // The table chosen here by bleUuid has to match the uuid later passed to handlerReceive,
        // or the receiver is never found.
        if (baseReceive.bleUuid() == 40968) {
            a008SparseArray.put(baseReceive.bleUuid() + baseReceive.getCmdId() * cid_weight + baseReceive.getS_id(), baseReceive);
        } else if (baseReceive.bleUuid() == 40966) {
            a006SparseArray.put(baseReceive.bleUuid() + baseReceive.getCmdId() * cid_weight + baseReceive.getS_id(), baseReceive);
        } else {
            // put on an existing key replaces the earlier receiver.
            sparseArray.put(baseReceive.bleUuid() + baseReceive.getCmdId() * cid_weight + baseReceive.getS_id(), baseReceive);
        }
    }

    public void handlerReceive(byte[] bytes, int uuid) {
        // Every layout reads at least up to index 2, so shorter packets are dropped before any
        // lookup.
        if (bytes == null || bytes.length < 3) {
            return;
        }
        BaseReceive baseReceive;
        if (uuid == 40968) {
            // 40968 layout: command id in byte 0 and sub-id in the low 7 bits of byte 2, so a
            // packet with the top bit of byte 2 set reaches the same receiver.
            int cid = bytes[0] & 0xff;
            int sid = bytes[2] & 0x7f;
            baseReceive = a008SparseArray.get(uuid + cid * cid_weight + sid);
        } else if (uuid == 40966) {
            // the a006 header needs a fourth byte
            if (bytes.length < 4) {
                return;
            }
            // 40966 layout: command id in byte 2 and sub-id in the low 7 bits of byte 3.
            int cid = bytes[2] & 0xff;
            int sid = bytes[3] & 0x7f;
            baseReceive = a006SparseArray.get(uuid + cid * cid_weight + sid);
        } else {
            // Any other uuid: command id is the low 6 bits of byte 0 and the sub-id is the whole
            // of byte 2.
            int cid = bytes[0] & 0x3F;
            int sid = bytes[2] & 0xff;
            baseReceive = sparseArray.get(uuid + cid * cid_weight + sid);
        }
        if (baseReceive != null) {
            try {
                // A parse failure is printed and swallowed, so a malformed packet does not
                // propagate an exception to the caller.
                baseReceive.parsePacket(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
