/*
 * Wraps one InterviewDetail; the annotation maps it to the JSON key interview_detail under Gson.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.InterviewDetail;

import com.google.gson.annotations.SerializedName;

public class InterviewDetailVO extends BaseModel{
    @SerializedName("interview_detail")
    public InterviewDetail interviewDetail;
}
