package it.zenvetec.tuprolog.ppy.gui

import it.zenvetec.tuprolog.solve.Solver
import it.zenvetec.tuprolog.solve.SolverFactory
import it.zenvetec.tuprolog.solve.library.Library
import it.zenvetec.tuprolog.theory.Theory
import it.zenvetec.tuprolog.unify.Unificator

/** Delegates to factory, except that solverOf(libraries) uses its own dynamicKb, unificator and builtins. */
class ConfiguredSolverFactory(
    private val factory: SolverFactory,
    private val dynamicKb: Theory,
    private val unificator: Unificator?,
    private val builtins: Boolean,
) : SolverFactory by factory {
    override fun solverOf(libraries: List<Library>): Solver = factory.solverOf(libraries, dynamicKb, unificator, builtins)
}
