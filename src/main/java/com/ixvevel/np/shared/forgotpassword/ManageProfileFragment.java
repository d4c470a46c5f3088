/*
 * Drives a profile form for the signed-in user. Each onResume asks ssoManager for the user's
 * details with this fragment as listener, and onUserLoaded hands the result to populateProfile,
 * which fills name, email, gender, date of birth and phone and swaps the progress bar for the
 * form. The name, gender and dob fields keep the loaded values so that text watchers can flip the
 * save button between a Save state (tag 1) and a Skip state (tag 0); saveProfile reads that tag to
 * either close or send an update. The email and phone rows instead start a PIN request and, on
 * success, open a separate verification screen. The date and gender pickers write into their
 * fields, which re-runs the same change check.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.login.nativesso.callback.PinCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.dialogs.PermissionDialogs;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.LanguageTextInputLayout;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TextStyles;

import app.article.parser.ContentUtils;

import identity.sdk.client.listener.SsoException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as click handler for every form control, as the date picker's callback and as the listener
 * for the user-detail load started in registerCallbacks. The class-level SsoUserListener methods
 * therefore belong to that load, while saves and PIN requests use their own anonymous callbacks.
 */
public class ManageProfileFragment extends BaseProfileFragment implements DatePickerDialog.OnDateSetListener, SsoUserListener {
    /**
     * Localized texts read once in onCreate; bindViewHolder dereferences it for the title, so it
     * must be set before the view holder is bound.
     */
    private LocalizedStrings feedStrings;

    /**
     * Age in years subtracted from today to get the latest date the picker allows.
     */
    private final int minimumAge;

    /**
     * Position in the gender list: 0 for Male, 1 for Female. It preselects the dialog item and is
     * what saveProfile turns back into a gender string.
     */
    private int genderIndex;

    /**
     * Request code for the runtime SMS permission request; onRequestPermissionsResult only reacts
     * when the code matches.
     */
    private final int smsRequestCode;

    private String name = "";  // To keep track of Name. This will be cross checked with user input to see if any value has changed.

    /**
     * Set from the primary email or the shown email entry; unlike name, gender and dob it takes no
     * part in the save-button change check.
     */
    private String email = "";

    /**
     * Holds "Male", "Female" or empty, the same words the gender field shows, so the field text
     * can be compared with it directly.
     */
    private String gender = "";

    /**
     * Loaded date of birth already in display form such as "30 November 1995", so it compares
     * directly with the date field's text.
     */
    private String dob = "";

    private String birthDate = ""; // This is fetched from user and send to back end

    /**
     * The no-argument constructor fixes the request code at 2001 and the minimum age at 13 years
     * for every instance.
     */
    public ManageProfileFragment() {
        smsRequestCode = 2001;
        minimumAge = 13;

    }

    @Override
    public void onException(SsoException error)
    {
        // The listener can fire after the fragment has left its activity, so nothing is shown
        // without one. Here the error is only shown and the screen stays open.
        if(null != getActivity())
        {
            AppUtils.showErrorMessage(getActivity(), sourceCode,error.getCode());
        }
    }

