/*
 * Maps FileUploadEntity objects to rows of the FILE_UPLOAD_ENTITY SQLite table for greenDAO, whose
 * generic insert, update, query and delete code calls these overrides. Four places share one
 * column order, from id at 0 through dataSource at 8: the Properties ordinals, the createTable
 * column list, the bind indexes in both bindValues overloads and the cursor offsets in readEntity.
 * A column that is added or moved must change in all four together. On insert the values are bound
 * first, and then updateKeyAfterInsert writes the row id that SQLite generated back into the
 * entity.
 */
package com.belrerio.mema.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belrerio.mema.db.entity.FileUploadEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FileUploadEntityDao extends AbstractDao<FileUploadEntity, Long> {

    /**
     * The greenDAO base class uses this name when it builds its SQL, so it must match the quoted
     * name in createTable and dropTable.
     */
    public static final String TABLENAME = "FILE_UPLOAD_ENTITY";

    /**
     * Each Property's first argument is its column ordinal. That ordinal equals the column's
     * position in CREATE TABLE and its cursor index in readEntity, and its bind index in
     * bindValues is the ordinal plus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property SportsType = new Property(2, int.class, "sportsType", false, "SPORTS_TYPE");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        public final static Property ProductNo = new Property(5, String.class, "productNo", false, "PRODUCT_NO");
        public final static Property TimeZone = new Property(6, int.class, "timeZone", false, "TIME_ZONE");
        public final static Property FitNumber = new Property(7, String.class, "fitNumber", false, "FIT_NUMBER");
        public final static Property DataSource = new Property(8, int.class, "dataSource", false, "DATA_SOURCE");
    }

    public FileUploadEntityDao(DaoConfig config) {
        super(config);
    }

    public FileUploadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false the statement fails if the table already exists. Primitive fields map
     * to NOT NULL columns and String fields map to nullable TEXT.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_UPLOAD_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"SPORTS_TYPE\" INTEGER NOT NULL ," + // 2: sportsType
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"FILE_PATH\" TEXT," + // 4: filePath
                "\"PRODUCT_NO\" TEXT," + // 5: productNo
                "\"TIME_ZONE\" INTEGER NOT NULL ," + // 6: timeZone
                "\"FIT_NUMBER\" TEXT," + // 7: fitNumber
                "\"DATA_SOURCE\" INTEGER NOT NULL );"); // 8: dataSource
    }

    /**
     * With ifExists false, dropping a table that does not exist raises an SQLite error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_UPLOAD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileUploadEntity entity) {
        // The statement may be reused for several entities, so old bindings are cleared first.
        // Without this, a null field would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound and is inserted as NULL, which lets the AUTOINCREMENT primary
        // key assign the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSportsType());

        String fileName = entity.getFileName();
        // A null string stays unbound and is stored as NULL. fileName has ordinal 3, so it binds
        // at index 4.
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(6, productNo);
        }
        stmt.bindLong(7, entity.getTimeZone());

        String fitNumber = entity.getFitNumber();
        if (fitNumber != null) {
            stmt.bindString(8, fitNumber);
        }
        stmt.bindLong(9, entity.getDataSource());
    }

    /**
     * This overload binds to the plain Android statement type with the same steps. Its body must
     * stay identical to the DatabaseStatement overload, or rows would differ depending on which
     * statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileUploadEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSportsType());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }

        String productNo = entity.getProductNo();
        if (productNo != null) {
            stmt.bindString(6, productNo);
        }
        stmt.bindLong(7, entity.getTimeZone());

        String fitNumber = entity.getFitNumber();
        if (fitNumber != null) {
            stmt.bindString(8, fitNumber);
        }
        stmt.bindLong(9, entity.getDataSource());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this table's first column in the cursor, so a query that joins
        // other tables can pass a nonzero start.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileUploadEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity with arguments in column order, so offset 0 reads columns 0 through
        // 8. Only the id and the TEXT columns are null-checked, because the NOT NULL columns are
        // read straight into primitives.
        FileUploadEntity entity = new FileUploadEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.getInt(offset + 8)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileUploadEntity entity, int offset) {
        // Overwrites every field of an existing entity from the cursor row, using the same offsets
        // and null handling as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSportsType(cursor.getInt(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProductNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimeZone(cursor.getInt(offset + 6));
        entity.setFitNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDataSource(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileUploadEntity entity, long rowId) {
        // Called after an insert with the row id that SQLite assigned, so the caller's entity now
        // carries its new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileUploadEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileUploadEntity entity) {
        // Unlike getKey, this dereferences the entity, so it expects a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks the entity as updateable, which fits the setters that
        // updateKeyAfterInsert and the refreshing readEntity call on it.
        return true;
    }

}
