/*
 * Builds the app-wide token store and repository once at process start and registers two
 * notification channels. Other components reach the single instance through get(context). The
 * token store must exist before the repository is built, because the repository is constructed
 * from it.
 */
package ru.torbevo.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Configuration
import ru.torbevo.app.data.api.TokenStore
import ru.torbevo.app.data.repo.TorbevoRepository

class TorbevoApp : Application(), Configuration.Provider {

    /**
     * This is set only in onCreate, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tokens: TokenStore
        private set
    lateinit var repo: TorbevoRepository
        private set

    override fun onCreate() {
        super.onCreate()
        tokens = TokenStore(this)
        // This must follow the token assignment, or constructing the repository would read an
        // uninitialized property.
        repo = TorbevoRepository(tokens)
        createChannels()
    }

    /**
     * As a Configuration.Provider, this hands WorkManager a default configuration when it
     * initializes.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * The commands channel uses high importance and the general channel uses default importance.
     * Android keeps the importance of an existing channel id, so changing it here does not affect
     * devices where the channel already exists.
     */
    private fun createChannels() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val commands = NotificationChannel(CH_COMMANDS, getString(R.string.notif_channel_commands), NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Громкий сигнал, чек-ины и сообщения от родителей"
        }
        manager.createNotificationChannel(commands)
        val general = NotificationChannel(CH_GENERAL, getString(R.string.notif_channel_general), NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = "События семьи: задания, награды, безопасность"
        }
        manager.createNotificationChannel(general)
    }

    companion object {
        const val CH_COMMANDS = "commands"
        const val CH_GENERAL = "general"
        /**
         * This casts the application context and throws ClassCastException if the process's
         * Application is not TorbevoApp.
         */
        fun get(context: Context): TorbevoApp = context.applicationContext as TorbevoApp
    }
}
