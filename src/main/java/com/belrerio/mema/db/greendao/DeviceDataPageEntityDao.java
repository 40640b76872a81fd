/*
 * Maps DeviceDataPageEntity objects to the three-column DEVICE_DATA_PAGE_ENTITY table, which holds
 * a Long key and two nullable text columns. Writes go through bindValues, which puts each field at
 * the 1-based statement position one above its Properties ordinal. Reads go through readEntity,
 * which takes the same field from cursor column offset plus ordinal; keeping these orders in line
 * is what lets a row round-trip. After an insert, the generated row id is written back into the
 * entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.DeviceDataPageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceDataPageEntityDao extends AbstractDao<DeviceDataPageEntity, Long> {

    public static final String TABLENAME = "DEVICE_DATA_PAGE_ENTITY";

    /**
     * The ordinal of each Property equals its column position in createTable. The bind position is
     * ordinal+1 and the cursor position is offset+ordinal; for example, Content is ordinal 2,
     * bound at 3 and read at offset+2.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PageType = new Property(1, String.class, "pageType", false, "PAGE_TYPE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }

    public DeviceDataPageEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * The form DaoSession uses; it passes itself as the owning session.
     */
    public DeviceDataPageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement does nothing when the table already exists; with false,
     * creating an existing table fails.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_DATA_PAGE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PAGE_TYPE\" TEXT," + // 1: pageType
                "\"CONTENT\" TEXT);"); // 2: content
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_DATA_PAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceDataPageEntity entity) {
        // Statements are reused and a null field skips its bind, so old values must be cleared
        // first. Without this, a null pageType would be stored as the previous entity's value
        // instead of NULL.
        stmt.clearBindings();

        // A null id leaves position 1 NULL, and SQLite then assigns the next AUTOINCREMENT key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pageType = entity.getPageType();
        if (pageType != null) {
            stmt.bindString(2, pageType);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    /**
     * Same binding for a raw Android SQLiteStatement; the two overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceDataPageEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pageType = entity.getPageType();
        if (pageType != null) {
            stmt.bindString(2, pageType);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from one row. Every column maps SQL NULL to Java null, since none is
     * declared NOT NULL.
     */
    @Override
    public DeviceDataPageEntity readEntity(Cursor cursor, int offset) {
        DeviceDataPageEntity entity = new DeviceDataPageEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    /**
     * Overwrites an existing instance in place with the row's values, nulls included.
     */
    @Override
    public void readEntity(Cursor cursor, DeviceDataPageEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPageType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * For example, an entity inserted with a null id that lands in row 7 gets id 7, and 7 is
     * returned as its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DeviceDataPageEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceDataPageEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity, so it needs a non-null argument.
     */
    @Override
    public boolean hasKey(DeviceDataPageEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
