/*
 * Builds the feedback screen, a text box and a send button. On a press, the typed text goes into
 * an ACTION_SEND mail intent with a fixed recipient and subject, and the intent is offered through
 * the system chooser. The hosting FragmentActivity is then told to show MainFragment, so the main
 * screen is in place once the mail app is done.
 */
package com.selvitix.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selvitix.R;
import com.selvitix.medicalpaint.FragmentActivity;

/**
 * Feedback screen. The typed text is offered through an email chooser, the way ProfileFragment
 * sends the registration, and the main screen is shown.
 */
public class FeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, as onCreateView must; the
        // fragment manager attaches it.
        View view = inflater.inflate(R.layout.feedback, container, false);

        // Declared final because the click listener reads it; the text is read when the button is
        // pressed, not when the view is built.
        final EditText feedbackET = (EditText) view.findViewById(R.id.feedbackET);
        Button feedbackBtn = (Button) view.findViewById(R.id.feedbackBtn);

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXTRA_EMAIL takes an array of addresses, so even a single recipient goes in an
                // array.
                String[] recipients = new String[]{
                        "feedback@company.example"
                };
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                // An empty box still sends, with an empty body; nothing here checks the text.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, feedbackET.getText().toString());
                // The chooser wraps the mail intent, so a caller reads it back from the chooser's
                // EXTRA_INTENT. The fragment switch that follows needs getActivity() to be a
                // FragmentActivity, or the cast throws.
                startActivity(Intent.createChooser(intent, "Send mail through..."));

                ((FragmentActivity) getActivity()).changeFragment(MainFragment.class);
            }
        });

        return view;
    }
}
