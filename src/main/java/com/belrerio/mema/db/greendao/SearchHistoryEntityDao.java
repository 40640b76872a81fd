/*
 * Keeps SearchHistoryEntity records, each a user id, an integer type and optional text content, in
 * the SEARCH_HISTORY_ENTITY table for greenDAO's AbstractDao. bindValues writes parameters 1 to 4
 * on insert and update, readEntity reads cursor columns offset to offset+3 on load, and
 * updateKeyAfterInsert hands the new row id back to the entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.SearchHistoryEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SearchHistoryEntityDao extends AbstractDao<SearchHistoryEntity, Long> {

    public static final String TABLENAME = "SEARCH_HISTORY_ENTITY";

    /**
     * Property ordinals double as cursor column positions; adding 1 gives the statement bind
     * index, so Content, with ordinal 3, binds at 4.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
    }

    public SearchHistoryEntityDao(DaoConfig config) {
        super(config);
    }

    public SearchHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID and TYPE are NOT NULL to match their primitive fields, while CONTENT accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"CONTENT\" TEXT);"); // 3: content
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistoryEntity entity) {
        // Parameters that are not rebound below must become NULL, not keep the last entity's
        // values, so the bindings are cleared before each use.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        // type is an int, stored through bindLong as an INTEGER column.
        stmt.bindLong(3, entity.getType());

        String content = entity.getContent();
        // When content is null, index 4 stays unbound and the row stores NULL there.
        if (content != null) {
            stmt.bindString(4, content);
        }
    }

    /**
     * Duplicate of the DatabaseStatement binding for Android's SQLiteStatement; both must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistoryEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the first column of this entity's block, so with offset 2 the id comes
        // from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchHistoryEntity readEntity(Cursor cursor, int offset) {
        // Only the id and the content need isNull checks; userId and type come from NOT NULL
        // columns.
        SearchHistoryEntity entity = new SearchHistoryEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchHistoryEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(SearchHistoryEntity entity, long rowId) {
        // Gives the entity the rowid SQLite assigned, which for this table is its _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchHistoryEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchHistoryEntity entity) {
        // An entity with a null id counts as unsaved. The argument itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
