/*
 * Wraps a coroutine-based GUI application controller in a Java-friendly API of CompletableFutures
 * and Consumer callbacks. Callers build an instance through the companion factories, call start,
 * then send actions. Each action is queued in an unbounded channel and applied one at a time by a
 * single coroutine. Two more coroutines forward state changes and effects to the observers.
 * Failures from observers or actions go to the error consumer instead of escaping. close shuts the
 * queue, closes the application, cancels the coroutines and fails any actions still waiting.
 */
package it.zenvetec.tuprolog.ppy.gui

import it.zenvetec.tuprolog.ui.gui.application.buildGuiApplication
import it.zenvetec.tuprolog.ui.gui.controller.ApplicationAction
import it.zenvetec.tuprolog.ui.gui.controller.GuiAction
import it.zenvetec.tuprolog.ui.gui.controller.GuiEffect
import it.zenvetec.tuprolog.ui.gui.controller.PageAction
import it.zenvetec.tuprolog.ui.gui.identity.PageId
import it.zenvetec.tuprolog.ui.gui.model.GuiState
import it.zenvetec.tuprolog.ui.gui.model.PageState
import it.zenvetec.tuprolog.ui.gui.model.resolve
import it.zenvetec.tuprolog.ui.gui.presentation.formatDurationInput
import it.zenvetec.tuprolog.ui.gui.presentation.parseDurationInput
import it.zenvetec.tuprolog.ui.gui.solver.ResolutionSchedulingPolicy
import it.zenvetec.tuprolog.ui.gui.solver.SolverProfile
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:no-blank-line-before-rbrace", "ktlint:standard:function-signature", "ktlint:standard:trailing-comma-on-declaration-site", "unused", "UnusedPrivateProperty")
public class GuiFacade private constructor(
    private val onState: Consumer<GuiState>,
    private val onEffect: Consumer<GuiEffect>,
    private val onError: Consumer<Throwable>,
    profiles: List<SolverProfile>,
    timeoutMillis: Long,
    defaultOptions: Map<String, String>,
    schedulingPolicy: ResolutionSchedulingPolicy,
) : AutoCloseable {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("2ppy-gui"))

    /**
     * Three daemon threads, matching the three coroutines launched by start; being daemons, they
     * do not keep the JVM alive on their own.
     */
    private val events =
        Executors
            .newFixedThreadPool(
                EVENT_THREADS,
            ) { runnable ->
                Thread(runnable, "2ppy-gui-events").apply { isDaemon = true }
            }.asCoroutineDispatcher()

    private val application =
        buildGuiApplication(scope) {
            profiles.forEach { solverProfile(it) }
            // The millisecond count becomes a Duration, e.g. 5000 becomes 5 seconds.
            defaultTimeout(timeoutMillis.toDuration(DurationUnit.MILLISECONDS))
            defaultOptions(defaultOptions)
            schedulingPolicy(schedulingPolicy)
        }

    private val controller = application.controller
    /**
     * Because the channel is unbounded, trySend fails only once the channel has been closed.
     */
    private val actions = Channel<Pending>(Channel.UNLIMITED)
    private val started = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)

    /**
     * The action is a lambda that runs only when the action is applied, so it sees the state left
     * by every earlier queued action; done reports that action's outcome.
     */
    private class Pending(val action: () -> GuiAction, val done: CompletableFuture<Void> = CompletableFuture())

    /**
     * Reads the controller's current state directly and does not wait for queued actions.
     */
    public val state: GuiState get() = controller.state.value

    public val isClosed: Boolean get() = closed.get()

    public fun start(): CompletableFuture<Void> {
        // A repeated call gets an already-completed future and does not dispatch Start again.
        if (!started.compareAndSet(false, true)) return CompletableFuture.completedFuture(null)
        // UNDISPATCHED runs the collector on the calling thread until it first suspends, so it
        // subscribes before Start is queued; an early delivery can therefore happen on the
        // caller's thread.
        scope.launch(events, CoroutineStart.UNDISPATCHED) { controller.state.collect { notify(onState, it) } }
        scope.launch(events, CoroutineStart.UNDISPATCHED) { controller.effects.collect { notify(onEffect, it) } }
        // This single loop applies actions strictly in queue order and ends when the channel is
        // closed and empty.
        scope.launch(events) { for (pending in actions) apply(pending) }
        // Start goes through the same queue, so it runs before any action dispatched after start
        // returns.
        return dispatch(ApplicationAction.Start)
    }

    public fun dispatch(action: GuiAction): CompletableFuture<Void> = enqueue { action }

    public fun changeFlag(
        pageId: PageId,
        name: String,
        value: String,
    ): CompletableFuture<Void> =
        enqueue {
            // The page lookup happens when the action is applied; if the page is missing, error()
            // throws IllegalStateException, which fails the future and reaches onError.
            val page = state.workspace.page(pageId) ?: error("No page $pageId")
            val configuration = page.configuration
            // Adding the pair replaces an existing override of the same name, e.g. {a=1} plus (a
            // to 2) gives {a=2}.
            PageAction.ChangeConfiguration(pageId, configuration.copy(optionOverrides = configuration.optionOverrides + (name to value)))
        }

    public fun changeTimeout(
        pageId: PageId,
        timeout: String,
    ): CompletableFuture<Void> {
        // The timeout text is parsed on the caller's thread, so bad input throws here and nothing
        // is queued.
        val duration = parseDurationInput(timeout) ?: throw IllegalArgumentException("Invalid timeout: $timeout")
        return dispatch(PageAction.ChangeTimeout(pageId, duration))
    }

    private fun enqueue(action: () -> GuiAction): CompletableFuture<Void> {
        val pending = Pending(action)
        // Checking trySend as well covers a close that shuts the channel right after the closed
        // check.
        if (closed.get() || actions.trySend(pending).isFailure) {
            pending.done.completeExceptionally(IllegalStateException("The GUI facade is closed"))
        }
        return pending.done
    }

    override fun close() {
        if (!closed.compareAndSet(false, true)) return
        // Closing the channel first stops new sends; runBlocking then holds the calling thread
        // until the application has closed.
        actions.close()
        runBlocking { application.close() }
        scope.cancel()
        events.close()
        // Actions still in the channel after cancellation are failed here so their futures do not
        // hang.
        while (true) {
            val pending = actions.tryReceive().getOrNull() ?: break
            pending.done.completeExceptionally(IllegalStateException("The GUI facade is closed"))
        }
    }

    /** Dispatches one queued action and completes its future with the outcome; failures are also reported to the error consumer. */
    private suspend fun apply(pending: Pending) {
        try {
            // The lambda runs inside the try, so an exception from building the action takes the
            // failure path too.
            controller.dispatch(pending.action())
            pending.done.complete(null)
        } catch (cancellation: CancellationException) {
            pending.done.cancel(false)
            throw cancellation
        } catch (failure: Throwable) {
            pending.done.completeExceptionally(failure)
            onError.accept(failure)
        }
    }

    /** Delivers one notification without allowing an observer failure to escape from the event scope. */
    private fun <T> notify(
        consumer: Consumer<T>,
        value: T,
    ) {
        try {
            consumer.accept(value)
        } catch (failure: Throwable) {
            onError.accept(failure)
        }
    }

    public companion object {
        private const val EVENT_THREADS: Int = 3

        public const val PROLOG_PROFILE_ID: String = SolverProfiles.PROLOG_ID

        /**
         * 5000 milliseconds, i.e. 5 seconds.
         */
        public const val DEFAULT_TIMEOUT_MILLIS: Long = 5000L

        private val PRINT_STACK_TRACE: Consumer<Throwable> = Consumer { it.printStackTrace() }

        @JvmStatic
        public fun isTimeout(text: String): Boolean = parseDurationInput(text) != null

        /**
         * Resolves the page configuration against the workspace defaults, then formats the
         * resulting timeout in the same text form that parseDurationInput accepts.
         */
        @JvmStatic
        public fun timeoutOf(
            state: GuiState,
            page: PageState,
        ): String = formatDurationInput(state.workspace.configuration.resolve(page.configuration).timeout)

        @JvmStatic
        public fun prologProfile(): SolverProfile = SolverProfiles.prolog()

        /**
         * Copies the profile list and option map so that later changes to the caller's collections
         * have no effect; JvmOverloads gives Java callers overloads that omit the trailing
         * defaults.
         */
        @JvmStatic
        @JvmOverloads
        public fun of(
            profiles: List<SolverProfile>,
            onState: Consumer<GuiState>,
            onEffect: Consumer<GuiEffect>,
            onError: Consumer<Throwable> = PRINT_STACK_TRACE,
            timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS,
            defaultOptions: Map<String, String> = emptyMap(),
            schedulingPolicy: ResolutionSchedulingPolicy = ResolutionSchedulingPolicy.PER_PAGE_CONCURRENT,
        ): GuiFacade =
            GuiFacade(
                onState,
                onEffect,
                onError,
                profiles.toList(),
                timeoutMillis,
                defaultOptions.toMap(),
                schedulingPolicy,
            )

        /**
         * Creates a facade with only the Prolog profile and the default options and scheduling
         * policy.
         */
        @JvmStatic
        @JvmOverloads
        public fun prolog(
            onState: Consumer<GuiState>,
            onEffect: Consumer<GuiEffect>,
            onError: Consumer<Throwable> = PRINT_STACK_TRACE,
            timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS,
        ): GuiFacade = of(listOf(prologProfile()), onState, onEffect, onError, timeoutMillis)
    }
}
