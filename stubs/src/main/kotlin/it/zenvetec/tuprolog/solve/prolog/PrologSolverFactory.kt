// A plain stand-in for the logic engine, which this project does not hold.
package it.zenvetec.tuprolog.solve.prolog

import it.zenvetec.tuprolog.solve.SolverFactory

object PrologSolverFactory : SolverFactory
