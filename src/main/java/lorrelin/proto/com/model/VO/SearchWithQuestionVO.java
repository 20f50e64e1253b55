/*
 * Holds candidate search filters, including survey ids and job questions, and can copy part of
 * itself into a new instance.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.JobQuestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchWithQuestionVO implements Serializable {
	public String keyword;
	/**
	 * These start at -1 rather than 0, and copy leaves them at -1 in the new instance.
	 */
	public int experience_min = -1;
	public int experience_max = -1;
	public int jobId;
	public int job_id = -1;
	public int job_index = -1;//not for vo,
	public String education_levels;
	public ArrayList<Integer> surveyIds;
	public List<JobQuestion> questions;
	public String current_location;
	public String start;
	public String end;
	public String referrers;


	/**
	 * Creates the list on first use, so it never returns null; a list set to null is replaced on
	 * the next call.
	 */
	public ArrayList<Integer> getSurveyIds(){
		if (surveyIds == null){
			surveyIds =  new ArrayList<>();
		}
		return surveyIds;
	}

	/**
	 * Copies only keyword, surveyIds, jobId and questions; every other field keeps its default, so
	 * experience_min is -1 and start is null in the copy.
	 */
	public SearchWithQuestionVO copy(){
		SearchWithQuestionVO searchWithQuestionVO = new SearchWithQuestionVO();
		searchWithQuestionVO.keyword = this.keyword;
		// clone gives a new list holding the same Integer values, so adding ids to the copy leaves
		// this one alone; calling getSurveyIds also creates an empty list here if it was null.
		searchWithQuestionVO.surveyIds = (ArrayList<Integer>) this.getSurveyIds().clone();
		searchWithQuestionVO.jobId = this.jobId;
		// questions is shared, not copied, so both instances see changes to that list.
		searchWithQuestionVO.questions = this.questions;
		return searchWithQuestionVO;
	}

}
