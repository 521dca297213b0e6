/*
 * Builds a referral link for the logged-in user and lets them copy or share it. On create it
 * assembles a long Firebase Dynamic Link that points at the app's Play Store listing, with the
 * user's id added as a profile parameter and the plain listing as fallback. It then asks Firebase
 * to shorten that link. The result arrives asynchronously and fills the on-screen link text and
 * shareText. The share button and the copy icon both read shareText, so each click before the link
 * is ready does nothing.
 */
package com.quavotia.randomchat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.ApiUtils;
import com.quavotia.randomchat.network.DrService;
import com.quavotia.randomchat.network.response.UserResponse;

public class ReferActivity extends BaseActivity {
    View refLinkLayout;
    private TextView refLink;
    private Button refBtn;
    private ImageView back;
    private ImageView copyImg;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private DrService foxyService;
    private UserResponse userMe;
    /**
     * Set only when the short link is created successfully. Until then it is null, and share and
     * copy do nothing.
     */
    String shareText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        refLinkLayout = findViewById(R.id.shareLayout);
        refLink = findViewById(R.id.txtRefLink);
        refBtn = findViewById(R.id.btnShare);
        back = findViewById(R.id.img_back);
        copyImg = findViewById(R.id.copyImg);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        foxyService = ApiUtils.getClient().create(DrService.class);
        // generateRefLink reads this user's id, so a logged-in user must already be stored before
        // this screen opens.
        userMe = Helper.getLoggedInUser(sharedPreferenceUtil);

        // Runs before the listeners are attached. Shortening finishes later on a callback, so
        // early clicks hit the null check and return.
        generateRefLink();


        refBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShareApp();
            }
        });

        copyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareText == null)
                    return;
                // The copied text is the full shareText (message, app name and link), not only the
                // link shown on screen.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("sharetext", shareText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),
                        ReferActivity.this.getResources().getString(R.string.copied),
                        Toast.LENGTH_SHORT).show();

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void generateRefLink(){

        String dlink=getString(R.string.dynamic_link_domain);
        if (!dlink.startsWith("https")){
            dlink="https://"+dlink;
        }
        // For a user with id 42 the target becomes ".../details?id=<package>&profile=42". Android
        // devices that cannot handle the link are sent to the fallback, the listing without the
        // profile parameter.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(dlink)
                // The link your app will open
                .setLink(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +"&profile="+userMe.getId()))
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())).build())
                .buildDynamicLink();

        // This long URI is built on the device from the parameters above; no network call happens
        // yet.
        Uri dynamicLinkUri = dynamicLink.getUri();


        // A second builder sends the long link to Firebase for shortening, and the answer comes
        // back in onComplete.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLinkUri)
                .buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {

            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    Uri shortLink = task.getResult().getShortLink();
                    // For example, share_text + " " + app_name + " " + short link.
                    shareText=getString(R.string.share_text)+" "+getString(R.string.app_name)+" "+shortLink.toString();
                    refLink.setText(shortLink.toString());

                }
                else {
                    // On failure the exception text is shown in a long toast. shareText stays
                    // null, so share and copy stay inactive for the life of this activity.
                    Toast.makeText(getApplicationContext(),
                            String.valueOf(task.getException()),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    public void onClickShareApp() {
        if (shareText == null)
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The chooser lets the user pick the target app for the plain-text message.
        startActivity(Intent.createChooser(shareIntent, "Select app"));
    }
}
