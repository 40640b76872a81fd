/*
 * Maps DeviceRecordEntity objects to rows of the DEVICE_RECORD_ENTITY SQLite table through the
 * hooks greenDAO's AbstractDao calls during inserts, updates and queries. Writes go from the
 * entity through bindValues into statement parameters 1 to 8, and reads go from a cursor through
 * readKey or readEntity using columns 0 to 7 counted from a caller-given offset. Because every
 * step is positional, the column order in createTable, the Property ordinals, the bind parameter
 * numbers and the cursor offsets must stay aligned. The key is the nullable Long id, and after an
 * insert the new rowid is written back into the entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.DeviceRecordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceRecordEntityDao extends AbstractDao<DeviceRecordEntity, Long> {

    public static final String TABLENAME = "DEVICE_RECORD_ENTITY";

    /**
     * The first Property argument is the ordinal, which must equal the column's position in
     * createTable and in the cursor, and the boolean marks the primary key; only Id is the key,
     * stored in the "_id" column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property ProductNo = new Property(3, String.class, "productNo", false, "PRODUCT_NO");
        public final static Property Version = new Property(4, String.class, "version", false, "VERSION");
        public final static Property SerialNum = new Property(5, String.class, "serialNum", false, "SERIAL_NUM");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property LastLogPath = new Property(7, String.class, "lastLogPath", false, "LAST_LOG_PATH");
    }

    public DeviceRecordEntityDao(DaoConfig config) {
        super(config);
    }

    public DeviceRecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Columns are created in ordinal order. With ifNotExists true, the "IF NOT EXISTS " prefix
     * makes a repeat call on an existing table succeed instead of failing. USER_ID is NOT NULL to
     * match the primitive long userId, while the text columns accept NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_RECORD_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAC_ADDRESS\" TEXT," + // 2: macAddress
                "\"PRODUCT_NO\" TEXT," + // 3: productNo
                "\"VERSION\" TEXT," + // 4: version
                "\"SERIAL_NUM\" TEXT," + // 5: serialNum
                "\"PASSWORD\" TEXT," + // 6: password
                "\"LAST_LOG_PATH\" TEXT);"); // 7: lastLogPath
    }

    /**
     * With ifExists false, dropping a missing table raises an SQLite error; with true it does
     * nothing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceRecordEntity entity) {
        // Null fields below are skipped rather than bound, so clearing first is what turns them
        // into NULL; without it a reused statement would keep the previous entity's value in that
        // slot.
        stmt.clearBindings();

        // Parameter numbers are 1-based, one above the Property ordinal: id has ordinal 0 and
        // binds to parameter 1. An unset id stays NULL, so AUTOINCREMENT assigns the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId is a primitive and is always bound; an entity that never set it stores 0.
        stmt.bindLong(2, entity.getUserId());

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(4, productNo);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(5, version);
        }

        String serialNum = entity.getSerialNum();
        if (serialNum != null) {
            stmt.bindString(6, serialNum);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }

        String lastLogPath = entity.getLastLogPath();
        if (lastLogPath != null) {
            stmt.bindString(8, lastLogPath);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement; a column
     * change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceRecordEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(4, productNo);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(5, version);
        }

        String serialNum = entity.getSerialNum();
        if (serialNum != null) {
            stmt.bindString(6, serialNum);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }

        String lastLogPath = entity.getLastLogPath();
        if (lastLogPath != null) {
            stmt.bindString(8, lastLogPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 3 the id is
        // read from cursor column 3. A NULL id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceRecordEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 7. Nullable columns are checked with
        // isNull first, while USER_ID is read directly because the table declares it NOT NULL.
        DeviceRecordEntity entity = new DeviceRecordEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceRecordEntity entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSerialNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastLogPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceRecordEntity entity, long rowId) {
        // Writing the insert's rowId into the entity lets later update or delete calls find the
        // row; for example, the first insert into an empty table yields rowId 1, and the entity's
        // id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceRecordEntity entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceRecordEntity entity) {
        // Requires a non-null entity because getId is called directly; returns true once an id was
        // set or assigned by an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks the entity as mutable, which the key write-back in
        // updateKeyAfterInsert and the in-place readEntity rely on.
        return true;
    }

}
