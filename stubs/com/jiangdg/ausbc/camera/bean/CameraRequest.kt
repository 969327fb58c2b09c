// Stand-in for the UVC camera library's CameraRequest.
package com.jiangdg.ausbc.camera.bean

class CameraRequest {
  class Builder {
    fun setFrontCamera(front: Boolean) = this

    fun create() = CameraRequest()
  }
}
