package com.quavotia.randomchat.fragments.bottomsheets;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class LockedFragment extends BottomSheetDialogFragment {
}
