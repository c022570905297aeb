/*
 * A text view that layouts can inflate, through its Context and AttributeSet constructor.
 */
package com.netflix.mediaclient.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NetflixTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
