/*
 * Runs a paged sign-up flow in which the pager starts with only the form page, and bus events
 * append the welcome and movie-genre pages and step forward one page at a time. The finishing
 * event starts a two-step server exchange: an availability check by email, then, only if that
 * succeeds, a POST that creates the account from the form and genre data. A successful creation
 * saves the session through the user singleton and finishes with RESULT_OK. The activity listens
 * on the shared bus only between onCreate and onDestroy.
 */
package br.com.lordavan.android.cinequanon.activity;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.base.BaseTrackedActivity;
import br.com.lordavan.android.cinequanon.adapter.DefaultTabAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.fragments.register.UserRegisterFormFragment;
import br.com.lordavan.android.cinequanon.fragments.register.UserRegisterMovieGenrer;
import br.com.lordavan.android.cinequanon.fragments.register.UserRegisterWelcomeFragment;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventUserRegister;
import br.com.lordavan.android.cinequanon.model.json.UserAvailable;
import br.com.lordavan.android.cinequanon.model.json.UserCreated;
import br.com.lordavan.android.cinequanon.model.json.UserData;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTask;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.listener.DialogButtonListener;

import com.fourmob.panningview.PanningView;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

@SuppressWarnings("ucd")
public class UserRegisterActivity extends BaseTrackedActivity {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private DefaultTabAdapter adapter;
    private UserRegisterWelcomeFragment welcomeFragment;
    private UserRegisterMovieGenrer movieGenrerFragment;
    private UserRegisterFormFragment formFragment;

