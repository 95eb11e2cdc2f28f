/*
 * A solver-factory session that reports itself as probabilistic, so plpFeatureState marks
 * probabilistic solutions enabled for it.
 */
package it.zenvetec.tuprolog.ppy.gui

import it.zenvetec.tuprolog.solve.SolverFactory
import it.zenvetec.tuprolog.solve.library.Library
import it.zenvetec.tuprolog.ui.gui.prolog.SolverFactorySession

class ProbabilisticSession(factory: SolverFactory, libraries: List<Library>) : SolverFactorySession(factory, libraries) {
    override val probabilistic: Boolean = true
}
