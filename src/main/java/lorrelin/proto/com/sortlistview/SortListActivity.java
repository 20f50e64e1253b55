package lorrelin.proto.com.sortlistview;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Letter-indexed picker over the "data" map (id to name), titled by "title". With "only_china"
 * only the entries named China are listed. The pick goes back through LorrelinUtils.result_code,
 * result_id and result_name, which the caller reads in onResume.
 */
public class SortListActivity extends Activity {
	private ListView sortListView;
	private CBDAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_list_view);
		((TextView) findViewById(R.id.titleTv)).setText(getIntent().getStringExtra("title"));
		BaseActivity.closeOnLeftBar(this);
		initViews();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		// Each entry becomes a Location, whose sort letters are the pinyin (through
		// CharacterParser) of the name in Chinese and the name itself otherwise, so the CBD list's
		// adapter and row layout serve here too.
		HashMap<Integer, String> data = (HashMap<Integer, String>) getIntent().getSerializableExtra("data");
		boolean onlyChina = getIntent().getBooleanExtra("only_china", false);
		final ArrayList<Location> mDatas = new ArrayList<Location>();
		ArrayList<String> subTitles = new ArrayList<String>();
		for (Map.Entry<Integer, String> entry : data.entrySet()) {
			// The same test PersonalProfileActivity uses to tell China from other countries.
			if (onlyChina && !(entry.getValue().contains("中国") || entry.getValue().contains("China"))) {
				continue;
			}
			Location location = new Location();
			location.id = entry.getKey();
			location.text = entry.getValue();
			location.cn_text = entry.getValue();
			mDatas.add(location);
			subTitles.add("");
		}
		Collections.sort(mDatas, new Comparator<Location>() {
			public int compare(Location o1, Location o2) {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		});
		adapter = new CBDAdapter(this, mDatas, subTitles);

		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Location picked = mDatas.get(position);
				LorrelinUtils.result_code = LorrelinUtils.RESULT_OK;
				LorrelinUtils.result_id = picked.id;
				LorrelinUtils.result_name = picked.getName();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
}
