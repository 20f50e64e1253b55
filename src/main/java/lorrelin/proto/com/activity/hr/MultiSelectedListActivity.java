/*
 * Shows the strings passed in the OPTIONS extra, lets the user toggle any number of them, and
 * returns the chosen positions as an integer list under SELECTED_INDEX. The starting selection
 * also arrives under SELECTED_INDEX, and each tap toggles that position in selectedIndex before
 * the whole list is pushed to the adapter.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.MultiSelectedListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectedListActivity extends BaseActivity {

    /**
     * One key serves both for the incoming preselection and for the returned selection.
     */
    public static final String SELECTED_INDEX = "MultiSelectedListActivity.SELECTED_INDEX";
    public static final String OPTIONS = "MultiSelectedListActivity.OPTIONS";
    public static final String TITLE = "MultiSelectedListActivity。ITLE";

    private ListView listView;
    private List<String> levels;

    private MultiSelectedListAdapter adapter;

    private ArrayList<Integer> selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_selected_list);
        listView = (ListView) findViewById(R.id.options_list_lv);

        // Back also returns the current selection, but with RESULT_CANCELED, so the caller can
        // tell it apart from a submit.
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.putIntegerArrayListExtra(SELECTED_INDEX, selectedIndex);
                setResult(RESULT_CANCELED, i);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        TextView tv = (TextView) findViewById(R.id.titleTv);
        tv.setText(getIntent().getStringExtra(TITLE));

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.putIntegerArrayListExtra(SELECTED_INDEX, selectedIndex);
                setResult(RESULT_OK, i);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        selectedIndex = getIntent().getIntegerArrayListExtra(SELECTED_INDEX);
        levels = getIntent().getStringArrayListExtra(OPTIONS);

        // Without an OPTIONS extra no adapter is created, and the list shows nothing.
        if (levels != null) {
            adapter = new MultiSelectedListAdapter(this);
            listView.setAdapter(adapter);
            adapter.setData(levels);

            // An empty or missing preselection leaves the adapter's default state.
            if (selectedIndex != null && selectedIndex.size() > 0)
                adapter.setSelected(selectedIndex);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelected(position);
            }
        });
    }

    /**
     * Toggles a position. If it is already in selectedIndex it is removed, otherwise it is
     * appended: [2, 5] tapped at 5 gives [2], and tapped at 3 gives [2, 5, 3]. The list is created
     * on first use when no preselection was passed.
     */
    public void setSelected(int index){
        if(selectedIndex == null)
            selectedIndex = new ArrayList<>();

        boolean isSelected = false;
        for(int i = 0; i < selectedIndex.size(); i++){
            if(selectedIndex.get(i).intValue() == index){
                // Breaking right after the remove keeps the loop from walking the shifted list.
                selectedIndex.remove(i);
                isSelected = true;
                break;
            }
        }

        if(!isSelected)
            selectedIndex.add(index);

        adapter.setSelected(selectedIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears focus and the selection highlight each time the screen comes back.
        listView.clearFocus();
        listView.setSelected(false);
    }
}
