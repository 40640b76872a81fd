/*
 * Persists RouteOpEntity objects, each a lastOpId number plus an optional filePath, in the
 * ROUTE_OP_ENTITY table through greenDAO's AbstractDao. bindValues fills statement parameters 1 to
 * 3 for inserts and updates, and readEntity rebuilds an entity from cursor columns offset to
 * offset+2. The new row id is written back into the entity after an insert.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.RouteOpEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RouteOpEntityDao extends AbstractDao<RouteOpEntity, Long> {

    public static final String TABLENAME = "ROUTE_OP_ENTITY";

    /**
     * Ordinals 0, 1 and 2 are the column positions used for both cursor reads and query
     * conditions; the matching bind indexes are 1, 2 and 3.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LastOpId = new Property(1, long.class, "lastOpId", false, "LAST_OP_ID");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
    }

    public RouteOpEntityDao(DaoConfig config) {
        super(config);
    }

    public RouteOpEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LAST_OP_ID is NOT NULL because lastOpId is a primitive long, while FILE_PATH may hold
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ROUTE_OP_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LAST_OP_ID\" INTEGER NOT NULL ," + // 1: lastOpId
                "\"FILE_PATH\" TEXT);"); // 2: filePath
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROUTE_OP_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RouteOpEntity entity) {
        // Clearing keeps a reused statement from carrying over the previous entity's id or
        // filePath when this entity has none.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // lastOpId is a primitive, so it is always bound and never NULL.
        stmt.bindLong(2, entity.getLastOpId());

        String filePath = entity.getFilePath();
        // A null filePath is left unbound, so it is stored as NULL and read back as null.
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RouteOpEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLastOpId());

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key, at the first of this entity's columns; it gives null if that
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RouteOpEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: the id is nullable, the lastOpId long comes without a
        // null check, and the filePath is nullable.
        RouteOpEntity entity = new RouteOpEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RouteOpEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastOpId(cursor.getLong(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(RouteOpEntity entity, long rowId) {
        // Stores the inserted row's rowid as the id; for an INTEGER PRIMARY KEY that rowid is the
        // _id column.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RouteOpEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RouteOpEntity entity) {
        // Needs a non-null entity; it returns true only once an id has been set, for example after
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
