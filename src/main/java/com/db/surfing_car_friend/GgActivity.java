/*
 * Shows a splash advertisement with a seconds countdown and then opens MainActivity. Handler
 * message 1 is delivered once a second; each delivery reads the number in the time view, lowers it
 * by one and posts itself again until it reaches zero. Tapping the ad image or the skip button
 * cancels the pending tick and leaves at once. All three exits go through goHome, which passes a
 * boolean "select" extra and finishes this activity.
 */
package com.db.surfing_car_friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GgActivity extends Activity {

    private TextView tv;
    private ImageView jumpIv;
    private ImageView iv;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The count lives only in the text view, so the layout text must be an
                    // integer; starting from 3 the screen shows 2, 1, then 0 and leaves.
                    int t = Integer.valueOf(tv.getText().toString().trim());
                    t--;
                    tv.setText("" + t);
                    if (t > 0) {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        goHome(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gg);
        tv = (TextView) findViewById(R.id.gg_time_tv);
        iv = (ImageView) findViewById(R.id.gg_iv);
        jumpIv = (ImageView) findViewById(R.id.gg_jump_iv);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 广告监听
                mHandler.removeMessages(1);
                goHome(false);
            }
        });
        jumpIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 跳过
                mHandler.removeMessages(1);
                goHome(true);
            }
        });
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void goHome(boolean type) {
        Intent it = new Intent(this, MainActivity.class);
        // True for skip or timeout and false only when the ad image is tapped; MainActivity reads
        // it with a default of true.
        it.putExtra("select", type);
        startActivity(it);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so handleMessage cannot run against the finished activity.
        mHandler.removeMessages(1);
    }

}
