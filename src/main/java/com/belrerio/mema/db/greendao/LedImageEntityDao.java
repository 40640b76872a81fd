/*
 * Maps LedImageEntity objects to the LED_IMAGE_ENTITY table for greenDAO. Each row holds a user
 * id, a MAC address string, LED and image ids, image data and URL strings, and three further ints.
 * The shared order id, userId, macAddress, led_id, imgId, imgData, imgUrl, locat, weight,
 * updateStatus fixes four things: the Properties ordinals 0 to 9, the createTable columns, the
 * bind indexes 1 to 10 and the cursor offsets. All must change together. The three String fields
 * are nullable TEXT, and every other non-key column is NOT NULL.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.LedImageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LedImageEntityDao extends AbstractDao<LedImageEntity, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "LED_IMAGE_ENTITY";

    /**
     * Each ordinal is the column's cursor index in readEntity, and adding one gives its bind
     * index.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Led_id = new Property(3, int.class, "led_id", false, "LED_ID");
        public final static Property ImgId = new Property(4, int.class, "imgId", false, "IMG_ID");
        public final static Property ImgData = new Property(5, String.class, "imgData", false, "IMG_DATA");
        public final static Property ImgUrl = new Property(6, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Locat = new Property(7, int.class, "locat", false, "LOCAT");
        public final static Property Weight = new Property(8, int.class, "weight", false, "WEIGHT");
        public final static Property UpdateStatus = new Property(9, int.class, "updateStatus", false, "UPDATE_STATUS");
    }

    public LedImageEntityDao(DaoConfig config) {
        super(config);
    }

    public LedImageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false the statement fails if the table exists. The NOT NULL columns are
     * exactly the int and long fields.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LED_IMAGE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAC_ADDRESS\" TEXT," + // 2: macAddress
                "\"LED_ID\" INTEGER NOT NULL ," + // 3: led_id
                "\"IMG_ID\" INTEGER NOT NULL ," + // 4: imgId
                "\"IMG_DATA\" TEXT," + // 5: imgData
                "\"IMG_URL\" TEXT," + // 6: imgUrl
                "\"LOCAT\" INTEGER NOT NULL ," + // 7: locat
                "\"WEIGHT\" INTEGER NOT NULL ," + // 8: weight
                "\"UPDATE_STATUS\" INTEGER NOT NULL );"); // 9: updateStatus
    }

    /**
     * With ifExists false, dropping a missing table raises an SQLite error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LED_IMAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LedImageEntity entity) {
        // A reused statement is cleared first so that null strings or a null id in this entity do
        // not pick up the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so the AUTOINCREMENT key assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String macAddress = entity.getMacAddress();
        // Null strings are left unbound and stored as NULL. macAddress binds at 3, imgData at 6
        // and imgUrl at 7, each at its ordinal plus one.
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
        stmt.bindLong(4, entity.getLed_id());
        stmt.bindLong(5, entity.getImgId());

        String imgData = entity.getImgData();
        if (imgData != null) {
            stmt.bindString(6, imgData);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(7, imgUrl);
        }
        // The last three ints bind at 8, 9 and 10 without null checks, because their columns are
        // NOT NULL.
        stmt.bindLong(8, entity.getLocat());
        stmt.bindLong(9, entity.getWeight());
        stmt.bindLong(10, entity.getUpdateStatus());
    }

    /**
     * Repeats the DatabaseStatement overload for the Android statement type. Keep both identical
     * so that either path stores the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LedImageEntity entity) {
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
        stmt.bindLong(4, entity.getLed_id());
        stmt.bindLong(5, entity.getImgId());

        String imgData = entity.getImgData();
        if (imgData != null) {
            stmt.bindString(6, imgData);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(7, imgUrl);
        }
        stmt.bindLong(8, entity.getLocat());
        stmt.bindLong(9, entity.getWeight());
        stmt.bindLong(10, entity.getUpdateStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so the method also works for
        // joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LedImageEntity readEntity(Cursor cursor, int offset) {
        // With offset k, the strings at k+2, k+5 and k+6 become null when their columns are NULL.
        // The remaining columns are read directly as primitives, in constructor-argument order.
        LedImageEntity entity = new LedImageEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.getInt(offset + 7),
            cursor.getInt(offset + 8),
            cursor.getInt(offset + 9)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LedImageEntity entity, int offset) {
        // Refreshes every field of an existing entity from the row, using the same offsets and
        // null handling.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLed_id(cursor.getInt(offset + 3));
        entity.setImgId(cursor.getInt(offset + 4));
        entity.setImgData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImgUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocat(cursor.getInt(offset + 7));
        entity.setWeight(cursor.getInt(offset + 8));
        entity.setUpdateStatus(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(LedImageEntity entity, long rowId) {
        // Called after an insert with the row id that SQLite assigned, so the entity now holds its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LedImageEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LedImageEntity entity) {
        // Calls getId directly, so the entity must not be null, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true marks the entity as updateable, which fits the setters that updateKeyAfterInsert
        // and the refreshing readEntity call.
        return true;
    }

}
