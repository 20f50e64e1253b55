/*
 * Runs a bottom dialog that lets the user add a candidate to a group, remove them from one or move
 * them between groups, for a company's groups or, when job_id is above -1, a job's groups.
 * Construction shows a spinner and loads the groups; the load sets each group's is_have by
 * matching ids against cGraoups, the candidate's memberships, and then checkGroupsStatus sets the
 * Move and Remove buttons and posts a RefreshCandidatesResumeLook event. Tapping a row sends an
 * add or remove request. Each success handler re-shows the dialog if it is hidden, tracks an
 * event, updates the lists locally and reloads. On dismiss, cGraoups goes to an optional Handler.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.Adapter.GroupDialogListAdapter;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.model.eventType.RefreshCandidatesResumeLook;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class GroupListDialogView extends Dialog {
    /**
     * Holds the most recently constructed or attached instance; each construction overwrites it,
     * and it is cleared when that instance's window is detached.
     */
    public static GroupListDialogView groupListView;
    private Context _context;
    private View mMove;
    private View mRemove;
    private View mAdd;
    private Handler disHandler;
    /**
     * Groups from the last successful load, also handed to the adapter; null until that first load
     * succeeds.
     */
    protected List<Group> groupArray;
    private SwipeListView listView;
    private GroupDialogListAdapter groupAdapter;
    private GroupRemoveDialogView removeDialog;
    private static final int DISMISS_WHAT = 1;
    /**
     * group_id and group_name record the row last tapped, and the add and create success handlers
     * read them back to build a local Group.
     */
    private int group_id;
    private String group_name;
    /**
     * Id sent in the latest remove request; removeGroupHandler uses it to drop the matching entry
     * from cGraoups.
     */
    private int removeGroupId;
    private CircleProgress cp;

    private int company_id;
    private int job_id;
    /**
     * Groups the candidate belongs to. Construction replaces a null argument with an empty list.
     */
    public List<Group> cGraoups;
    private int candidate_id;
    private CommonDialogView dialogView;

    public GroupListDialogView(Context context, int company_id,
                               int candidate_id, List<Group> cGraoups) {
        // A job_id of -1 means no job, so getGroupList loads company groups and a new group is
        // created without job_id.
        this(context, company_id, candidate_id, -1, cGraoups);
    }

    public GroupListDialogView(Context context, int company_id,
                               int candidate_id, int job_id, List<Group> cGraoups) {
        super(context, R.style.commonDialog);
        setContentView(R.layout.groups_dialog_view);
        // Registers this as the current instance in the static field.
        groupListView = this;
        _context = context;
        this.cGraoups = cGraoups;
        this.company_id = company_id;
        this.job_id = job_id;
        this.candidate_id = candidate_id;
        if (this.cGraoups == null) {
            this.cGraoups = new ArrayList<Group>();
        }
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialog_style);

        listView = (SwipeListView) findViewById(R.id.listview);
        groupAdapter = new GroupDialogListAdapter(_context, true);
        groupAdapter.setOnDeleteGroup(new GroupDialogListAdapter.OnDeleteGroup() {
            @Override
            public void OnDeleteGroupListener(Group group) {
                // Removing the group from both lists by object keeps memberships and displayed
                // groups in step before the buttons are recomputed.
                cGraoups.remove(group);
                groupArray.remove(group);
                checkGroupsStatus();
            }
        });
        listView.setAdapter(groupAdapter);
        listView.setSwipeListViewListener(new clickSwipeListViewListener());
        listView.setSelected(false);

        mAdd = findViewById(R.id.add);
        mRemove = findViewById(R.id.remove);
        mMove = findViewById(R.id.move);

        mAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogView = new CommonDialogView(_context, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {//add group
                        // a group name is required
                        if (StrUtils.isEmpty(dialogView.getContent().toString().trim())) {
                            Toast.makeText(_context, R.string.REQUIRE_GROUP_NAME, 1).show();
                            return;
                        }
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("company_id", GroupListDialogView.this.company_id
                                + "");
                        if (GroupListDialogView.this.job_id > -1) {
                            params.put("job_id", GroupListDialogView.this.job_id + "");
                        }

                        params.put("name", dialogView.getContent());
                        // The spinner is dismissed by the failure path of createGroupHandler or by
                        // the list reload its success path starts.
                        cp.show();
                        LorrelinConnectionMananger.createGroup(params,
                                createGroupHandler);
                        dialogView.dismiss();
                    }
                });
                dialogView.show();
            }
        });

        mMove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// move group
                // Walks backward so that removing index n never shifts entries not yet checked. It
                // drops memberships that contains, and so Group's equals, no longer finds in the
                // loaded list.
                for (int n = cGraoups.size() - 1; n >= 0; n--) {
                    if (!groupArray.contains(cGraoups.get(n))) {
                        cGraoups.remove(n);
                    }
                }

                // groups the candidate is not in yet
                List<Group> dGroups = new ArrayList<Group>();
                // A loaded group is added only when the inner loop reaches the last membership
                // without an id match. Example: loaded ids 1, 2, 3 and memberships {2} give
                // dGroups 1 and 3. With no memberships the inner loop never runs and dGroups stays
                // empty.
                for (int i = 0; i < groupArray.size(); i++) {
                    int m = groupArray.get(i).id;
                    for (int k = 0; k < cGraoups.size(); k++) {
                        if (m == cGraoups.get(k).id) {
                            break;
                        } else if (k == cGraoups.size() - 1) {
                            dGroups.add(groupArray.get(i));
                        }
                    }
                }

                GroupMoveDialogView moveDialog = new GroupMoveDialogView(
                        _context, job_id <= 0,
                        cGraoups, dGroups, candidate_id);
                moveDialog.show();
                // hide keeps this instance alive and does not go through the overridden dismiss,
                // so no Handler message is sent and the success handlers can show it again.
                GroupListDialogView.this.hide();

            }
        });

        mRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// remove group
                for (int n = cGraoups.size() - 1; n >= 0; n--) {
                    if (!groupArray.contains(cGraoups.get(n))) {
                        cGraoups.remove(n);
                    }
                }

                removeDialog = new GroupRemoveDialogView(_context, cGraoups, candidate_id, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {//remove group
                        // An index below zero returns without sending any request.
                        if (removeDialog.index < 0) {
                            return;
                        }

                        cp.show();
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The index addresses cGraoups, the list given to the remove dialog, so
                        // the id is read from there.
                        removeGroupId = cGraoups.get(removeDialog.index).id;
                        // group_id
                        params.put("group_id", removeGroupId + "");
                        // candidate_id
                        params.put("candidate_id", candidate_id + "");
                        LorrelinConnectionMananger
                                .deleteCandidateFromGroup(params,
                                        removeGroupHandler);
                    }
                });
                removeDialog.show();
                GroupListDialogView.this.hide();
            }
        });

        // cp is created after the listeners that use it are set up, and it is showing when the
        // first load starts.
        cp = new CircleProgress(context);
        cp.show();
        getGroupList();
        reloadSwipeList();
    }

    /**
     * Builds a handler for a List<Group> response and requests the job's groups when job_id is
     * above -1 (0 counts) or the company's otherwise. On success it replaces groupArray, marks
     * memberships, updates the buttons and refreshes the adapter. On failure it only stops the
     * spinner and reports the error.
     */
    protected void getGroupList() {
        Type type = new TypeToken<List<Group>>() {
        }.getType();
        GsonHttpResponseHandler<List<Group>> groupHandler = new GsonHttpResponseHandler<List<Group>>(
                type) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<Group>> response) {
                super.onSuccess(statusCode, headers, response);
                cp.dismiss();
                groupArray = response.data;
                // mark the groups the candidate already belongs to
                for (int i = 0; i < groupArray.size(); i++) {

                    // A local group_id shadows the shared field, which keeps the id stored for a
                    // pending add.
                    int group_id = groupArray.get(i).id;
                    // The inner loop sets is_have true on an id match, and false once it reaches
                    // the last membership without one. If cGraoups is empty the loop never runs,
                    // and is_have keeps the value parsed from the response.
                    for (int j = 0; j < cGraoups.size(); j++) {
                        if (cGraoups.get(j).id == group_id) {// candidate is already in this group
                            groupArray.get(i).is_have = true;
                            break;
                        } else if (j == cGraoups.size() - 1) {
                            groupArray.get(i).is_have = false;
                        }
                    }

                }

                checkGroupsStatus();

                // The adapter is given the same list object, so later edits to groupArray show on
                // the next notify.
                groupAdapter.setGroupArray(groupArray);
                groupAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error,
                                  HttpResponse<List<Group>> res) {
                super.onFailure(statusCode, headers, error, res);
                cp.dismiss();
                globalErrorHandler(res);
            }
        };
        if (job_id > -1) {
            LorrelinConnectionMananger.getGroupsByJob(job_id, groupHandler);
        } else {
            LorrelinConnectionMananger.getGroupsByCompany(company_id, groupHandler);
        }

    }

    //adjust move/remove button Visibility
    private void checkGroupsStatus() {
        // Remove is shown only when the candidate is in at least one loaded group, and Move only
        // when more than one group is loaded as well. Example: two groups with one membership show
        // both buttons, while one group with its membership shows only Remove. The posted event's
        // flag says whether any membership exists.
        boolean isGroupHere = false;
        for (Group groupNode : groupArray) {
            if (groupNode.is_have) {
                isGroupHere = true;
            }
        }

        if (!isGroupHere) {
            mRemove.setVisibility(View.GONE);
            mMove.setVisibility(View.GONE);
            EventBus.getDefault().post(new RefreshCandidatesResumeLook(1, false));
        } else {
            if (groupArray.size() > 0) {
                mRemove.setVisibility(View.VISIBLE);
                if (groupArray.size() > 1) {
                    mMove.setVisibility(View.VISIBLE);
                } else {
                    mMove.setVisibility(View.GONE);
                }
            } else {
                mRemove.setVisibility(View.GONE);
                mMove.setVisibility(View.GONE);
            }
            EventBus.getDefault().post(new RefreshCandidatesResumeLook(1, true));
        }
    }


    /**
     * Runs after the candidate was added to the tapped group. It re-shows the dialog if it is
     * hidden, and gives up if show throws. It tracks under "applicant" when job_id is above 0 and
     * under "talent" otherwise, records the membership from the stored group_id and group_name,
     * and reloads so is_have is recomputed.
     */
    private GsonHttpResponseHandler addGroupHandler = new GsonHttpResponseHandler(null) {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              HttpResponse response) {
            super.onSuccess(statusCode, headers, response);
            if (!GroupListDialogView.this.isShowing()) {
                try {
                    GroupListDialogView.this.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            if (job_id > 0) {
                TrackUtil.trackEvent("applicant", "update_group");
            } else {
                TrackUtil.trackEvent("talent", "update_group");
            }


            Group tempGroup = new Group();
            tempGroup.name = group_name;
            tempGroup.id = group_id;
            cGraoups.add(tempGroup);
            getGroupList();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable error, HttpResponse res) {
            super.onFailure(statusCode, headers, error, res);
            cp.dismiss();
            globalErrorHandler(res);
        }
    };

    /**
     * Runs after a new group was created. It follows the same re-show and tracking steps, appends
     * a local Group to groupArray, posts a refresh event and reloads, and the reload replaces
     * groupArray with the server's list.
     */
    private GsonHttpResponseHandler createGroupHandler = new GsonHttpResponseHandler(
            null) {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              HttpResponse response) {
            super.onSuccess(statusCode, headers, response);
            if (!GroupListDialogView.this.isShowing()) {
                try {
                    GroupListDialogView.this.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (job_id > 0) {
                TrackUtil.trackEvent("applicant", "update_group");
            } else {
                TrackUtil.trackEvent("talent", "update_group");
            }

            Group tempGroup = new Group();
            tempGroup.name = group_name;
            tempGroup.id = group_id;
            groupArray.add(tempGroup);
            EventBus.getDefault().post(new RefreshCandidatesResumeLook(1));
            getGroupList();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable error, HttpResponse res) {
            super.onFailure(statusCode, headers, error, res);
            cp.dismiss();
            globalErrorHandler(res);
        }
    };

    /**
     * Tracks the event before re-showing, closes the remove dialog if it is open, drops the first
     * cGraoups entry whose id equals removeGroupId (nothing happens if none matches) and reloads.
     */
    private GsonHttpResponseHandler removeGroupHandler = new GsonHttpResponseHandler(
            null) {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              HttpResponse response) {
            super.onSuccess(statusCode, headers, response);
            if (job_id > 0) {
                TrackUtil.trackEvent("applicant", "update_group");
            } else {
                TrackUtil.trackEvent("talent", "update_group");
            }

            // This re-show is guarded like the ones in the add and create handlers.
            if (!GroupListDialogView.this.isShowing()) {
                try {
                    GroupListDialogView.this.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (removeDialog != null && removeDialog.isShowing()) {
                removeDialog.dismiss();
            }

            int i = -1;
            for (int num = 0; num < cGraoups.size(); num++) {
                if (cGraoups.get(num).id == removeGroupId) {
                    i = num;
                    break;
                }
            }

            if (i >= 0) {
                cGraoups.remove(i);
            }
            getGroupList();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable error, HttpResponse res) {
            super.onFailure(statusCode, headers, error, res);
            cp.dismiss();
            globalErrorHandler(res);
        }
    };

    /**
     * Set this before dismissal to receive the final memberships; if no handler is set, dismiss
     * sends nothing.
     */
    public void dismissHandler(Handler handler) {
        this.disHandler = handler;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (disHandler == null) {
            return;
        }
        Message msg = new Message();
        // obj is the live cGraoups list itself, so any later change to it is seen by the receiver.
        msg.obj = cGraoups;
        msg.what = DISMISS_WHAT;
        disHandler.sendMessage(msg);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach makes this the current instance again.
        groupListView = this;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared only when it still points here, so detaching an older dialog does
        // not drop a newer one's reference.
        if (groupListView == this) {
            groupListView = null;
        }
    }


    /** Toggles the candidate's membership of the tapped group. */
    class clickSwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);

            cp.show();

            boolean is_Have = groupArray.get(position).is_have;
            group_id = groupArray.get(position).id;

            if (is_Have) {// remove

                removeGroupId = group_id;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("group_id", "" + group_id);
                params.put("candidate_id", "" + candidate_id);
                LorrelinConnectionMananger.deleteCandidateFromGroup(params, removeGroupHandler);
            } else {// add
                group_name = groupArray.get(position).name;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("group_id", "" + group_id);
                params.put("candidate_id", "" + candidate_id);
                LorrelinConnectionMananger.addCandidateToGroup(params, addGroupHandler);
            }

        }

        @Override
        public void onClickBackView(int position) {
            super.onClickBackView(position);
        }

    }

    private void reloadSwipeList() {
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        // Offset is the screen width minus 80 dp, for example 1080 - 80 × 3 = 840 pixels on a
        // 1080-pixel-wide screen at density 3.
        listView.setOffsetLeft(metrics.widthPixels - 80 * metrics.density);
        listView.setAnimationTime(0);

    }

}
