/*
 * Models one survey step parsed from JSON: an id, a step number, an optional message, a text-field
 * flag, optional checkbox answers and a required list of buttons. fromJSON is the parsing entry
 * point and fills the object through the setters. Lists describe one checkbox or button per
 * position, so the same index in the parallel lists belongs together. Any parsing failure yields
 * null rather than a partly filled survey.
 */
package com.talbevio.survey;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Survey {
    private String id;
    private int step;
    private boolean hasTextField;
    private String message;
    /**
     * Checkbox lists start empty, so a survey without answersVariant still returns empty lists.
     * The button lists have no initial value and stay null until they are set.
     */
    private ArrayList<String> checkboxesName = new ArrayList<String>();
    private ArrayList<String> checkboxesID = new ArrayList<String>();
    private ArrayList<String> buttonName;
    private ArrayList<Integer> buttonStepSwitch;
    private ArrayList<String> buttonAnswerID;

    /**
     * Required keys are id, step and buttons, and each button needs name and stepSwitch. A missing
     * key or a wrong type throws, is caught below and turns the result into null.
     */
    public static Survey fromJSON(JSONObject jsonObject) {
        Survey survey = null;
        try {
            survey = new Survey();
            survey.setId(jsonObject.getString("id"));
            survey.setStep(jsonObject.getInt("step"));
            // A missing hasTextField defaults to false, and a missing message defaults to an empty
            // string.
            survey.setHasTextField(jsonObject.optBoolean("hasTextField", false));
            survey.setMessage(jsonObject.optString("message", ""));


            JSONArray jsonArrayAnswers = jsonObject.optJSONArray("answersVariant");
            if (jsonArrayAnswers != null) {
                int size = jsonArrayAnswers.length();
                ArrayList<String> checkboxesName = new ArrayList<String>(size);
                ArrayList<String> checkboxesID = new ArrayList<String>(size);
                // Names and ids are added in the same order, so checkboxesName.get(i) pairs with
                // checkboxesID.get(i).
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObjectAnswer = jsonArrayAnswers.getJSONObject(i);
                    checkboxesName.add(jsonObjectAnswer.getString("name"));
                    checkboxesID.add(jsonObjectAnswer.getString("id"));
                }
                survey.setCheckboxesName(checkboxesName);
                survey.setCheckboxesID(checkboxesID);
            }

            JSONArray jsonArrayButtons = jsonObject.getJSONArray("buttons");
            int sizeBtn = jsonArrayButtons.length();
            ArrayList<String> buttonsName = new ArrayList<String>(sizeBtn);
            ArrayList<Integer> buttonsStepSwitch = new ArrayList<Integer>(sizeBtn);
            ArrayList<String> buttonAnswerID = new ArrayList<String>(sizeBtn);
            // Example: [{"name":"Next","stepSwitch":2}] gives buttonName [Next], buttonStepSwitch
            // [2] and buttonAnswerID [null], because answerId is optional.
            for (int i = 0; i < sizeBtn; i++) {
                JSONObject jsonObjectButton = jsonArrayButtons.getJSONObject(i);
                buttonsName.add(jsonObjectButton.getString("name"));
                buttonsStepSwitch.add(jsonObjectButton.getInt("stepSwitch"));
                buttonAnswerID.add(jsonObjectButton.optString("answerId", null));
            }
            survey.setButtonName(buttonsName);
            survey.setButtonStepSwitch(buttonsStepSwitch);
            survey.setButtonAnswerID(buttonAnswerID);


        } catch (Exception ex) {
            ex.printStackTrace();
            // Discards the partly built object, so callers only need a null check.
            survey = null;
        }
        return survey;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isHasTextField() {
        return hasTextField;
    }

    public void setHasTextField(boolean hasTextField) {
        this.hasTextField = hasTextField;
    }

    /**
     * Getters return the stored lists themselves, so any change a caller makes to them alters this
     * survey.
     */
    public ArrayList<String> getCheckboxesName() {
        return checkboxesName;
    }

    public void setCheckboxesName(ArrayList<String> checkboxesName) {
        this.checkboxesName = checkboxesName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getCheckboxesID() {
        return checkboxesID;
    }

    public void setCheckboxesID(ArrayList<String> checkboxesID) {
        this.checkboxesID = checkboxesID;
    }

    public ArrayList<String> getButtonName() {
        return buttonName;
    }

    public void setButtonName(ArrayList<String> buttonName) {
        this.buttonName = buttonName;
    }

    public ArrayList<Integer> getButtonStepSwitch() {
        return buttonStepSwitch;
    }

    public void setButtonStepSwitch(ArrayList<Integer> buttonStepSwitch) {
        this.buttonStepSwitch = buttonStepSwitch;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<String> getButtonAnswerID() {
        return buttonAnswerID;
    }

    public void setButtonAnswerID(ArrayList<String> buttonAnswerID) {
        this.buttonAnswerID = buttonAnswerID;
    }
}
