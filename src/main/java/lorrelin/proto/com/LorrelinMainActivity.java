/*
 * Main screen for candidates: three fragments declared in the layout share one screen, and a
 * bottom RadioGroup picks the visible one by hiding all three and showing one. Each fragment
 * container has a list of back-stack entry names, so the back key pops the current tab's own stack
 * first and exits the whole app when that list is empty. The bottom bar is hidden for logged-out
 * users and shown again by a bus event or when a tab's stack empties. The activity stays
 * registered on the event bus from onCreate to onDestroy.
 */
package lorrelin.proto.com;

import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.MainActivityButtonVisibleEvent;
import lorrelin.proto.com.eventbus.MainActivityFinishEvent;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class LorrelinMainActivity extends Activity{
	
	private RadioGroup mBottomRg;
	private FragmentManager fragmentManager ;
	private FragmentTransaction fragmentTransaction ;
	
	/**
	 * Names of back-stack entries pushed into the search, main and setting containers in push
	 * order; the last element is the top, which onKeyDown pops.
	 */
	private List<String> fragement0Name = new ArrayList<>();
	private List<String> fragement1Name = new ArrayList<>();
	private List<String> fragement2Name = new ArrayList<>();
	/**
	 * Index 0 search, 1 main, 2 setting; the tab listener uses the same indexes.
	 */
	private Fragment[] mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		mFragments = new Fragment[3];
		fragmentManager = getFragmentManager();
		
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_search);	
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_main);
		mFragments[2] = fragmentManager.findFragmentById(R.id.fragement_setting);
		
		// All three are hidden first so only the search fragment is visible at start.
		fragmentTransaction=fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);

		fragmentTransaction.show(mFragments[0]).commit();
		
        setFragmentIndicator();

        // Registered after mBottomRg is set, since the visibility event handler uses it.
        EventBus.getInstance().register(this);
	}

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMainActivityFinishEvent(MainActivityFinishEvent event){
        finish();
    }
    @Subscribe
    public void onMainActivityButtonVisibleEvent(MainActivityButtonVisibleEvent event){
        mBottomRg.setVisibility(View.VISIBLE);
    }
	
	private void setFragmentIndicator() {
		mBottomRg = (RadioGroup) findViewById(R.id.bottomRg);
        // Logged-out users get no tab bar; it stays gone until a MainActivityButtonVisibleEvent or
        // an emptied stack makes it visible.
        if(!LorrelinUtils.isLogin(this)){
            mBottomRg.setVisibility(View.GONE);
        }
		mBottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab change builds a fresh transaction; an unknown id leaves it
						// uncommitted, so the shown fragment stays.
						fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);

						switch (checkedId) {
						case R.id.home_item:
							fragmentTransaction.show(mFragments[1]).commit();
							break;
						case R.id.search_item:
							fragmentTransaction.show(mFragments[0]).commit();
							break;
						case R.id.msg_item:
							fragmentTransaction.show(mFragments[2]).commit();
							break;
						default:
							break;
						}
					}
		});
	}
	/**
	 * 更新fragment显示
	 */
	private void changeFragmentLayout(Fragment fragment,int containId,final String name) {
		// Records the name both on the back stack and in the matching list, so onKeyDown and
		// popBackStack can find it later; other container ids reach the back stack but no list.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(containId, fragment);
		transaction.addToBackStack(name);
		switch (containId) {
		case R.id.fragement_main:
			fragement1Name.add(name);
			break;
		case R.id.fragement_search:
			fragement0Name.add(name);
			break;
		case R.id.fragement_setting:
			fragement2Name.add(name);
			break;

		default:
			break;
		}
		transaction.commit();
	}
	private void popBackStack(int containId,String name) {
		// INCLUSIVE pops the named entry and every entry above it, yet only this one name leaves
		// the list; remove drops the first equal name, so a duplicate name leaves a later copy
		// behind.
		fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (containId) {
		case R.id.fragement_main:
			fragement1Name.remove(name);
			if (fragement1Name.size()==0) {
				mBottomRg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.fragement_search:
			fragement0Name.remove(name);
			if (fragement0Name.size()==0) {
				mBottomRg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.fragement_setting:
			fragement2Name.remove(name);
			if (fragement2Name.size()==0) {
				mBottomRg.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back pops the top entry of the checked tab; at size 1 the bar is shown because the list is
	// about to empty. Any other id, including -1 when nothing is checked, does nothing but still
	// consumes the key.
	if (keyCode==KeyEvent.KEYCODE_BACK) {
		int checkId=mBottomRg.getCheckedRadioButtonId();
        boolean needFinish = false;
		switch (checkId) {
		case R.id.home_item:
			if (fragement1Name.size()>0) {
				if (fragement1Name.size()== 1) {
					mBottomRg.setVisibility(View.VISIBLE);
				}
				fragmentManager.popBackStack(fragement1Name.get(fragement1Name.size()-1), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragement1Name.remove(fragement1Name.get(fragement1Name.size()-1));
			}else {
                needFinish = true;
            }
			break;
		case R.id.search_item:
			if (fragement0Name.size()>0) {
				if (fragement0Name.size()== 1) {
					mBottomRg.setVisibility(View.VISIBLE);
				}
				fragmentManager.popBackStack(fragement0Name.get(fragement0Name.size()-1), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragement0Name.remove(fragement0Name.get(fragement0Name.size()-1));
			}else {
                needFinish = true;
            }
			break;
		case R.id.msg_item:
			if (fragement2Name.size()>0) {
				if (fragement2Name.size()== 1) {
					mBottomRg.setVisibility(View.VISIBLE);
				}
				fragmentManager.popBackStack(fragement2Name.get(fragement2Name.size()-1), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragement2Name.remove(fragement2Name.get(fragement2Name.size()-1));
			}else {
                needFinish = true;
            }
			break;

		default:
			break;
		}
        // An empty stack on the current tab ends the whole process through
        // LorrelinApplication.exit, not just this activity.
        if(needFinish){
            LorrelinApplication.exit(this);
        }
		return true;
	}
	return super.onKeyDown(keyCode, event);
	}
}
