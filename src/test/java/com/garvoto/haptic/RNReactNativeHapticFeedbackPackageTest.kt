/*
 * Checks that the haptic package creates exactly one native module, named RNHapticFeedback.
 * getModule matches that name case by case, so a lower-case first letter gives null. The package's
 * module info provider holds a single entry naming the module class.
 */
package com.garvoto.haptic

import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RNReactNativeHapticFeedbackPackageTest {
    @Test
    fun packageMakesTheHapticModuleByName() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val hapticPackage = RNReactNativeHapticFeedbackPackage()
        assertEquals(listOf("RNHapticFeedback"), hapticPackage.createNativeModules(context).map { it.name })
        assertNull(hapticPackage.getModule("rnHapticFeedback", context))
        val info = hapticPackage.reactModuleInfoProvider.reactModuleInfos.values.single()
        assertEquals(RNReactNativeHapticFeedbackModule::class.java.name, info.className())
    }
}
