/*
 * Holds one quiz question with three options and renders it as a marked-up text block with toHtml.
 * Callers set number, the options and answer after construction, and isLast controls the trailing
 * separator.
 */
package com.norvotia.smartenglishidioms.model;

public class QuizQuestion {
    public boolean isLast;
    public String optionA;
    public String optionB;
    public String optionC;
    public String question;
    public String answer;
    public int number;

    public QuizQuestion(int catId, int quizId, String question) {
        this.question = question;
        isLast = false;
    }

    /**
     * answer must be non-null. The output is a bold coloured Question N header, then options_q:
     * and the question, then options:N, then one line per option, then options_end.
     */
    public String toHtml() {
        String header = "<b><font color='#209FFF'>Question " + number + "</font></b>\n\n";
        String html = header + "options_q:" + question + "\n\n";
        html += "options:" + number + "\n";
        StringBuilder stringBuilder;
        // The correct option gets the prefix optx: and the others opt:, compared without regard to
        // case; with answer b or B, A gets opt:, B gets optx: and C gets opt:.
        if (answer.equalsIgnoreCase("a")) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(html);
            stringBuilder.append("optx:");
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(html);
            stringBuilder.append("opt:");
        }

        html = stringBuilder.append(optionA).append("\n").toString();
        if (answer.equalsIgnoreCase("b")) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(html);
            stringBuilder.append("optx:");
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(html);
            stringBuilder.append("opt:");
        }

        html = stringBuilder.append(optionB).append("\n").toString();
        if (answer.equalsIgnoreCase("c")) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(html);
            stringBuilder.append("optx:");
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(html);
            stringBuilder.append("opt:");
        }

        html = stringBuilder.append(optionC).append("\n").toString();
        html += "options_end";
        // Only questions that are not last get a dashed separator after options_end.
        if (!isLast) {
            html += "\n\n------------------------------\n\n";
        }

        return html;
    }
}
