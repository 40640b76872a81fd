/*
 * Persists LocalNewsEntity objects in the LOCAL_NEWS_ENTITY table through greenDAO's AbstractDao,
 * keyed by a Long _id. Thirteen columns share one order across Properties, createTable, both
 * bindValues overloads and both readEntity methods, so a column change has to be made in each. The
 * picture list is the only field not stored as-is: picListConverter turns the List<String> into
 * one TEXT value when binding and back into a list when reading. Unset keys are filled by SQLite
 * on insert and copied back through updateKeyAfterInsert.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LocalNewsEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalNewsEntityDao extends AbstractDao<LocalNewsEntity, Long> {

    public static final String TABLENAME = "LOCAL_NEWS_ENTITY";

    /**
     * Position n of a Property is cursor column offset+n and bind index n+1; PicList, for example,
     * is position 6, read at offset+6 and bound at 7. Only Id is the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property Date = new Property(5, long.class, "date", false, "DATE");
        public final static Property PicList = new Property(6, String.class, "picList", false, "PIC_LIST");
        public final static Property Wh = new Property(7, String.class, "wh", false, "WH");
        public final static Property CommentStatus = new Property(8, int.class, "commentStatus", false, "COMMENT_STATUS");
        public final static Property MotionId = new Property(9, long.class, "motionId", false, "MOTION_ID");
        public final static Property PhoneType = new Property(10, int.class, "phoneType", false, "PHONE_TYPE");
        public final static Property PrivacyState = new Property(11, int.class, "privacyState", false, "PRIVACY_STATE");
        public final static Property UploadState = new Property(12, int.class, "uploadState", false, "UPLOAD_STATE");
    }

    /**
     * One converter instance per DAO, used in both directions: convertToDatabaseValue when binding
     * PIC_LIST and convertToEntityProperty when reading it, so a value written by one must be
     * readable by the other.
     */
    private final com.belrerio.mema.db.LatLngStringConverter picListConverter = new com.belrerio.mema.db.LatLngStringConverter();

    public LocalNewsEntityDao(DaoConfig config) {
        super(config);
    }

    public LocalNewsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID, DATE, COMMENT_STATUS, MOTION_ID, PHONE_TYPE, PRIVACY_STATE and UPLOAD_STATE are
        // NOT NULL because their entity fields are primitives that always hold a value; the text
        // columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_NEWS_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"UUID\" TEXT," + // 2: uuid
                "\"CONTENT\" TEXT," + // 3: content
                "\"ADDRESS\" TEXT," + // 4: address
                "\"DATE\" INTEGER NOT NULL ," + // 5: date
                "\"PIC_LIST\" TEXT," + // 6: picList
                "\"WH\" TEXT," + // 7: wh
                "\"COMMENT_STATUS\" INTEGER NOT NULL ," + // 8: commentStatus
                "\"MOTION_ID\" INTEGER NOT NULL ," + // 9: motionId
                "\"PHONE_TYPE\" INTEGER NOT NULL ," + // 10: phoneType
                "\"PRIVACY_STATE\" INTEGER NOT NULL ," + // 11: privacyState
                "\"UPLOAD_STATE\" INTEGER NOT NULL );"); // 12: uploadState
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_NEWS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalNewsEntity entity) {
        // Clearing sets all thirteen parameters to NULL, which is how a null uuid, content,
        // address, list or wh ends up as NULL; without it a reused statement would keep the
        // previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
        stmt.bindLong(6, entity.getDate());

        // A null list is left as NULL and never passed to the converter; an empty list is still
        // converted and stored.
        List<String> picList = entity.getPicList();
        if (picList != null) {
            stmt.bindString(7, picListConverter.convertToDatabaseValue(picList));
        }

        String wh = entity.getWh();
        if (wh != null) {
            stmt.bindString(8, wh);
        }
        stmt.bindLong(9, entity.getCommentStatus());
        stmt.bindLong(10, entity.getMotionId());
        stmt.bindLong(11, entity.getPhoneType());
        stmt.bindLong(12, entity.getPrivacyState());
        stmt.bindLong(13, entity.getUploadState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalNewsEntity entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; positions and
        // null checks must match it exactly.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
        stmt.bindLong(6, entity.getDate());

        List<String> picList = entity.getPicList();
        if (picList != null) {
            stmt.bindString(7, picListConverter.convertToDatabaseValue(picList));
        }

        String wh = entity.getWh();
        if (wh != null) {
            stmt.bindString(8, wh);
        }
        stmt.bindLong(9, entity.getCommentStatus());
        stmt.bindLong(10, entity.getMotionId());
        stmt.bindLong(11, entity.getPhoneType());
        stmt.bindLong(12, entity.getPrivacyState());
        stmt.bindLong(13, entity.getUploadState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocalNewsEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from offset to offset+12; the primitive columns are read directly,
        // while nullable text, including PIC_LIST before conversion, is checked with isNull so a
        // NULL becomes a null field and the converter never receives a NULL string.
        LocalNewsEntity entity = new LocalNewsEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : picListConverter.convertToEntityProperty(cursor.getString(offset + 6)),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.getInt(offset + 8),
            cursor.getLong(offset + 9),
            cursor.getInt(offset + 10),
            cursor.getInt(offset + 11),
            cursor.getInt(offset + 12)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalNewsEntity entity, int offset) {
        // Overwrites every field of an existing entity from the same positions, keeping the object
        // itself.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.getLong(offset + 5));
        // As in the constructor path, a NULL PIC_LIST sets the list to null instead of being
        // converted.
        entity.setPicList(cursor.isNull(offset + 6) ? null : picListConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setWh(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCommentStatus(cursor.getInt(offset + 8));
        entity.setMotionId(cursor.getLong(offset + 9));
        entity.setPhoneType(cursor.getInt(offset + 10));
        entity.setPrivacyState(cursor.getInt(offset + 11));
        entity.setUploadState(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocalNewsEntity entity, long rowId) {
        // Stores the row id SQLite assigned on insert as the entity's id and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalNewsEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalNewsEntity entity) {
        // An entity without an id counts as not yet stored; a null entity here throws, unlike
        // getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
