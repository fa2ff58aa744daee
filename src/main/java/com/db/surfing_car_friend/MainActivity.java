/*
 * Hosts three bottom tabs (home, my and settings) and swaps one fragment at a time into the
 * content container, greying every tab before lighting the chosen one. Besides taps, a global
 * broadcast with action "action" can switch tabs by index, and a local broadcast toggles a dot on
 * the my tab and plays the notification sound. On each resume with a network, it fetches the
 * welcome-picture list and compares each URL with the one saved in preferences. Changed or
 * uncached pictures are downloaded on a background task and stored as bitmaps in ACache. It also
 * starts JPush, forwards resume and pause to it, and shows payment results returned to
 * onActivityResult.
 */
package com.db.surfing_car_friend;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.HomeFragment;
import com.db.surfing_car_friend.fragment.MyFragment;
import com.db.surfing_car_friend.fragment.SettingFragment;
import com.db.surfing_car_friend.utils.ACache;
import com.db.surfing_car_friend.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ComCallBack {

    /**
     * Captured at construction; the inner callbacks and receivers use it wherever they need a
     * Context.
     */
    private Context context = MainActivity.this;
    private LinearLayout layoutHome;

    private RelativeLayout layoutMy;

    private LinearLayout layoutSet;

    private ImageView ivHome;

    private ImageView ivMy;

    private ImageView ivMyDot;

    private ImageView ivSet;

    private TextView tvHome;

    private TextView tvMy;

    private TextView tvSet;
    /**
     * Static, so it keeps the last value read from a launching intent; only the first home
     * fragment built in onCreate uses it, while later home taps always pass true.
     */
    private static boolean type;// 是否为跳转主页面

    String bieming;

    int code;

    TagAliasCallback aliasCallback;
    private IntentFilter intentFilter;
    private ShowDotReceiver localReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Name of the preferences file in which each picture name maps to the URL last fetched for it.
     */
    private final String fileName = "LOGO";
    private final String key = "isFrist";

    /**
     * Number of bitmaps this instance has cached; updateImageView stops caching once it reaches
     * three.
     */
    private int count = 0;

    /**
     * Cache and preference names for the server's pictures in list order: the first entry is
     * stored as logoa, the second as logob and the third as logoc.
     */
    private String[] imagName = {"logoa", "logob", "logoc"};
    private static final int ACCESS_FINE_LOCATION = 1;

    /**
     * Permissions requested together in onCreate under request code 11.
     */
    private static String[] ACCESS_LOCATION = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m);
        // Only fine location is checked, and when it is missing the whole ACCESS_LOCATION list is
        // requested.
        int permission = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");

        //判断用户是否拥有权限
        if (permission != PackageManager.PERMISSION_GRANTED) {

            //弹出打开权限的对话框
            ActivityCompat.requestPermissions(this, ACCESS_LOCATION, 11);
        }
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Defaults to true when the extra is absent, so a launch that does not come from the
        // splash is treated like a skip.
        type = getIntent().getBooleanExtra("select", true);
        // Global receiver: any broadcast with action "action" selects the tab whose index is in
        // its int extra.
        IntentFilter filter = new IntentFilter("action");
        this.registerReceiver(broadcastReceiver, filter);
        //注册本地广播监听
        intentFilter = new IntentFilter("com.example.localbroadcastdemo.LOCALBROADCAST");
        localReceiver = new ShowDotReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Both receivers stay registered until onDestroy, so broadcasts are handled even while the
        // activity is paused.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        // initView must come before reSet and the icon calls, which use the views it looks up.
        initView();
        reSet();
        ivHome.setImageResource(R.drawable.ico_bottom_home);
        setLightColor(tvHome);
        // Home is shown here without going through setTabSelection, so the flag from the splash
        // reaches HomeFragment instead of the fixed true.
        showMainFragment(HomeFragment.getInstance(type));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is only handed to the superclass; nothing here reacts to a grant or a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initView() {
        layoutHome = (LinearLayout) findViewById(R.id.main_layout_home);
        layoutMy = (RelativeLayout) findViewById(R.id.main_layout_my);
        layoutSet = (LinearLayout) findViewById(R.id.main_layout_set);
        ivHome = (ImageView) findViewById(R.id.main_iv_home);
        ivMy = (ImageView) findViewById(R.id.main_iv_my);
        tvMy = (TextView) findViewById(R.id.main_tv_my);
        ivSet = (ImageView) findViewById(R.id.main_iv_set);
        ivMyDot = (ImageView) findViewById(R.id.iv_dot);
        tvHome = (TextView) findViewById(R.id.main_tv_home);
        tvSet = (TextView) findViewById(R.id.main_tv_set);

        layoutHome.setOnClickListener(this);
        layoutMy.setOnClickListener(this);
        layoutSet.setOnClickListener(this);
    }

    /**
     * Index 0, 1 or 2 selects home, my or settings; any other index still greys every tab but
     * leaves the current fragment in place.
     */
    private void setTabSelection(int index) {

        reSet();
        switch (index) {
            case 0:
                ivHome.setImageResource(R.drawable.ico_bottom_home);
                setLightColor(tvHome);
                showMainFragment(HomeFragment.getInstance(true));
                break;
            case 1:
                ivMy.setImageResource(R.drawable.ico_bottom_center);
                setLightColor(tvMy);
                showMainFragment(MyFragment.getInstance());
                break;
            case 2:
                ivSet.setImageResource(R.drawable.ico_bottom_set);
                setLightColor(tvSet);
                showMainFragment(SettingFragment.getInstance());
                break;
        }
    }

    /**
     * Greys every icon and label, so only the tab the caller lights afterwards appears selected.
     */
    private void reSet() {
        ivHome.setImageResource(R.drawable.ico_bottom_home_hui);
        ivMy.setImageResource(R.drawable.ico_bottom_center_hui);
        ivSet.setImageResource(R.drawable.ico_bottom_set_hui);
        setGrayColor(tvHome);
        setGrayColor(tvSet);
        setGrayColor(tvMy);
    }

    private void setGrayColor(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.ib_bottom_textColor_unselected));
    }

    private void setLightColor(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.ib_bottom_textColor_selected));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout_home:
                setTabSelection(0);
                break;
            case R.id.main_layout_my:
                setTabSelection(1);
                break;
            case R.id.main_layout_set:
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the content without adding to the back stack, so Back leaves the activity instead
     * of returning to the previous tab.
     */
    public void showMainFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public void change(Fragment fragment, boolean isSaveRecord) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (isSaveRecord) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(broadcastReceiver);
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1 and opens the my tab.
            int n = intent.getIntExtra("data", 1);
            setTabSelection(n);
        }
    };

    // 支付回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored: any returned intent shows its "result" text in a
        // dialog, and a null intent shows nothing.
        if (data != null) {
            String resMsg = data.getStringExtra("result");
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.dialog_zfjg).setMessage(resMsg)
                    .setPositiveButton(R.string.dialog_queding, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);

        // 每次点击跳转app都会向服务器获取当前最新的欢迎图片地址
        if (NetWorkHelper.isNetWorkAvailble(context))
            getDate();
    }


    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    class ShowDotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false and hides the dot.
            Boolean showDot = intent.getBooleanExtra("data", false);
            if (showDot) {
                ivMyDot.setVisibility(View.VISIBLE);
                // Any failure while playing the sound is printed and ignored, so the dot stays
                // visible either way.
                try {
                    MediaPlayer md = ring();
                    md.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ivMyDot.setVisibility(View.GONE);
            }
            Log.e("BroadcastReceiver", "广播已接收");
        }
    }

    // 播放默认通知提示音
    private MediaPlayer ring() throws Exception, IOException {
        // Uses the device's default notification sound; failures in setDataSource or prepare reach
        // the caller as exceptions.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDataSource(this, alert);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Playback is prepared and started only when the notification volume is not zero, and the
        // player is released once the sound ends. Otherwise the returned player is released unplayed.
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } else {
            mMediaPlayer.release();
        }
        return mMediaPlayer;
    }

    /**
     * Runs on the main thread from MyTask.onPostExecute, receiving the cache name that was passed
     * to execute.
     */
    public void updateImageView(String name, Bitmap result) {
        L.e(context, "图片加载完成:" + count);
        // Each bitmap is cached under the name of the address it was fetched for; a failed download
        // forgets that address, so the next start fetches it again. After three pictures, later
        // ones are ignored until a new activity instance starts.
        if (result == null) {
            // An empty URL can never equal a server address, so the comparison in getDate sees a
            // mismatch.
            PreferenceHelper.write(context, fileName, name, "");
        } else if (count == 2 || count == 0 || count == 1) {
            ACache.get(context).put(name, result);
            count++;
        }
    }

    // 获取后台欢迎界面图片地址
    private void getDate() {
        String url = "http://car.example/CarInterface/InterfaceByCar.asmx/GetAdvPicture?Module=welcomeadv";
        BaseHttp http = new BaseHttp();
        http.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    // The body is unwrapped by Utils.getJson and must hold a GetAdvPicture array
                    // whose items carry an FPICTURE string; any parse error or missing key ends in
                    // the catch and the network-error toast.
                    String json = Utils.getJson(t.toString());
                    JSONObject jo = new JSONObject(json);
                    JSONArray ja = jo.getJSONArray("GetAdvPicture");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jso = ja.getJSONObject(i);
                        String imgUrl = jso.getString("FPICTURE");
                        L.e(context, "图片地址" + imagName[i] + "为：" + imgUrl);
                        // A download starts when the URL stored before differs or no cached image
                        // exists under that name.
                        if (!PreferenceHelper.readString(context, fileName, imagName[i]).equals(imgUrl)
                                || ACache.get(context).getAsBinary(imagName[i]) == null) {
                            L.e(context, "网络数据与本地数据不同,更新数据");
                            // The URL goes first and the cache name second, matching args[0] and
                            // args[1] in doInBackground.
                            new MyTask().execute(imgUrl, imagName[i]);
                        }
                        // This is written after the comparison, so the check reads the previous
                        // URL. For example, if A is stored and the server sends B, the download
                        // starts and B is saved at once, and only a failed download blanks it
                        // again.
                        PreferenceHelper.write(context, fileName, imagName[i], imgUrl);
                    }
                } catch (Exception e) {
                    Utils.showToastMsg(context, getString(R.string.network_erro));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed request leaves the saved URLs and cached pictures untouched.
                Utils.showToastMsg(context, getString(R.string.network_erro));
                L.e(context, "获取数据失败:" + errorNo);
            }
        });
    }

    // AsyncTask<Params, Progress, Result>
    public class MyTask extends AsyncTask<String, Integer, Bitmap> {
        // Params 启动任务执行的输入参数，比如HTTP请求的URL。  参数类型，开始任务时传的值为doInBackground的参数类型

        // Progress 后台执行任务的进度。  进度的类型
        // Result 后台计算结果的类型。  返回结果类型
        // name: the cache name of the picture, handed in after its URL
        private String name;

        @Override
        //onPostExecute方法用于在执行完后台任务后更新UI,显示结果
        protected void onPostExecute(Bitmap result) {
            Log.d("", "onPostExecute");
            // Gets null whenever doInBackground failed, so updateImageView decides between caching
            // and forgetting the URL.
            updateImageView(name, result);
        }

        @Override
        //onPreExecute()方法用于在执行后台任务前做一些UI操作
        protected void onPreExecute() {
            Log.d("", "onPreExecute");
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // doInBackground(Params…)   后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。
            // 此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。在执行过程中可以调用
            //  publishProgress(Progress…)来更新任务的进度。
            InputStream is = null;
            String website = args[0];
            // Set on the worker thread and read later in onPostExecute, which runs only after
            // doInBackground returns.
            name = args[1];
            try {
                URL url = new URL(website);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect phase is bounded, at five seconds.
                conn.setConnectTimeout(5 * 1000);
                conn.setDoInput(true);
                // Only status 200 is decoded; any other status, a bad URL or an I/O error falls
                // through to return null.
                if (conn.getResponseCode() == 200) {
                    Log.d("", "get image is ok");
                    is = conn.getInputStream();
                    // decodeStream itself returns null for data it cannot decode, which is handled
                    // like a failed download.
                    return BitmapFactory.decodeStream(is);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after the return value is computed, so the stream is closed only after
                // decoding has read it.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
