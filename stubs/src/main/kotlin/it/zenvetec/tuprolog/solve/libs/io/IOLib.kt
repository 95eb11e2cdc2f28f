// A plain stand-in for the logic engine, which this project does not hold.
package it.zenvetec.tuprolog.solve.libs.io

import it.zenvetec.tuprolog.solve.library.Library

object IOLib : Library
