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
import app.input.EventEmitterInfo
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
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArrayBuilder
import com.facebook.react.devsupport.inspector.FrameTimingSequence
import com.facebook.react.fabric.mounting.MountItemDispatcher
import com.facebook.react.fabric.mounting.mountitems.DispatchCommandMountItem
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactHostInspectorTarget
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.EventDispatcher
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
   * Each branch casts target and p1 to the types its kind expects, so a mismatched pair throws
   * ClassCastException.
   */
  override fun invoke(p1: Any?): Any? {
    when (kind) {
        0 -> {
            val lambda = (target as Mutex)
            lambda.unlock(null)
            return Unit
        }
        1 -> {
            val lambda = (target as GeneratedDescriptor)
            val p1 = p1 as Int
            // This formats one element, for example index 0 named "id" with serial name
            // "kotlin.Int" gives "id: kotlin.Int".
            return lambda.elementNames[p1] + ": " + lambda.getElementDescriptor(p1).getSerialName()
        }
        2 -> {
            val lambda = (target as io.sentry.internal.debugmeta.c_2)
            val rejecter = (lambda.b as Promise)
            val result = (p1 as SignInResult)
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
                    val nonce = AppleAuthenticationAndroidModule.a(lambda.c as AppleAuthenticationAndroidModule).f
                    // An empty nonce is left out, so the key is absent rather than empty.
                    if (nonce.isNotEmpty()) authData.putString("nonce", nonce)
                    // Any failure while parsing or reading the user JSON is swallowed. The promise
                    // still resolves, only without a user entry.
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
                            // The name map is attached only when at least one part was present, so
                            // an empty name object never reaches JS.
                            if (nameMap.hasKey("firstName") || nameMap.hasKey("lastName")) userMap.putMap(
                                "name",
                                nameMap
                            )
                        }
                        if (userObject.has("email")) userMap.putString(
                            "email",
                            userObject.getString("email")
                        )
                        // The user map is added only if it holds a name or an email.
                        if (userMap.hasKey("name") || userMap.hasKey("email")) authData.putMap(
                            "user",
                            userMap
                        )
                    } catch (e: Exception) {
                    }
                    // A success resolves once. Failure and cancellation reject with fixed codes
                    // instead.
                    rejecter.resolve(authData)
                }

                is SignInFailure -> rejecter.reject(
                    "E_SIGNIN_FAILED_ERROR",
                    result.error
                )

                is SignInCancelled -> rejecter.reject("E_SIGNIN_CANCELLED_ERROR")

                else -> throw NoWhenBranchMatchedException()
            }
            return Unit
        }
        3 -> {
            // Printing the collection as one of its own elements would recurse without end, so the
            // collection is printed as a fixed label instead.
            return if (p1 === target as BaseCollection) "(this Collection)" else p1.toString()
        }
        4 -> {
            val lambda = (target as Callable<*>)
            // The Callable's result is returned as is, and its exceptions propagate to the caller.
            return lambda.call()
        }
        5 -> {
            val lambda = (target as E_2)
            val db = p1 as SQLiteDatabase
            lambda.h = db
            return Unit
        }
        6 -> {
            val lambda = (target as N_2)
            val config = (p1 as androidx.room.a_2)
            return lambda.createOpenHelper(config)
        }
        7 -> {
            PipelineStage.accept(target as PipelineStage, p1 as PipelineItem)
            return Unit
        }
        8 -> {
            val lambda = (target as Set<*>)
            val items = (p1 as ReadableArrayBuilder)
            return NativeAnimatedModule.a(lambda, items)
        }
        9 -> {
            val dispatcher = (target as MountItemDispatcher)
            val item = (p1 as DispatchCommandMountItem)
            return MountItemDispatcher.d(dispatcher, item)
        }
        10 -> {
            val lambda = (target as ReactHostInspectorTarget)
            val tx = (p1 as FrameTimingSequence)
            return ReactHostImpl.S(lambda, tx)
        }
        11 -> {
            val lambda = (target as AnimatedViewController)
            // This is 0 before the view has been laid out.
            return (lambda.getTargetView().height.toFloat())
        }
        12 -> {
            val lambda = (target as InputEventSource)
            val eventType = p1 as Int
            // Events are dropped while no emitter is attached.
            val eventEmitter =
                lambda.eventEmitterDelegate.getValue(lambda, InputEventSource.delegatedProperties[0]) as EventEmitterInfo?
            if (eventEmitter != null) (eventEmitter.c as EventDispatcher).dispatchEvent(
                InputEvent(
                    UIManagerHelper.getSurfaceId(eventEmitter.b as ReactContext),
                    eventEmitter.a,
                    eventType
                )
            )
            return (Unit)
        }
        13 -> {
            val lambda = (target as HeaderToolbar)
            val p1 = p1 as IconResult
            // A missing icon is a no-op, and any other result that is not loaded throws.
            if (p1 == IconMissing.INSTANCE) return Unit
            if (p1 !is IconLoaded) throw NoWhenBranchMatchedException()
            lambda.setBackButtonIcon(p1.icon)
            if (!lambda.skipRefresh) {
                lambda.refresh()
            }
            return Unit
        }
        14 -> {
            val lambda = (target as ImageCallback)
            val drawable = p1 as Drawable?
            val size = if (drawable != null) LoadedImage(drawable) else NoImage.INSTANCE
            lambda.invoke(size)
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
            val lambda = (target as ThemeController)
            val direction = p1 as Int
            val view = lambda.themeContext
            // Only night mode no and yes select their own themes, and every other value falls to the
            // last one.
            when (direction) {
                Configuration.UI_MODE_NIGHT_NO -> {view.setTheme(R.style.AppTheme_Light)}
                Configuration.UI_MODE_NIGHT_YES -> {view.setTheme(R.style.AppTheme_Dark)}
                else -> {view.setTheme(R.style.AppTheme_Default)}
            }
            // The listener runs after setTheme, so it observes the new theme.
            lambda.themeListener.onThemeChanged(view, lambda)
            return Unit
        }
    }
  }

  constructor(lock: Mutex, owner: SyncOwner) : this(
    lock, 0
  )
}
