package com.netflix.mediaclient.util

object removeIfExclusiveContext {
    /** The line break between a dialog's message and its error code. */
    const val ParseError = "\n"
}
