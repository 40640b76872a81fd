/*
 * Maps BindInfo objects to rows of the BIND_INFO table through greenDAO's AbstractDao. The
 * Properties ordinals set one column order, which createTable, bindValues and readEntity all
 * follow. Writes go through bindValues and reads through readEntity. The auto-assigned id links
 * them: it is skipped on insert while null, and updateKeyAfterInsert copies it into the entity
 * afterwards.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.BindInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BindInfoDao extends AbstractDao<BindInfo, Long> {

    public static final String TABLENAME = "BIND_INFO";

    /**
     * Nullable and non-null columns alternate here: REG_TYPE at ordinal 2 may be NULL, while
     * BIND_STATE at ordinal 3 may not. The Java type, String or int, decides which.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property RegType = new Property(2, String.class, "regType", false, "REG_TYPE");
        public final static Property BindState = new Property(3, int.class, "bindState", false, "BIND_STATE");
        public final static Property LoginName = new Property(4, String.class, "loginName", false, "LOGIN_NAME");
        public final static Property OpenId = new Property(5, String.class, "openId", false, "OPEN_ID");
        public final static Property UnionId = new Property(6, String.class, "unionId", false, "UNION_ID");
    }

    public BindInfoDao(DaoConfig config) {
        super(config);
    }

    public BindInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, the CREATE TABLE statement fails when BIND_INFO already exists; true
     * adds IF NOT EXISTS and makes it a no-op.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BIND_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"REG_TYPE\" TEXT," + // 2: regType
                "\"BIND_STATE\" INTEGER NOT NULL ," + // 3: bindState
                "\"LOGIN_NAME\" TEXT," + // 4: loginName
                "\"OPEN_ID\" TEXT," + // 5: openId
                "\"UNION_ID\" TEXT);"); // 6: unionId
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIND_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Each parameter index is the ordinal plus one, so bindState at ordinal 3 goes to index 4 and
     * unionId at ordinal 6 to index 7. clearBindings comes first so that null strings, which are
     * skipped, end up NULL instead of keeping a value bound for an earlier entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BindInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String regType = entity.getRegType();
        if (regType != null) {
            stmt.bindString(3, regType);
        }
        // Bound unconditionally because bindState is a primitive int and its column is NOT NULL.
        stmt.bindLong(4, entity.getBindState());

        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(5, loginName);
        }

        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(6, openId);
        }

        String unionId = entity.getUnionId();
        if (unionId != null) {
            stmt.bindString(7, unionId);
        }
    }

    /**
     * Must bind exactly as the DatabaseStatement overload does; the two differ only in statement
     * type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BindInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String regType = entity.getRegType();
        if (regType != null) {
            stmt.bindString(3, regType);
        }
        stmt.bindLong(4, entity.getBindState());

        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(5, loginName);
        }

        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(6, openId);
        }

        String unionId = entity.getUnionId();
        if (unionId != null) {
            stmt.bindString(7, unionId);
        }
    }

    /**
     * The key sits in the first of this entity's columns, at offset, which lets it be read from a
     * row that also holds other columns before it.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * USER_ID and BIND_STATE are read with getLong and getInt and no null check, since the NOT
     * NULL schema keeps those columns filled. For a row starting at offset 0, unionId comes from
     * column 6.
     */
    @Override
    public BindInfo readEntity(Cursor cursor, int offset) {
        BindInfo entity = new BindInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)
        );
        return entity;
    }

    /**
     * Refreshes an existing instance with the row's values, overwriting every field including the
     * id.
     */
    @Override
    public void readEntity(Cursor cursor, BindInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setRegType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBindState(cursor.getInt(offset + 3));
        entity.setLoginName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOpenId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnionId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * Without this write-back, the entity would keep a null id after insert and hasKey would still
     * report false.
     */
    @Override
    protected final Long updateKeyAfterInsert(BindInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates a null entity, unlike hasKey, which throws when given null.
     */
    @Override
    public Long getKey(BindInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BindInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
