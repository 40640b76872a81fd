/*
 * Wraps one greenDAO session in static methods that read and write the app's local tables, grouped
 * by feature: guides, settings, devices, sensors, zones, routes, searches, activities, chat, teams
 * and reference lists. initGreenDao must run before any other method, because every helper reaches
 * the tables through the static session it sets. Public methods build their work from a few
 * private helpers (dao, eq, query, list, first, delete, save, saveAll, clear), so conditions are
 * always combined with AND and writes use insert-or-replace. Many save methods first look up a row
 * by a natural key (user and MAC, user and platform, team and user) and reuse its id, so the
 * insert-or-replace overwrites that row instead of adding a second one. The zone and warning
 * getters write a default row on first read.
 */
package com.belrerio.mema.db;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.db.entity.AreaEntity;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.db.entity.BindInfo;
import com.belrerio.mema.db.entity.CadenceZoneEntity;
import com.belrerio.mema.db.entity.ChatMessageEntity;
import com.belrerio.mema.db.entity.ChatSessionEntity;
import com.belrerio.mema.db.entity.CityEntity;
import com.belrerio.mema.db.entity.DeviceDataPageEntity;
import com.belrerio.mema.db.entity.DeviceInformation;
import com.belrerio.mema.db.entity.DeviceInformationEntity;
import com.belrerio.mema.db.entity.DeviceRecordEntity;
import com.belrerio.mema.db.entity.DeviceSettingEntity;
import com.belrerio.mema.db.entity.FileUploadEntity;
import com.belrerio.mema.db.entity.GuideEntity;
import com.belrerio.mema.db.entity.HeartZoneEntity;
import com.belrerio.mema.db.entity.LanguageEntity;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.db.entity.LevelCondEntity;
import com.belrerio.mema.db.entity.LocalDataEntity;
import com.belrerio.mema.db.entity.LocalNewsEntity;
import com.belrerio.mema.db.entity.LocalRecordEntity;
import com.belrerio.mema.db.entity.LocalRecordSessionEntity;
import com.belrerio.mema.db.entity.MotionDetailEntity;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.db.entity.PendantInfoEntity;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.PowerZoneEntity;
import com.belrerio.mema.db.entity.ProvinceEntity;
import com.belrerio.mema.db.entity.RecordMergeEntity;
import com.belrerio.mema.db.entity.RecordSessionEntity;
import com.belrerio.mema.db.entity.RouteInfoEntity;
import com.belrerio.mema.db.entity.RouteOpEntity;
import com.belrerio.mema.db.entity.SearchCacheEntity;
import com.belrerio.mema.db.entity.SearchHistoryEntity;
import com.belrerio.mema.db.entity.SearchRouteRecordEntity;
import com.belrerio.mema.db.entity.SensorEntity;
import com.belrerio.mema.db.entity.SensorRadioEntity;
import com.belrerio.mema.db.entity.SpeedZoneEntity;
import com.belrerio.mema.db.entity.TeamAtInfoEntity;
import com.belrerio.mema.db.entity.TeamInfoEntity;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.db.entity.TeamPeopleReviewEntity;
import com.belrerio.mema.db.entity.TranslationEntity;
import com.belrerio.mema.db.entity.TutorialEntity;
import com.belrerio.mema.db.entity.UserInfoEntity;
import com.belrerio.mema.db.entity.WarningEntity;
import com.belrerio.mema.db.entity.WheelEntity;
import com.belrerio.mema.db.greendao.AreaEntityDao;
import com.belrerio.mema.db.greendao.AuthorEntityDao;
import com.belrerio.mema.db.greendao.BindInfoDao;
import com.belrerio.mema.db.greendao.CadenceZoneEntityDao;
import com.belrerio.mema.db.greendao.ChatMessageEntityDao;
import com.belrerio.mema.db.greendao.ChatSessionEntityDao;
import com.belrerio.mema.db.greendao.CityEntityDao;
import com.belrerio.mema.db.greendao.DaoMaster;
import com.belrerio.mema.db.greendao.DaoSession;
import com.belrerio.mema.db.greendao.DeviceDataPageEntityDao;
import com.belrerio.mema.db.greendao.DeviceInformationDao;
import com.belrerio.mema.db.greendao.DeviceInformationEntityDao;
import com.belrerio.mema.db.greendao.DeviceRecordEntityDao;
import com.belrerio.mema.db.greendao.DeviceSettingEntityDao;
import com.belrerio.mema.db.greendao.FileUploadEntityDao;
import com.belrerio.mema.db.greendao.GuideEntityDao;
import com.belrerio.mema.db.greendao.HeartZoneEntityDao;
import com.belrerio.mema.db.greendao.LanguageEntityDao;
import com.belrerio.mema.db.greendao.LedImageEntityDao;
import com.belrerio.mema.db.greendao.LedSensorEntityDao;
import com.belrerio.mema.db.greendao.LevelAwardDao;
import com.belrerio.mema.db.greendao.LocalNewsEntityDao;
import com.belrerio.mema.db.greendao.LocalRecordEntityDao;
import com.belrerio.mema.db.greendao.LocalRecordSessionEntityDao;
import com.belrerio.mema.db.greendao.MotionDetailEntityDao;
import com.belrerio.mema.db.greendao.MotionInfoEntityDao;
import com.belrerio.mema.db.greendao.PointTypeEntityDao;
import com.belrerio.mema.db.greendao.PowerZoneEntityDao;
import com.belrerio.mema.db.greendao.RecordMergeEntityDao;
import com.belrerio.mema.db.greendao.RecordSessionEntityDao;
import com.belrerio.mema.db.greendao.RouteInfoEntityDao;
import com.belrerio.mema.db.greendao.SearchCacheEntityDao;
import com.belrerio.mema.db.greendao.SearchHistoryEntityDao;
import com.belrerio.mema.db.greendao.SearchRouteRecordEntityDao;
import com.belrerio.mema.db.greendao.SensorEntityDao;
import com.belrerio.mema.db.greendao.SpeedZoneEntityDao;
import com.belrerio.mema.db.greendao.TeamPeopleEntityDao;
import com.belrerio.mema.db.greendao.TeamPeopleReviewEntityDao;
import com.belrerio.mema.db.greendao.TranslationEntityDao;
import com.belrerio.mema.db.greendao.TutorialEntityDao;
import com.belrerio.mema.db.greendao.UserInfoEntityDao;
import com.belrerio.mema.db.greendao.WarningEntityDao;
import com.belrerio.mema.network.bean.TeamSettingEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * The app's only way to the local database (greenDAO on SQLite). Every query goes through the
 * DAOs' query builders, so values are bound as parameters.
 */
public class DbUtils {

    /**
     * File name handed to the open helper; changing it makes the app open a different database
     * file, without the rows stored under this name.
     */
    public static final String DB_NAME = "mema.db";
    /**
     * Primary key of the single settings row: getDefaultLocalData always loads this id and gives
     * it to a new entity, so every settings save below targets the same row.
     */
    private static final long LOCAL_DATA_ID = 1L;

    /**
     * Set once by initGreenDao and read by dao() in every helper; any call made before
     * initialisation has no session to use.
     */
    private static DaoSession daoSession;

