/*
 * Maps SearchCacheEntity objects to the SEARCH_CACHE_ENTITY table: a user id, a map type, optional
 * text content and a latitude/longitude pair. greenDAO's AbstractDao calls bindValues to copy
 * fields into statement parameters 1 to 6 and readEntity to rebuild entities from cursor columns
 * offset to offset+5. Column order, Property ordinals, bind indexes and cursor offsets must stay
 * in step, because each is positional.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.SearchCacheEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SearchCacheEntityDao extends AbstractDao<SearchCacheEntity, Long> {

    public static final String TABLENAME = "SEARCH_CACHE_ENTITY";

    /**
     * Ordinal order places the nullable Content at position 3, between the integer columns and the
     * two doubles. So Lat is read at offset+4 and bound at index 5.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MapType = new Property(2, int.class, "mapType", false, "MAP_TYPE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Lat = new Property(4, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(5, double.class, "lon", false, "LON");
    }

    public SearchCacheEntityDao(DaoConfig config) {
        super(config);
    }

    public SearchCacheEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only CONTENT may be NULL. LAT and LON are REAL NOT NULL, matching the primitive double
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_CACHE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAP_TYPE\" INTEGER NOT NULL ," + // 2: mapType
                "\"CONTENT\" TEXT," + // 3: content
                "\"LAT\" REAL NOT NULL ," + // 4: lat
                "\"LON\" REAL NOT NULL );"); // 5: lon
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_CACHE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchCacheEntity entity) {
        // Clearing first makes any skipped parameter, either the id or the content, read as NULL
        // instead of a value left from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        // mapType is an int, widened to a long for binding.
        stmt.bindLong(3, entity.getMapType());

        String content = entity.getContent();
        // A null content leaves index 4 unbound and stored as NULL. The coordinates are still
        // bound at indexes 5 and 6 because each index is fixed.
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindDouble(5, entity.getLat());
        stmt.bindDouble(6, entity.getLon());
    }

    /**
     * Same bindings as the DatabaseStatement overload, applied to Android's SQLiteStatement. Any
     * change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchCacheEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getMapType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindDouble(5, entity.getLat());
        stmt.bindDouble(6, entity.getLon());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchCacheEntity readEntity(Cursor cursor, int offset) {
        // Doubles come back through getDouble without null checks because the schema forbids NULL
        // in LAT and LON. The content column is checked with isNull so a stored NULL comes back as
        // null.
        SearchCacheEntity entity = new SearchCacheEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getDouble(offset + 4),
            cursor.getDouble(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchCacheEntity entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMapType(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLat(cursor.getDouble(offset + 4));
        entity.setLon(cursor.getDouble(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(SearchCacheEntity entity, long rowId) {
        // The returned rowId equals the new _id, because _id is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchCacheEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchCacheEntity entity) {
        // Throws on a null entity, unlike getKey above, which returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
