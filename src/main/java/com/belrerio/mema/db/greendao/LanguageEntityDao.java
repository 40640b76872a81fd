/*
 * Maps LanguageEntity objects to the LANGUAGE_ENTITY table for greenDAO. Unlike the other entities
 * in this package, it has no user id, only a name, an int num and a remark. The Properties
 * ordinals, the createTable column order, the bind indexes (ordinal plus one) and the readEntity
 * cursor offsets all follow id, languageName, num, remark, and they must change together. After an
 * insert, updateKeyAfterInsert copies the generated row id into the entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LanguageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LanguageEntityDao extends AbstractDao<LanguageEntity, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "LANGUAGE_ENTITY";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LanguageName = new Property(1, String.class, "languageName", false, "LANGUAGE_NAME");
        public final static Property Num = new Property(2, int.class, "num", false, "NUM");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
    }

    public LanguageEntityDao(DaoConfig config) {
        super(config);
    }

    public LanguageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LANGUAGE_NAME and REMARK are nullable TEXT while NUM is NOT NULL. That is why only the
        // id and the two strings get null checks in bindValues and readEntity. With ifNotExists
        // false, creating an existing table fails.
        db.execSQL("CREATE TABLE " + constraint + "\"LANGUAGE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LANGUAGE_NAME\" TEXT," + // 1: languageName
                "\"NUM\" INTEGER NOT NULL ," + // 2: num
                "\"REMARK\" TEXT);"); // 3: remark
    }

    /**
     * With ifExists false, dropping a missing table raises an SQLite error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LANGUAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LanguageEntity entity) {
        // Clearing matters because a reused statement would otherwise keep the previous entity's
        // name or remark whenever this entity's value is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the AUTOINCREMENT key assigns the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String languageName = entity.getLanguageName();
        // A null name is left unbound and stored as NULL. With the key at index 1, the name binds
        // at 2, num at 3 and remark at 4.
        if (languageName != null) {
            stmt.bindString(2, languageName);
        }
        stmt.bindLong(3, entity.getNum());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
    }

    /**
     * Repeats the DatabaseStatement overload for the Android statement type, and both must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LanguageEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String languageName = entity.getLanguageName();
        if (languageName != null) {
            stmt.bindString(2, languageName);
        }
        stmt.bindLong(3, entity.getNum());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, which lets joined queries reuse
        // the method.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LanguageEntity readEntity(Cursor cursor, int offset) {
        // With offset k this reads the name at k+1, num at k+2 and remark at k+3. The two strings
        // become null when their columns are NULL.
        LanguageEntity entity = new LanguageEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LanguageEntity entity, int offset) {
        // Refreshes an existing entity in place, with the same offsets and null handling.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLanguageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNum(cursor.getInt(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(LanguageEntity entity, long rowId) {
        // Writes the row id that SQLite generated on insert into the entity and returns it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LanguageEntity entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LanguageEntity entity) {
        // Expects a non-null entity, because it calls getId directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
