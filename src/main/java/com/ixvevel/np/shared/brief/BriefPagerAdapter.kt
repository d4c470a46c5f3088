/*
 * Supplies ViewPager pages for a list of brief feed items, building each page fresh in
 * instantiateItem and removing it in destroyItem. createItemView picks the page by the item's
 * typeCode and position: story items become an image brief, or a text-only brief with an MREC slot
 * at every adInterval-th position, and "ad" items become a standalone MREC page. Both brief
 * builders share bindTexts for text, bullet formatting, synopsis line fitting and the click routes
 * into openBrief. Sharing hides chosen views, renders the page to a bitmap, stamps a watermark,
 * writes a PNG to the cache and passes its FileProvider URI to ShareHelper before showing the
 * views again.
 */
package com.ixvevel.np.shared.brief

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.data.model.section2.FeedItem
import com.ixvevel.np.networking.NetworkRequest
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AdsPrefManager
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.binding.BottomAdBackfillBinding
import com.ixvevel.np.shared.binding.MrecAdBackfillBinding
import com.ixvevel.np.shared.binding.SingleBriefTopLayoutBinding
import com.ixvevel.np.shared.ui.ads.AdController
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.ui.widget.MrecAdView
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.utils.AppUtils2
import com.ixvevel.np.shared.utils.DeeplinkUrls
import com.ixvevel.np.shared.utils.NavigationHelper
import com.ixvevel.np.shared.utils.ShareContent
import com.ixvevel.np.shared.utils.ShareHelper
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView
import app.article.parser.ContentUrlBuilder
import java.io.File
import java.io.FileOutputStream

/**
 * The list is indexed and counted directly by the pager, while context and masterFeed are read
 * only here, to get the inflater, the read-more label and the ad interval.
 */
