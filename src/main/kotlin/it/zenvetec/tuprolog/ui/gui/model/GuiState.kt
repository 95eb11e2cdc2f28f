/*
 * Immutable model of the workspace: shared defaults plus an ordered list of pages, each with its
 * own session, metadata and configuration. resolve lays a page's configuration over the defaults.
 */
package it.zenvetec.tuprolog.ui.gui.model

import it.zenvetec.tuprolog.ui.gui.identity.PageId
import it.zenvetec.tuprolog.ui.gui.identity.SolverProfileId
import it.zenvetec.tuprolog.ui.gui.solver.ResolutionSchedulingPolicy
import it.zenvetec.tuprolog.ui.gui.solver.SolverSession
import kotlin.time.Duration

data class GuiState(val workspace: Workspace)

data class Workspace(val configuration: WorkspaceConfiguration, val pages: List<PageState> = emptyList()) {
    fun page(id: PageId): PageState? = pages.find { it.id == id }
}

data class WorkspaceConfiguration(
    val timeout: Duration,
    val options: Map<String, String>,
    val schedulingPolicy: ResolutionSchedulingPolicy,
)

/**
 * A null timeout means the workspace default applies. Example: defaults of 5s with {a=1}, and a
 * page with no timeout and overrides {a=2, b=3}, resolve to 5s with {a=2, b=3}.
 */
data class PageConfiguration(val timeout: Duration? = null, val optionOverrides: Map<String, String> = emptyMap())

data class PageState(
    val id: PageId,
    val profile: SolverProfileId,
    val session: SolverSession,
    val metadata: Map<String, String>,
    val configuration: PageConfiguration = PageConfiguration(),
)

/** The page's timeout where it has one, and the options with the page's overrides on top. */
fun WorkspaceConfiguration.resolve(page: PageConfiguration): WorkspaceConfiguration =
    copy(timeout = page.timeout ?: timeout, options = options + page.optionOverrides)
