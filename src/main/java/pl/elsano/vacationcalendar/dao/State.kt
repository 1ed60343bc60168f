package pl.elsano.vacationcalendar.dao

/**
 * A country's subdivision: its code, unique only within its country, and its display name.
 */
class State(val code: String, val name: String)
