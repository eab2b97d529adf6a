/*
 * Serves two unrelated roles, chosen by the constructor and recorded in kind. With kind 0 it holds
 * serialization settings for toString to print, most of them as fixed literals. With kind 1 the
 * same Any-typed fields hold two q4.a_2 holders and a queue of pending entry lists. processPending
 * takes the list at the head of that queue and resolves each entry either immediately or through a
 * callback. Once every slot is filled, applyMenuUpdates removes the list and applies the results
 * to the toolbar menu reached through classDiscriminator. A shared result array, a remaining
 * counter and an isProcessing flag let later completions finish the batch and resume the queue.
 */
package app.json

import Y4.h
import android.util.Log
import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlin.jvm.internal.Ref
import p4.i
import s4.k_2

class JsonConfiguration {
    /**
     * Set to 0 by the no-argument constructor and to 1 by the two-holder one. toString and the
     * casts in the other methods rely on the fields matching this kind.
     */
    @JvmField
    val kind: Int
    /**
     * True for kind 0. For kind 1, processPending sets it to true while a list is being handled
     * and to false once the queue is empty.
     */
    @JvmField
    var explicitNulls: Boolean = false
    /**
     * Holds the indent String for kind 0. For kind 1 it holds a q4.a_2 whose a.a_3 is the context
     * passed when resolving pending entries.
     */
    @JvmField
    val prettyPrintIndent: Any
    /**
     * Holds "type" for kind 0. For kind 1 it holds a q4.a_2 whose a.b is cast to the holder that
     * applyMenuUpdates works on.
     */
    @JvmField
    val classDiscriminator: Any
    /**
     * When true, resolveElement discards each result without counting it, so a batch cannot
     * complete through that path.
     */
    @JvmField
    var useAlternativeNames: Boolean = false
    /**
     * Holds the enum for kind 0 and the h queue of entry lists for kind 1.
     */
    @JvmField
    val classDiscriminatorMode: Any

    constructor() {
        kind = 0
        explicitNulls = true
        prettyPrintIndent = "    "
        classDiscriminator = "type"
        useAlternativeNames = true
        classDiscriminatorMode = ClassDiscriminatorMode.POLYMORPHIC
    }

    /**
     * explicitNulls and useAlternativeNames keep their false defaults here.
     */
    constructor(contextHolder: q4.a_2, toolbarHolder: q4.a_2) {
        kind = 1
        prettyPrintIndent = contextHolder
        classDiscriminator = toolbarHolder
        classDiscriminatorMode = h<Any?>()
    }

    /**
     * For kind 0, only explicitNulls, the indent, the discriminator, useAlternativeNames and the
     * mode come from fields; the other settings are printed as literals. Any other kind falls back
     * to Object.toString.
     */
    override fun toString(): String = when(kind) {
        0 -> "JsonConfiguration(" +
                "encodeDefaults=false, " +
                "ignoreUnknownKeys=false, " +
                "isLenient=false, " +
                "allowStructuredMapKeys=false, " +
                "prettyPrint=false, " +
                "explicitNulls=$explicitNulls, " +
                "prettyPrintIndent='${prettyPrintIndent as String}', " +
                "coerceInputValues=false, " +
                "useArrayPolymorphism=false, " +
                "classDiscriminator='${classDiscriminator as String}', " +
                "allowSpecialFloatingPointValues=false, " +
                "useAlternativeNames=$useAlternativeNames, " +
                "namingStrategy=null, " +
                "decodeEnumsCaseInsensitive=false, " +
                "allowTrailingComma=false, " +
                "allowComments=false, " +
                "classDiscriminatorMode=${classDiscriminatorMode as ClassDiscriminatorMode}" +
                ")"
        else -> super.toString()
    }

