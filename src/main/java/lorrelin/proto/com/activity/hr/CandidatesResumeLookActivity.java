package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.WelcomeActivity;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.model.BasicProfile;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Education;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.model.InternExperience;
import lorrelin.proto.com.model.Language;
import lorrelin.proto.com.model.PersonalProfile;
import lorrelin.proto.com.model.Resume;
import lorrelin.proto.com.model.Talent;
import lorrelin.proto.com.model.WorkExperience;
import lorrelin.proto.com.model.eventType.RefreshCandidatesResumeLook;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.ChangeStatusView;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.GroupListDialogView;
import lorrelin.proto.com.view.InterviewDialogView;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * HR view of one candidate's résumé (getResume). With "isResumeOfCandidate" it offers the actions
 * the extras allow: groups, status, notes, interview, contact, invite, copy and, in the right bar,
 * share. The candidate's groups go back to the caller as the RESULT_OK extra "groups" once the
 * group dialog has closed. The résumé is fetched again on every RefreshCandidatesResumeLook event,
 * which the action screens and dialogs post after a change.
 */
public class CandidatesResumeLookActivity extends BaseActivity {

	private int candidateId;
	private int companyId;
	/** -1 when the résumé is not opened for a job. */
	private int jobId;
	private boolean isFromTalent;
	private Resume resume;
	private CircleProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.candidates_resume_look_view);
		candidateId = intExtra("id");
		companyId = intExtra("company_id");
		jobId = intExtra("job_id");
		isFromTalent = getIntent().getBooleanExtra("IS_FROM_TALENT", false);
		// The lists pass the row's Talent, so its name shows before the résumé arrives.
		Talent talent = (Talent) getIntent().getSerializableExtra("KEY_TALENT");
		if (talent == null) {
			talent = (Talent) getIntent().getSerializableExtra("TALENT_TALENT");
		}
		if (talent != null) {
			((TextView) findViewById(R.id.titleTv)).setText(talent.legal_name);
		}
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initActions();
		EventBus.getDefault().register(this);
		cp = new CircleProgress(context);
		cp.show();
		getResumeData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Opened from a link (isWakeUp), this screen is the only one in the task, so leaving it goes
	 * to the HR main screen.
	 */
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra(WelcomeActivity.IS_WAKE_UP, false)) {
			startActivity(new Intent(context, HRMainActivity.class));
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Subscribe
	public void onRefreshCandidatesResumeLook(RefreshCandidatesResumeLook event) {
		getResumeData();
	}

	/**
	 * The scanned-album path of QrCodeCaptureActivity puts the ids as strings, the other callers
	 * as ints. A missing id reads as -1.
	 */
	private int intExtra(String key) {
		Object value = getIntent().getExtras().get(key);
		return value == null ? -1 : Integer.parseInt(value.toString());
	}

	private void getResumeData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("candidate_id", String.valueOf(candidateId));
		params.put("company_id", String.valueOf(companyId));
		if (jobId > 0) {
			params.put("job_id", String.valueOf(jobId));
		}
		LorrelinConnectionMananger.getResume(params, new GsonHttpResponseHandler<Resume>(Resume.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<Resume> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				resume = response.data;
				showResume();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<Resume> response) {
				super.onFailure(statusCode, headers, throwable, response);
				cp.dismiss();
				globalErrorHandler(response);
			}
		});
	}

	private void showResume() {
		((TextView) findViewById(R.id.titleTv)).setText(resume.legal_name);
		((TextView) findViewById(R.id.name_tv)).setText(resume.legal_name);
		List<City> cities = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
		((TextView) findViewById(R.id.info)).setText(LorrelinUtils.getGenderType(context, resume.gender) + " | " + resume.age
				+ " | " + (StrUtils.isEmpty(resume.world_city) ? "" : LorrelinUtils.queryMetaNameOfId(context, cities, Integer.parseInt(resume.world_city))));
		((TextView) findViewById(R.id.status_tv)).setText(resume.status_display_name);
		showGroups(resume.groups);
		if (!StrUtils.isEmpty(resume.photo)) {
			ImageLoader.getInstance().displayImage(LorrelinHttpClient.IMAGE_URL + resume.photo, (ImageView) findViewById(R.id.photo_img));
		}
		((TextView) findViewById(R.id.content_tv)).setText(Html.fromHtml(resumeHtml()));

		if (!getIntent().getBooleanExtra("isResumeOfCandidate", false)) {
			return;
		}
		findViewById(R.id.resume_actions).setVisibility(View.VISIBLE);
		// Job actions need the job the résumé was opened for. The talent pool and the database
		// search have none: they group by company (talent pool only) and invite to jobs instead.
		boolean forJob = jobId > 0;
		findViewById(R.id.resume_group_btn).setVisibility(forJob || isFromTalent ? View.VISIBLE : View.GONE);
		findViewById(R.id.resume_status_btn).setVisibility(forJob ? View.VISIBLE : View.GONE);
		findViewById(R.id.resume_interview_btn).setVisibility(forJob && resume.has_rate_candidate_premium ? View.VISIBLE : View.GONE);
		findViewById(R.id.resume_copy_btn).setVisibility(forJob && resume.has_copy_candidate_premium ? View.VISIBLE : View.GONE);
		findViewById(R.id.resume_invite_btn).setVisibility(forJob ? View.GONE : View.VISIBLE);
		findViewById(R.id.right_bar).setVisibility(getIntent().getBooleanExtra("SHOW_CANDIDATE_RIGHT_BAR", false)
				&& resume.has_share_candidate_premium ? View.VISIBLE : View.GONE);
	}

	private void showGroups(List<Group> groups) {
		StringBuilder names = new StringBuilder();
		if (groups != null) {
			for (Group group : groups) {
				names.append(names.length() > 0 ? ", " : "").append(group.name);
			}
		}
		((TextView) findViewById(R.id.groups_tv)).setText(names.toString());
	}

	/**
	 * Builds the résumé body. With "experience_required" the work history comes before the
	 * education, otherwise after it. With privacy "D" the email and mobile stay hidden.
	 */
	private String resumeHtml() {
		StringBuilder html = new StringBuilder();
		BasicProfile basic = resume.basic_profile;
		if (basic != null) {
			String contact = "D".equals(getIntent().getStringExtra("pricacy")) ? ""
					: basic.email_address + "<br>" + basic.mobile + "<br>";
			section(html, R.string.BASIC_PROFILE, contact + basic.birthday);
		}
		PersonalProfile personal = resume.personal_profile;
		if (personal != null) {
			int salaryIndex = LorrelinUtils.getSalaryIndex(context, personal.expected_salary);
			String salary = salaryIndex > -1 ? LorrelinUtils.getSalaryList(context)[salaryIndex] : "";
			section(html, R.string.PERSONAL_PROFILE, getString(R.string.EXPECTED_SALARY) + ": " + salary + "<br>"
					+ personal.current_address + "<br>" + personal.personal_statement);
		}

		StringBuilder education = new StringBuilder();
		List schools = (List) LorrelinApplication.getObject("KEY_META_SCHOOL");
		List majors = (List) LorrelinApplication.getObject("KEY_META_MAJOR");
		if (resume.education != null) {
			for (Education item : resume.education) {
				education.append(item.start_date).append(" - ").append(item.end_date).append(" ")
						.append(LorrelinUtils.queryMetaTextOfId(context, schools, item.school_tag)).append(" ")
						.append(LorrelinUtils.queryMetaTextOfId(context, majors, item.major_tag)).append(" ")
						.append(label(LorrelinUtils.educationTypes(context), LorrelinUtils.getEducationType(context, item.degree_level)))
						.append("<br>");
			}
		}
		StringBuilder work = new StringBuilder();
		if (resume.work_experience != null) {
			for (WorkExperience item : resume.work_experience) {
				experience(work, item.start_date, item.end_date, item.company_name, item.job_title, item.summary);
			}
		}
		StringBuilder intern = new StringBuilder();
		if (resume.intern_experience != null) {
			for (InternExperience item : resume.intern_experience) {
				experience(intern, item.start_date, item.end_date, item.company_name, item.job_title, item.summary);
			}
		}
		if (getIntent().getBooleanExtra("experience_required", false)) {
			section(html, R.string.WORKEXPERIENCE, work.toString());
			section(html, R.string.INTERNEXPERIENCE, intern.toString());
			section(html, R.string.EDUCATION, education.toString());
		} else {
			section(html, R.string.EDUCATION, education.toString());
			section(html, R.string.INTERNEXPERIENCE, intern.toString());
			section(html, R.string.WORKEXPERIENCE, work.toString());
		}

		StringBuilder languages = new StringBuilder();
		if (resume.language != null) {
			for (Language item : resume.language) {
				languages.append(label(LorrelinUtils.langsTypes(context), LorrelinUtils.getLangsType(context, item.language)))
						.append(" ").append(label(LorrelinUtils.langAbilityTypes(context),
								LorrelinUtils.getLangAbilityType(context, String.valueOf(item.level)))).append("<br>");
			}
		}
		section(html, R.string.LANGUANGES, languages.toString());
		if (resume.additional != null) {
			section(html, R.string.ADDITIONAL, getString(R.string.AWARDS) + ": " + resume.additional.awards + "<br>"
					+ getString(R.string.HOBBIES) + ": " + resume.additional.hobbies);
		}
		return html.toString();
	}

	/** The name at a key's index among the keys, as the résumé lists show it; "" for an unknown key. */
	private static String label(String[] names, int index) {
		return index > -1 ? names[index] : "";
	}

	/**
	 * One work or internship entry: dates, company and title on one line, the summary below.
	 */
	private void experience(StringBuilder html, String start, String end, String company, String title, String summary) {
		html.append(start).append(" - ").append(end).append(" ").append(company)
				.append(" ").append(title).append("<br>").append(summary).append("<br>");
	}

	private void section(StringBuilder html, int title, String matter) {
		html.append(LorrelinUtils.combinationHtmlTextTitle(context, title))
				.append(LorrelinUtils.combinationHtmlTextMatter(matter))
				.append(LorrelinUtils.addHtmlSplitLine());
	}

	private void initActions() {
		findViewById(R.id.resume_group_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Talent-pool groups belong to the company (job -1), the others to the job.
				GroupListDialogView dialog = new GroupListDialogView(context, companyId, candidateId,
						isFromTalent ? -1 : jobId, resume.groups);
				dialog.dismissHandler(groupsHandler);
				dialog.show();
			}
		});
		findViewById(R.id.resume_status_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "index" is the caller's list row; the status dialog updates that row itself.
				new ChangeStatusView(context, getIntent().getIntExtra("index", -1), jobId, candidateId,
						resume.status, "", null).show();
			}
		});
		findViewById(R.id.resume_notes_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ListDialogView(context, resume.applied_jobs, candidateId, resume.legal_name).show();
			}
		});
		findViewById(R.id.resume_interview_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InterviewDialogView(context, candidateId, jobId).show();
			}
		});
		findViewById(R.id.resume_contact_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(ContactCandidateActivity.class);
			}
		});
		findViewById(R.id.resume_invite_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(JobsInviteActivity.class);
			}
		});
		findViewById(R.id.resume_copy_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(CopyCandidateActivity.class);
			}
		});
		findViewById(R.id.right_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(ShareCandidateActivity.class);
			}
		});
	}

	/**
	 * Starts an action screen with the extras each of them reads: contact and invite use
	 * candidate_ids, name and KEY_FROM; copy and share use candidate_id and job_id.
	 */
	private void open(Class<?> screen) {
		Intent intent = new Intent(context, screen);
		intent.putExtra("candidate_ids", String.valueOf(candidateId));
		intent.putExtra("candidate_id", String.valueOf(candidateId));
		intent.putExtra("job_id", jobId);
		intent.putExtra("name", resume.legal_name);
		intent.putExtra("KEY_FROM", getIntent().getStringExtra("KEY_FROM"));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@SuppressLint("HandlerLeak")
	private Handler groupsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The dialog hands over its live list of the candidate's groups when it closes.
			List<Group> groups = (List<Group>) msg.obj;
			resume.groups = groups;
			showGroups(groups);
			Intent intent = new Intent();
			intent.putExtra("groups", (Serializable) groups);
			setResult(RESULT_OK, intent);
		}
	};
}
