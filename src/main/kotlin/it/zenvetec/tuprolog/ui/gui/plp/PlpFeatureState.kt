/*
 * Turns a session's probabilistic flag into page metadata, enabled or disabled.
 */
package it.zenvetec.tuprolog.ui.gui.plp

import it.zenvetec.tuprolog.ui.gui.solver.SolverSession

fun plpFeatureState(session: SolverSession): Map<String, String> =
    mapOf("probabilistic-solutions" to if (session.probabilistic) "enabled" else "disabled")
