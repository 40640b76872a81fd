/*
 * Persists SearchRouteRecordEntity objects (a map type, optional content and a long date value) in
 * the SEARCH_ROUTE_RECORD_ENTITY table through greenDAO's AbstractDao. Unlike the search tables
 * that include a USER_ID column, this one has none. bindValues fills parameters 1 to 4, and
 * readEntity reads cursor columns offset to offset+3, so the positions in both must match the
 * CREATE TABLE order.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.SearchRouteRecordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SearchRouteRecordEntityDao extends AbstractDao<SearchRouteRecordEntity, Long> {

    public static final String TABLENAME = "SEARCH_ROUTE_RECORD_ENTITY";

    /**
     * Ordinals 0 to 3 give the cursor column positions; Date, with ordinal 3, is read at offset+3
     * and bound at index 4.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MapType = new Property(1, int.class, "mapType", false, "MAP_TYPE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Date = new Property(3, long.class, "date", false, "DATE");
    }

    public SearchRouteRecordEntityDao(DaoConfig config) {
        super(config);
    }

    public SearchRouteRecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DATE is INTEGER NOT NULL to match the primitive long field; CONTENT is the only nullable
        // non-key column.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_ROUTE_RECORD_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAP_TYPE\" INTEGER NOT NULL ," + // 1: mapType
                "\"CONTENT\" TEXT," + // 2: content
                "\"DATE\" INTEGER NOT NULL );"); // 3: date
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_ROUTE_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchRouteRecordEntity entity) {
        // Clears values left by an earlier entity, so an unbound id or content is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // mapType is an int, widened to a long for binding.
        stmt.bindLong(2, entity.getMapType());

        String content = entity.getContent();
        // A null content is not bound, which leaves index 3 NULL. The date still goes to its own
        // fixed index, 4.
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getDate());
    }

    /**
     * Same bindings as the DatabaseStatement overload, applied to a raw SQLiteStatement; both must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchRouteRecordEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMapType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getDate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchRouteRecordEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: a nullable id, the int mapType, nullable content and
        // the long date, each read at its fixed offset.
        SearchRouteRecordEntity entity = new SearchRouteRecordEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getLong(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchRouteRecordEntity entity, int offset) {
        // Overwrites an existing instance's fields from the cursor row, using the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMapType(cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(SearchRouteRecordEntity entity, long rowId) {
        // After an insert, the rowid SQLite returns is the new _id, and it is stored on the
        // entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchRouteRecordEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchRouteRecordEntity entity) {
        // The entity must be non-null; the result is true once its id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
