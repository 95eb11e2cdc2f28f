/*
 * Collects solver profiles and workspace defaults through a builder, then makes a GuiController
 * from them; GuiApplication only holds that controller and forwards close to it. The defaults
 * start at a 5-second timeout, no options and per-page concurrent scheduling, and each setter
 * replaces one field through copy, so a later call to the same setter wins.
 */
package it.zenvetec.tuprolog.ui.gui.application

import it.zenvetec.tuprolog.ui.gui.controller.GuiController
import it.zenvetec.tuprolog.ui.gui.model.WorkspaceConfiguration
import it.zenvetec.tuprolog.ui.gui.solver.ResolutionSchedulingPolicy
import it.zenvetec.tuprolog.ui.gui.solver.SolverProfile
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope

class GuiApplication(val controller: GuiController) {
    suspend fun close() = controller.close()
}

class GuiApplicationBuilder {
    private val profiles = mutableListOf<SolverProfile>()
    private var configuration = WorkspaceConfiguration(5.seconds, emptyMap(), ResolutionSchedulingPolicy.PER_PAGE_CONCURRENT)

    fun solverProfile(profile: SolverProfile) {
        profiles += profile
    }

    fun defaultTimeout(timeout: Duration) {
        configuration = configuration.copy(timeout = timeout)
    }

    fun defaultOptions(options: Map<String, String>) {
        configuration = configuration.copy(options = options)
    }

    fun schedulingPolicy(policy: ResolutionSchedulingPolicy) {
        configuration = configuration.copy(schedulingPolicy = policy)
    }

    /**
     * toList copies the profiles, so profiles added to the builder after build never reach this
     * controller.
     */
    fun build(): GuiApplication = GuiApplication(GuiController(profiles.toList(), configuration))
}

@Suppress("UNUSED_PARAMETER")
fun buildGuiApplication(
    scope: CoroutineScope,
    configure: GuiApplicationBuilder.() -> Unit,
): GuiApplication = GuiApplicationBuilder().apply(configure).build()
