package au.com.jalletia.capture.Interfaces;

import au.com.jalletia.capture.Models.QualifyingQuestion;

/**
 * Provide modals to obtain value from input fields, and get and set their titles
 */
public interface FeedbackItemInterface {
    QualifyingQuestion getQuestion();
    String getValue();
    void setTitle(String title);
    void setAnswer(String answer);
    void clear();
}
