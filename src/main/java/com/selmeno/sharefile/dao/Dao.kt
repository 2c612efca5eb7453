/*
 * Stores this device's user profile and a log of shared files in a local SQLite database. The
 * tables are built on first open, and the first user row holds this device's phone name and device
 * id. Every lookup for "myself" or "others" matches on that id. The insert, update and delete
 * methods report success or failure through the hosting Context, which must implement
 * OnDBExcuteCallBack. getFileInfo and insertFileInfo only read and write the file table and send
 * no callback.
 */
package com.selmeno.sharefile.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.selmeno.sharefile.common.DeviceUntil
import com.selmeno.sharefile.handler.OnDBExcuteCallBack
import com.selmeno.sharefile.model.ItemFileShare
import com.selmeno.sharefile.model.User

class Dao(private val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, VERSION) {
    companion object {
        private const val DB_NAME = "db_shared_file"
        private const val VERSION = 1

        private const val TABLE_USER = "user"
        private const val TB_USER_IME = "ime"
        private const val TB_USER_NAME = "name"
        private const val TB_USER_IMG = "img"

        private const val TABLE_FILE = "file"
        private const val TB_FILE_ID = "id"
        private const val TB_FILE_NAME = "name"
        private const val TB_FILE_URI = "uri"
        private const val TB_FILE_PUB_DATE = "pub_date"
        private const val TB_FILE_SIZE = "size"
        private const val TB_FILE_TYPE = "type"
        private const val TB_FILE_PREVIEW = "preview"
    }

    /**
     * The cast runs when the Dao is built, so a Context that does not implement OnDBExcuteCallBack
     * throws ClassCastException at once.
     */
    private val callBack: OnDBExcuteCallBack = this.context as OnDBExcuteCallBack

    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        var sql = "CREATE  TABLE $TABLE_USER ("
        sql += "$TB_USER_NAME TEXT,"
        sql += "$TB_USER_IMG INTEGER,"
        sql += "$TB_USER_IME TEXT);"
        sqLiteDatabase?.execSQL(sql)

        //  insert default user
        val defaultUser = arrayOf<Any?>(DeviceUntil.phoneName, DeviceUntil.getDeviceIme(context)
                ?: throw NullPointerException())
        // The positional values follow the column order name, img, ime, so the default user gets
        // name = phone name, img = 0, ime = device id.
        sql = "insert into $TABLE_USER values(?,0,?)"
        sqLiteDatabase?.execSQL(sql, defaultUser)

