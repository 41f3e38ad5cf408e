/*
 * Collects a name, email and country for registration, sends them as a mail through whichever app
 * the user picks, and stores them in private shared preferences. The fromList flag, set through
 * setFromList before the view is built, picks the second button's label. It also decides whether
 * that button returns to the app library or to the main screen. Validation problems appear in the
 * one-button dialog built by alert.
 */
package com.selvitix.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvitix.R;
import com.selvitix.medicalpaint.Constants;
import com.selvitix.medicalpaint.FragmentActivity;

public class ProfileFragment extends Fragment {
    /**
     * Common Attributes
     */
    //registration field
    protected String name, email, country;
    /**
     * Read in onCreateView, so setFromList must be called before the view is created to change the
     * label; the skip handler resets it to false.
     */
    private boolean fromList = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile, container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // to pan the keyboard

        final EditText nameET = (EditText) view.findViewById(R.id.nameET);
        final EditText emailET = (EditText) view.findViewById(R.id.emailET);
        final EditText countryET = (EditText) view.findViewById(R.id.countryET);
        LinearLayout forScroll = (LinearLayout) view.findViewById(R.id.forscrolling);
        // Height is the screen height less 200 density-scaled pixels. With SCREEN_H 1920 and
        // DENSITY 3 that is 1920 - 600 = 1320, and the int cast drops any fraction.
        LinearLayout.LayoutParams fieldparams = new LinearLayout.LayoutParams(Constants.SCREEN_W, (int) (Constants.SCREEN_H - (Constants.DENSITY * 200)));
        forScroll.setLayoutParams(fieldparams);
        final TextView plsRegister = (TextView) view.findViewById(R.id.plsRegister);
        final Button save = (Button) view.findViewById(R.id.save);
        final Button skip = (Button) view.findViewById(R.id.skip);


        // Both branches hide the registration prompt; only the label differs, Back when coming
        // from the list and Skip otherwise.
        if (fromList) {
            skip.setText(R.string.back);
          plsRegister.setVisibility(View.GONE);
        } else {
            skip.setText(R.string.skip);
          plsRegister.setVisibility(View.GONE);
        }


        /**
         * Listeners
         */
        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameET.getText().toString();
                email = emailET.getText().toString();
                country = countryET.getText().toString();

                // Any empty field stops the save. The email test only needs an @ somewhere, so
                // "a@b" passes and "ab" shows the invalid-address alert.
                if (name.equals("") || email.equals("") || country.equals("")) {
                    alert("Please fill empty fields!");
                } else if (email.contains("@")) {
                    String[] recipients = new String[]{
                            "registration@company.example"
                    };
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Register");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "Name: " + name + " / Country: " + country + " / Email: " + email + " / Device: Android");
                    // The values are stored right after the chooser starts, whether or not a mail
                    // is finally sent.
                    startActivity(Intent.createChooser(intent, "Send mail through..."));

                    SharedPreferences settings = getActivity().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("name", name);
                    editor.putString("email", email);
                    editor.putString("country", country);
                    editor.putString("device", "Android");
                    // commit writes synchronously under PrefFile before the options view is shown
                    // and the screen changes.
                    editor.commit();

                    ((FragmentActivity) getActivity()).options.setVisibility(View.VISIBLE);
                    ((FragmentActivity) getActivity()).changeFragment(MainFragment.class);

                } else {
                    alert("Not a valid email address!");
                }
            }
        };

        View.OnClickListener skipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared on either path, so a later view from this instance starts in
                // Skip mode.
                if (fromList) {
                    ((FragmentActivity) getActivity()).changeFragment(AppLibraryFragment.class);
                    fromList = false;
                } else {
                    ((FragmentActivity) getActivity()).changeFragment(MainFragment.class);
                    fromList = false;
                }
            }
        };

        skip.setOnClickListener(skipListener);
        save.setOnClickListener(saveListener);

        return view;
    }

    /**
     * The method that alerts with warning dialogue
     * @param text - the message string to print
     */
    public void alert(String text) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warningdialog);
        dialog.setCancelable(true);
        TextView dialogTV = (TextView) dialog.findViewById(R.id.dialogTV);
        dialogTV.setText(text);
        // In the warningdialog layout the single button has the id cancel; here it only dismisses,
        // whatever the message.
        Button ok = (Button) dialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Takes effect on the next onCreateView, not on a view already shown.
     */
    public void setFromList(boolean fromList) {
        this.fromList = fromList;
    }

}
