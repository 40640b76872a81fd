/*
 * Maps AuthorEntity objects to rows of the AUTHOR_ENTITY table through greenDAO's AbstractDao,
 * using eight columns. Properties, createTable, bindValues and readEntity all share one column
 * order. bindValues turns each field into a statement parameter, and readEntity rebuilds or
 * refreshes an entity from a cursor row. The id column is the key, which updateKeyAfterInsert
 * fills in after SQLite assigns it on insert. Adding, removing or reordering a field means
 * changing all of these in step.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.AuthorEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AuthorEntityDao extends AbstractDao<AuthorEntity, Long> {

    public static final String TABLENAME = "AUTHOR_ENTITY";

    /**
     * Ordinals 0 to 7 are cursor offsets from the row start. bindValues uses ordinal plus one
     * because statement parameters count from 1, so ROUTE_PERMISSION at ordinal 7 binds at index
     * 8.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property PlatformType = new Property(2, int.class, "platformType", false, "PLATFORM_TYPE");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property PullToken = new Property(4, String.class, "pullToken", false, "PULL_TOKEN");
        public final static Property TimeOut = new Property(5, String.class, "timeOut", false, "TIME_OUT");
        public final static Property ThirdPartyUserId = new Property(6, String.class, "thirdPartyUserId", false, "THIRD_PARTY_USER_ID");
        public final static Property RoutePermission = new Property(7, int.class, "routePermission", false, "ROUTE_PERMISSION");
    }

    public AuthorEntityDao(DaoConfig config) {
        super(config);
    }

    public AuthorEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * The primitive fields userId, platformType and routePermission get NOT NULL columns. The
     * String fields, including TIME_OUT, get nullable TEXT columns.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUTHOR_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"PLATFORM_TYPE\" INTEGER NOT NULL ," + // 2: platformType
                "\"TOKEN\" TEXT," + // 3: token
                "\"PULL_TOKEN\" TEXT," + // 4: pullToken
                "\"TIME_OUT\" TEXT," + // 5: timeOut
                "\"THIRD_PARTY_USER_ID\" TEXT," + // 6: thirdPartyUserId
                "\"ROUTE_PERMISSION\" INTEGER NOT NULL );"); // 7: routePermission
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTHOR_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first sets every parameter to NULL, so a String field that is null, and therefore
     * skipped, is stored as NULL even on a statement reused from a previous entity. For example,
     * an entity with token null and pullToken set leaves parameter 4 NULL and binds parameter 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AuthorEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // platformType is an int bound with bindLong, which widens it to long; readEntity narrows
        // it back with getInt.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getPlatformType());

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }

        String pullToken = entity.getPullToken();
        if (pullToken != null) {
            stmt.bindString(5, pullToken);
        }

        String timeOut = entity.getTimeOut();
        if (timeOut != null) {
            stmt.bindString(6, timeOut);
        }

        String thirdPartyUserId = entity.getThirdPartyUserId();
        if (thirdPartyUserId != null) {
            stmt.bindString(7, thirdPartyUserId);
        }
        stmt.bindLong(8, entity.getRoutePermission());
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; a change to one must
     * be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AuthorEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getPlatformType());

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }

        String pullToken = entity.getPullToken();
        if (pullToken != null) {
            stmt.bindString(5, pullToken);
        }

        String timeOut = entity.getTimeOut();
        if (timeOut != null) {
            stmt.bindString(6, timeOut);
        }

        String thirdPartyUserId = entity.getThirdPartyUserId();
        if (thirdPartyUserId != null) {
            stmt.bindString(7, thirdPartyUserId);
        }
        stmt.bindLong(8, entity.getRoutePermission());
    }

    /**
     * Reads the key from the first of this entity's columns, which start at offset in the cursor
     * row. A NULL id yields null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Integer columns 1, 2 and 7 are read without null checks, relying on their NOT NULL
     * constraint. The id and the four text columns map NULL to null.
     */
    @Override
    public AuthorEntity readEntity(Cursor cursor, int offset) {
        AuthorEntity entity = new AuthorEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.getInt(offset + 7)
        );
        return entity;
    }

    /**
     * Same column mapping as the constructor-based readEntity, applied through setters to an
     * entity that already exists.
     */
    @Override
    public void readEntity(Cursor cursor, AuthorEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setPlatformType(cursor.getInt(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPullToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeOut(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThirdPartyUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRoutePermission(cursor.getInt(offset + 7));
    }

    /**
     * The rowId from the insert becomes the entity's id, after which hasKey returns true for it.
     */
    @Override
    protected final Long updateKeyAfterInsert(AuthorEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates a null entity, unlike hasKey, which calls getId on its argument and throws on
     * null.
     */
    @Override
    public Long getKey(AuthorEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AuthorEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
