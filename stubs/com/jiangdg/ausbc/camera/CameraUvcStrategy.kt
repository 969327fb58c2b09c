// Stand-in for the UVC camera library's USB camera strategy.
package com.jiangdg.ausbc.camera

import android.content.Context

class CameraUvcStrategy(context: Context)
