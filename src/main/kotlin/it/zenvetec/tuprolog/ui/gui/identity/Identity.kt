/*
 * Value wrappers that keep page ids and solver profile ids apart.
 */
package it.zenvetec.tuprolog.ui.gui.identity

data class PageId(val value: String)

data class SolverProfileId(val value: String)
