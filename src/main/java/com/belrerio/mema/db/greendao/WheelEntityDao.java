/*
 * Maps WheelEntity objects to rows of the WHEEL_ENTITY table for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, updates and loads rows. Several things must stay in step: the
 * Property ordinals 0 to 2, the column order in createTable, the bind indexes 1 to 3 and the
 * cursor offsets +0 to +2. Changing one without the others reads or writes the wrong column. A
 * null id lets SQLite assign the key on insert, and updateKeyAfterInsert copies it back into the
 * entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.WheelEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WheelEntityDao extends AbstractDao<WheelEntity, Long> {

    public static final String TABLENAME = "WHEEL_ENTITY";

    public static class Properties {
        /**
         * The key is a boxed Long mapped to _id, so an entity not yet inserted can have no key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Norm = new Property(1, String.class, "norm", false, "NORM");
        /**
         * int.class makes wheelValue a primitive, matching the NOT NULL column, which is why the
         * read methods never check it for null.
         */
        public final static Property WheelValue = new Property(2, int.class, "wheelValue", false, "WHEEL_VALUE");
    }

    public WheelEntityDao(DaoConfig config) {
        super(config);
    }

    public WheelEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement gains IF NOT EXISTS, so running it on a database that
     * already has the table does nothing instead of failing.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WHEEL_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NORM\" TEXT," + // 1: norm
                "\"WHEEL_VALUE\" INTEGER NOT NULL );"); // 2: wheelValue
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WHEEL_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WheelEntity entity) {
        // The statement is reused between entities, and a null id or norm is simply left unbound;
        // clearing first makes such a slot NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String norm = entity.getNorm();
        if (norm != null) {
            stmt.bindString(2, norm);
        }
        // Always bound, as the column is NOT NULL.
        stmt.bindLong(3, entity.getWheelValue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WheelEntity entity) {
        // Same binding as the DatabaseStatement variant above, for a raw SQLiteStatement; any
        // change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String norm = entity.getNorm();
        if (norm != null) {
            stmt.bindString(2, norm);
        }
        stmt.bindLong(3, entity.getWheelValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; the key sits in its first
        // column, and a NULL there means no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WheelEntity readEntity(Cursor cursor, int offset) {
        // For a plain query offset is 0, giving columns 0, 1 and 2; a NULL id or norm becomes
        // null, while WHEEL_VALUE is read straight as an int.
        WheelEntity entity = new WheelEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WheelEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNorm(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWheelValue(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(WheelEntity entity, long rowId) {
        // rowId is the row id SQLite gave the insert; with an INTEGER PRIMARY KEY that is the _id
        // value, so the entity now carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WheelEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WheelEntity entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
