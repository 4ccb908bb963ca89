package com.gw.cleanmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plugin.ad.view.loader.ReflectiveViewLoader;
import com.gw.cleanmaster.utils.DensityUtils;

public class CleanResultActivity extends BaseActivity {

    private ImageButton closeButton;
    private TextView titleText, sizeText;
    private LinearLayout contentLayout;
    private ReflectiveViewLoader adLoader;
    //加速再加速按钮
    private FrameLayout boostAgainButton;
    long startTime = 0;

    /**
     * 释放广告资源
     */
    private void releaseAd() {
        // The ad object is closed before its view is detached from the layout.
        if (adLoader != null) {
            //关闭OIView
            adLoader.close();
        }
        //释放布局资源
        contentLayout.removeAllViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);
        titleText = (TextView) findViewById(R.id.title_tv_title);
        closeButton = (ImageButton) findViewById(R.id.title_right_button);
        closeButton.setVisibility(View.VISIBLE);
        boostAgainButton = (FrameLayout) findViewById(R.id.boost_again_btn);
        contentLayout = (LinearLayout) findViewById(R.id.clean_result_lyt_content);
        titleText.setText(R.string.clean_completed);
        sizeText = (TextView) findViewById(R.id.boost_size_ad);
        // The formatted size sent by MemoryCleanActivity when its cleaning completes.
        String text = getIntent().getStringExtra("text");
        sizeText.setText(getString(R.string.clean_result_release_memory, text));
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // Changed before the first layout pass, so the title is centred without requesting a new
        // layout.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CleanResultActivity.this, SettingActivity.class);
                CleanResultActivity.this.startActivity(intent);
            }
        });

        //加速再加速按钮事件
        boostAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CleanResultActivity.this, MemoryCleanActivity.class);
                CleanResultActivity.this.startActivity(intent);
                // Finished so that the new scan does not return to this old result screen.
                CleanResultActivity.this.finish();
            }
        });


        //加载OIView

        Class<?>[] clsArray = {Context.class, String.class};//参数class
        // Must match the (Context, String) constructor declared in clsArray, in the same order.
        Object[] initArgs = {this, "YOUR_AD_SLOT_ID"};//参数

        //通过反射初始化库，并加载OIView广告
        adLoader = new ReflectiveViewLoader();
        adLoader.initView(this, clsArray, initArgs, "com.wx.gw.out.view.OIView");

        //此处是通过反射播放OIView广告的代码
        final int margin = (int) DensityUtils.toPixels(this, 5);

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adParams.bottomMargin = margin;
        adParams.leftMargin = margin;
        adParams.rightMargin = margin;
        adParams.topMargin = margin;

       
            if (adLoader != null) {
                View adView = adLoader.getView();//加载的OIView的getView()
                // The ad is added only when loading produced a View; otherwise the content area
                // stays empty.
                if (adView != null) {
                    //将OIView的布局view加入布局中
                    contentLayout.addView(adView, adParams);
                    // show is called only after the view is attached to the layout.
                    adLoader.show();//调用OIView的show方法
                }
            }
    }

    @Override
    protected void onDestroy() {
        // Ad resources are released after the base teardown. contentLayout is set in onCreate, so
        // it is non-null here.
        super.onDestroy();
        //释放广告资源
        releaseAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