    public UserRegisterActivity() {
        super(R.id.paging_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        initComponents();

        // Registration comes after initComponents so that the adapter, pager and indicator already
        // exist before any EventUserRegister handler can use them.
        CinequanonContext.getInstance().bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        CinequanonContext.getInstance().bus.unregister(this);
    }

    private void initComponents() {
        this.adapter = new DefaultTabAdapter(getSupportFragmentManager(), getApplicationContext());

        // getSerializableExtra returns null when the extra is absent, and that null is passed to
        // the form fragment as is. The form is always page 0.
        UserData form = (UserData) getIntent().getSerializableExtra("USERDATA");

        this.formFragment = new UserRegisterFormFragment();
        this.formFragment.setUserData(form);

        this.adapter.add(this.formFragment);

        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setAdapter(this.adapter);

        indicator = (CirclePageIndicator) findViewById(R.id.paging_container);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 holds whichever page was appended first. The name and image are
                // copied on selection so the welcome page shows what the user just entered. The
                // null checks skip the copy until the welcome fragment has been created.
                if (position == 1) {
                    if (formFragment != null && welcomeFragment != null) {
                        welcomeFragment.setUserData(formFragment.getUserFirstName(), formFragment.getUserImage());
                    }
                }
            }
        });

        PanningView panningView = (PanningView) findViewById(R.id.panningView);
        panningView.startPanning();
    }

    @Subscribe
    public void onUserRegisterEvent(EventUserRegister evento) {
        // Each page type is created at most once. On a repeated event, fragment stays null and
        // nothing is appended, but the pager still moves ahead one page below.
        BaseFragment fragment = null;

        if (evento.isWelcomeScreen()) {
            if (this.welcomeFragment == null) {
                this.welcomeFragment = new UserRegisterWelcomeFragment();
                fragment = this.welcomeFragment;
            }

        } else if (evento.isMovieGenrerSelection()) {
            if (this.movieGenrerFragment == null) {
                this.movieGenrerFragment = new UserRegisterMovieGenrer();
                fragment = this.movieGenrerFragment;
            }

        } else if (evento.finishRegister()) {
            // The finishing event starts registration and returns early, so the pager does not
            // advance.
            registerUser();
            return;
        }

        if (fragment != null) {
            this.adapter.add(fragment);
            // Both the adapter and the indicator must be notified, so the pages and the dots agree
            // on the new page count.
            this.adapter.notifyDataSetChanged();
            this.indicator.notifyDataSetChanged();
        }

        // Advancing by one from the last page makes a page that was just appended visible.
        int currentItem = this.pager.getCurrentItem();
        this.pager.setCurrentItem(currentItem + 1);
    }

    private void registerUser() {
        // If validation fails, no request is sent and the user is taken back to page 0, the form,
        // to correct it.
        if (this.formFragment.validate()) {
            // Call the WebService

            final ProgressDialog dialog = NotificationHelper.progressDialog(this, R.string.register_validation);
            dialog.setIndeterminate(true);
            dialog.show();

            WebServiceAccessTask<UserAvailable> task = new WebServiceAccessTask<UserAvailable>();
            // Only the email goes to the availability endpoint. The UserAvailable answer decides
            // whether createUser runs at all.
            task.setUrl(Constants.API_V1_URL + "available");
            task.addParameter("email", this.formFragment.getUserEmail());
            task.setTaskListener(new WebServiceAccessTaskListener<UserAvailable>() {
                @Override
                public UserAvailable doInBackground(HttpResponseResult result) throws Exception {
                    return JsonHelper.stringToModel(result.getResult(), UserAvailable.class);
                }

                @Override
                public void onAfterExecute(UserAvailable result) {
                    // Both callbacks dismiss the progress dialog before reporting, so it does not
                    // stay on screen after the task completes.
                    dialog.dismiss();
                    if (result != null) {
                        if (result.success) {
                            UserRegisterActivity.this.createUser();

                        } else {
                            // A non-empty server message is shown verbatim. Otherwise the generic
                            // "id unavailable" text is shown.
                            if (result.customMessage != null && !result.customMessage.equals("")) {
                                DialogHelper.showAlertDialog(UserRegisterActivity.this, ResourceHelper.getStr(UserRegisterActivity.this, R.string.alert_error_title), result.customMessage, null);

                            } else {
                                DialogHelper.showAlertDialog(UserRegisterActivity.this, R.string.alert_error_title, R.string.alert_error_user_id_unavailable, null);
                            }
                        }

                    } else {
                        // A null parse result is reported with the same toast as a transport error
                        // in onError.
                        NotificationHelper.longToast(UserRegisterActivity.this, ResourceHelper.getStr(UserRegisterActivity.this, R.string.alert_error_user_register));
                    }
                }

                @Override
                public void onError(Exception error) {
                    dialog.dismiss();
                    NotificationHelper.longToast(UserRegisterActivity.this, ResourceHelper.getStr(UserRegisterActivity.this, R.string.alert_error_user_register));
                }
            });
            task.execute();

        } else {
            this.pager.setCurrentItem(0);
        }
    }

    private void createUser() {
        final ProgressDialog dialog = NotificationHelper.progressDialog(this, R.string.msg_sending);
        dialog.setIndeterminate(true);
        dialog.show();

        // These values are captured in finals because the callback needs them after the request to
        // build the session's display name.
        final String firstName = this.formFragment.getUserFirstName();
        final String lastName = this.formFragment.getUserLastName();

        WebServiceAccessTask<UserCreated> task = new WebServiceAccessTask<UserCreated>();
        task.setUrl(Constants.API_V1_URL + "userNew");
        task.setRequestType(RequestType.POST);
        task.addParameter("first_name", firstName);
        task.addParameter("last_name", lastName);
        task.addParameter("email", this.formFragment.getUserEmail());
        task.addParameter("password", this.formFragment.getUserPassword());
        task.addParameter("gender", this.formFragment.getUserGender());
        task.addParameter("bio", this.formFragment.getUserBio());
        // The birthday is sent as an ISO-formatted string produced by DateHelper's default
        // instance.
        task.addParameter("birthday", DateHelper.withDefault().formatAsISO(this.formFragment.getUserBirthday()));
        task.addParameter("external_id", this.formFragment.getUserExternalID());
        task.addParameter("login_type", Integer.toString(this.formFragment.getUserLoginType().id));
        task.addParameter("encodedImage", this.formFragment.getUserEncodedImage());
        // Selected genres are joined with commas, e.g. "X" and "Y" become "X,Y". This relies on an
        // earlier genre-selection event, because movieGenrerFragment is only assigned in
        // onUserRegisterEvent.
        task.addParameter("movie_genres",
                TextUtils.join(",", this.movieGenrerFragment.getSelectedGenrer()));
        task.setTaskListener(new WebServiceAccessTaskListener<UserCreated>() {
            @Override
            public UserCreated doInBackground(HttpResponseResult result) throws Exception {
                return JsonHelper.stringToModel(result.getResult(), UserCreated.class);
            }

            @Override
            public void onAfterExecute(UserCreated result) {
                dialog.dismiss();
                if (result != null && result.success) {
                    // The display name is the first name alone when the last name is empty, e.g.
                    // "X" and "" give "X", and "X" and "Y" give "X Y".
                    String fullName = firstName;
                    if (!lastName.equals("")) {
                        fullName += ' ' + lastName;
                    }

                    UserIdentifier user = new UserIdentifier(result.userID, fullName);
                    // The new user id and server token become the current session before RESULT_OK
                    // tells the caller that registration completed.
                    CinequanonContext.getUserInstance().saveCurrentSession(UserRegisterActivity.this, user, result.token);

                    setResult(RESULT_OK);
                    finish();

                } else {
                    DialogHelper.showAlertDialog(UserRegisterActivity.this, R.string.alert_error_title, R.string.alert_error_user_register, null);
                }
            }

            @Override
            public void onError(Exception error) {
                dialog.dismiss();
                NotificationHelper.longToast(UserRegisterActivity.this, ResourceHelper.getStr(UserRegisterActivity.this, R.string.alert_error_user_register));
            }
        });
        task.execute();
    }

    @Override
    public void onBackPressed() {
        DialogHelper.showConfirmDialog(this, R.string.register_header_title, R.string.register_msg_close, new DialogButtonListener() {
            @Override
            public void onClick(int buttonPosition, Dialog dialog) {
                // Button position 1 is treated as confirmation: it clears any current session and
                // slides the activity out. Every button dismisses the dialog.
                if (buttonPosition == 1) {
                    CinequanonContext.getUserInstance().removeCurrentSession(getApplicationContext());
                    ActivityHelper.finish(UserRegisterActivity.this, AnimationType.SLIDE_RIGHT);
                }
                dialog.dismiss();
            }
        });
    }
}
