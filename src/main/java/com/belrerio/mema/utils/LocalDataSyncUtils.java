/*
 * Rebuilds the device view model's page layout from page-settings JSON kept in the local database,
 * with the loader chosen by the connected device's name. Every loader reads one record through
 * DbUtils.queryPageSetting with a fixed key and parses its content with Gson into a list of type
 * or group entries. It then clears pageItemMap, itemTypeInfoList and itemTypeMap and refills them:
 * one ItemTypeInfo per entry, one list of ItemInfo per entry keyed by that entry's number, and
 * each ItemInfo again in pageItemMap. Display names come from comma-separated strings, and
 * Constant.cusLanguage picks the column, so it must hold the wanted language before setPageInfo
 * runs. A later call that finds a record replaces whatever an earlier call built.
 */
package com.belrerio.mema.utils;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.belrerio.mema.bean.ItemInfo;
import com.belrerio.mema.bean.ItemTypeInfo;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.DeviceDataPageEntity;
import com.belrerio.mema.network.bean.response.L1PageItemResponse;
import com.belrerio.mema.network.bean.response.L2PageItemResponse;
import com.belrerio.mema.network.bean.response.LDevicePageItemResponse;
import com.belrerio.mema.network.bean.response.PageItemResponse;
import com.belrerio.mema.viewmodel.ViewModelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helper with no fields of its own. All results land in collections on the device view
 * model that ViewModelHelper returns, so callers read the outcome there rather than from return
 * values.
 */
public class LocalDataSyncUtils {


    /**
     * 读取页面设置信息
     */
    public static void setPageInfo(String name) {
        // The checks run in this order and the first match picks the loader. A name that matches
        // none of them changes nothing, so the view model keeps the page from the previous call.
        if (DeviceHelper.isE1Device(name)) {
            setE1PageInfo();
        } else if (DeviceHelper.isL1Device(name)) {
            setL1PageInfo();
        } else if (DeviceHelper.isL2Device(name)) {
            setL2PageInfo();
        } else if (DeviceHelper.isL3Device(name)) {
            setL3PageInfo();
        } else if (DeviceHelper.isS2Device(name)) {
            setS2PageInfo();
        } else if (DeviceHelper.isL4Device(name)) {
            setL4PageInfo();
        } else if (DeviceHelper.isS1Device(name)) {
            setS1PageInfo();
        } else if (DeviceHelper.isL2PlusDevice(name)) {
            setL2PlusPageInfo();
        } else if (DeviceHelper.isM22Device(name)) {
            setM22PageInfo();
        } else if (DeviceHelper.isG1Device(name)) {
            setG1PageInfo();
        }
    }

