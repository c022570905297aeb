package com.netflix.mediaclient

/** Base of the companions that log under a tag of their own. */
open class ParseError(val tag: String)
