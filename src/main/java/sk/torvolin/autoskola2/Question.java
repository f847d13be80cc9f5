package sk.torvolin.autoskola2;

import java.io.Serializable;

/**
 * One test question: its text, three answers, the number of the correct one (1–3) and an optional
 * image name.
 */
public class Question implements Serializable {

    private String text;
    private String answer1;
    private String answer2;
    private String answer3;
    private int correctAnswer;
    private String image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswer1() {
        return answer1;
    }

    public void setFirstAnswer(String answer) {
        answer1 = answer;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setSecondAnswer(String answer) {
        answer2 = answer;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setThirdAnswer(String answer) {
        answer3 = answer;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
