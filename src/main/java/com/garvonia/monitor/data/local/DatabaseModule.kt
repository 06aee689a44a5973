/*
 * Hilt module in the singleton component that builds the one Room database file and hands out its
 * DAOs, each taken from that shared AppDatabase instance.
 */
package com.garvonia.monitor.data.local

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The app's one Room database and its DAOs. */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "garvonia.db").build()

    @Provides
    fun provideNotificationDao(db: AppDatabase): NotificationDao = db.notificationDao()

    @Provides
    fun provideBoundAccountDao(db: AppDatabase): BoundAccountDao = db.boundAccountDao()

    @Provides
    fun providePushOutboxDao(db: AppDatabase): PushOutboxDao = db.pushOutboxDao()
}
