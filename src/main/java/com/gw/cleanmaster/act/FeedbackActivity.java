/*
 * Lets the user type feedback and submit it. Empty input is ignored. With a network connection,
 * the screen closes after a short delay and thanks the user; without one, it shows a retry toast
 * and stays open.
 */
package com.gw.cleanmaster.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gw.cleanmaster.BaseActivity;
import com.gw.cleanmaster.R;
import com.gw.cleanmaster.utils.SystemUtils;
import com.gw.cleanmaster.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText    feedbackInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView)findViewById(R.id.title_tv_title)).setText(R.string.settings_feedback);
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        feedbackInput = (EditText)findViewById(R.id.feedback_et);

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = feedbackInput.getText().toString();
                // Blank input does nothing, with no message to the user.
                if (TextUtils.isEmpty(str)) {
                    return ;
                }

                // Only network availability is checked here. On success the submit path just
                // schedules finishRunnable 1500 ms later.
                if (SystemUtils.isNetworkAvailable(FeedbackActivity.this)) {
                    feedbackInput.postDelayed(finishRunnable, 1500l);
                } else {
                    ToastUtils.showShortToast(FeedbackActivity.this, "没有网络，请稍后重试！");
                }
            }
        });
    }

    /**
     * Closes the screen and shows the thanks toast. It is posted through the EditText's handler so
     * that onDestroy can cancel it.
     */
    private Runnable    finishRunnable  = new Runnable() {
        @Override
        public void run() {
            FeedbackActivity.this.finish();
            ToastUtils.showShortToast(FeedbackActivity.this, "感谢您的反馈，我们会尽快处理");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending finish, so a submit followed quickly by leaving the screen does not
        // run finish and the toast on a destroyed activity.
        feedbackInput.removeCallbacks(finishRunnable);
    }
}
