package de.welranex.fristen

import android.app.Application
import androidx.work.Configuration

/** App-Start: stellt WorkManager bereit und setzt die Mahn-Kette in Gang. */
class App : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        Scheduler.rescheduleAll(this)
    }
}
