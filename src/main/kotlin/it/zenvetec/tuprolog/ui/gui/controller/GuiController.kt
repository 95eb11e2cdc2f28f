/*
 * Holds the GUI state in a state flow and changes it only through dispatched actions, applied one
 * at a time under a mutex. Start opens one page per profile and emits PageOpened for each, while
 * page actions replace the configuration of one page and fail when that page is absent. Each
 * change builds a new GuiState and publishes it, and close empties the page list under the same
 * lock.
 */
package it.zenvetec.tuprolog.ui.gui.controller

import it.zenvetec.tuprolog.ui.gui.identity.PageId
import it.zenvetec.tuprolog.ui.gui.model.GuiState
import it.zenvetec.tuprolog.ui.gui.model.PageConfiguration
import it.zenvetec.tuprolog.ui.gui.model.PageState
import it.zenvetec.tuprolog.ui.gui.model.Workspace
import it.zenvetec.tuprolog.ui.gui.model.WorkspaceConfiguration
import it.zenvetec.tuprolog.ui.gui.solver.SolverProfile
import kotlin.time.Duration
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

sealed interface GuiAction

sealed interface ApplicationAction : GuiAction {
    data object Start : ApplicationAction
}

sealed interface PageAction : GuiAction {
    val pageId: PageId

    data class ChangeConfiguration(override val pageId: PageId, val configuration: PageConfiguration) : PageAction

    data class ChangeTimeout(override val pageId: PageId, val timeout: Duration) : PageAction
}

sealed interface GuiEffect {
    data class PageOpened(val pageId: PageId) : GuiEffect
}

class GuiController(private val profiles: List<SolverProfile>, configuration: WorkspaceConfiguration) {
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow(GuiState(Workspace(configuration)))

    // The unlimited buffer means emitting never waits on an observer.
    private val mutableEffects = MutableSharedFlow<GuiEffect>(extraBufferCapacity = Channel.UNLIMITED)

    val state: StateFlow<GuiState> = mutableState.asStateFlow()

    val effects: SharedFlow<GuiEffect> = mutableEffects.asSharedFlow()

    private val workspace: Workspace get() = mutableState.value.workspace

    suspend fun dispatch(action: GuiAction): Unit =
        mutex.withLock {
            when (action) {
                // Start opens every profile each time it is dispatched, appending new pages after
                // any that are already open.
                ApplicationAction.Start -> profiles.forEach(::open)
                is PageAction.ChangeConfiguration -> changePage(action.pageId) { action.configuration }
                is PageAction.ChangeTimeout -> changePage(action.pageId) { it.copy(timeout = action.timeout) }
            }
        }

    /** Closes every page. */
    suspend fun close(): Unit = mutex.withLock { setPages(emptyList()) }

    private fun open(profile: SolverProfile) {
        val session = profile.openSession()
        // Ids come from the page count, so the first page is page-1, and after close empties the
        // list the next opened page is page-1 again.
        val page = PageState(PageId("page-${workspace.pages.size + 1}"), profile.id, session, profile.metadata(session))
        setPages(workspace.pages + page)
        mutableEffects.tryEmit(GuiEffect.PageOpened(page.id))
    }

    private fun changePage(
        pageId: PageId,
        change: (PageConfiguration) -> PageConfiguration,
    ) {
        // An unknown id throws IllegalStateException with the text "No page PageId(value=page-9)"
        // for page-9, and the state is left unchanged.
        workspace.page(pageId) ?: error("No page $pageId")
        setPages(workspace.pages.map { if (it.id == pageId) it.copy(configuration = change(it.configuration)) else it })
    }

    private fun setPages(pages: List<PageState>) {
        // Keeps the workspace configuration and replaces only the page list; every caller holds
        // the mutex, so no other change lands between this read and write.
        mutableState.value = GuiState(workspace.copy(pages = pages))
    }
}
