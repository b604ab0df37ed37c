/*
 * Counts down a duration the user picks as hours, minutes and seconds and, when it runs out, ends
 * the current phone call, with ad banners shown alongside. onCreate binds the views; on API 23 and
 * up it asks for call permissions through TedPermission and calls init only once they are granted,
 * while older releases call init directly. init restores the three pickers from SharedPreferences,
 * wires the start/stop button, then calls rawinit, which either loads the banner or shows
 * RawDialog. onValueChange saves picker changes back to the same preferences, and the static
 * activity/ctx fields let callbacks and the static admobInit reach this instance.
 */
package kr.evveria.autocallend;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.internal.telephony.ITelephony;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.evveria.autocallend.tedpermission.PermissionListener;
import kr.evveria.autocallend.tedpermission.TedPermission;

public class MainActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener {
    /**
     * Assigned in onCreate. The permission callbacks and admobInit read these static fields, so
     * they must be set before those run.
     */
    public static Activity activity;
    public static Context ctx = null;
    public static AdView mAdView;
    private static InterstitialAd mInterstitialAd;
    public Button btn;
    /**
     * Non-null only while a countdown is running; isCount is set with it and decides whether a
     * button press starts or stops.
     */
    public CountDownTimer cdt;
    public boolean isCount = false;
    YLog ylog = new YLog();
    /**
     * Counts failed interstitial loads, going up to 20 and then back to 0.
     */
    int count = 0;//admob counting
    public NumberPicker picker_hour;
    public NumberPicker picker_min;
    public NumberPicker picker_sec;
    /**
     * Preferences file "sp" holds the picker values under "hour", "min" and "sec", plus the "raw"
     * flag read by rawinit.
     */
    public SharedPreferences sp;
    public TextView tv;
    public TextView tv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        ctx = this;
        this.sp = ctx.getSharedPreferences("sp", Context.MODE_PRIVATE);
        this.tv = findViewById(R.id.tv);
        this.tv2 = findViewById(R.id.tv2);
        this.btn = findViewById(R.id.btn);
        this.picker_hour = findViewById(R.id.picker_hour);
        this.picker_min = findViewById(R.id.picker_min);
        this.picker_sec = findViewById(R.id.picker_sec);
        mAdView = findViewById(R.id.adView);
        try {
            // Runtime permissions exist only from API 23, so only those releases need the
            // permission step before init.
            if (Build.VERSION.SDK_INT >= 23) {
                ted();
            } else {
                init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 28 (P) and up, ANSWER_PHONE_CALLS is requested as well, because the
     * TelecomManager.endCall path in onFinish checks for it; earlier releases request only
     * CALL_PHONE. Denial shows a toast and closes the activity.
     */
    public void ted() {
        PermissionListener permissionListener = new PermissionListener() {
            public void onPermissionGranted() {
                MainActivity.this.init();
            }

            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(MainActivity.ctx, "" + MainActivity.ctx.getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                MainActivity.activity.finish();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            new TedPermission(ctx).setPermissionListener(permissionListener).setDeniedMessage(""+getResources().getString(R.string.permission_denied)).setPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS).check();
        } else {
            new TedPermission(ctx).setPermissionListener(permissionListener).setDeniedMessage(""+getResources().getString(R.string.permission_denied)).setPermissions(Manifest.permission.CALL_PHONE).check();
        }
    }

    /**
     * If "raw" is true, the banner loads at once. Otherwise RawDialog is shown without a title bar
     * and no banner is loaded here.
     */
    public void rawinit(){
        boolean rawbool = sp.getBoolean("raw", false);
        if(rawbool){
            admobInit();
        }else{
            RawDialog rawdialog = new RawDialog(activity,ctx);
            rawdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rawdialog.show();
        }
    }

    public void init() {

        try {
            this.picker_hour.setMinValue(0);
            // Hours run from 0 to 24 and minutes and seconds from 0 to 59. Wrapping is off, so
            // scrolling stops at each end.
            this.picker_hour.setMaxValue(24);
            this.picker_hour.setWrapSelectorWheel(false);
            this.picker_hour.setOnValueChangedListener(this);
            // With nothing stored, the pickers start at 1 hour, 0 minutes, 0 seconds.
            this.picker_hour.setValue(this.sp.getInt("hour", 1));
            this.picker_min.setMinValue(0);
            this.picker_min.setMaxValue(59);
            this.picker_min.setWrapSelectorWheel(false);
            this.picker_min.setOnValueChangedListener(this);
            this.picker_min.setValue(this.sp.getInt("min", 0));
            this.picker_sec.setMinValue(0);
            this.picker_sec.setMaxValue(59);
            this.picker_sec.setWrapSelectorWheel(false);
            this.picker_sec.setOnValueChangedListener(this);
            this.picker_sec.setValue(this.sp.getInt("sec", 0));
            this.btn.setOnClickListener(new View.OnClickListener() {
                // The same button toggles: while idle it checks the time and starts a timer, while
                // counting it cancels the timer.
                public void onClick(View v) {
                    int hour = MainActivity.this.picker_hour.getValue();
                    int minute = MainActivity.this.picker_min.getValue();
                    int second = MainActivity.this.picker_sec.getValue();
                    if (!MainActivity.this.isCount) {
                        // A zero duration is rejected with a toast and no timer is created.
                        if (hour == 0 && minute == 0 && second == 0) {
                            Toast.makeText(MainActivity.ctx, "" + MainActivity.ctx.getResources().getString(R.string.time_null), Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainActivity.this.tv2.setText("");
                        // Builds the duration in milliseconds, ticking once a second; for example
                        // 1 h 2 min 3 s gives 3000 + 120000 + 3600000 = 3,723,000 ms.
                        MainActivity.this.cdt = new CountDownTimer((second * 1000) + (minute * 1000 * 60) + (hour * 1000 * 60 * 60), 1000) {
                            public void onTick(long millisUntilFinished) {
                                String hourstring;
                                String minstring;
                                // Fits in an int because the duration is at most 89,999,000. The
                                // seconds left are rounded down.
                                int secondsLeft = (int) millisUntilFinished / 1000;
                                // reload the banner once per minute
                                if (secondsLeft % 60 == 0) {
                                    MainActivity.admobInit();
                                }
                                // Peels off hours, then minutes. For example, with 3,723 s left:
                                // hours = 1, leaving 123; mins = 2, leaving 3; the display is
                                // 01:02:03.
                                int hours = secondsLeft / 60 / 60;
                                if (hours >= 1) {
                                    hourstring = String.format("%02d", hours);
                                } else {
                                    hourstring = "00";
                                }
                                if (hours >= 1) {
                                    secondsLeft -= hours * 60 * 60;
                                }
                                int mins = secondsLeft / 60;
                                if (mins >= 1) {
                                    minstring = String.format("%02d", mins);
                                } else {
                                    minstring = "00";
                                }
                                if (mins >= 1) {
                                    secondsLeft -= mins * 60;
                                }
                                String secstring = String.format("%02d", secondsLeft);
                                MainActivity.this.tv2.setText("" + MainActivity.ctx.getResources().getString(R.string.countdown_title) + "\n" + hourstring + ":" + minstring + ":" + secstring);
                            }

                            // Resets the button and state as a manual stop does, shows the end
                            // time using the time_format string, then ends the call.
                            public void onFinish() {
                                MainActivity.this.isCount = false;
                                MainActivity.this.cdt.cancel();
                                MainActivity.this.cdt = null;
                                MainActivity.this.btn.setText("" + MainActivity.ctx.getResources().getString(R.string.start));
                                MainActivity.this.btn.setTextColor(Color.BLACK);
                                MainActivity.this.btn.setBackgroundColor(Color.WHITE);
                                Date d = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("" + MainActivity.ctx.getResources().getString(R.string.time_format));
                                MainActivity.this.tv2.setText("" + MainActivity.ctx.getResources().getString(R.string.call_end_time) + "\n" + sdf.format(d));
                                // On API 28 and up, only the public TelecomManager.endCall is
                                // used. Without ANSWER_PHONE_CALLS granted, or with no telecom
                                // service, the timer ends without touching the call.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    TelecomManager telecomManager = (TelecomManager) MainActivity.ctx.getSystemService(Context.TELECOM_SERVICE);
                                    if (telecomManager != null) {
                                        if (MainActivity.this.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        telecomManager.endCall();
                                        return;
                                    }
                                    return;
                                }
                                // older releases: end the call through the hidden ITelephony interface
                                TelephonyManager telManager = (TelephonyManager) MainActivity.ctx.getSystemService(Context.TELEPHONY_SERVICE);
                                try {
                                    // Reflection reaches TelephonyManager's private getITelephony.
                                    // endCall is invoked only while the call state is OFFHOOK, so
                                    // an idle or ringing phone is left alone. Every failure is
                                    // printed and ignored.
                                    Method m = Class.forName(telManager.getClass().getName()).getDeclaredMethod("getITelephony");
                                    m.setAccessible(true);
                                    if (telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                                        ((ITelephony) m.invoke(telManager)).endCall();
                                    }
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e2) {
                                    e2.printStackTrace();
                                } catch (IllegalAccessException e3) {
                                    e3.printStackTrace();
                                } catch (InvocationTargetException e4) {
                                    e4.printStackTrace();
                                } catch (RemoteException e5) {
                                    e5.printStackTrace();
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            }
                        }.start();
                        // State flips to counting only after start(), so the next press takes the
                        // stop branch below.
                        MainActivity.this.isCount = true;
                        MainActivity.this.btn.setText("" + MainActivity.ctx.getResources().getString(R.string.stop));
                        MainActivity.this.btn.setTextColor(Color.WHITE);
                        MainActivity.this.btn.setBackgroundColor(Color.RED);
                        return;
                    }
                    // Reached only when isCount is true, which happens only after cdt was assigned
                    // and started. Cancelling here means onFinish never runs, so no call is ended.
                    MainActivity.this.isCount = false;
                    MainActivity.this.cdt.cancel();
                    MainActivity.this.cdt = null;
                    MainActivity.this.btn.setText("" + MainActivity.ctx.getResources().getString(R.string.start));
                    MainActivity.this.btn.setTextColor(Color.BLACK);
                    MainActivity.this.btn.setBackgroundColor(Color.WHITE);


                }
            });
            // Runs after the pickers and button are wired, so the banner or RawDialog comes after
            // the main UI is ready.
            this.rawinit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Admob init...
     *
     */
    public static void admobInit(){
        try {
            MobileAds.initialize(ctx, ""+ctx.getResources().getString(R.string.admob_id));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a new interstitial on each call and shows it from onAdLoaded as soon as it has
     * loaded; the listener is attached right after loadAd is requested.
     */
    public void showFullAd() {
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId("" + ctx.getResources().getString(R.string.ad_full));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                MainActivity.this.ylog.log("ad_listener", "onAdLoaded");
                MainActivity.mInterstitialAd.show();
            }

            public void onAdFailedToLoad(int i) {
                MainActivity.this.ylog.log("ad_listener", "onAdFailedToLoad---\n" + i);
                //0 : 내부오류        1 : 잘못된 요청       2 : 네트워크 에러        3: 광고 없음
                if (MainActivity.this.count < 20) {
                    MainActivity.this.count++;
                } else {
                    MainActivity.this.count = 0;
                }
            }

            public void onAdOpened() {
                MainActivity.this.ylog.log("ad_listener", "onAdOpened");
            }

            public void onAdLeftApplication() {
                MainActivity.this.ylog.log("ad_listener", "adLeft");
            }

            public void onAdClosed() {
                MainActivity.this.ylog.log("ad_listener", "adClose");
            }
        });
    }


    /**
     * Maps the picker's view id to a preference key and stores picker.getValue() with commit,
     * which writes synchronously, so the next init restores it. Any other id leaves spn empty and
     * nothing is saved.
     */
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.e("ValueChange", oldVal + "----" + newVal);
        Log.e("onScroll", picker.getId() + "----" + picker.getValue());
        String spn = "";
        int id = picker.getId();
        if (id == R.id.picker_hour) {
            spn = "hour";
        } else if (id == R.id.picker_min) {
            spn = "min";
        } else if (id == R.id.picker_sec) {
            spn = "sec";
        }
        if (spn.length() > 0) {
            this.sp.edit().putInt("" + spn, picker.getValue()).commit();
        }
    }
}
