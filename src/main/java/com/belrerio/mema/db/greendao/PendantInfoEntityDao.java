/*
 * Maps PendantInfoEntity objects to the two-column PENDANT_INFO_ENTITY table: a Long levelId
 * stored as the "_id" primary key, and a nullable URL string. It follows the same ordinal scheme
 * as the other DAOs. Ordinal N is cursor column offset+N and binding index N+1. When levelId is
 * null on insert, SQLite assigns a row id and updateKeyAfterInsert copies it back.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.PendantInfoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * levelId doubles as the row id, so two entities with the same levelId address the same row.
 */
public class PendantInfoEntityDao extends AbstractDao<PendantInfoEntity, Long> {

    public static final String TABLENAME = "PENDANT_INFO_ENTITY";

    /**
     * Properties of entity PendantInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make levelId the primary key, stored under the column name
         * "_id".
         */
        public final static Property LevelId = new Property(0, Long.class, "levelId", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
    }


    public PendantInfoEntityDao(DaoConfig config) {
        super(config);
    }

    public PendantInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both columns are nullable, so readEntity checks isNull for each of them.
        db.execSQL("CREATE TABLE " + constraint + "\"PENDANT_INFO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: levelId
                "\"URL\" TEXT);"); // 1: url
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PENDANT_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PendantInfoEntity entity) {
        // Clearing first keeps a null levelId or url from inheriting the previous entity's binding
        // on the reused statement.
        stmt.clearBindings();

        // An unbound (NULL) key lets SQLite choose the row id; a set levelId is used as the row id
        // as given.
        Long levelId = entity.getLevelId();
        if (levelId != null) {
            stmt.bindLong(1, levelId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PendantInfoEntity entity) {
        stmt.clearBindings();

        Long levelId = entity.getLevelId();
        if (levelId != null) {
            stmt.bindLong(1, levelId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PendantInfoEntity readEntity(Cursor cursor, int offset) {
        // With offset 3, levelId is read from column 3 and url from column 4.
        PendantInfoEntity entity = new PendantInfoEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // levelId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // url
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PendantInfoEntity entity, int offset) {
        // This overwrites both fields of an existing instance, including its key.
        entity.setLevelId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PendantInfoEntity entity, long rowId) {
        // After an insert, this writes the assigned row id into levelId, so hasKey becomes true.
        entity.setLevelId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PendantInfoEntity entity) {
        if (entity != null) {
            return entity.getLevelId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(PendantInfoEntity entity) {
        // The entity must not be null here; a null levelId means no row has been inserted for it
        // yet.
        return entity.getLevelId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base DAO that entities of this type may be updated.
        return true;
    }

}
