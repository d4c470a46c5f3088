/*
 * Holds the label and check-mark views of one settings-list row. Both are looked up once when the
 * holder is made, so binding a row needs no further view searches.
 */
package in.slike.player.v3.tracksetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.v3.R;

/** One row of a settings list: its label and the check mark of the chosen row. */
class SubSettingViewHolder extends RecyclerView.ViewHolder {
    final TextView textView;
    final View checkView;

    SubSettingViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.exo_text);
        checkView = itemView.findViewById(R.id.exo_check);
    }
}
