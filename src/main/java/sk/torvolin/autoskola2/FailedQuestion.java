package sk.torvolin.autoskola2;

/**
 * One wrong answer from a stored test, identified by test number, question index and the answer
 * given.
 */
class FailedQuestion {

    private long testNumber;
    private Question question;
    private int answer;
    private int questionNumber;

    /**
     * Get the failed answer.
     *
     * @return Failed answer
     */
    public int getAnswer() {
        return answer;
    }

    /**
     * Get the question.
     *
     * @return Question.
     */
    public Question getQuestion() {
        return question;
    }

    /**
     * Get the question number.
     *
     * @return Question number
     */
    public int getQuestionNumber() {
        return questionNumber;
    }

    /**
     * Get the test number.
     *
     * @return Test number.
     */
    public long getTestNumber() {
        return testNumber;
    }

    /**
     * Set the answer.
     *
     * @param answer Failed question answer.
     */
    public void setAnswer(int answer) {
        this.answer = answer;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            FailedQuestion fq2 = (FailedQuestion) o;
            if (getTestNumber() == fq2.getTestNumber()) {
                if (getQuestionNumber() == fq2.getQuestionNumber()) {
                    if (getAnswer() == fq2.getAnswer()) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Set the question
     *
     * @param q Question object
     */
    public void setQuestion(Question q) {
        question = q;
    }

    /**
     * Set the question number.
     *
     * @param no Question number.
     */
    public void setQuestionNumber(int no) {
        questionNumber = no;
    }

    /**
     * Set the test number.
     *
     * @param no Test number.
     */
    public void setTestNumber(long no) {
        testNumber = no;
    }

    @Override
    public String toString() {
        return "FailedQuestion{"
                + "testNumber=" + testNumber
                + ", question=" + question
                + ", answer=" + answer
                + ", questionNumber=" + questionNumber + '}';
    }

}
