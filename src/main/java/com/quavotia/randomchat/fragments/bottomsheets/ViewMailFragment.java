/*
 * Shows a read-only bottom sheet with a received mail, filled from the arguments "mailTxt",
 * "mailFrom" and "userId". The mail text goes into the text field and the sender name is shown
 * after a label. The yes button opens the profile of the user whose id was passed as "userId". The
 * close button dismisses the sheet.
 */
package com.quavotia.randomchat.fragments.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.ViewUserProfileActivity;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.UserResponse;

public class ViewMailFragment extends BottomSheetDialogFragment {
    private EditText edtMail;
    private Button btnYes;
    String mailTxt, mailFrom;
    private TextView txtMailFrom;
    String userId;

    ProgressBar progressbar;
    private View btnContainer;
    private DrService service;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private UserResponse userMe;
    ImageView closeDialog;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the soft keyboard hidden on the host activity's window, as SendMailFragment does.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_view_mail, viewGroup, false);

        // getArguments() must be non-null here, since all three values are read from it.
        Bundle args = getArguments();

        userId = args.getString("userId");
        mailTxt = args.getString("mailTxt");

        mailFrom=args.getString("mailFrom");
        this.edtMail = view.findViewById(R.id.edtMail);

        this.btnYes = view.findViewById(R.id.btnYes);
        btnContainer = view.findViewById(R.id.btn_container);
        progressbar = view.findViewById(R.id.progressBar);
        closeDialog = view.findViewById(R.id.close_btn);
        txtMailFrom=view.findViewById(R.id.tvmailFrom);

        edtMail.setText(mailTxt);
        // The sender line is the localized label, one space and the name, for example "<label>
        // <name>".
        txtMailFrom.setText(getString(R.string.view_mail_from)+" "+mailFrom);



        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.sharedPreferenceUtil = new SharedPreferenceUtil(getActivity());
        this.service = ApiUtils.getClient().create(DrService.class);
        this.userMe = Helper.getLoggedInUser(this.sharedPreferenceUtil);

        this.btnYes.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // requireContext throws if the fragment is detached; the intent to open comes from
                // ViewUserProfileActivity.newInstance with the sender id.
                startActivity(
                        ViewUserProfileActivity.newInstance(requireContext(), userId));
            }
        });
        return view;
    }
}
