// A plain stand-in for the logic engine, which this project does not hold.
package it.zenvetec.tuprolog.unify

interface Unificator
