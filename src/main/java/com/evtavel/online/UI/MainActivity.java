/*
 * Home screen with four fragments in a ViewPager and a bottom RadioGroup kept in step with it.
 * initEvent sends the user to LoginActivity when no userID is stored. It then links the two
 * widgets: checking a button moves the pager, and selecting a page checks the matching button.
 * initValue builds the fragment list in the order home, attention, prediction, my. The indexes 0
 * to 3 used by both listeners and by changePage depend on that order. initValue then sets up the
 * pager, the tab icons and the update check, and back must be pressed twice within two seconds to
 * close every activity.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evtavel.online.Adapter.PagerAdapter.MainViewPagerAdapter;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.R;
import com.evtavel.online.Util.DensityUtils;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;
import com.evtavel.online.Util.UpdateUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    public FrameLayout realtabcontent;
    private ViewPager mViewPager;
    private RadioButton homeBt, attentionBt, predictionBt, myBt;
    private TextView searchTv;
    private RadioGroup mRadioGroup;
    /**
     * A fragment's index in this list is its page position, 0 to 3.
     */
    private List<Fragment> fragmentList;

    @Override
    void initUI() {
        realtabcontent = findViewById(R.id.realtabcontent);
        mViewPager = findViewById(R.id.main_vp);
        mRadioGroup = findViewById(R.id.home_rg);
        homeBt = findViewById(R.id.home_bt);
        attentionBt = findViewById(R.id.attention_bt);
        predictionBt = findViewById(R.id.prediction_bt);
        myBt = findViewById(R.id.my_bt);
    }

    @Override
    void initEvent() {

        // This activity is not finished when login is missing. LoginActivity is started on top of
        // it as a new task from the application context.
        if (!CheckIsLogged()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each button id maps to one page index, matching the order of fragmentList. Any
                // other id is ignored.
                switch (checkedId) {
                    case R.id.home_bt:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.attention_bt:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.prediction_bt:
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.my_bt:
                        mViewPager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        });
        // Keeps the bottom bar in step when the user swipes between pages instead of tapping.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions outside 0 to 3 leave the radio selection unchanged.
                switch (position) {
                    case 0:
                        mRadioGroup.check(homeBt.getId());
                        break;
                    case 1:
                        mRadioGroup.check(attentionBt.getId());
                        break;
                    case 2:
                        mRadioGroup.check(predictionBt.getId());
                        break;
                    case 3:
                        mRadioGroup.check(myBt.getId());
                        break;
                }
            }
        });
    }

    @Override
    void initValue() {
        HomeFragment homeFragment = new HomeFragment();
        AttentionFragment attentionFragment = new AttentionFragment();
        PredictionFragment predictionFragment = new PredictionFragment();
        MyFragment myFragment = new MyFragment();

        fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);
        fragmentList.add(attentionFragment);
        fragmentList.add(predictionFragment);
        fragmentList.add(myFragment);

        initViewPager();
        initRadioButton();

        AppUpdate();
    }

    @Override
    void setContentView() {
        setContentView(R.layout.activity_main);
    }

    private void initViewPager() {
        MainViewPagerAdapter mViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // A limit of 4 is at least the number of other pages, so all four fragments stay alive and
        // switching tabs does not recreate their views.
        mViewPager.setOffscreenPageLimit(4);
    }

    private void initRadioButton() {
        Drawable mHomeDrawable = getResources().getDrawable(R.drawable.main_home_click);
        Drawable mAttentionDrawable = getResources().getDrawable(R.drawable.main_attention_click);
        Drawable mPredictionDrawable = getResources().getDrawable(R.drawable.main_prediction_click);
        Drawable mMyDrawable = getResources().getDrawable(R.drawable.main_my_click);

        // All four icons are sized to 30 dp converted to pixels. setCompoundDrawables uses the
        // bounds as given, so they must be set before the icons are attached.
        mHomeDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 30));
        mAttentionDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 30));
        mPredictionDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 30));
        mMyDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 30));

        homeBt.setCompoundDrawables(null, mHomeDrawable, null, null);
        attentionBt.setCompoundDrawables(null, mAttentionDrawable, null, null);
        predictionBt.setCompoundDrawables(null, mPredictionDrawable, null, null);
        myBt.setCompoundDrawables(null, mMyDrawable, null, null);
    }

    /**
     * Time of the last hinted back press. Starting at 0 makes the first press always show the
     * hint.
     */
    private long exitTime = 0;


    private void AppUpdate() {
        UpdateUtils utils = new UpdateUtils(this);
        utils.update();
    }
    private boolean CheckIsLogged() {
        // The default "" means a missing key reads as not logged in. Only a non-empty value saved
        // by LoginActivity passes.
        String userID = SPUtils.get(getApplicationContext(), "userID", "").toString();
        Log.e("CheckIsLogged","MainActivity userId:"+userID);
        return !(userID == null || userID.length() == 0);
    }

    /**
     * Sets the pager and the radio group directly, so it does not depend on either listener.
     * Positions other than 0 to 3 do nothing.
     */
    public void changePage(int position) {
        switch (position) {
            case 0:
                mViewPager.setCurrentItem(0);
                mRadioGroup.check(homeBt.getId());
                break;
            case 1:
                mViewPager.setCurrentItem(1);
                mRadioGroup.check(attentionBt.getId());
                break;
            case 2:
                mViewPager.setCurrentItem(2);
                mRadioGroup.check(predictionBt.getId());
                break;
            case 3:
                mViewPager.setCurrentItem(3);
                mRadioGroup.check(myBt.getId());
                break;
        }
    }

    // on back press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with exitTime 0, a press at 10000 ms shows the hint and stores 10000. A
            // press at 11500 is within 2000 ms and closes everything, while one at 12500 shows the
            // hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showOk(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.finishAllActivity();
                finish();
            }
            // Back key-down events are always consumed. Other keys, and the up event of back, get
            // the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
