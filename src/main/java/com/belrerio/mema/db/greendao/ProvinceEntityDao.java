/*
 * Stores ProvinceEntity objects in the PROVINCE_ENTITY table for greenDAO's AbstractDao.
 * bindValues writes the id and three text fields into statement parameters 1 to 4, and readEntity
 * reads them back from cursor columns offset to offset+3. Every field is a reference type, so each
 * value is bound only when it is non-null and read back with an isNull check.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.ProvinceEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ProvinceEntityDao extends AbstractDao<ProvinceEntity, Long> {

    public static final String TABLENAME = "PROVINCE_ENTITY";

    /**
     * Query descriptors whose ordinals 0 to 3 match both the table's column order and the cursor
     * offsets; the bind index is always the ordinal plus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProvName = new Property(1, String.class, "provName", false, "PROV_NAME");
        public final static Property First = new Property(2, String.class, "first", false, "FIRST");
        public final static Property Adcode = new Property(3, String.class, "adcode", false, "ADCODE");
    }

    public ProvinceEntityDao(DaoConfig config) {
        super(config);
    }

    public ProvinceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No text column has a NOT NULL constraint, so a province row may store NULL for its name,
        // first or adcode value.
        db.execSQL("CREATE TABLE " + constraint + "\"PROVINCE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROV_NAME\" TEXT," + // 1: provName
                "\"FIRST\" TEXT," + // 2: first
                "\"ADCODE\" TEXT);"); // 3: adcode
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROVINCE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProvinceEntity entity) {
        // Clearing removes values left from the previous use of this statement, so every field
        // skipped below is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String provName = entity.getProvName();
        // A null provName leaves parameter 2 unbound, and after clearBindings an unbound parameter
        // is written as NULL, so null survives a save and load.
        if (provName != null) {
            stmt.bindString(2, provName);
        }

        String first = entity.getFirst();
        if (first != null) {
            stmt.bindString(3, first);
        }

        String adcode = entity.getAdcode();
        if (adcode != null) {
            stmt.bindString(4, adcode);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement. Both must bind the
     * same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProvinceEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String provName = entity.getProvName();
        if (provName != null) {
            stmt.bindString(2, provName);
        }

        String first = entity.getFirst();
        if (first != null) {
            stmt.bindString(3, first);
        }

        String adcode = entity.getAdcode();
        if (adcode != null) {
            stmt.bindString(4, adcode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProvinceEntity readEntity(Cursor cursor, int offset) {
        // Each column is read with an isNull check first, because getString on a NULL column would
        // not reliably give the null that was saved.
        ProvinceEntity entity = new ProvinceEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProvinceEntity entity, int offset) {
        // Overwrites all four fields of an existing instance from the cursor row at the same
        // offsets that the constructor path uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProvName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirst(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdcode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ProvinceEntity entity, long rowId) {
        // Copies the new SQLite rowid into the entity; for this INTEGER PRIMARY KEY table that
        // rowid is the _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProvinceEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProvinceEntity entity) {
        // Returns false for an unsaved entity, whose id is still null; the entity itself must not
        // be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
