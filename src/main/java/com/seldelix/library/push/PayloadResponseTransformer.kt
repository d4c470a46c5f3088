/*
 * Maps a parsed push payload and the project's configuration options onto a PushMessage. The icons
 * come from the configuration and every other field from the payload, with defaults filled in:
 * missing actions become an empty list and a missing time-bound flag becomes false. Only SHARE
 * actions and BIG_PICTURE styles are recognised. Any other action type becomes a NONE action with
 * empty share fields, and any other style becomes no style. The custom-params string is parsed as
 * JSON into a map, which is null when absent or unparseable. transform itself only returns Success
 * results.
 */
package com.seldelix.library.push

import com.seldelix.entity.notifications.response.Action
import com.seldelix.entity.notifications.response.GrxPayLoadResponse
import com.seldelix.entity.notifications.response.Style
import com.seldelix.gatewayimpl.processor.ParsingProcessor
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import app.common.OperationResult
import app.push.PushAction
import app.push.PushActionType
import app.push.PushMessage
import app.push.PushStyle
import app.push.PushStyleType
import app.log.Logger

class PayloadResponseTransformer(
    private val parsingProcessor: ParsingProcessor
) {
 private fun buildShareAction(action: Action): PushAction {
        return PushAction(
            type = PushActionType.SHARE,
            shareUrl = action.shareUrl,
            shareMessage = action.shareMessage
        )
    }

    private fun buildBigPictureStyle(style: Style): PushStyle {
        return PushStyle(
            type = PushStyleType.BIG_PICTURE,
            bigPictureUrl = style.bigPictureUrl,
            summaryText = style.summaryText
        )
    }

    private fun buildActions(actions: List<Action>): List<PushAction> {
        return if (actions.isEmpty()) emptyList() else {
            actions.map { getAction(it) }
        }
    }

    private fun getAction(action: Action): PushAction {
        // Plain equality with the enum's value decides the type, so any type string that is not
        // exactly SHARE's value gives NONE instead of an error.
        return if (action.type == PushActionType.SHARE.value) buildShareAction(
                action
        ) else PushAction(
            type = PushActionType.NONE,
            shareUrl = "",
            shareMessage = ""
        )
    }

    private fun parseCustomParamsJson(jsonString: String): Map<String, Any?>? {
        val customParamMap = parsingProcessor.parseJson(jsonString)
        return if (customParamMap.isSuccess) {
            Logger.verbose(TAG, "CustomParamsMap: ${customParamMap.value}")
            // Relies on a successful parseJson yielding a map with string keys; the cast is not
            // checked for the generic types.
            customParamMap.value as Map<String, Any?>
        } else {
            null
        }
    }

    private fun parseCustomParams(customParams: String?): Map<String, Any?>? {
        return if (customParams != null) {
            parseCustomParamsJson(customParams)
        } else {
            Logger.verbose(TAG, "CustomParamsMap empty")
            null
        }
    }

    /**
     * Only the type is checked; bigPictureUrl and summaryText are copied as they are, with no
     * check that they are present.
     */
    private fun buildBigPicture(style: Style): PushStyle? {
        return if (style.type == PushStyleType.BIG_PICTURE.value) {
            buildBigPictureStyle(style)
        } else null
    }

    private fun buildStyle(style: Style?): PushStyle? {
        return style?.let { buildBigPicture(it) }
    }

    private fun buildPushMessage(
            grxPayLoadResponse: GrxPayLoadResponse,
            grxPushConfigOptions: GrxPushConfigOptions
    ): PushMessage {
        return PushMessage(
                contentTitle = grxPayLoadResponse.contentTitle,
                contentText = grxPayLoadResponse.contentMessage,
                notificationId = grxPayLoadResponse.notificationId,
                notificationIdInt = grxPayLoadResponse.notificationIdInt,
                channelId = resolvePackageName(grxPayLoadResponse.channelId),
                channelName = grxPayLoadResponse.channelName,
                smallIconId = grxPushConfigOptions.smallIconIdRes,
                largeIconId = grxPushConfigOptions.largeIconIdRes,
                deepLink = grxPayLoadResponse.deeplink,
                projectId = grxPayLoadResponse.projectId,
                actions = buildActions(grxPayLoadResponse.actions ?: emptyList()),
                style = buildStyle(grxPayLoadResponse.style),
                isTimeBound = grxPayLoadResponse.timeBound ?: false,
                customParams = parseCustomParams(grxPayLoadResponse.customParams) as Map<String, Any>?
        )
    }

    private fun resolvePackageName(channelId: String?): String {
        // Null, empty or whitespace-only ids fall back, so the channel id is never blank. For
        // example, "  " becomes "com.seldelix.library.notifications".
        return if (channelId.isNullOrBlank()) DEFAULT_PACKAGE_NAME else channelId
    }

    fun transform(
            response: GrxPayLoadResponse,
            pushConfigOptions: GrxPushConfigOptions
    ): OperationResult<PushMessage> {

        // notificationId and notificationIdInt are both copied straight from the payload, so which
        // one identifies the notification is left to the consumer.
        val pushResponse = buildPushMessage(response, pushConfigOptions)
        return OperationResult.Success(pushResponse)
    }

    companion object {
        private const val DEFAULT_PACKAGE_NAME = "com.seldelix.library.notifications"
        private const val TAG = "SeldeLixPush"
    }
}
