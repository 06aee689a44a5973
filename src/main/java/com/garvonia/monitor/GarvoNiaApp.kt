/*
 * Application class whose Hilt annotation sets up dependency injection app-wide.
 */
package com.garvonia.monitor

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class GarvoNiaApp : Hilt_GarvoNiaApp()