    /**
     * Loads the layout stored under key "10301" in the PageItemResponse shape, whose entries carry
     * their items in an EoData list. It keys pageItemMap by each item's data number.
     */
    public static void setE1PageInfo() {

        try {
            // A missing record returns quietly and leaves the view model's collections untouched,
            // not cleared.
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10301");
            if (null != entity) {
                String jsonArray = entity.getContent();
                // The anonymous TypeToken subclass keeps the generic List<PageItemResponse> type
                // at runtime, so Gson can build typed elements instead of generic maps.
                List<PageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<PageItemResponse>>() {
                }.getType());
                if (result != null) {
                    // The three collections are cleared before the language check below. An empty
                    // or null language therefore leaves all three empty rather than stale.
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    // The starting value 1 stays in effect for any language code that none of the
                    // cases below matches.
                    int index = 1;
                    // Returning here happens after the clears, so the page for this device ends up
                    // with no types and no items at all.
                    if (Constant.cusLanguage == null || Constant.cusLanguage.equals("")) {
                        return;
                    }
                    // This table is specific to this loader. Other loaders give the same language
                    // a different position (here "ja" is 2, while the L-shaped loaders use 10), so
                    // the comma-separated names in this record follow their own column order.
                    switch (Constant.cusLanguage) {
                        case "zh_CN":
                        case "zh":
                            index = 0;
                            break;
                        // "zh_rTW" needs at least 17 comma-separated entries. With fewer, the
                        // fallback below drops to position 1.
                        case "zh_rTW":
                            index = 16;
                            break;
                        case "en":
                        case "en_US":
                            index = 1;
                            break;
                        case "ja":
                            index = 2;
                            break;
                        case "pl":
                            index = 3;
                            break;
                        case "in":
                            index = 4;
                            break;
                        case "es":
                            index = 5;
                            break;
                        case "it":
                            index = 6;
                            break;
                        case "th":
                            index = 7;
                            break;
                        case "pt":
                            index = 8;
                            break;
                        case "nl":
                            index = 9;
                            break;
                        case "ro":
                            index = 11;
                            break;
                        case "ru":
                            index = 10;
                            break;
                        case "ko":
                            index = 12;
                            break;
                        case "tr":
                            index = 13;
                            break;
                        case "de":
                            index = 14;
                            break;
                        case "vi":
                            index = 15;
                            break;
                    }
                    // The types keep the order of the JSON array, and itemTypeInfoList is filled
                    // in that same order.
                    for (PageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        // String.split drops trailing empty strings, so "A,B," gives two entries,
                        // not three, and a blank trailing column counts as missing.
                        String[] dataNameArr = response.getDataName().split(",");
                        // The reset writes back into index, so it holds for every later type and
                        // item in this call. For example, with "ja" (2) and a name "A,B", index
                        // becomes 1 and all following names use position 1 too.
                        if (index >= dataNameArr.length) {
                            index = 1;
                        }
                        // When even position 1 does not exist, as with a single name "A", the
                        // ternary reads position 0 but leaves index at 1.
                        itemTypeInfo.setName(dataNameArr[index < dataNameArr.length ? index : 0]);
                        itemTypeInfo.setTypeNo(response.getDataTypeNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        // A missing item list throws here. The catch below then stops the whole
                        // load, leaving the types already added in place.
                        List<PageItemResponse.EoData> list = response.getEoDataList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        for (PageItemResponse.EoData data : list) {
                            ItemInfo itemInfo = new ItemInfo();
                            String[] nameArr = data.getDataName().split(",");
                            if (index >= nameArr.length) {
                                index = 1;
                            }
                            itemInfo.setName(nameArr[index < nameArr.length ? index : 0]);
                            // The item's typeNo holds its own data number, and type holds the
                            // number of the group it belongs to.
                            itemInfo.setTypeNo(data.getDataNo());
                            itemInfo.setType(data.getDataTypeNo());
                            itemList.add(itemInfo);
                            // Keyed by data number alone. If two types list the same number, the
                            // later item replaces the earlier one in this map but stays in both
                            // type lists.
                            ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(data.getDataNo(), itemInfo);
                        }
                        // A repeated type number replaces the earlier list in itemTypeMap, while
                        // itemTypeInfoList keeps both entries.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataTypeNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or data error is only printed. The collections keep whatever was cleared
            // or added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Loads the layout stored under key "10401" in the L1PageItemResponse shape, with items in a
     * LoData list keyed by data number.
     */
    public static void setL1PageInfo() {

        try {
            // setG1PageInfo reads this same key with the same parsing, so both device kinds get
            // the same page.
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10401");
            if (null != entity) {
                String jsonArray = entity.getContent();
                // A null result skips everything, including the clears, so the previous page stays
                // visible.
                List<L1PageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<L1PageItemResponse>>() {
                }.getType());
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    // As in the E1 loader, the return comes after the clears and leaves an empty
                    // page.
                    if (Constant.cusLanguage == null || Constant.cusLanguage.equals("")) {
                        return;
                    }
                    // This column order is shared by every loader except the E1 one, for example
                    // "th" is 2, "de" is 4 and "ja" is 10.
                    switch (Constant.cusLanguage) {
                        case "zh_CN":
                        case "zh":
                            index = 0;
                            break;
                        case "zh_rTW":
                            index = 16;
                            break;
                        case "en":
                        case "en_US":
                            index = 1;
                            break;
                        case "pl":
                            index = 3;
                            break;
                        case "th":
                            index = 2;
                            break;
                        case "ko":
                            index = 6;
                            break;
                        case "ru":
                            index = 5;
                            break;
                        case "de":
                            index = 4;
                            break;
                        case "nl":
                            index = 7;
                            break;
                        case "ro":
                            index = 8;
                            break;
                        case "pt":
                            index = 9;
                            break;
                        case "ja":
                            index = 10;
                            break;
                        case "tr":
                            index = 11;
                            break;
                        case "es":
                            index = 12;
                            break;
                        case "it":
                            index = 13;
                            break;
                        case "in":
                            index = 14;
                            break;
                        case "vi":
                            index = 15;
                            break;
                    }
                    // Follows the same steps as the E1 loop, only with L1 types. Each entry adds
                    // one ItemTypeInfo, one itemTypeMap list and one pageItemMap entry per item.
                    for (L1PageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        String[] dataNameArr = response.getDataName().split(",");
                        // For example, with "vi" (15) and a name holding two columns, index
                        // becomes 1 here and stays 1 for the rest of this call.
                        if (index >= dataNameArr.length) {
                            index = 1;
                        }
                        itemTypeInfo.setName(dataNameArr[index < dataNameArr.length ? index : 0]);
                        itemTypeInfo.setTypeNo(response.getDataTypeNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        // A null LoData list throws in the loop below, and the catch stops
                        // processing of all later types.
                        List<L1PageItemResponse.LoData> list = response.getLoDataList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        for (L1PageItemResponse.LoData data : list) {
                            ItemInfo itemInfo = new ItemInfo();
                            String[] nameArr = data.getDataName().split(",");
                            if (index >= nameArr.length) {
                                index = 1;
                            }
                            // Both bounds checks are needed. The reset only lowers to 1, and the
                            // ternary covers names with a single entry.
                            itemInfo.setName(nameArr[index < nameArr.length ? index : 0]);
                            itemInfo.setTypeNo(data.getDataNo());
                            itemInfo.setType(data.getDataTypeNo());
                            itemList.add(itemInfo);
                            // The same ItemInfo object goes into both itemList and pageItemMap, so
                            // a change made through one lookup is visible through the other.
                            ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(data.getDataNo(), itemInfo);
                        }
                        // The type number is the key that ties a type in itemTypeInfoList to its
                        // item list here.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataTypeNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so callers cannot tell whether the page was fully
            // rebuilt.
            e.printStackTrace();
        }
    }

    /**
     * Loads the layout under key "10402" in the L2PageItemResponse shape. It also drops some items
     * depending on the connected firmware version reported by DeviceController.
     */
    public static void setL2PageInfo() {

        try {
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10402");
            if (null != entity) {
                String jsonArray = entity.getContent();
                List<L2PageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<L2PageItemResponse>>() {
                }.getType());
                // Logs the raw JSON before the null check, so an unparsable or empty record still
                // shows up in the log.
                Log.e("LocalData", "setL2PageInfo==" + jsonArray);
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    if (Constant.cusLanguage == null || Constant.cusLanguage.equals("")) {
                        return;
                    }
                    switch (Constant.cusLanguage) {
                        case "zh_CN":
                        case "zh":
                            index = 0;
                            break;
                        case "zh_rTW":
                            index = 16;
                            break;
                        case "en":
                        case "en_US":
                            index = 1;
                            break;
                        case "pl":
                            index = 3;
                            break;
                        case "th":
                            index = 2;
                            break;
                        case "ko":
                            index = 6;
                            break;
                        case "ru":
                            index = 5;
                            break;
                        case "de":
                            index = 4;
                            break;
                        case "nl":
                            index = 7;
                            break;
                        case "ro":
                            index = 8;
                            break;
                        case "pt":
                            index = 9;
                            break;
                        case "ja":
                            index = 10;
                            break;
                        case "tr":
                            index = 11;
                            break;
                        case "es":
                            index = 12;
                            break;
                        case "it":
                            index = 13;
                            break;
                        case "in":
                            index = 14;
                            break;
                        case "vi":
                            index = 15;
                            break;
                    }
                    for (L2PageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        String[] dataNameArr = response.getDataName().split(",");
                        // Logs every type name split, which helps check which column the chosen
                        // index reads.
                        Log.e("LocalData", "dataNameArr==" + Arrays.toString(dataNameArr));

                        // The two checks fall back in steps. With index 10 and "A,B", the first
                        // sets 1 and the second leaves it. With a single "A", the first sets 1 and
                        // the second then sets 0.
                        if (index >= dataNameArr.length) {
                            index = 1;
                        }
                        Log.e("LocalData", "index==" + index);

                        // Once index becomes 0 here, it stays 0 for every later name, because
                        // position 0 always exists in a split result that holds anything.
                        if (index >= dataNameArr.length) {
                            index = 0;
                        }
                        // Unlike the E1 and L1 loaders, the index is already in range here, so no
                        // ternary is needed.
                        itemTypeInfo.setName(dataNameArr[index]);
                        itemTypeInfo.setTypeNo(response.getDataTypeNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        // The item list comes from getLtDataList. A null list throws in the loop
                        // and ends the load through the catch.
                        List<L2PageItemResponse.LoData> list = response.getLtDataList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        for (L2PageItemResponse.LoData data : list) {
                            ItemInfo itemInfo = new ItemInfo();
                            String[] nameArr = data.getDataName().split(",");
                            // Item names only fall back to 1 in index. A single-entry list is then
                            // read at position 0 without changing index.
                            if (index >= nameArr.length) {
                                index = 1;
                            }
                            itemInfo.setName(nameArr[index < nameArr.length ? index : 0]);
                            itemInfo.setTypeNo(data.getDataNo());
                            itemInfo.setType(data.getDataTypeNo());
                            // The name is looked up before this skip, so a skipped item can still
                            // change index for the items after it. For example, on firmware
                            // version 2128 an item with data number 125 appears in neither
                            // itemList nor pageItemMap, while number 119 is kept.
                            if (DeviceController.getInstance().getCurBleVersion() < 2129 && data.getDataNo() >= 120) {
                                continue;
                            }
                            itemList.add(itemInfo);
                            ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(data.getDataNo(), itemInfo);
                        }
                        // A type whose items were all skipped still gets an empty list and keeps
                        // its ItemTypeInfo entry.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataTypeNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // As in the other loaders, a failure leaves the collections partly filled and is only
            // printed.
            e.printStackTrace();
        }
    }


    /**
     * Loads the group-based layout under key "10403" in the LDevicePageItemResponse shape. Each
     * group contributes a numbered entry without a name, and its items go into pageItemMap under a
     * combined group and item key.
     */
    public static void setL3PageInfo() {

        try {
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10403");
            if (null != entity) {
                String jsonArray = entity.getContent();
                // This shape is shared with the S1, M22 and L4 loaders, which differ only in key
                // and version filtering.
                List<LDevicePageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<LDevicePageItemResponse>>() {
                }.getType());
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    // Logs how many groups were parsed. An empty array gives 0 and leaves the
                    // collections cleared but empty.
                    Log.e("LocalData", "result==" + result.size());
                    // Unlike the type-based loaders, an empty or null language does not return
                    // here. Index stays 1 and the page is still built.
                    if (Constant.cusLanguage != null && !Constant.cusLanguage.equals("")) {
                        switch (Constant.cusLanguage) {
                            case "zh_CN":
                            case "zh":
                                index = 0;
                                break;
                            case "zh_rTW":
                                index = 16;
                                break;
                            case "en":
                            case "en_US":
                                index = 1;
                                break;
                            case "pl":
                                index = 3;
                                break;
                            case "th":
                                index = 2;
                                break;
                            case "ko":
                                index = 6;
                                break;
                            case "ru":
                                index = 5;
                                break;
                            case "de":
                                index = 4;
                                break;
                            case "nl":
                                index = 7;
                                break;
                            case "ro":
                                index = 8;
                                break;
                            case "pt":
                                index = 9;
                                break;
                            case "ja":
                                index = 10;
                                break;
                            case "tr":
                                index = 11;
                                break;
                            case "es":
                                index = 12;
                                break;
                            case "it":
                                index = 13;
                                break;
                            case "in":
                                index = 14;
                                break;
                            case "vi":
                                index = 15;
                                break;
                        }
                    }
                    // The ItemTypeInfo gets only its number here. No name is set for groups, so
                    // any group label must come from elsewhere.
                    for (LDevicePageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        itemTypeInfo.setTypeNo(response.getDataGroupNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        List<LDevicePageItemResponse.LoData> list = response.getDataGroupList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        // A null group list is allowed here and simply yields an empty item list
                        // for that group.
                        if (list != null) {
                            // On firmware version 2124 or lower this branch drops every item whose
                            // data number is 33. From version 2125 on, the branch below keeps all
                            // items.
                            if (DeviceController.getInstance().getCurBleVersion() <= 2124) {
                                for (LDevicePageItemResponse.LoData data : list) {
                                    if (data.getDataNo() == 33) continue;
                                    ItemInfo itemInfo = new ItemInfo();
                                    String[] nameArr = data.getDataName().split(",");
                                    // When the language column is missing the name becomes an
                                    // empty string, and index is left alone. This differs from the
                                    // type-based loaders, which fall back to other columns.
                                    if (index < nameArr.length) {
                                        itemInfo.setName(nameArr[index]);
                                    } else {
                                        itemInfo.setName("");
                                    }
                                    itemInfo.setTypeNo(data.getDataNo());
                                    // Here the item's type is the group number from the enclosing
                                    // entry, not a field of the item itself.
                                    itemInfo.setType(response.getDataGroupNo());
                                    itemList.add(itemInfo);
                                    // The pageItemMap key combines group and item: group 3 with
                                    // data number 5 gives 305. The key stays distinct only while
                                    // data numbers stay below 100.
                                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(response.getDataGroupNo() * 100 + data.getDataNo(), itemInfo);
                                }
                            } else {
                                // Same steps as the branch above, without the skip for data number
                                // 33.
                                for (LDevicePageItemResponse.LoData data : list) {
                                    ItemInfo itemInfo = new ItemInfo();
                                    String[] nameArr = data.getDataName().split(",");
                                    if (index < nameArr.length) {
                                        itemInfo.setName(nameArr[index]);
                                    } else {
                                        itemInfo.setName("");
                                    }
                                    itemInfo.setTypeNo(data.getDataNo());
                                    itemInfo.setType(response.getDataGroupNo());
                                    itemList.add(itemInfo);
                                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(response.getDataGroupNo() * 100 + data.getDataNo(), itemInfo);
                                }
                            }
                        }
                        // A group number that repeats replaces the earlier list here, while
                        // itemTypeInfoList keeps both entries.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataGroupNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions such as a null name string end the load and are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Loads the group-based layout under key "10405". It uses the same steps as the L3 loader but
     * applies no firmware version filter.
     */
    public static void setS1PageInfo() {

        try {
            // A missing record returns without clearing, so the previous page stays in the view
            // model.
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10405");
            if (null != entity) {
                String jsonArray = entity.getContent();
                List<LDevicePageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<LDevicePageItemResponse>>() {
                }.getType());
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    // Logs the group count before anything is built.
                    Log.e("LocalData", "result==" + result.size());
                    // An empty or null language keeps the default column 1 and the page is still
                    // built.
                    if (Constant.cusLanguage != null && !Constant.cusLanguage.equals("")) {
                        switch (Constant.cusLanguage) {
                            case "zh_CN":
                            case "zh":
                                index = 0;
                                break;
                            case "zh_rTW":
                                index = 16;
                                break;
                            case "en":
                            case "en_US":
                                index = 1;
                                break;
                            case "pl":
                                index = 3;
                                break;
                            case "th":
                                index = 2;
                                break;
                            case "ko":
                                index = 6;
                                break;
                            case "ru":
                                index = 5;
                                break;
                            case "de":
                                index = 4;
                                break;
                            case "nl":
                                index = 7;
                                break;
                            case "ro":
                                index = 8;
                                break;
                            case "pt":
                                index = 9;
                                break;
                            case "ja":
                                index = 10;
                                break;
                            case "tr":
                                index = 11;
                                break;
                            case "es":
                                index = 12;
                                break;
                            case "it":
                                index = 13;
                                break;
                            case "in":
                                index = 14;
                                break;
                            case "vi":
                                index = 15;
                                break;
                        }
                    }
                    // Each group adds one unnamed ItemTypeInfo carrying the group number, in array
                    // order.
                    for (LDevicePageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        itemTypeInfo.setTypeNo(response.getDataGroupNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        List<LDevicePageItemResponse.LoData> list = response.getDataGroupList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        // Groups without a list still get an empty entry in itemTypeMap below.
                        if (list != null) {
                            for (LDevicePageItemResponse.LoData data : list) {
                                ItemInfo itemInfo = new ItemInfo();
                                String[] nameArr = data.getDataName().split(",");
                                // A language column beyond the split result yields an empty name,
                                // and index is not changed.
                                if (index < nameArr.length) {
                                    itemInfo.setName(nameArr[index]);
                                } else {
                                    itemInfo.setName("");
                                }
                                itemInfo.setTypeNo(data.getDataNo());
                                itemInfo.setType(response.getDataGroupNo());
                                itemList.add(itemInfo);
                                // Combined key, for example group 2 with item 14 gives 214, which
                                // matches the lookups built by the L3 and L4 loaders.
                                ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(response.getDataGroupNo() * 100 + data.getDataNo(), itemInfo);
                            }
                        }
                        // Group number 0 is stored like any other number. Its items then get keys
                        // equal to their own data numbers.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataGroupNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed only, and the page may be partly built.
            e.printStackTrace();
        }
    }


    /**
     * Loads the group-based layout under key "20101". Its steps are identical to the S1 loader,
     * with no version filter.
     */
    public static void setM22PageInfo() {
        try {
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("20101");
            if (null != entity) {
                String jsonArray = entity.getContent();
                // Parsed with the same LDevicePageItemResponse shape as the L3, S1 and L4 records.
                List<LDevicePageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<LDevicePageItemResponse>>() {
                }.getType());
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    // Logs the number of groups parsed from the record.
                    Log.e("LocalData", "result==" + result.size());
                    // Empty or null language keeps column 1 instead of aborting.
                    if (Constant.cusLanguage != null && !Constant.cusLanguage.equals("")) {
                        switch (Constant.cusLanguage) {
                            case "zh_CN":
                            case "zh":
                                index = 0;
                                break;
                            case "zh_rTW":
                                index = 16;
                                break;
                            case "en":
                            case "en_US":
                                index = 1;
                                break;
                            case "pl":
                                index = 3;
                                break;
                            case "th":
                                index = 2;
                                break;
                            case "ko":
                                index = 6;
                                break;
                            case "ru":
                                index = 5;
                                break;
                            case "de":
                                index = 4;
                                break;
                            case "nl":
                                index = 7;
                                break;
                            case "ro":
                                index = 8;
                                break;
                            case "pt":
                                index = 9;
                                break;
                            case "ja":
                                index = 10;
                                break;
                            case "tr":
                                index = 11;
                                break;
                            case "es":
                                index = 12;
                                break;
                            case "it":
                                index = 13;
                                break;
                            case "in":
                                index = 14;
                                break;
                            case "vi":
                                index = 15;
                                break;
                        }
                    }
                    // Groups are processed in array order, and each one adds one unnamed
                    // ItemTypeInfo.
                    for (LDevicePageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        itemTypeInfo.setTypeNo(response.getDataGroupNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        List<LDevicePageItemResponse.LoData> list = response.getDataGroupList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        if (list != null) {
                            for (LDevicePageItemResponse.LoData data : list) {
                                ItemInfo itemInfo = new ItemInfo();
                                String[] nameArr = data.getDataName().split(",");
                                // Names missing for the chosen column are stored as empty strings.
                                if (index < nameArr.length) {
                                    itemInfo.setName(nameArr[index]);
                                } else {
                                    itemInfo.setName("");
                                }
                                itemInfo.setTypeNo(data.getDataNo());
                                itemInfo.setType(response.getDataGroupNo());
                                itemList.add(itemInfo);
                                // Key is group number times 100 plus data number. For example,
                                // group 1 with item 7 gives 107.
                                ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(response.getDataGroupNo() * 100 + data.getDataNo(), itemInfo);
                            }
                        }
                        // Even an empty or null item list results in an entry for this group
                        // number.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataGroupNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining groups and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Loads the group-based layout under key "10414". Like the L3 loader, it drops data number 33
     * for older firmware, but it uses a different version threshold.
     */
    public static void setL4PageInfo() {

        try {
            // Without a stored record nothing is cleared or rebuilt.
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10414");
            if (null != entity) {
                String jsonArray = entity.getContent();
                List<LDevicePageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<LDevicePageItemResponse>>() {
                }.getType());
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    Log.e("LocalData", "result==" + result.size());
                    // As in the other group loaders, missing language information keeps column 1.
                    if (Constant.cusLanguage != null && !Constant.cusLanguage.equals("")) {
                        switch (Constant.cusLanguage) {
                            case "zh_CN":
                            case "zh":
                                index = 0;
                                break;
                            case "zh_rTW":
                                index = 16;
                                break;
                            case "en":
                            case "en_US":
                                index = 1;
                                break;
                            case "pl":
                                index = 3;
                                break;
                            case "th":
                                index = 2;
                                break;
                            case "ko":
                                index = 6;
                                break;
                            case "ru":
                                index = 5;
                                break;
                            case "de":
                                index = 4;
                                break;
                            case "nl":
                                index = 7;
                                break;
                            case "ro":
                                index = 8;
                                break;
                            case "pt":
                                index = 9;
                                break;
                            case "ja":
                                index = 10;
                                break;
                            case "tr":
                                index = 11;
                                break;
                            case "es":
                                index = 12;
                                break;
                            case "it":
                                index = 13;
                                break;
                            case "in":
                                index = 14;
                                break;
                            case "vi":
                                index = 15;
                                break;
                        }
                    }
                    // One unnamed ItemTypeInfo is added per group, carrying only the group number.
                    for (LDevicePageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        itemTypeInfo.setTypeNo(response.getDataGroupNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        List<LDevicePageItemResponse.LoData> list = response.getDataGroupList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        if (list != null) {
                            // The cut-off here is firmware version 15 or lower, compared with 2124
                            // in the L3 loader. At version 15 item 33 is skipped, and at 16 it is
                            // kept.
                            if (DeviceController.getInstance().getCurBleVersion() <= 15) {
                                for (LDevicePageItemResponse.LoData data : list) {
                                    // The skip happens before any name lookup, so item 33 never
                                    // reaches itemList or pageItemMap on these versions.
                                    if (data.getDataNo() == 33) continue;
                                    ItemInfo itemInfo = new ItemInfo();
                                    String[] nameArr = data.getDataName().split(",");
                                    if (index < nameArr.length) {
                                        itemInfo.setName(nameArr[index]);
                                    } else {
                                        itemInfo.setName("");
                                    }
                                    itemInfo.setTypeNo(data.getDataNo());
                                    itemInfo.setType(response.getDataGroupNo());
                                    itemList.add(itemInfo);
                                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(response.getDataGroupNo() * 100 + data.getDataNo(), itemInfo);
                                }
                            } else {
                                // Newer firmware keeps every item, including data number 33.
                                for (LDevicePageItemResponse.LoData data : list) {
                                    ItemInfo itemInfo = new ItemInfo();
                                    String[] nameArr = data.getDataName().split(",");
                                    if (index < nameArr.length) {
                                        itemInfo.setName(nameArr[index]);
                                    } else {
                                        itemInfo.setName("");
                                    }
                                    itemInfo.setTypeNo(data.getDataNo());
                                    itemInfo.setType(response.getDataGroupNo());
                                    itemList.add(itemInfo);
                                    // Combined key as in the other group loaders, for example
                                    // group 4 with item 33 gives 433.
                                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(response.getDataGroupNo() * 100 + data.getDataNo(), itemInfo);
                                }
                            }
                        }
                        // The item list for this group, possibly empty, is stored under the group
                        // number.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataGroupNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed only, and the collections may be left partly built.
            e.printStackTrace();
        }
    }


    /**
     * Loads the layout under key "10412" with the L2PageItemResponse shape and the same name
     * fallback as the L2 loader. Its firmware threshold for dropping items is 3024.
     */
    public static void setL2PlusPageInfo() {
        try {
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10412");
            if (null != entity) {
                String jsonArray = entity.getContent();
                List<L2PageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<L2PageItemResponse>>() {
                }.getType());
                // The log label is the same as the L2 loader's, so only the JSON content tells the
                // two apart in the log.
                Log.e("LocalData", "setL2PageInfo==" + jsonArray);
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    // Clears have already run, so returning here leaves an empty page.
                    if (Constant.cusLanguage == null || Constant.cusLanguage.equals("")) {
                        return;
                    }
                    switch (Constant.cusLanguage) {
                        case "zh_CN":
                        case "zh":
                            index = 0;
                            break;
                        case "zh_rTW":
                            index = 16;
                            break;
                        case "en":
                        case "en_US":
                            index = 1;
                            break;
                        case "pl":
                            index = 3;
                            break;
                        case "th":
                            index = 2;
                            break;
                        case "ko":
                            index = 6;
                            break;
                        case "ru":
                            index = 5;
                            break;
                        case "de":
                            index = 4;
                            break;
                        case "nl":
                            index = 7;
                            break;
                        case "ro":
                            index = 8;
                            break;
                        case "pt":
                            index = 9;
                            break;
                        case "ja":
                            index = 10;
                            break;
                        case "tr":
                            index = 11;
                            break;
                        case "es":
                            index = 12;
                            break;
                        case "it":
                            index = 13;
                            break;
                        case "in":
                            index = 14;
                            break;
                        case "vi":
                            index = 15;
                            break;
                    }
                    // Each entry yields one named ItemTypeInfo, and its items come from
                    // getLtDataList.
                    for (L2PageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        String[] dataNameArr = response.getDataName().split(",");
                        Log.e("LocalData", "dataNameArr==" + Arrays.toString(dataNameArr));

                        // Two-step fallback: first to column 1, then to column 0 when the name has
                        // a single entry. Once set, the lowered index carries over to every later
                        // name.
                        if (index >= dataNameArr.length) {
                            index = 1;
                        }
                        Log.e("LocalData", "index==" + index);

                        if (index >= dataNameArr.length) {
                            index = 0;
                        }
                        itemTypeInfo.setName(dataNameArr[index]);
                        itemTypeInfo.setTypeNo(response.getDataTypeNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        List<L2PageItemResponse.LoData> list = response.getLtDataList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        // A null item list throws here and ends the load through the catch.
                        for (L2PageItemResponse.LoData data : list) {
                            ItemInfo itemInfo = new ItemInfo();
                            String[] nameArr = data.getDataName().split(",");
                            if (index >= nameArr.length) {
                                index = 1;
                            }
                            // A single-entry item name is read at position 0 while index stays 1.
                            itemInfo.setName(nameArr[index < nameArr.length ? index : 0]);
                            itemInfo.setTypeNo(data.getDataNo());
                            itemInfo.setType(data.getDataTypeNo());
                            // Items numbered 120 or more are left out when the firmware version is
                            // below 3024. For example, at 3023 item 120 is dropped and at 3024 it
                            // is kept.
                            if (DeviceController.getInstance().getCurBleVersion() < 3024 && data.getDataNo() >= 120) {
                                continue;
                            }
                            itemList.add(itemInfo);
                            // Only kept items reach pageItemMap, keyed by their data number alone.
                            ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(data.getDataNo(), itemInfo);
                        }
                        // A type whose items were all filtered out still maps to an empty list.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataTypeNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only printed, and the collections keep what was built so far.
            e.printStackTrace();
        }
    }

    /**
     * Reads the same "10401" record with the same L1 shape and steps as setL1PageInfo. For a given
     * language the result is identical.
     */
    public static void setG1PageInfo() {

        try {
            // A missing record leaves the earlier page untouched.
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10401");
            if (null != entity) {
                String jsonArray = entity.getContent();
                List<L1PageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<L1PageItemResponse>>() {
                }.getType());
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    // Empty or null language returns after clearing, leaving no types or items.
                    if (Constant.cusLanguage == null || Constant.cusLanguage.equals("")) {
                        return;
                    }
                    switch (Constant.cusLanguage) {
                        case "zh_CN":
                        case "zh":
                            index = 0;
                            break;
                        case "zh_rTW":
                            index = 16;
                            break;
                        case "en":
                        case "en_US":
                            index = 1;
                            break;
                        case "pl":
                            index = 3;
                            break;
                        case "th":
                            index = 2;
                            break;
                        case "ko":
                            index = 6;
                            break;
                        case "ru":
                            index = 5;
                            break;
                        case "de":
                            index = 4;
                            break;
                        case "nl":
                            index = 7;
                            break;
                        case "ro":
                            index = 8;
                            break;
                        case "pt":
                            index = 9;
                            break;
                        case "ja":
                            index = 10;
                            break;
                        case "tr":
                            index = 11;
                            break;
                        case "es":
                            index = 12;
                            break;
                        case "it":
                            index = 13;
                            break;
                        case "in":
                            index = 14;
                            break;
                        case "vi":
                            index = 15;
                            break;
                    }
                    // Follows the L1 loop: one named type per entry and one ItemInfo per LoData
                    // item.
                    for (L1PageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        String[] dataNameArr = response.getDataName().split(",");
                        // A lowered index stays lowered for all following names in this call.
                        if (index >= dataNameArr.length) {
                            index = 1;
                        }
                        // Reads position 0 when a name holds only one entry.
                        itemTypeInfo.setName(dataNameArr[index < dataNameArr.length ? index : 0]);
                        itemTypeInfo.setTypeNo(response.getDataTypeNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        List<L1PageItemResponse.LoData> list = response.getLoDataList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        // A null LoData list throws and stops the remaining types.
                        for (L1PageItemResponse.LoData data : list) {
                            ItemInfo itemInfo = new ItemInfo();
                            String[] nameArr = data.getDataName().split(",");
                            if (index >= nameArr.length) {
                                index = 1;
                            }
                            itemInfo.setName(nameArr[index < nameArr.length ? index : 0]);
                            itemInfo.setTypeNo(data.getDataNo());
                            itemInfo.setType(data.getDataTypeNo());
                            itemList.add(itemInfo);
                            // Data numbers are the keys, so a number repeated across types keeps
                            // only the last item here.
                            ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(data.getDataNo(), itemInfo);
                        }
                        // Stores this type's item list under its type number.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataTypeNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Loads the layout under key "10406" in the L2PageItemResponse shape. It uses the L2 name
     * fallback but applies no firmware filter, so every item is kept.
     */
    public static void setS2PageInfo() {
        try {
            DeviceDataPageEntity entity = DbUtils.queryPageSetting("10406");
            if (null != entity) {
                String jsonArray = entity.getContent();
                List<L2PageItemResponse> result = GsonUtils.json2Bean(jsonArray, new TypeToken<List<L2PageItemResponse>>() {
                }.getType());
                // Logs the raw JSON before the null check.
                Log.e("LocalData", "setS2PageInfo==" + jsonArray);
                if (result != null) {
                    ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.clear();
                    ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.clear();
                    int index = 1;
                    // Clears have already happened, so this return leaves the page empty.
                    if (Constant.cusLanguage == null || Constant.cusLanguage.equals("")) {
                        return;
                    }
                    switch (Constant.cusLanguage) {
                        case "zh_CN":
                        case "zh":
                            index = 0;
                            break;
                        case "zh_rTW":
                            index = 16;
                            break;
                        case "en":
                        case "en_US":
                            index = 1;
                            break;
                        case "pl":
                            index = 3;
                            break;
                        case "th":
                            index = 2;
                            break;
                        case "ko":
                            index = 6;
                            break;
                        case "ru":
                            index = 5;
                            break;
                        case "de":
                            index = 4;
                            break;
                        case "nl":
                            index = 7;
                            break;
                        case "ro":
                            index = 8;
                            break;
                        case "pt":
                            index = 9;
                            break;
                        case "ja":
                            index = 10;
                            break;
                        case "tr":
                            index = 11;
                            break;
                        case "es":
                            index = 12;
                            break;
                        case "it":
                            index = 13;
                            break;
                        case "in":
                            index = 14;
                            break;
                        case "vi":
                            index = 15;
                            break;
                    }
                    // Each entry adds a named ItemTypeInfo and one list of items from
                    // getLtDataList.
                    for (L2PageItemResponse response : result) {
                        ItemTypeInfo itemTypeInfo = new ItemTypeInfo();
                        String[] dataNameArr = response.getDataName().split(",");
                        // Logs each split type name to show which columns exist.
                        Log.e("LocalData", "dataNameArr==" + Arrays.toString(dataNameArr));

                        if (index >= dataNameArr.length) {
                            index = 1;
                        }
                        Log.e("LocalData", "index==" + index);

                        // With a single-entry name such as "A", index goes 16 to 1 to 0 and then
                        // stays 0 for the rest of the call.
                        if (index >= dataNameArr.length) {
                            index = 0;
                        }
                        itemTypeInfo.setName(dataNameArr[index]);
                        itemTypeInfo.setTypeNo(response.getDataTypeNo());
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeInfoList.add(itemTypeInfo);

                        List<L2PageItemResponse.LoData> list = response.getLtDataList();
                        List<ItemInfo> itemList = new ArrayList<>();
                        // Unlike the L2 and L2Plus loaders, there is no check on data number 120
                        // or on firmware version here.
                        for (L2PageItemResponse.LoData data : list) {
                            ItemInfo itemInfo = new ItemInfo();
                            String[] nameArr = data.getDataName().split(",");
                            if (index >= nameArr.length) {
                                index = 1;
                            }
                            // Falls back to position 0 without changing index when only one name
                            // exists.
                            itemInfo.setName(nameArr[index < nameArr.length ? index : 0]);
                            itemInfo.setTypeNo(data.getDataNo());
                            itemInfo.setType(data.getDataTypeNo());
                            itemList.add(itemInfo);
                            // Every item is stored under its data number, and a later duplicate
                            // replaces an earlier one.
                            ViewModelHelper.getInstance().getDeviceViewModel().pageItemMap.put(data.getDataNo(), itemInfo);
                        }
                        // A repeated type number replaces the earlier list here.
                        ViewModelHelper.getInstance().getDeviceViewModel().itemTypeMap.put(response.getDataTypeNo(), itemList);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed only and may leave the page partly built.
            e.printStackTrace();
        }
    }

}