        sql = "CREATE  TABLE $TABLE_FILE ("
        sql += "$TB_FILE_ID INTEGER primary key AUTOINCREMENT,"
        sql += "$TB_FILE_TYPE INTEGER,"
        sql += "$TB_FILE_NAME TEXT,"
        sql += "$TB_FILE_PREVIEW TEXT,"
        sql += "$TB_FILE_PUB_DATE TEXT,"
        sql += "$TB_FILE_SIZE LONG,"
        sql += "$TB_FILE_URI TEXT);"
        sqLiteDatabase?.execSQL(sql)
    }

    /**
     * A version change drops both tables and rebuilds them, so all stored users and file records
     * are lost and only the default user comes back.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        sqLiteDatabase?.execSQL("drop table if exists $TABLE_USER")
        sqLiteDatabase?.execSQL("drop table if exists $TABLE_FILE")
        onCreate(sqLiteDatabase)
    }

    /**
     * With isMySelf true it returns the row whose ime equals this device's id, and with false it
     * returns every other user, such as peers added through insertUser.
     */
    fun getUserInfo(isMySelf: Boolean): ArrayList<User> {
        val arr = arrayListOf<User>()
        val cs = if (isMySelf) {
            readableDatabase.query(
                    TABLE_USER,
                    null,
                    "$TB_USER_IME = ?",
                    arrayOf(DeviceUntil.getDeviceIme(context)),
                    null,
                    null,
                    null)
        } else {
            readableDatabase.query(
                    TABLE_USER,
                    null,
                    "$TB_USER_IME <> ?",
                    arrayOf(DeviceUntil.getDeviceIme(context)),
                    null,
                    null,
                    null)
        }
        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
        cs.moveToFirst()
        val indexName = cs.getColumnIndex(TB_USER_NAME)
        val indexImg = cs.getColumnIndex(TB_USER_IMG)
        val indexIme = cs.getColumnIndex(TB_USER_IME)
        while (!cs.isAfterLast) {
            // A stored NULL name or ime throws here; rows written by onCreate or insertUser fill
            // both, unless user.ime was null.
            val name = cs.getString(indexName)!!
            val ime = cs.getString(indexIme)!!
            val img = cs.getInt(indexImg)
            arr.add(User(name, img, ime))
            cs.moveToNext()
        }
        cs.close()
        return arr
    }

    fun insertUser(user: User) {
        val values = getContentValues(user)
        values.put(TB_USER_IME, user.ime)
        // SQLiteDatabase.insert returns the new row id or -1 on failure, so only a real row id
        // counts as success.
        setResult(writableDatabase.insert(TABLE_USER, null, values) > 0)
    }

    fun updateUser(user: User) {
        val values = getContentValues(user)
        // update returns the number of rows matched by ime, so it reports an error when no user
        // with that ime exists yet.
        val id = writableDatabase.update(TABLE_USER, values, "$TB_USER_IME = ?", arrayOf(user.ime))
        setResult(id > 0)
    }

    fun getFileInfo(type: Int): ArrayList<ItemFileShare> {
        val arr = arrayListOf<ItemFileShare>()
        // Filters by the numeric type, passed as a string argument, and orders by id descending so
        // the newest inserted records come first.
        val cs = readableDatabase.query(
                TABLE_FILE,
                null,
                "$TB_FILE_TYPE = ?",
                arrayOf(type.toString()),
                null,
                null,
                "$TB_FILE_ID desc"
        )
        cs.moveToFirst()

        val indexId = cs.getColumnIndex(TB_FILE_ID)
        val indexName = cs.getColumnIndex(TB_FILE_NAME)
        val indexSize = cs.getColumnIndex(TB_FILE_SIZE)
        val indexPreview = cs.getColumnIndex(TB_FILE_PREVIEW)
        val indexDate = cs.getColumnIndex(TB_FILE_PUB_DATE)
        val indexUri = cs.getColumnIndex(TB_FILE_URI)
        val indexType = cs.getColumnIndex(TB_FILE_TYPE)

        while (!cs.isAfterLast) {
            val id = cs.getInt(indexId)
            val name = cs.getString(indexName)
            val size = cs.getLong(indexSize)
            val preview = cs.getString(indexPreview)
            val date = cs.getLong(indexDate)
            val uri = cs.getString(indexUri)
            val type = cs.getInt(indexType)
            val item = ItemFileShare(id, date, name, uri, preview, size, type)
            arr.add(item)
            cs.moveToNext()
        }
        cs.close()
        return arr
    }

    /**
     * No id is set, so AUTOINCREMENT assigns it; unlike the user methods, this insert sends no
     * callback and ignores a -1 result.
     */
    fun insertFileInfo(file: ItemFileShare) {
        val contentValues = ContentValues()
        contentValues.put(TB_FILE_TYPE, file.type)
        contentValues.put(TB_FILE_URI, file.uri)
        contentValues.put(TB_FILE_PUB_DATE, file.pubDate)
        contentValues.put(TB_FILE_PREVIEW, file.preview)
        contentValues.put(TB_FILE_SIZE, file.realSize)
        contentValues.put(TB_FILE_NAME, file.name)
        writableDatabase.insert(TABLE_FILE, null, contentValues)
    }

    /**
     * Routes every result from insertUser, updateUser and deleteFileShared to exactly one of
     * onSuccess or onError.
     */
    private fun setResult(result: Boolean) {
        if (result) {
            callBack.onSuccess()
        } else {
            callBack.onError()
        }
    }

    /**
     * Only img and name are written, so an update leaves ime as stored; insertUser adds the ime.
     */
    private fun getContentValues(user: User): ContentValues {
        val values = ContentValues()
        values.put(TB_USER_IMG, user.img)
        values.put(TB_USER_NAME, user.name)
        return values
    }

    /**
     * s is placed as written inside "id in (...)", so it must already be a comma-separated list of
     * ids such as "3,7"; deleting zero rows is reported as an error.
     */
    fun deleteFileShared(s: String) {
        writableDatabase.delete(TABLE_FILE, "$TB_FILE_ID in ($s)", null).also {
            setResult(it > 0)
        }
    }
}
