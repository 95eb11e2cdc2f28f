// A plain stand-in for the logic engine, which this project does not hold.
package it.zenvetec.tuprolog.theory

class Theory private constructor() {
    fun toImmutableTheory(): Theory = this

    companion object {
        fun empty(): Theory = Theory()
    }
}
