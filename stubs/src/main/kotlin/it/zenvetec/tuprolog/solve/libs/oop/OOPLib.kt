// A plain stand-in for the logic engine, which this project does not hold.
package it.zenvetec.tuprolog.solve.libs.oop

import it.zenvetec.tuprolog.solve.library.Library

object OOPLib : Library