    fun processPending() {
        while (true) {
            val queue = classDiscriminatorMode as h<*>
            // Reads queue.b[queue.a] without removing it. Removal happens only in
            // applyMenuUpdates, so an unfinished list stays at the head until its last entry
            // resolves.
            val mappings = (if (queue.isEmpty()) null else queue.b[queue.a]) as List<*>?
            if (mappings == null) {
                explicitNulls = false
                return
            }
            explicitNulls = true

            // Holds one slot per entry. remaining counts the slots not yet filled, and
            // isProcessing stays true while this loop runs so that resolveElement does not apply
            // the batch part-way through.
            val result = arrayOfNulls<k_2>(mappings.size)
            val remaining = Ref.IntRef()
            remaining.element = mappings.size
            val isProcessing = Ref.BooleanRef()
            isProcessing.element = true

            for ((index, element) in mappings.withIndex()) {
                val inflightEntry = element as s4.j_2
                val pending = inflightEntry.c
                // Entries whose c is null are resolved at once with their b.
                if (pending == null) {
                    resolveElement(
                        result,
                        this,
                        mappings,
                        remaining,
                        isProcessing,
                        index,
                        inflightEntry.b
                    )

                    continue
                }

                val holder = prettyPrintIndent as q4.a_2
                val onUpdated =
                    s4.s_2(index, inflightEntry, result, this, mappings, remaining, isProcessing)
                val context = holder.a.a_3
                val syncSource = pending.a
                val asyncSource = pending.b
                val callback = E5.c_2(onUpdated, 14)
                // With a sync source the callback runs now, with an async source r1.a_2.B receives
                // it, and with neither it runs with null.
                if (syncSource != null) {
                    callback.invoke(W5.b_2.t(context, syncSource))
                } else if (asyncSource != null) {
                    r1.a_2.B(context, asyncSource, callback)
                } else {
                    callback.invoke(null)
                }
            }

            isProcessing.element = false

            // If any entry is still outstanding, processing stops here, and the late completion
            // finishes the batch through resolveElement.
            if (remaining.element > 0) {
                return
            }

            // Every entry resolved during the loop, so the batch is applied here and the loop
            // moves on to the next queued list.
            applyMenuUpdates(this, result)
        }
    }

    companion object {
        @JvmStatic
        fun resolveElement(
            result: Array<k_2?>,
            configuration: JsonConfiguration,
            mappings: List<*>,
            remaining: Ref.IntRef,
            isProcessing: Ref.BooleanRef,
            index: Int,
            resolvedConfig: s4.i
        ) {
            // Filling a slot twice is rejected with IllegalStateException.
            if (result[index] != null) {
                throw IllegalStateException("[RNScreens] Unexpected duplicated element resolution.")
            }

            if (configuration.useAlternativeNames) {
                return
            }

            result[index] = k_2(
                (mappings[index] as s4.j_2).a,
                resolvedConfig
            )
            remaining.element--

            if (remaining.element == 0 && !isProcessing.element) {
                applyMenuUpdates(configuration, result)
                configuration.processPending()
            }
        }

        @JvmStatic
        fun applyMenuUpdates(configuration: JsonConfiguration, result: Array<k_2?>) {
            (configuration.classDiscriminatorMode as h<*>).removeFirst()
            val applicator = (configuration.classDiscriminator as q4.a_2).a.b

            // Convert Array<k_2?> into List<k_2>; every slot must be resolved.
            val resolvedItems = ArrayList<k_2>(result.size)
            for (item in result) {
                val safeItem = item?: throw IllegalArgumentException("Required value was null.");
                resolvedItems.add(safeItem)
            }

            // When a.b is null nothing is applied, but the queue has still moved on.
            if (applicator != null) {
                val holder = applicator as io.invertase.firebase.messaging.e_2
                val header = holder.b as i
                val stackActivity = header.F
                val toolbar = stackActivity?.toolbar

                // If no toolbar is reachable, the whole resolved batch is logged and dropped, not
                // retried.
                if (toolbar == null) {
                    Log.w(
                        "StackHeaderCoordinatorLayout",
                        "[RNScreens] Dropping ${resolvedItems.size} resolved toolbar menu update(s): the header toolbar is not currently attached (header hidden or detached).",
                    )
                    return
                }

                val headerActionsPendingResolution = LinkedHashSet<String>()

                for (update in resolvedItems) {
                    val config = update.b
                    // The value found in header.G under update.a is the id given to findItem. A
                    // missing id or menu item is logged, and the loop goes on to the next update.
                    val menuItemId = header.G[update.a]
                    if (menuItemId != null) {
                        val menuItem = toolbar.menu.findItem(menuItemId)
                        if (menuItem != null) {
                            p4.e_2.b(toolbar, menuItem, config)
                        } else {
                            Log.e("StackHeaderApplicator", "[RNScreens] Unable to find menu element.")
                        }
                    } else {
                        Log.e("StackHeaderApplicator", "[RNScreens] Unable to find menu element.")
                    }
                    val headerAction = config.m
                    if (headerAction != null) {
                        val ref = header.t(toolbar, update.a, headerAction)
                        if (ref != null) {
                            // A LinkedHashSet keeps each ref returned by header.t once, in
                            // first-seen order.
                            headerActionsPendingResolution.add(ref)
                        }
                    }
                }

                // header.u runs only after every menu item in the batch has been updated.
                for (ref in headerActionsPendingResolution) {
                    header.u(toolbar, ref)
                }
            }
        }
    }
}
