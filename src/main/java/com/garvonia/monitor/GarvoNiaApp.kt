package com.garvonia.monitor

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class GarvoNiaApp : Application()
