/*
 * Hilt module that gives every NotificationRepository request the single
 * DefaultNotificationRepository from the application-wide component.
 */
package com.garvonia.monitor.data.di

import com.garvonia.monitor.data.DefaultNotificationRepository
import com.garvonia.monitor.data.NotificationRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface DataModule {
    /**
     * The abstract method needs no body because Hilt builds the implementation through its
     * injected constructor.
     */
    @Binds
    @Singleton
    fun bindNotificationRepository(
        impl: DefaultNotificationRepository
    ): NotificationRepository
}
