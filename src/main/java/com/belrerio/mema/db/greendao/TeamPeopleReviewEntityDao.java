/*
 * Converts TeamPeopleReviewEntity objects to and from rows of TEAM_PEOPLE_REVIEW_ENTITY for
 * greenDAO's AbstractDao. Entity fields flow into statement parameters through bindValues on
 * insert and update. Cursor columns flow back through readKey and the two readEntity methods on
 * load, and the key assigned by SQLite returns through updateKeyAfterInsert. Every method relies
 * on one column order: id, teamId, userId, nickName, avatar, state.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.TeamPeopleReviewEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TeamPeopleReviewEntityDao extends AbstractDao<TeamPeopleReviewEntity, Long> {

    public static final String TABLENAME = "TEAM_PEOPLE_REVIEW_ENTITY";

    /**
     * Ordinals here are the column positions used everywhere else; State, ordinal 5, is bound at
     * parameter 6 and read from offset + 5.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeamId = new Property(1, long.class, "teamId", false, "TEAM_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
    }

    public TeamPeopleReviewEntityDao(DaoConfig config) {
        super(config);
    }

    public TeamPeopleReviewEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Only NICK_NAME and AVATAR allow NULL; every other column is NOT NULL, which is why the read
     * methods fetch them without isNull checks.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_PEOPLE_REVIEW_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEAM_ID\" INTEGER NOT NULL ," + // 1: teamId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"STATE\" INTEGER NOT NULL );"); // 5: state
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_PEOPLE_REVIEW_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamPeopleReviewEntity entity) {
        // Required because a reused statement keeps old parameters: without it, an entity with a
        // null avatar would be written with the avatar of the entity bound before it.
        stmt.clearBindings();

        // Leaving _id unbound on insert makes SQLite pick the next AUTOINCREMENT value.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTeamId());
        stmt.bindLong(3, entity.getUserId());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        stmt.bindLong(6, entity.getState());
    }

    /**
     * Must mirror the DatabaseStatement overload above index for index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamPeopleReviewEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTeamId());
        stmt.bindLong(3, entity.getUserId());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        stmt.bindLong(6, entity.getState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, so the key is the first of
        // them; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeamPeopleReviewEntity readEntity(Cursor cursor, int offset) {
        // With offset 0, the six columns 0 to 5 feed the constructor in order; only id and the two
        // strings can come back null.
        TeamPeopleReviewEntity entity = new TeamPeopleReviewEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getLong(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.getInt(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeamPeopleReviewEntity entity, int offset) {
        // Refreshes an existing object from the row; it must read the same positions as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeamId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(TeamPeopleReviewEntity entity, long rowId) {
        // Copies the new rowid into the entity so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeamPeopleReviewEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamPeopleReviewEntity entity) {
        // Requires a non-null entity, because getId() is called without a guard.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to refresh loaded instances in place.
        return true;
    }

}
