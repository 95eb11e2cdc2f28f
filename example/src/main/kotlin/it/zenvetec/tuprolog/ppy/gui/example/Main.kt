/*
 * Starts a facade with a Prolog and a ProbLog profile, uses the first argument as the first page's
 * timeout and each later NAME=VALUE argument as a flag on that page, then prints each page's
 * settings.
 */
package it.zenvetec.tuprolog.ppy.gui.example

import it.zenvetec.tuprolog.ppy.gui.GuiFacade
import it.zenvetec.tuprolog.ppy.gui.SolverProfiles

/** Usage: TIMEOUT [NAME=VALUE ...], applied to the first page. */
fun main(args: Array<String>) {
    val profiles = listOf(SolverProfiles.prolog(), SolverProfiles.problog())
    GuiFacade.of(profiles, onState = {}, onEffect = { println("effect: $it") }).use { facade ->
        facade.start().get()
        val first = facade.state.workspace.pages.first().id
        args.firstOrNull()?.let { timeout ->
            try {
                facade.changeTimeout(first, timeout).get()
            } catch (failure: IllegalArgumentException) {
                println(failure.message)
            }
        }
        // Example: unknown=fail gives name unknown and value fail, and a=b=c gives a and b=c; with
        // no '=', name and value are both the whole argument.
        args.drop(1).forEach { flag -> facade.changeFlag(first, flag.substringBefore('='), flag.substringAfter('=')).get() }
        val state = facade.state
        state.workspace.pages.forEach { page ->
            println(
                "${page.id.value}: profile=${page.profile.value} timeout=${GuiFacade.timeoutOf(state, page)} " +
                    "overrides=${page.configuration.optionOverrides} metadata=${page.metadata}",
            )
        }
    }
}
