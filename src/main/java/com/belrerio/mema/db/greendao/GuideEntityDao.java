package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.GuideEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GuideEntityDao extends AbstractDao<GuideEntity, Long> {

    public static final String TABLENAME = "GUIDE_ENTITY";

    /**
     * Ordinals 0 to 2 give each column's cursor index in readEntity, and adding one gives its bind
     * index in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property GuideId = new Property(2, int.class, "guideId", false, "GUIDE_ID");
    }

    public GuideEntityDao(DaoConfig config) {
        super(config);
    }

    public GuideEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Both data columns are NOT NULL, so only the id can ever be stored as NULL. With ifNotExists
     * false, creating an existing table fails.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GUIDE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"GUIDE_ID\" INTEGER NOT NULL );"); // 2: guideId
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GUIDE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GuideEntity entity) {
        // Clearing first stops a reused statement from carrying an old id into an insert whose id
        // is null. A null id leaves the AUTOINCREMENT key for SQLite to assign.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getGuideId());
    }

    /**
     * Repeats the DatabaseStatement overload for the Android statement type, and the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GuideEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getGuideId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideEntity readEntity(Cursor cursor, int offset) {
        // With offset k this reads the id at k, userId at k+1 and guideId at k+2. Only the id is
        // null-checked.
        GuideEntity entity = new GuideEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideEntity entity, int offset) {
        // Refreshes an existing entity in place from the same three cursor columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setGuideId(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(GuideEntity entity, long rowId) {
        // Stores the row id that SQLite assigned on insert in the entity and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GuideEntity entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
