/*
 * Lets JS read a saved email and password from the Android Credential Manager and store new ones,
 * and both calls need a current activity. Each entry point builds a password request and passes it
 * to CredentialManager's async API with the main-thread executor. The callback's result or
 * exception then becomes a map with a status field. A successful pick also adds email and password
 * to that map.
 */
package com.gartatia

import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialNoCreateOptionException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

// Android Credential Manager bridge for saved logins.
//
// Pick:  GetCredentialRequest(GetPasswordOption) via getCredentialAsync.
// Save:  createCredentialAsync(CreatePasswordRequest) with the email and password.
//
// All paths resolve to a status string — never reject.

class SavedLoginModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  override fun getName() = "SavedLogin"

  /**
   * Builds the one-key map used for every outcome except a successful pick; for example,
   * status("none") gives a map whose only entry is status = "none".
   */
  private fun status(s: String): WritableMap = Arguments.createMap().apply { putString("status", s) }

  @ReactMethod
  fun pick(promise: Promise) {
    val activity = currentActivity
    // Credential Manager is started from an activity, so when none is attached the call answers
    // unavailable at once without starting a request.
    if (activity == null) { promise.resolve(status("unavailable")); return }

    // Only a password option is requested, so the system is asked for saved id and password pairs.
    val request = GetCredentialRequest(listOf(GetPasswordOption()))
    try {
      // A new CancellationSignal is created and not kept, so nothing here can cancel the request
      // later; the callbacks run on the main thread through the main executor.
      CredentialManager.create(activity).getCredentialAsync(
        activity,
        request,
        CancellationSignal(),
        ContextCompat.getMainExecutor(ctx),
        object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
          override fun onResult(result: GetCredentialResponse) {
            val cred = result.credential
            // The credential id is returned as email because save stores the email as the id.
            if (cred is PasswordCredential) {
              val map = Arguments.createMap()
              map.putString("status", "ok")
              map.putString("email", cred.id)
              map.putString("password", cred.password)
              promise.resolve(map)
            } else {
              // Non-password credential types (e.g. passkey) aren't usable here.
              promise.resolve(status("none"))
            }
          }

          override fun onError(e: GetCredentialException) {
            // No saved credential maps to none, a dismissed picker maps to cancelled, and any
            // other failure maps to unavailable.
            val mapped = when (e) {
              is NoCredentialException -> "none"
              is GetCredentialCancellationException -> "cancelled"
              else -> "unavailable"
            }
            promise.resolve(status(mapped))
          }
        },
      )
    } catch (e: Exception) {
      // Covers exceptions thrown while starting the request, as opposed to failures delivered
      // later through onError.
      promise.resolve(status("unavailable"))
    }
  }

  @ReactMethod
  fun save(email: String, password: String, promise: Promise) {
    val activity = currentActivity
    if (activity == null) { promise.resolve(status("unavailable")); return }

    try {
      // The email becomes the credential id, which is the value pick later returns under email.
      CredentialManager.create(activity).createCredentialAsync(
        activity,
        CreatePasswordRequest(id = email, password = password),
        CancellationSignal(),
        ContextCompat.getMainExecutor(ctx),
        object : CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> {
          override fun onResult(result: CreateCredentialResponse) {
            promise.resolve(status("saved"))
          }

          override fun onError(e: CreateCredentialException) {
            // Cancellation maps to cancelled, no provider that can store the password maps to
            // no_provider, and any other failure maps to unavailable.
            val mapped = when (e) {
              is CreateCredentialCancellationException -> "cancelled"
              is CreateCredentialNoCreateOptionException -> "no_provider"
              else -> "unavailable"
            }
            promise.resolve(status(mapped))
          }
        },
      )
    } catch (e: Exception) {
      // Exceptions thrown while starting the save get the same unavailable status as unrecognised
      // callback errors.
      promise.resolve(status("unavailable"))
    }
  }
}
