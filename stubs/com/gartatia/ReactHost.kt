// Stand-in for the React Native host, whose JS runtime and bridge can't run on a desktop JVM: the
// React context that the modules get, a Promise as JS sees it, and the device's media decoding.
package com.gartatia

import android.content.Context
import android.os.Looper
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.reflect.Proxy
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioSystem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/**
 * The React context: device events that modules emit are printed and kept, as JS receives them.
 * (BridgeReactContext has an RCTDeviceEventEmitter of its own, hence the qualified name.)
 */
class HostContext(base: Context) : BridgeReactContext(base) {
  val events = CopyOnWriteArrayList<String>()

  override fun <T : JavaScriptModule> getJSModule(type: Class<T>): T = type.cast(object : DeviceEventManagerModule.RCTDeviceEventEmitter {
    override fun emit(eventName: String, data: Any?) {
      println("event $eventName $data")
      events += eventName
    }
  })
}

/** A Promise as JS sees it: prints what the call resolved or rejected with (code, message), and keeps it. */
class JsPromise(private val call: String) {
  private val settled = CountDownLatch(1)
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
    if (method.name == "resolve") value = args[0] else {
      code = args[0] as? String
      message = args.getOrNull(1) as? String
    }
    println(if (code == null) "$call resolved $value" else "$call rejected $code: $message")
    settled.countDown()
  } as Promise

  /** Runs the main looper, where the modules' callbacks arrive, until the call has settled. */
  fun await(): JsPromise {
    while (!settled.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
    return this
  }
}

/** Calls a @ReactMethod as JS does and waits for its promise. */
fun call(name: String, method: (Promise) -> Unit) = JsPromise(name).also { method(it.promise) }.await()

/** The device's media decoding: a data source URL plays for the duration of the WAV file it names. */
fun installMediaDecoder() = ShadowMediaPlayer.setMediaInfoProvider { source ->
  AudioSystem.getAudioInputStream(URL(ReflectionHelpers.getField<String>(source, "dataSource"))).use {
    ShadowMediaPlayer.MediaInfo((it.frameLength * 1000 / it.format.frameRate).toInt(), 0)
  }
}
