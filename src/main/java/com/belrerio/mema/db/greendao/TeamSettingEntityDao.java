/*
 * Persists TeamSettingEntity objects in the TEAM_SETTING_ENTITY table for greenDAO's AbstractDao.
 * Five boolean flags are stored as INTEGER columns: bindValues writes them as 1 or 0, and
 * readEntity turns any non-zero value back into true. Loading a row builds an empty entity and
 * fills it through the setter-based readEntity, so both read paths share one mapping. Column order
 * (id, userId, five flags, teamId) must match across Properties, createTable, bind indexes and
 * cursor offsets.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.network.bean.TeamSettingEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TeamSettingEntityDao extends AbstractDao<TeamSettingEntity, Long> {

    public static final String TABLENAME = "TEAM_SETTING_ENTITY";

    /**
     * TeamId sits last at ordinal 7, after the flags, so it is bound at index 8 and read from
     * offset + 7.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property IsSetTop = new Property(2, boolean.class, "isSetTop", false, "IS_SET_TOP");
        public final static Property IsSharePos = new Property(3, boolean.class, "isSharePos", false, "IS_SHARE_POS");
        public final static Property IsShareData = new Property(4, boolean.class, "isShareData", false, "IS_SHARE_DATA");
        public final static Property IsMute = new Property(5, boolean.class, "isMute", false, "IS_MUTE");
        public final static Property IsReview = new Property(6, boolean.class, "isReview", false, "IS_REVIEW");
        public final static Property TeamId = new Property(7, long.class, "teamId", false, "TEAM_ID");
    }

    public TeamSettingEntityDao(DaoConfig config) {
        super(config);
    }

    public TeamSettingEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Boolean fields are declared INTEGER NOT NULL, because SQLite has no separate boolean type;
     * the values written are 0 or 1.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_SETTING_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"IS_SET_TOP\" INTEGER NOT NULL ," + // 2: isSetTop
                "\"IS_SHARE_POS\" INTEGER NOT NULL ," + // 3: isSharePos
                "\"IS_SHARE_DATA\" INTEGER NOT NULL ," + // 4: isShareData
                "\"IS_MUTE\" INTEGER NOT NULL ," + // 5: isMute
                "\"IS_REVIEW\" INTEGER NOT NULL ," + // 6: isReview
                "\"TEAM_ID\" INTEGER NOT NULL );"); // 7: teamId
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_SETTING_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamSettingEntity entity) {
        // Clears the previous entity's parameters so that an unbound id becomes NULL rather than a
        // stale key.
        stmt.clearBindings();

        // A null id is left unbound, letting AUTOINCREMENT assign one on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        // true binds 1L and false binds 0L; for example, a muted, pinned team writes 1 at
        // parameters 3 and 6.
        stmt.bindLong(3, entity.getIsSetTop() ? 1L : 0L);
        stmt.bindLong(4, entity.getIsSharePos() ? 1L : 0L);
        stmt.bindLong(5, entity.getIsShareData() ? 1L : 0L);
        stmt.bindLong(6, entity.getIsMute() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsReview() ? 1L : 0L);
        stmt.bindLong(8, entity.getTeamId());
    }

    /**
     * Duplicate of the DatabaseStatement binding for a raw SQLiteStatement; both overloads must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamSettingEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getIsSetTop() ? 1L : 0L);
        stmt.bindLong(4, entity.getIsSharePos() ? 1L : 0L);
        stmt.bindLong(5, entity.getIsShareData() ? 1L : 0L);
        stmt.bindLong(6, entity.getIsMute() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsReview() ? 1L : 0L);
        stmt.bindLong(8, entity.getTeamId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id relative to offset, returning null for a NULL key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeamSettingEntity readEntity(Cursor cursor, int offset) {
        // Delegates to the setter-based readEntity, so column handling lives in one place; for
        // example, IS_MUTE stored as 2 would still read back as true.
        TeamSettingEntity entity = new TeamSettingEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeamSettingEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        // Compares with 0 instead of 1, so any non-zero integer counts as true.
        entity.setIsSetTop(cursor.getShort(offset + 2) != 0);
        entity.setIsSharePos(cursor.getShort(offset + 3) != 0);
        entity.setIsShareData(cursor.getShort(offset + 4) != 0);
        entity.setIsMute(cursor.getShort(offset + 5) != 0);
        entity.setIsReview(cursor.getShort(offset + 6) != 0);
        entity.setTeamId(cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(TeamSettingEntity entity, long rowId) {
        // Writes the rowid from the insert back as the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeamSettingEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamSettingEntity entity) {
        // Calls getId() directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that loaded instances may be refreshed in place.
        return true;
    }

}