class BriefPagerAdapter(
    private val list: ArrayList<FeedItem>,
    private val requestManager: NetworkRequest,
    context: Context,
    private val pubLang: PublicationId,
    masterFeed: AppConfig,
    private val adController: AdController,
    private val adCategory: String
) : PagerAdapter() {

    private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val readMoreText = masterFeed.translation.readMore
    /**
     * Spacing of text-only pages with an MREC slot; a value of zero or less turns them off in
     * isAdPosition.
     */
    private val adInterval = masterFeed.pubSpecific.textBriefMultiplier

    /**
     * Looks every view up once from an inflated brief; both brief layouts share these ids, and the
     * nullable fields cover views a layout may lack.
     */
    private class BriefViewHolder(topView: View) {
        val rootView: View = topView
        val headline = rootView.findViewById<LanguageFontTextView>(R.id.tv_headline)
        val lastUpdated = rootView.findViewById<LanguageFontTextView>(R.id.tv_last_updated)
        val readMore = rootView.findViewById<LanguageFontTextView>(R.id.tv_read_more)
        val readMoreLayout = rootView.findViewById<View>(R.id.read_more_layout)
        val majorLayout: View? = rootView.findViewById(R.id.majorLayout)
        val playIcon: View? = rootView.findViewById(R.id.playIcon)
        val synopsis = rootView.findViewById<LanguageFontTextView>(R.id.tv_synopsis)
        val briefImage: ManagerControlledDownloadImageView? = rootView.findViewById(R.id.iv_brief)
        val readMoreIcon: ImageView? = rootView.findViewById(R.id.img_read_more)
        val textOnlyShare: ViewGroup? = rootView.findViewById(R.id.iv_textOnlyShare)
        val textOnlyTopLayout: ViewGroup? = rootView.findViewById(R.id.textOnlyTopLayout)
        val mrecAdLayout: ViewGroup? = rootView.findViewById(R.id.mrecAdLayout)
        val advertisementLayout: ViewGroup? = rootView.findViewById(R.id.advertisementLayout)
        val shareIcon: View? = rootView.findViewById(R.id.iv_share_icon)
    }

    /**
     * Page 0 is never an ad position; with adInterval 3, positions 3, 6 and 9 match and 4 does
     * not.
     */
    private fun isAdPosition(position: Int): Boolean {
        return position != 0 && adInterval > 0 && position % adInterval == 0
    }

    /**
     * Inflates the image/video layout, binds its texts into topLayout with half of the layout
     * height for the synopsis, then loads the image and wires sharing and opening.
     */
    private fun addImageBrief(context: Context, briefItem: FeedItem, topLayout: ViewGroup, feedPosition: Int) {
        val v: View = layoutInflater.inflate(R.layout.image_video_brief, null, false)
        val viewHolder = BriefViewHolder(v)

        setArrowIcon(v.context, viewHolder)

        viewHolder.textOnlyShare!!.visibility = View.GONE

        // Only the exact string "true" counts as video; null or any other value hides the play
        // icon.
        if ("true" == briefItem.video) {
            viewHolder.playIcon!!.visibility = View.VISIBLE
        } else {
            viewHolder.playIcon!!.visibility = View.GONE
        }

        bindTexts(briefItem,topLayout,v,viewHolder,0.5)
        // The bottom margin is changed on the existing params object, 75 dp converted to pixels
        // for this screen.
        var params = viewHolder.advertisementLayout!!.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0,0,0,AppUtils.dpToPx(context, 75))

        viewHolder.briefImage?.loadImage(briefItem.image, requestManager.getImageLoader())
        // A bottom backfill ad is added only when native ads are turned off in the ad preferences.
        if (AdsPrefManager.getInstance(context).isNativeDisabled) {
            val backfillAdView = createBiddingAdView(feedPosition)
            viewHolder.advertisementLayout!!.addView(backfillAdView)
        }

        // Views hidden while the brief is captured for sharing
        val shareViews = arrayOf<View?>(
            viewHolder.shareIcon,
            v.findViewById(R.id.advertisementLayout),
            v.findViewById(R.id.read_more_layout)
        )
        // The share icon is in its own hidden set, so it never appears in the shared picture.
        viewHolder.shareIcon!!.setOnClickListener {
            shareBrief(it.context, viewHolder, briefItem, shareViews)
        }

        viewHolder.briefImage!!.setOnClickListener {

            openBrief(it.context, briefItem)


        }
    }

    /**
     * Builds the page used at ad positions: no image, a top padding and a 0.43 synopsis share,
     * leaving room for the MREC slot.
     */
    private fun addTextOnlyBrief(
        context: Context,
        briefItem: FeedItem,
        topLayout: ViewGroup,
        feedPosition: Int
    ) {
        val v: View = layoutInflater.inflate(R.layout.text_only_brief, null, false)
        val viewHolder = BriefViewHolder(v)

        setArrowIcon(context, viewHolder)

        viewHolder.textOnlyShare!!.visibility = View.VISIBLE

        val screenHeight = AppUtils2.getScreenHeight(context)

        // Top padding is 7% of screen height, so a 2000 px screen gets 140 px.
        viewHolder.textOnlyTopLayout!!.setPadding(
            0,
            (screenHeight * 0.07).toInt(), 0, 0
        )
        bindTexts(briefItem,topLayout,v,viewHolder,0.43)

        // An MREC backfill is placed only when MREC ads are turned off in the ad preferences.
        if (AdsPrefManager.getInstance(context).isMrecDisabled) {
            val mrecBackfillView = createMrecBackfillView(feedPosition)
            viewHolder.mrecAdLayout!!.addView(mrecBackfillView)
        }

        // Views hidden while the brief is captured for sharing
        val shareViews = arrayOf<View?>(
            viewHolder.mrecAdLayout,
            viewHolder.readMoreLayout,
            v.findViewById(R.id.line)
        )
        viewHolder.textOnlyShare!!.setOnClickListener {
            shareBrief(it.context, viewHolder, briefItem, shareViews)
        }
    }

    /**
     * Inflates the bottom backfill banner and sets it up with the page position so the ad
     * controller can tell slots apart.
     */
    private fun createBiddingAdView(feedPosition: Int): View {
        val bidCtrlAdView = BottomAdBackfillBinding.inflate(layoutInflater)

        bidCtrlAdView.adView.setupWithPrefix(
            adController,
            adCategory,
            "Briefs",
            2,
            feedPosition
        )

        return bidCtrlAdView.root
    }

    /**
     * Inflates the MREC backfill and has it configure and fetch its ad straight away for this page
     * position.
     */
    private fun createMrecBackfillView(feedPosition: Int): View {
        val bidAdView = layoutInflater.inflate(R.layout.layout_mrec_ad_backfill, null)
        val adView = bidAdView.findViewById<View>(R.id.mrecAdView)
        (adView as MrecAdView).configureAndFetch(
            adController,
            "Briefs",
            "",
            true,
            true,
            feedPosition
        )
        return bidAdView
    }

    /**
     * The steps must run in this order: hide, capture, save, share, then show again, or the hidden
     * views would appear in the image.
     */
    private fun shareBrief(
        context: Context,
        viewHolder: BriefViewHolder,
        briefItem: FeedItem,
        viewToRemove: Array<View?>
    ) {
        // The capture runs in this same call, so no layout pass happens between: the hidden views
        // are skipped while drawing and the rest keep their places.
        setViewsVisible(viewToRemove, false)
        val imageBitmap = captureView(viewHolder.rootView)
        val uri = saveBitmapToShareUri(context, imageBitmap)
        val termsStr = briefItem.headline
        val tag = "Brief/" + termsStr + "/" + briefItem.itemId
        ShareHelper.shareWithImage(
            context, ShareContent.Builder()
            .setSource("a")
            .setTitle(termsStr)
            .setLabel(tag)
            .setBaseUrl(briefItem.webUrl)
            .setUrl(briefItem.mobileUrl).setImageUrl("Brief")
            .setCategory("Tap")
            .setItem(pubLang), uri
        )
        // Views are shown again even if the URI is null, since nothing here throws past the save
        // step.
        setViewsVisible(viewToRemove, true)
    }

    /**
     * Null entries are skipped, which lets callers pass findViewById results without checks.
     */
    private fun setViewsVisible(views: Array<View?>, isVisible: Boolean) {
        for (v in views) {
            if (v != null) {
                v.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * The bitmap matches the view's current size, so the view must already be laid out.
     */
    private fun captureView(view: View): Bitmap {
        val bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        val bgDrawable = view.background
        // Drawing the background first, or white when there is none, keeps the PNG from having
        // transparent areas.
        if (bgDrawable != null) {
            bgDrawable.draw(c)
        } else {
            c.drawColor(Color.WHITE)
        }
        view.draw(c)
        return addWatermark(view.context, bitmap)
    }

    /**
     * With a capture 1800 px tall the 130 px watermark starts at y 1675, so its last 5 px fall
     * past the bottom edge.
     */
    private fun addWatermark(context: Context, resultBitmap: Bitmap): Bitmap {
        val watermarkMargin = 5
        val watermarkHeight = 130
        val resultOverlay =
            Bitmap.createBitmap(resultBitmap.width, resultBitmap.height, resultBitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultOverlay)
        canvas.drawBitmap(resultBitmap, 0f, 0f, null)
        val markImage =
            BitmapFactory.decodeResource(context.resources, R.drawable.watermark)
        // The watermark is stretched to screen width, not to the capture's width.
        val resized = scaleBitmap(markImage, AppUtils2.getScreenWidth(context), watermarkHeight)
        canvas.drawBitmap(
            resized,
            0f, (resultBitmap.height - (watermarkHeight - watermarkMargin)).toFloat(), null
        )
        return resultOverlay
    }

    // Scales the bitmap to the given size and recycles the source
    private fun scaleBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // Separate factors let the image stretch; a 540×65 source scaled to 1080×130 gets 2.0 on
        // both axes.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
        // The source is recycled, so callers must not touch it after this call; addWatermark never
        // reuses the decoded watermark.
        bitmap.recycle()
        return resized
    }

    // Recursively deletes a file or directory
    private fun deleteRecursively(fileOrDir: File) {
        try {
            if (fileOrDir.exists()) {
                if (fileOrDir.isDirectory) {
                    val children = fileOrDir.listFiles()
                    // When the directory cannot be listed, only the directory itself is tried and
                    // the walk stops.
                    if (children == null) {
                        fileOrDir.delete()
                        return
                    }
                    // Subdirectories recurse and files are deleted, so the directory is empty by
                    // the final delete; any exception is ignored.
                    for (child in children) {
                        if (child.isDirectory) {
                            deleteRecursively(child)
                        } else {
                            child.delete()
                        }
                    }
                }
                fileOrDir.delete()
            }
        } catch (ignore: Exception) {
        }
    }

    // Saves the bitmap to the cache and returns its content URI
    private fun saveBitmapToShareUri(context: Context, bitmap: Bitmap?): Uri? {
        if (bitmap == null) return null
        var cacheSearchUri: Uri? = null
        try {
            val imageDirFile = File(context.cacheDir, "images/BriefShare")
            // Clearing the folder first leaves only the newest share image in the cache.
            deleteRecursively(imageDirFile)
            // Millisecond timestamps give each share a fresh file name.
            val fileName = System.currentTimeMillis().toString() + ".png"
            saveBitmapToCache(context, bitmap, fileName)
            val imageFile = File(imageDirFile, "/$fileName")
            // The URI goes through the app's FileProvider authority, package name plus
            // ".LanguageBriefProvider"; any exception leaves the result null.
            cacheSearchUri =
                FileProvider.getUriForFile(context, context.packageName + ".LanguageBriefProvider", imageFile)
        } catch (ignore: Exception) {

        }
        return cacheSearchUri
    }

    // Saves the bitmap into the share cache directory
    private fun saveBitmapToCache(context: Context, bitmap: Bitmap, fileName: String) {
        try {
            val imageDirFile = File(context.cacheDir, "images/BriefShare")
            // mkdirs recreates the folder that saveBitmapToShareUri just deleted.
            imageDirFile.mkdirs()
            val fout = FileOutputStream(imageDirFile.toString() + "/" + fileName)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)
            fout.close()
        } catch (ignore: Exception) {
        }
    }

    /**
     * Sets language, headline, label and link text, formats the synopsis, shows or hides read
     * more, adds v to topLayout and wires the text clicks to openBrief.
     */
    private fun bindTexts(briefItem: FeedItem, topLayout: ViewGroup,
                           v: View, viewHolder: BriefViewHolder, synopsisHeightRatio: Double){
        viewHolder.headline!!.setLanguage(pubLang.languageId)
        viewHolder.lastUpdated!!.setLanguage(pubLang.languageId)
        viewHolder.headline!!.text = briefItem.headline
        viewHolder.readMore!!.text = readMoreText
        viewHolder.lastUpdated!!.text = briefItem.linkUrl
        // Runs after layout so majorLayout has a real height; maxLines is first reset so the new
        // text is not cut by a value left from before.
        viewHolder.synopsis!!.post {
            viewHolder.synopsis!!.maxLines = Int.MAX_VALUE
            if ("true" == briefItem.bullet) {
                val context = v.context
                val synopsisText = briefItem.briefSynopsis!!
                // split with a String uses the text as a literal delimiter, not a regex; each
                // piece becomes one bullet line.
                val positions = synopsisText.split("--|$|--")
                val typeface = viewHolder.synopsis!!.typeface
                val spannableString = buildBulletSpannable(context, positions, typeface)
                viewHolder.synopsis!!.text = spannableString
            } else {
                viewHolder.synopsis!!.text = briefItem.briefSynopsis
            }
            // With majorLayout 1600 px tall, a 0.5 ratio and 50 px lines, 800 / 50 − 1 gives 15
            // lines; the minus one keeps a line of slack.
            var availableHeight = viewHolder.majorLayout!!.height * synopsisHeightRatio

            // 🔹 Calculate how many lines fit inside that share of the container
            var lineHeight = viewHolder.synopsis!!.lineHeight
            var visibleLines = (availableHeight / lineHeight)-1

            // 🔹 Apply the number of lines dynamically
            viewHolder.synopsis!!.maxLines = visibleLines.toInt()
        }

        // As with video, only "true" shows the read-more row.
        if ("true" == briefItem.showMore) {
            viewHolder.readMoreLayout!!.visibility = View.VISIBLE
        } else {
            viewHolder.readMoreLayout!!.visibility = View.GONE
        }
        topLayout.addView(v)

        // Headline, link text and read more all open the same detail screen as the image.
        viewHolder.headline!!.setOnClickListener {

            openBrief(it.context, briefItem) }
        viewHolder.lastUpdated!!.setOnClickListener {

            openBrief(it.context, briefItem) }

        viewHolder.readMore!!.setOnClickListener {

            openBrief(it.context, briefItem)
        }
    }


    /**
     * Public so it can be called outside instantiateItem; it builds the page but does not add it
     * to the pager.
     */
    fun createItemView(position: Int, pager: ViewGroup): View {
        val briefItem: FeedItem = list[position]

        val cardBinding = SingleBriefTopLayoutBinding.inflate(layoutInflater, pager, false)
        val topLayout: ViewGroup = cardBinding.container

        // Story types switch between text-only and image layouts by position; "ad" builds an MREC
        // page; any other type leaves the container empty.
        when (briefItem.typeCode) {
            "news", "photo", "photoFeature", "html", "video" -> if (isAdPosition(
                    position
                )) {
                addTextOnlyBrief(topLayout.context, briefItem, topLayout, position)
            } else {
                addImageBrief(topLayout.context, briefItem, topLayout, position)
            }


            "ad" -> {
                addAdItem(briefItem, topLayout,position)
            }

            else -> {}
        }

        // The container, not the binding root, is returned and serves as the page key in
        // isViewFromObject.
        return topLayout
    }

    /**
     * Builds a deep link from type, display mode and id, adds the ad section, and opens it with
     * "Brief" as title and section name.
     */
    private fun openBrief(context: Context, briefItem: FeedItem) {
        var url = DeeplinkUrls.buildTypeDomainIdUrl(
            context,
            briefItem.typeCode,
            briefItem.displayMode,
            briefItem.itemId
        )
        url = DeeplinkUrls.appendParam(url, "adsec", briefItem.adSection)
        // When the web URL parses into an item, its three values are added as title1 to title3.
        val adItem = ContentUrlBuilder.parseItemFromUri(briefItem.webUrl)
        if (adItem != null) {
            url = DeeplinkUrls.appendParam(url, "title1", adItem.first)
            url = DeeplinkUrls.appendParam(url, "title2", adItem.second)
            url = DeeplinkUrls.appendParam(url, "title3", adItem.third)
        }
        val bundle = Bundle()
        bundle.putString("title", "Brief")
        bundle.putString("sectionname", "Brief")
        // The following transition override needs the context to be a FragmentActivity, or the
        // cast throws.
        NavigationHelper.openDeeplinkActivity(context, bundle, url)
        (context as FragmentActivity).overridePendingTransition(com.ixvevel.np.core.R.anim.nothing, 0)
    }

    /**
     * Each piece becomes a line of a grey bullet, two spaces and its text, ending in a newline, so
     * the last bullet also ends with one.
     */
    private fun buildBulletSpannable(
        context: Context,
        positions: List<String>,
        typeface: Typeface
    ): Spannable {
        val cBullet = "•"
        val spacing = "  "
        val bulletFormat = cBullet + spacing + cBullet
        val builder = SpannableStringBuilder()
        val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 15f,
            context.resources.displayMetrics
        )
        val textPaint = Paint()
        textPaint.textSize = textSize
        textPaint.typeface = typeface

        val cBulletBound = Rect()
        textPaint.getTextBounds(cBullet, 0, 1, cBulletBound)
        // Measured at 15 sp in the synopsis typeface, so the indent matches the text being drawn.
        val offsetFromOne = cBulletBound.width()

        val bulletFormatBound = Rect()
        textPaint.getTextBounds(bulletFormat, 0, bulletFormat.length, bulletFormatBound)
        // The indent is the width of bullet, spaces and bullet minus one bullet; if "•" measures
        // 10 px and "•  •" 40 px, wrapped lines start 30 px in.
        val allOffset = bulletFormatBound.width() - offsetFromOne

        var pos = 0



        for ((index, y) in positions.withIndex()) {
            val line = "$cBullet  $y" + "\n"


            builder.append(line)


            // Only the first entry gets the hanging indent
            builder.setSpan(
                LeadingMarginSpan.Standard(0, if (index == 0) allOffset else 0),
                pos,
                pos + line.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            // Only the bullet character, one character at pos, is greyed; the text keeps its
            // normal color.
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#a3a3a3")),
                pos,
                pos + 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            // pos tracks the start of the next line so each span covers just its own line.
            pos += line.length
        }

        return builder
    }

    /**
     * Wraps a pre-configured MREC ad in a padded RelativeLayout; unlike the backfill path, the ad
     * is looked up from the item's section and code.
     */
    private fun addAdItem(briefItem: FeedItem, topLayout: ViewGroup, feedPosition: Int) {
        val v = RelativeLayout(topLayout.context).apply {
            // The 115 top padding is in raw pixels, not dp.
            setPadding(0,115,0,0)
        }
        val adItem = adController.findAd(briefItem.adSection, briefItem.adCode)
        val bidCtrlAdView = MrecAdBackfillBinding.inflate(layoutInflater)
        bidCtrlAdView.mrecAdView.configure(
            adController, adItem,
            "Briefs", "", true, true, feedPosition
        )
        v.addView(bidCtrlAdView.mrecAdView)
        topLayout.addView(v)
    }

    private fun setArrowIcon(context: Context, viewHolder: BriefViewHolder) {
        // Theme type 1 uses the white arrow
        if (AppUtils.getThemeSelection(context) == 1) {
            // Nothing changes when the layout has no img_read_more view.
            if (viewHolder.readMoreIcon != null) {
                viewHolder.readMoreIcon.setImageResource(R.drawable.ic_brief_right_arrow_white)
            }
        } else {
            if (viewHolder.readMoreIcon != null) {
                viewHolder.readMoreIcon.setImageResource(R.drawable.ic_brief_right_arrow)
            }
        }
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * The page view itself is the key object, so identity is all that is checked.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * The key is the view returned by instantiateItem, so it is cast back and detached.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }

    /**
     * Each call builds a new view; pages are never reused after destroyItem.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = createItemView(position, container)
        container.addView(view)
        return view
    }
}
