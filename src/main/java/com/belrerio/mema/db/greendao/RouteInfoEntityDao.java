/*
 * Maps RouteInfoEntity objects to and from rows of the ROUTE_INFO_ENTITY table for greenDAO's
 * AbstractDao. Properties, createTable, bindValues and readEntity list the ten columns in one
 * shared order, with parameter index equal to ordinal + 1 and cursor column equal to offset +
 * ordinal. routeId is the "_id" primary key, and it is written back into the entity after an
 * insert.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.RouteInfoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROUTE_INFO_ENTITY".
*/
public class RouteInfoEntityDao extends AbstractDao<RouteInfoEntity, Long> {

    /**
     * Same table name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "ROUTE_INFO_ENTITY";

    /**
     * Properties of entity RouteInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * routeId is the key mapped to "_id". It is a boxed Long so that it can be null before the
         * first insert.
         */
        public final static Property RouteId = new Property(0, Long.class, "routeId", true, "_id");
        public final static Property RouteName = new Property(1, String.class, "routeName", false, "ROUTE_NAME");
        public final static Property RouteNo = new Property(2, String.class, "routeNo", false, "ROUTE_NO");
        /**
         * Primitive routeType, distance and userId map to NOT NULL columns and are always bound
         * and read without null checks.
         */
        public final static Property RouteType = new Property(3, int.class, "routeType", false, "ROUTE_TYPE");
        public final static Property Distance = new Property(4, int.class, "distance", false, "DISTANCE");
        public final static Property CreateDate = new Property(5, String.class, "createDate", false, "CREATE_DATE");
        public final static Property RouteUrl = new Property(6, String.class, "routeUrl", false, "ROUTE_URL");
        public final static Property Cover = new Property(7, String.class, "cover", false, "COVER");
        public final static Property Desc = new Property(8, String.class, "desc", false, "DESC");
        /**
         * userId is the last column: ordinal 9, bound as parameter 10.
         */
        public final static Property UserId = new Property(9, long.class, "userId", false, "USER_ID");
    }


    public RouteInfoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public RouteInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT. A row inserted with no id gets a rowid
        // from SQLite, which may reuse the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"ROUTE_INFO_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: routeId
                "\"ROUTE_NAME\" TEXT," + // 1: routeName
                "\"ROUTE_NO\" TEXT," + // 2: routeNo
                "\"ROUTE_TYPE\" INTEGER NOT NULL ," + // 3: routeType
                "\"DISTANCE\" INTEGER NOT NULL ," + // 4: distance
                "\"CREATE_DATE\" TEXT," + // 5: createDate
                "\"ROUTE_URL\" TEXT," + // 6: routeUrl
                "\"COVER\" TEXT," + // 7: cover
                "\"DESC\" TEXT," + // 8: desc
                "\"USER_ID\" INTEGER NOT NULL );"); // 9: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROUTE_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RouteInfoEntity entity) {
        // Resets every parameter to NULL, because null string fields below are skipped and would
        // otherwise keep the previous entity's values in the reused statement.
        stmt.clearBindings();
 
        // A caller-supplied routeId is stored as given. A null one stays unbound, so SQLite picks
        // the id.
        Long routeId = entity.getRouteId();
        if (routeId != null) {
            stmt.bindLong(1, routeId);
        }
 
        String routeName = entity.getRouteName();
        if (routeName != null) {
            stmt.bindString(2, routeName);
        }
 
        String routeNo = entity.getRouteNo();
        if (routeNo != null) {
            stmt.bindString(3, routeNo);
        }
        // Primitive getters cannot return null, so both fields are always bound.
        stmt.bindLong(4, entity.getRouteType());
        stmt.bindLong(5, entity.getDistance());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
 
        String routeUrl = entity.getRouteUrl();
        if (routeUrl != null) {
            stmt.bindString(7, routeUrl);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(8, cover);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(9, desc);
        }
        stmt.bindLong(10, entity.getUserId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RouteInfoEntity entity) {
        // Same binding for a raw Android SQLiteStatement. Its indexes must match the
        // DatabaseStatement version.
        stmt.clearBindings();
 
        Long routeId = entity.getRouteId();
        if (routeId != null) {
            stmt.bindLong(1, routeId);
        }
 
        String routeName = entity.getRouteName();
        if (routeName != null) {
            stmt.bindString(2, routeName);
        }
 
        String routeNo = entity.getRouteNo();
        if (routeNo != null) {
            stmt.bindString(3, routeNo);
        }
        stmt.bindLong(4, entity.getRouteType());
        stmt.bindLong(5, entity.getDistance());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
 
        String routeUrl = entity.getRouteUrl();
        if (routeUrl != null) {
            stmt.bindString(7, routeUrl);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(8, cover);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(9, desc);
        }
        stmt.bindLong(10, entity.getUserId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RouteInfoEntity readEntity(Cursor cursor, int offset) {
        // Each field is read at offset + ordinal, for example desc at offset + 8. The argument
        // order must match the RouteInfoEntity constructor.
        RouteInfoEntity entity = new RouteInfoEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // routeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // routeName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // routeNo
            cursor.getInt(offset + 3), // routeType
            cursor.getInt(offset + 4), // distance
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // routeUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // desc
            cursor.getLong(offset + 9) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RouteInfoEntity entity, int offset) {
        // Refills an existing instance with the same column offsets as the constructor path.
        entity.setRouteId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRouteName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRouteNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRouteType(cursor.getInt(offset + 3));
        entity.setDistance(cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRouteUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDesc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserId(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RouteInfoEntity entity, long rowId) {
        // Copies the SQLite row id into routeId so the entity can be updated or deleted later.
        entity.setRouteId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RouteInfoEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRouteId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RouteInfoEntity entity) {
        // True when routeId is set. The entity must not be null.
        return entity.getRouteId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows AbstractDao update operations on this entity type.
        return true;
    }
    
}
