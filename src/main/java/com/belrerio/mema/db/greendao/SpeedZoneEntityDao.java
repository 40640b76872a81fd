/*
 * Maps SpeedZoneEntity objects, each a user id plus five integer zone values, to the
 * SPEED_ZONE_ENTITY table for greenDAO's AbstractDao. Writes go through bindValues and reads
 * through readKey and the two readEntity methods, while createTable and dropTable set up the
 * schema. Every column except the id is NOT NULL and held in a primitive, so only the id needs
 * null handling in either direction. Property ordinal n, cursor column offset+n and bind parameter
 * n+1 must stay aligned.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.SpeedZoneEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SpeedZoneEntityDao extends AbstractDao<SpeedZoneEntity, Long> {

    public static final String TABLENAME = "SPEED_ZONE_ENTITY";

    /**
     * Example of the alignment: ZoneValue3 has ordinal 4, so ZONE_VALUE3 is the fifth column, is
     * read at cursor offset+4 and is bound as parameter 5.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property ZoneValue1 = new Property(2, int.class, "zoneValue1", false, "ZONE_VALUE1");
        public final static Property ZoneValue2 = new Property(3, int.class, "zoneValue2", false, "ZONE_VALUE2");
        public final static Property ZoneValue3 = new Property(4, int.class, "zoneValue3", false, "ZONE_VALUE3");
        public final static Property ZoneValue4 = new Property(5, int.class, "zoneValue4", false, "ZONE_VALUE4");
        public final static Property ZoneValue5 = new Property(6, int.class, "zoneValue5", false, "ZONE_VALUE5");
    }

    public SpeedZoneEntityDao(DaoConfig config) {
        super(config);
    }

    public SpeedZoneEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement does nothing when the table already exists; with false
     * SQLite raises an error in that case.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPEED_ZONE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"ZONE_VALUE1\" INTEGER NOT NULL ," + // 2: zoneValue1
                "\"ZONE_VALUE2\" INTEGER NOT NULL ," + // 3: zoneValue2
                "\"ZONE_VALUE3\" INTEGER NOT NULL ," + // 4: zoneValue3
                "\"ZONE_VALUE4\" INTEGER NOT NULL ," + // 5: zoneValue4
                "\"ZONE_VALUE5\" INTEGER NOT NULL );"); // 6: zoneValue5
    }

    /**
     * With ifExists false, dropping a table that is absent makes SQLite raise an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPEED_ZONE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SpeedZoneEntity entity) {
        // Only the id can be skipped here. Without clearing, inserting an entity with a null id
        // right after one with id 7 would bind 7 again and collide on the primary key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters cannot return null, so these are always bound; the int zone values
        // widen to long for bindLong.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getZoneValue1());
        stmt.bindLong(4, entity.getZoneValue2());
        stmt.bindLong(5, entity.getZoneValue3());
        stmt.bindLong(6, entity.getZoneValue4());
        stmt.bindLong(7, entity.getZoneValue5());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SpeedZoneEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getZoneValue1());
        stmt.bindLong(4, entity.getZoneValue2());
        stmt.bindLong(5, entity.getZoneValue3());
        stmt.bindLong(6, entity.getZoneValue4());
        stmt.bindLong(7, entity.getZoneValue5());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SpeedZoneEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. Primitive columns are read without an isNull
        // check, and the NOT NULL constraints in createTable keep NULL out of them.
        SpeedZoneEntity entity = new SpeedZoneEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getInt(offset + 5),
            cursor.getInt(offset + 6)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SpeedZoneEntity entity, int offset) {
        // Overwrites every field of an existing instance from the row, which lets a cached entity
        // be refreshed without a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setZoneValue1(cursor.getInt(offset + 2));
        entity.setZoneValue2(cursor.getInt(offset + 3));
        entity.setZoneValue3(cursor.getInt(offset + 4));
        entity.setZoneValue4(cursor.getInt(offset + 5));
        entity.setZoneValue5(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(SpeedZoneEntity entity, long rowId) {
        // Puts the SQLite-assigned row id into the entity so it counts as keyed (hasKey true)
        // after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SpeedZoneEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SpeedZoneEntity entity) {
        // Dereferences the entity, so unlike getKey it throws on null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // The entity has setters, so updateKeyAfterInsert and the in-place readEntity can change
        // it after construction.
        return true;
    }

}
