/*
 * Describes a solver choice: its id and name, its capabilities, how to open a new session, and the
 * metadata read from that session.
 */
package it.zenvetec.tuprolog.ui.gui.solver

import it.zenvetec.tuprolog.ui.gui.identity.SolverProfileId

enum class ResolutionSchedulingPolicy { PER_PAGE_CONCURRENT }

interface SolverSession {
    val probabilistic: Boolean get() = false
}

class SolverProfile(
    val id: SolverProfileId,
    val displayName: String,
    val capabilities: Set<String>,
    val metadata: (SolverSession) -> Map<String, String>,
    val openSession: () -> SolverSession,
)
