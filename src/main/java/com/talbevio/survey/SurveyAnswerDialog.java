/*
 * Shows one survey as a modal dialog and records the user's answer. The constructor builds the UI
 * from the Survey: a message, an optional text field, one checkbox per option and one button per
 * choice. A button click dismisses the dialog, collects checked options, typed text and the
 * button's answer id into a SurveyAnswer, then stores it in SurveyAnswersPool, caches it and marks
 * the survey as answered. The button's step value then either opens the next survey through
 * showDialog, sends all collected answers, or does nothing.
 */
package com.talbevio.survey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevio.Utils;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;

import java.util.ArrayList;

public class SurveyAnswerDialog extends Dialog {

    /**
     * Kept so that click handlers and createAnswer can read the ids and step tables after the
     * constructor has returned.
     */
    Survey survey;
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    EditText editText;

    public SurveyAnswerDialog(final Context context, Survey _survey) {


        super(context, R.style.survey_dialog);


        this.survey = _survey;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.survey_dialog);

        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getContext().getString(R.string.survey_dialog_header));

        ImageButton backBtn = (ImageButton) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The back key and outside touches cannot close the dialog; only the back button or an
        // answer button can.
        setCancelable(false);

        Rect displayRectangle = new Rect();
        final Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LinearLayout base_layout = (LinearLayout) findViewById(R.id.base_layout);
        // Minimum width is 90% of the visible display frame, for example 1080 px wide gives 972
        // px.
        base_layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

        TextView text = (TextView) findViewById(R.id.surveyDialogTextView);
        text.setText(_survey.getMessage());

        editText = (EditText) findViewById(R.id.surveyDialogText);

        if (!_survey.isHasTextField())
            editText.setVisibility(View.GONE);

        LinearLayout surveyDialogLayoutCheckBox = (LinearLayout) findViewById(R.id.surveyDialogLayoutCheckBox);


        // Checkbox ids and names are read at the same index, so the name list needs at least as
        // many entries as the id list. Each id is stored as the tag and later becomes an answer
        // value.
        for (int i = 0; i < _survey.getCheckboxesID().size(); i++) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.survey_checkbox));
            checkBox.setTag(_survey.getCheckboxesID().get(i));
            checkBox.setText(" " + _survey.getCheckboxesName().get(i));
            checkBox.setTextColor(Color.BLACK);
            checkBox.setTextSize(16);
            checkBox.setSingleLine(true);
            checkBox.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = Utils.getValInDp(context, 3);
            layoutParams.setMargins(0, margin, 0, margin);
            checkBox.setLayoutParams(layoutParams);

            surveyDialogLayoutCheckBox.addView(checkBox);
            checkBoxes.add(checkBox);
        }


        LinearLayout surveyDialogLayoutButton = (LinearLayout) findViewById(R.id.surveyDialogLayoutButton);
        for (int i = 0; i < _survey.getButtonName().size(); i++) {
            Button button = new Button(context);
            button.setBackground(getContext().getResources().getDrawable(R.drawable.survey_button));
            // The tag holds the button's index, which the click handler uses to read the step
            // table and the answer-id table.
            button.setTag(i);
            button.setTextColor(Color.WHITE);
            button.setTextSize(16);
            button.setText(_survey.getButtonName().get(i));
            // The button is added before getLayoutParams is read, because addView gives it the
            // LinearLayout params that the cast and setMargins depend on.
            surveyDialogLayoutButton.addView(button);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            int margin = Utils.getValInDp(getContext(), 10);
            layoutParams.setMargins(margin, 0, margin, 0);
            button.setLayoutParams(layoutParams);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    int switchStep = survey.getButtonStepSwitch().get(index);

                    String answerID = survey.getButtonAnswerID().get(index);
                    // Dismissing comes before building the answer, so a follow-up dialog opens
                    // after this one closes; the views can still be read once it is dismissed.
                    dismiss();
                    SurveyAnswer surveyAnswer = createAnswer(answerID);
                    SurveyAnswersPool.getInstance().addSurveyAnswer(surveyAnswer);
                    SurveyAnswersPool.getInstance().cacheAnswers(context);
                    SurveyStatus.setSurveyStatus(context, SurveyStatus.Status.ANSWERED);
                    // A negative step ends the flow without sending. A step below the survey count
                    // opens that survey. Any larger step sends every answer, so with 3 surveys a
                    // step of 3 sends.
                    if (switchStep >= 0) {
                        if (switchStep < SurveysPool.getInstance().getSurveyCount()) {
                            showDialog(context, switchStep);
                        } else {
                            SurveyAnswersPool.getInstance().send(context);
                        }
                    }
                }
            });
        }
    }

    /**
     * Out-of-range steps are ignored without any message.
     */
    public static void showDialog(Context context, int step) {
        Log.d("SurveyDialog", "showDialog survey step = " + step + " count = " + SurveysPool.getInstance().getSurveyCount());
        if (step >= 0 && step < SurveysPool.getInstance().getSurveyCount()) {
            showDialog(context, SurveysPool.getInstance().getSurvey(step));
        }
    }

    public static void showDialog(Context context, Survey survey) {
        Log.d("SurveyDialog", "showDialog survey id = " + survey.getId());

        // Nothing is shown unless surveys are turned on in resources.
        if (context.getResources().getBoolean(R.bool.use_survey)) {

            // with A/B testing the survey is shown only while no A/B option above 0 is stored
            if (context.getResources().getBoolean(R.bool.support_a_b_testing) && Settings.getSharedPrefs(context).getInt("SETTING_A_B_OPTION", -1) >= 1) {
                return;
            }
            SurveyAnswerDialog surveyAnswerDialog = new SurveyAnswerDialog(context, survey);
            // The dialog is built in every case, but shown only while a Launcher instance exists.
            if (Launcher.getInstance() != null)
                surveyAnswerDialog.show();
        }
    }

    /**
     * Answers list the checked checkbox tags in order, then the button's answer id if it is not
     * null; for example, boxes a and b with only b checked and id x give [b, x]. The message is
     * whatever the text field holds, even when it is hidden.
     */
    private SurveyAnswer createAnswer(String answerID) {
        SurveyAnswer surveyAnswer = new SurveyAnswer();
        surveyAnswer.surveyID = survey.getId();
        surveyAnswer.message = editText.getText().toString();

        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked())
                surveyAnswer.answers.add((String) checkBoxes.get(i).getTag());
        }

        if (answerID != null)
            surveyAnswer.answers.add(answerID);

        return surveyAnswer;
    }
}
