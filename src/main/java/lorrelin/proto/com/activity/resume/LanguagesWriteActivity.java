/*
 * Edits a single language entry, as a new one or as an existing one picked by array index. When
 * the isLook extra is true, the stored array and an index come in the intent, the fields are
 * filled from that entry, and the starting choices are kept in the raw_ indices so that leaving
 * can ask to save changes. Saving checks that a language and a level are chosen. It then posts a
 * new object or puts the edited one. updateHandler takes the server reply, writes the whole array
 * back to SharedPreferences on success, and closes the screen.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LanguagesWriteActivity extends BaseActivity
{
    private Context context = this;
    /**
     * Starts as an empty object, so in add mode data is never null and the change check compares
     * against the raw_ indices, which stay at -1.
     */
    private JSONObject data = new JSONObject();

    private TextView language_tv, level_tv, certification_tv;
    private EditText toefl_et, ielts_et;

    /**
     * Display strings shown in the pick dialogs; the values saved come from the LorrelinUtils type
     * arrays at the same index.
     */
    private String[] langs, langLevels, langCers;

    /**
     * Current picks as positions in the arrays above, where -1 means nothing has been chosen yet.
     */
    private int langIndex = -1;
    private int langLevelIndex = -1;
    private int langCerIndex = -1;

    /**
     * Picks loaded from the entry being edited, kept to see whether anything changed; they stay -1
     * in add mode.
     */
    private int raw_langIndex = -1;
    private int raw_langLevelIndex = -1;
    private int raw_langCerIndex = -1;

    private boolean isLook;
    /**
     * In edit mode this is the parsed array from the intent, and in add mode the array reread from
     * preferences; in both cases it is the array that updateHandler saves.
     */
    private JSONArray dataArray;
    private JSONObject dataAddObject;
    private int index;
    private CircleProgress cp;
    private HttpEntrustHelper httpEntrust;
    protected CommonDialogView judgeDialog;
    private ListDialogView listDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.languages_write_view);
        initView();
        // These arrays are filled after initView, which is fine because they are read only when a
        // picker is clicked or when initData runs.
        langs = LorrelinUtils.langsTypes(context);
        langLevels = LorrelinUtils.langAbilityTypes(context);
        langCers = LorrelinUtils.langCerTypes(context);

        isLook = getIntent().getBooleanExtra("isLook", false);
        if (isLook)
        {
            // Must come after initView, because initData writes into the text views that initView
            // looks up.
            initData();
        }
    }

    private void initData()
    {
        try
        {
            dataArray = new JSONArray(getIntent().getStringExtra("data"));
            // Without an index extra the first entry, 0, is edited.
            index = getIntent().getIntExtra("index", 0);
            // getJSONObject returns the element itself, so data and dataArray's entry at index are
            // the same object, and updateData's puts on the array also change data.
            data = dataArray.getJSONObject(index);
            langIndex = LorrelinUtils.getLangsType(context, LorrelinUtils.optJSONString(data, "language"));
            raw_langIndex = langIndex;
            if (langIndex >= 0)
            {
                language_tv.setText(langs[langIndex]);
            }

            langLevelIndex = LorrelinUtils.getLangAbilityType(context, LorrelinUtils.optJSONString(data, "level"));
            raw_langLevelIndex = langLevelIndex;
            if (langLevelIndex >= 0)
            {
                level_tv.setText(langLevels[langLevelIndex]);
            }

            // Only language position 2 has certification, TOEFL and IELTS values; for others these
            // fields are not filled and raw_langCerIndex stays -1.
            if (langIndex == 2)
            {
                langCerIndex = LorrelinUtils.getLangCerType(context, LorrelinUtils.optJSONString(data, "certification"));
                raw_langCerIndex = langCerIndex;
                if (langCerIndex >= 0)
                {
                    certification_tv.setText(langCers[langCerIndex]);
                }

                // optDouble gives 0 when the key is missing or not a number, and only scores above
                // 0 are shown. A stored "7.5" shows as "7.5", and a stored "100" shows as "100.0"
                // because the double is concatenated.
                double toefl = data.optDouble("toefl", 0);
                if (toefl > 0)
                {
                    toefl_et.setText(toefl + "");
                }
                double ielts = data.optDouble("ielts", 0);
                if (ielts > 0)
                {
                    ielts_et.setText(ielts + "");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void initView()
    {
        ((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.LANGUANGES));
        findViewById(R.id.left_bar).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // When any pick differs from its starting value, the user is asked whether to save
                // first; otherwise the screen just closes.
                if (dataChangeJudge())
                {

                    judgeDialog = new CommonDialogView(context, getResources().getString(R.string.SAVE_CHANGES) + "?", "", new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            judgeDialog.dismiss();
                            // If validation fails here, the dialog is already gone, a toast names
                            // the missing field, and the screen stays open.
                            if (verifyData())
                            {
                                if (isLook)
                                {
                                    updateData();
                                }
                                else
                                {
                                    addData();
                                }
                            }
                        }

                    }, new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            judgeDialog.dismiss();
                            // Declining the save closes the screen and discards the edits.
                            finish();
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    });
                    judgeDialog.show();
                }
                else
                {
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
        Button right_bar = (Button) findViewById(R.id.right_bar);
        right_bar.setVisibility(View.VISIBLE);
        right_bar.setText(getResources().getString(R.string.SAVE));
        right_bar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (verifyData())
                {
                    if (isLook)
                    {
                        updateData();
                    }
                    else
                    {
                        addData();
                    }
                }
            }
        });

        language_tv = ((TextView) findViewById(R.id.language_tv));
        language_tv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // A language not yet chosen (-1) is passed to the dialog as position 0.
                listDialog = new ListDialogView(context, langs, langIndex == -1 ? 0 : langIndex, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        langIndex = position;
                        language_tv.setText(langs[langIndex]);
                        // Choosing position 2 shows the certification row and both score fields,
                        // and any other language hides them. Values already typed are kept but are
                        // only saved while position 2 is chosen.
                        if (langIndex == 2)
                        {
                            findViewById(R.id.cer_layout).setVisibility(View.VISIBLE);
                            toefl_et.setVisibility(View.VISIBLE);
                            ielts_et.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.cer_layout).setVisibility(View.GONE);
                            toefl_et.setVisibility(View.GONE);
                            ielts_et.setVisibility(View.GONE);
                        }
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
            }
        });

        level_tv = ((TextView) findViewById(R.id.level_tv));
        level_tv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                listDialog = new ListDialogView(context, langLevels, langLevelIndex == -1 ? 0 : langLevelIndex, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        langLevelIndex = position;
                        level_tv.setText(langLevels[langLevelIndex]);
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
            }
        });

        certification_tv = ((TextView) findViewById(R.id.certification_tv));
        certification_tv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                listDialog = new ListDialogView(context, langCers, langCerIndex == -1 ? 0 : langCerIndex, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        langCerIndex = position;
                        certification_tv.setText(langCers[langCerIndex]);
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
            }
        });

        toefl_et = (EditText) findViewById(R.id.toefl_et);
        ielts_et = (EditText) findViewById(R.id.ielts_et);

    }

    /**
     * Returns true when a pick differs from its starting value. Only the three picked indices are
     * compared, so typing in the TOEFL or IELTS fields alone does not trigger the save prompt.
     */
    private boolean dataChangeJudge()
    {
        if (data != null)
        {
            if (langIndex != raw_langIndex || langLevelIndex != raw_langLevelIndex || langCerIndex != raw_langCerIndex)
            {
                return true;
            }
        }
        else
        {
            if (langIndex > -1 || langLevelIndex > -1 || langCerIndex > -1)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Language and level are required, and certification and scores are optional. The toast text
     * is the first string when LorrelinUtils.systemLunarIsCh returns true and the second
     * otherwise.
     */
    private boolean verifyData()
    {
        if (langIndex == -1)
        {
            String msg = LorrelinUtils.systemLunarIsCh(context) ? "哎呀！语言为必填项，请输入并提交。" : "Oops! LANGUAGE is a  required fileld, please update and submit.";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (langLevelIndex == -1)
        {
            String msg = LorrelinUtils.systemLunarIsCh(context) ? "哎呀！语言水平为必填项，请输入并提交。" : "Oops! LEVEL is a  required fileld, please update and submit.";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void addData()
    {
        Map<String, String> params = new HashMap<String, String>();
        try
        {
            // The array is reread from preferences so that, on success, updateHandler appends the
            // new entry to the current list before saving it.
            dataArray = new JSONArray(SharedPreferencesHelper.getLanguage(context));
            if (dataArray == null)
            {
                dataArray = new JSONArray();
            }
            dataAddObject = new JSONObject();
            // Stores the code value from lang_types rather than the display string from langs;
            // both are picked by the same index.
            dataAddObject.put("language", LorrelinUtils.lang_types[langIndex]);
            dataAddObject.put("level", LorrelinUtils.lang_ability_types[langLevelIndex]);
            if (langIndex == 2)
            {
                if (langCerIndex > -1)
                {
                    dataAddObject.put("certification", LorrelinUtils.lang_cer_types[langCerIndex]);
                }
                // Scores go in as the raw field text, which may be an empty string.
                dataAddObject.put("toefl", toefl_et.getText().toString());
                dataAddObject.put("ielts", ielts_et.getText().toString());
            }

            // A JSONException above leaves params as the empty map created at the start, and the
            // post below still goes out.
            params = LorrelinUtils.getMapForJson(dataAddObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        httpEntrust = new HttpEntrustHelper(context);
        cp = new CircleProgress(context);
        cp.show();
        // Both add and update report to updateHandler, which uses isLook to tell which one
        // finished.
        httpEntrust.doPost("candidate/add-language/", updateHandler, params);
    }

    private void updateData()
    {
        try
        {
            // Changes the entry in place inside dataArray, so the other entries are saved
            // unchanged. Keys that are not rewritten, such as certification when langIndex is not
            // 2, keep their old values.
            dataArray.getJSONObject(index).put("language", LorrelinUtils.lang_types[langIndex]);
            dataArray.getJSONObject(index).put("level", LorrelinUtils.lang_ability_types[langLevelIndex]);
            if (langIndex == 2)
            {
                if (langCerIndex > -1)
                {
                    dataArray.getJSONObject(index).put("certification", LorrelinUtils.lang_cer_types[langCerIndex]);
                }
                dataArray.getJSONObject(index).put("toefl", toefl_et.getText().toString());
                dataArray.getJSONObject(index).put("ielts", ielts_et.getText().toString());
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        httpEntrust = new HttpEntrustHelper(context);
        cp = new CircleProgress(context);
        cp.show();

        Map<String, String> params = LorrelinUtils.getMapForJson(dataArray.optJSONObject(index));
        // The pk comes from the edited object through data; for example, pk 17 gives
        // "candidate/update-language/17/". A missing pk gives 0.
        httpEntrust.doPut("candidate/update-language/" + data.optInt("pk") + "/", updateHandler, params);
    }

    /**
     * Runs on the thread that created the activity and receives the result of either request. A
     * what value of 1 is success, and 0 carries an error text in obj.
     */
    private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The progress circle is closed first, so it never stays on screen whatever the
            // outcome.
            cp.dismiss();
            if (msg.what == 1)
            {
                if (!isLook)
                {
                    try
                    {
                        JSONObject res = new JSONObject(msg.obj.toString());
                        // A new entry takes the server's "id" as its pk, so a later update of it
                        // can build its URL.
                        dataAddObject.put("pk", res.optInt("id"));
                        dataArray.put(dataAddObject);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The whole array is written back, and the list screen reads it again in its
                // onResume.
                SharedPreferencesHelper.saveLanguage(context, dataArray.toString());
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            else if (msg.what == 0)
            {
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

}
