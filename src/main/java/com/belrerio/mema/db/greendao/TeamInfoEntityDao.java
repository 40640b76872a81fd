/*
 * Maps TeamInfoEntity objects to the TEAM_INFO_ENTITY table for greenDAO's AbstractDao. Each row
 * holds an auto-assigned id, a NOT NULL user id, six nullable text fields and two NOT NULL long
 * values. bindValues sends the fields into the insert or update statement in column order. readKey
 * and the readEntity methods read them back from a cursor starting at a caller-supplied offset.
 * createTable's column order, the Property ordinals, the bind indices and the cursor indices must
 * all stay aligned.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.TeamInfoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TeamInfoEntityDao extends AbstractDao<TeamInfoEntity, Long> {

    public static final String TABLENAME = "TEAM_INFO_ENTITY";

    /**
     * Ordinals 0 to 9 are the column positions in createTable; for example Notice is ordinal 7,
     * bound as parameter 8 and read at offset+7.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Logo = new Property(3, String.class, "logo", false, "LOGO");
        public final static Property Bg = new Property(4, String.class, "bg", false, "BG");
        public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property Summary = new Property(6, String.class, "summary", false, "SUMMARY");
        public final static Property Notice = new Property(7, String.class, "notice", false, "NOTICE");
        /**
         * noticeDate and timeStamp are longs in NOT NULL INTEGER columns, so the full 64-bit value
         * is written with bindLong and read back with getLong.
         */
        public final static Property NoticeDate = new Property(8, long.class, "noticeDate", false, "NOTICE_DATE");
        public final static Property TimeStamp = new Property(9, long.class, "timeStamp", false, "TIME_STAMP");
    }

    public TeamInfoEntityDao(DaoConfig config) {
        super(config);
    }

    public TeamInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Identifiers are quoted; the trailing comment on each column gives the index that the
        // bind and cursor code depend on.
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_INFO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"NAME\" TEXT," + // 2: name
                "\"LOGO\" TEXT," + // 3: logo
                "\"BG\" TEXT," + // 4: bg
                "\"ADDRESS\" TEXT," + // 5: address
                "\"SUMMARY\" TEXT," + // 6: summary
                "\"NOTICE\" TEXT," + // 7: notice
                "\"NOTICE_DATE\" INTEGER NOT NULL ," + // 8: noticeDate
                "\"TIME_STAMP\" INTEGER NOT NULL );"); // 9: timeStamp
    }

    /**
     * Drops the table and all its rows; ifExists decides whether a missing table is ignored or
     * raises an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamInfoEntity entity) {
        // Clearing is needed because the statement is reused and up to seven parameters may be
        // skipped; without it a null name could take on the previous entity's name.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks a new AUTOINCREMENT id, which
        // updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId is a primitive in a NOT NULL column and is always bound.
        stmt.bindLong(2, entity.getUserId());

        String name = entity.getName();
        // The six String fields follow the same rule: bound only when non-null, otherwise the
        // cleared parameter stores NULL.
        if (name != null) {
            stmt.bindString(3, name);
        }

        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }

        String bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(5, bg);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }

        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(8, notice);
        }
        // The two long values take the last parameters, 9 and 10, matching ordinals 8 and 9.
        stmt.bindLong(9, entity.getNoticeDate());
        stmt.bindLong(10, entity.getTimeStamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamInfoEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }

        String bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(5, bg);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }

        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(8, notice);
        }
        stmt.bindLong(9, entity.getNoticeDate());
        stmt.bindLong(10, entity.getTimeStamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the first of this entity's columns; offset lets the entity start later in a
        // wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeamInfoEntity readEntity(Cursor cursor, int offset) {
        // Arguments go in column order and must match the TeamInfoEntity constructor's parameter
        // order. The primitive columns skip the isNull check because their NOT NULL constraints
        // keep NULL out.
        TeamInfoEntity entity = new TeamInfoEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.getLong(offset + 8),
            cursor.getLong(offset + 9)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeamInfoEntity entity, int offset) {
        // Refreshes an existing instance field by field; NULL text columns reset the matching
        // field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSummary(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNotice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Read with getLong, the same width they were bound with, so large values survive
        // unchanged.
        entity.setNoticeDate(cursor.getLong(offset + 8));
        entity.setTimeStamp(cursor.getLong(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(TeamInfoEntity entity, long rowId) {
        // Makes the entity carry the id SQLite assigned, so hasKey returns true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeamInfoEntity entity) {
        // Tolerates a null entity by returning null; hasKey below has no such check.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamInfoEntity entity) {
        // A null entity throws here; a present entity without an id reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // The entity has setters, so updateKeyAfterInsert and the in-place readEntity can change
        // it after construction.
        return true;
    }

}
