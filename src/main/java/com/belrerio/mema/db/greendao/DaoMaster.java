/*
 * Holds the database schema in one place: it lists every entity DAO, creates or drops all their
 * tables, and produces DaoSession objects. The constructor registers each DAO class with the
 * greenDAO AbstractDaoMaster base, which builds the config map that newSession passes on.
 * OpenHelper hooks into Android's database open and version checks: on first open it creates every
 * table, and DevOpenHelper handles a version change by dropping and recreating them.
 * SCHEMA_VERSION links these parts, since the helper compares it with the version stored in the
 * database to decide whether onUpgrade runs.
 */
package com.belrerio.mema.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to the open helper and the base class. Raising it makes an existing database go
     * through onUpgrade the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO's static createTable runs in turn with the same flag. With ifNotExists false,
        // the first table that already exists makes the call fail, and later tables are not
        // created.
        AreaEntityDao.createTable(db, ifNotExists);
        AuthorEntityDao.createTable(db, ifNotExists);
        BindInfoDao.createTable(db, ifNotExists);
        CadenceZoneEntityDao.createTable(db, ifNotExists);
        ChatMessageEntityDao.createTable(db, ifNotExists);
        ChatSessionEntityDao.createTable(db, ifNotExists);
        CityEntityDao.createTable(db, ifNotExists);
        DeviceDataPageEntityDao.createTable(db, ifNotExists);
        DeviceInformationDao.createTable(db, ifNotExists);
        DeviceInformationEntityDao.createTable(db, ifNotExists);
        DeviceRecordEntityDao.createTable(db, ifNotExists);
        DeviceSettingEntityDao.createTable(db, ifNotExists);
        FileUploadEntityDao.createTable(db, ifNotExists);
        GuideEntityDao.createTable(db, ifNotExists);
        HeartZoneEntityDao.createTable(db, ifNotExists);
        LanguageEntityDao.createTable(db, ifNotExists);
        LedImageEntityDao.createTable(db, ifNotExists);
        LedSensorEntityDao.createTable(db, ifNotExists);
        LevelAwardDao.createTable(db, ifNotExists);
        LevelCondEntityDao.createTable(db, ifNotExists);
        LocalDataEntityDao.createTable(db, ifNotExists);
        LocalNewsEntityDao.createTable(db, ifNotExists);
        LocalRecordEntityDao.createTable(db, ifNotExists);
        LocalRecordSessionEntityDao.createTable(db, ifNotExists);
        MotionDetailEntityDao.createTable(db, ifNotExists);
        MotionInfoEntityDao.createTable(db, ifNotExists);
        PendantInfoEntityDao.createTable(db, ifNotExists);
        PointTypeEntityDao.createTable(db, ifNotExists);
        PowerZoneEntityDao.createTable(db, ifNotExists);
        ProvinceEntityDao.createTable(db, ifNotExists);
        RecordMergeEntityDao.createTable(db, ifNotExists);
        RecordSessionEntityDao.createTable(db, ifNotExists);
        RouteInfoEntityDao.createTable(db, ifNotExists);
        RouteOpEntityDao.createTable(db, ifNotExists);
        SearchCacheEntityDao.createTable(db, ifNotExists);
        SearchHistoryEntityDao.createTable(db, ifNotExists);
        SearchRouteRecordEntityDao.createTable(db, ifNotExists);
        SensorEntityDao.createTable(db, ifNotExists);
        SensorRadioEntityDao.createTable(db, ifNotExists);
        SpeedZoneEntityDao.createTable(db, ifNotExists);
        TeamAtInfoEntityDao.createTable(db, ifNotExists);
        TeamInfoEntityDao.createTable(db, ifNotExists);
        TeamPeopleEntityDao.createTable(db, ifNotExists);
        TeamPeopleReviewEntityDao.createTable(db, ifNotExists);
        TeamSettingEntityDao.createTable(db, ifNotExists);
        TranslationEntityDao.createTable(db, ifNotExists);
        TutorialEntityDao.createTable(db, ifNotExists);
        UserInfoEntityDao.createTable(db, ifNotExists);
        WarningEntityDao.createTable(db, ifNotExists);
        WheelEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables that are missing are skipped silently. With false, the first
        // missing table stops the sequence.
        AreaEntityDao.dropTable(db, ifExists);
        AuthorEntityDao.dropTable(db, ifExists);
        BindInfoDao.dropTable(db, ifExists);
        CadenceZoneEntityDao.dropTable(db, ifExists);
        ChatMessageEntityDao.dropTable(db, ifExists);
        ChatSessionEntityDao.dropTable(db, ifExists);
        CityEntityDao.dropTable(db, ifExists);
        DeviceDataPageEntityDao.dropTable(db, ifExists);
        DeviceInformationDao.dropTable(db, ifExists);
        DeviceInformationEntityDao.dropTable(db, ifExists);
        DeviceRecordEntityDao.dropTable(db, ifExists);
        DeviceSettingEntityDao.dropTable(db, ifExists);
        FileUploadEntityDao.dropTable(db, ifExists);
        GuideEntityDao.dropTable(db, ifExists);
        HeartZoneEntityDao.dropTable(db, ifExists);
        LanguageEntityDao.dropTable(db, ifExists);
        LedImageEntityDao.dropTable(db, ifExists);
        LedSensorEntityDao.dropTable(db, ifExists);
        LevelAwardDao.dropTable(db, ifExists);
        LevelCondEntityDao.dropTable(db, ifExists);
        LocalDataEntityDao.dropTable(db, ifExists);
        LocalNewsEntityDao.dropTable(db, ifExists);
        LocalRecordEntityDao.dropTable(db, ifExists);
        LocalRecordSessionEntityDao.dropTable(db, ifExists);
        MotionDetailEntityDao.dropTable(db, ifExists);
        MotionInfoEntityDao.dropTable(db, ifExists);
        PendantInfoEntityDao.dropTable(db, ifExists);
        PointTypeEntityDao.dropTable(db, ifExists);
        PowerZoneEntityDao.dropTable(db, ifExists);
        ProvinceEntityDao.dropTable(db, ifExists);
        RecordMergeEntityDao.dropTable(db, ifExists);
        RecordSessionEntityDao.dropTable(db, ifExists);
        RouteInfoEntityDao.dropTable(db, ifExists);
        RouteOpEntityDao.dropTable(db, ifExists);
        SearchCacheEntityDao.dropTable(db, ifExists);
        SearchHistoryEntityDao.dropTable(db, ifExists);
        SearchRouteRecordEntityDao.dropTable(db, ifExists);
        SensorEntityDao.dropTable(db, ifExists);
        SensorRadioEntityDao.dropTable(db, ifExists);
        SpeedZoneEntityDao.dropTable(db, ifExists);
        TeamAtInfoEntityDao.dropTable(db, ifExists);
        TeamInfoEntityDao.dropTable(db, ifExists);
        TeamPeopleEntityDao.dropTable(db, ifExists);
        TeamPeopleReviewEntityDao.dropTable(db, ifExists);
        TeamSettingEntityDao.dropTable(db, ifExists);
        TranslationEntityDao.dropTable(db, ifExists);
        TutorialEntityDao.dropTable(db, ifExists);
        UserInfoEntityDao.dropTable(db, ifExists);
        WarningEntityDao.dropTable(db, ifExists);
        WheelEntityDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a plain Android SQLiteDatabase in greenDAO's StandardDatabase so that both
     * constructors share one setup path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Fixes the schema version before any DAO is registered.
        super(db, SCHEMA_VERSION);
        // Each registration adds a config for that DAO to daoConfigMap. A DAO left out here is
        // absent from the map that sessions receive.
        registerDaoClass(AreaEntityDao.class);
        registerDaoClass(AuthorEntityDao.class);
        registerDaoClass(BindInfoDao.class);
        registerDaoClass(CadenceZoneEntityDao.class);
        registerDaoClass(ChatMessageEntityDao.class);
        registerDaoClass(ChatSessionEntityDao.class);
        registerDaoClass(CityEntityDao.class);
        registerDaoClass(DeviceDataPageEntityDao.class);
        registerDaoClass(DeviceInformationDao.class);
        registerDaoClass(DeviceInformationEntityDao.class);
        registerDaoClass(DeviceRecordEntityDao.class);
        registerDaoClass(DeviceSettingEntityDao.class);
        registerDaoClass(FileUploadEntityDao.class);
        registerDaoClass(GuideEntityDao.class);
        registerDaoClass(HeartZoneEntityDao.class);
        registerDaoClass(LanguageEntityDao.class);
        registerDaoClass(LedImageEntityDao.class);
        registerDaoClass(LedSensorEntityDao.class);
        registerDaoClass(LevelAwardDao.class);
        registerDaoClass(LevelCondEntityDao.class);
        registerDaoClass(LocalDataEntityDao.class);
        registerDaoClass(LocalNewsEntityDao.class);
        registerDaoClass(LocalRecordEntityDao.class);
        registerDaoClass(LocalRecordSessionEntityDao.class);
        registerDaoClass(MotionDetailEntityDao.class);
        registerDaoClass(MotionInfoEntityDao.class);
        registerDaoClass(PendantInfoEntityDao.class);
        registerDaoClass(PointTypeEntityDao.class);
        registerDaoClass(PowerZoneEntityDao.class);
        registerDaoClass(ProvinceEntityDao.class);
        registerDaoClass(RecordMergeEntityDao.class);
        registerDaoClass(RecordSessionEntityDao.class);
        registerDaoClass(RouteInfoEntityDao.class);
        registerDaoClass(RouteOpEntityDao.class);
        registerDaoClass(SearchCacheEntityDao.class);
        registerDaoClass(SearchHistoryEntityDao.class);
        registerDaoClass(SearchRouteRecordEntityDao.class);
        registerDaoClass(SensorEntityDao.class);
        registerDaoClass(SensorRadioEntityDao.class);
        registerDaoClass(SpeedZoneEntityDao.class);
        registerDaoClass(TeamAtInfoEntityDao.class);
        registerDaoClass(TeamInfoEntityDao.class);
        registerDaoClass(TeamPeopleEntityDao.class);
        registerDaoClass(TeamPeopleReviewEntityDao.class);
        registerDaoClass(TeamSettingEntityDao.class);
        registerDaoClass(TranslationEntityDao.class);
        registerDaoClass(TutorialEntityDao.class);
        registerDaoClass(UserInfoEntityDao.class);
        registerDaoClass(WarningEntityDao.class);
        registerDaoClass(WheelEntityDao.class);
    }

    /**
     * Uses the Session identity scope, under which loading the same key twice within one session
     * returns the same cached object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope, for example IdentityScopeType.None to skip
     * caching loaded entities.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * The database file is opened with SCHEMA_VERSION, which decides whether onCreate or
         * onUpgrade runs.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only when the database has no tables yet, so creating with ifNotExists false
            // does not hit existing tables.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any stored rows do not survive this path; the database comes back with empty tables
            // at the new version.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes true because a table may not exist in the old schema; dropping it with false
            // would fail.
            dropAllTables(db, true);
            // After the drop no tables remain, so onCreate can create them again with ifNotExists
            // false.
            onCreate(db);
        }
    }

}
