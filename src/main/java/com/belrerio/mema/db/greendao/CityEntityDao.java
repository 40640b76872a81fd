/*
 * Maps CityEntity objects to the CITY_ENTITY table: a province id plus nullable city name, FIRST
 * and ADCODE text columns under an auto-increment _id. The greenDAO AbstractDao base calls
 * bindValues when writing, readKey and readEntity when reading, and updateKeyAfterInsert after an
 * insert, to move data between entities and rows. Every method relies on the same column order, in
 * which ordinal n is read at cursor offset+n and bound at parameter n+1.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.CityEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CityEntityDao extends AbstractDao<CityEntity, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CITY_ENTITY";

    /**
     * Ordinals 0 to 4 set the column order. Adcode, for instance, is ordinal 4, read at offset+4
     * and bound at index 5.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProvinceId = new Property(1, long.class, "provinceId", false, "PROVINCE_ID");
        public final static Property CityName = new Property(2, String.class, "cityName", false, "CITY_NAME");
        public final static Property First = new Property(3, String.class, "first", false, "FIRST");
        public final static Property Adcode = new Property(4, String.class, "adcode", false, "ADCODE");
    }

    public CityEntityDao(DaoConfig config) {
        super(config);
    }

    public CityEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Only provinceId is NOT NULL, and the three String columns accept NULL. Passing ifNotExists
     * as true makes the call harmless when the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CITY_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROVINCE_ID\" INTEGER NOT NULL ," + // 1: provinceId
                "\"CITY_NAME\" TEXT," + // 2: cityName
                "\"FIRST\" TEXT," + // 3: first
                "\"ADCODE\" TEXT);"); // 4: adcode
    }

    /**
     * Passing ifExists as true keeps the call from failing when the table is missing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CityEntity entity) {
        // Needed because the id and the strings may be skipped below; a cleared parameter becomes
        // NULL instead of repeating the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // With a null id, SQLite assigns the next AUTOINCREMENT value on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProvinceId());

        // A null city name, first or adcode is left unbound and stored as NULL.
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(3, cityName);
        }

        String first = entity.getFirst();
        if (first != null) {
            stmt.bindString(4, first);
        }

        String adcode = entity.getAdcode();
        if (adcode != null) {
            stmt.bindString(5, adcode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CityEntity entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
        // same indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProvinceId());

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(3, cityName);
        }

        String first = entity.getFirst();
        if (first != null) {
            stmt.bindString(4, first);
        }

        String adcode = entity.getAdcode();
        if (adcode != null) {
            stmt.bindString(5, adcode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CityEntity readEntity(Cursor cursor, int offset) {
        // Positional arguments follow the column order 0 to 4, so the CityEntity constructor must
        // take them in that order. A NULL in any of the text columns arrives as null.
        CityEntity entity = new CityEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CityEntity entity, int offset) {
        // Refreshes an existing object in place from the row at the given offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProvinceId(cursor.getLong(offset + 1));
        entity.setCityName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirst(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdcode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(CityEntity entity, long rowId) {
        // Records the row id SQLite assigned, so that later saves treat the entity as existing.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CityEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CityEntity entity) {
        // Reports whether the entity has been inserted or loaded, judged by a non-null id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
