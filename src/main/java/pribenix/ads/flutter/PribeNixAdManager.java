/*
 * Keeps one process-wide set of preloaded reward and interstitial ads. configure stores up to
 * three unit ids and starts a timer task. The task posts message 1000 to a main-thread Handler
 * almost at once and then once an hour. The Handler reloads each configured ad that is missing or
 * not ready, and the getters return the most recent object. Because the timer thread only posts
 * messages, SDK load calls and writes to the ad fields happen on the main thread. configure must
 * run before any load, because the loaders read activity, the ids and userId from fields.
 */
package pribenix.ads.flutter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zhkg.pribenix.PribeNixError;
import com.zhkg.pribenix.PribeNixInterstitial;
import com.zhkg.pribenix.PribeNixReward;
import com.zhkg.pribenix.listener.PribeNixSdkInterstitialListener;
import com.zhkg.pribenix.listener.PribeNixSdkRewardListener;
import com.zhkg.pribenix.req.InterstitialPribeNixRequest;
import com.zhkg.pribenix.req.RewardPribeNixRequest;

import java.util.Timer;
import java.util.TimerTask;

public class PribeNixAdManager {

    /**
     * Set lazily by getInstance and shared by every caller in the process.
     */
    public static PribeNixAdManager instance;
    /**
     * One Timer per manager; its single background thread runs every task scheduled on it.
     */
    public final Timer timer = new Timer();
    public Activity activity;

    public String interstitialId;
    public String fullScreenId;
    public String rewardId;
    public String userId;

    public PribeNixReward rewardAd;
    public PribeNixInterstitial interstitialAd;
    public PribeNixInterstitial fullScreenAd;

