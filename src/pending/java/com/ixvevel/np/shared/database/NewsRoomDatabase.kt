/*
 * Provides one process-wide Room database, stored under the name NewsDatabase, that exposes three
 * DAOs. Instance builds it lazily with the same double-checked lock on the companion object and
 * returns it on every later call.
 */
package com.ixvevel.np.shared.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import newsdao.NewsDao
import okdao.OkDao
import ukdao.UkDao

abstract class NewsRoomDatabase : RoomDatabase() {
    abstract fun okDao(): OkDao
    abstract fun ukDao(): UkDao
    abstract fun newsDao(): NewsDao


    companion object {
        @Volatile
        private var INSTANCE: NewsRoomDatabase? = null

        fun Instance(context: Context): NewsRoomDatabase {

            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = buildDatabase(context)
                    }
                }
            }
            return INSTANCE!!
        }

        private fun buildDatabase(context: Context): NewsRoomDatabase {
            // No migration object is passed in this builder chain.
            val databaseBuilder =
                Room.databaseBuilder(context.applicationContext, NewsRoomDatabase::class.java, "NewsDatabase")
                    .e()

            return databaseBuilder.d()
        }
    }
}
