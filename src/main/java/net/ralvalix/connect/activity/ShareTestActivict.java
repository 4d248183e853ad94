/*
 * Shows a full-screen image with a skip area and a three-second countdown label. onStart switches
 * to full screen, shows the image and skip layout, starts a Glide load, and starts a
 * MyCountDownTimer. The timer rewrites tvSecond on each tick and sets the jump text when it ends.
 * onDestroy cancels the timer.
 */
package net.ralvalix.connect.activity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.ralvalix.connect.R;
import net.ralvalix.connect.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share_test)
public class ShareTestActivict extends BaseActivity {
    private Handler handler = new Handler();
    @ViewInject(R.id.iv_advertising)
    public ImageView imageView;
    @ViewInject(R.id.layout_skip)
    public LinearLayout layoutSkip;
    @ViewInject(R.id.tv_second)
    public TextView tvSecond;
    private MyCountDownTimer mc;

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //展示分享界面
        imageView.setVisibility(View.VISIBLE);
        layoutSkip.setVisibility(View.VISIBLE);
        showShare();
        //开启倒计时
        mc = new MyCountDownTimer(3000, 1000);
        mc.start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);

    }
    //计时器
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        //结束时执行的代码
        @Override
        public void onFinish() {
            tvSecond.setText(getResources().getString(R.string.share_test_jump));
        }
        //每秒更新倒计时显示
        @Override
        public void onTick(long millisUntilFinished) {
            String secondFormat = getResources().getString(R.string.share_test_count_down);
            // Integer division truncates, so 2,999 ms remaining shows as (2).
            tvSecond.setText(secondFormat + "(" + millisUntilFinished / 1000 + ")");
        }
    }

    private void showShare() {
        // Glide loads the image asynchronously from a fixed remote URL into imageView.
        Glide.with(this).load("http://192.168.0.51:8080/photo/t1.png").into(imageView);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from reaching tvSecond after the
        // activity is destroyed.
        if (mc != null){
            mc.cancel();
        }
        super.onDestroy();
    }
}
