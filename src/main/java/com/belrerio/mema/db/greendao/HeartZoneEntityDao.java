/*
 * Maps HeartZoneEntity objects to the HEART_ZONE_ENTITY table for greenDAO. Each row holds a row
 * id, a user id and fourteen int settings, among them two groups of five zone values. Every column
 * except the key is stored NOT NULL, so the bind and read methods handle null only for the id. The
 * order id, userId, select, maxValue, reserveValue, reserveMaxValue, then the five max zone
 * values, then the five reserve zone values fixes four things: the Properties ordinals 0 to 15,
 * the createTable column list, the bind indexes 1 to 16 and the cursor offsets. All four must
 * change together.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.HeartZoneEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HeartZoneEntityDao extends AbstractDao<HeartZoneEntity, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "HEART_ZONE_ENTITY";

    /**
     * Ordinals run from 0 to 15, and each bind index is the ordinal plus one. For example,
     * ReserveZoneValue5 has ordinal 15 and binds at 16.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        /**
         * createTable quotes every column name, which is what lets the SQL keyword SELECT serve as
         * this column's name. Any hand-written SQL that uses this column must quote it as well.
         */
        public final static Property Select = new Property(2, int.class, "select", false, "SELECT");
        public final static Property MaxValue = new Property(3, int.class, "maxValue", false, "MAX_VALUE");
        public final static Property ReserveValue = new Property(4, int.class, "reserveValue", false, "RESERVE_VALUE");
        public final static Property ReserveMaxValue = new Property(5, int.class, "reserveMaxValue", false, "RESERVE_MAX_VALUE");
        public final static Property MaxZoneValue1 = new Property(6, int.class, "maxZoneValue1", false, "MAX_ZONE_VALUE1");
        public final static Property MaxZoneValue2 = new Property(7, int.class, "maxZoneValue2", false, "MAX_ZONE_VALUE2");
        public final static Property MaxZoneValue3 = new Property(8, int.class, "maxZoneValue3", false, "MAX_ZONE_VALUE3");
        public final static Property MaxZoneValue4 = new Property(9, int.class, "maxZoneValue4", false, "MAX_ZONE_VALUE4");
        public final static Property MaxZoneValue5 = new Property(10, int.class, "maxZoneValue5", false, "MAX_ZONE_VALUE5");
        public final static Property ReserveZoneValue1 = new Property(11, int.class, "reserveZoneValue1", false, "RESERVE_ZONE_VALUE1");
        public final static Property ReserveZoneValue2 = new Property(12, int.class, "reserveZoneValue2", false, "RESERVE_ZONE_VALUE2");
        public final static Property ReserveZoneValue3 = new Property(13, int.class, "reserveZoneValue3", false, "RESERVE_ZONE_VALUE3");
        public final static Property ReserveZoneValue4 = new Property(14, int.class, "reserveZoneValue4", false, "RESERVE_ZONE_VALUE4");
        public final static Property ReserveZoneValue5 = new Property(15, int.class, "reserveZoneValue5", false, "RESERVE_ZONE_VALUE5");
    }

    public HeartZoneEntityDao(DaoConfig config) {
        super(config);
    }

    public HeartZoneEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false the statement fails when the table already exists. All fifteen
     * non-key columns are NOT NULL INTEGER.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_ZONE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"SELECT\" INTEGER NOT NULL ," + // 2: select
                "\"MAX_VALUE\" INTEGER NOT NULL ," + // 3: maxValue
                "\"RESERVE_VALUE\" INTEGER NOT NULL ," + // 4: reserveValue
                "\"RESERVE_MAX_VALUE\" INTEGER NOT NULL ," + // 5: reserveMaxValue
                "\"MAX_ZONE_VALUE1\" INTEGER NOT NULL ," + // 6: maxZoneValue1
                "\"MAX_ZONE_VALUE2\" INTEGER NOT NULL ," + // 7: maxZoneValue2
                "\"MAX_ZONE_VALUE3\" INTEGER NOT NULL ," + // 8: maxZoneValue3
                "\"MAX_ZONE_VALUE4\" INTEGER NOT NULL ," + // 9: maxZoneValue4
                "\"MAX_ZONE_VALUE5\" INTEGER NOT NULL ," + // 10: maxZoneValue5
                "\"RESERVE_ZONE_VALUE1\" INTEGER NOT NULL ," + // 11: reserveZoneValue1
                "\"RESERVE_ZONE_VALUE2\" INTEGER NOT NULL ," + // 12: reserveZoneValue2
                "\"RESERVE_ZONE_VALUE3\" INTEGER NOT NULL ," + // 13: reserveZoneValue3
                "\"RESERVE_ZONE_VALUE4\" INTEGER NOT NULL ," + // 14: reserveZoneValue4
                "\"RESERVE_ZONE_VALUE5\" INTEGER NOT NULL );"); // 15: reserveZoneValue5
    }

    /**
     * With ifExists false, dropping a missing table raises an SQLite error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_ZONE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HeartZoneEntity entity) {
        // A cached statement may be reused across entities. Clearing it first means an entity with
        // a null id does not inherit the previous entity's key.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound and is inserted as NULL, so the AUTOINCREMENT key picks the next
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The remaining values are primitives and are bound unconditionally. Their property types
        // are int, except userId, which is long, and bindLong receives each value widened to long.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSelect());
        stmt.bindLong(4, entity.getMaxValue());
        stmt.bindLong(5, entity.getReserveValue());
        stmt.bindLong(6, entity.getReserveMaxValue());
        // The max zone values take bind indexes 7 to 11, and the reserve zone values take 12 to 16
        // below.
        stmt.bindLong(7, entity.getMaxZoneValue1());
        stmt.bindLong(8, entity.getMaxZoneValue2());
        stmt.bindLong(9, entity.getMaxZoneValue3());
        stmt.bindLong(10, entity.getMaxZoneValue4());
        stmt.bindLong(11, entity.getMaxZoneValue5());
        stmt.bindLong(12, entity.getReserveZoneValue1());
        stmt.bindLong(13, entity.getReserveZoneValue2());
        stmt.bindLong(14, entity.getReserveZoneValue3());
        stmt.bindLong(15, entity.getReserveZoneValue4());
        stmt.bindLong(16, entity.getReserveZoneValue5());
    }

    /**
     * Repeats the DatabaseStatement overload for the Android statement type. Keep both overloads
     * identical so that either path writes the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HeartZoneEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSelect());
        stmt.bindLong(4, entity.getMaxValue());
        stmt.bindLong(5, entity.getReserveValue());
        stmt.bindLong(6, entity.getReserveMaxValue());
        stmt.bindLong(7, entity.getMaxZoneValue1());
        stmt.bindLong(8, entity.getMaxZoneValue2());
        stmt.bindLong(9, entity.getMaxZoneValue3());
        stmt.bindLong(10, entity.getMaxZoneValue4());
        stmt.bindLong(11, entity.getMaxZoneValue5());
        stmt.bindLong(12, entity.getReserveZoneValue1());
        stmt.bindLong(13, entity.getReserveZoneValue2());
        stmt.bindLong(14, entity.getReserveZoneValue3());
        stmt.bindLong(15, entity.getReserveZoneValue4());
        stmt.bindLong(16, entity.getReserveZoneValue5());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, which allows reading rows from
        // joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HeartZoneEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. With offset k, the max zone values come from
        // k+6 to k+10 and the reserve zone values from k+11 to k+15. Only the id is null-checked,
        // because the NOT NULL constraints keep the other columns from holding NULL.
        HeartZoneEntity entity = new HeartZoneEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getInt(offset + 5),
            cursor.getInt(offset + 6),
            cursor.getInt(offset + 7),
            cursor.getInt(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getInt(offset + 10),
            cursor.getInt(offset + 11),
            cursor.getInt(offset + 12),
            cursor.getInt(offset + 13),
            cursor.getInt(offset + 14),
            cursor.getInt(offset + 15)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HeartZoneEntity entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same offsets as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSelect(cursor.getInt(offset + 2));
        entity.setMaxValue(cursor.getInt(offset + 3));
        entity.setReserveValue(cursor.getInt(offset + 4));
        entity.setReserveMaxValue(cursor.getInt(offset + 5));
        entity.setMaxZoneValue1(cursor.getInt(offset + 6));
        entity.setMaxZoneValue2(cursor.getInt(offset + 7));
        entity.setMaxZoneValue3(cursor.getInt(offset + 8));
        entity.setMaxZoneValue4(cursor.getInt(offset + 9));
        entity.setMaxZoneValue5(cursor.getInt(offset + 10));
        entity.setReserveZoneValue1(cursor.getInt(offset + 11));
        entity.setReserveZoneValue2(cursor.getInt(offset + 12));
        entity.setReserveZoneValue3(cursor.getInt(offset + 13));
        entity.setReserveZoneValue4(cursor.getInt(offset + 14));
        entity.setReserveZoneValue5(cursor.getInt(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(HeartZoneEntity entity, long rowId) {
        // Called after an insert with the row id that SQLite assigned, so the in-memory entity now
        // carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HeartZoneEntity entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HeartZoneEntity entity) {
        // Dereferences the entity, so a non-null argument is required here, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true marks the entity as updateable, matching the setter calls in updateKeyAfterInsert
        // and the refreshing readEntity.
        return true;
    }

}
