/*
 * Holds one page of Interview records with pageCount, pageIndex, count, keyword and status; the
 * list maps to the JSON key interview_records.
 */
package lorrelin.proto.com.model.VO;

import lorrelin.proto.com.model.BaseModel;
import lorrelin.proto.com.model.Interview;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterviewVO extends BaseModel{
    public int pageCount;
    public String keyword;
    public String status;
    public int pageIndex;
    public int count;
    @SerializedName("interview_records")
    public List<Interview> interviewRecords;
}
