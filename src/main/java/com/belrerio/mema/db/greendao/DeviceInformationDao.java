/*
 * Maps DeviceInformation objects to the DEVICE_INFORMATION table, which holds a Long key, a
 * nullable text MAC_ADDRESS and ten int columns declared NOT NULL. bindValues writes each field to
 * the 1-based statement position one above its Properties ordinal. readEntity reads it back from
 * cursor column offset plus the same ordinal, so a row saved through one comes back field for
 * field through the other. The key is optional on insert and is filled in from the generated row
 * id afterwards.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.DeviceInformation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceInformationDao extends AbstractDao<DeviceInformation, Long> {

    public static final String TABLENAME = "DEVICE_INFORMATION";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        /**
         * The int properties from here on are Java primitives. That is why their columns are NOT
         * NULL and why neither binding nor reading checks them for null.
         */
        public final static Property ProtocolVer = new Property(2, int.class, "protocolVer", false, "PROTOCOL_VER");
        public final static Property AttachPara = new Property(3, int.class, "attachPara", false, "ATTACH_PARA");
        /**
         * The column name B_TVER is spelled as stored; raw SQL against this column must use that
         * spelling, not the property name.
         */
        public final static Property BTVer = new Property(4, int.class, "bTVer", false, "B_TVER");
        public final static Property DevSoftInfo = new Property(5, int.class, "devSoftInfo", false, "DEV_SOFT_INFO");
        public final static Property FontLibVer = new Property(6, int.class, "fontLibVer", false, "FONT_LIB_VER");
        public final static Property PicLibVer = new Property(7, int.class, "picLibVer", false, "PIC_LIB_VER");
        public final static Property Sdk = new Property(8, int.class, "sdk", false, "SDK");
        public final static Property Sd = new Property(9, int.class, "sd", false, "SD");
        public final static Property Language = new Property(10, int.class, "language", false, "LANGUAGE");
        public final static Property UnitType = new Property(11, int.class, "unitType", false, "UNIT_TYPE");
    }

    public DeviceInformationDao(DaoConfig config) {
        super(config);
    }

    public DeviceInformationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Each column's SQL type follows its Java type. The Long key becomes INTEGER PRIMARY KEY
     * AUTOINCREMENT, the String becomes nullable TEXT, and every int becomes INTEGER NOT NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFORMATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"PROTOCOL_VER\" INTEGER NOT NULL ," + // 2: protocolVer
                "\"ATTACH_PARA\" INTEGER NOT NULL ," + // 3: attachPara
                "\"B_TVER\" INTEGER NOT NULL ," + // 4: bTVer
                "\"DEV_SOFT_INFO\" INTEGER NOT NULL ," + // 5: devSoftInfo
                "\"FONT_LIB_VER\" INTEGER NOT NULL ," + // 6: fontLibVer
                "\"PIC_LIB_VER\" INTEGER NOT NULL ," + // 7: picLibVer
                "\"SDK\" INTEGER NOT NULL ," + // 8: sdk
                "\"SD\" INTEGER NOT NULL ," + // 9: sd
                "\"LANGUAGE\" INTEGER NOT NULL ," + // 10: language
                "\"UNIT_TYPE\" INTEGER NOT NULL );"); // 11: unitType
    }

    /**
     * Without ifExists, dropping a table that is not there fails.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFORMATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInformation entity) {
        // Clearing matters only for positions 1 and 2, the fields that may be skipped; positions 3
        // to 12 are bound on every call.
        stmt.clearBindings();

        // With no id, position 1 stays NULL and SQLite picks the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
        // Each int getter widens to long for bindLong. For example, a protocolVer of 3 is stored
        // as INTEGER 3 at position 3, which matches ordinal 2.
        stmt.bindLong(3, entity.getProtocolVer());
        stmt.bindLong(4, entity.getAttachPara());
        stmt.bindLong(5, entity.getBTVer());
        stmt.bindLong(6, entity.getDevSoftInfo());
        stmt.bindLong(7, entity.getFontLibVer());
        stmt.bindLong(8, entity.getPicLibVer());
        stmt.bindLong(9, entity.getSdk());
        stmt.bindLong(10, entity.getSd());
        stmt.bindLong(11, entity.getLanguage());
        // Position 12 is the last of the twelve columns. Adding a property means extending this
        // overload, the SQLiteStatement overload, both readEntity methods, Properties and
        // createTable together.
        stmt.bindLong(12, entity.getUnitType());
    }

    /**
     * Mirror of the overload above for Android's SQLiteStatement; any change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInformation entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
        stmt.bindLong(3, entity.getProtocolVer());
        stmt.bindLong(4, entity.getAttachPara());
        stmt.bindLong(5, entity.getBTVer());
        stmt.bindLong(6, entity.getDevSoftInfo());
        stmt.bindLong(7, entity.getFontLibVer());
        stmt.bindLong(8, entity.getPicLibVer());
        stmt.bindLong(9, entity.getSdk());
        stmt.bindLong(10, entity.getSd());
        stmt.bindLong(11, entity.getLanguage());
        stmt.bindLong(12, entity.getUnitType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceInformation readEntity(Cursor cursor, int offset) {
        // Values are passed positionally, so their order must match the DeviceInformation
        // constructor's parameters. Only the id and the MAC address can come back null; the int
        // columns are read directly.
        DeviceInformation entity = new DeviceInformation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getInt(offset + 5),
            cursor.getInt(offset + 6),
            cursor.getInt(offset + 7),
            cursor.getInt(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getInt(offset + 10),
            cursor.getInt(offset + 11)
        );
        return entity;
    }

    /**
     * Refreshes an existing object in place, using the same column-to-field mapping as the
     * constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, DeviceInformation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProtocolVer(cursor.getInt(offset + 2));
        entity.setAttachPara(cursor.getInt(offset + 3));
        entity.setBTVer(cursor.getInt(offset + 4));
        entity.setDevSoftInfo(cursor.getInt(offset + 5));
        entity.setFontLibVer(cursor.getInt(offset + 6));
        entity.setPicLibVer(cursor.getInt(offset + 7));
        entity.setSdk(cursor.getInt(offset + 8));
        entity.setSd(cursor.getInt(offset + 9));
        entity.setLanguage(cursor.getInt(offset + 10));
        entity.setUnitType(cursor.getInt(offset + 11));
    }

    /**
     * After an insert, copies the generated row id into the entity and returns it as the key, so
     * the same object can then be updated or deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DeviceInformation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceInformation entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity, unlike getKey, which returns null for null input. It is true
     * once an id is present.
     */
    @Override
    public boolean hasKey(DeviceInformation entity) {
        return entity.getId() != null;
    }

    /**
     * Declares to the base class that entity instances can be changed after creation, which the
     * key write-back after insert needs.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
