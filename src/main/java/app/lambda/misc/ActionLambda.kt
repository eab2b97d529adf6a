/*
 * Implements a single-argument function whose behaviour is picked by kind at construction, so many
 * unrelated callers can share one class. Each invoke casts target, and the argument where it is
 * used, to the types its branch expects. The branch then unlocks a mutex, formats text, settles a
 * sign-in promise, wires database or pipeline objects, forwards to React Native helpers, updates
 * views, or switches the theme. Apart from the two constructor fields, the class keeps no state of
 * its own between calls.
 */
package app.lambda.misc

import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable

import androidx.room.E_2
import androidx.room.N_2

import app.animation.AnimatedViewController
import app.collections.BaseCollection
import app.descriptors.GeneratedDescriptor
import app.icons.IconLoaded
import app.icons.IconMissing
import app.icons.IconResult
import app.images.ImageCallback
import app.images.LoadedImage
import app.images.NoImage
import app.input.InputEvent
import app.input.InputEventSource
import app.pipeline.PipelineItem
import app.pipeline.PipelineStage
import app.signin.SignInCancelled
import app.signin.SignInFailure
import app.signin.SignInResult
import app.signin.SignInSuccess
import app.theme.ThemeController
import app.toolbar.HeaderToolbar

import com.RNAppleAuthentication.AppleAuthenticationAndroidModule
import com.facebook.react.animated.NativeAnimatedModule
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArrayBuilder
import com.facebook.react.devsupport.inspector.FrameTimingSequence
import com.facebook.react.fabric.mounting.MountItemDispatcher
import com.facebook.react.fabric.mounting.mountitems.DispatchCommandMountItem
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactHostInspectorTarget
import com.facebook.react.uimanager.UIManagerHelper
import com.ralridor.vpn.R

import java.util.concurrent.Callable

import kotlinx.coroutines.sync.Mutex

import org.json.JSONObject

