/*
 * Keeps login credentials and the current role in a DataStore preferences file named "tokens".
 * Suspend writers change related keys in one edit transaction, while the getters block the calling
 * thread with runBlocking until the latest snapshot is read.
 */
package ru.torbevo.app.data.api

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The preferencesDataStore delegate gives one shared DataStore per process for this file name.
 */
private val Context.dataStore by preferencesDataStore(name = "tokens")

/**
 * Token storage backed by DataStore.
 */
class TokenStore(private val context: Context) {

    private object K {
        val access = stringPreferencesKey("jwt_access")
        val refresh = stringPreferencesKey("jwt_refresh")
        val deviceToken = stringPreferencesKey("device_token")
        val role = stringPreferencesKey("role") // parent | kid | none
    }

    /** Synchronous snapshot getters. */
    fun accessToken(): String? = runBlocking {
        context.dataStore.data.first()[K.access]
    }

    fun refreshToken(): String? = runBlocking {
        context.dataStore.data.first()[K.refresh]
    }

    fun deviceToken(): String? = runBlocking {
        context.dataStore.data.first()[K.deviceToken]
    }

    fun role(): Role = runBlocking {
        // Any other stored value, including a missing key, maps to Role.NONE.
        when (context.dataStore.data.first()[K.role]) {
            "parent" -> Role.PARENT
            "kid" -> Role.KID
            else -> Role.NONE
        }
    }

    suspend fun saveParentTokens(access: String, refresh: String) {
        context.dataStore.edit {
            it[K.access] = access
            it[K.refresh] = refresh
            it[K.role] = "parent"
            // The device token is blanked rather than removed, so deviceToken() then returns an
            // empty string, not null.
            it[K.deviceToken] = ""
        }
    }

    suspend fun updateAccess(access: String) {
        context.dataStore.edit { it[K.access] = access }
    }

    suspend fun saveKidToken(token: String) {
        // Kid login leaves stored access and refresh values untouched.
        context.dataStore.edit {
            it[K.deviceToken] = token
            it[K.role] = "kid"
        }
    }

    suspend fun clear() {
        context.dataStore.edit {
            // Keys are overwritten with empty strings, not removed, so the token getters return ""
            // afterwards.
            it[K.access] = ""; it[K.refresh] = ""; it[K.deviceToken] = ""; it[K.role] = "none"
        }
    }
}
