/*
 * Implements a one-argument function type whose behaviour is picked by kind, so a single class
 * serves as many different lambdas. Each branch casts arg to the type it expects, so an argument
 * of the wrong type throws ClassCastException. The branches cover queries and deletes on the
 * Storage and entries tables, formatting of Throwable messages, creation of coroutine scopes,
 * calls into React Native and Firebase helpers, and a few predicates.
 */
package app.window

import N1.u_2
import X3.f_2
import c4.F_2
import c4.p_2
import com.facebook.react.ReactHost
import com.facebook.react.common.mapbuffer.MapBuffer
import com.facebook.react.common.mapbuffer.ReadableMapBuffer
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactHostDelegate
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsLocalAccessor
import com.facebook.react.packagerconnection.FileIoHandler
import com.facebook.react.packagerconnection.PackagerConnectionSettings
import com.google.firebase.sessions.FirebaseSessionsComponent
import com.swmansion.rnscreens.ScreenFragment
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import w5.v_2

/** Dispatches one of several single-argument callbacks, selected by [kind]. */
class CallbackDispatcher(@JvmField val kind: Int) : (Any?) -> Any? {
  override fun invoke(arg: Any?): Any? {
      return when (kind) {
          // Returns arg unchanged once it passes the cast to d_2.
          0 -> arg as d_2
          1 -> {
              val connection = arg as x0.a_2
              // Builds the statement with Y0 and adds r0(0) for each P0 call that returns true. An
              // empty table gives an empty list, and finally closes the statement even when
              // reading throws.
              val statement = connection.Y0("SELECT `key` FROM Storage")
              try {
                  val keys = ArrayList<String?>()
                  while (statement.P0()) {
                      keys.add(statement.r0(0))
                  }
                  keys
              } finally {
                  statement.close()
              }
          }
          2 -> {
              val connection = arg as x0.a_2
              // P0 is called once on the DELETE statement and its result discarded, and the branch
              // returns Unit.
              val statement = connection.Y0("DELETE FROM Storage")
              try {
                  statement.P0()
              } finally {
                  statement.close()
              }
              Unit
          }
          3 -> {
              val error = arg as Throwable
              val simpleName = error.javaClass.simpleName
              val message = error.message
              "$simpleName: ${message ?: "no message"}"
          }
          4 -> {
              val connection = arg as x0.a_2
              val statement = connection.Y0("SELECT `key` FROM entries")
              try {
                  val keys = ArrayList<String?>()
                  while (statement.P0()) {
                      keys.add(statement.r0(0))
                  }
                  keys
              } finally {
                  statement.close()
              }
          }
          5 -> {
              val connection = arg as x0.a_2
              val statement = connection.Y0("DELETE FROM entries")
              try {
                  statement.P0()
              } finally {
                  statement.close()
              }
              Unit
          }
          6 -> {
              val name = arg as String
              // Each call creates a new scope on Dispatchers.Default, named after the given
              // string.
              CoroutineScope(Dispatchers.Default + CoroutineName(name))
          }
          7 -> {
              val item = arg as f_2
              // True only when u_2.a accepts item.h_2 and item.M is false.
              u_2.a(item.h_2) && !item.M
          }
          8 -> ReactNativeFeatureFlagsLocalAccessor.b(arg as String)
          9 -> ReactNativeFeatureFlagsLocalAccessor.a(arg as String)
          10 -> {
              val statement = arg as x0.c_2
              // Returns whatever a single P0 call gives.
              statement.P0()
          }
          11 -> {
              val statement = arg as x0.c_2
              buildSet {
                  while (statement.P0()) {
                      // The Long is narrowed with toInt, and the set merges duplicates. Rows 5, 5
                      // and 7 give {5, 7}, and 4294967297 narrows to 1.
                      add(statement.getLong(0).toInt())
                  }
              }
          }
          12 -> {
              val fragment = arg as F_2
              fragment.a()
          }
          13 -> {
              (arg as ScreenFragment).l().activityState == p_2.INACTIVE
          }
          14 -> ReactHost.a(arg as Boolean)
          15 -> ReactHost.b(arg as Map<*, *>)
          16 -> ReadableMapBuffer.b(arg as MapBuffer.Entry)
          17 -> DefaultReactHost.a(arg as Exception)
          18 -> DefaultReactHostDelegate.a(arg as Exception)
          19 -> FileIoHandler.a(arg as Map.Entry<*, *>)
          20 -> PackagerConnectionSettings.a(arg as Map<*, *>)
          21 -> FirebaseSessionsComponent.MainModule.Companion.c(arg as T.b_2)
          22 -> {
              // The cast only checks that arg is a Number; the result is 0.0f for any Number.
              arg as Number
              0.0f
          }
          else -> (arg as b5.f_2) as? v_2
      }
  }
}
