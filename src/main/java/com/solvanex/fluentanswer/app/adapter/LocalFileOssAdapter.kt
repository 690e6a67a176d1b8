/*
 * Same grid as LocalFileAdapter, but its items are OssImage objects rather than plain paths. A
 * media kind is recognised either from the imagePath extension or from the fileType code, where
 * "1" means video and "2" means audio. The count is capped at 4 with a trailing add tile, which is
 * shown only while fewer than 4 items are present. Thumbnails load from imagePath with rounded
 * corners.
 */
package com.solvanex.fluentanswer.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.FileUtils
import com.base.library.utils.GlideUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.oss.OssImage
import kotlin.math.min

class LocalFileOssAdapter(context: Context, val addClick: () -> Unit) :
    BaseRecyclerAdapter<OssImage>(context) {

    /**
     * Value 0, used for the position just past the data.
     */
    var addType = 0
        private set
    val imageType = 1
    val videoType = 2
    val audioType = 3
    override fun getItemCount(): Int {
        val ic = super.getItemCount()
        return min(ic + 1, 4)
    }

    fun hasVideo(): Boolean {
        datas?.forEach {
            // An item counts as video if its path looks like one or its fileType is "1". The loop
            // returns at the first match, and null datas gives false.
            if (FileUtils.isVideoFile(it.imagePath) || it.fileType=="1") {
                return true
            }
        }
        return false
    }
    val maxSize: Int get() {
         // Returns 4 if any item is video or audio, and 3 otherwise.
         return if(hasVideo() || hasAudio()) 4 else 3
    }

    fun hasAudio(): Boolean {
        datas?.forEach {
            // An item counts as audio if its path looks like audio or its fileType is "2".
            if (FileUtils.isAudioFile(it.imagePath) ||it.fileType=="2") {
                return true
            }
        }
        return false
    }

    override fun getItemViewType(position: Int): Int {
        var itemType = imageType
        // Video checks, by path and then by fileType "1", come before the audio checks. So an item
        // whose fileType is "1" but whose path looks like audio is shown as video.
        if (super.getItemCount() == position) {
            itemType = addType
        } else if (FileUtils.isVideoFile(getItem(position)!!.imagePath)) {
            itemType = videoType
        }else if (getItem(position)!!.fileType=="1") {
            itemType = videoType
        }
        else if (FileUtils.isAudioFile(getItem(position)!!.imagePath)) {
            itemType = audioType
        }else if (getItem(position)!!.fileType=="2"){
            itemType = audioType
        }
        return itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val inflate = LayoutInflater.from(mContext)
            .inflate(R.layout.item_gallery_local, parent, false)
        inflate.findViewById<ImageView>(R.id.btnPlayer).visibility = View.GONE
        // The add tile shows the add icon, hides its delete button and calls addClick when tapped.
        if (viewType == addType) {
            val ivImage = inflate.findViewById<ImageView>(R.id.ivImage)
            ivImage.setImageResource(R.mipmap.icon_video_add)
            val ivDel = inflate.findViewById<ImageView>(R.id.btnDel)
            ivDel.visibility = View.GONE
            inflate.setOnClickListener {
                addClick.invoke()
            }
        } else if (viewType == videoType) {
            val player = inflate.findViewById<ImageView>(R.id.btnPlayer)
            // The play overlay, hidden by default, is shown only for video items.
            player.visibility = View.VISIBLE
        } else if (viewType == audioType) {
            val ivImage = inflate.findViewById<ImageView>(R.id.ivImage)
            // Audio tiles get a fixed icon here, and binding leaves them untouched.
            ivImage.setImageResource(R.mipmap.icon_audio_gallery)
        }
        return RecyclerHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            // Image and video positions bind through the base class. Audio and the add tile get no
            // content binding.
            imageType -> super.onBindViewHolder(holder, position)
            videoType -> super.onBindViewHolder(holder, position)
            audioType -> {}
        }
        // removeAnim receives the position captured at bind time.
        holder.itemView.findViewById<ImageView>(R.id.btnDel).setOnClickListener {
            removeAnim(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: OssImage) {
        // Loads imagePath into ivImage with a corner radius of 5.
        GlideUtil.loadRound(
            mContext,
            bean.imagePath,
            holder.itemView.findViewById<ImageView>(R.id.ivImage),
            5f
        )
    }
}
