// Stand-in for the device's password provider behind Credential Manager (a sign-in service, not
// rebuilt): keeps saved passwords in memory and answers with the most recently saved one.
package com.gartatia

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.*
import androidx.credentials.exceptions.*
import java.util.concurrent.Executor

class SavedPasswords(context: Context) : CredentialProvider {
  override fun isAvailableOnDevice() = true

  override fun onGetCredential(
    context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
    callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
  ) {
    // Any get receives the newest password whatever options it requests, whereas Credential
    // Manager matches the requested credential types.
    val last = saved.lastOrNull()
    executor.execute { if (last == null) callback.onError(NoCredentialException()) else callback.onResult(GetCredentialResponse(last)) }
  }

  override fun onCreateCredential(
    context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
    callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
  ) {
    request as CreatePasswordRequest
    saved += PasswordCredential(request.id, request.password)
    executor.execute { callback.onResult(CreatePasswordResponse()) }
  }

  override fun onClearCredential(
    request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
    callback: CredentialManagerCallback<Void?, ClearCredentialException>,
  ) {
    // Clearing deletes the stored passwords here, whereas Credential Manager's clear only resets
    // sign-in state.
    saved.clear()
    executor.execute { callback.onResult(null) }
  }

  companion object {
    /** Credential Manager makes a new provider for each call, so the passwords are kept here. */
    val saved = mutableListOf<PasswordCredential>()
  }
}
