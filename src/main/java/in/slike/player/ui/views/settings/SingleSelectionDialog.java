/*
 * Wraps an Android AlertDialog that shows a single-choice list taken from a
 * SingleSelectionDialogBuilder. The constructor copies the builder's preselected index, the list's
 * click listener keeps the latest choice, and the OK button passes that index to the builder's
 * OnClickInterface. Callers fill the builder with its setters first, since the constructor and
 * build read its fields.
 */
package in.slike.player.ui.views.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SingleSelectionDialog {

    private final Context context;
    private final SingleSelectionDialogBuilder singleSelectionDialogBuilder;
    /**
     * One-element array so the anonymous listeners can update the chosen index; it persists across
     * build calls on the same instance.
     */
    private final int[] selectedId = {0};

    public SingleSelectionDialog(Context context, SingleSelectionDialogBuilder singleSelectionDialogBuilder) {
        this.context = context;
        this.singleSelectionDialogBuilder = singleSelectionDialogBuilder;
        this.selectedId[0] = this.singleSelectionDialogBuilder.preselectedIndex;
    }

    public AlertDialog build() {
        AlertDialog.Builder singleSelectionDialog = new AlertDialog.Builder(context);
        singleSelectionDialog.setTitle(singleSelectionDialogBuilder.textTitle)
                .setSingleChoiceItems(singleSelectionDialogBuilder.options, selectedId[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        selectedId[0] = index;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the index at OK time: for example, preselected 1 and a tap on item
                        // 3 sends 3. The callback must be set, or this throws
                        // NullPointerException.
                        singleSelectionDialogBuilder.onClickInterface.onPositveButtonClick(selectedId[0]);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });

        return singleSelectionDialog.create();
    }


    public static class SingleSelectionDialogBuilder {
        private Context context = null;
        private int preselectedIndex = 0;
        private OnClickInterface onClickInterface;
        private String textTitle;
        private CharSequence[] options;

        public SingleSelectionDialogBuilder(Context context) {
            this.context = context;
        }

        public void setOnClickInterface (OnClickInterface onClickInterface) {
            this.onClickInterface = onClickInterface;
        }

        public void setOptions (CharSequence[] options) {
            this.options = options;
        }

        public void setPreSelected(int index) {
            this.preselectedIndex = index;
        }

        public void setTitleText(String textTitle) {
            this.textTitle = textTitle;
        }

        public void build() {

        }
    }


    public interface OnClickInterface {
        void onPositveButtonClick(int id);
        void onNegativeButtonClick();
    }
}
