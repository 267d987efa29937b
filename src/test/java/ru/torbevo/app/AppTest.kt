package ru.torbevo.app

import android.app.NotificationManager
import android.app.admin.DeviceAdminReceiver
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import ru.torbevo.app.work.ProtectionReceiver

/** The app's start and its device-admin entry point. */
@RunWith(AndroidJUnit4::class)
class AppTest {
    private val app = ApplicationProvider.getApplicationContext<TorbevoApp>()

    @Test fun createsBothNotificationChannels() {
        val nm = app.getSystemService(NotificationManager::class.java)!!
        assertEquals("Команды родителей" to NotificationManager.IMPORTANCE_HIGH,
            nm.getNotificationChannel(TorbevoApp.CH_COMMANDS).let { it.name to it.importance })
        assertEquals("События семьи" to NotificationManager.IMPORTANCE_DEFAULT,
            nm.getNotificationChannel(TorbevoApp.CH_GENERAL).let { it.name to it.importance })
    }

    @Test fun protectionReceiverIsTheDeviceAdmin() {
        val intent = Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.packageName)
        val info = app.packageManager.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA).single().activityInfo
        assertEquals(ProtectionReceiver::class.java.name, info.name)
        assertEquals("device_admin", app.resources.getResourceEntryName(info.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA)))
        val receiver = ProtectionReceiver()
        receiver.onEnabled(app, intent)
        assertEquals("Защита Совёнка включена — приложение нельзя удалить", ShadowToast.getTextOfLatestToast())
        assertTrue(receiver.onDisableRequested(app, intent).endsWith("Отключить?"))
    }
}
