/*
 * Describes one interview question: its title, order, its Rate list, and average rate as text.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.Rate;

public class InterviewQuestionVo {
	public String title;
	public int order;
	public java.util.ArrayList<Rate> rates;
	public String question_avg_rate;
}
