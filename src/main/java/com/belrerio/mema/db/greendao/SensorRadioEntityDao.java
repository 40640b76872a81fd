/*
 * Maps SensorRadioEntity objects to rows of the SENSOR_RADIO_ENTITY SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, updates, loads and refreshes.
 * createTable and dropTable manage the schema. bindValues copies an entity's fields into a
 * prepared statement, and readKey and the readEntity methods turn a cursor row back into a key or
 * an object. The column order in createTable, the Property ordinals and the bind and cursor
 * indices must agree: column n is read at cursor offset+n and bound as statement parameter n+1.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.SensorRadioEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SensorRadioEntityDao extends AbstractDao<SensorRadioEntity, Long> {

    public static final String TABLENAME = "SENSOR_RADIO_ENTITY";

    /**
     * Each ordinal equals the column's position in createTable, and the last argument is the
     * quoted column name that queries built from these constants use.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RadioName = new Property(1, String.class, "radioName", false, "RADIO_NAME");
    }

    public SensorRadioEntityDao(DaoConfig config) {
        super(config);
    }

    public SensorRadioEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SENSOR_RADIO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RADIO_NAME\" TEXT);"); // 1: radioName
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SENSOR_RADIO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SensorRadioEntity entity) {
        // The statement is reused across entities, so clearing first makes every skipped field
        // below go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so the AUTOINCREMENT primary key takes a new row id
        // from SQLite, which updateKeyAfterInsert then writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String radioName = entity.getRadioName();
        if (radioName != null) {
            stmt.bindString(2, radioName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SensorRadioEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String radioName = entity.getRadioName();
        if (radioName != null) {
            stmt.bindString(2, radioName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 3 the id is column 3
        // and radioName column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SensorRadioEntity readEntity(Cursor cursor, int offset) {
        SensorRadioEntity entity = new SensorRadioEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SensorRadioEntity entity, int offset) {
        // Refills an existing instance instead of building one; NULL columns overwrite the fields
        // with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRadioName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SensorRadioEntity entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it lets later update and delete calls
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SensorRadioEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SensorRadioEntity entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
