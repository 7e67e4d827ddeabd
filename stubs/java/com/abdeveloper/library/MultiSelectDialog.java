// Stand-in for the abdeveloper multi-select dialog library (not served here), written from the app's calls.
// A dialog that lists the items with a check box each, starts with the pre-selected ids checked,
// lets no more than the max be checked, and on the positive button hands the checked ids and
// names to the callback (when at least the min are checked). The negative button or Back calls
// onCancel.
package com.abdeveloper.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class MultiSelectDialog extends DialogFragment {

    public interface SubmitCallbackListener {
        void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString);

        void onCancel();
    }

    private String title = "";
    private float titleSize;
    private String positiveText = "Done";
    private String negativeText = "Cancel";
    private int minSelection;
    private int maxSelection = Integer.MAX_VALUE;
    private ArrayList<Integer> preSelectedIds = new ArrayList<>();
    private ArrayList<MultiSelectModel> items = new ArrayList<>();
    private SubmitCallbackListener submitCallbackListener;

    public MultiSelectDialog title(String title) {
        this.title = title;
        return this;
    }

    public MultiSelectDialog titleSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public MultiSelectDialog positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public MultiSelectDialog negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public MultiSelectDialog setMinSelectionLimit(int minSelection) {
        this.minSelection = minSelection;
        return this;
    }

    public MultiSelectDialog setMaxSelectionLimit(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    public MultiSelectDialog preSelectIDsList(ArrayList<Integer> preSelectedIds) {
        this.preSelectedIds = preSelectedIds;
        return this;
    }

    public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> items) {
        this.items = items;
        return this;
    }

    public MultiSelectDialog onSubmit(SubmitCallbackListener submitCallbackListener) {
        this.submitCallbackListener = submitCallbackListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[items.size()];
        final boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
            checked[i] = preSelectedIds.contains(items.get(i).getId());
        }

        TextView titleView = new TextView(requireContext());
        titleView.setText(title);
        if (titleSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding / 2);

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setCustomTitle(titleView)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                    if (isChecked && countChecked(checked) > maxSelection) {
                        checked[which] = false;
                        ((AlertDialog) d).getListView().setItemChecked(which, false);
                    }
                })
                .setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, (d, which) -> {
                    if (submitCallbackListener != null) {
                        submitCallbackListener.onCancel();
                    }
                })
                .create();
        // The positive button is wired after show so that too few checks keep the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            ArrayList<Integer> selectedIds = new ArrayList<>();
            ArrayList<String> selectedNames = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (checked[i]) {
                    selectedIds.add(items.get(i).getId());
                    selectedNames.add(items.get(i).getName());
                }
            }
            if (selectedIds.size() < minSelection) {
                Toast.makeText(requireContext(), "Select at least " + minSelection, Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            if (submitCallbackListener != null) {
                submitCallbackListener.onSelected(selectedIds, selectedNames, TextUtils.join(", ", selectedNames));
            }
        }));
        return dialog;
    }

    private static int countChecked(boolean[] checked) {
        int count = 0;
        for (boolean c : checked) {
            if (c) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (submitCallbackListener != null) {
            submitCallbackListener.onCancel();
        }
    }
}
