package com.netflix.mediaclient.util

import androidx.appcompat.app.AlertDialog

object NoConnectionError {
    /** Shows the dialog that the builder describes. */
    fun NoConnectionError(builder: AlertDialog.Builder): AlertDialog = builder.show()
}
