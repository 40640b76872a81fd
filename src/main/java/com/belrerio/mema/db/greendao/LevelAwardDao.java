/*
 * Maps LevelAward objects to rows of the LEVEL_AWARD table and back, on top of greenDAO's
 * AbstractDao with a Long key. createTable defines four columns in one order. That order must
 * match the Properties ordinals, the bind positions in both bindValues overloads and the cursor
 * offsets in readEntity, so a column change has to be made in all of them together. On insert a
 * null key is left unbound so SQLite assigns one, and updateKeyAfterInsert then writes the new row
 * id back into the entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LevelAward;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LevelAwardDao extends AbstractDao<LevelAward, Long> {

    public static final String TABLENAME = "LEVEL_AWARD";

    /**
     * Ordinal n of each Property is read from cursor column offset+n and bound at statement index
     * n+1; only Id, stored in _id, is the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LevelId = new Property(1, int.class, "levelId", false, "LEVEL_ID");
        public final static Property AwardType = new Property(2, int.class, "awardType", false, "AWARD_TYPE");
        public final static Property AwardUrl = new Property(3, String.class, "awardUrl", false, "AWARD_URL");
    }

    public LevelAwardDao(DaoConfig config) {
        super(config);
    }

    public LevelAwardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id means a row inserted with a NULL key gets a fresh id above any used
        // before; AWARD_URL is the only nullable column besides the key.
        db.execSQL("CREATE TABLE " + constraint + "\"LEVEL_AWARD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LEVEL_ID\" INTEGER NOT NULL ," + // 1: levelId
                "\"AWARD_TYPE\" INTEGER NOT NULL ," + // 2: awardType
                "\"AWARD_URL\" TEXT);"); // 3: awardUrl
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEVEL_AWARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LevelAward entity) {
        // Clearing first sets every parameter to NULL, so a reused statement never keeps a
        // previous entity's id or URL when this entity's value is null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLevelId());
        stmt.bindLong(3, entity.getAwardType());

        String awardUrl = entity.getAwardUrl();
        if (awardUrl != null) {
            stmt.bindString(4, awardUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LevelAward entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLevelId());
        stmt.bindLong(3, entity.getAwardType());

        String awardUrl = entity.getAwardUrl();
        if (awardUrl != null) {
            stmt.bindString(4, awardUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LevelAward readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+3; with offset 0 the URL comes from
        // column 3, a NULL URL or key stays null, and the two int columns are read directly.
        LevelAward entity = new LevelAward(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LevelAward entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLevelId(cursor.getInt(offset + 1));
        entity.setAwardType(cursor.getInt(offset + 2));
        entity.setAwardUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(LevelAward entity, long rowId) {
        // rowId is the value SQLite assigned to _id, so the entity gains its key and later updates
        // or deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LevelAward entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LevelAward entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