    public TimerTask timerTask;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1000 is the only code posted by the timer task; other codes are ignored.
            if (msg.what == 1000) {
                if (!TextUtils.isEmpty(rewardId)) {
                    // A slot is reloaded only when it was never created or the SDK reports it not
                    // ready, so an ad that is ready and waiting to be shown is not replaced by a
                    // new load.
                    if (rewardAd == null || !rewardAd.isReady()) {
                        loadRewardAd(2);
                    }
                }
                if (!TextUtils.isEmpty(interstitialId)) {
                    if (interstitialAd == null || !interstitialAd.isAdReady()) {
                        loadInterstitialAd(2);
                    }
                }
                if (!TextUtils.isEmpty(fullScreenId)) {
                    if (fullScreenAd == null || !fullScreenAd.isAdReady()) {
                        loadFullScreenAd(2);
                    }
                }
            }
        }
    };

    /**
     * Double-checked locking: the null test inside the lock stops two threads that both saw null
     * from creating two managers.
     */
    public static PribeNixAdManager getInstance() {
        if (instance == null) {
            synchronized (PribeNixAdManager.class) {
                if (instance == null) {
                    instance = new PribeNixAdManager();
                }
            }
        }
        return instance;
    }

    public PribeNixAdManager() {
    }

    public void configure(String rewardId, String interstitialId, String fullScreenId, String userId, Activity activity) {
        this.activity = activity;
        // Proceeds only if at least one id is non-empty; otherwise it stores just the activity and
        // starts no timer. Empty ids stored alongside a non-empty one are skipped later by
        // handleMessage.
        if (!TextUtils.isEmpty(interstitialId) || !TextUtils.isEmpty(rewardId) || !TextUtils.isEmpty(fullScreenId)) {
            this.rewardId = rewardId;
            this.interstitialId = interstitialId;
            this.fullScreenId = fullScreenId;
            this.userId = userId;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1000;
                    handler.sendMessage(message);
                }
            };
            // The first run comes after 1 ms and then every 60 × 60 × 1000 = 3,600,000 ms. Each
            // call to configure that reaches this line schedules one more task on the same timer.
            timer.schedule(timerTask, 1, 60 * 60 * 1000);// 每隔60分钟执行一次任务

        }
    }

    /**
     * These getters return null until the first timer run has created the ads, and afterwards they
     * may return an ad that is still loading.
     */
    public PribeNixReward getRewardAd() {
        return rewardAd;
    }

    public PribeNixInterstitial getInterstitialAd() {
        return interstitialAd;
    }

    public PribeNixInterstitial getFullScreenAd() {
        return fullScreenAd;
    }


    public String getInterstitialId() {
        return interstitialId;
    }

    public String getFullScreenId() {
        return fullScreenId;
    }

    /**
     * Builds a reward request from the stored unit id and userId with no options, starts the load,
     * and stores the new object at once, before the load completes.
     */
    public final void loadRewardAd(int count) {
        Activity a = this.activity;
        String rewardUnitId = this.rewardId;
        RewardPribeNixRequest pribeNixRequest = new RewardPribeNixRequest(rewardUnitId, this.userId, null);
        // Every callback is empty, so load and display results reach the manager only through
        // isReady at the next hourly check.
        PribeNixSdkRewardListener pribeNixSdkRewardListener = new PribeNixSdkRewardListener() {
            @Override
            public void onRewardAdFailedToLoad(PribeNixError error) {
                //激励广告拉取失败
            }

            @Override
            public void onRewardedAdSuccessLoad(PribeNixReward pribeNixReward) {
                //激励广告拉取成功
            }

            @Override
            public void onRewardedAdCached(PribeNixReward pribeNixReward) {
                //激励广告缓存回调
            }

            @Override
            public void onAdDisplayed(PribeNixReward pribeNixReward) {
                //激励广告展示回调
            }

            @Override
            public void onAdFailedToDisplay(PribeNixReward pribeNixReward, PribeNixError error) {
                //激励广告展示失败
            }

            @Override
            public void onAdClicked(PribeNixReward pribeNixReward) {
                //激励广告点击回调
            }

            @Override
            public void onRewardedAdDismissed(PribeNixReward pribeNixReward, boolean isSkip) {
                //激励广告关闭回调
            }
        };
        PribeNixReward pribeNixReward = new PribeNixReward(a, pribeNixRequest, pribeNixSdkRewardListener);
        pribeNixReward.loadRewardAd();
        this.rewardAd = pribeNixReward;
    }

    /**
     * Follows the reward flow for interstitialId, but sends no user id and stores the result in
     * interstitialAd.
     */
    public final void loadInterstitialAd(int count) {
        Activity a = this.activity;
        String unitId = this.interstitialId;
        InterstitialPribeNixRequest pribeNixRequest = new InterstitialPribeNixRequest(unitId, null, null);
        PribeNixSdkInterstitialListener pribeNixSdkInterstitialListener = new PribeNixSdkInterstitialListener() {
            @Override
            public void onInterstitialAdFailedToLoad(PribeNixInterstitial pribeNixInterstitial, PribeNixError error) {
                //插屏广告拉取失败
            }

            @Override
            public void onAdFilled(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告拉取成功
            }

            @Override
            public void onAdDisplayed(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告视频展示回调
            }

            @Override
            public void onAdFailedToDisplay(PribeNixInterstitial pribeNixInterstitial, PribeNixError error) {
                //插屏广告展示失败
            }

            @Override
            public void onAdClicked(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告点击回调
            }

            @Override
            public void onAdDismissed(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告关闭回调
            }

            @Override
            public void onAdCached(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告缓存回调
            }

            @Override
            public void onAdSkipped(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告跳过回调
            }

            @Override
            public void onAdClosed(PribeNixInterstitial pribeNixInterstitial, boolean isSkip) {
                //插屏广告关闭回调
            }
        };
        PribeNixInterstitial pribeNixInterstitial = new PribeNixInterstitial(a, pribeNixRequest, pribeNixSdkInterstitialListener);
        pribeNixInterstitial.loadInterstitialAd();
        this.interstitialAd = pribeNixInterstitial;
    }

    /**
     * Same as loadInterstitialAd but for fullScreenId, storing into fullScreenAd; both slots use
     * PribeNixInterstitial, so they differ only in unit id and field.
     */
    public final void loadFullScreenAd(int count) {
        Activity a = this.activity;
        String unitId = this.fullScreenId;
        InterstitialPribeNixRequest pribeNixRequest = new InterstitialPribeNixRequest(unitId, null, null);
        PribeNixSdkInterstitialListener pribeNixSdkInterstitialListener = new PribeNixSdkInterstitialListener() {
            @Override
            public void onInterstitialAdFailedToLoad(PribeNixInterstitial pribeNixInterstitial, PribeNixError error) {
                //插屏广告拉取失败
            }

            @Override
            public void onAdFilled(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告拉取成功
            }

            @Override
            public void onAdDisplayed(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告视频展示回调
            }

            @Override
            public void onAdFailedToDisplay(PribeNixInterstitial pribeNixInterstitial, PribeNixError error) {
                //插屏广告展示失败
            }

            @Override
            public void onAdClicked(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告点击回调
            }

            @Override
            public void onAdDismissed(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告关闭回调
            }

            @Override
            public void onAdCached(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告缓存回调
            }

            @Override
            public void onAdSkipped(PribeNixInterstitial pribeNixInterstitial) {
                //插屏广告跳过回调
            }

            @Override
            public void onAdClosed(PribeNixInterstitial pribeNixInterstitial, boolean isSkip) {
                //插屏广告关闭回调
            }
        };
        PribeNixInterstitial pribeNixInterstitial = new PribeNixInterstitial(a, pribeNixRequest, pribeNixSdkInterstitialListener);
        pribeNixInterstitial.loadInterstitialAd();
        this.fullScreenAd = pribeNixInterstitial;
    }
}