// One function object for several unrelated callbacks; kind selects the behaviour.
class ActionLambda(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
  /**
   * A target or argument of the wrong type throws ClassCastException from its branch. Kinds 0 to
   * 15 each have their own branch, and every other value, negative ones included, reaches the
   * theme branch at the end.
   */
  override fun invoke(p1: Any?): Any? {
    when (kind) {
        0 -> {
            val mutex = (target as Mutex)
            // The argument is ignored. Unlocking with a null owner follows kotlinx.coroutines
            // rules, so calling this while the mutex is not locked throws IllegalStateException.
            mutex.unlock(null)
            return Unit
        }
        1 -> {
            val descriptor = (target as GeneratedDescriptor)
            val index = p1 as Int
            // For index 0 with element name "id" and a child descriptor whose serial name is
            // "kotlin.Int", this returns "id: kotlin.Int".
            return descriptor.elementNames[index] + ": " + descriptor.getElementDescriptor(index).getSerialName()
        }
        2 -> {
            val holder = (target as io.sentry.internal.debugmeta.c_2)
            val promise = (holder.b as Promise)
            val result = (p1 as SignInResult)
            // Success resolves the promise with a map, and failure and cancellation reject it with
            // fixed codes. Any other result type throws NoWhenBranchMatchedException.
            when (result) {
                is SignInSuccess -> {
                    val authorizationCode = result.authorizationCode
                    val identityToken = result.identityToken
                    val state = result.state
                    val user = result.user
                    val authData = Arguments.createMap()
                    authData.putString("code", authorizationCode)
                    authData.putString("id_token", identityToken)
                    authData.putString("state", state)
                    val nonce = AppleAuthenticationAndroidModule.a(holder.c as AppleAuthenticationAndroidModule).f
                    // The nonce read from the module is added only when it is non-empty, so an
                    // empty nonce leaves the key out instead of sending an empty string.
                    if (nonce.isNotEmpty()) authData.putString("nonce", nonce)
                    // If the user text cannot be parsed, or a field read throws, the catch drops
                    // the whole user part. The promise still resolves with code, id_token, state
                    // and any nonce.
                    try {
                        val userObject = JSONObject(user)
                        val userMap = Arguments.createMap()
                        if (userObject.has("name")) {
                            val nameObject = userObject.getJSONObject("name")
                            val nameMap = Arguments.createMap()
                            if (nameObject.has("firstName")) nameMap.putString(
                                "firstName",
                                nameObject.getString("firstName")
                            )
                            if (nameObject.has("lastName")) nameMap.putString(
                                "lastName",
                                nameObject.getString("lastName")
                            )
                            // Name and user maps are attached only when they received at least one
                            // field, so a user text of {"email":"x"} yields a user with an email
                            // and no name.
                            if (nameMap.hasKey("firstName") || nameMap.hasKey("lastName")) userMap.putMap(
                                "name",
                                nameMap
                            )
                        }
                        if (userObject.has("email")) userMap.putString(
                            "email",
                            userObject.getString("email")
                        )
                        if (userMap.hasKey("name") || userMap.hasKey("email")) authData.putMap(
                            "user",
                            userMap
                        )
                    } catch (e: Exception) {
                    }
                    promise.resolve(authData)
                }

                is SignInFailure -> promise.reject(
                    "E_SIGNIN_FAILED_ERROR",
                    result.error
                )

                is SignInCancelled -> promise.reject("E_SIGNIN_CANCELLED_ERROR")

                else -> throw NoWhenBranchMatchedException()
            }
            return Unit
        }
        3 -> {
            // A collection that contains itself prints "(this Collection)" for that element
            // instead of recursing forever, and a null element prints as "null" through Kotlin's
            // nullable toString.
            return if (p1 === target as BaseCollection) "(this Collection)" else p1.toString()
        }
        4 -> {
            val callable = (target as Callable<*>)
            // The argument is ignored. The callable's result is returned, and any exception it
            // throws propagates to the caller.
            return callable.call()
        }
        5 -> {
            val holder = (target as E_2)
            val db = p1 as SQLiteDatabase
            holder.h = db
            return Unit
        }
        6 -> {
            val factory = (target as N_2)
            val config = (p1 as androidx.room.a_2)
            return factory.createOpenHelper(config)
        }
        7 -> {
            PipelineStage.accept(target as PipelineStage, p1 as PipelineItem)
            return Unit
        }
        8 -> {
            val tags = (target as Set<*>)
            val items = (p1 as ReadableArrayBuilder)
            // Kinds 8 to 10 only cast their inputs and return whatever the named static helper
            // returns.
            return NativeAnimatedModule.a(tags, items)
        }
        9 -> {
            val dispatcher = (target as MountItemDispatcher)
            val item = (p1 as DispatchCommandMountItem)
            return MountItemDispatcher.d(dispatcher, item)
        }
        10 -> {
            val inspectorTarget = (target as ReactHostInspectorTarget)
            val sequence = (p1 as FrameTimingSequence)
            return ReactHostImpl.S(inspectorTarget, sequence)
        }
        11 -> {
            val controller = (target as AnimatedViewController)
            // The view's pixel height is returned as a Float, so a view 240 pixels tall gives
            // 240.0f.
            return (controller.getTargetView().height.toFloat())
        }
        12 -> {
            val source = (target as InputEventSource)
            val eventType = p1 as Int
            val eventEmitter =
                source.eventEmitterDelegate.getValue(source, InputEventSource.delegatedProperties[0])
            // When the delegated emitter is null, the event is dropped without error. Otherwise
            // the event carries the surface id of the emitter's context, its view tag and the
            // event type passed in.
            if (eventEmitter != null) eventEmitter.eventDispatcher.dispatchEvent(
                InputEvent(
                    UIManagerHelper.getSurfaceId(eventEmitter.reactContext),
                    eventEmitter.viewTag,
                    eventType
                )
            )
            return (Unit)
        }
        13 -> {
            val header = (target as HeaderToolbar)
            val icon = p1 as IconResult
            // A missing icon leaves the current back icon untouched, while a loaded one is applied
            // and the header is refreshed unless skipRefresh is set. Any other IconResult subtype
            // throws NoWhenBranchMatchedException.
            if (icon == IconMissing.INSTANCE) return Unit
            if (icon !is IconLoaded) throw NoWhenBranchMatchedException()
            header.setBackButtonIcon(icon.icon)
            if (!header.skipRefresh) {
                header.refresh()
            }
            return Unit
        }
        14 -> {
            val callback = (target as ImageCallback)
            val drawable = p1 as Drawable?
            val image = if (drawable != null) LoadedImage(drawable) else NoImage.INSTANCE
            callback.invoke(image)
            return Unit
        }
        // When next is blank, the longer string wins and ties go to next. For
        // example, best "ab" with next "   " gives "   ". A non-blank next is appended instead:
        // "ab" and "cd" give "abcd".
        15 -> {
            val best = (target as String)
            val next = (p1 as String)
            if (next.isBlank()) {
                if (next.length >= best.length) return next
                return best
            }
            return best + next
        }
        else -> {
            val controller = (target as ThemeController)
            val nightMode = p1 as Int
            val context = controller.themeContext
            // Only night mode no and yes select their own themes, and every other value falls to the
            // last one.
            when (nightMode) {
                Configuration.UI_MODE_NIGHT_NO -> {context.setTheme(R.style.AppTheme_Light)}
                Configuration.UI_MODE_NIGHT_YES -> {context.setTheme(R.style.AppTheme_Dark)}
                else -> {context.setTheme(R.style.AppTheme_Default)}
            }
            // The listener runs after setTheme, so it observes the newly applied theme.
            controller.themeListener.onThemeChanged(context, controller)
            return Unit
        }
    }
  }

  /**
   * Builds a kind 0 instance that unlocks lock when invoked; owner is not kept.
   */
  constructor(lock: Mutex, owner: SyncOwner) : this(
    lock, 0
  )
}
