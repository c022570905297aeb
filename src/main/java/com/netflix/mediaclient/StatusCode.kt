package com.netflix.mediaclient

enum class StatusCode(private val value: Int) {
    OK(0),
    FAILURE(-1),
    NETWORK_ERROR(-2),
    PIN_REQUIRED(-10),
    PIN_INCORRECT(-11),
    SWITCH_PROFILE_NOT_MATURE_ENOUGH(-12);

    /** The code's number, as shown to the user and reported. */
    fun AuthFailureError() = value
}
