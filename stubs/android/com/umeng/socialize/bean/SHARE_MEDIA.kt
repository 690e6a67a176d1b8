// Stand-in for Umeng's share SDK (com.umeng.socialize.bean.SHARE_MEDIA): the share targets.
package com.umeng.socialize.bean

enum class SHARE_MEDIA { WEIXIN_CIRCLE, WEIXIN, QQ, QZONE }
