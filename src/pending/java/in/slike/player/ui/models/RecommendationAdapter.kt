/*
 * Lists recommended videos as rows showing a poster, title and duration. The first row can also
 * show an up-next label. Tapping a row passes that row's RecommendVidData to the RecommendListener
 * given to the constructor. The class also implements IMediaStatus but relies on that interface's
 * defaults.
 */
package `in`.slike.player.ui.models

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import `in`.slike.player.ui.R
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.model.RecommendVidData
import `in`.slike.player.v3core.utils.CoreUtilsBase

import imageloader.ImageLoader

import java.util.ArrayList

class RecommendationAdapter(var dataList: ArrayList<RecommendVidData>, var recommendListener: RecommendListener) :
    RecyclerView.Adapter<RecommendationAdapter.RecommenViewHolder>(), IMediaStatus {

    private val recommendVidData = MutableLiveData<RecommendVidData>()

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecommenViewHolder, position: Int) {
        holder.title?.text = dataList[position].title

        // The poster loads only for a non-empty value starting with "http", which also covers
        // "https". Any other value triggers no load.
        if (dataList[position].image.isNotEmpty() && dataList[position].image.startsWith("http"))
            ImageLoader.with(CoreUtilsBase.getLastContextUsingReflection()).load(dataList[position].image).into(holder.poster)


        recommendVidData.o(dataList[position])

        holder.duration?.text = dataList[position].duration

        // The label shows only on row 0, and only when the player config's re value is 1. Every
        // other row hides it explicitly, so a recycled row cannot keep a stale label.
        if (position== 0 && ConfigLoader.get().playerConfig.re == 1){
            holder.upnextBtn?.visibility = View.VISIBLE
        }else{
            holder.upnextBtn?.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommenViewHolder {
        val itemCategoryBinding = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recommendation, parent, false)
        return RecommenViewHolder(itemCategoryBinding)
    }

    inner class RecommenViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // The listener is registered once when the holder is created, not on every bind.
            itemView.setOnClickListener(this)
        }

        var poster: ImageView? = itemView.findViewById(R.id.vid_poster)
        var title: TextView? = itemView.findViewById(R.id.vid_title)
        var duration: TextView? = itemView.findViewById(R.id.vid_duration)
        var upnextBtn: TextView? = itemView.findViewById(R.id.upnext)

        override fun onClick(view: View?) {
            // The position is read at click time, so the row's current item is used. NO_POSITION
            // means the holder no longer maps to an item, and the click is then ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) recommendListener.onRecommendItem(dataList[adapterPosition])
        }
    }

    interface RecommendListener {
        /**
         * The default body is empty, so an implementer that does not override it gets no reaction
         * to clicks.
         */
        fun onRecommendItem(recommendVidData: RecommendVidData) {}

    }
}
