/*
 * Stores LocalDataEntity objects in the LOCAL_DATA_ENTITY table through greenDAO's AbstractDao,
 * one row per entity keyed by a Long _id. Eleven columns are kept in one fixed order across
 * Properties, createTable, both bindValues overloads and both readEntity methods, so any added or
 * moved column must change all of them together. Nullable wrapper fields (Integer, String, Double)
 * become SQL NULL when unset and come back as null, while the boolean flag is always stored as 1
 * or 0. Inserting an entity with no id lets SQLite pick one, which updateKeyAfterInsert copies
 * back.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LocalDataEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalDataEntityDao extends AbstractDao<LocalDataEntity, Long> {

    public static final String TABLENAME = "LOCAL_DATA_ENTITY";

    /**
     * Each Property's first argument is its position: the value at position n is read from cursor
     * column offset+n and bound at statement index n+1, so Lat, at position 9, is read at offset+9
     * and bound at 10.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExerciseSportMode = new Property(1, Integer.class, "exerciseSportMode", false, "EXERCISE_SPORT_MODE");
        public final static Property IsCloseGaoDeMap = new Property(2, boolean.class, "isCloseGaoDeMap", false, "IS_CLOSE_GAO_DE_MAP");
        public final static Property Banner = new Property(3, String.class, "banner", false, "BANNER");
        public final static Property E1_lan = new Property(4, String.class, "e1_lan", false, "E1_LAN");
        public final static Property Device_video = new Property(5, String.class, "device_video", false, "DEVICE_VIDEO");
        public final static Property AmapWebKey = new Property(6, String.class, "amapWebKey", false, "AMAP_WEB_KEY");
        public final static Property CountryCn = new Property(7, String.class, "countryCn", false, "COUNTRY_CN");
        public final static Property CountryEn = new Property(8, String.class, "countryEn", false, "COUNTRY_EN");
        public final static Property Lat = new Property(9, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(10, Double.class, "lng", false, "LNG");
    }

    public LocalDataEntityDao(DaoConfig config) {
        super(config);
    }

    public LocalDataEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true an existing table is kept and no error is raised;
        // IS_CLOSE_GAO_DE_MAP is the only NOT NULL column besides the key, matching its primitive
        // boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_DATA_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXERCISE_SPORT_MODE\" INTEGER," + // 1: exerciseSportMode
                "\"IS_CLOSE_GAO_DE_MAP\" INTEGER NOT NULL ," + // 2: isCloseGaoDeMap
                "\"BANNER\" TEXT," + // 3: banner
                "\"E1_LAN\" TEXT," + // 4: e1_lan
                "\"DEVICE_VIDEO\" TEXT," + // 5: device_video
                "\"AMAP_WEB_KEY\" TEXT," + // 6: amapWebKey
                "\"COUNTRY_CN\" TEXT," + // 7: countryCn
                "\"COUNTRY_EN\" TEXT," + // 8: countryEn
                "\"LAT\" REAL," + // 9: lat
                "\"LNG\" REAL);"); // 10: lng
    }

    /**
     * With ifExists false, dropping a table that is not there makes the statement fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_DATA_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalDataEntity entity) {
        // Resetting all parameters to NULL first is what stores NULL for each field skipped below;
        // without it a reused insert statement would carry the last entity's values into those
        // columns.
        stmt.clearBindings();

        // A null id leaves _id NULL, so SQLite assigns a new key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer exerciseSportMode = entity.getExerciseSportMode();
        if (exerciseSportMode != null) {
            stmt.bindLong(2, exerciseSportMode);
        }
        // The boolean is stored as 1L or 0L because SQLite has no boolean type.
        stmt.bindLong(3, entity.getIsCloseGaoDeMap() ? 1L : 0L);

        String banner = entity.getBanner();
        if (banner != null) {
            stmt.bindString(4, banner);
        }

        String e1_lan = entity.getE1_lan();
        if (e1_lan != null) {
            stmt.bindString(5, e1_lan);
        }

        String device_video = entity.getDevice_video();
        if (device_video != null) {
            stmt.bindString(6, device_video);
        }

        String amapWebKey = entity.getAmapWebKey();
        if (amapWebKey != null) {
            stmt.bindString(7, amapWebKey);
        }

        String countryCn = entity.getCountryCn();
        if (countryCn != null) {
            stmt.bindString(8, countryCn);
        }

        String countryEn = entity.getCountryEn();
        if (countryEn != null) {
            stmt.bindString(9, countryEn);
        }

        // Lat and lng are bound as doubles to the REAL columns; a null coordinate is left as NULL
        // rather than 0.
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(10, lat);
        }

        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(11, lng);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalDataEntity entity) {
        // Same bindings as the DatabaseStatement overload, but against Android's SQLiteStatement
        // directly; the two must stay identical in positions and null handling.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer exerciseSportMode = entity.getExerciseSportMode();
        if (exerciseSportMode != null) {
            stmt.bindLong(2, exerciseSportMode);
        }
        stmt.bindLong(3, entity.getIsCloseGaoDeMap() ? 1L : 0L);

        String banner = entity.getBanner();
        if (banner != null) {
            stmt.bindString(4, banner);
        }

        String e1_lan = entity.getE1_lan();
        if (e1_lan != null) {
            stmt.bindString(5, e1_lan);
        }

        String device_video = entity.getDevice_video();
        if (device_video != null) {
            stmt.bindString(6, device_video);
        }

        String amapWebKey = entity.getAmapWebKey();
        if (amapWebKey != null) {
            stmt.bindString(7, amapWebKey);
        }

        String countryCn = entity.getCountryCn();
        if (countryCn != null) {
            stmt.bindString(8, countryCn);
        }

        String countryEn = entity.getCountryEn();
        if (countryEn != null) {
            stmt.bindString(9, countryEn);
        }

        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(10, lat);
        }

        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(11, lng);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocalDataEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull before reading, so a NULL becomes a null
        // field rather than a number; the flag is true for any nonzero value, so 1 gives true and
        // 0 gives false.
        LocalDataEntity entity = new LocalDataEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
            cursor.getShort(offset + 2) != 0,
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalDataEntity entity, int offset) {
        // Refills an existing entity in place from the same column positions, so its fields change
        // but the object itself is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseSportMode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setIsCloseGaoDeMap(cursor.getShort(offset + 2) != 0);
        entity.setBanner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setE1_lan(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDevice_video(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAmapWebKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCountryCn(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCountryEn(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLat(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setLng(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocalDataEntity entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so it now has a key for later
        // updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalDataEntity entity) {
        // A null entity gives a null key instead of throwing, whereas hasKey below needs a
        // non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalDataEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
