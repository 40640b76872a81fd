/*
 * Persists PointTypeEntity objects in the POINT_TYPE_ENTITY table through greenDAO's AbstractDao.
 * The primary key is the pid field, stored in _id, while the entity's int id field is an ordinary
 * NOT NULL column named ID; getKey, hasKey and updateKeyAfterInsert all work on pid. Seven columns
 * share one order across Properties, createTable, both bindValues overloads and both readEntity
 * methods, so changes must be made in all of them.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.PointTypeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PointTypeEntityDao extends AbstractDao<PointTypeEntity, Long> {

    public static final String TABLENAME = "POINT_TYPE_ENTITY";

    /**
     * Pid at position 0 is the key; Id at position 1 is a plain int value, read at offset+1 and
     * bound at index 2, and getKey never uses it.
     */
    public static class Properties {
        public final static Property Pid = new Property(0, Long.class, "pid", true, "_id");
        public final static Property Id = new Property(1, int.class, "id", false, "ID");
        public final static Property PointsName = new Property(2, String.class, "pointsName", false, "POINTS_NAME");
        public final static Property PointsNumber = new Property(3, int.class, "pointsNumber", false, "POINTS_NUMBER");
        public final static Property PointsTypeUrl = new Property(4, String.class, "pointsTypeUrl", false, "POINTS_TYPE_URL");
        public final static Property FontColor = new Property(5, String.class, "fontColor", false, "FONT_COLOR");
        public final static Property SuperClass = new Property(6, String.class, "superClass", false, "SUPER_CLASS");
    }

    public PointTypeEntityDao(DaoConfig config) {
        super(config);
    }

    public PointTypeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID and POINTS_NUMBER are NOT NULL because they come from int fields; the four text
        // columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"POINT_TYPE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: pid
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"POINTS_NAME\" TEXT," + // 2: pointsName
                "\"POINTS_NUMBER\" INTEGER NOT NULL ," + // 3: pointsNumber
                "\"POINTS_TYPE_URL\" TEXT," + // 4: pointsTypeUrl
                "\"FONT_COLOR\" TEXT," + // 5: fontColor
                "\"SUPER_CLASS\" TEXT);"); // 6: superClass
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POINT_TYPE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PointTypeEntity entity) {
        // Clearing resets every parameter to NULL, so each skipped null string is stored as NULL
        // instead of a value left from the previous entity.
        stmt.clearBindings();

        // A null pid leaves _id NULL so SQLite assigns the key; the int id at index 2 is always
        // bound.
        Long pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(1, pid);
        }
        stmt.bindLong(2, entity.getId());

        String pointsName = entity.getPointsName();
        if (pointsName != null) {
            stmt.bindString(3, pointsName);
        }
        stmt.bindLong(4, entity.getPointsNumber());

        String pointsTypeUrl = entity.getPointsTypeUrl();
        if (pointsTypeUrl != null) {
            stmt.bindString(5, pointsTypeUrl);
        }

        String fontColor = entity.getFontColor();
        if (fontColor != null) {
            stmt.bindString(6, fontColor);
        }

        String superClass = entity.getSuperClass();
        if (superClass != null) {
            stmt.bindString(7, superClass);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PointTypeEntity entity) {
        // Same bindings as above for Android's SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();

        Long pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(1, pid);
        }
        stmt.bindLong(2, entity.getId());

        String pointsName = entity.getPointsName();
        if (pointsName != null) {
            stmt.bindString(3, pointsName);
        }
        stmt.bindLong(4, entity.getPointsNumber());

        String pointsTypeUrl = entity.getPointsTypeUrl();
        if (pointsTypeUrl != null) {
            stmt.bindString(5, pointsTypeUrl);
        }

        String fontColor = entity.getFontColor();
        if (fontColor != null) {
            stmt.bindString(6, fontColor);
        }

        String superClass = entity.getSuperClass();
        if (superClass != null) {
            stmt.bindString(7, superClass);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PointTypeEntity readEntity(Cursor cursor, int offset) {
        // Creates a new entity from offset to offset+6: with offset 0, pid comes from column 0, id
        // from 1 and POINTS_NUMBER from 3, and NULL text columns become null fields.
        PointTypeEntity entity = new PointTypeEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PointTypeEntity entity, int offset) {
        // Refills an existing entity in place using the same column positions as the constructor
        // path.
        entity.setPid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getInt(offset + 1));
        entity.setPointsName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPointsNumber(cursor.getInt(offset + 3));
        entity.setPointsTypeUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFontColor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSuperClass(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(PointTypeEntity entity, long rowId) {
        // The assigned row id goes into pid, not id, since pid is the key field.
        entity.setPid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PointTypeEntity entity) {
        if (entity != null) {
            return entity.getPid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PointTypeEntity entity) {
        // Whether an entity has a key depends only on pid; an entity with a set id but a null pid
        // counts as unsaved.
        return entity.getPid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these entities by their key.
        return true;
    }

}
