/*
 * Collects a star rating, a comment, and a name and email, and posts them as an app feedback
 * record. onCreateView sets up the header, the submit button and the success layout, whose click
 * goes back. submit validates the rating and comment length, disables the inputs while the request
 * runs, then either swaps the form for the success layout or re-enables everything and shows a
 * toast.
 */
package au.com.jalletia.capture.Controllers;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.GenericJsonAsync;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.MessageDisplayLayout;
import au.com.jalletia.capture.Widgets.StarRatingBar;

import com.bluelinelabs.conductor.Controller;

import org.json.JSONObject;

public class FeedbackController extends Controller {

    StarRatingBar feedbackStarRating;

    EditText comments;
    EditText name;
    EditText email;

    ScrollView scrollView;
    MessageDisplayLayout messageDisplayLayout;

    Button submitButton;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {

        View view = inflater.inflate(R.layout.feedback_controller, container, false);

        HeaderBar headerBar = view.findViewById(R.id.feedback_headerbar);
        headerBar.setHeaderTitle("App Feedback");
        headerBar.setPrimaryButtonImage(R.drawable.icon_back_big);

        feedbackStarRating = view.findViewById(R.id.feedback_rating);
        // Index 0 means no rating; submit rejects it.
        feedbackStarRating.setSelectedIndex(0);
        scrollView = view.findViewById(R.id.message_scroll_view);
        name = view.findViewById(R.id.feedback_name);
        email = view.findViewById(R.id.feedback_email);
        comments = view.findViewById(R.id.feedback_comments);
        submitButton = view.findViewById(R.id.feedback_button);

        messageDisplayLayout = view.findViewById(R.id.feedback_message_display_layout);
        messageDisplayLayout.setTitle("Feedback Sent!");
        messageDisplayLayout.setButtonText("Return to Manage");
        messageDisplayLayout.setMessage("Thank you very much for taking the time to submit your feedback!");
        // Tapping the success layout pops back through the activity's back handling.
        messageDisplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).onBackPressed();
            }
        });

        submitButton.setBackgroundColor(EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        return view;
    }

    private void submit(){

        boolean readyToSubmit = true;

        // Accepted ratings are 1 to 5 inclusive.
        if (feedbackStarRating.getSelectedIndex() <= 0 || feedbackStarRating.getSelectedIndex() > 5){
            EntegyAnimations.shakeAndWiggle(feedbackStarRating, 0);
            readyToSubmit = false;
        }

        // Comments must be 5 to 1000 characters; "good" (4) is rejected. Both checks run before
        // returning, so the rating and the comment can be flagged together.
        if (comments.getText().toString().length() < 5 || comments.getText().toString().length() > 1000){
            EntegyAnimations.shakeAndWiggle(comments, 0);
            readyToSubmit = false;
        }

        // Nothing is sent and no input is disabled when either check fails.
        if (!readyToSubmit) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // feedbackType is sent as the string "1"; rating is sent as an integer. Name and email
            // go out unchecked and may be empty.
            jsonObject.put("feedbackType", "1");
            jsonObject.put("contactName", name.getText().toString());
            jsonObject.put("contactEmail", email.getText().toString());
            jsonObject.put("rating", feedbackStarRating.getSelectedIndex());
            jsonObject.put("message", comments.getText().toString());

            // Inputs are frozen while the request is pending; badResult re-enables them along with
            // the button.
            feedbackStarRating.setEnabled(false);
            comments.setEnabled(false);
            name.setEnabled(false);
            email.setEnabled(false);

            EntegyAnimations.animateButtonEnability(submitButton, false);

            new GenericJsonAsync(getActivity(), Api.addConsumerFeedback()){

                @Override
                public void processResult(JSONObject payload) {

                    // Any result reaching processResult counts as success; the payload is not
                    // read.
                    scrollView.setVisibility(View.GONE);
                    messageDisplayLayout.setVisibility(View.VISIBLE);


                }

                @Override
                public void badResult() {

                    Toast.makeText(getActivity(), "There was an error submitting your feedback", Toast.LENGTH_LONG).show();

                    feedbackStarRating.setEnabled(true);
                    comments.setEnabled(true);
                    name.setEnabled(true);
                    email.setEnabled(true);

                    EntegyAnimations.animateButtonEnability(submitButton, true);

                }

            }.execute(jsonObject);

        } catch (Exception e){

        }


    }

}
