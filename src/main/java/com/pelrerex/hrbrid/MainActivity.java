/*
 * Hosts four web tabs, each a TabFragment that loads a local HTML page, with a radio-button bar
 * that picks which one fills the content area. initData builds the four fragments and their URLs.
 * The group's checked-change listener swaps the chosen fragment in, and it reads those fragments,
 * so initData must have run before any tab is checked. The back key always sends a notice to the
 * shown page. enableTabOrBack and disableTabOrBack fade a mask view in or out and toggle whether
 * that key press is then consumed here.
 */
package com.pelrerex.hrbrid;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.common.fragment.TabFragment;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.util.UrlUtil;

public class MainActivity extends BaseActivity {
    private RadioGroup rgTab;
    private RadioButton rbTab1;
    private RadioButton rbTab2;
    private RadioButton rbTab3;
    private RadioButton rbTab4;
    private View vTabMask;
    /**
     * True while the mask is up; onKeyDown then stops the back key after the page has been told of
     * it.
     */
    private boolean disableBackKey;

    /**
     * Created once in initData and reused on every switch, so a tab's fragment object stays the
     * same across selections.
     */
    private TabFragment tabFragment1;
    private TabFragment tabFragment2;
    private TabFragment tabFragment3;
    private TabFragment tabFragment4;

    /**
     * The fragment most recently put into R.id.content; onKeyDown publishes the back-key notice
     * through its TopicManager.
     */
    private TabFragment curFragment;

    @Override
    protected void setWindowFeature() {
        super.setWindowFeature();
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        int len = 4;
        String[] urlArray = new String[len];
        for (int i = 1; i <= urlArray.length; i++) {
            urlArray[i - 1] = "file:///android_asset/dist/tab" + i + ".html?" + UrlUtil.getUrlCommParam(getContext());
        }

        tabFragment1 = new TabFragment();
        tabFragment1.setUrl(urlArray[0]);
        tabFragment2 = new TabFragment();
        tabFragment2.setUrl(urlArray[1]);
        tabFragment3 = new TabFragment();
        tabFragment3.setUrl(urlArray[2]);
        tabFragment4 = new TabFragment();
        tabFragment4.setUrl(urlArray[3]);
    }

    @Override
    protected void findView() {
        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        rbTab1 = (RadioButton) findViewById(R.id.rb_tab1);
        rbTab2 = (RadioButton) findViewById(R.id.rb_tab2);
        rbTab3 = (RadioButton) findViewById(R.id.rb_tab3);
        rbTab4 = (RadioButton) findViewById(R.id.rb_tab4);
        vTabMask = findViewById(R.id.tab_mask);
    }

    @Override
    protected void initListener() {
        rgTab.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void initUI() {
        // Checking tab 1 fires the group listener, so tabFragment1 is placed on screen at start.
        // This needs the listener set in initListener and the fragments built in initData.
        rbTab1.setChecked(true);
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_tab1) {
                curFragment = tabFragment1;
            } else if (checkedId == R.id.rb_tab2) {
                curFragment = tabFragment2;
            } else if (checkedId == R.id.rb_tab3) {
                curFragment = tabFragment3;
            } else {
                curFragment = tabFragment4;
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // replace removes whatever fragment is in the content container and shows the chosen
            // one.
            transaction.replace(R.id.content, curFragment);
            transaction.commit();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The notice is published on every back press, disabled or not. Only the return value
            // below depends on disableBackKey.
            JsResponsePacket jsPacket = JsResponsePacket.getJsPacket(TopicManager.getNoticeTopic("/other/returnKeyClicked"), null);
            curFragment.getTopicManager().publish(jsPacket);
            if (disableBackKey) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the UI thread, so it may be called from any thread. It clears the back-key block at
     * once, then fades the mask from opaque to clear over duration ms.
     */
    public void enableTabOrBack(final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disableBackKey = false;
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(duration);
                // Keeps the fully faded state after the animation ends instead of snapping back to
                // opaque.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding the mask and making it unclickable at the end lets touches reach
                        // the views beneath it again.
                        vTabMask.setVisibility(View.GONE);
                        vTabMask.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vTabMask.startAnimation(animation);
            }
        });


    }

    /**
     * Takes only the RGB of color, since its alpha is dropped. It builds the mask color from
     * opacity, blocks the back key and fades the mask in over duration ms.
     */
    public void disableTabOrBack(final int color, final float opacity, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // Alpha is ceil(opacity × 255). For example, opacity 0.5 gives ceil(127.5) = 128
                // and opacity 1 gives 255.
                int maskColor = Color.argb((int) Math.ceil(opacity * 255f), red, green, blue);
                disableBackKey = true;
                vTabMask.setBackgroundColor(maskColor);
                vTabMask.setVisibility(View.VISIBLE);
                // A clickable mask consumes taps that land on it, so they don't reach views
                // underneath while it is shown.
                vTabMask.setClickable(true);
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(duration);
                animation.setFillAfter(true);
                vTabMask.startAnimation(animation);
            }
        });
    }


}
