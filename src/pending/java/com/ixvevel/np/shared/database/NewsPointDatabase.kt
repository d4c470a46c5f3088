/*
 * Provides one process-wide Room database, stored under the name newspoint_v2, that exposes the
 * bookmark DAO. Callers get it through Instance, which builds it on the first call under a lock
 * and returns the same object on later calls. MIGRATION_2_3 rebuilds bookmark_table in four
 * ordered steps: create, copy, drop and rename.
 */
package com.ixvevel.np.shared.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import bookmarkdao.BookmarkDao
import migration.Migration
import sqlite.SqlDatabase

abstract class NewsPointDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to readers outside the lock, which the
         * unlocked first check in Instance relies on.
         */
        @Volatile
        private var INSTANCE: NewsPointDatabase? = null

        /**
         * Rebuilds the table instead of altering it, so that uid becomes a non-null primary key.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            // The copy puts bookmark_uid_2 into both uid and msid and puts isweb into newsType, so
            // each old row needs a non-null, distinct bookmark_uid_2 or the INSERT fails. The old
            // table can be dropped only after the copy, and the rename needs that name to be free.
            override fun migrate(database: SqlDatabase) {
                // Create a new table with the correct schema
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `bookmark_table_new` (" +
                            "`uid` TEXT NOT NULL, " +
                            "`msid` TEXT, " +
                            "`bookmark_item` TEXT, " +
                            "`bookmark_time_stamp` INTEGER, " +
                            "`newsType` INTEGER, " +
                            "`bookmark_type` INTEGER, " +
                            "`thumbnailId` TEXT, " +
                            "PRIMARY KEY(`uid`)" +
                            ")"
                )

                // Copy the data from the old table to the new table
                database.execSQL(
                    "INSERT INTO `bookmark_table_new` (`uid`, `msid`, `bookmark_item`, `bookmark_time_stamp`, `newsType`, `bookmark_type`, `thumbnailId`) " +
                            "SELECT `bookmark_uid_2`, `bookmark_uid_2`, `bookmark_item`, `bookmark_time_stamp`, `isweb`, `bookmark_type`, `thumbnailId` FROM `bookmark_table`"
                )

                // Drop the old table
                database.execSQL("DROP TABLE `bookmark_table`")

                // Rename the new table to the old table's name
                database.execSQL("ALTER TABLE `bookmark_table_new` RENAME TO `bookmark_table`")
            }
        }

        /**
         * The outer null check skips the lock once the database exists. The inner check stops a
         * second thread that also saw null from building again.
         */
        fun Instance(context: Context): NewsPointDatabase {

            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = buildDatabase(context)
                    }
                }
            }
            // INSTANCE is set before the lock is released. If buildDatabase throws, the exception
            // reaches the caller and INSTANCE stays null.
            return INSTANCE!!
        }

        private fun buildDatabase(context: Context): NewsPointDatabase {
            // The application context outlives any Activity the caller may pass, so the long-lived
            // singleton holds no shorter-lived context.
            val databaseBuilder = Room.databaseBuilder(
                context.applicationContext, NewsPointDatabase::class.java, "newspoint_v2"
            ).b(MIGRATION_2_3)

            return databaseBuilder.d()
        }
    }

}
