/*
 * Bottom sheet that says the coins are too few: yes opens BuyCoinActivity and closes the sheet,
 * and the close button only closes it.
 */
package com.quavotia.randomchat.fragments.bottomsheets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavotia.randomchat.BuyCoinActivity;
import com.quavotia.randomchat.R;

/**
 * Tells that the coins are too few and leads to the coin screen.
 */
public class NotEnoughCoinsFragment extends BottomSheetDialogFragment {

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_not_enough_coins, viewGroup, false);
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            // The coin screen is started first and the sheet is dismissed after, while the sheet
            // is still attached and has a context.
            startActivity(new Intent(requireContext(), BuyCoinActivity.class));
            dismiss();
        });
        view.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());
        return view;
    }
}
