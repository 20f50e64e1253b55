package lorrelin.proto.com.activity.hr;

/**
 * The résumé opened from the database search results. Its caller passes neither
 * isResumeOfCandidate nor SHOW_CANDIDATE_RIGHT_BAR, so the hub shows the résumé without actions.
 */
public class ResumeLookActivity extends CandidatesResumeLookActivity {
}
