/*
 * Stores TranslationEntity records in the TRANSLATION_ENTITY table through greenDAO's AbstractDao.
 * Each row has an autoincrement id, three required numbers (userId, type, commId) and three
 * optional strings (content, language, sourceLanguage). bindValues writes fields as 1-based
 * statement parameters. readKey and readEntity read them back from a cursor at a caller-given
 * offset. updateKeyAfterInsert feeds the generated id back into the object. The ordinal in
 * Properties is the shared column index for all of these.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.TranslationEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TranslationEntityDao extends AbstractDao<TranslationEntity, Long> {

    public static final String TABLENAME = "TRANSLATION_ENTITY";

    /**
     * Ordinal n maps to bind index n + 1 and cursor column offset + n; for example, SourceLanguage
     * (6) binds at 7 and reads from offset + 6.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property CommId = new Property(3, long.class, "commId", false, "COMM_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Language = new Property(5, String.class, "language", false, "LANGUAGE");
        public final static Property SourceLanguage = new Property(6, String.class, "sourceLanguage", false, "SOURCE_LANGUAGE");
    }

    public TranslationEntityDao(DaoConfig config) {
        super(config);
    }

    public TranslationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * TYPE is INTEGER NOT NULL and maps to a Java int, while USER_ID and COMM_ID map to longs. The
     * three TEXT columns accept NULL, matching the null checks in bindValues and readEntity.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATION_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"COMM_ID\" INTEGER NOT NULL ," + // 3: commId
                "\"CONTENT\" TEXT," + // 4: content
                "\"LANGUAGE\" TEXT," + // 5: language
                "\"SOURCE_LANGUAGE\" TEXT);"); // 6: sourceLanguage
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslationEntity entity) {
        // Resets all seven parameters so that strings skipped below as null end up NULL, not left
        // over from an earlier bind.
        stmt.clearBindings();

        // With no id, _id stays unbound and SQLite generates it on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        // The int type is widened to long for binding; it is read back with getInt, so values
        // outside the int range would not round-trip.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCommId());

        // content, language and sourceLanguage are each bound only when non-null; a null leaves
        // that column NULL.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(6, language);
        }

        String sourceLanguage = entity.getSourceLanguage();
        if (sourceLanguage != null) {
            stmt.bindString(7, sourceLanguage);
        }
    }

    /**
     * Same binding against a raw SQLiteStatement; keep it identical to the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslationEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCommId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(6, language);
        }

        String sourceLanguage = entity.getSourceLanguage();
        if (sourceLanguage != null) {
            stmt.bindString(7, sourceLanguage);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Yields null when _id is NULL, otherwise the long key at the start of this table's
        // columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TranslationEntity readEntity(Cursor cursor, int offset) {
        // Reads positions offset + 0 through offset + 6 in constructor order; the three strings
        // use isNull checks, and the numeric columns rely on their NOT NULL constraints.
        TranslationEntity entity = new TranslationEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getLong(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TranslationEntity entity, int offset) {
        // Updates an existing instance using the same positions as the constructor path, so a
        // column change must be made in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setCommId(cursor.getLong(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLanguage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(TranslationEntity entity, long rowId) {
        // Stores the rowid from the insert as the id, so hasKey turns true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TranslationEntity entity) {
        // A null entity gives a null key here.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TranslationEntity entity) {
        // No null guard, so a null entity cannot be passed here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows in-place refresh of loaded entities via the three-argument readEntity.
        return true;
    }

}
