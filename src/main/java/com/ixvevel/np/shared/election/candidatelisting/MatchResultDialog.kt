/*
 * Shows a dialog with one contestant's election status, built from a ContestantInfo and the page
 * labels in ElectionPageConfig. The static show call does nothing unless context, page and
 * contestant are all non-null. Otherwise it creates the dialog, lets populate inflate and fill the
 * custom view, and then shows it. The OK text is the only control, and it just dismisses the
 * dialog.
 */
package com.ixvevel.np.shared.election.candidatelisting

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import com.ixvevel.np.data.model.election2.ContestantInfo
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.MatchStatus
import com.ixvevel.np.shared.binding.ElectionMapDialogBinding

class MatchResultDialog(context: Context) : AlertDialog(context) {

    private fun populate(context: Context, languageId: Int, page: ElectionPageConfig, contestant: ContestantInfo) {
        val binding = ElectionMapDialogBinding.inflate(LayoutInflater.from(context))
        binding.title.setLanguage(languageId)
        binding.wonText.setLanguage(languageId)
        binding.incumbentText.setLanguage(languageId)
        binding.retainText.setLanguage(languageId)
        binding.okText.setLanguage(languageId)
        binding.title.text = contestant.name
        binding.okText.text = page.ok
        // Known statuses map to the page's translated labels; any other status shows its own
        // toString() text.
        when (contestant.status) {
            MatchStatus.LEADING -> binding.wonText.text = page.leading
            MatchStatus.TRAILING -> binding.wonText.text = page.trailing
            MatchStatus.WON -> binding.wonText.text = page.won
            MatchStatus.LOST -> binding.wonText.text = page.lost
            else -> binding.wonText.text = contestant.status.toString()
        }

        binding.wonCandidate.text = contestant.shortCode
        binding.wonCandidate.append(" - ")
        binding.wonCandidate.append(contestant.alias)

        binding.incumbentText.text = page.incumbent
        binding.incumbentCandidate.text = contestant.shortName
        binding.incumbentCandidate.append(" - ")
        binding.incumbentCandidate.append(contestant.initials)

        // When isColorAdjusted() is true, the retain line reads the alias, a space, then the
        // page's retain label. Otherwise the line and its border are both hidden.
        if (contestant.isColorAdjusted()) {
            binding.retainText.text = contestant.alias
            binding.retainText.append(" ")
            binding.retainText.append(page.retain)
            binding.retainBorder.visibility = View.VISIBLE
            binding.retainText.visibility = View.VISIBLE

        } else {

            binding.retainBorder.visibility = View.GONE
            binding.retainText.visibility = View.GONE
        }

        binding.okText.setOnClickListener { onDismissClick(this@MatchResultDialog, it) }
        // setView runs before show, and the launcher keeps that order by calling populate first.
        // The transparent window background removes the default dialog background, so only the
        // inflated layout shows.
        setView(binding.root)
        val window = getWindow()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    companion object Launcher {
        fun show(context: Context?, languageId: Int, page: ElectionPageConfig?, contestant: ContestantInfo?) {
            if (context != null && page != null && contestant != null) {
                val dialog = MatchResultDialog(context)
                dialog.populate(context, languageId, page, contestant)
                dialog.show()
            }
        }

        @JvmStatic
        private fun onDismissClick(dialog: MatchResultDialog, view: View) {
            dialog.dismiss()
        }
    }
}
