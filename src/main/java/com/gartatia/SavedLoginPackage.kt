/*
 * Hands React Native a new SavedLoginModule, bound to the ReactApplicationContext it is given,
 * each time createNativeModules is called.
 */
package com.gartatia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes only the SavedLogin module; it has no native views.
 */
class SavedLoginPackage : ReactPackage {
  override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> =
    listOf(SavedLoginModule(ctx))

  override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
