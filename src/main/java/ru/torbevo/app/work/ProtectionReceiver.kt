/*
 * Handles device-admin callbacks: it shows a long toast once admin rights are granted, and it
 * supplies the warning the system shows before the user turns them off.
 */
package ru.torbevo.app.work

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

/** Администратор устройства: защищает приложение от удаления. */
class ProtectionReceiver : DeviceAdminReceiver() {
    override fun onEnabled(context: Context, intent: Intent) {
        Toast.makeText(context, "Защита Совёнка включена — приложение нельзя удалить", Toast.LENGTH_LONG).show()
    }

    /**
     * The returned text only warns; it does not stop the user from turning protection off.
     */
    override fun onDisableRequested(context: Context, intent: Intent): CharSequence =
        "Родители установили защиту приложения. Без неё Совёнок не сможет напоминать о делах и чек-инах. Отключить?"
}
