/*
 * Holds one team's line of a match card, built by the of factory, plus highlighted and featured
 * flags that only their setters change.
 */
package com.ixvevel.np.data.model.home.match

import android.text.TextUtils

class MatchInfo {
    var matchId: String? = null
        private set
    var teamName: String? = null
        private set
    var teamCode: String? = null
        private set
    var score: String? = null
        private set
    var statusText: String? = null
        private set

    private var isHighlighted: Boolean = false
    private var isFeatured: Boolean = false


    fun getIsHighlighted(): Boolean {
        return isHighlighted
    }

    fun getIsFeatured(): Boolean {
        return isFeatured
    }

    fun setHighlighted(value: Boolean) {
        this.isHighlighted = value
    }

    fun setFeatured(value: Boolean) {
        this.isFeatured = value
    }

    companion object {
        @JvmStatic
        fun of(
            matchId: String?,
            t1: String?,
            code1: String?,
            s: String?,
            hilighted: Boolean,
            t2: String?,
            code2: String?,
            featured: Boolean,
            hilighted3: Boolean,
            leagueText: String?
        ): MatchInfo {
            // featured only affects the status text here; isFeatured and isHighlighted stay false
            // until setFeatured or setHighlighted is called.
            val mMatch = MatchInfo().apply {
                setMatchId(this,matchId)
                setScore(this,s)
                setTeamName(this,t1)
                setTeamCode(this,code1)
                var txt = ""
                // League text is used only when hilighted3, featured and a non-empty leagueText
                // all hold, e.g. "Final", "India", "IND" give "Final India(IND)"; otherwise
                // hilighted alone gives "(India)".
                if (hilighted3 && !TextUtils.isEmpty(leagueText) && featured) {
                    txt = leagueText + " " + t1 + "(" + code1 + ")"
                } else {
                    if (hilighted) {
                        txt = "(" + t1 + ")"
                    }
                }
                // the second team replaces the first once a status text applies
                if (hilighted || hilighted3) {
                    // If hilighted3 holds but the league case fails and hilighted is false,
                    // statusText becomes "" rather than staying null; with neither flag it stays
                    // null.
                    setStatusText(this,txt)
                    setTeamName(this,t2)
                    setTeamCode(this,code2)
                }
            }
            return mMatch
        }

        /**
         * These helpers let of set the outer class's privately set properties.
         */
        private fun setMatchId(matchInfo: MatchInfo, matchId: String?) {
            matchInfo.matchId = matchId
        }

        private fun setScore(matchInfo: MatchInfo, score: String?) {
            matchInfo.score = score
        }

        private fun setTeamName(matchInfo: MatchInfo, teamName: String?) {
            matchInfo.teamName = teamName
        }

        private fun setTeamCode(matchInfo: MatchInfo, teamCode: String?) {
            matchInfo.teamCode = teamCode
        }

        private fun setStatusText(matchInfo: MatchInfo,statusText: String?) {
            matchInfo.statusText = statusText
        }

    }
}
