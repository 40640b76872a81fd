/*
 * Maps MotionInfoEntity objects to and from rows of the MOTION_INFO_ENTITY SQLite table on top of
 * greenDAO's AbstractDao. createTable and dropTable manage the table. The two bindValues overloads
 * copy entity fields into insert or update statements. The readEntity methods rebuild or refill
 * entities from cursor rows. One column order ties it all together: property ordinal N is cursor
 * column offset+N and statement parameter N+1. After an insert, updateKeyAfterInsert writes the
 * database row id back into the entity. Adding, removing or reordering a column means changing
 * Properties, createTable, both bindValues, both readEntity methods and the entity constructor in
 * the same way.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.MotionInfoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Long, not long, so an entity can exist without an id before its first insert;
 * hasKey and getKey depend on that null.
 */
public class MotionInfoEntityDao extends AbstractDao<MotionInfoEntity, Long> {

    /**
     * The same name appears, quoted, in the SQL strings of createTable and dropTable, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "MOTION_INFO_ENTITY";

    /**
     * Properties of entity MotionInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal and must match the CREATE TABLE order
         * and the cursor offsets; true marks the primary key, which is stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MotionType = new Property(1, int.class, "motionType", false, "MOTION_TYPE");
        public final static Property MotionName = new Property(2, String.class, "motionName", false, "MOTION_NAME");
        public final static Property DataSource = new Property(3, int.class, "dataSource", false, "DATA_SOURCE");
        /**
         * userId is a long and is read back with getLong, so values beyond the int range
         * round-trip intact.
         */
        public final static Property UserId = new Property(4, long.class, "userId", false, "USER_ID");
        /**
         * Although this looks like a flag, it is stored as nullable TEXT, not as an integer.
         */
        public final static Property IsCompetition = new Property(5, String.class, "isCompetition", false, "IS_COMPETITION");
        public final static Property MotionDate = new Property(6, long.class, "motionDate", false, "MOTION_DATE");
        public final static Property ActiveTime = new Property(7, int.class, "activeTime", false, "ACTIVE_TIME");
        public final static Property Distance = new Property(8, int.class, "distance", false, "DISTANCE");
        /**
         * The two speed properties are doubles, stored in REAL columns and bound with bindDouble
         * rather than bindLong.
         */
        public final static Property AvgSpeed = new Property(9, double.class, "avgSpeed", false, "AVG_SPEED");
        public final static Property MaxSpeed = new Property(10, double.class, "maxSpeed", false, "MAX_SPEED");
        public final static Property TimeType = new Property(11, String.class, "timeType", false, "TIME_TYPE");
        public final static Property MotionDateMonth = new Property(12, String.class, "motionDateMonth", false, "MOTION_DATE_MONTH");
        public final static Property SumDistance = new Property(13, int.class, "sumDistance", false, "SUM_DISTANCE");
        public final static Property SumTime = new Property(14, int.class, "sumTime", false, "SUM_TIME");
        public final static Property SumMotion = new Property(15, int.class, "sumMotion", false, "SUM_MOTION");
        public final static Property RouteImg = new Property(16, String.class, "routeImg", false, "ROUTE_IMG");
        public final static Property FitUrl = new Property(17, String.class, "fitUrl", false, "FIT_URL");
        public final static Property FitNumber = new Property(18, String.class, "fitNumber", false, "FIT_NUMBER");
        public final static Property UploadState = new Property(19, int.class, "uploadState", false, "UPLOAD_STATE");
        public final static Property FitServerId = new Property(20, long.class, "fitServerId", false, "FIT_SERVER_ID");
        public final static Property ProductNo = new Property(21, String.class, "productNo", false, "PRODUCT_NO");
        public final static Property FitPath = new Property(22, String.class, "fitPath", false, "FIT_PATH");
        public final static Property UploadStravaState = new Property(23, int.class, "uploadStravaState", false, "UPLOAD_STRAVA_STATE");
        public final static Property UploadKomootState = new Property(24, int.class, "uploadKomootState", false, "UPLOAD_KOMOOT_STATE");
        public final static Property UploadTpState = new Property(25, int.class, "uploadTpState", false, "UPLOAD_TP_STATE");
        public final static Property UploadGoogleFitState = new Property(26, int.class, "uploadGoogleFitState", false, "UPLOAD_GOOGLE_FIT_STATE");
        public final static Property MergeData = new Property(27, int.class, "mergeData", false, "MERGE_DATA");
        public final static Property MergeList = new Property(28, String.class, "mergeList", false, "MERGE_LIST");
        public final static Property SessionData = new Property(29, String.class, "sessionData", false, "SESSION_DATA");
        public final static Property Locations = new Property(30, String.class, "locations", false, "LOCATIONS");
    }


    /**
     * The DaoConfig supplies the table metadata; this form is not tied to any DaoSession.
     */
    public MotionInfoEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as above, but also ties the DAO to the session, which the base class can use for entity
     * caching and session-wide operations.
     */
    public MotionInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes "CREATE TABLE IF NOT EXISTS ...", so
        // running it on a database that already has the table is a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns and reference fields (String, Long id) get
        // nullable ones; readEntity relies on this and calls isNull only for the nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"MOTION_INFO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MOTION_TYPE\" INTEGER NOT NULL ," + // 1: motionType
                "\"MOTION_NAME\" TEXT," + // 2: motionName
                "\"DATA_SOURCE\" INTEGER NOT NULL ," + // 3: dataSource
                "\"USER_ID\" INTEGER NOT NULL ," + // 4: userId
                "\"IS_COMPETITION\" TEXT," + // 5: isCompetition
                "\"MOTION_DATE\" INTEGER NOT NULL ," + // 6: motionDate
                "\"ACTIVE_TIME\" INTEGER NOT NULL ," + // 7: activeTime
                "\"DISTANCE\" INTEGER NOT NULL ," + // 8: distance
                "\"AVG_SPEED\" REAL NOT NULL ," + // 9: avgSpeed
                "\"MAX_SPEED\" REAL NOT NULL ," + // 10: maxSpeed
                "\"TIME_TYPE\" TEXT," + // 11: timeType
                "\"MOTION_DATE_MONTH\" TEXT," + // 12: motionDateMonth
                "\"SUM_DISTANCE\" INTEGER NOT NULL ," + // 13: sumDistance
                "\"SUM_TIME\" INTEGER NOT NULL ," + // 14: sumTime
                "\"SUM_MOTION\" INTEGER NOT NULL ," + // 15: sumMotion
                "\"ROUTE_IMG\" TEXT," + // 16: routeImg
                "\"FIT_URL\" TEXT," + // 17: fitUrl
                "\"FIT_NUMBER\" TEXT," + // 18: fitNumber
                "\"UPLOAD_STATE\" INTEGER NOT NULL ," + // 19: uploadState
                "\"FIT_SERVER_ID\" INTEGER NOT NULL ," + // 20: fitServerId
                "\"PRODUCT_NO\" TEXT," + // 21: productNo
                "\"FIT_PATH\" TEXT," + // 22: fitPath
                "\"UPLOAD_STRAVA_STATE\" INTEGER NOT NULL ," + // 23: uploadStravaState
                "\"UPLOAD_KOMOOT_STATE\" INTEGER NOT NULL ," + // 24: uploadKomootState
                "\"UPLOAD_TP_STATE\" INTEGER NOT NULL ," + // 25: uploadTpState
                "\"UPLOAD_GOOGLE_FIT_STATE\" INTEGER NOT NULL ," + // 26: uploadGoogleFitState
                "\"MERGE_DATA\" INTEGER NOT NULL ," + // 27: mergeData
                "\"MERGE_LIST\" TEXT," + // 28: mergeList
                "\"SESSION_DATA\" TEXT," + // 29: sessionData
                "\"LOCATIONS\" TEXT);"); // 30: locations
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds "IF EXISTS " so dropping a missing table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOTION_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MotionInfoEntity entity) {
        // The statement object is reused across entities, and a skipped null field must end up as
        // NULL rather than the previous entity's value, so all bindings are cleared first.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound (NULL); for an INTEGER PRIMARY KEY column SQLite
        // then assigns a fresh row id, which updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are 1-based, one more than the property ordinal: motionType has
        // ordinal 1 and binds at index 2. Int fields widen to long in bindLong.
        stmt.bindLong(2, entity.getMotionType());

        String motionName = entity.getMotionName();
        // Null strings are never bound, so after clearBindings they are written as NULL; each
        // nullable column follows this pattern.
        if (motionName != null) {
            stmt.bindString(3, motionName);
        }
        stmt.bindLong(4, entity.getDataSource());
        stmt.bindLong(5, entity.getUserId());

        String isCompetition = entity.getIsCompetition();
        if (isCompetition != null) {
            stmt.bindString(6, isCompetition);
        }
        stmt.bindLong(7, entity.getMotionDate());
        stmt.bindLong(8, entity.getActiveTime());
        stmt.bindLong(9, entity.getDistance());
        // Parameters 10 and 11 are the REAL columns at ordinals 9 and 10.
        stmt.bindDouble(10, entity.getAvgSpeed());
        stmt.bindDouble(11, entity.getMaxSpeed());

        String timeType = entity.getTimeType();
        if (timeType != null) {
            stmt.bindString(12, timeType);
        }

        String motionDateMonth = entity.getMotionDateMonth();
        if (motionDateMonth != null) {
            stmt.bindString(13, motionDateMonth);
        }
        stmt.bindLong(14, entity.getSumDistance());
        stmt.bindLong(15, entity.getSumTime());
        stmt.bindLong(16, entity.getSumMotion());

        String routeImg = entity.getRouteImg();
        if (routeImg != null) {
            stmt.bindString(17, routeImg);
        }

        String fitUrl = entity.getFitUrl();
        if (fitUrl != null) {
            stmt.bindString(18, fitUrl);
        }

        String fitNumber = entity.getFitNumber();
        if (fitNumber != null) {
            stmt.bindString(19, fitNumber);
        }
        // Parameters 20 to 21 hold the upload state and the long fit server id; both columns are
        // NOT NULL, so they are always bound.
        stmt.bindLong(20, entity.getUploadState());
        stmt.bindLong(21, entity.getFitServerId());

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(22, productNo);
        }

        String fitPath = entity.getFitPath();
        if (fitPath != null) {
            stmt.bindString(23, fitPath);
        }
        // Parameters 24 to 28 are the per-service upload states and the merge flag, all NOT NULL
        // ints at ordinals 23 to 27.
        stmt.bindLong(24, entity.getUploadStravaState());
        stmt.bindLong(25, entity.getUploadKomootState());
        stmt.bindLong(26, entity.getUploadTpState());
        stmt.bindLong(27, entity.getUploadGoogleFitState());
        stmt.bindLong(28, entity.getMergeData());

        String mergeList = entity.getMergeList();
        if (mergeList != null) {
            stmt.bindString(29, mergeList);
        }

        String sessionData = entity.getSessionData();
        if (sessionData != null) {
            stmt.bindString(30, sessionData);
        }

        String locations = entity.getLocations();
        // locations is the last column, ordinal 30, so it binds at index 31, the statement's final
        // parameter.
        if (locations != null) {
            stmt.bindString(31, locations);
        }
    }

    /**
     * This is the same binding as the DatabaseStatement overload but against Android's
     * SQLiteStatement; the base class may use either, so both must list identical indexes and null
     * handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MotionInfoEntity entity) {
        // Clearing here serves the same purpose as in the other overload: no stale value from a
        // previous entity may survive a null field.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id again leaves the key NULL so SQLite assigns it on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMotionType());

        String motionName = entity.getMotionName();
        if (motionName != null) {
            stmt.bindString(3, motionName);
        }
        stmt.bindLong(4, entity.getDataSource());
        stmt.bindLong(5, entity.getUserId());

        String isCompetition = entity.getIsCompetition();
        if (isCompetition != null) {
            stmt.bindString(6, isCompetition);
        }
        stmt.bindLong(7, entity.getMotionDate());
        stmt.bindLong(8, entity.getActiveTime());
        stmt.bindLong(9, entity.getDistance());
        stmt.bindDouble(10, entity.getAvgSpeed());
        stmt.bindDouble(11, entity.getMaxSpeed());

        String timeType = entity.getTimeType();
        if (timeType != null) {
            stmt.bindString(12, timeType);
        }

        String motionDateMonth = entity.getMotionDateMonth();
        if (motionDateMonth != null) {
            stmt.bindString(13, motionDateMonth);
        }
        stmt.bindLong(14, entity.getSumDistance());
        stmt.bindLong(15, entity.getSumTime());
        stmt.bindLong(16, entity.getSumMotion());

        String routeImg = entity.getRouteImg();
        if (routeImg != null) {
            stmt.bindString(17, routeImg);
        }

        String fitUrl = entity.getFitUrl();
        if (fitUrl != null) {
            stmt.bindString(18, fitUrl);
        }

        String fitNumber = entity.getFitNumber();
        if (fitNumber != null) {
            stmt.bindString(19, fitNumber);
        }
        stmt.bindLong(20, entity.getUploadState());
        stmt.bindLong(21, entity.getFitServerId());

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(22, productNo);
        }

        String fitPath = entity.getFitPath();
        if (fitPath != null) {
            stmt.bindString(23, fitPath);
        }
        stmt.bindLong(24, entity.getUploadStravaState());
        stmt.bindLong(25, entity.getUploadKomootState());
        stmt.bindLong(26, entity.getUploadTpState());
        stmt.bindLong(27, entity.getUploadGoogleFitState());
        stmt.bindLong(28, entity.getMergeData());

        String mergeList = entity.getMergeList();
        if (mergeList != null) {
            stmt.bindString(29, mergeList);
        }

        String sessionData = entity.getSessionData();
        if (sessionData != null) {
            stmt.bindString(30, sessionData);
        }

        // Index 31 must stay in step with the other overload and with cursor offset 30 in
        // readEntity.
        String locations = entity.getLocations();
        if (locations != null) {
            stmt.bindString(31, locations);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's column block, so a row whose columns start
        // at offset 4 has its key at column 4; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MotionInfoEntity readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column ordinals 0 through 30. The offset lets this
        // entity's columns start part-way through a wider row: with offset 10, locations is read
        // from column 40. NOT NULL columns are read directly, and only nullable ones go through
        // isNull so they come back as null instead of 0 or an empty value.
        MotionInfoEntity entity = new MotionInfoEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // motionType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // motionName
                cursor.getInt(offset + 3), // dataSource
                cursor.getLong(offset + 4), // userId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isCompetition
                cursor.getLong(offset + 6), // motionDate
                cursor.getInt(offset + 7), // activeTime
                cursor.getInt(offset + 8), // distance
                cursor.getDouble(offset + 9), // avgSpeed
                cursor.getDouble(offset + 10), // maxSpeed
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // timeType
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // motionDateMonth
                cursor.getInt(offset + 13), // sumDistance
                cursor.getInt(offset + 14), // sumTime
                cursor.getInt(offset + 15), // sumMotion
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // routeImg
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // fitUrl
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // fitNumber
                cursor.getInt(offset + 19), // uploadState
                cursor.getLong(offset + 20), // fitServerId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // productNo
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // fitPath
                cursor.getInt(offset + 23), // uploadStravaState
                cursor.getInt(offset + 24), // uploadKomootState
                cursor.getInt(offset + 25), // uploadTpState
                cursor.getInt(offset + 26), // uploadGoogleFitState
                cursor.getInt(offset + 27), // mergeData
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // mergeList
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // sessionData
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // locations
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MotionInfoEntity entity, int offset) {
        // This fills an existing instance instead of creating one, with the same column mapping as
        // the constructor path. Every field is overwritten, including the id, so the two
        // readEntity methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMotionType(cursor.getInt(offset + 1));
        entity.setMotionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDataSource(cursor.getInt(offset + 3));
        entity.setUserId(cursor.getLong(offset + 4));
        entity.setIsCompetition(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMotionDate(cursor.getLong(offset + 6));
        entity.setActiveTime(cursor.getInt(offset + 7));
        entity.setDistance(cursor.getInt(offset + 8));
        entity.setAvgSpeed(cursor.getDouble(offset + 9));
        entity.setMaxSpeed(cursor.getDouble(offset + 10));
        entity.setTimeType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMotionDateMonth(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSumDistance(cursor.getInt(offset + 13));
        entity.setSumTime(cursor.getInt(offset + 14));
        entity.setSumMotion(cursor.getInt(offset + 15));
        entity.setRouteImg(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFitUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFitNumber(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUploadState(cursor.getInt(offset + 19));
        entity.setFitServerId(cursor.getLong(offset + 20));
        entity.setProductNo(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFitPath(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUploadStravaState(cursor.getInt(offset + 23));
        entity.setUploadKomootState(cursor.getInt(offset + 24));
        entity.setUploadTpState(cursor.getInt(offset + 25));
        entity.setUploadGoogleFitState(cursor.getInt(offset + 26));
        entity.setMergeData(cursor.getInt(offset + 27));
        entity.setMergeList(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSessionData(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setLocations(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(MotionInfoEntity entity, long rowId) {
        // The base class calls this after an insert; storing rowId in the entity makes hasKey
        // true, so later update or delete calls can find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MotionInfoEntity entity) {
        // This tolerates a null entity and returns null, which is the same result as for an entity
        // that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(MotionInfoEntity entity) {
        // Unlike getKey, this dereferences the entity directly, so callers must pass a non-null
        // entity; a null id means the entity has no row yet.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base DAO that entities of this type may be updated.
        return true;
    }

}
