/*
 * Wraps a solver, built from a factory and a library list, as a GUI session. The profile helper
 * fixes the factory and libraries, so each openSession call makes a fresh session through
 * sessionFactory.
 */
package it.zenvetec.tuprolog.ui.gui.prolog

import it.zenvetec.tuprolog.solve.SolverFactory
import it.zenvetec.tuprolog.solve.library.Library
import it.zenvetec.tuprolog.ui.gui.identity.SolverProfileId
import it.zenvetec.tuprolog.ui.gui.solver.SolverProfile
import it.zenvetec.tuprolog.ui.gui.solver.SolverSession

open class SolverFactorySession(factory: SolverFactory, libraries: List<Library>) : SolverSession {
    /**
     * The solver is made once, when the session is constructed.
     */
    val solver = factory.solverOf(libraries)
}

/** Each session of the profile is sessionFactory(factory, libraries). */
fun solverFactoryProfile(
    factory: SolverFactory,
    id: SolverProfileId,
    displayName: String,
    capabilities: Set<String>,
    metadata: (SolverSession) -> Map<String, String>,
    libraries: List<Library>,
    sessionFactory: (SolverFactory, List<Library>) -> SolverSession,
): SolverProfile = SolverProfile(id, displayName, capabilities, metadata) { sessionFactory(factory, libraries) }
