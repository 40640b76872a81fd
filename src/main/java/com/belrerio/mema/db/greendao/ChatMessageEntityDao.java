/*
 * Maps ChatMessageEntity objects to the CHAT_MESSAGE_ENTITY table, one row per message. A row
 * holds the local user id, three integer type codes, the sender's and receiver's ids, names and
 * avatars, a group id and name, the content, optional picture width and height, and a time. The
 * greenDAO AbstractDao base calls bindValues to write an entity into a prepared statement, and
 * calls readKey and readEntity to rebuild keys and entities from cursor rows. After an insert it
 * calls updateKeyAfterInsert to store the new id. Nullable fields are skipped when binding and
 * checked with isNull when reading, so null survives a round trip and the column order must stay
 * the same everywhere.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.ChatMessageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatMessageEntityDao extends AbstractDao<ChatMessageEntity, Long> {

    /**
     * Must equal the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CHAT_MESSAGE_ENTITY";

    /**
     * The ordinals 0 to 16 give each column's cursor position offset+ordinal and its bind index
     * ordinal+1. For example, Content is ordinal 13, read at offset+13 and bound at index 14.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalUserId = new Property(1, long.class, "localUserId", false, "LOCAL_USER_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property ItemType = new Property(3, int.class, "itemType", false, "ITEM_TYPE");
        public final static Property MsgType = new Property(4, int.class, "msgType", false, "MSG_TYPE");
        public final static Property SendUserId = new Property(5, long.class, "sendUserId", false, "SEND_USER_ID");
        public final static Property SendUserName = new Property(6, String.class, "sendUserName", false, "SEND_USER_NAME");
        public final static Property SendUserAvatar = new Property(7, String.class, "sendUserAvatar", false, "SEND_USER_AVATAR");
        public final static Property RevUserId = new Property(8, long.class, "revUserId", false, "REV_USER_ID");
        public final static Property RevUserName = new Property(9, String.class, "revUserName", false, "REV_USER_NAME");
        public final static Property RevUserAvatar = new Property(10, String.class, "revUserAvatar", false, "REV_USER_AVATAR");
        public final static Property GroupId = new Property(11, long.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(12, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Content = new Property(13, String.class, "content", false, "CONTENT");
        /**
         * PicWidth and PicHeight use Integer rather than int, so their columns are created without
         * NOT NULL and a message without a picture can store NULL instead of 0.
         */
        public final static Property PicWidth = new Property(14, Integer.class, "picWidth", false, "PIC_WIDTH");
        public final static Property PicHeight = new Property(15, Integer.class, "picHeight", false, "PIC_HEIGHT");
        public final static Property Time = new Property(16, long.class, "time", false, "TIME");
    }

    public ChatMessageEntityDao(DaoConfig config) {
        super(config);
    }

    public ChatMessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Columns for primitive fields are NOT NULL, while String and Integer fields give nullable
     * TEXT or INTEGER columns. Passing ifNotExists as true makes the call a no-op when the table
     * already exists, and false makes it fail in that case.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_USER_ID\" INTEGER NOT NULL ," + // 1: localUserId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"ITEM_TYPE\" INTEGER NOT NULL ," + // 3: itemType
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 4: msgType
                "\"SEND_USER_ID\" INTEGER NOT NULL ," + // 5: sendUserId
                "\"SEND_USER_NAME\" TEXT," + // 6: sendUserName
                "\"SEND_USER_AVATAR\" TEXT," + // 7: sendUserAvatar
                "\"REV_USER_ID\" INTEGER NOT NULL ," + // 8: revUserId
                "\"REV_USER_NAME\" TEXT," + // 9: revUserName
                "\"REV_USER_AVATAR\" TEXT," + // 10: revUserAvatar
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 11: groupId
                "\"GROUP_NAME\" TEXT," + // 12: groupName
                "\"CONTENT\" TEXT," + // 13: content
                "\"PIC_WIDTH\" INTEGER," + // 14: picWidth
                "\"PIC_HEIGHT\" INTEGER," + // 15: picHeight
                "\"TIME\" INTEGER NOT NULL );"); // 16: time
    }

    /**
     * Passing ifExists as true keeps the call from failing when the table is missing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessageEntity entity) {
        // Clearing first matters because null fields are never bound below. Only a cleared
        // parameter turns into NULL; otherwise it keeps the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // If the id is null, SQLite assigns the next AUTOINCREMENT row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLocalUserId());
        // The int type codes are stored through bindLong; SQLite INTEGER holds them without loss.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getItemType());
        stmt.bindLong(5, entity.getMsgType());
        stmt.bindLong(6, entity.getSendUserId());

        // A null String is left unbound, so the nullable TEXT column receives NULL. The same
        // pattern is used for every String and Integer field below.
        String sendUserName = entity.getSendUserName();
        if (sendUserName != null) {
            stmt.bindString(7, sendUserName);
        }

        String sendUserAvatar = entity.getSendUserAvatar();
        if (sendUserAvatar != null) {
            stmt.bindString(8, sendUserAvatar);
        }
        stmt.bindLong(9, entity.getRevUserId());

        String revUserName = entity.getRevUserName();
        if (revUserName != null) {
            stmt.bindString(10, revUserName);
        }

        String revUserAvatar = entity.getRevUserAvatar();
        if (revUserAvatar != null) {
            stmt.bindString(11, revUserAvatar);
        }
        stmt.bindLong(12, entity.getGroupId());

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(13, groupName);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }

        // Unboxing a null Integer would throw, so the value is only bound when it is present.
        // Otherwise index 15 stays NULL.
        Integer picWidth = entity.getPicWidth();
        if (picWidth != null) {
            stmt.bindLong(15, picWidth);
        }

        Integer picHeight = entity.getPicHeight();
        if (picHeight != null) {
            stmt.bindLong(16, picHeight);
        }
        // TIME is the last of the 17 parameters, and its index matches ordinal 16 plus one.
        stmt.bindLong(17, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessageEntity entity) {
        // This overload takes Android's SQLiteStatement instead of greenDAO's DatabaseStatement.
        // Its binding sequence must stay identical to the one above, or writes would differ
        // depending on which statement type the base class uses.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLocalUserId());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getItemType());
        stmt.bindLong(5, entity.getMsgType());
        stmt.bindLong(6, entity.getSendUserId());

        String sendUserName = entity.getSendUserName();
        if (sendUserName != null) {
            stmt.bindString(7, sendUserName);
        }

        String sendUserAvatar = entity.getSendUserAvatar();
        if (sendUserAvatar != null) {
            stmt.bindString(8, sendUserAvatar);
        }
        stmt.bindLong(9, entity.getRevUserId());

        String revUserName = entity.getRevUserName();
        if (revUserName != null) {
            stmt.bindString(10, revUserName);
        }

        String revUserAvatar = entity.getRevUserAvatar();
        if (revUserAvatar != null) {
            stmt.bindString(11, revUserAvatar);
        }
        stmt.bindLong(12, entity.getGroupId());

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(13, groupName);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }

        Integer picWidth = entity.getPicWidth();
        if (picWidth != null) {
            stmt.bindLong(15, picWidth);
        }

        Integer picHeight = entity.getPicHeight();
        if (picHeight != null) {
            stmt.bindLong(16, picHeight);
        }
        stmt.bindLong(17, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. A NULL _id is returned as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatMessageEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 16, so the ChatMessageEntity
        // constructor's parameters must have that exact order. Each nullable column is checked
        // with isNull first so that NULL becomes null, not an empty or zero value. For example, a
        // row with PIC_WIDTH NULL produces picWidth null.
        ChatMessageEntity entity = new ChatMessageEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.getLong(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.getLong(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15),
            cursor.getLong(offset + 16)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMessageEntity entity, int offset) {
        // Overwrites every field of an existing instance with the row's values, including setting
        // nullable fields back to null when their columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalUserId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setItemType(cursor.getInt(offset + 3));
        entity.setMsgType(cursor.getInt(offset + 4));
        entity.setSendUserId(cursor.getLong(offset + 5));
        entity.setSendUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSendUserAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRevUserId(cursor.getLong(offset + 8));
        entity.setRevUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRevUserAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGroupId(cursor.getLong(offset + 11));
        entity.setGroupName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // The ternary mixes null with an int, so getInt's result is boxed to Integer, and a NULL
        // column stays null.
        entity.setPicWidth(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setPicHeight(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setTime(cursor.getLong(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatMessageEntity entity, long rowId) {
        // Stores the row id SQLite assigned, so that the entity counts as persisted from now on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatMessageEntity entity) {
        // Returns null for a null entity and also for an entity that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatMessageEntity entity) {
        // Unlike getKey, this dereferences the entity directly, so it is called with a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that rows can be read back into existing instances
        // through readEntity(cursor, entity, offset).
        return true;
    }

}
