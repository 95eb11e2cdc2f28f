/*
 * Declares a member-less subtype of Term, usable only for type checks.
 */
package it.zenvetec.tuprolog.solve.stdlib.magic

import it.zenvetec.tuprolog.core.Term

interface MagicTerm : Term
