/*
 * Shows a circular image: a null or empty URL sets the placeholder drawable directly, and any
 * other URL is loaded with Glide, using the same drawable while loading and on error.
 */
package com.ixvevel.np.shared.ui.widget.image

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import res.ResourceUtil
import view.CircularImageView

class LanguageCircleImageView : CircularImageView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun loadImageOrPlaceholder(url: String?, @DrawableRes placeholder: Int) {
        // TextUtils.isEmpty is true for both null and "", so neither case starts a Glide request.
        if (TextUtils.isEmpty(url)) {
            setImageResource(placeholder)
        } else {
            val requestOptions: RequestOptions =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.a).placeholder(placeholder)
                    .error(placeholder)
            Glide.with(context)
                .i(requestOptions)
                .load(url)
                .into(this)
        }
    }

    fun setImageUrl(url: String?) {
        // Uses the default placeholder from ResourceUtil for the empty-URL case, the loading state
        // and the error state.
        loadImageOrPlaceholder(url, ResourceUtil.getDefaultPlaceholder(context))
    }


}
