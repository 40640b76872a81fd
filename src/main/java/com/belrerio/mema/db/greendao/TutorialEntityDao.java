/*
 * Maps TutorialEntity objects to the four-column TUTORIAL_ENTITY table for greenDAO's AbstractDao:
 * an autoincrement id, a required productNo, and nullable tutorialName and url. bindValues fills
 * insert and update statements in column order. readKey and readEntity read the same columns back
 * from a cursor at an offset. updateKeyAfterInsert sets the generated id on the object. Property
 * ordinals, CREATE columns, bind indexes and cursor offsets must stay in the same order.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.TutorialEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TutorialEntityDao extends AbstractDao<TutorialEntity, Long> {

    public static final String TABLENAME = "TUTORIAL_ENTITY";

    /**
     * Url at ordinal 3 is the last column: bind index 4, cursor offset + 3.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductNo = new Property(1, int.class, "productNo", false, "PRODUCT_NO");
        public final static Property TutorialName = new Property(2, String.class, "tutorialName", false, "TUTORIAL_NAME");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
    }

    public TutorialEntityDao(DaoConfig config) {
        super(config);
    }

    public TutorialEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Only PRODUCT_NO is NOT NULL besides the key; the two TEXT columns may hold NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TUTORIAL_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRODUCT_NO\" INTEGER NOT NULL ," + // 1: productNo
                "\"TUTORIAL_NAME\" TEXT," + // 2: tutorialName
                "\"URL\" TEXT);"); // 3: url
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TUTORIAL_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TutorialEntity entity) {
        // Clears old parameters so that a null tutorialName or url is written as NULL rather than
        // reusing a prior value.
        stmt.clearBindings();

        // An absent id is left unbound, and SQLite assigns one on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProductNo());

        String tutorialName = entity.getTutorialName();
        if (tutorialName != null) {
            stmt.bindString(3, tutorialName);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TutorialEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProductNo());

        String tutorialName = entity.getTutorialName();
        if (tutorialName != null) {
            stmt.bindString(3, tutorialName);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null when _id is NULL; otherwise the key from the first column at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TutorialEntity readEntity(Cursor cursor, int offset) {
        // With offset 0: the id is from column 0, productNo from column 1 (read as an int, with no
        // null check), and the two strings from columns 2 and 3.
        TutorialEntity entity = new TutorialEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TutorialEntity entity, int offset) {
        // Same mapping applied to an existing instance; it must match the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductNo(cursor.getInt(offset + 1));
        entity.setTutorialName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TutorialEntity entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TutorialEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TutorialEntity entity) {
        // Assumes a non-null entity, since getId() is called directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Permits AbstractDao to refresh loaded instances in place.
        return true;
    }

}
