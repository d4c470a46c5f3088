package com.ixvevel.np.shared.poll.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Shows one string as the poll header row. The row is always counted, even when the string is
 * empty.
 */
public class PollQuestionAdapter extends SingleItemAdapter {

    private final String question;

    public PollQuestionAdapter(int layoutId, String question) {
        super(layoutId);
        this.question = question;
    }

    @Override
    public void bindViewHolder(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        // When the text is empty, the view is left untouched and keeps whatever the layout or an
        // earlier bind put there.
        if(!TextUtils.isEmpty(question)){
            final PollQuestionViewHolder h = (PollQuestionViewHolder) holder;
            h.questionView.setText(question);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createViewHolder(Context context, ViewGroup parent, int layoutId, int ignore) {
        return new PollQuestionViewHolder(layoutId, context, parent);
    }

    private class PollQuestionViewHolder extends SingleTypeAdapter.ItemHolder{

        private final LanguageFontTextView questionView = findView(R.id.tv_poll_question);

        public PollQuestionViewHolder(int layoutRes, Context context, ViewGroup parent) {
            super(layoutRes, context, parent);
        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int item, int spanCount) {
            super.getItemOffsets(outRect, layoutManager, item, spanCount);
            // Zero offsets after super, so any spacing the parent computes is discarded and the
            // header sits flush.
            outRect.set(0, 0, 0, 0);
        }
    }
}
