/*
 * Shows a registration chooser. Its back bar closes it, and its two items open candidate or HR
 * registration with a left-slide transition. The screen registers with the shared event bus once
 * its views are wired and unregisters on destroy. This lets an ActorInRegisterActivityFinishEvent
 * posted from another screen, such as the HR screen's login button, close this chooser too.
 */
package lorrelin.proto.com.activity;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.eventbus.ActorInRegisterActivityFinishEvent;
import lorrelin.proto.com.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

public class ActorInRegisterActivity extends BaseActivity{
    private Context mContext = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actor_in_register_view);
        ((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.regester));
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        findViewById(R.id.candidate_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, RegisterActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        findViewById(R.id.hr_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, HrRegisterActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // Registration must be matched by the unregister in onDestroy; otherwise the bus keeps
        // delivering to, and holding, a finished activity.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Otto picks this handler by its parameter type, and it just finishes the screen with no
     * custom transition.
     */
    @Subscribe
    public void onActorInRegisterActivityFinishEvent(ActorInRegisterActivityFinishEvent event) {
        finish();
    }
}