    @Override
    public void onError(SsoError errorMessage) {

        // Unlike onException, a load error also closes the hosting activity after showing the
        // message.
        if(null != getActivity())
        {
            AppUtils.showErrorMessage(getActivity(), sourceCode, errorMessage.code);
            getActivity().finish();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sso_manage_profile;
    }

    @Override
    public String getScreenName() {
        return "Profile Manager";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedStrings = MasterFeedManager.getFeedState(getActivity());
    }

    @Override
    protected void bindViewHolder(BaseProfileFragment.BaseViewHolder viewHolder, Bundle savedInstanceState) {
        super.bindViewHolder(viewHolder, savedInstanceState);
        // Shows the localized title; the progress bar stays visible until populateProfile hides it
        // once user data arrives.
        AppUtils.showFragmentMessage(this, feedStrings.getSsoManageProfileTitle(), publicationId.languageId);
        ((ProfileFormViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first. This method then matches the clicked view by
        // identity against the holder's controls, so at most one branch runs.
        super.onClick(view);
        ProfileFormViewHolder holder = (ProfileFormViewHolder) getViewHolder();

        if (view == holder.dobField) {
            // The keyboard is hidden because the date and gender fields are filled from dialogs
            // rather than by typing.
            AppUtils.hideKeyboard(view);
            showDatePicker();
        }
        else if (view == holder.skipButton) {
            // Skipping closes the hosting activity without saving anything.
            getActivity().finish();
        }
        else if (view == holder.saveButton) {
            saveProfile(holder, view);
        }
        else if (view == holder.genderField) {
            AppUtils.hideKeyboard(view);
            showGenderDialog((dlg, which) -> onGenderSelected(dlg, which));
        }
        else if(view == holder.phoneVerifyButton){
            // The button's tag, set by populateProfile, resetPhoneField or bindPhoneSection, picks
            // the action; a null tag matches none of the branches.
            String phoneNumber = holder.phoneField.getText().toString();
            if("Add".equalsIgnoreCase((String)holder.phoneVerifyButton.getTag())){
                // The status alert is sent only for a well-formed number, but the permission check
                // and PIN request run either way. sendPhoneOtp then rejects an invalid number
                // itself and shows the field error.
                if(ContentUtils.isValidMobileNumber(phoneNumber)){
                    showAlert("UserStatus", "PhoneNumber", "Add");
                }
                checkSmsPermission();
            }else if("Verify".equalsIgnoreCase((String)holder.phoneVerifyButton.getTag())){
                if(ContentUtils.isValidMobileNumber(phoneNumber)){
                    showAlert("UserStatus", "PhoneNumber", "Verify");
                }
                checkSmsPermission();
            }else if("Change".equalsIgnoreCase((String)holder.phoneVerifyButton.getTag())){
                // Change empties the verified number and makes the field editable again with a
                // Verify tag, so the next tap on the same button takes the Verify branch.
                showAlert("UserStatus", "PhoneNumber", "Change");
                resetPhoneField(holder);
            }
        } else if (view == holder.emailVerifyButton) {
            // Same pattern as the phone row: an alert only for a valid address, then sendEmailOtp,
            // which does its own validation and shows the error.
            String emailId = holder.emailField.getText().toString();
            if ("Add".equalsIgnoreCase((String) holder.emailVerifyButton.getTag())) {
                if(ContentUtils.isValidEmail(emailId)){
                    showAlert("UserStatus", "Email", "Add");
                }
                sendEmailOtp(holder);

            } else if ("Verify".equalsIgnoreCase((String) holder.emailVerifyButton.getTag())) {
                if(ContentUtils.isValidEmail(emailId)){
                    showAlert("UserStatus", "Email", "Verify");
                }
                sendEmailOtp(holder);

            }
        }

    }

    /**
     * Binds the form's views once and wires the fragment as their click listener. It also owns the
     * change check that sets the save button's tag and text.
     */
    private class ProfileFormViewHolder extends BaseProfileFragment.BaseViewHolder {

        private final View mainLayout;
        private final View progressBar;
        private final NPNetworkImageView userImage;
        private final LanguageTextInputLayout nameLayout,emailLayout,genderLayout,dobLayout,phoneLayout ;
        private final LanguageFontEditText nameField,dobField,genderField,emailField,phoneField;
        private final LanguageFontTextView saveButton;
        private final LanguageFontTextView skipButton, moreDetailsButton;
        private final LanguageFontTextView emailVerifyButton;
        private final LanguageFontTextView phoneVerifyButton;

        ProfileFormViewHolder(View v) {
            super(v);
            // Bind views
            mainLayout = v.findViewById(R.id.main_layout);
            progressBar = v.findViewById(R.id.progressbar);
            userImage =  v.findViewById(com.ixvevel.np.shared.R.id.image_user);
            nameLayout =  v.findViewById(com.ixvevel.np.shared.R.id.til_name);
            nameField =  v.findViewById(com.ixvevel.np.shared.R.id.ed_name);
            emailLayout =  v.findViewById(com.ixvevel.np.shared.R.id.til_emailId);
            emailField = v.findViewById(com.ixvevel.np.shared.R.id.ed_emailId);
            genderLayout =  v.findViewById(com.ixvevel.np.shared.R.id.til_gender);
            genderField =  v.findViewById(com.ixvevel.np.shared.R.id.ed_gender);
            dobLayout =  v.findViewById(com.ixvevel.np.shared.R.id.til_dob);
            dobField =  v.findViewById(com.ixvevel.np.shared.R.id.ed_dob);
            phoneLayout =  v.findViewById(com.ixvevel.np.shared.R.id.til_phone);
            phoneField =  v.findViewById(com.ixvevel.np.shared.R.id.ed_phone);
            saveButton =  v.findViewById(com.ixvevel.np.shared.R.id.tv_save_profile);
            skipButton =  v.findViewById(com.ixvevel.np.shared.R.id.tv_skip_profile);
            moreDetailsButton =  v.findViewById(com.ixvevel.np.shared.R.id.tv_more_details);
            emailVerifyButton = v.findViewById(com.ixvevel.np.shared.R.id.tv_email_verify);
            phoneVerifyButton = v.findViewById(com.ixvevel.np.shared.R.id.tv_phone_verify);
            // These calls run only after every view is bound, because each reads the fields above;
            // updateSaveButton, run from setupButtons, reads the name, date and gender text.
            applyLanguage();
            setupButtons();
            setClickListeners();
            addTextWatchers();
        }


        private void setupButtons() {

            // updateSaveButton sets the tag from whatever the fields hold at construction; the
            // feed's save and more-details labels are then applied.
            updateSaveButton();
            saveButton.setText(MasterFeedManager.getFeedState(getActivity()).getSettingsSave());
            moreDetailsButton.setText(MasterFeedManager.getFeedState(getActivity()).getSsologinmoredetails());

        }

        private void updateSaveButton() {
            boolean isUpdated = false;

            //Check if there is any change in values.
            String name = nameField.getText().toString();
            // Comparison is case-insensitive, so changing only letter case, e.g. "ann" to "Ann",
            // counts as no change and keeps the Skip state. Email and phone are not part of this
            // check.
            String dob = dobField.getText().toString();
            String gender = genderField.getText().toString();

            if(!name.equalsIgnoreCase(ManageProfileFragment.this.name)
                    || !dob.equalsIgnoreCase(ManageProfileFragment.this.dob)
                    || !gender.equalsIgnoreCase(ManageProfileFragment.this.gender)){
                isUpdated = true;
            }

            //For Update Profile
            saveButton.setOnClickListener(ManageProfileFragment.this);
            // Listener and background are reapplied on every check. The tag is what saveProfile
            // reads to decide between saving (1) and just closing (0).
            saveButton.setBackgroundResource(getContinueButtonBackground());
            if (isUpdated) {
                saveButton.setTag(1);
                saveButton.setText(MasterFeedManager.getFeedState(getActivity()).getSettingsSave());
            } else {
                saveButton.setTag(0);
                saveButton.setText(MasterFeedManager.getFeedState(getActivity()).getSsoSkip());
            }
        }

        private void setClickListeners() {
            // Every interactive control routes to the fragment's onClick, which tells them apart
            // by view identity.
            genderField.setOnClickListener(ManageProfileFragment.this);
            saveButton.setOnClickListener(ManageProfileFragment.this);
            skipButton.setOnClickListener(ManageProfileFragment.this);
            dobField.setOnClickListener(ManageProfileFragment.this);
            emailVerifyButton.setOnClickListener(ManageProfileFragment.this);
            phoneVerifyButton.setOnClickListener(ManageProfileFragment.this);
        }



        private void addTextWatchers() {
            /* Name, gender and DOB changes are compared with the values from the profile.
             * If they match the profile again, the button text changes back to Skip.
             * Each watcher also clears the error shown on its field.
             */
            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error is cleared only when one with text is shown, so typing in a clean
                    // field does nothing here; both the message and the error state are turned
                    // off.
                    if(nameLayout.getError() != null && !TextUtils.isEmpty(nameLayout.getError().toString())){
                        nameLayout.setError(null);
                        nameLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit of the name re-runs the change check, so typing the loaded name
                    // back returns the button to Skip.
                    updateSaveButton();
                }
            });
            emailField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Email edits only clear the field error; they never touch the save button.
                    if(emailLayout.getError() != null && !TextUtils.isEmpty(emailLayout.getError().toString())){
                        emailLayout.setError(null);
                        emailLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            genderField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(genderLayout.getError() != null && !TextUtils.isEmpty(genderLayout.getError().toString())){
                        genderLayout.setError(null);
                        genderLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSaveButton();
                }
            });

            dobField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(dobLayout.getError() != null && !TextUtils.isEmpty(dobLayout.getError().toString())){
                        dobLayout.setError(null);
                        dobLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSaveButton();
                }
            });

