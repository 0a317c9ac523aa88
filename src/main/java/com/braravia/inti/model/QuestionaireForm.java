package com.braravia.inti.model;

/**
 * The created questionnaire: the link of its first question and how many questions it has.
 * CreateNewQuestionaireFormRequest fills it by hand from the reply.
 */
public class QuestionaireForm {

    private String url;
    /**
     * Kept as text, because the screens pass it on as a String extra.
     */
    private String totalQuestionNo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTotalQuestionNo() {
        return totalQuestionNo;
    }

    public void setTotalQuestionNo(String totalQuestionNo) {
        this.totalQuestionNo = totalQuestionNo;
    }
}
