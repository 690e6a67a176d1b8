// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.business.session.actions): the chat's image, video and
// location actions. Picked images and videos come back through MessageFragment.onActivityResult.
package com.netease.nim.uikit.business.session.actions

import android.content.Context
import android.content.Intent
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.location.LocationProvider
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nim.uikit.extend.ActionPermissionRequest
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum

abstract class BaseAction internal constructor(internal val title: String, protected val fragment: MessageFragment) {
    /** With [checkPermission], the host's ActionPermissionRequest runs first; it calls onClick(false) when granted. */
    fun onClick(checkPermission: Boolean) {
        val request = fragment.actionPermission
        if (checkPermission && request != null) askPermission(request) else run()
    }

    internal abstract fun askPermission(request: ActionPermissionRequest)

    internal abstract fun run()

    protected fun pick(type: String, requestCode: Int) {
        fragment.requireActivity().startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode)
    }
}

class PickImageAction internal constructor(fragment: MessageFragment) : BaseAction("图片", fragment) {
    override fun askPermission(request: ActionPermissionRequest) = request.imageActionClick(this)

    override fun run() = pick("image/*", REQUEST)

    internal companion object {
        const val REQUEST = 0x4e01
    }
}

class VideoAction internal constructor(fragment: MessageFragment) : BaseAction("视频", fragment) {
    override fun askPermission(request: ActionPermissionRequest) = request.videoActionClick(this)

    override fun run() = pick("video/*", REQUEST)

    internal companion object {
        const val REQUEST = 0x4e02
    }
}

class LocationAction internal constructor(fragment: MessageFragment) : BaseAction("位置", fragment) {
    override fun askPermission(request: ActionPermissionRequest) = request.locationActionClick(this)

    override fun run() {
        val context: Context = fragment.requireContext()
        NimUIKit.locationProvider?.requestLocation(context, object : LocationProvider.Callback {
            override fun onSuccess(longitude: Double, latitude: Double, address: String?) {
                fragment.send(MsgTypeEnum.location, address ?: "$latitude,$longitude")
            }
        })
    }
}
