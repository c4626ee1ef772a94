/*
 * Runs SavedLoginModule through Credential Manager on Robolectric. First, resumeActivityWith puts
 * either the in-memory SavedPasswords or ScriptedProvider in place as the device provider. Every
 * pick and save is expected to resolve with a map whose status string reports the outcome,
 * provider errors included. A rejection would therefore make the cast in status fail on null.
 * Without a resumed activity, both calls resolve as unavailable.
 */
package com.gartatia

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.*
import androidx.credentials.exceptions.*
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SavedLoginTest {
  private val context = HostContext(RuntimeEnvironment.getApplication())
  private val login = SavedLoginPackage().createNativeModules(context).single() as SavedLoginModule

  /** The status that a call resolved with; a rejection leaves no map. */
  private fun status(method: (Promise) -> Unit) = (call("call", method).value as ReadableMap).getString("status")

  @Test
  fun savedLoginIsPickedBack() {
    context.resumeActivityWith(SavedPasswords::class.java)
    // This passes because SavedPasswords keeps passwords in its companion list, which outlives the
    // provider built for each call. Pick then returns the newest saved password.
    assertEquals("saved", status { login.save("ana@mail.test", "pw1", it) })
    val picked = call("pick") { login.pick(it) }.value as ReadableMap
    assertEquals(listOf("ok", "ana@mail.test", "pw1"), listOf("status", "email", "password").map(picked::getString))
  }

  @Test
  fun noForegroundActivityIsUnavailable() {
    assertEquals("unavailable", status { login.pick(it) })
    assertEquals("unavailable", status { login.save("ana@mail.test", "pw1", it) })
  }

  @Test
  fun pickMapsProviderAnswers() {
    context.resumeActivityWith(ScriptedProvider::class.java)
    // Each answer is set on the shared companion before its pick runs. A custom credential of any
    // other type is reported as none, the same as NoCredentialException.
    mapOf(
      NoCredentialException() to "none",
      GetCredentialCancellationException() to "cancelled",
      GetCredentialUnknownException() to "unavailable",
      GetCredentialResponse(CustomCredential("passkey", Bundle())) to "none",
    ).forEach { (answer, expected) ->
      ScriptedProvider.answer = answer
      assertEquals(expected, status { login.pick(it) })
    }
  }

  @Test
  fun saveMapsProviderErrors() {
    context.resumeActivityWith(ScriptedProvider::class.java)
    mapOf(CreateCredentialCancellationException() to "cancelled", CreateCredentialNoCreateOptionException() to "no_provider")
      .forEach { (answer, expected) ->
        ScriptedProvider.answer = answer
        assertEquals(expected, status { login.save("ana@mail.test", "pw1", it) })
      }
  }
}

/** A credential provider that answers every get and create with [answer]. */
class ScriptedProvider(context: Context) : CredentialProvider by SavedPasswords(context) {
  /**
   * Availability and clearing come from the delegated SavedPasswords. A GetCredentialException
   * goes to onError, and any other answer is cast to a response, so a null or unrelated value
   * throws.
   */
  override fun onGetCredential(
    context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
    callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
  ) = answer.let { if (it is GetCredentialException) callback.onError(it) else callback.onResult(it as GetCredentialResponse) }

  /**
   * Every create fails, so answer must hold a CreateCredentialException here or the cast throws.
   */
  override fun onCreateCredential(
    context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
    callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
  ) = callback.onError(answer as CreateCredentialException)

  companion object {
    // This is static because Credential Manager builds the provider itself, so a test cannot hand
    // an answer to a particular instance.
    var answer: Any? = null
  }
}
