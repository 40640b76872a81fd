/*
 * Maps AreaEntity objects to and from rows of the AREA_ENTITY table for greenDAO's AbstractDao.
 * Four things follow one shared order: the column positions in Properties, the column order in
 * createTable, the parameter indexes in bindValues (position plus one) and the cursor offsets in
 * readEntity. They must therefore change together. A null id is left unbound on insert so SQLite
 * assigns one, and updateKeyAfterInsert then writes it back into the entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.AreaEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AreaEntityDao extends AbstractDao<AreaEntity, Long> {

    public static final String TABLENAME = "AREA_ENTITY";

    /**
     * The first constructor argument is the column ordinal, which readEntity uses as a cursor
     * offset and bindValues uses plus one as a parameter index. The boolean marks Id as the
     * primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CityId = new Property(1, long.class, "cityId", false, "CITY_ID");
        public final static Property CountyName = new Property(2, String.class, "countyName", false, "COUNTY_NAME");
        public final static Property First = new Property(3, String.class, "first", false, "FIRST");
        public final static Property Adcode = new Property(4, String.class, "adcode", false, "ADCODE");
    }

    public AreaEntityDao(DaoConfig config) {
        super(config);
    }

    public AreaEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, creation is a no-op on an existing table. CITY_ID is NOT NULL because
     * it maps to a primitive long that can never be null, while the text columns accept NULL for
     * null strings.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AREA_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CITY_ID\" INTEGER NOT NULL ," + // 1: cityId
                "\"COUNTY_NAME\" TEXT," + // 2: countyName
                "\"FIRST\" TEXT," + // 3: first
                "\"ADCODE\" TEXT);"); // 4: adcode
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREA_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings comes first because null fields are skipped rather than bound. On a reused
     * statement, a skipped parameter would otherwise keep the previous entity's value instead of
     * becoming NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AreaEntity entity) {
        stmt.clearBindings();

        // A null id stays unbound, so the INTEGER PRIMARY KEY AUTOINCREMENT column receives a new
        // row id from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCityId());

        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(3, countyName);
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

    /**
     * Binds exactly as the DatabaseStatement overload does, but for Android's SQLiteStatement;
     * both must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AreaEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCityId());

        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(3, countyName);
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

    /**
     * offset is where this entity's columns start in the cursor row, so the key is read at offset
     * + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from five consecutive columns. CITY_ID is read without a null check
     * because the schema forbids NULL there. With offset 3, for example, ADCODE is read from
     * column 7.
     */
    @Override
    public AreaEntity readEntity(Cursor cursor, int offset) {
        AreaEntity entity = new AreaEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, setting a field back to null
     * wherever its column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, AreaEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCityId(cursor.getLong(offset + 1));
        entity.setCountyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirst(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdcode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * Writes the row id that SQLite produced into the entity, so later calls that look up the
     * entity by key find it.
     */
    @Override
    protected final Long updateKeyAfterInsert(AreaEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity, whereas hasKey dereferences its argument and throws on null.
     */
    @Override
    public Long getKey(AreaEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AreaEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
