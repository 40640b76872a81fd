/*
 * Maps TeamAtInfoEntity objects to the TEAM_AT_INFO_ENTITY table for greenDAO's AbstractDao. The
 * row has seventeen columns: an auto-assigned id, three NOT NULL numbers (team id, route id,
 * count) and thirteen nullable text fields. createTable fixes their order. The Properties
 * ordinals, the bind parameters in both bindValues overloads and the cursor reads in both
 * readEntity methods all depend on that order. Column n is cursor offset+n and parameter n+1.
 * Adding or moving a column means editing all five places, the schema itself and the entity
 * constructor's argument order together.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.TeamAtInfoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TeamAtInfoEntityDao extends AbstractDao<TeamAtInfoEntity, Long> {

    public static final String TABLENAME = "TEAM_AT_INFO_ENTITY";

    /**
     * Ordinals run 0 to 16 without gaps and must match the column positions in createTable; the
     * Property type picks between boxed, primitive and String handling below.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeamId = new Property(1, long.class, "teamId", false, "TEAM_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property Label = new Property(4, String.class, "label", false, "LABEL");
        /**
         * The column is named DESC, an SQL keyword; createTable and the generated statements quote
         * every identifier, which keeps it usable as a column name.
         */
        public final static Property Desc = new Property(5, String.class, "desc", false, "DESC");
        /**
         * routeId and count are ints stored as NOT NULL INTEGER; they are widened with bindLong
         * and read back with getInt.
         */
        public final static Property RouteId = new Property(6, int.class, "routeId", false, "ROUTE_ID");
        public final static Property RouteNo = new Property(7, String.class, "routeNo", false, "ROUTE_NO");
        public final static Property RoutePic = new Property(8, String.class, "routePic", false, "ROUTE_PIC");
        public final static Property Contact = new Property(9, String.class, "contact", false, "CONTACT");
        public final static Property ContactPhone = new Property(10, String.class, "contactPhone", false, "CONTACT_PHONE");
        public final static Property Count = new Property(11, int.class, "count", false, "COUNT");
        public final static Property MeetingAddress = new Property(12, String.class, "meetingAddress", false, "MEETING_ADDRESS");
        /**
         * The four time fields are plain TEXT; they are stored and returned as the exact strings
         * the entity holds, with no parsing or conversion.
         */
        public final static Property StartSignUpTime = new Property(13, String.class, "startSignUpTime", false, "START_SIGN_UP_TIME");
        public final static Property EndSignUpTime = new Property(14, String.class, "endSignUpTime", false, "END_SIGN_UP_TIME");
        public final static Property StartActivityTime = new Property(15, String.class, "startActivityTime", false, "START_ACTIVITY_TIME");
        public final static Property EndActivityTime = new Property(16, String.class, "endActivityTime", false, "END_ACTIVITY_TIME");
    }

    public TeamAtInfoEntityDao(DaoConfig config) {
        super(config);
    }

    public TeamAtInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Declaration order here defines the column indices used everywhere else in this class, and
     * the trailing comments give each column's index.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_AT_INFO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEAM_ID\" INTEGER NOT NULL ," + // 1: teamId
                "\"NAME\" TEXT," + // 2: name
                "\"COVER\" TEXT," + // 3: cover
                "\"LABEL\" TEXT," + // 4: label
                "\"DESC\" TEXT," + // 5: desc
                "\"ROUTE_ID\" INTEGER NOT NULL ," + // 6: routeId
                "\"ROUTE_NO\" TEXT," + // 7: routeNo
                "\"ROUTE_PIC\" TEXT," + // 8: routePic
                "\"CONTACT\" TEXT," + // 9: contact
                "\"CONTACT_PHONE\" TEXT," + // 10: contactPhone
                "\"COUNT\" INTEGER NOT NULL ," + // 11: count
                "\"MEETING_ADDRESS\" TEXT," + // 12: meetingAddress
                "\"START_SIGN_UP_TIME\" TEXT," + // 13: startSignUpTime
                "\"END_SIGN_UP_TIME\" TEXT," + // 14: endSignUpTime
                "\"START_ACTIVITY_TIME\" TEXT," + // 15: startActivityTime
                "\"END_ACTIVITY_TIME\" TEXT);"); // 16: endActivityTime
    }

    /**
     * dropTable removes the table with all its rows; with ifExists false it fails if the table is
     * absent.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_AT_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamAtInfoEntity entity) {
        // This statement is reused for many entities and twelve of its parameters can be skipped
        // below. Clearing first means a null field on this entity is stored as NULL rather than a
        // value left from the previous bind.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id lets SQLite assign one through AUTOINCREMENT; updateKeyAfterInsert then copies
        // it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // teamId, routeId and count are primitives and are bound on every call, matching their NOT
        // NULL columns.
        stmt.bindLong(2, entity.getTeamId());

        String name = entity.getName();
        // Each nullable String is bound only when present; a null leaves its parameter cleared,
        // which inserts NULL into that TEXT column.
        if (name != null) {
            stmt.bindString(3, name);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }
        // ROUTE_ID has ordinal 6, so it takes parameter 7 and sits between DESC (6) and ROUTE_NO
        // (8).
        stmt.bindLong(7, entity.getRouteId());

        String routeNo = entity.getRouteNo();
        if (routeNo != null) {
            stmt.bindString(8, routeNo);
        }

        String routePic = entity.getRoutePic();
        if (routePic != null) {
            stmt.bindString(9, routePic);
        }

        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(10, contact);
        }

        String contactPhone = entity.getContactPhone();
        if (contactPhone != null) {
            stmt.bindString(11, contactPhone);
        }
        // COUNT has ordinal 11, so it goes to parameter 12 and is read back at cursor offset+11.
        stmt.bindLong(12, entity.getCount());

        String meetingAddress = entity.getMeetingAddress();
        if (meetingAddress != null) {
            stmt.bindString(13, meetingAddress);
        }

        String startSignUpTime = entity.getStartSignUpTime();
        if (startSignUpTime != null) {
            stmt.bindString(14, startSignUpTime);
        }

        String endSignUpTime = entity.getEndSignUpTime();
        if (endSignUpTime != null) {
            stmt.bindString(15, endSignUpTime);
        }

        String startActivityTime = entity.getStartActivityTime();
        if (startActivityTime != null) {
            stmt.bindString(16, startActivityTime);
        }

        String endActivityTime = entity.getEndActivityTime();
        if (endActivityTime != null) {
            // The last parameter is 17, one more than the highest ordinal (16), which is what a
            // 17-column insert needs.
            stmt.bindString(17, endActivityTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamAtInfoEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTeamId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }
        stmt.bindLong(7, entity.getRouteId());

        String routeNo = entity.getRouteNo();
        if (routeNo != null) {
            stmt.bindString(8, routeNo);
        }

        String routePic = entity.getRoutePic();
        if (routePic != null) {
            stmt.bindString(9, routePic);
        }

        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(10, contact);
        }

        String contactPhone = entity.getContactPhone();
        if (contactPhone != null) {
            stmt.bindString(11, contactPhone);
        }
        stmt.bindLong(12, entity.getCount());

        String meetingAddress = entity.getMeetingAddress();
        if (meetingAddress != null) {
            stmt.bindString(13, meetingAddress);
        }

        String startSignUpTime = entity.getStartSignUpTime();
        if (startSignUpTime != null) {
            stmt.bindString(14, startSignUpTime);
        }

        String endSignUpTime = entity.getEndSignUpTime();
        if (endSignUpTime != null) {
            stmt.bindString(15, endSignUpTime);
        }

        String startActivityTime = entity.getStartActivityTime();
        if (startActivityTime != null) {
            stmt.bindString(16, startActivityTime);
        }

        String endActivityTime = entity.getEndActivityTime();
        if (endActivityTime != null) {
            stmt.bindString(17, endActivityTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column, so the key can be found without building the entity; a NULL id
        // gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeamAtInfoEntity readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so their order must match the TeamAtInfoEntity
        // constructor parameters as well as the columns. With offset 0, for example, routeId comes
        // from column 6 and meetingAddress from column 12.
        TeamAtInfoEntity entity = new TeamAtInfoEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.getInt(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeamAtInfoEntity entity, int offset) {
        // Writes each column into an existing instance; NULL text columns set the field to null,
        // replacing any earlier value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // teamId, routeId and count are read without an isNull check, since the NOT NULL columns
        // always hold a number.
        entity.setTeamId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRouteId(cursor.getInt(offset + 6));
        entity.setRouteNo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRoutePic(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContact(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContactPhone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCount(cursor.getInt(offset + 11));
        entity.setMeetingAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStartSignUpTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEndSignUpTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStartActivityTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setEndActivityTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(TeamAtInfoEntity entity, long rowId) {
        // rowId comes from the insert; storing it keeps the in-memory entity and its row linked
        // for later update, delete or refresh.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeamAtInfoEntity entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamAtInfoEntity entity) {
        // Unlike getKey, a null entity throws here; a non-null entity with a null id reports
        // false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // The entity's fields can be set after construction, which the id write-back and the
        // in-place readEntity rely on.
        return true;
    }

}
