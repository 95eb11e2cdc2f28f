package it.zenvetec.tuprolog.ui.gui.presentation

import kotlin.time.Duration

/** Reads kotlin.time's own text form, such as `1m 30s`; anything but a positive duration gives null. */
fun parseDurationInput(text: String): Duration? = Duration.parseOrNull(text)?.takeIf { it.isPositive() }

fun formatDurationInput(duration: Duration): String = duration.toString()
