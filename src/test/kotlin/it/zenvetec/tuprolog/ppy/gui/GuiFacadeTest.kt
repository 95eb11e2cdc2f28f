/*
 * Drives a GuiFacade from the test thread while its callbacks put states, effects and errors into
 * blocking queues, and waits on every returned future with a five-second limit. Each test starts
 * the facade with the profiles it is given, or with GuiFacade.prolog when none are given, and the
 * facade is closed after each test. The tests cover page opening, flag and timeout changes,
 * timeout display, closing, and the way profiles configure their solvers.
 */
package it.zenvetec.tuprolog.ppy.gui

import it.zenvetec.tuprolog.solve.libs.io.IOLib
import it.zenvetec.tuprolog.solve.libs.oop.OOPLib
import it.zenvetec.tuprolog.theory.Theory
import it.zenvetec.tuprolog.ui.gui.controller.GuiEffect
import it.zenvetec.tuprolog.ui.gui.identity.PageId
import it.zenvetec.tuprolog.ui.gui.model.GuiState
import it.zenvetec.tuprolog.ui.gui.prolog.SolverFactorySession
import it.zenvetec.tuprolog.ui.gui.solver.SolverProfile
import it.zenvetec.tuprolog.unify.Unificator
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class GuiFacadeTest {
    /**
     * Blocking queues let the test wait, with a timeout, for callbacks that arrive after an
     * action.
     */
    private val states = LinkedBlockingQueue<GuiState>()
    private val effects = LinkedBlockingQueue<GuiEffect>()
    private val errors = LinkedBlockingQueue<Throwable>()
    private lateinit var facade: GuiFacade
    private val page1 = PageId("page-1")

    private fun started(vararg profiles: SolverProfile) {
        facade =
            if (profiles.isEmpty()) {
                GuiFacade.prolog(states::add, effects::add, errors::add)
            } else {
                GuiFacade.of(profiles.toList(), states::add, effects::add, errors::add)
            }
        facade.start().get(5, TimeUnit.SECONDS)
    }

    /**
     * Fails the test, instead of returning null, when the page is absent.
     */
    private fun page(id: PageId = page1) = assertNotNull(facade.state.workspace.page(id))

    /**
     * Checks that an action on the unknown page-9 fails its future with the missing-page
     * IllegalStateException, and that the same exception object also reaches the error callback.
     */
    private fun assertFailsAndReports(future: CompletableFuture<Void>) {
        val failure = assertFailsWith<ExecutionException> { future.get(5, TimeUnit.SECONDS) }.cause
        assertIs<IllegalStateException>(failure)
        assertEquals("No page PageId(value=page-9)", failure.message)
        assertSame(failure, errors.poll(5, TimeUnit.SECONDS))
    }

    @AfterTest
    fun closeFacade() = facade.close()

    @Test
    fun startOpensOnePagePerProfileInOrder() {
        started(SolverProfiles.prolog(), SolverProfiles.problog())
        assertEquals(listOf("prolog", "problog"), facade.state.workspace.pages.map { it.profile.value })
        // Expects one PageOpened per profile, in the same order as the pages.
        val opened = List(2) { effects.poll(5, TimeUnit.SECONDS) }
        assertEquals(listOf(GuiEffect.PageOpened(page1), GuiEffect.PageOpened(PageId("page-2"))), opened)
        // Drains states until one shows both pages, so the second start below runs only after the
        // first start has published its result.
        while (states.poll(5, TimeUnit.SECONDS)!!.workspace.pages.size < 2) Unit
        // A second start must leave two pages, although dispatching Start to the controller a
        // second time would append two more.
        facade.start().get(5, TimeUnit.SECONDS)
        assertEquals(2, facade.state.workspace.pages.size)
    }

    @Test
    fun changeFlagAddsOrReplacesAnOverride() {
        started()
        facade.changeFlag(page1, "occursCheck", "on").get(5, TimeUnit.SECONDS)
        // The same key again replaces the value and a new key adds one, giving {occursCheck=off,
        // unknown=fail}.
        facade.changeFlag(page1, "occursCheck", "off").get(5, TimeUnit.SECONDS)
        facade.changeFlag(page1, "unknown", "fail").get(5, TimeUnit.SECONDS)
        assertEquals(mapOf("occursCheck" to "off", "unknown" to "fail"), page().configuration.optionOverrides)
        assertFailsAndReports(facade.changeFlag(PageId("page-9"), "unknown", "fail"))
    }

    @Test
    fun changeTimeoutSetsThePageTimeoutAndRejectsBadText() {
        started()
        facade.changeTimeout(page1, "250ms").get(5, TimeUnit.SECONDS)
        assertEquals("250ms", GuiFacade.timeoutOf(facade.state, page()))
        // Bad text throws at once, before any future exists: unparseable text, zero and a negative
        // duration all fail.
        for (text in listOf("soon", "0s", "-5s")) assertFailsWith<IllegalArgumentException> { facade.changeTimeout(page1, text) }
        assertFailsAndReports(facade.changeTimeout(PageId("page-9"), "10s"))
    }

    @Test
    fun timeoutIsThePagesOwnElseTheWorkspaceDefault() {
        started()
        // No page timeout is set yet, so the workspace default of five seconds shows as 5s.
        assertEquals("5s", GuiFacade.timeoutOf(facade.state, page()))
        assertTrue(GuiFacade.isTimeout("1m30s"))
        facade.changeTimeout(page1, "1m30s").get(5, TimeUnit.SECONDS)
        // The input 1m30s is 90 seconds, which is shown in Duration's own form, 1m 30s.
        assertEquals("1m 30s", GuiFacade.timeoutOf(facade.state, page()))
    }

    @Test
    fun closeClosesEveryPageAndRefusesLaterActions() {
        started()
        facade.close()
        assertTrue(facade.isClosed)
        assertEquals(emptyList(), facade.state.workspace.pages)
        // After close, an action must fail its future.
        assertFailsWith<ExecutionException> { facade.changeFlag(page1, "unknown", "fail").get(5, TimeUnit.SECONDS) }
    }

    @Test
    fun profilesMakeTheirSessionsWithTheirOwnSettings() {
        val kb = Theory.empty()
        // An empty anonymous Unificator gives an object that assertSame can check for identity.
        val unificator = object : Unificator {}
        val prolog = SolverProfiles.prolog(dynamicKb = kb, unificator = unificator, builtins = false)
        val problog = SolverProfiles.problog(libraries = emptyList())
        assertEquals(setOf("cancellation"), prolog.capabilities)
        assertEquals(setOf("cancellation", "probabilistic-solutions"), problog.capabilities)
        assertEquals("ProbLog", problog.displayName)
        started(prolog, problog)
        val solver = (page().session as SolverFactorySession).solver
        // Expects the Prolog profile's default libraries, OOPLib then IOLib, while the given kb,
        // unificator and builtins setting reach the solver unchanged.
        assertEquals(listOf(OOPLib, IOLib), solver.libraries)
        assertSame(kb, solver.dynamicKb)
        assertSame(unificator, solver.unificator)
        assertFalse(solver.builtins)
        // The non-probabilistic page is expected to have empty metadata, not a disabled flag.
        assertEquals(emptyMap(), page().metadata)
        val probabilistic = page(PageId("page-2"))
        assertEquals(mapOf("probabilistic-solutions" to "enabled"), probabilistic.metadata)
        // The empty library list given to the ProbLog profile reaches its solver unchanged.
        assertEquals(emptyList(), (probabilistic.session as SolverFactorySession).solver.libraries)
    }
}
