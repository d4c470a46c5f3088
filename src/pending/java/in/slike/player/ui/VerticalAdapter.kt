/*
 * Binds each MediaConfig in a RecyclerView list to a full-screen vertical player row. Each row is
 * built from the vertical_video_player layout. The holder looks up the row's views once. Binding
 * then records the row's position and child views as tags on the item view, so code holding only
 * the item view can reach them. Posters load asynchronously and also paint a blurred copy as the
 * row background.
 */
package `in`.slike.player.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.utils.CoreUtilsBase

import imageloader.ImageLoadCallback
import imageloader.ImageLoader

import java.util.ArrayList

class VerticalAdapter(val context: Context, var dataList: ArrayList<MediaConfig>) : RecyclerView.Adapter<VerticalAdapter.VerticalViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VerticalViewHolder, position: Int) {
        // The frame's id and the item's tag both become the adapter position. For example, row 3
        // gets id 3 and tag 3, so code that finds the view can tell which list item it shows.
        holder.playerView.id = position
        holder.itemView.tag = position
        // Resets any fade left on a recycled row, so the poster starts fully visible.
        holder.shorts_poster.alpha = 1f
        setPoster(holder.shorts_poster, holder.rlContainer, position)
        // Each child view is stored under its own layout id as the tag key. Callers can then fetch
        // it with getTag(R.id.x) instead of searching the hierarchy again.
        holder.itemView.setTag(R.id.fl_player_container, holder.playerView)
        holder.itemView.setTag(R.id.custom_control, holder.verticalControl)
        holder.itemView.setTag(R.id.shorts_poster, holder.shorts_poster)
        holder.itemView.setTag(R.id.error_layout, holder.errorLayout)
        holder.itemView.setTag(R.id.txterror, holder.txterror)
        holder.itemView.setTag(R.id.reload, holder.errorRetry)
        holder.itemView.setTag(R.id.rl_container, holder.rlContainer)
    }

    // Shows the poster and uses a blurred copy of it as the container background.
    private fun setPoster(shortsPoster: ImageView, rlContainer: RelativeLayout, position: Int) {
        // A null poster, or one not starting with "https", loads nothing; the previous images are
        // cleared first so a recycled row does not keep the last item's images.
        shortsPoster.setImageDrawable(null)
        rlContainer.background = null
        // The poster string saved here is what the callbacks compare against. Rebinding the row to
        // another item replaces it, so late results from the old load are dropped.
        shortsPoster.setTag(R.id.shorts_poster, dataList[position].poster?.toString())
        dataList[position].poster?.let { poster ->
            if (poster.toString().startsWith("https")) {
                val url = poster.toString()
                // The load is asynchronous and the callback writes to the views it captured; a
                // result is ignored if the holder has since been bound to a different poster.
                ImageLoader.with(context).load(
                    dataList[position].poster.toString()
                ).fetch(object : ImageLoadCallback {
                    override fun onError(e: Exception) {
                        if (shortsPoster.getTag(R.id.shorts_poster) != url) return
                        // When the load fails, the background falls back to plain black. The
                        // context for this comes from CoreUtilsBase rather than from the adapter's
                        // own context.
                        rlContainer.background =
                            ContextCompat.getDrawable(CoreUtilsBase.getLastContextUsingReflection(), R.color.black)
                    }

                    override fun onSuccess(bitmap: Bitmap) {
                        if (shortsPoster.getTag(R.id.shorts_poster) != url) return
                        shortsPoster.setImageDrawable(BitmapDrawable(context.resources, bitmap))
                        shortsPoster.scaleType = ImageView.ScaleType.CENTER_CROP
                        // The blurred copy is built from the same downloaded bitmap, so the poster
                        // and the background always show the same image.
                        val blurBitmap = BlurBuilder.blur(context, bitmap)
                        rlContainer.background = BitmapDrawable(context.resources, blurBitmap)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalViewHolder {
        val itemCategoryBinding = LayoutInflater.from(parent.context)
            .inflate(R.layout.vertical_video_player, parent, false)
        return VerticalViewHolder(itemCategoryBinding)
    }

    inner class VerticalViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val playerView: FrameLayout = view.findViewById(R.id.fl_player_container)
        val verticalControl: FrameLayout = view.findViewById(R.id.custom_control)
        val shorts_poster: ImageView = view.findViewById(R.id.shorts_poster)
        val errorLayout: RelativeLayout = view.findViewById(R.id.error_layout)
        val txterror: TextView = view.findViewById(R.id.txterror)
        val errorRetry: Button = view.findViewById(R.id.reload)
        val rlContainer: RelativeLayout = view.findViewById(R.id.rl_container)
    }
}