    /**
     * Opens (creating or upgrading if needed) the database file and keeps one session for the life
     * of the process; it should run once at application start, before any other method here.
     */
    public static void initGreenDao(MyApplication application) {
        // The generated helper creates all tables on a fresh install; only the upgrade step is
        // supplied here.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(application, DB_NAME) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                // The user's rows stay; a newer schema's tables are added beside them.
                DaoMaster.createAllTables(db, true);
            }
        };
        // getWritableDb is where SQLite actually opens the file and runs create or upgrade; all
        // DAOs of the session share this connection.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static <T> AbstractDao<T, Long> dao(Class<T> cls) {
        // The session maps each entity class to its generated DAO; the unchecked cast to a
        // Long-keyed DAO is what lets the load(id) calls below take numeric ids.
        return (AbstractDao<T, Long>) daoSession.getDao(cls);
    }

    /** A null value matches rows whose column is NULL. */
    private static WhereCondition eq(Property property, Object value) {
        // In SQL a comparison with NULL matches no row, so a null value is turned into IS NULL.
        // Example: queryLedDev(null, 5) returns a light of user 5 whose MAC column is NULL,
        // instead of none.
        return value == null ? property.isNull() : property.eq(value);
    }

    /**
     * where() joins the first condition and all extra ones with AND; nothing runs until the
     * builder is listed, counted or turned into a delete.
     */
    private static <T> QueryBuilder<T> query(Class<T> cls, WhereCondition cond, WhereCondition... more) {
        return dao(cls).queryBuilder().where(cond, more);
    }

    /**
     * Returns all matching rows in the table's natural order, since no ordering is set here.
     */
    private static <T> List<T> list(Class<T> cls, WhereCondition cond, WhereCondition... more) {
        return query(cls, cond, more).list();
    }

    /**
     * limit(1) reads at most one row; with no ordering, when several rows match, which one comes
     * back is left to SQLite, so callers that want one row rely on their save methods keeping keys
     * unique.
     */
    private static <T> T first(Class<T> cls, WhereCondition cond, WhereCondition... more) {
        List<T> list = query(cls, cond, more).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The bulk delete runs straight against the table and leaves loaded objects in the DAO's
     * identity scope; detachAll then empties that scope so a later load by id reads the table and
     * does not return a deleted row from memory. It drops every cached entity of that type, not
     * just the deleted ones.
     */
    private static <T> void delete(Class<T> cls, WhereCondition cond, WhereCondition... more) {
        query(cls, cond, more).buildDelete().executeDeleteWithoutDetachingEntities();
        dao(cls).detachAll();
    }

    /**
     * INSERT OR REPLACE: an entity with a null id becomes a new row, one with an existing id
     * overwrites that whole row. The row id is returned, which saveRouteHistory and saveTeamInfo
     * pass on to callers. The DAO is chosen by the entity's runtime class.
     */
    @SuppressWarnings("unchecked")
    private static <T> long save(T entity) {
        return dao((Class<T>) entity.getClass()).insertOrReplace(entity);
    }

    private static <T> void saveAll(Class<T> cls, List<T> entities) {
        // A null or empty list writes nothing; otherwise all rows are written in one transaction,
        // so a failure part way leaves none of the list stored.
        if (entities != null && !entities.isEmpty()) {
            dao(cls).insertOrReplaceInTx(entities);
        }
    }

    private static <T> void clear(Class<T> cls) {
        // Empties the whole table for all users; greenDAO also clears the DAO's identity scope
        // here.
        dao(cls).deleteAll();
    }

    // ---------------------------------------------------------------- guides (user 0 = this phone)

    public static boolean needGuide(long userId, int guideId) {
        // True while no row records this guide for the user; the row's presence is the only state
        // kept, so a guide shows until saveGuide is called.
        return first(GuideEntity.class, GuideEntityDao.Properties.UserId.eq(userId),
                GuideEntityDao.Properties.GuideId.eq(guideId)) == null;
    }

    public static void saveGuide(long userId, int guideId) {
        // The check keeps one row per user and guide: each new entity gets a fresh id, so a second
        // save without it would add a duplicate row.
        if (needGuide(userId, guideId)) {
            save(new GuideEntity(null, userId, guideId));
        }
    }

    public static void delGuide(long userId, int guideId) {
        // Removing the row makes needGuide return true again, so the guide shows once more.
        delete(GuideEntity.class, GuideEntityDao.Properties.UserId.eq(userId),
                GuideEntityDao.Properties.GuideId.eq(guideId));
    }

    // ---------------------------------------------------------------- local settings (one row)

    public static LocalDataEntity getDefaultLocalData() {
        // On a fresh install there is no row yet; a new, unsaved entity with id 1 is returned so
        // readers see the entity's default field values and the first save writes the row under
        // the fixed id.
        LocalDataEntity entity = dao(LocalDataEntity.class).load(LOCAL_DATA_ID);
        if (entity == null) {
            entity = new LocalDataEntity();
            entity.setId(LOCAL_DATA_ID);
        }
        return entity;
    }

    public static void saveExerciseMode(Integer mode) {
        // Loading the current row first is needed because insert-or-replace writes every column: a
        // new entity holding only this field would wipe the other stored settings. The same read,
        // change and save pattern is used by each setter in this group.
        LocalDataEntity entity = getDefaultLocalData();
        entity.setExerciseSportMode(mode);
        save(entity);
    }

    public static void saveAmapState(boolean isCloseGaoDeMap) {
        // Stores the flag as given; this method only persists it and nothing here reacts to it.
        LocalDataEntity entity = getDefaultLocalData();
        entity.setIsCloseGaoDeMap(isCloseGaoDeMap);
        save(entity);
    }

    public static void saveBannerInfo(String banner) {
        LocalDataEntity entity = getDefaultLocalData();
        entity.setBanner(banner);
        save(entity);
    }

    public static void saveE1Lan(String e1Lan) {
        LocalDataEntity entity = getDefaultLocalData();
        entity.setE1_lan(e1Lan);
        save(entity);
    }

    public static void saveDeviceVideo(String deviceVideo) {
        LocalDataEntity entity = getDefaultLocalData();
        entity.setDevice_video(deviceVideo);
        save(entity);
    }

    public static void saveAmapWebKey(String key) {
        LocalDataEntity entity = getDefaultLocalData();
        entity.setAmapWebKey(key);
        save(entity);
    }

    public static void saveCountryCn(String country) {
        LocalDataEntity entity = getDefaultLocalData();
        entity.setCountryCn(country);
        save(entity);
    }

    public static void saveCountryEn(String country) {
        LocalDataEntity entity = getDefaultLocalData();
        entity.setCountryEn(country);
        save(entity);
    }

    public static void saveLatLng(double lat, double lng) {
        // Both coordinates are set on the same entity before one save, so the stored pair always
        // comes from the same call.
        LocalDataEntity entity = getDefaultLocalData();
        entity.setLat(lat);
        entity.setLng(lng);
        save(entity);
    }

    // ---------------------------------------------------------------- device data pages (JSON by page type)

    public static DeviceDataPageEntity queryPageSetting(String pageType) {
        // A null page type is matched with IS NULL, so it can have its own stored row like any
        // other type.
        return first(DeviceDataPageEntity.class, eq(DeviceDataPageEntityDao.Properties.PageType, pageType));
    }

    public static void savePageSetting(String pageType, String content) {
        // Keeps one row per page type: an existing row only gets its content replaced and keeps
        // its id, a missing one is created with a null id and inserted.
        DeviceDataPageEntity entity = queryPageSetting(pageType);
        if (entity == null) {
            entity = new DeviceDataPageEntity(null, pageType, content);
        } else {
            entity.setContent(content);
        }
        save(entity);
    }

    // ---------------------------------------------------------------- LED lights

    public static LedSensorEntity queryLedDev(String mac, long userId) {
        // Lights are keyed by MAC and user together, so the same light can have separate rows for
        // different users.
        return first(LedSensorEntity.class, eq(LedSensorEntityDao.Properties.MacAddress, mac),
                LedSensorEntityDao.Properties.UserId.eq(userId));
    }

    public static List<LedSensorEntity> queryLedDevByUserId(long userId) {
        return list(LedSensorEntity.class, LedSensorEntityDao.Properties.UserId.eq(userId));
    }

    public static List<LedSensorEntity> queryLedDevByUserIdAndProduct(long userId, String productNo) {
        // A null product number matches the user's lights whose product column is NULL.
        return list(LedSensorEntity.class, LedSensorEntityDao.Properties.UserId.eq(userId),
                eq(LedSensorEntityDao.Properties.ProductNo, productNo));
    }

    /** The lights of the user that are marked to connect. */
    public static List<LedSensorEntity> queryConnectLedDevice(long userId) {
        // A light is returned here only while its connect flag is true; other code decides which
        // lights carry it.
        return list(LedSensorEntity.class, LedSensorEntityDao.Properties.UserId.eq(userId),
                LedSensorEntityDao.Properties.IsConnectDev.eq(true));
    }

    public static void updateLedDev(LedSensorEntity entity) {
        // No lookup by MAC is done here: an entity with a null id is inserted as a new row, so
        // updates need an entity that was loaded from the table.
        save(entity);
    }

    public static void updateLedDev(List<LedSensorEntity> entities) {
        // All given lights are written in one transaction; a null or empty list is ignored.
        saveAll(LedSensorEntity.class, entities);
    }

    public static void delLedDev(String mac, long userId) {
        // Removes only this user's row for the MAC; the light's images stay until clearLedImage is
        // called.
        delete(LedSensorEntity.class, eq(LedSensorEntityDao.Properties.MacAddress, mac),
                LedSensorEntityDao.Properties.UserId.eq(userId));
    }

    /** Bluetooth is on again: the user's lights get a fresh chance before counting as long unconnected. */
    public static void initLedState(long userId) {
        // Limited to one user's lights, unlike reSetAllLedDev.
        resetLongNotConnect(queryLedDevByUserId(userId));
    }

    /** On app start no light counts as long unconnected. */
    public static void reSetAllLedDev() {
        // Covers lights of all users stored on the phone.
        resetLongNotConnect(dao(LedSensorEntity.class).loadAll());
    }

    /**
     * Flags are changed in memory and then written in one transaction; an empty list reaches
     * saveAll and writes nothing.
     */
    private static void resetLongNotConnect(List<LedSensorEntity> list) {
        for (LedSensorEntity entity : list) {
            entity.setIsLongNotConnect(false);
        }
        saveAll(LedSensorEntity.class, list);
    }

    // ---------------------------------------------------------------- LED images (insertion order = device order)

    private static QueryBuilder<LedImageEntity> ledImages(String mac, long userId) {
        // Shared base for the image reads below: user and MAC, with a null MAC matched as IS NULL.
        return query(LedImageEntity.class, eq(LedImageEntityDao.Properties.MacAddress, mac),
                LedImageEntityDao.Properties.UserId.eq(userId));
    }

    public static List<LedImageEntity> queryLedImage(String mac, long userId) {
        // Ascending id equals insertion order, which the section heading ties to the order on the
        // device, so images must be inserted in device order.
        return ledImages(mac, userId).orderAsc(LedImageEntityDao.Properties.Id).list();
    }

    public static List<LedImageEntity> queryLedImage(String mac, long userId, long ledId) {
        // The extra where() is ANDed with the MAC and user conditions of the base query.
        return ledImages(mac, userId).where(LedImageEntityDao.Properties.Led_id.eq(ledId))
                .orderAsc(LedImageEntityDao.Properties.Id).list();
    }

    /** Highest weight first. */
    public static List<LedImageEntity> queryLedImageOrder(String mac, long userId) {
        // Sorted only by weight, so images with equal weight come back in no set order.
        return ledImages(mac, userId).orderDesc(LedImageEntityDao.Properties.Weight).list();
    }

    public static void saveLedImage(List<LedImageEntity> entities) {
        // Inserts or replaces the whole list in one transaction; to replace a light's set,
        // clearLedImage is called first so old images do not remain.
        saveAll(LedImageEntity.class, entities);
    }

    public static void clearLedImage(String mac, long userId) {
        // Removes every image of this light for this user, whatever its led id.
        delete(LedImageEntity.class, eq(LedImageEntityDao.Properties.MacAddress, mac),
                LedImageEntityDao.Properties.UserId.eq(userId));
    }

    public static void delLedImageById(String mac, long userId, long ledId) {
        // Removes only the images with this led id, leaving the light's others in place.
        delete(LedImageEntity.class, eq(LedImageEntityDao.Properties.MacAddress, mac),
                LedImageEntityDao.Properties.UserId.eq(userId), LedImageEntityDao.Properties.Led_id.eq(ledId));
    }

    // ---------------------------------------------------------------- bike computers

    public static List<DeviceInformationEntity> deviceInfoList(long userId) {
        // All bike computers of the user, in table order.
        return list(DeviceInformationEntity.class, DeviceInformationEntityDao.Properties.UserId.eq(userId));
    }

    public static List<DeviceInformationEntity> queryDeviceInfo(long userId, String mac) {
        // Returns every row for this user and MAC, which deleteDevice relies on to remove all of
        // them.
        return list(DeviceInformationEntity.class, DeviceInformationEntityDao.Properties.UserId.eq(userId),
                eq(DeviceInformationEntityDao.Properties.MacAddress, mac));
    }

    public static DeviceInformationEntity queryDeviceInfoUnique(long userId, String mac) {
        // Single-row form used by updateDevice to find the row a new entity should overwrite.
        return first(DeviceInformationEntity.class, DeviceInformationEntityDao.Properties.UserId.eq(userId),
                eq(DeviceInformationEntityDao.Properties.MacAddress, mac));
    }

    /** The information block a device reported about itself, by MAC. */
    public static DeviceInformation queryDeviceInfo(String mac) {
        // Reads a separate table from DeviceInformationEntity, matched by MAC only, with no user
        // condition.
        return first(DeviceInformation.class, eq(DeviceInformationDao.Properties.MacAddress, mac));
    }

    public static void addDevice(DeviceInformationEntity entity) {
        // Adding is the same upsert as updating, so adding a known device overwrites its row.
        updateDevice(entity);
    }

    /**
     * Stores the device and keeps its record (kept after the device is deleted, for log
     * uploads) in step.
     */
    public static void updateDevice(DeviceInformationEntity entity) {
        // A null entity is ignored, so neither the device nor its record is written.
        if (entity == null) {
            return;
        }
        // A new entity without an id takes the id of the stored row for the same user and MAC, so
        // insert-or-replace overwrites it instead of creating a second device row.
        if (entity.getId() == null) {
            DeviceInformationEntity old = queryDeviceInfoUnique(entity.getUserId(), entity.getMacAddress());
            if (old != null) {
                entity.setId(old.getId());
            }
        }
        save(entity);
        // The record is found by the same user and MAC; when none exists a new one is created and
        // inserted by the save below.
        DeviceRecordEntity record = queryDeviceRecordUnique(entity.getUserId(), entity.getMacAddress());
        if (record == null) {
            record = new DeviceRecordEntity();
        }
        // Every copied field is overwritten on each call, so the record always mirrors the device
        // as last saved.
        record.setUserId(entity.getUserId());
        record.setMacAddress(entity.getMacAddress());
        record.setProductNo(entity.getProductNo());
        record.setVersion(entity.getVersion());
        record.setSerialNum(entity.getSerialNum());
        record.setPassword(entity.getPassword());
        record.setLastLogPath(entity.getLastLogPath());
        save(record);
    }

    /** Returns whether a row was deleted. */
    public static boolean deleteDevice(long userId, String mac) {
        // Rows are found first and then deleted one by one in a transaction; the matching
        // DeviceRecordEntity is not touched, so it outlives the device.
        List<DeviceInformationEntity> list = queryDeviceInfo(userId, mac);
        dao(DeviceInformationEntity.class).deleteInTx(list);
        // The result comes from the list found before deleting: two rows for the same MAC are both
        // removed and true is returned, no row gives false.
        return !list.isEmpty();
    }

    public static void deleteNoPairDevice(long userId) {
        // Removes the user's devices whose paired flag is false, in one bulk delete.
        delete(DeviceInformationEntity.class, DeviceInformationEntityDao.Properties.UserId.eq(userId),
                DeviceInformationEntityDao.Properties.HasPair.eq(false));
    }

    /** Leaves exactly one of the user's devices marked to connect (the first), if there is any. */
    public static void initConnectDevice(long userId) {
        // Example: devices A (not marked), B (marked), C (marked) leave only B marked; with none
        // marked, A, the first in table order, becomes the one; an empty list changes nothing.
        List<DeviceInformationEntity> list = deviceInfoList(userId);
        DeviceInformationEntity keep = null;
        for (DeviceInformationEntity entity : list) {
            if (entity.getIsConnectDev()) {
                keep = entity;
                break;
            }
        }
        if (keep == null && !list.isEmpty()) {
            keep = list.get(0);
        }
        for (DeviceInformationEntity entity : list) {
            // Reference comparison is enough because keep is taken from this same list; every
            // other device is unmarked, which also clears any extra marks.
            entity.setIsConnectDev(entity == keep);
        }
        saveAll(DeviceInformationEntity.class, list);
    }

    public static List<DeviceInformationEntity> queryConnectDevice(long userId) {
        // After initConnectDevice this holds at most one device, as long as nothing else sets the
        // flag.
        return list(DeviceInformationEntity.class, DeviceInformationEntityDao.Properties.UserId.eq(userId),
                DeviceInformationEntityDao.Properties.IsConnectDev.eq(true));
    }

    public static DeviceRecordEntity queryDeviceRecordUnique(long userId, String mac) {
        // Record rows are keyed by user and MAC; updateDevice uses this to find the one to
        // refresh.
        return first(DeviceRecordEntity.class, DeviceRecordEntityDao.Properties.UserId.eq(userId),
                eq(DeviceRecordEntityDao.Properties.MacAddress, mac));
    }

    public static DeviceSettingEntity queryDeviceSetting(long userId, String mac) {
        // Null MAC matches settings whose MAC column is NULL.
        return first(DeviceSettingEntity.class, DeviceSettingEntityDao.Properties.UserId.eq(userId),
                eq(DeviceSettingEntityDao.Properties.MacAddress, mac));
    }

    public static void saveDevSetting(DeviceSettingEntity entity) {
        // Same upsert as devices: a new settings entity takes the stored row's id for this user
        // and MAC, so there stays one settings row per device.
        if (entity.getId() == null) {
            DeviceSettingEntity old = queryDeviceSetting(entity.getUserId(), entity.getMacAddress());
            if (old != null) {
                entity.setId(old.getId());
            }
        }
        save(entity);
    }

    // ---------------------------------------------------------------- sensors (connectStatus 1 = connected)

    public static List<SensorEntity> querySensorEntityList(long userId) {
        return list(SensorEntity.class, SensorEntityDao.Properties.UserId.eq(userId));
    }

    public static SensorEntity querySensorEntity(long id) {
        // Loads by primary key, not by MAC; returns null when no row has this id.
        return dao(SensorEntity.class).load(id);
    }

    public static SensorEntity querySensorEntity(long userId, String mac) {
        // Single row for this user and MAC, used by addSensorEntity and updateSensorWheel to find
        // the stored sensor.
        return first(SensorEntity.class, SensorEntityDao.Properties.UserId.eq(userId),
                eq(SensorEntityDao.Properties.MacAddress, mac));
    }

    public static List<SensorEntity> queryByTypeAndState(long userId, int sensorType, int connectStatus) {
        // All three conditions must hold, e.g. sensors of type 2 with connectStatus 1 for the
        // user.
        return list(SensorEntity.class, SensorEntityDao.Properties.UserId.eq(userId),
                SensorEntityDao.Properties.SensorType.eq(sensorType),
                SensorEntityDao.Properties.ConnectStatus.eq(connectStatus));
    }

    /** One row per user and MAC: adding a known sensor again replaces it. */
    public static void addSensorEntity(SensorEntity entity) {
        // Only an entity without an id borrows the stored row's id; one that already has an id is
        // written as is.
        if (entity.getId() == null) {
            SensorEntity old = querySensorEntity(entity.getUserId(), entity.getMacAddress());
            if (old != null) {
                entity.setId(old.getId());
            }
        }
        save(entity);
    }

    public static void saveAllSensor(List<SensorEntity> entities) {
        saveAll(SensorEntity.class, entities);
    }

    public static void updateSensor(SensorEntity entity) {
        // Writes the entity under its own id with no lookup by MAC, so it must come from the table
        // to overwrite a row.
        save(entity);
    }

    public static void delSensor(String mac) {
        // Deletes the MAC's rows for every user, not just one.
        delete(SensorEntity.class, eq(SensorEntityDao.Properties.MacAddress, mac));
    }

    /** On app start no sensor is connected yet. */
    public static void initAllSensor() {
        // Resets the status column of all sensors of all users to 0, then writes them in one
        // transaction.
        List<SensorEntity> list = dao(SensorEntity.class).loadAll();
        for (SensorEntity entity : list) {
            entity.setConnectStatus(0);
        }
        saveAll(SensorEntity.class, list);
    }

    /** Bike trainers always use wheel value 17000. */
    public static void initBikeTrainerSensor(long userId) {
        // Only the user's rows flagged as bike trainers are changed; other sensors keep their
        // wheel value.
        List<SensorEntity> list = list(SensorEntity.class, SensorEntityDao.Properties.UserId.eq(userId),
                SensorEntityDao.Properties.IsBikeTrainer.eq(true));
        for (SensorEntity entity : list) {
            entity.setWheelValue(17000);
        }
        saveAll(SensorEntity.class, list);
    }

    public static void updateSensorWheel(long userId, String mac, int wheelValue, int connectStatus) {
        // When the user has no sensor with this MAC nothing is created; both values are written
        // only to a stored row.
        SensorEntity entity = querySensorEntity(userId, mac);
        if (entity != null) {
            entity.setWheelValue(wheelValue);
            entity.setConnectStatus(connectStatus);
            save(entity);
        }
    }

    /** Names of known bike trainers. */
    public static List<SensorRadioEntity> getAllSensorRadio() {
        // Returns every stored row, for all users.
        return dao(SensorRadioEntity.class).loadAll();
    }

    public static void saveSensorRadio(List<SensorRadioEntity> entities) {
        // Rows are inserted or replaced by id; nothing is removed first, so old names not in the
        // list stay.
        saveAll(SensorRadioEntity.class, entities);
    }

    public static List<WheelEntity> getAllWheel() {
        // Every stored wheel row in table order.
        return dao(WheelEntity.class).loadAll();
    }

    public static void saveAllWheel(List<WheelEntity> entities) {
        // Rows with ids already present overwrite them; delAllWheel clears the table when the list
        // should replace it entirely.
        saveAll(WheelEntity.class, entities);
    }

    public static void delAllWheel() {
        clear(WheelEntity.class);
    }

    // ---------------------------------------------------------------- zones and warnings (a default row per user)

    public static HeartZoneEntity queryHeartZoneEntity(long userId) {
        // Get-or-create: the first read for a user writes a default row, so every later read, even
        // from a screen that only displays values, returns the stored row.
        HeartZoneEntity entity = first(HeartZoneEntity.class, HeartZoneEntityDao.Properties.UserId.eq(userId));
        if (entity == null) {
            // 最大心率 190 / 静息心率 60, 五区间按 60/70/80/90%
            entity = new HeartZoneEntity(null, userId, 0, 190, 60, 190,
                    114, 115, 133, 152, 171,
                    138, 139, 151, 164, 177);
            // The numbers match the stated rule: 190 × 60/70/80/90% gives 114, 133, 152, 171, and
            // 60 + (190 − 60) × the same shares gives 138, 151, 164, 177; 115 and 139 are one
            // above each group's first bound.
            save(entity);
        }
        return entity;
    }

    public static void updateHeartZoneEntity(HeartZoneEntity entity) {
        // Writes under the entity's id, so the entity should be the one returned by
        // queryHeartZoneEntity.
        save(entity);
    }

    public static PowerZoneEntity queryPowerZoneEntity(long userId) {
        // Same get-or-create pattern as heart zones.
        PowerZoneEntity entity = first(PowerZoneEntity.class, PowerZoneEntityDao.Properties.UserId.eq(userId));
        if (entity == null) {
            entity = new PowerZoneEntity();
            // The user id is set before the defaults so the stored row is found by later reads for
            // this user.
            entity.setUserId(userId);
            // The entity fills its own default values; the save below makes them the user's stored
            // zones.
            entity.resetPower(entity);
            save(entity);
        }
        return entity;
    }

    public static void updatePowerZoneEntity(PowerZoneEntity entity) {
        save(entity);
    }

    /** Defaults are the ones the cadence settings screen restores. */
    public static CadenceZoneEntity queryCadenceZoneEntity(long userId) {
        // Same get-or-create pattern: the default row is written on first read.
        CadenceZoneEntity entity = first(CadenceZoneEntity.class, CadenceZoneEntityDao.Properties.UserId.eq(userId));
        if (entity == null) {
            entity = new CadenceZoneEntity(null, userId, 70, 71, 101, 131, 161);
            save(entity);
        }
        return entity;
    }

    public static void updateCadenceZoneEntity(CadenceZoneEntity entity) {
        save(entity);
    }

    /** Defaults are the ones the speed settings screen restores. */
    public static SpeedZoneEntity querySpeedZoneEntity(long userId) {
        // Same get-or-create pattern: the default row is written on first read.
        SpeedZoneEntity entity = first(SpeedZoneEntity.class, SpeedZoneEntityDao.Properties.UserId.eq(userId));
        if (entity == null) {
            entity = new SpeedZoneEntity(null, userId, 18, 18, 25, 30, 35);
            save(entity);
        }
        return entity;
    }

    public static void updateSpeedZoneEntity(SpeedZoneEntity entity) {
        save(entity);
    }

    /** A new user's reminders are all off; the screen stays on. */
    public static WarningEntity queryWarningEntity(long userId) {
        // Same get-or-create pattern; the constructor values are the defaults the doc comment
        // describes.
        WarningEntity entity = first(WarningEntity.class, WarningEntityDao.Properties.UserId.eq(userId));
        if (entity == null) {
            entity = new WarningEntity(null, userId, 1, false, 0, 60, 0, 10, 0, 40, 0, 180, 0, 120, 0, 300);
            save(entity);
        }
        return entity;
    }

    public static void updateWarningEntity(WarningEntity entity) {
        save(entity);
    }

    // ---------------------------------------------------------------- third-party authorisations (one per platform)

    public static AuthorEntity queryAuthorEntity(long userId, int platformType) {
        // One row per user and platform is expected; addAuthorEntity keeps it that way.
        return first(AuthorEntity.class, AuthorEntityDao.Properties.UserId.eq(userId),
                AuthorEntityDao.Properties.PlatformType.eq(platformType));
    }

    public static List<AuthorEntity> queryAuthorList(long userId) {
        // All platforms the user has authorised, in table order.
        return list(AuthorEntity.class, AuthorEntityDao.Properties.UserId.eq(userId));
    }

    public static void addAuthorEntity(AuthorEntity entity) {
        // The lookup runs always, but its id is used only when the caller's entity has none; an
        // entity with its own id is saved under that id.
        AuthorEntity old = queryAuthorEntity(entity.getUserId(), entity.getPlatformType());
        if (old != null && entity.getId() == null) {
            entity.setId(old.getId());
        }
        save(entity);
    }

    public static void deleteAuthorEntity(AuthorEntity entity) {
        // Deletes by user and platform taken from the entity, not by its id, so every row for that
        // pair goes.
        delete(AuthorEntity.class, AuthorEntityDao.Properties.UserId.eq(entity.getUserId()),
                AuthorEntityDao.Properties.PlatformType.eq(entity.getPlatformType()));
    }

    // ---------------------------------------------------------------- route editing history (undo chain)

    /** Stores one step of the edit history and returns its id, which links the next step to it. */
    public static long saveRouteHistory(String filePath, long lastOpId) {
        // Each step stores the id of the step before it; walking back with loadRouteOp follows the
        // chain. Example: a step saved with lastOpId 5 that gets id 6 is loaded by loadRouteOp(6),
        // which shows 5 as the previous step.
        return save(new RouteOpEntity(null, lastOpId, filePath));
    }

    public static RouteOpEntity loadRouteOp(long opId) {
        // Returns null when the id is not stored, which ends a walk back through the chain.
        return dao(RouteOpEntity.class).load(opId);
    }

    public static void clearRouteHistory() {
        // Drops every step of every edit history at once.
        clear(RouteOpEntity.class);
    }

    // ---------------------------------------------------------------- map point types

    public static PointTypeEntity getPointTypeById(int id) {
        // Matches the Id column through a query rather than a key load, so an int id works
        // directly.
        return first(PointTypeEntity.class, PointTypeEntityDao.Properties.Id.eq(id));
    }

    public static List<PointTypeEntity> getAllPointType() {
        return dao(PointTypeEntity.class).loadAll();
    }

    public static void savePointType(List<PointTypeEntity> entities) {
        // Inserts or replaces by id; clearPointType empties the table first when the list should
        // replace it.
        saveAll(PointTypeEntity.class, entities);
    }

    public static void clearPointType() {
        clear(PointTypeEntity.class);
    }

    // ---------------------------------------------------------------- local routes

    public static RouteInfoEntity getRouteById(long routeId) {
        // Loads by primary key; null when the route is not stored.
        return dao(RouteInfoEntity.class).load(routeId);
    }

    /** Number of the user's local routes. */
    public static long getAllRoute(long userId) {
        // Returns a row count, not the routes, using a COUNT query.
        return query(RouteInfoEntity.class, RouteInfoEntityDao.Properties.UserId.eq(userId)).count();
    }

    /** Newest first; page counts from 0. */
    public static List<RouteInfoEntity> getRouteByPage(long userId, int page, int limit) {
        // Sorted by RouteId descending; offset is page × limit, e.g. page 2 with limit 10 skips 20
        // routes and returns the next 10.
        return query(RouteInfoEntity.class, RouteInfoEntityDao.Properties.UserId.eq(userId))
                .orderDesc(RouteInfoEntityDao.Properties.RouteId).offset(page * limit).limit(limit).list();
    }

    public static void saveRoute(RouteInfoEntity entity) {
        save(entity);
    }

    public static void delRoute(RouteInfoEntity entity) {
        // Deletes by the entity's key; rows with other ids are untouched.
        dao(RouteInfoEntity.class).delete(entity);
    }

    // ---------------------------------------------------------------- searches

    /** Most recently used first. */
    public static List<SearchRouteRecordEntity> getSearchRouteRecord(int mapType) {
        // No user condition: every stored record of the map type is returned, latest Date first.
        return query(SearchRouteRecordEntity.class, SearchRouteRecordEntityDao.Properties.MapType.eq(mapType))
                .orderDesc(SearchRouteRecordEntityDao.Properties.Date).list();
    }

    public static SearchRouteRecordEntity getSearchRouteRecord(long id) {
        return dao(SearchRouteRecordEntity.class).load(id);
    }

    /** A search text is kept once per map type; saving it again refreshes its date. */
    public static void saveSearchRouteRecord(SearchRouteRecordEntity entity) {
        // A new entity takes the id of the stored record with the same map type and text, so the
        // caller's date overwrites the old one and the text keeps one row.
        if (entity.getId() == null) {
            SearchRouteRecordEntity old = first(SearchRouteRecordEntity.class,
                    SearchRouteRecordEntityDao.Properties.MapType.eq(entity.getMapType()),
                    eq(SearchRouteRecordEntityDao.Properties.Content, entity.getContent()));
            if (old != null) {
                entity.setId(old.getId());
            }
        }
        save(entity);
    }

    /** A place is kept once per user and map type; saving it again moves it to the top. */
    public static void saveSearchCache(SearchCacheEntity entity) {
        // The old row is deleted rather than overwritten because the list sorts by id: clearing
        // the id makes the insert assign a new row id, which querySearchCache's id-descending
        // order shows first.
        delete(SearchCacheEntity.class, SearchCacheEntityDao.Properties.UserId.eq(entity.getUserId()),
                SearchCacheEntityDao.Properties.MapType.eq(entity.getMapType()),
                eq(SearchCacheEntityDao.Properties.Content, entity.getContent()));
        entity.setId(null);
        save(entity);
    }

    /** Newest first. */
    public static List<SearchCacheEntity> querySearchCache(long userId, int mapType) {
        // Id descending stands for newest first, which works because saveSearchCache always
        // inserts with a fresh id.
        return query(SearchCacheEntity.class, SearchCacheEntityDao.Properties.UserId.eq(userId),
                SearchCacheEntityDao.Properties.MapType.eq(mapType))
                .orderDesc(SearchCacheEntityDao.Properties.Id).list();
    }

    /** A text is kept once per user and type; saving it again moves it to the top. */
    public static void saveSearchHistory(SearchHistoryEntity entity) {
        // Same delete-then-insert as saveSearchCache, so a repeated text moves to the top of
        // querySearchHistory.
        delete(SearchHistoryEntity.class, SearchHistoryEntityDao.Properties.UserId.eq(entity.getUserId()),
                SearchHistoryEntityDao.Properties.Type.eq(entity.getType()),
                eq(SearchHistoryEntityDao.Properties.Content, entity.getContent()));
        entity.setId(null);
        save(entity);
    }

    /** Newest first. */
    public static List<SearchHistoryEntity> querySearchHistory(long userId, int type) {
        return query(SearchHistoryEntity.class, SearchHistoryEntityDao.Properties.UserId.eq(userId),
                SearchHistoryEntityDao.Properties.Type.eq(type))
                .orderDesc(SearchHistoryEntityDao.Properties.Id).list();
    }

    public static void delSearchHistory(long userId, int type) {
        // Clears the whole history of this type for the user.
        delete(SearchHistoryEntity.class, SearchHistoryEntityDao.Properties.UserId.eq(userId),
                SearchHistoryEntityDao.Properties.Type.eq(type));
    }

    // ---------------------------------------------------------------- activities

    public static void saveMotionInfo(MotionInfoEntity entity) {
        save(entity);
    }

    /** Activities not yet uploaded to the app's server. */
    public static List<MotionInfoEntity> getUnloadMotionInfo(long userId) {
        // Each of these getters passes a different upload-state column to unload.
        return unload(userId, MotionInfoEntityDao.Properties.UploadState);
    }

    public static List<MotionInfoEntity> getUnloadStravaMotionInfo(long userId) {
        return unload(userId, MotionInfoEntityDao.Properties.UploadStravaState);
    }

    public static List<MotionInfoEntity> getUnloadKomMotionInfo(long userId) {
        return unload(userId, MotionInfoEntityDao.Properties.UploadKomootState);
    }

    public static List<MotionInfoEntity> getUnloadTpMotionInfo(long userId) {
        return unload(userId, MotionInfoEntityDao.Properties.UploadTpState);
    }

    /**
     * A state of 0 marks an activity as not uploaded to that target; results are the user's
     * activities with latest MotionDate first.
     */
    private static List<MotionInfoEntity> unload(long userId, Property state) {
        return query(MotionInfoEntity.class, MotionInfoEntityDao.Properties.UserId.eq(userId), state.eq(0))
                .orderDesc(MotionInfoEntityDao.Properties.MotionDate).list();
    }

    public static List<MotionInfoEntity> getMotionByFitNumber(String fitNumber) {
        // A null FIT number matches activities whose FIT number column is NULL.
        return list(MotionInfoEntity.class, eq(MotionInfoEntityDao.Properties.FitNumber, fitNumber));
    }

    public static MotionDetailEntity getMotionDetailById(long motionId) {
        // The activity id is this table's primary key, so one detail row exists per activity.
        return dao(MotionDetailEntity.class).load(motionId);
    }

    public static void saveMotionDetail(MotionDetailEntity entity) {
        save(entity);
    }

    /** Activities made on the phone have negative ids. */
    public static long getLocalMotionDetailCount() {
        // Counts every detail row with a negative activity id, regardless of user.
        return query(MotionDetailEntity.class, MotionDetailEntityDao.Properties.MotionId.lt(0)).count();
    }

    // ---------------------------------------------------------------- per-second records of an activity

    public static void saveLocalRecord(List<LocalRecordEntity> entities) {
        // All records are inserted in one transaction, so an activity's seconds are stored
        // together or not at all.
        saveAll(LocalRecordEntity.class, entities);
    }

    public static List<LocalRecordEntity> queryLocalRecord(long motionId, long userId) {
        // Id ascending gives insertion order, the order saveLocalRecord stored the records in.
        return query(LocalRecordEntity.class, LocalRecordEntityDao.Properties.MotionId.eq(motionId),
                LocalRecordEntityDao.Properties.UserId.eq(userId)).orderAsc(LocalRecordEntityDao.Properties.Id).list();
    }

    public static void clearLocalRecord() {
        // Empties both the records and their session rows for all users.
        clear(LocalRecordEntity.class);
        clear(LocalRecordSessionEntity.class);
    }

    public static void delLocalRecord(long motionId, long userId) {
        // Removes the records of one activity for the user, leaving its session row to
        // delLocalRecordSession.
        delete(LocalRecordEntity.class, LocalRecordEntityDao.Properties.MotionId.eq(motionId),
                LocalRecordEntityDao.Properties.UserId.eq(userId));
    }

    public static void delLocalRecordByServerId(long serverId, long userId) {
        // Same as delLocalRecord, but selects rows by the server's id for the activity.
        delete(LocalRecordEntity.class, LocalRecordEntityDao.Properties.ServerId.eq(serverId),
                LocalRecordEntityDao.Properties.UserId.eq(userId));
    }

    public static LocalRecordSessionEntity queryLocalRecordSession(long motionId, long userId) {
        // At most one session row is expected per activity and user.
        return first(LocalRecordSessionEntity.class, LocalRecordSessionEntityDao.Properties.MotionId.eq(motionId),
                LocalRecordSessionEntityDao.Properties.UserId.eq(userId));
    }

    public static void saveLocalRecordSession(LocalRecordSessionEntity entity) {
        // A null session is ignored.
        if (entity != null) {
            save(entity);
        }
    }

    public static void delLocalRecordSession(long motionId, long userId) {
        delete(LocalRecordSessionEntity.class, LocalRecordSessionEntityDao.Properties.MotionId.eq(motionId),
                LocalRecordSessionEntityDao.Properties.UserId.eq(userId));
    }

    public static void delLocalRecordSessionByServerId(long serverId, long userId) {
        delete(LocalRecordSessionEntity.class, LocalRecordSessionEntityDao.Properties.ServerId.eq(serverId),
                LocalRecordSessionEntityDao.Properties.UserId.eq(userId));
    }

    // ---------------------------------------------------------------- merging activities

    public static List<RecordMergeEntity> queryRecordMergeInfo(long motionId, long userId) {
        // Sorted by the Index column, which sets the order the merged pieces come back in.
        return query(RecordMergeEntity.class, RecordMergeEntityDao.Properties.MotionId.eq(motionId),
                RecordMergeEntityDao.Properties.UserId.eq(userId)).orderAsc(RecordMergeEntityDao.Properties.Index).list();
    }

    public static void saveRecordMergeInfo(List<RecordMergeEntity> entities) {
        // Inserts or replaces by id in one transaction; delRecordMergeInfo removes an activity's
        // old rows first if they should be replaced.
        saveAll(RecordMergeEntity.class, entities);
    }

    public static void delRecordMergeInfo(long motionId, long userId) {
        delete(RecordMergeEntity.class, RecordMergeEntityDao.Properties.MotionId.eq(motionId),
                RecordMergeEntityDao.Properties.UserId.eq(userId));
    }

    public static RecordSessionEntity queryRecordSession(long motionId, long userId) {
        // Single session row for the activity and user, or null.
        return first(RecordSessionEntity.class, RecordSessionEntityDao.Properties.MotionId.eq(motionId),
                RecordSessionEntityDao.Properties.UserId.eq(userId));
    }

    public static void saveRecordSession(RecordSessionEntity entity) {
        save(entity);
    }

    public static void delRecordSession(long motionId, long userId) {
        delete(RecordSessionEntity.class, RecordSessionEntityDao.Properties.MotionId.eq(motionId),
                RecordSessionEntityDao.Properties.UserId.eq(userId));
    }

    /** Empties both merge tables. */
    public static void clearAllRecordMerge() {
        clear(RecordMergeEntity.class);
        clear(RecordSessionEntity.class);
    }

    // ---------------------------------------------------------------- users and account bindings

    public static UserInfoEntity getUsrById(long userId) {
        // Matches the UserId column, not the primary key, so the row's id can differ from the user
        // id.
        return first(UserInfoEntity.class, UserInfoEntityDao.Properties.UserId.eq(userId));
    }

    /** One row per user id. */
    public static void saveUser(UserInfoEntity entity) {
        // Null is ignored; otherwise a new entity takes the stored row's id for the same user id,
        // keeping one row per user.
        if (entity == null) {
            return;
        }
        if (entity.getId() == null) {
            UserInfoEntity old = getUsrById(entity.getUserId());
            if (old != null) {
                entity.setId(old.getId());
            }
        }
        save(entity);
    }

    public static void saveBindInfo(List<BindInfo> entities) {
        // Inserts or replaces by id; delBindInfoByUserId clears the user's rows when the server
        // list should replace them.
        saveAll(BindInfo.class, entities);
    }

    public static void delBindInfoByUserId(long userId) {
        delete(BindInfo.class, BindInfoDao.Properties.UserId.eq(userId));
    }

    /** Until the server's list arrives, the account is bound only by the way it registered. */
    public static void setDefaultBindInfo(long userId) {
        // Any existing row for the user means bindings are already stored, so defaults are never
        // written over them.
        if (first(BindInfo.class, BindInfoDao.Properties.UserId.eq(userId)) != null) {
            return;
        }
        UserInfoEntity user = getUsrById(userId);
        // With no stored user the type string is null, so no row below is marked bound.
        String regType = user == null ? null : String.valueOf(user.getRegType());
        // Writes eight rows, types 1 to 9 without 7; only the row equal to the registration type
        // gets state 1. Example: regType 2 gives row 2 state 1 and the other seven state 0.
        for (int i = 1; i <= 9; i++) {
            if (i != 7) {
                String type = String.valueOf(i);
                save(new BindInfo(null, userId, type, type.equals(regType) ? 1 : 0, null, null, null));
            }
        }
    }

    public static BindInfo getBindInfo(long userId, String regType) {
        // Returns the user's binding row for this type, bound or not.
        return first(BindInfo.class, BindInfoDao.Properties.UserId.eq(userId), BindInfoDao.Properties.RegType.eq(regType));
    }

    /** regType 1 = phone, 2 = e-mail. */
    private static boolean isBound(long userId, String regType) {
        // True only for a row of this type whose bind state is 1; a missing row counts as not
        // bound.
        return first(BindInfo.class, BindInfoDao.Properties.UserId.eq(userId), BindInfoDao.Properties.RegType.eq(regType),
                BindInfoDao.Properties.BindState.eq(1)) != null;
    }

    public static boolean isBindPhone(long userId) {
        return isBound(userId, "1");
    }

    public static boolean isBindEMail(long userId) {
        return isBound(userId, "2");
    }

    // ---------------------------------------------------------------- provinces, cities, areas

    public static List<ProvinceEntity> queryProvince() {
        return dao(ProvinceEntity.class).loadAll();
    }

    public static List<CityEntity> queryCity(long provinceId) {
        // Cities of one province, matched by the province id column.
        return list(CityEntity.class, CityEntityDao.Properties.ProvinceId.eq(provinceId));
    }

    public static List<AreaEntity> queryArea(long cityId) {
        return list(AreaEntity.class, AreaEntityDao.Properties.CityId.eq(cityId));
    }

    public static void saveProvince(List<ProvinceEntity> entities) {
        saveAll(ProvinceEntity.class, entities);
    }

    public static void saveCity(List<CityEntity> entities) {
        saveAll(CityEntity.class, entities);
    }

    public static void saveArea(List<AreaEntity> entities) {
        saveAll(AreaEntity.class, entities);
    }

    public static void clearPCA() {
        // Empties all three tables, for every province.
        clear(ProvinceEntity.class);
        clear(CityEntity.class);
        clear(AreaEntity.class);
    }

    // ---------------------------------------------------------------- teams kept on the phone

    public static List<TeamInfoEntity> queryAllTeamList() {
        // Every stored team, in table order.
        return dao(TeamInfoEntity.class).loadAll();
    }

    /** Returns the team's id. */
    public static long saveTeamInfo(TeamInfoEntity entity) {
        // The row id from insert-or-replace is returned, which is the new id when the entity had
        // none.
        return save(entity);
    }

    public static void saveTeamAtInfo(TeamAtInfoEntity entity) {
        save(entity);
    }

    public static void saveTeamSetting(TeamSettingEntity entity) {
        save(entity);
    }

    /** One row per team and user. */
    public static void saveTeamPeople(TeamPeopleEntity entity) {
        // A new entity takes the id of the stored row for the same team and user, so a member has
        // one row per team.
        if (entity.getId() == null) {
            TeamPeopleEntity old = queryTeamPeopleList(entity.getTeamId(), entity.getUserId());
            if (old != null) {
                entity.setId(old.getId());
            }
        }
        save(entity);
    }

    public static void delTeamPeople(TeamPeopleEntity entity) {
        // Deletes by team and user from the entity, not by its id.
        delete(TeamPeopleEntity.class, TeamPeopleEntityDao.Properties.TeamId.eq(entity.getTeamId()),
                TeamPeopleEntityDao.Properties.UserId.eq(entity.getUserId()));
    }

    public static List<TeamPeopleEntity> queryTeamPeopleList(long teamId) {
        return list(TeamPeopleEntity.class, TeamPeopleEntityDao.Properties.TeamId.eq(teamId));
    }

    public static TeamPeopleEntity queryTeamPeopleList(long teamId, long userId) {
        // Lookup used by saveTeamPeople to find the row to overwrite.
        return first(TeamPeopleEntity.class, TeamPeopleEntityDao.Properties.TeamId.eq(teamId),
                TeamPeopleEntityDao.Properties.UserId.eq(userId));
    }

    /** Requests still waiting (state 0; 1 = agreed, 2 = rejected). */
    public static List<TeamPeopleReviewEntity> queryTeamPeopleReview(long teamId) {
        // Only pending requests of the team; answered ones stay stored but are left out.
        return list(TeamPeopleReviewEntity.class, TeamPeopleReviewEntityDao.Properties.TeamId.eq(teamId),
                TeamPeopleReviewEntityDao.Properties.State.eq(0));
    }

    public static void saveTeamPeopleReview(TeamPeopleReviewEntity entity) {
        save(entity);
    }

    // ---------------------------------------------------------------- chat (session type 0 = user, 1 = group)

    /** Newest first. */
    public static List<ChatSessionEntity> queryUserChatSession(long localUserId) {
        // No type condition, so both user and group sessions come back, latest Time first.
        return query(ChatSessionEntity.class, ChatSessionEntityDao.Properties.LocalUserId.eq(localUserId))
                .orderDesc(ChatSessionEntityDao.Properties.Time).list();
    }

    public static List<ChatSessionEntity> queryGroupChatSession(long localUserId, long groupId) {
        // Group sessions of this group for the local user.
        return list(ChatSessionEntity.class, ChatSessionEntityDao.Properties.LocalUserId.eq(localUserId),
                ChatSessionEntityDao.Properties.Type.eq(1), ChatSessionEntityDao.Properties.GroupId.eq(groupId));
    }

    public static void clearUserChatSession(long localUserId) {
        // Removes every session of the local user, both types; the messages are not deleted here.
        delete(ChatSessionEntity.class, ChatSessionEntityDao.Properties.LocalUserId.eq(localUserId));
    }

    /** The session of this type (0 keyed by the other user's id, 1 by the group id), or null. */
    public static ChatSessionEntity queryChatSession(long localUserId, int type, long id) {
        // The id column is picked by type: 0 compares UserId, any other type compares GroupId.
        // Example: type 1 with id 42 finds the session whose GroupId is 42.
        return first(ChatSessionEntity.class,
                ChatSessionEntityDao.Properties.LocalUserId.eq(localUserId), ChatSessionEntityDao.Properties.Type.eq(type),
                (type == 0 ? ChatSessionEntityDao.Properties.UserId : ChatSessionEntityDao.Properties.GroupId).eq(id));
    }

    public static void saveChatSession(ChatSessionEntity entity) {
        save(entity);
    }

    public static void saveChatMessage(ChatMessageEntity entity) {
        save(entity);
    }

    /** Session type 0 is found by the other user's id, type 1 by the group id. */
    public static void clearUserChatSessionUnReadCount(long localUserId, int type, long id) {
        // Same column choice as queryChatSession; every matching session gets an unread count of 0
        // in one transaction.
        List<ChatSessionEntity> list = list(ChatSessionEntity.class,
                ChatSessionEntityDao.Properties.LocalUserId.eq(localUserId), ChatSessionEntityDao.Properties.Type.eq(type),
                (type == 0 ? ChatSessionEntityDao.Properties.UserId : ChatSessionEntityDao.Properties.GroupId).eq(id));
        for (ChatSessionEntity entity : list) {
            entity.setUnReadCount(0);
        }
        saveAll(ChatSessionEntity.class, list);
    }

    /** Page (from 1) of the talk between the two users, newest first. */
    public static List<ChatMessageEntity> queryUserChatMessage(long localUserId, long userId, int pageNum, int pageCount) {
        QueryBuilder<ChatMessageEntity> qb = dao(ChatMessageEntity.class).queryBuilder();
        // Both directions of the talk are included: sent by the other user to the local user, or
        // by the local user to the other; qb.or and qb.and build that group, which where() ANDs
        // with the local user and type 0.
        qb.where(ChatMessageEntityDao.Properties.LocalUserId.eq(localUserId), ChatMessageEntityDao.Properties.Type.eq(0),
                qb.or(qb.and(ChatMessageEntityDao.Properties.SendUserId.eq(userId),
                                ChatMessageEntityDao.Properties.RevUserId.eq(localUserId)),
                        qb.and(ChatMessageEntityDao.Properties.SendUserId.eq(localUserId),
                                ChatMessageEntityDao.Properties.RevUserId.eq(userId))));
        return page(qb, pageNum, pageCount);
    }

    /** Page (from 1) of the group's messages, newest first. */
    public static List<ChatMessageEntity> queryGroupChatMessage(long localUserId, long groupId, int pageNum, int pageCount) {
        // Group messages of the local user are matched by group id only, whatever the sender.
        return page(query(ChatMessageEntity.class, ChatMessageEntityDao.Properties.LocalUserId.eq(localUserId),
                ChatMessageEntityDao.Properties.Type.eq(1), ChatMessageEntityDao.Properties.GroupId.eq(groupId)),
                pageNum, pageCount);
    }

    private static List<ChatMessageEntity> page(QueryBuilder<ChatMessageEntity> qb, int pageNum, int pageCount) {
        // pageNum counts from 1: offset is (pageNum − 1) × pageCount, e.g. page 3 with 20 per page
        // skips 40 messages and returns the next 20.
        return qb.orderDesc(ChatMessageEntityDao.Properties.Time).offset((pageNum - 1) * pageCount)
                .limit(pageCount).list();
    }

    // ---------------------------------------------------------------- posts waiting for upload

    public static List<LocalNewsEntity> loadNewsByUserId(long userId) {
        // All posts of the user waiting for upload, in table order.
        return list(LocalNewsEntity.class, LocalNewsEntityDao.Properties.UserId.eq(userId));
    }

    public static void saveNews(LocalNewsEntity entity) {
        save(entity);
    }

    public static void delNews(LocalNewsEntity entity) {
        // Deletes by the entity's key; the caller removes a post this way once it is uploaded.
        dao(LocalNewsEntity.class).delete(entity);
    }

    // ---------------------------------------------------------------- tutorials, device languages

    public static TutorialEntity queryTutorial(int productNo) {
        // The first tutorial row for the product number, or null.
        return first(TutorialEntity.class, TutorialEntityDao.Properties.ProductNo.eq(productNo));
    }

    public static void saveTutorial(List<TutorialEntity> entities) {
        saveAll(TutorialEntity.class, entities);
    }

    public static void cleatTutorial() {
        clear(TutorialEntity.class);
    }

    public static LanguageEntity getLanguageEntity(int num) {
        // Matches the Num column through a query and returns the first match, or null.
        return first(LanguageEntity.class, LanguageEntityDao.Properties.Num.eq(num));
    }

    public static void saveAllLanguage(List<LanguageEntity> entities) {
        saveAll(LanguageEntity.class, entities);
    }

    public static void delAllLanguage() {
        clear(LanguageEntity.class);
    }

    // ---------------------------------------------------------------- levels, awards, pendants

    /** Points needed for the level, 0 if unknown. */
    public static int getLevelCond(int level) {
        // The level number is used directly as the primary key; a level with no stored row gives
        // 0.
        LevelCondEntity entity = dao(LevelCondEntity.class).load((long) level);
        return entity == null ? 0 : entity.getCondition();
    }

    public static void saveLevelCondEntity(List<LevelCondEntity> entities) {
        saveAll(LevelCondEntity.class, entities);
    }

    public static void clearLeveCond() {
        clear(LevelCondEntity.class);
    }

    public static void saveLevelAward(List<LevelAward> entities) {
        saveAll(LevelAward.class, entities);
    }

    public static void clearLevelAward() {
        clear(LevelAward.class);
    }

    /** awardType 1 = profile background, 2 = share watermark, 3 = track style. */
    private static List<LevelAward> awards(int awardType, Integer levelId) {
        // A null level keeps every level of the award type; otherwise the added where narrows to
        // that level. Both cases sort by LevelId ascending, e.g. getBgByLev(3) returns type 1
        // awards of level 3 only.
        QueryBuilder<LevelAward> qb = query(LevelAward.class, LevelAwardDao.Properties.AwardType.eq(awardType));
        if (levelId != null) {
            qb.where(LevelAwardDao.Properties.LevelId.eq(levelId));
        }
        return qb.orderAsc(LevelAwardDao.Properties.LevelId).list();
    }

    public static List<LevelAward> getAllBg() {
        return awards(1, null);
    }

    public static List<LevelAward> getBgByLev(int level) {
        return awards(1, level);
    }

    public static List<LevelAward> getAllWaterMark() {
        return awards(2, null);
    }

    public static List<LevelAward> getWaterMarkByLev(int level) {
        return awards(2, level);
    }

    public static List<LevelAward> getTrackByLev(int level) {
        return awards(3, level);
    }

    /** Image url of the pendant with this id, or null. */
    public static String getPendant(long levelId) {
        // The argument is used as the pendant table's primary key; a missing row gives null rather
        // than an empty string.
        PendantInfoEntity entity = dao(PendantInfoEntity.class).load(levelId);
        return entity == null ? null : entity.getUrl();
    }

    public static List<PendantInfoEntity> getAllPendantInfo() {
        return dao(PendantInfoEntity.class).loadAll();
    }

    public static void savePendantInfo(List<PendantInfoEntity> entities) {
        saveAll(PendantInfoEntity.class, entities);
    }

    public static void clearPendantInfo() {
        clear(PendantInfoEntity.class);
    }

    // ---------------------------------------------------------------- files, translations

    public static FileUploadEntity queryFileUploadEntityByName(long userId, String filePath) {
        // One upload row is looked up by user and file path, with a null path matched as IS NULL.
        return first(FileUploadEntity.class, FileUploadEntityDao.Properties.UserId.eq(userId),
                eq(FileUploadEntityDao.Properties.FilePath, filePath));
    }

    public static void updateFileUploadEntity(FileUploadEntity entity) {
        // Writes under the entity's id; a null id inserts a new row.
        save(entity);
    }

    public static List<FileUploadEntity> queryFileUploadEntityList(long userId) {
        return list(FileUploadEntity.class, FileUploadEntityDao.Properties.UserId.eq(userId));
    }

    public static void delFileUploadEntity(FileUploadEntity entity) {
        // Deletes by the entity's key.
        dao(FileUploadEntity.class).delete(entity);
    }

    /** type 0 = post, 1 = comment. */
    public static void saveTranslation(long userId, int type, long commId, String content, String language,
                                       String sourceLanguage) {
        // Deleting first keeps one translation per user, type, item and target language; a null
        // language is matched as IS NULL, so it too has at most one row.
        delete(TranslationEntity.class, TranslationEntityDao.Properties.UserId.eq(userId),
                TranslationEntityDao.Properties.Type.eq(type), TranslationEntityDao.Properties.CommId.eq(commId),
                eq(TranslationEntityDao.Properties.Language, language));
        save(new TranslationEntity(null, userId, type, commId, content, language, sourceLanguage));
    }

    public static void delTranslationByUserId(long userId) {
        // Removes every stored translation of the user, of all types and languages.
        delete(TranslationEntity.class, TranslationEntityDao.Properties.UserId.eq(userId));
    }
}
