// Stand-in for the ijkplayer widget library (com.dou361.ijkplayer.listener.OnPlayerBackListener): the
// player's back control was pressed.
package com.dou361.ijkplayer.listener

interface OnPlayerBackListener {
    fun onPlayerBack()
}
