/*
 * Builds the About screen: it inflates the layout, sets a header without the logo, shows a version
 * label, and wires five clickable views to actions outside the app. Those views open a web
 * address, share the app's store link through a chooser, open the store listing, open the app's
 * Facebook page in the Facebook app or a browser, and start the terms activity. onCreate stores
 * the context that initViewElements and every click handler read later, so it must run first. The
 * header step casts that context to MainActivity.
 */
package br.com.lordavan.android.cinequanon.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.EulaActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.AppHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;

public class AboutFragment extends BaseTrackedFragment {

    private View btShare;
    private View btReview;
    private View btFacebook;
    private View btTerms;
    private TextView logoVersion;
    private TextView logoLordavan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before onCreateView runs, because initViewElements and the click handlers read
        // this field.
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(true);
        this.initViewElements(inflater, container);

        // Returns the view that initViewElements assigned, replacing whatever the base call set
        // up.
        return this.view;
    }

    private void initViewElements(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the fragment framework adds the returned view to the container
        // itself.
        this.view = inflater.inflate(R.layout.fragment_about, container, false);

        this.initHeader();

        // AQuery lookups below search only this inflated layout.
        this.aquery = new AQuery(this.view);

        this.logoVersion = aquery.id(R.id.logo).getTextView();
        // The label is the resource text, a space, then the version name. For example, the text
        // "Version" and the name 2.1 give "Version 2.1".
        this.logoVersion.setText(ResourceHelper.getStr(this.context, R.string.about_version_text) + " " + AppHelper.getVersionName(this.context));

        this.logoLordavan = aquery.id(R.id.logoLordavan).getTextView();
        this.logoLordavan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accessUrl(ResourceHelper.getStr(context, R.string.lordavan_url));
            }
        });

        this.btShare = aquery.id(R.id.btShare).getView();
        this.btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = context.getPackageName();
                // The store link follows the installed package id. For example, package a.b gives
                // the link ending "?id=a.b".
                String appUrl = "http://play.google.com/store/apps/details?id=" + packageName;
                String share = ResourceHelper.getStr(context, R.string.email_share);
                String shareSite = ResourceHelper.getStr(context, R.string.email_share_site);
                // The body is the share text, the link, a blank line, then the site text. No
                // recipient is passed, so sendMail leaves EXTRA_EMAIL unset.
                sendMail(ResourceHelper.getStr(context, R.string.email_share_title),
                                ResourceHelper.getStr(context, R.string.email_share_subject),
                                share + appUrl + "\n\n" + shareSite, null);
            }
        });

        this.btReview = aquery.id(R.id.btReview).getView();
        this.btReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showInPlayStore(context);
            }
        });

        this.btFacebook = aquery.id(R.id.btFacebook).getView();
        this.btFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                try {
                    // Throws when the Facebook app is not installed
                    AboutFragment.this.context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    String fanPageID = ResourceHelper.getStr(AboutFragment.this.context, R.string.app_fb_page_id);
                    // Deep link that the Facebook app opens, built from the page id resource.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fanPageID));
                } catch (Exception e) {
                    // Any exception, including a failed package lookup, falls back to the web page
                    // built from the page name resource.
                    String fanPage = ResourceHelper.getStr(context, R.string.app_fb_page);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fanPage));
                }

                // Both the try path and the catch path assign intent before reaching this check.
                if(intent != null) {
                    startActivity(intent);
                }
            }
        });

        this.btTerms = aquery.id(R.id.btTerms).getView();
        this.btTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the hosting activity rather than the stored context, and starts the terms
                // screen with a push-up animation.
                ActivityHelper.start(getActivity(), EulaActivity.class, AnimationType.PUSH_UP);
            }
        });
    }

    private void initHeader() {
        // Starts from the base class's default spec and overrides only the logo flag and the
        // title.
        HeaderSpecification headerSpec = this.getDefaultHeaderSpec();
        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.about_header_title, R.drawable.icon_header_info);

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        MainActivity activity = (MainActivity) getContext();
        activity.setHeaderSpecification(headerSpec);
    }

    private void accessUrl(String url) {
        Uri adress = Uri.parse(url);
        Intent browser = new Intent(Intent.ACTION_VIEW, adress);
        // startActivity throws ActivityNotFoundException if no app can handle the URL.
        startActivity(browser);
    }

    private void sendMail(String title, String subject, String message, String destination) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The text/html MIME type limits the chooser to apps that accept that type.
        emailIntent.setType("text/html");
        if(destination != null) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{destination});
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Wrapping the intent in a chooser always shows the app picker, with title as its heading,
        // instead of going straight to a default app.
        startActivity(Intent.createChooser(emailIntent, title));
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {
        /* Not receive any data */
    }
}