            phoneField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Phone edits, like email, only clear the error that sendPhoneOtp may have
                    // set.
                    if(phoneLayout.getError() != null && !TextUtils.isEmpty(phoneLayout.getError().toString())){
                        phoneLayout.setError(null);
                        phoneLayout.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }

        private void applyLanguage() {
            //Apply sourceCode
            nameLayout.setLanguage(sourceCode);
            // Each of these language-aware widgets receives the base class's sourceCode.
            nameField.setLanguage(sourceCode);
            emailLayout.setLanguage(sourceCode);
            emailField.setLanguage(sourceCode);
            genderLayout.setLanguage(sourceCode);
            genderField.setLanguage(sourceCode);
            dobLayout.setLanguage(sourceCode);
            dobField.setLanguage(sourceCode);
            phoneLayout.setLanguage(sourceCode);
            phoneField.setLanguage(sourceCode);
            moreDetailsButton.setLanguage(sourceCode);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // birthDate is kept as yyyy-MM-dd while the field shows day, month name and year. This
        // Date constructor counts years from 1900 and months from 0, matching the picker's
        // arguments: year 1990, month 2, day 5 gives "1990-03-05".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        birthDate = format.format(new Date(year-1900, month, dayOfMonth ));

        // The day is not zero-padded, so the same pick shows "5 March 1990"; the cursor is then
        // moved to the end of the new text.
        String dateToSet = dayOfMonth + " " + getMonthName(month) + " " + year;

        ((ProfileFormViewHolder) getViewHolder()).dobField.setText(dateToSet);
        ((ProfileFormViewHolder) getViewHolder()).dobField.setSelection(dateToSet.length());
    }

