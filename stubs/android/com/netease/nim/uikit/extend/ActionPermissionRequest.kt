// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.extend): the host's permission check before the chat's
// image, video, audio and location actions run.
package com.netease.nim.uikit.extend

import com.netease.nim.uikit.business.session.actions.LocationAction
import com.netease.nim.uikit.business.session.actions.PickImageAction
import com.netease.nim.uikit.business.session.actions.VideoAction
import com.netease.nim.uikit.business.session.module.input.InputPanel

abstract class ActionPermissionRequest {
    abstract fun imageActionClick(action: PickImageAction)
    abstract fun videoActionClick(action: VideoAction)
    abstract fun audioClick(inputPanel: InputPanel)
    abstract fun locationActionClick(action: LocationAction)
}
