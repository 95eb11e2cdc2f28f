// A plain stand-in for the logic engine, which this project does not hold.
package it.zenvetec.tuprolog.solve

import it.zenvetec.tuprolog.solve.library.Library
import it.zenvetec.tuprolog.theory.Theory
import it.zenvetec.tuprolog.unify.Unificator

/** Records what it was made with, and does nothing else. */
class Solver(
    val libraries: List<Library>,
    val dynamicKb: Theory,
    val unificator: Unificator?,
    val builtins: Boolean,
)

interface SolverFactory {
    fun solverOf(
        libraries: List<Library>,
        dynamicKb: Theory,
        unificator: Unificator?,
        builtins: Boolean,
    ): Solver = Solver(libraries, dynamicKb, unificator, builtins)

    fun solverOf(libraries: List<Library>): Solver = solverOf(libraries, Theory.empty(), null, true)
}