    /**
     * Takes a zero-based month as used by Calendar and DatePicker, so 0 is "January" and 11 is
     * "December"; anything outside 0 to 11 yields an empty string.
     */
    private String getMonthName(int month){
        String monthName = "";
        switch (month){
            case 0:
                monthName = "January";
                break;
            case 1:
                monthName = "February";
                break;
            case 2:
                monthName = "March";
                break;
            case 3:
                monthName = "April";
                break;
            case 4:
                monthName = "May";
                break;
            case 5:
                monthName = "June";
                break;
            case 6:
                monthName = "July";
                break;
            case 7:
                monthName = "August";
                break;
            case 8:
                monthName = "September";
                break;
            case 9:
                monthName = "October";
                break;
            case 10:
                monthName = "November";
                break;
            case 11:
                monthName = "December";
                break;
            default:
                monthName = "";
        }
        return monthName;
    }

    @Override
    protected BaseProfileFragment.BaseViewHolder createViewHolder(View v) {
        // The base class calls this to build the holder; every cast of getViewHolder() in this
        // fragment relies on it returning this type.
        return new ProfileFormViewHolder(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reached after the request made in checkSmsPermission; the PIN request follows for any
        // result, granted or not, since grantResults is not read.
        if (requestCode == smsRequestCode) {
            sendPhoneOtp();
        }
    }

    @Override
    public void onUserLoaded(LoginUser user) {
        // Skips filling the form when the fragment is no longer attached to an activity.
        if(null != getActivity()) {
            populateProfile(user);

        }

    }

    private void resetPhoneField(ProfileFormViewHolder holder){
        // Clearing the text and re-enabling focus undoes the read-only state used for a verified
        // number.
        holder.phoneField.setText("");
        holder.phoneField.setFocusable(true);
        holder.phoneField.setFocusableInTouchMode(true);
        holder.phoneVerifyButton.setText(MasterFeedManager.getFeedState(getActivity()).getSsoOtpVerify());
        holder.phoneVerifyButton.setTag("Verify");
    }

    private void bindPhoneSection(ProfileFormViewHolder holder, LoginUser user) {
        // phones maps each number to its status string; the loop visits entries in the map's own
        // iteration order.
        Map<String, String> phones = user.getPhoneNumbers();
        for (Map.Entry<String, String> entry : phones.entrySet()) {
            // containsValue is case-sensitive and checks the whole map. When no status equals
            // "Verified", the first entry is shown editable with a Verify action and the loop
            // stops.
            if (!phones.containsValue("Verified")) {
                holder.phoneField.setText(entry.getKey());
                holder.phoneField.setFocusable(true);
                holder.phoneField.setFocusableInTouchMode(true);
                holder.phoneVerifyButton.setText(MasterFeedManager.getFeedState(getActivity()).getSsoOtpVerify());
                holder.phoneVerifyButton.setVisibility(View.VISIBLE);
                holder.phoneVerifyButton.setTag("Verify");
                break;
            }
            // Otherwise entries are skipped until one whose status is "verified" in any case. For
            // {A: "Pending", B: "Verified"} in that order, A is skipped and B is shown.
            if (!"verified".equalsIgnoreCase(entry.getValue())) {
                continue;
            }
            // The verified number gets the tick image and becomes read-only so it cannot be edited
            // in place.
            holder.phoneField.setText(buildVerifiedSpan(entry.getKey()));
            holder.phoneField.setFocusable(false);
            holder.phoneField.setFocusableInTouchMode(false);
            holder.phoneVerifyButton.setText(MasterFeedManager.getFeedState(getActivity()).getSsoChangeNumber());
            holder.phoneVerifyButton.setVisibility(View.VISIBLE);
            holder.phoneVerifyButton.setTag("Change");
            // Hidden when the user logged in with a phone number
            String loginType = PrefsHelper.getPreferences(getActivity())
                    .getString("key_sso_login_type", "Email");
            // Visibility depends on the login type stored in preferences, which defaults to
            // "Email" when none is saved.
            if ("PhoneNumber".equalsIgnoreCase(loginType)) {
                holder.phoneVerifyButton.setVisibility(View.GONE);
            } else {
                holder.phoneVerifyButton.setVisibility(View.VISIBLE);

            }
            // The change option is always hidden on this screen
            holder.phoneVerifyButton.setVisibility(View.GONE);
            // Only the first verified entry is shown; the loop ends here.
            break;
        }
    }

    private void bindEmailField(ProfileFormViewHolder holder, LoginUser user) {
        // Same selection rule as bindPhoneSection, but it also records the shown address in email.
        // A verified address leaves the verify button's visibility as it was.
        Map<String, String> emails = user.getEmails();
        for (Map.Entry<String, String> entry : emails.entrySet()) {
            if (!emails.containsValue("Verified")) {
                holder.emailField.setText(entry.getKey());
                email = entry.getKey();
                holder.emailField.setFocusable(true);
                holder.emailField.setFocusableInTouchMode(true);
                holder.emailVerifyButton.setText(feedStrings.getSsoOtpVerify());
                holder.emailVerifyButton.setVisibility(View.VISIBLE);
                holder.emailVerifyButton.setTag("Verify");
                break;
            }
            if (!"verified".equalsIgnoreCase(entry.getValue())) {
                continue;
            }
            holder.emailField.setText(buildVerifiedSpan(entry.getKey()));
            email = entry.getKey();
            holder.emailField.setFocusable(false);
            holder.emailField.setFocusableInTouchMode(false);
            break;


        }

    }

    private void bindEmailSection(ProfileFormViewHolder holder, LoginUser user) {
        // A null or empty email map means no address on record, so the row becomes editable with
        // an Add tag, which onClick uses to choose its branch.
        if (user.getEmails() != null && user.getEmails().size() > 0) {
            bindEmailField(holder, user);
        } else {
            holder.emailVerifyButton.setText(feedStrings.getSsoAddEmail());
            holder.emailField.setFocusable(true);
            holder.emailField.setFocusableInTouchMode(true);
            holder.emailVerifyButton.setVisibility(View.VISIBLE);
            holder.emailVerifyButton.setTag("Add");
        }
    }

    private void populateProfile(LoginUser profile) {

        // Nothing is filled when the fragment has no view holder.
        if (null != getViewHolder()) {
            ProfileFormViewHolder holder = (ProfileFormViewHolder) getViewHolder();
            // Image URL
            if (!TextUtils.isEmpty(profile.getImageUrl()) && !"null".equalsIgnoreCase(profile.getImageUrl())) {
                // Throughout this method, strings equal to "null" in any case are treated like
                // empty ones.
                holder.userImage.setImageUrl(profile.getImageUrl(), getRequestManager().getImageLoader());
                holder.userImage.setVisibility(View.VISIBLE);
            } else {
                holder.userImage.setVisibility(View.GONE);
            }

            // Name
            if (!TextUtils.isEmpty(profile.getFirstName()) && !"null".equalsIgnoreCase(profile.getFirstName())) {
                // The name is built as first name, a space, then last name: "Ann" and "Lee" give
                // "Ann Lee".
                name = profile.getFirstName();
            }

            if (!TextUtils.isEmpty(profile.getLastName()) && !"null".equalsIgnoreCase(profile.getLastName())) {
                name += " " + profile.getLastName();
            }

            // Email ID & Verified Tag
            if (!TextUtils.isEmpty(profile.getPrimaryEmail()) && !"null".equalsIgnoreCase(profile.getPrimaryEmail())) {
                // A primary email takes precedence over the email map. It is shown with the tick,
                // made read-only, and its verify button is hidden.
                email = profile.getPrimaryEmail();
                holder.emailField.setText(buildVerifiedSpan(email));
                holder.emailField.setFocusable(false);
                holder.emailField.setFocusableInTouchMode(false);
                holder.emailVerifyButton.setVisibility(View.GONE);
            } else {
                bindEmailSection(holder, profile);
            }
            // Gender
            if (!TextUtils.isEmpty(profile.getGender()) && !"null".equalsIgnoreCase(profile.getGender())) {
                // Only "m" or "f", in any case, are recognised; any other value leaves gender and
                // genderIndex as they were.
                if ("m".equalsIgnoreCase(profile.getGender())) {
                    gender = "Male";
                    genderIndex = 0;
                } else if ("f".equalsIgnoreCase(profile.getGender())) {
                    gender = "Female";
                    genderIndex = 1;
                }
            }
            // DOB
            if (!TextUtils.isEmpty(profile.getDob()) && !"null".equalsIgnoreCase(profile.getDob())) {
                // The DOB arrives as yyyy-MM-dd and is stored in display form so that later
                // comparisons with the field text match.
                dob = formatDisplayDate(profile.getDob());
                holder.dobField.setText(dob);
            }

            // Phone Number
            if (profile.getPhoneNumbers() != null && profile.getPhoneNumbers().size() > 0) {
                // A non-empty phone map goes through bindPhoneSection; otherwise the row is
                // editable with an Add tag.
                bindPhoneSection(holder, profile);
            } else {
                holder.phoneVerifyButton.setText(MasterFeedManager.getFeedState(getActivity()).getSsoAddNumber());
                holder.phoneField.setFocusable(true);
                holder.phoneField.setFocusableInTouchMode(true);
                holder.phoneVerifyButton.setVisibility(View.VISIBLE);
                holder.phoneVerifyButton.setTag("Add");
            }
            // The stored values were assigned before these setText calls, so the last watcher
            // comparison finds no change and the save button ends as Skip (tag 0).
            holder.nameField.setText(name);
            holder.genderField.setText(gender);
            holder.dobField.setText(dob);

            // The form replaces the progress bar only after all fields are filled.
            holder.progressBar.setVisibility(View.GONE);
            holder.mainLayout.setVisibility(View.VISIBLE);


        }

    }

    private SpannableString buildVerifiedSpan(String value) {
        String text = value + "  ";
        SpannableString span = new SpannableString(text);
        Drawable tickIcon = getResources().getDrawable(R.drawable.verify_icon);
        // ImageSpan draws the drawable within its bounds, so they are set to the icon's own size
        // first.
        tickIcon.setBounds(0, 0, tickIcon.getIntrinsicWidth(), tickIcon.getIntrinsicHeight());
        span.setSpan(new ImageSpan(tickIcon, ImageSpan.ALIGN_BOTTOM),
                text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Fragment Lifecycle Methods
     */
    @Override
    public void onResume() {
        // Reloading user details on every resume refills the form, including after returning from
        // the verification screen opened by openOtpScreen.
        super.onResume();
        registerCallbacks();
        AnalyticsTracker.trackEvent(getActivity(), "Manage Profile");

    }

    /**
     * Local Methods
     */
    private String formatDisplayDate(String date) {
        // Convert yyyy-MM-dd to dd MMMM yyyy
        // Example:
        // 2000-01-01 -> 01 January 2000
        String[] dateParts = date.split("-");
        // Expects at least three dash-separated parts with a numeric middle one; otherwise
        // indexing or parseInt throws. "1995-11-30" gives month 11, shifted to index 10, so the
        // result is "30 November 1995". Leading zeros in the day are kept.
        String day, month, year;

        year = dateParts[0];
        month = dateParts[1];
        day = dateParts[2];

        return day + " " + getMonthName(Integer.parseInt(month) - 1) + " " + year;
    }

    private int getDatePickerTheme() {
        // ThemeUtils.getNetworkClass returning 1 selects the Dark picker style; any other value
        // gets the Default one.
        if (ThemeUtils.getNetworkClass(getActivity()) == 1) {
            return R.style.datePickerDialogThemeDark;
        } else {
            return R.style.datePickerDialogThemeDefault;
        }
    }

    private void registerCallbacks() {
        // This fragment is the listener, so the result arrives in onUserLoaded, onException or
        // onError above.
        ssoManager.getUserDetail(ManageProfileFragment.this);
    }

    private void checkSmsPermission() {
        // The permission dialog is shown only when the resource flag is set and RECEIVE_SMS is not
        // yet held; in every other case the PIN is requested right away.
        boolean isEnabled = getResources().getBoolean(R.bool.smsReceivePermissionEnabled);
        if (isEnabled && !AppUtils.hasPermission(getContext(), Manifest.permission.RECEIVE_SMS)) {
            PermissionDialogs.showPermissionDialog(getActivity(), 1003, publicationId,
                    new PermissionDialogs.PermissionCallback() {
                        @Override
                        public void onNegative() {
                            // Declining the explanation dialog still sends the PIN.
                            sendPhoneOtp();
                        }

                        @Override
                        public void onPositive() {

                            // Accepting asks the system for the permission; the answer comes back
                            // through onRequestPermissionsResult with smsRequestCode.
                            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS},
                                    smsRequestCode);
                        }
                    });
        } else {
            sendPhoneOtp();
        }
    }

    private void sendPhoneOtp() {
        // Reads the number from the field at call time, since this can run later from a permission
        // callback.
        if(null != getViewHolder()) {

            ProfileFormViewHolder holder = (ProfileFormViewHolder) getViewHolder();
            final String phone = holder.phoneField.getText().toString();

            // An invalid number focuses the field and shows the localized error; no request is
            // made.
            if (!ContentUtils.isValidMobileNumber(phone)) {
                holder.phoneField.requestFocus();
                holder.phoneLayout.setError(MasterFeedManager.getFeedState(getActivity()).getSsoInvalidMobile());
                return;
            }

            AppUtils.hideKeyboard(holder.phoneVerifyButton);
            SpannableString message= TextStyles.createStyledText(getActivity(),getString(R.string.please_wait), sourceCode );

            // Progress stays up until one of the three callbacks dismisses it.
            showOrReplaceProgress(false,message);

            ssoManager.requestSmsPin(phone, new PinCallback() {

                @Override
                public void onSuccess() {
                    // The callbacks are asynchronous, so each checks that the fragment is still
                    // attached before touching the UI.
                    if(null != getActivity()) {
                        dismissDialog();
                        // Verification type 1 marks a phone number; sendEmailOtp passes 2 for an
                        // email.
                        openOtpScreen(phone, 1);
                    }
                }

                @Override
                public void onException(SsoException error) {
                    if(null != getActivity()) {
                        dismissDialog();
                        AppUtils.showErrorMessage(getActivity(), sourceCode,error.getCode());
                    }
                }

                @Override
                public void onError(SsoError errorMessage) {
                    if(null != getActivity()) {
                        dismissDialog();
                        AppUtils.showErrorMessage(getActivity(), sourceCode,errorMessage.code);
                    }
                }
            });
        }
    }

    private void sendEmailOtp(ProfileFormViewHolder holder) {

        // This local shadows the email field, so the stored loaded address is not changed here.
        final String email = holder.emailField.getText().toString();
        if (!ContentUtils.isValidEmail(email)) {
            holder.emailField.requestFocus();
            holder.emailLayout.setError(feedStrings.getSsoInvalidEmail());
            return;
        }
        AppUtils.hideKeyboard(holder.emailVerifyButton);
        SpannableString message= TextStyles.createStyledText(getContext(),getString(R.string.please_wait), sourceCode );

        showOrReplaceProgress(false,message);

        // Same flow as sendPhoneOtp: progress is shown, then dismissed by whichever callback
        // fires.
        ssoManager.requestEmailPin(email, new PinCallback() {
            @Override
            public void onException(SsoException error) {
                if(null != getActivity()) {
                    dismissDialog();
                    AppUtils.showErrorMessage(getActivity(), sourceCode,error.getCode());
                }
            }

            @Override
            public void onError(SsoError errorMessage) {
                if(null != getActivity()) {
                    dismissDialog();
                    AppUtils.showErrorMessage(getActivity(), sourceCode,errorMessage.code);
                }
            }

            @Override
            public void onSuccess() {
                if(null != getActivity()) {
                    dismissDialog();
                    openOtpScreen(email, 2);
                }
            }
        });
    }

    private void openOtpScreen(String recipient, int verificationType) {
        // Builds the arguments from the edition plus recipient and verification type, then starts
        // FragmentContentActivity for the "sso_otp_verification" screen.
        Bundle bundle = BundleBuilder.putEdition(new Bundle(), publicationId);
        bundle.putString("sso_otp_recipient", recipient);
        bundle.putInt("sso_verification_type", verificationType);
        FragmentContentActivity.start(getActivity(), bundle, "sso_otp_verification", 0);
    }



    private void showDatePicker() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        // The picker opens on today's date with this fragment as callback, so the chosen date
        // lands in onDateSet.
        DatePickerDialog datePickerDlg = new DatePickerDialog(getActivity(), getDatePickerTheme(), this, mYear, mMonth, mDay);

        mcurrentDate.setTime(new Date());
        //Setting maximum year which can be selected.
        mcurrentDate.add(Calendar.YEAR, -(minimumAge));
        // The latest allowed date is exactly minimumAge years before now: same day and month, 13
        // years back.
        long maxDate = mcurrentDate.getTime().getTime();

        //Setting minimum year which can be selected.
        mcurrentDate.add(Calendar.YEAR, -99);
        // The calendar already sits 13 years back, so subtracting 99 more puts the earliest
        // allowed date 112 years before today.
        long minDate = mcurrentDate.getTime().getTime();

        datePickerDlg.getDatePicker().setMaxDate(maxDate);
        datePickerDlg.getDatePicker().setMinDate(minDate);
        datePickerDlg.show();
    }

