/*
 * Builds GUI solver profiles from a solver factory. prolog and problog fix the id, the display
 * name and, for problog, the probabilistic flag, then pass everything to of. of wraps the factory
 * with the knowledge base, unificator and builtins choice, and passes it to solverFactoryProfile.
 * The probabilistic flag decides which capabilities, metadata function and session constructor the
 * profile gets.
 */
package it.zenvetec.tuprolog.ppy.gui

import it.zenvetec.tuprolog.solve.SolverFactory
import it.zenvetec.tuprolog.solve.library.Library
import it.zenvetec.tuprolog.solve.libs.io.IOLib
import it.zenvetec.tuprolog.solve.libs.oop.OOPLib
import it.zenvetec.tuprolog.solve.problog.ProblogSolverFactory
import it.zenvetec.tuprolog.solve.prolog.PrologSolverFactory
import it.zenvetec.tuprolog.theory.Theory
import it.zenvetec.tuprolog.ui.gui.identity.SolverProfileId
import it.zenvetec.tuprolog.ui.gui.plp.plpFeatureState
import it.zenvetec.tuprolog.ui.gui.prolog.SolverFactorySession
import it.zenvetec.tuprolog.ui.gui.prolog.solverFactoryProfile
import it.zenvetec.tuprolog.ui.gui.solver.SolverProfile
import it.zenvetec.tuprolog.unify.Unificator

object SolverProfiles {
    const val PROLOG_ID = "prolog"
    const val PROBLOG_ID = "problog"

    @JvmStatic
    val defaultLibraries: List<Library> = listOf(OOPLib, IOLib)

    @JvmStatic
    @JvmOverloads
    fun prolog(
        libraries: List<Library> = defaultLibraries,
        dynamicKb: Theory = Theory.empty(),
        unificator: Unificator? = null,
        builtins: Boolean = true,
    ): SolverProfile {
        return of(
            factory = PrologSolverFactory,
            id = PROLOG_ID,
            displayName = "Prolog",
            libraries = libraries,
            dynamicKb = dynamicKb,
            unificator = unificator,
            builtins = builtins,
        )
    }

    @JvmStatic
    @JvmOverloads
    fun problog(
        libraries: List<Library> = defaultLibraries,
        dynamicKb: Theory = Theory.empty(),
        unificator: Unificator? = null,
        builtins: Boolean = true,
    ): SolverProfile {
        return of(
            factory = ProblogSolverFactory,
            id = PROBLOG_ID,
            displayName = "ProbLog",
            libraries = libraries,
            dynamicKb = dynamicKb,
            unificator = unificator,
            builtins = builtins,
            probabilistic = true,
        )
    }

    /**
     * Shared by prolog and problog, and callable directly with any factory, id and display name.
     */
    @JvmStatic
    @JvmOverloads
    fun of(
        factory: SolverFactory,
        id: String,
        displayName: String,
        libraries: List<Library> = defaultLibraries,
        dynamicKb: Theory = Theory.empty(),
        unificator: Unificator? = null,
        builtins: Boolean = true,
        probabilistic: Boolean = false,
    ): SolverProfile {
        // The theory is turned into an immutable theory before the configured factory stores it.
        val configuredFactory =
            ConfiguredSolverFactory(
                factory,
                dynamicKb.toImmutableTheory(),
                unificator,
                builtins,
            )

        // Capabilities always include "cancellation", and a probabilistic profile also gets
        // "probabilistic-solutions". Metadata comes from plpFeatureState only when probabilistic,
        // and is otherwise an empty map for any input. Sessions are ProbabilisticSession or
        // SolverFactorySession, chosen by the same flag.
        return solverFactoryProfile(
            factory = configuredFactory,
            id = SolverProfileId(id),
            displayName = displayName,
            capabilities = setOf("cancellation") + if (probabilistic) setOf("probabilistic-solutions") else emptySet(),
            metadata = if (probabilistic) ::plpFeatureState else { _ -> emptyMap() },
            libraries = libraries.toList(),
            sessionFactory = if (probabilistic) ::ProbabilisticSession else ::SolverFactorySession,
        )
    }
}
