/*
 * Maps ChatSessionEntity objects to the CHAT_SESSION_ENTITY table. A row holds the local user id,
 * a type code, the other user's id, name and avatar, a group id and name, the last content with
 * its msgType, a time and an unread count. The greenDAO AbstractDao base uses bindValues to write
 * a row, readKey and readEntity to read one, and updateKeyAfterInsert to record the generated _id.
 * Property ordinals, SQL column order, bind indexes (ordinal+1) and cursor offsets
 * (offset+ordinal) are kept in step across all of these methods.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.ChatSessionEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatSessionEntityDao extends AbstractDao<ChatSessionEntity, Long> {

    /**
     * Must equal the quoted table name in the SQL below.
     */
    public static final String TABLENAME = "CHAT_SESSION_ENTITY";

    /**
     * Ordinals 0 to 11 fix each column's position. UnReadCount, for example, is ordinal 11, so it
     * is read at offset+11 and bound at index 12.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalUserId = new Property(1, long.class, "localUserId", false, "LOCAL_USER_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property UserId = new Property(3, long.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property UserAvatar = new Property(5, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property GroupId = new Property(6, long.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(7, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property MsgType = new Property(9, int.class, "msgType", false, "MSG_TYPE");
        public final static Property Time = new Property(10, long.class, "time", false, "TIME");
        public final static Property UnReadCount = new Property(11, int.class, "unReadCount", false, "UN_READ_COUNT");
    }

    public ChatSessionEntityDao(DaoConfig config) {
        super(config);
    }

    public ChatSessionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Strings become nullable TEXT columns and primitives become INTEGER NOT NULL. Passing
     * ifNotExists as true avoids an error when the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_SESSION_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_USER_ID\" INTEGER NOT NULL ," + // 1: localUserId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"USER_NAME\" TEXT," + // 4: userName
                "\"USER_AVATAR\" TEXT," + // 5: userAvatar
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 6: groupId
                "\"GROUP_NAME\" TEXT," + // 7: groupName
                "\"CONTENT\" TEXT," + // 8: content
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 9: msgType
                "\"TIME\" INTEGER NOT NULL ," + // 10: time
                "\"UN_READ_COUNT\" INTEGER NOT NULL );"); // 11: unReadCount
    }

    /**
     * Passing ifExists as true keeps the call from failing when the table is absent.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_SESSION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatSessionEntity entity) {
        // Cleared so that any parameter skipped below because its value is null becomes NULL,
        // instead of keeping a value from the last entity bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite generates the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLocalUserId());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getUserId());

        // The name, avatar, group name and content are bound only when non-null, so a missing
        // value is stored as NULL.
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }

        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(6, userAvatar);
        }
        stmt.bindLong(7, entity.getGroupId());

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(8, groupName);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
        // These three primitives come after the nullable strings, at indexes 10 to 12, matching
        // ordinals 9 to 11.
        stmt.bindLong(10, entity.getMsgType());
        stmt.bindLong(11, entity.getTime());
        stmt.bindLong(12, entity.getUnReadCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatSessionEntity entity) {
        // Same binding sequence as the DatabaseStatement overload; both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLocalUserId());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getUserId());

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }

        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(6, userAvatar);
        }
        stmt.bindLong(7, entity.getGroupId());

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(8, groupName);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
        stmt.bindLong(10, entity.getMsgType());
        stmt.bindLong(11, entity.getTime());
        stmt.bindLong(12, entity.getUnReadCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the entity's offset, returning null for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatSessionEntity readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in column order, so the ChatSessionEntity constructor's
        // parameter order must match. For example, at offset 0 the unread count comes from column
        // 11 and the time from column 10.
        ChatSessionEntity entity = new ChatSessionEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getLong(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.getLong(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getLong(offset + 10),
            cursor.getInt(offset + 11)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatSessionEntity entity, int offset) {
        // Refreshes an existing instance field by field, using the same offsets as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalUserId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupId(cursor.getLong(offset + 6));
        entity.setGroupName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMsgType(cursor.getInt(offset + 9));
        entity.setTime(cursor.getLong(offset + 10));
        entity.setUnReadCount(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatSessionEntity entity, long rowId) {
        // Saves the generated row id on the entity, so that hasKey returns true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatSessionEntity entity) {
        // Safe for a null entity, which yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatSessionEntity entity) {
        // True only after an id is set, either by reading a row or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base class to reload rows into existing objects.
        return true;
    }

}
