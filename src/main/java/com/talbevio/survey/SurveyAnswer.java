/*
 * Holds a reply to a survey: the survey id, a message and the chosen answer strings.
 */
package com.talbevio.survey;

import java.util.ArrayList;

public class SurveyAnswer {
    String surveyID;
    String message;
    ArrayList<String> answers = new ArrayList<String>();
}
