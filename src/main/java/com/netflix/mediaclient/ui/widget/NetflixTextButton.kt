/*
 * A button that layouts can inflate, through its Context and AttributeSet constructor.
 */
package com.netflix.mediaclient.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class NetflixTextButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
