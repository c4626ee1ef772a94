// Stand-in for the React Native host, whose JS runtime and bridge can't run on a desktop JVM: the
// React context, a Promise as JS sees it, and the device's media decoding and credential service.
package com.gartatia

import android.app.Activity
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import androidx.credentials.CredentialProvider
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.reflect.Proxy
import java.net.URL
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioSystem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/** The React context: device events that modules emit are printed and kept, as JS receives them. */
class HostContext(base: Context) : BridgeReactContext(base) {
  val events = CopyOnWriteArrayList<String>()

  /**
   * Any JS module request gets an emitter that only prints and records event names and drops their
   * data. React Native would deliver these events to JS; here, any other module type fails the
   * cast.
   */
  override fun <T : JavaScriptModule> getJSModule(type: Class<T>): T = type.cast(object : DeviceEventManagerModule.RCTDeviceEventEmitter {
    override fun emit(eventName: String, data: Any?) {
      println("event $eventName $data")
      events += eventName
    }
  })
}

/** A Promise as JS sees it: prints and keeps what the call resolved or rejected with. */
class JsPromise(name: String) {
  val settled = CountDownLatch(1)
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  /**
   * Every later resolve or reject still overwrites these fields, whereas React Native's Promise
   * ignores calls after the first settle.
   */
  val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
    if (method.name == "resolve") value = args[0] else {
      code = args[0] as? String
      message = args.getOrNull(1) as? String
    }
    println(if (code == null) "$name resolved $value" else "$name rejected $code: $message")
    settled.countDown()
  } as Promise
}

/** Calls a @ReactMethod as JS does; runs the main looper, where callbacks arrive, until it settles. */
fun call(name: String, method: (Promise) -> Unit) = JsPromise(name).apply {
  method(promise)
  while (!settled.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
}

/** Lets [ms] of the device's time pass on the main looper. */
fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Media decoding: a data source URL plays for the duration of the WAV file it names. */
fun installMediaDecoder() = ShadowMediaPlayer.setMediaInfoProvider { source ->
  AudioSystem.getAudioInputStream(URL(ReflectionHelpers.getField<String>(source, "dataSource"))).use {
    ShadowMediaPlayer.MediaInfo((it.frameLength * 1000 / it.format.frameRate).toInt(), 0)
  }
}

/** Resumes an activity with [provider] as the credential provider in place of the platform's. */
fun HostContext.resumeActivityWith(provider: Class<out CredentialProvider>) {
  val app = RuntimeEnvironment.getApplication()
  val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
  info.services = arrayOf(ServiceInfo().apply {
    name = provider.name
    packageName = app.packageName
    applicationInfo = info.applicationInfo
    metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", provider.name) }
  })
  val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  Shadow.extract<ShadowContextImpl>(activity.baseContext).removeSystemService(Context.CREDENTIAL_SERVICE)
  onHostResume(activity)
}
