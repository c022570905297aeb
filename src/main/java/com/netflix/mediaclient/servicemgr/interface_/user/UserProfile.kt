/*
 * Holds one account profile; profileGuid is the id that selector rows are tagged with and switches
 * are made by.
 */
package com.netflix.mediaclient.servicemgr.interface_.user

data class UserProfile(
    val profileGuid: String,
    val profileName: String,
    val fullHandle: String? = null,
    val isKidsProfile: Boolean = false
)
