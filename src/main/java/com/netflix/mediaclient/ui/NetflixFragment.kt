package com.netflix.mediaclient.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class NetflixFragment : Fragment() {
    /** The activity this fragment is attached to. */
    fun getLifecycleActivity(): FragmentActivity? = activity
}
