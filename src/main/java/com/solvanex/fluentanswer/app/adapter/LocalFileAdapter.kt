/*
 * Grid adapter for local file paths, with an add tile after the data. getItemCount adds one slot
 * and caps the total at 4: with 2 paths there are 3 items and the add tile sits at position 2,
 * while with 4 paths there is no add tile. getItemViewType marks each position as add, video,
 * audio or image. onCreateViewHolder sets the tile look for that type, and the two
 * onBindViewHolder methods load thumbnails and wire deletion.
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
import kotlin.math.min

class LocalFileAdapter(context: Context, val addClick: () -> Unit) :
    BaseRecyclerAdapter<String>(context) {

    /**
     * Value 0, which getItemViewType returns for the position just past the data.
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

    /**
     * Returns true at the first path FileUtils sees as a video. A null datas list gives false.
     */
    fun hasVideo(): Boolean {
        datas?.forEach {
            if (FileUtils.isVideoFile(it)) {
                return true
            }
        }
        return false
    }
    val maxSize: Int get() {
         // Returns 4 once any video or audio path is present, and 3 otherwise.
         return if(hasVideo() || hasAudio()) 4 else 3
    }

    fun hasAudio(): Boolean {
        datas?.forEach {
            if (FileUtils.isAudioFile(it)) {
                return true
            }
        }
        return false
    }

    override fun getItemViewType(position: Int): Int {
        var itemType = imageType
        // The position equal to the data count is the add tile. Other positions are checked for
        // video before audio, and anything that matches neither is an image.
        if (super.getItemCount() == position) {
            itemType = addType
        } else if (FileUtils.isVideoFile(getItem(position)!!)) {
            itemType = videoType
        } else if (FileUtils.isAudioFile(getItem(position)!!)) {
            itemType = audioType
        }
        return itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val inflate = LayoutInflater.from(mContext)
            .inflate(R.layout.item_gallery_local, parent, false)
        // The play overlay starts hidden and is shown again only for video tiles.
        inflate.findViewById<ImageView>(R.id.btnPlayer).visibility = View.GONE
        if (viewType == addType) {
            val ivImage = inflate.findViewById<ImageView>(R.id.ivImage)
            ivImage.setImageResource(R.mipmap.icon_video_add)
            // The add tile hides its delete button and calls addClick when tapped.
            val ivDel = inflate.findViewById<ImageView>(R.id.btnDel)
            ivDel.visibility = View.GONE
            inflate.setOnClickListener {
                addClick.invoke()
            }
        } else if (viewType == videoType) {
            val player = inflate.findViewById<ImageView>(R.id.btnPlayer)
            player.visibility = View.VISIBLE
        } else if (viewType == audioType) {
            val ivImage = inflate.findViewById<ImageView>(R.id.ivImage)
            // Audio tiles get a fixed icon here because binding loads nothing for them.
            ivImage.setImageResource(R.mipmap.icon_audio_gallery)
        }
        return RecyclerHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            // Image and video positions bind through the base class. Audio positions keep their
            // icon, and the add tile is skipped.
            imageType -> super.onBindViewHolder(holder, position)
            videoType -> super.onBindViewHolder(holder, position)
            audioType -> {}
        }
        // The listener captures the position as it was at bind time and passes it to removeAnim.
        holder.itemView.findViewById<ImageView>(R.id.btnDel).setOnClickListener {
            removeAnim(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        // Loads the path into ivImage with a corner radius of 5.
        GlideUtil.loadRound(
            mContext,
            bean,
            holder.itemView.findViewById<ImageView>(R.id.ivImage),
            5f
        )
    }
}