    private int getGenderDialogTheme() {

        // Same theme choice as getDatePickerTheme, applied to the gender dialog.
        if (ThemeUtils.getNetworkClass(getActivity()) == 1) {
            return R.style.sso_gender_dialog_dark;
        }

        return R.style.sso_gender_dialog_default;
    }

    private void showGenderDialog(DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getGenderDialogTheme());

        // The current genderIndex is preselected, so reopening the dialog shows the last choice.
        builder.setTitle(feedStrings.getSsoSelectGenderTitle())
                .setSingleChoiceItems(getActivity().getResources().getStringArray(R.array.gender), genderIndex, onClickListener)

                .show();
    }

    private void onGenderSelected(DialogInterface dialog, int which) {
        // Any non-zero choice is shown as "Female". Setting the text fires the gender watcher,
        // which re-runs the change check.
        genderIndex = which;
        ProfileFormViewHolder holder = (ProfileFormViewHolder) getViewHolder();
        holder.genderField.setText(which == 0 ? "Male" : "Female");
        dialog.dismiss();
    }

    private void saveProfile(ProfileFormViewHolder holder, View view) {
        String name, first, last, gender, dob;
        Object tag = view.getTag();
        // A missing or non-integer tag is treated like Skip and just closes; tag 0 means nothing
        // changed.
        if (!(tag instanceof Integer)) {
            finishActivity();
            return;
        }
        if ((Integer) (tag) == 0) {
            finishActivity();
            return;
        }
        String changedFields = "";
        name = holder.nameField.getText().toString();
        // Gender is rebuilt from genderIndex rather than read from the field: 0 gives "Male", 1
        // "Female", anything else empty.
        gender = genderIndex == 0 ? "Male" : genderIndex == 1 ? "Female" : "";
        dob = holder.dobField.getText().toString();

        if(name.contains(" ")){
            // The name splits at the first space: "Ann Marie Lee" gives first "Ann" and last
            // "Marie Lee".
            first = name.substring(0, name.indexOf(' '));
            last = name.substring(name.indexOf(' ') + 1);
        }else{
            //No space found hence all data is in first name. Last name will be empty
            first = name;
            last = "";
        }
        if(!name.equalsIgnoreCase(this.name)){
            // Changed field names are joined with a leading space after the first: name and DOB
            // give "Name DOB", gender alone gives " Gender".
            changedFields = changedFields + "Name";
        }
        if(!gender.equalsIgnoreCase(this.gender)){
            changedFields = changedFields + " Gender";
        }
        if(!dob.equalsIgnoreCase(this.dob)){
            changedFields = changedFields + " DOB";
        }

        // The part before the first space must pass ContentUtils.hasText; a name starting with a
        // space gives an empty first part, so the name error is shown and nothing is sent.
        if (!ContentUtils.hasText(first)) {
            holder.nameField.requestFocus();
            holder.nameLayout.setError(feedStrings.getSsoInvalidUserName());
            return;
        }

        final String changedData = changedFields;
        // Only the full name is sent, with null for the next two arguments. On success a toast and
        // the list of changed fields are reported and the screen stays open.
        ssoManager.updateUserDetail(name, null, null, new SsoUserListener() {
            @Override
            public void onUserLoaded(LoginUser result) {
                if (null != getActivity()) {
                    AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getSsoDetailsSaved());

                    showAlert("UserStatus", "Save",
                            changedData);

                }

            }

            @Override
            public void onException(SsoException error) {
                if (null != getActivity()) {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, error.getCode());
                }
            }

            @Override
            public void onError(SsoError errorMessage) {
                if (null != getActivity()) {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, errorMessage.code);

                }
            }
        });
    }


}
