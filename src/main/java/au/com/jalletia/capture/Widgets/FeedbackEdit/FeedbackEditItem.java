/*
 * Wraps a QualifyingQuestion for editing, exposing its id, type and options and keeping an
 * editable title that starts as the question text.
 */
package au.com.jalletia.capture.Widgets.FeedbackEdit;

import au.com.jalletia.capture.Models.QualifyingQuestion;
import au.com.jalletia.capture.Models.QualifyingQuestionOption;

import java.util.ArrayList;

public class FeedbackEditItem {
    QualifyingQuestion question;
    String editTitle;

    public FeedbackEditItem(QualifyingQuestion question) {
        this.editTitle = question.questionText;
        this.question = question;
    }

    public String getEditTitle() { return this.editTitle; }
    public int getQuestionId() { return question.questionId; }
    public int getQuestionType() { return question.questionType; }
    public QualifyingQuestion getQuestion() { return this.question; }
    public ArrayList<QualifyingQuestionOption> getOptions() { return question.options; }
    /**
     * Writes both the local title and the wrapped question's text, so any other holder of the same
     * question object sees the new title.
     */
    public void setEditTitle(String editTitle) { this.editTitle = editTitle; question.questionText = editTitle; }
}
