/*
 * Maps LevelCondEntity objects to the two-column LEVEL_COND_ENTITY table for the greenDAO base
 * class. level is the primary key, stored in _id, and condition is a plain integer. Both fields
 * are primitives, so every row is written with both values, and the key is chosen by the caller
 * rather than assigned by the database.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LevelCondEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LevelCondEntityDao extends AbstractDao<LevelCondEntity, Long> {

    public static final String TABLENAME = "LEVEL_COND_ENTITY";

    /**
     * Properties of entity LevelCondEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * level is both the entity's key and the _id column: ordinal 0 gives bind index 1 and
         * cursor column offset + 0.
         */
        public final static Property Level = new Property(0, long.class, "level", true, "_id");
        public final static Property Condition = new Property(1, int.class, "condition", false, "CONDITION");
    }


    public LevelCondEntityDao(DaoConfig config) {
        super(config);
    }

    public LevelCondEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id has no AUTOINCREMENT and is NOT NULL, so each level value can appear in at most one
        // row.
        db.execSQL("CREATE TABLE " + constraint + "\"LEVEL_COND_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: level
                "\"CONDITION\" INTEGER NOT NULL );"); // 1: condition
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEVEL_COND_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LevelCondEntity entity) {
        stmt.clearBindings();
        // The key is always bound, so an insert stores exactly the caller's level.
        stmt.bindLong(1, entity.getLevel());
        stmt.bindLong(2, entity.getCondition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LevelCondEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getLevel());
        stmt.bindLong(2, entity.getCondition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no isNull check because the NOT NULL _id column always holds a value.
        return cursor.getLong(offset + 0);
    }

    @Override
    public LevelCondEntity readEntity(Cursor cursor, int offset) {
        LevelCondEntity entity = new LevelCondEntity(
                cursor.getLong(offset + 0), // level
                cursor.getInt(offset + 1) // condition
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LevelCondEntity entity, int offset) {
        entity.setLevel(cursor.getLong(offset + 0));
        entity.setCondition(cursor.getInt(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(LevelCondEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY the returned rowid equals the bound level, so inserting level
        // 3 yields rowId 3 and this setter leaves the key as it was.
        entity.setLevel(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LevelCondEntity entity) {
        if (entity != null) {
            return entity.getLevel();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LevelCondEntity entity) {
        // Always throws. The primitive level can never be null, so key presence is not tracked for
        // this entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
