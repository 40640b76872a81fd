/*
 * Maps UserInfoEntity objects to rows of one SQLite table through greenDAO's AbstractDao. Rows are
 * keyed by a nullable Long id stored in the _id column. Properties fixes each field's ordinal and
 * column name, and createTable lays out the columns in that same order. The two bindValues
 * overloads write a field to statement parameter ordinal+1, and both readEntity overloads read it
 * back from cursor column offset+ordinal. Because all of these work by position rather than by
 * name, adding, removing or reordering a field means changing Properties, createTable, both
 * bindValues and both readEntity methods together. After an insert, updateKeyAfterInsert copies
 * the new row id into the entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.UserInfoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO_ENTITY".
*/
public class UserInfoEntityDao extends AbstractDao<UserInfoEntity, Long> {

    /**
     * The same name appears as a literal in createTable and dropTable, and those SQL strings do
     * not use this constant, so a rename has to be made in all three places.
     */
    public static final String TABLENAME = "USER_INFO_ENTITY";

    /**
     * Properties of entity UserInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is ordinal 0 and the only property whose primary-key flag is true. Its column is
         * named _id rather than ID, and readKey, getKey and hasKey all work through it. The
         * constructor arguments are ordinal, Java type, field name, primary-key flag and column
         * name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals run from 0 to 50 without gaps. Ordinal n is column n in createTable, parameter
         * n+1 in bindValues and cursor column offset+n when reading. A new property therefore
         * needs the next ordinal and matching entries in each of those places.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Session = new Property(2, String.class, "session", false, "SESSION");
        public final static Property UserCode = new Property(3, int.class, "userCode", false, "USER_CODE");
        public final static Property RegType = new Property(4, int.class, "regType", false, "REG_TYPE");
        public final static Property Nickname = new Property(5, String.class, "nickname", false, "NICKNAME");
        public final static Property HeadUrl = new Property(6, String.class, "headUrl", false, "HEAD_URL");
        public final static Property Gender = new Property(7, int.class, "gender", false, "GENDER");
        public final static Property Height = new Property(8, int.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(9, int.class, "weight", false, "WEIGHT");
        public final static Property Birthday = new Property(10, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Mail = new Property(11, String.class, "mail", false, "MAIL");
        public final static Property Phone = new Property(12, String.class, "phone", false, "PHONE");
        public final static Property Unit = new Property(13, int.class, "unit", false, "UNIT");
        public final static Property Country = new Property(14, String.class, "country", false, "COUNTRY");
        public final static Property CountryId = new Property(15, int.class, "countryId", false, "COUNTRY_ID");
        public final static Property NationalFlag = new Property(16, String.class, "nationalFlag", false, "NATIONAL_FLAG");
        public final static Property UnitTemperature = new Property(17, int.class, "unitTemperature", false, "UNIT_TEMPERATURE");
        public final static Property BackgroundUrl = new Property(18, String.class, "backgroundUrl", false, "BACKGROUND_URL");
        public final static Property FollowStatus = new Property(19, int.class, "followStatus", false, "FOLLOW_STATUS");
        public final static Property Followers = new Property(20, int.class, "followers", false, "FOLLOWERS");
        public final static Property Following = new Property(21, int.class, "following", false, "FOLLOWING");
        public final static Property Level = new Property(22, int.class, "level", false, "LEVEL");
        public final static Property LevelIntegral = new Property(23, int.class, "levelIntegral", false, "LEVEL_INTEGRAL");
        public final static Property PendantUrl = new Property(24, String.class, "pendantUrl", false, "PENDANT_URL");
        public final static Property ShopIntegral = new Property(25, int.class, "shopIntegral", false, "SHOP_INTEGRAL");
        public final static Property CurMapStyle = new Property(26, String.class, "curMapStyle", false, "CUR_MAP_STYLE");
        public final static Property CurMapFace = new Property(27, int.class, "curMapFace", false, "CUR_MAP_FACE");
        public final static Property Sensor_type_group = new Property(28, String.class, "sensor_type_group", false, "SENSOR_TYPE_GROUP");
        public final static Property RouteMapStyle = new Property(29, int.class, "routeMapStyle", false, "ROUTE_MAP_STYLE");
        public final static Property RouteMapBoxStyle = new Property(30, int.class, "routeMapBoxStyle", false, "ROUTE_MAP_BOX_STYLE");
        public final static Property RouteMapFace = new Property(31, int.class, "routeMapFace", false, "ROUTE_MAP_FACE");
        public final static Property StartRideDate = new Property(32, String.class, "startRideDate", false, "START_RIDE_DATE");
        public final static Property PrivacyState = new Property(33, int.class, "privacyState", false, "PRIVACY_STATE");
        public final static Property PrivacyType = new Property(34, int.class, "privacyType", false, "PRIVACY_TYPE");
        public final static Property NationalName = new Property(35, String.class, "nationalName", false, "NATIONAL_NAME");
        public final static Property MedalUrl = new Property(36, String.class, "medalUrl", false, "MEDAL_URL");
        /**
         * This field is declared long, so it is bound with bindLong and read with getLong, which
         * keeps values beyond the int range intact.
         */
        public final static Property CreateDate = new Property(37, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ChartType = new Property(38, int.class, "chartType", false, "CHART_TYPE");
        public final static Property PosState = new Property(39, int.class, "posState", false, "POS_STATE");
        public final static Property CertifiUrl = new Property(40, String.class, "certifiUrl", false, "CERTIFI_URL");
        public final static Property RecordLineType = new Property(41, int.class, "recordLineType", false, "RECORD_LINE_TYPE");
        /**
         * The field is declared boolean but stored in an INTEGER column holding 1 or 0. bindValues
         * does the conversion, and readEntity treats any non-zero value as true.
         */
        public final static Property HasBandEBikeDev = new Property(42, boolean.class, "hasBandEBikeDev", false, "HAS_BAND_EBIKE_DEV");
        public final static Property HasBandNavDev = new Property(43, boolean.class, "hasBandNavDev", false, "HAS_BAND_NAV_DEV");
        public final static Property GiveSum = new Property(44, int.class, "giveSum", false, "GIVE_SUM");
        /**
         * This is a boxed Integer rather than an int, so unlike most numeric fields it may be
         * null. Its column has no NOT NULL clause, bindValues leaves it unbound when null, and
         * readEntity checks isNull before reading. CityId and CountyId follow the same pattern.
         */
        public final static Property ProvinceId = new Property(45, Integer.class, "provinceId", false, "PROVINCE_ID");
        public final static Property ProvinceName = new Property(46, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property CityId = new Property(47, Integer.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(48, String.class, "cityName", false, "CITY_NAME");
        public final static Property CountyId = new Property(49, Integer.class, "countyId", false, "COUNTY_ID");
        /**
         * This is the highest ordinal, 50, which makes it the last column in createTable and
         * parameter 51 in bindValues.
         */
        public final static Property CountyName = new Property(50, String.class, "countyName", false, "COUNTY_NAME");
    }


    /**
     * This constructor is used when no DaoSession is supplied.
     */
    public UserInfoEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This constructor also hands the session to AbstractDao along with the config.
     */
    public UserInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which does
        // nothing when the table already exists. With false, SQLite reports an error instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, while String and boxed Integer/Long fields stay
        // nullable, matching which values bindValues may leave unbound. _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so inserting it as NULL makes SQLite pick a new id that is not reused
        // from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"SESSION\" TEXT," + // 2: session
                "\"USER_CODE\" INTEGER NOT NULL ," + // 3: userCode
                "\"REG_TYPE\" INTEGER NOT NULL ," + // 4: regType
                "\"NICKNAME\" TEXT," + // 5: nickname
                "\"HEAD_URL\" TEXT," + // 6: headUrl
                "\"GENDER\" INTEGER NOT NULL ," + // 7: gender
                "\"HEIGHT\" INTEGER NOT NULL ," + // 8: height
                "\"WEIGHT\" INTEGER NOT NULL ," + // 9: weight
                "\"BIRTHDAY\" TEXT," + // 10: birthday
                "\"MAIL\" TEXT," + // 11: mail
                "\"PHONE\" TEXT," + // 12: phone
                "\"UNIT\" INTEGER NOT NULL ," + // 13: unit
                "\"COUNTRY\" TEXT," + // 14: country
                "\"COUNTRY_ID\" INTEGER NOT NULL ," + // 15: countryId
                "\"NATIONAL_FLAG\" TEXT," + // 16: nationalFlag
                "\"UNIT_TEMPERATURE\" INTEGER NOT NULL ," + // 17: unitTemperature
                "\"BACKGROUND_URL\" TEXT," + // 18: backgroundUrl
                "\"FOLLOW_STATUS\" INTEGER NOT NULL ," + // 19: followStatus
                "\"FOLLOWERS\" INTEGER NOT NULL ," + // 20: followers
                "\"FOLLOWING\" INTEGER NOT NULL ," + // 21: following
                "\"LEVEL\" INTEGER NOT NULL ," + // 22: level
                "\"LEVEL_INTEGRAL\" INTEGER NOT NULL ," + // 23: levelIntegral
                "\"PENDANT_URL\" TEXT," + // 24: pendantUrl
                "\"SHOP_INTEGRAL\" INTEGER NOT NULL ," + // 25: shopIntegral
                "\"CUR_MAP_STYLE\" TEXT," + // 26: curMapStyle
                "\"CUR_MAP_FACE\" INTEGER NOT NULL ," + // 27: curMapFace
                "\"SENSOR_TYPE_GROUP\" TEXT," + // 28: sensor_type_group
                "\"ROUTE_MAP_STYLE\" INTEGER NOT NULL ," + // 29: routeMapStyle
                "\"ROUTE_MAP_BOX_STYLE\" INTEGER NOT NULL ," + // 30: routeMapBoxStyle
                "\"ROUTE_MAP_FACE\" INTEGER NOT NULL ," + // 31: routeMapFace
                "\"START_RIDE_DATE\" TEXT," + // 32: startRideDate
                "\"PRIVACY_STATE\" INTEGER NOT NULL ," + // 33: privacyState
                "\"PRIVACY_TYPE\" INTEGER NOT NULL ," + // 34: privacyType
                "\"NATIONAL_NAME\" TEXT," + // 35: nationalName
                "\"MEDAL_URL\" TEXT," + // 36: medalUrl
                "\"CREATE_DATE\" INTEGER NOT NULL ," + // 37: createDate
                "\"CHART_TYPE\" INTEGER NOT NULL ," + // 38: chartType
                "\"POS_STATE\" INTEGER NOT NULL ," + // 39: posState
                "\"CERTIFI_URL\" TEXT," + // 40: certifiUrl
                "\"RECORD_LINE_TYPE\" INTEGER NOT NULL ," + // 41: recordLineType
                "\"HAS_BAND_EBIKE_DEV\" INTEGER NOT NULL ," + // 42: hasBandEBikeDev
                "\"HAS_BAND_NAV_DEV\" INTEGER NOT NULL ," + // 43: hasBandNavDev
                "\"GIVE_SUM\" INTEGER NOT NULL ," + // 44: giveSum
                "\"PROVINCE_ID\" INTEGER," + // 45: provinceId
                "\"PROVINCE_NAME\" TEXT," + // 46: provinceName
                "\"CITY_ID\" INTEGER," + // 47: cityId
                "\"CITY_NAME\" TEXT," + // 48: cityName
                "\"COUNTY_ID\" INTEGER," + // 49: countyId
                "\"COUNTY_NAME\" TEXT);"); // 50: countyName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // being ignored. The table name is quoted exactly as in createTable.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement whose parameters follow column order; AbstractDao uses it for its
     * insert and update statements. Parameter indexes are 1-based, so field ordinal n goes to
     * index n+1. For example, userId (ordinal 1) is bound at index 2, and countyName (ordinal 50)
     * at index 51.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoEntity entity) {
        // The statement is reused across entities, and a null field is simply skipped below.
        // Without this reset, a skipped field would keep the value bound for the previous entity
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, which means NULL, and on insert this lets SQLite
        // assign the key through AUTOINCREMENT. A non-null id is written exactly as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound, so a default of 0 is stored as 0 rather than NULL.
        // int values widen to long for bindLong.
        stmt.bindLong(2, entity.getUserId());
 
        // Every String field follows the same rule: it is bound when non-null, and otherwise left
        // as NULL by the clearBindings call above.
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(3, session);
        }
        stmt.bindLong(4, entity.getUserCode());
        stmt.bindLong(5, entity.getRegType());
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(6, nickname);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(7, headUrl);
        }
        stmt.bindLong(8, entity.getGender());
        stmt.bindLong(9, entity.getHeight());
        stmt.bindLong(10, entity.getWeight());
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(12, mail);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(13, phone);
        }
        stmt.bindLong(14, entity.getUnit());
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(15, country);
        }
        stmt.bindLong(16, entity.getCountryId());
 
        String nationalFlag = entity.getNationalFlag();
        if (nationalFlag != null) {
            stmt.bindString(17, nationalFlag);
        }
        stmt.bindLong(18, entity.getUnitTemperature());
 
        String backgroundUrl = entity.getBackgroundUrl();
        if (backgroundUrl != null) {
            stmt.bindString(19, backgroundUrl);
        }
        // followStatus through levelIntegral are consecutive NOT NULL int columns, bound at
        // indexes 20 to 24 for ordinals 19 to 23.
        stmt.bindLong(20, entity.getFollowStatus());
        stmt.bindLong(21, entity.getFollowers());
        stmt.bindLong(22, entity.getFollowing());
        stmt.bindLong(23, entity.getLevel());
        stmt.bindLong(24, entity.getLevelIntegral());
 
        String pendantUrl = entity.getPendantUrl();
        if (pendantUrl != null) {
            stmt.bindString(25, pendantUrl);
        }
        stmt.bindLong(26, entity.getShopIntegral());
 
        String curMapStyle = entity.getCurMapStyle();
        if (curMapStyle != null) {
            stmt.bindString(27, curMapStyle);
        }
        stmt.bindLong(28, entity.getCurMapFace());
 
        String sensor_type_group = entity.getSensor_type_group();
        if (sensor_type_group != null) {
            stmt.bindString(29, sensor_type_group);
        }
        stmt.bindLong(30, entity.getRouteMapStyle());
        stmt.bindLong(31, entity.getRouteMapBoxStyle());
        stmt.bindLong(32, entity.getRouteMapFace());
 
        String startRideDate = entity.getStartRideDate();
        if (startRideDate != null) {
            stmt.bindString(33, startRideDate);
        }
        stmt.bindLong(34, entity.getPrivacyState());
        stmt.bindLong(35, entity.getPrivacyType());
 
        String nationalName = entity.getNationalName();
        if (nationalName != null) {
            stmt.bindString(36, nationalName);
        }
 
        String medalUrl = entity.getMedalUrl();
        if (medalUrl != null) {
            stmt.bindString(37, medalUrl);
        }
        // createDate is a long and is bound at index 38 for ordinal 37 with no narrowing.
        stmt.bindLong(38, entity.getCreateDate());
        stmt.bindLong(39, entity.getChartType());
        stmt.bindLong(40, entity.getPosState());
 
        String certifiUrl = entity.getCertifiUrl();
        if (certifiUrl != null) {
            stmt.bindString(41, certifiUrl);
        }
        stmt.bindLong(42, entity.getRecordLineType());
        // SQLite has no boolean type, so booleans become 1 or 0 here. readEntity turns them back
        // with a non-zero test.
        stmt.bindLong(43, entity.getHasBandEBikeDev() ? 1L: 0L);
        stmt.bindLong(44, entity.getHasBandNavDev() ? 1L: 0L);
        stmt.bindLong(45, entity.getGiveSum());
 
        // The boxed Integer is unboxed into bindLong only after the null check, so a null
        // provinceId becomes a NULL column rather than failing on unboxing.
        Integer provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(46, provinceId);
        }
 
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(47, provinceName);
        }
 
        Integer cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(48, cityId);
        }
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(49, cityName);
        }
 
        Integer countyId = entity.getCountyId();
        if (countyId != null) {
            stmt.bindLong(50, countyId);
        }
 
        // countyName, at index 51, is the last parameter, one for each of the 51 columns (ordinals
        // 0 to 50) in createTable.
        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(51, countyName);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement overload above, but for Android's
     * SQLiteStatement. The two overloads must stay identical so that an entity produces the same
     * row whichever statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoEntity entity) {
        // The reset is needed for the same reason as in the other overload: skipped null fields
        // must not keep values bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
 
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(3, session);
        }
        stmt.bindLong(4, entity.getUserCode());
        stmt.bindLong(5, entity.getRegType());
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(6, nickname);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(7, headUrl);
        }
        stmt.bindLong(8, entity.getGender());
        stmt.bindLong(9, entity.getHeight());
        stmt.bindLong(10, entity.getWeight());
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(12, mail);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(13, phone);
        }
        stmt.bindLong(14, entity.getUnit());
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(15, country);
        }
        stmt.bindLong(16, entity.getCountryId());
 
        String nationalFlag = entity.getNationalFlag();
        if (nationalFlag != null) {
            stmt.bindString(17, nationalFlag);
        }
        stmt.bindLong(18, entity.getUnitTemperature());
 
        String backgroundUrl = entity.getBackgroundUrl();
        if (backgroundUrl != null) {
            stmt.bindString(19, backgroundUrl);
        }
        stmt.bindLong(20, entity.getFollowStatus());
        stmt.bindLong(21, entity.getFollowers());
        stmt.bindLong(22, entity.getFollowing());
        stmt.bindLong(23, entity.getLevel());
        stmt.bindLong(24, entity.getLevelIntegral());
 
        String pendantUrl = entity.getPendantUrl();
        if (pendantUrl != null) {
            stmt.bindString(25, pendantUrl);
        }
        stmt.bindLong(26, entity.getShopIntegral());
 
        String curMapStyle = entity.getCurMapStyle();
        if (curMapStyle != null) {
            stmt.bindString(27, curMapStyle);
        }
        stmt.bindLong(28, entity.getCurMapFace());
 
        String sensor_type_group = entity.getSensor_type_group();
        if (sensor_type_group != null) {
            stmt.bindString(29, sensor_type_group);
        }
        stmt.bindLong(30, entity.getRouteMapStyle());
        stmt.bindLong(31, entity.getRouteMapBoxStyle());
        stmt.bindLong(32, entity.getRouteMapFace());
 
        String startRideDate = entity.getStartRideDate();
        if (startRideDate != null) {
            stmt.bindString(33, startRideDate);
        }
        stmt.bindLong(34, entity.getPrivacyState());
        stmt.bindLong(35, entity.getPrivacyType());
 
        String nationalName = entity.getNationalName();
        if (nationalName != null) {
            stmt.bindString(36, nationalName);
        }
 
        String medalUrl = entity.getMedalUrl();
        if (medalUrl != null) {
            stmt.bindString(37, medalUrl);
        }
        stmt.bindLong(38, entity.getCreateDate());
        stmt.bindLong(39, entity.getChartType());
        stmt.bindLong(40, entity.getPosState());
 
        String certifiUrl = entity.getCertifiUrl();
        if (certifiUrl != null) {
            stmt.bindString(41, certifiUrl);
        }
        stmt.bindLong(42, entity.getRecordLineType());
        // Uses the same 1/0 encoding as the other overload, so rows written through either path
        // read back identically.
        stmt.bindLong(43, entity.getHasBandEBikeDev() ? 1L: 0L);
        stmt.bindLong(44, entity.getHasBandNavDev() ? 1L: 0L);
        stmt.bindLong(45, entity.getGiveSum());
 
        Integer provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(46, provinceId);
        }
 
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(47, provinceName);
        }
 
        Integer cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(48, cityId);
        }
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(49, cityName);
        }
 
        Integer countyId = entity.getCountyId();
        if (countyId != null) {
            stmt.bindLong(50, countyId);
        }
 
        // This completes the 51 parameters. As with any nullable field, a null countyName is
        // stored as NULL because the binding was cleared first.
        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(51, countyName);
        }
    }

    /**
     * Reads only the key column. offset is the index of this entity's first column in the cursor,
     * so column offset+0 holds _id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first, so a missing key comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from one cursor row, reading column offset+n for property ordinal n.
     * offset is 0 for a plain query. When this entity's columns follow others in a joined row, for
     * example starting at column 10, id is read from column 10 and countyName from column 60.
     */
    @Override
    public UserInfoEntity readEntity(Cursor cursor, int offset) {
        // The arguments must appear in the order of the UserInfoEntity constructor's parameters,
        // which here matches ordinal order. Nullable columns are tested with isNull so that null
        // survives, while NOT NULL columns are read directly. The two booleans come from
        // getShort(...) != 0, so 1 gives true and 0 gives false.
        UserInfoEntity entity = new UserInfoEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // session
            cursor.getInt(offset + 3), // userCode
            cursor.getInt(offset + 4), // regType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headUrl
            cursor.getInt(offset + 7), // gender
            cursor.getInt(offset + 8), // height
            cursor.getInt(offset + 9), // weight
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // birthday
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mail
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // phone
            cursor.getInt(offset + 13), // unit
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // country
            cursor.getInt(offset + 15), // countryId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // nationalFlag
            cursor.getInt(offset + 17), // unitTemperature
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // backgroundUrl
            cursor.getInt(offset + 19), // followStatus
            cursor.getInt(offset + 20), // followers
            cursor.getInt(offset + 21), // following
            cursor.getInt(offset + 22), // level
            cursor.getInt(offset + 23), // levelIntegral
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // pendantUrl
            cursor.getInt(offset + 25), // shopIntegral
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // curMapStyle
            cursor.getInt(offset + 27), // curMapFace
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // sensor_type_group
            cursor.getInt(offset + 29), // routeMapStyle
            cursor.getInt(offset + 30), // routeMapBoxStyle
            cursor.getInt(offset + 31), // routeMapFace
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // startRideDate
            cursor.getInt(offset + 33), // privacyState
            cursor.getInt(offset + 34), // privacyType
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // nationalName
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // medalUrl
            cursor.getLong(offset + 37), // createDate
            cursor.getInt(offset + 38), // chartType
            cursor.getInt(offset + 39), // posState
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // certifiUrl
            cursor.getInt(offset + 41), // recordLineType
            cursor.getShort(offset + 42) != 0, // hasBandEBikeDev
            cursor.getShort(offset + 43) != 0, // hasBandNavDev
            cursor.getInt(offset + 44), // giveSum
            cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45), // provinceId
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // provinceName
            cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47), // cityId
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // cityName
            cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49), // countyId
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50) // countyName
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row, so the instance can be refreshed
     * in place. It uses the same column mapping as the constructor-based readEntity, and the two
     * methods must be changed together.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfoEntity entity, int offset) {
        // The id is set too, so after this call the entity carries the key of whatever row the
        // cursor is on.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSession(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserCode(cursor.getInt(offset + 3));
        entity.setRegType(cursor.getInt(offset + 4));
        entity.setNickname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGender(cursor.getInt(offset + 7));
        entity.setHeight(cursor.getInt(offset + 8));
        entity.setWeight(cursor.getInt(offset + 9));
        entity.setBirthday(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhone(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUnit(cursor.getInt(offset + 13));
        entity.setCountry(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCountryId(cursor.getInt(offset + 15));
        entity.setNationalFlag(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUnitTemperature(cursor.getInt(offset + 17));
        entity.setBackgroundUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFollowStatus(cursor.getInt(offset + 19));
        entity.setFollowers(cursor.getInt(offset + 20));
        entity.setFollowing(cursor.getInt(offset + 21));
        entity.setLevel(cursor.getInt(offset + 22));
        entity.setLevelIntegral(cursor.getInt(offset + 23));
        entity.setPendantUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setShopIntegral(cursor.getInt(offset + 25));
        entity.setCurMapStyle(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCurMapFace(cursor.getInt(offset + 27));
        entity.setSensor_type_group(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setRouteMapStyle(cursor.getInt(offset + 29));
        entity.setRouteMapBoxStyle(cursor.getInt(offset + 30));
        entity.setRouteMapFace(cursor.getInt(offset + 31));
        entity.setStartRideDate(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setPrivacyState(cursor.getInt(offset + 33));
        entity.setPrivacyType(cursor.getInt(offset + 34));
        entity.setNationalName(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setMedalUrl(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setCreateDate(cursor.getLong(offset + 37));
        entity.setChartType(cursor.getInt(offset + 38));
        entity.setPosState(cursor.getInt(offset + 39));
        entity.setCertifiUrl(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setRecordLineType(cursor.getInt(offset + 41));
        // Uses the same non-zero test as the other readEntity, keeping the boolean mapping
        // consistent between the two.
        entity.setHasBandEBikeDev(cursor.getShort(offset + 42) != 0);
        entity.setHasBandNavDev(cursor.getShort(offset + 43) != 0);
        entity.setGiveSum(cursor.getInt(offset + 44));
        // Boxed fields again keep null through isNull. An int read alone cannot represent null, so
        // the check is what separates an absent value from a real number.
        entity.setProvinceId(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
        entity.setProvinceName(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setCityId(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47));
        entity.setCityName(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setCountyId(cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49));
        entity.setCountyName(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
     }
    
    /**
     * Called after an insert with the row id that SQLite returned. Because _id is INTEGER PRIMARY
     * KEY, that row id is the key itself, so it is both stored on the entity and returned. For
     * example, if an insert with a null id is assigned 42 by SQLite, entity.getId() becomes 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserInfoEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Tolerates null: a null entity yields a null key instead of an exception.
     */
    @Override
    public Long getKey(UserInfoEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads entity directly, so the caller must pass a non-null entity. It
     * returns true only once an id has been set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(UserInfoEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets AbstractDao run update operations for this entity type, which locate
     * rows by id.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
