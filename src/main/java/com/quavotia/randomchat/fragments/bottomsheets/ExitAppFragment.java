/*
 * Bottom sheet with two buttons: yes finishes the task's activities, and no only dismisses the
 * sheet.
 */
package com.quavotia.randomchat.fragments.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavotia.randomchat.R;

/**
 * Asks whether to leave the app: exit closes it, stay only closes the sheet.
 */
public class ExitAppFragment extends BottomSheetDialogFragment {

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_exit_app, viewGroup, false);
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity, not just the current screen.
        view.findViewById(R.id.btnYes).setOnClickListener(v -> requireActivity().finishAffinity());
        view.findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        return view;
    }
}
