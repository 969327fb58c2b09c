// Stand-in for the UVC camera library's AspectRatioTextureView, the preview's TextureView.
package com.jiangdg.ausbc.widget

import android.content.Context
import android.view.TextureView

class AspectRatioTextureView(context: Context) : TextureView(context)
