/*
 * Drives the home screen of a live-wallpaper app: it wires the setting buttons, previews the
 * current background in a KenBurnsView, saves each choice through Config and broadcasts it to the
 * wallpaper side under an action name taken from FirelyWallpaperService. initial runs setup in a
 * fixed order, creating the views, the ad helper, the action row list and the billing processor
 * that later handlers use. Promotional action rows are first rebuilt from saved JSON, then matched
 * against the list ServerApi delivers. Billing callbacks write purchase state into Config, which
 * decides whether ads and the premium button appear.
 */
package com.quanotra.baselivewallpaper.ui;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.KenBurnsView;
import com.quanotra.baselivewallpaper.R;
import com.quanotra.baselivewallpaper.api.ServerApi;
import com.quanotra.baselivewallpaper.model.ActionInfo;
import com.quanotra.baselivewallpaper.model.KindEffect;
import com.quanotra.baselivewallpaper.utils.AdsHelper;
import com.quanotra.baselivewallpaper.utils.BitmapUtils;
import com.quanotra.baselivewallpaper.utils.DialogUtils;
import com.quanotra.baselivewallpaper.utils.FacebookUtils;
import com.quanotra.baselivewallpaper.utils.TaskCallBack;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixdalor.FirelyWallpaperService;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        BillingProcessor.IBillingHandler {

    KenBurnsView mImgView;
    Switch mSwitch;
    /**
     * Created in initWallpaperService and used here only to build broadcast action names from a
     * Context.
     */
    protected FirelyWallpaperService mWallService;
    private TextView mSumWallEffect;
    private AdsHelper mAdHelper;
    private ViewGroup mContentWrapper;
    /**
     * Row views in the order they were added, so index i lines up with the i-th ActionInfo in
     * updateAction.
     */
    private List<View> mViews;
    /**
     * Created in initial and released in onDestroy; onActivityResult and the upgrade dialog call
     * it without a null check, so they rely on initial having run.
     */
    private BillingProcessor bp;

    @Override
    public int getXmlLayoutFile() {
        return R.layout.activity_main;
    }

    /**
     * Does nothing in this class; it is protected so a subclass can supply the set-live-wallpaper
     * action that onClick routes here.
     */
    protected void setLiveWall() {
    }

    /**
     * Any exception while building or starting the chooser is caught and ignored, so the button
     * then does nothing.
     */
    void share() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String content = "https://play.google.com/store/apps/details?id=" + getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Unlike share, this call is not wrapped in try, so an exception from startActivity is not
     * caught here.
     */
    void openMoreLive() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://search?q=pub:Example+Studio"));
        startActivity(goToMarket);
    }

    /**
     * The help text is a format string with the app name substituted; the only button is OK, with
     * no listener, so it just closes the dialog.
     */
    void openHelp() {
        DialogUtils.showBasicDialog(MainActivity.this, getString(R.string.how_to_use),
                String.format(getString(R.string.how_to_use_desc), getString(R.string.app_name)),
                getString(android.R.string.ok),
                null, null, null);
    }

    /**
     * Flips the stored flag instead of reading the switch, so the switch, the preference and the
     * broadcast extra all get the same new value: a stored false becomes checked true, is written
     * back and is sent under the R.string.extra key.
     */
    void toggleChangeBg() {
        boolean checked = !Config.isAutoChangeBg(getApplicationContext());
        mSwitch.setChecked(checked);
        Config.toggleAutoChangeBg(getApplicationContext(), checked);

        Intent in = new Intent();
        in.putExtra(getString(R.string.extra), checked);
        sendBroadCastReceiver(mWallService.getActionAutoChangeWall(getApplicationContext()), in);
        mAdHelper.displayInterstitial();
    }

    void openAppPkgName(String pkg) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=" + pkg));
        startActivity(intent);
    }

    /**
     * Labels come from positions, not file names: three files in the wallpapers folder give
     * "Wallpaper 1" to "Wallpaper 3", and tapping index i picks files[i].
     */
    void changeBg() {

        final AssetManager assets = getAssets();
        try {
            final String[] files = assets.list("wallpapers");
            String[] namesWall = new String[files.length];

            for (int i = 0; i < namesWall.length; i++) {
                namesWall[i] = "Wallpaper " + (i + 1);
            }

            DialogUtils.showListItems(MainActivity.this, getString(R.string.change_background),
                    namesWall, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The file name is saved before broadcasting so later reads, such as
                            // initAsset on the next start, see the same choice; the extra1 key
                            // carries the list index as well.
                            Config.setCurrentWallName(getApplicationContext(), files[i]);

                            Intent in = new Intent();
                            in.putExtra(getString(R.string.extra), files[i]);
                            in.putExtra(getString(R.string.extra1), i);
                            sendBroadCastReceiver(mWallService.getActionChangeBg(getApplicationContext()), in);
                            mAdHelper.displayInterstitial();
                            // Updates the on-screen preview straight from the asset URI, apart
                            // from the broadcast.
                            Picasso.with(getApplicationContext()).
                                    load("file:///android_asset/wallpapers/" + files[i]).into(mImgView);
                        }
                    },
                    null, getString(android.R.string.cancel), null, null);
        } catch (IOException e) {
            // If the folder cannot be listed no dialog appears, but the interstitial below still
            // runs.
            e.printStackTrace();
        }

        // Runs as soon as the dialog opens, whatever the user picks; choosing an item calls
        // displayInterstitial again from the listener.
        mAdHelper.displayInterstitial();
    }

    @Override
    protected void onDestroy() {
        // The check covers the case where initial never assigned bp.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    void wallpaperEffect() {
        String[] items = getResources().getStringArray(R.array.wallpaper_effect);
        DialogUtils.showListItems(MainActivity.this, getString(R.string.wallpaper_effect),
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent in = new Intent();
                        int kind;
                        // Maps the list position to a KindEffect: 0 FIREFLIES, 1 ZOOM, 2 PARALLAX,
                        // 3 RAIN, 4 PARALAX_RAIN, 5 PARALAX_STAR, and any other index NONE, so the
                        // entries of R.array.wallpaper_effect must stay in this order.
                        if (i == 0) {
                            kind = KindEffect.FIREFLIES.getValue();
                        } else if (i == 1) {
                            kind = KindEffect.ZOOM.getValue();
                        } else if (i == 2) {
                            kind = KindEffect.PARALLAX.getValue();
                        } else if (i == 3) {
                            kind = KindEffect.RAIN.getValue();

                        } else if (i == 4) {
                            kind = KindEffect.PARALAX_RAIN.getValue();

                        } else if (i == 5) {
                            kind = KindEffect.PARALAX_STAR.getValue();

                        } else {
                            kind = KindEffect.NONE.getValue();
                        }
                        // Saved before the label refresh because getWallpaperEffectText reads the
                        // stored value back.
                        Config.setCurrentEffect(getApplicationContext(), kind);
                        mSumWallEffect.setText(Config.getWallpaperEffectText(getApplicationContext()));
                        in.putExtra(getString(R.string.extra), kind);
                        sendBroadCastReceiver(mWallService.getActionChangeWallEffect(
                                getApplicationContext()), in);
                        mAdHelper.displayInterstitial();

                    }
                },
                null, getString(android.R.string.cancel), null, null);

        // Shown when the dialog opens; a pick shows one again from the listener above.
        mAdHelper.displayInterstitial();

    }


    /**
     * Sets up the screen in dependency order: views first, then the ad helper that most handlers
     * use, the asset preview, the service instance for action names, saved and remote action rows,
     * billing, and ads or the premium button by stored purchase state. It ends with the rate
     * prompt when it is due.
     */
    @Override
    public void initial() {
        mImgView = findViewById(R.id.imgview);
        mContentWrapper = findViewById(R.id.content_wrapper);
        mSwitch = findViewById(R.id.btn_switch);
        mSumWallEffect = findViewById(R.id.sum_wall_effect);
        mSumWallEffect.setText(Config.getWallpaperEffectText(getApplicationContext()));

        findViewById(R.id.btn_auto_change_bg).setOnClickListener(this);
        findViewById(R.id.btn_set_livewall).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more_live).setOnClickListener(this);
        findViewById(R.id.btn_how_to_use).setOnClickListener(this);
        findViewById(R.id.btn_change_bg).setOnClickListener(this);
        findViewById(R.id.btn_wall_effect).setOnClickListener(this);
        findViewById(R.id.btn_upgrade_premium).setOnClickListener(this);

        // Syncs the switch with the stored flag on each setup, since toggleChangeBg only updates
        // it on a tap.
        mSwitch.setChecked(Config.isAutoChangeBg(getApplicationContext()));
        mAdHelper = new AdsHelper(this, false);
        // Needs mImgView, found above, because it loads the current wallpaper into it.
        initAsset();
        initWallpaperService();
        // Must exist before loadSavedAction, whose renderAction appends to it.
        mViews = new ArrayList<>();
        final ServerApi api = new ServerApi();
        try {
            // Saved rows are drawn before the network answers so the screen has content early; a
            // parse failure is only logged and the remote list can still fill the screen.
            loadSavedAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.loadActions(this, new TaskCallBack.SimpleTaskCallback<List<ActionInfo>>() {
            @Override
            public void onSuccess(List<ActionInfo> actionInfos) {
                try {
                    // An empty mViews means nothing was restored, so every row is rendered fresh;
                    // otherwise the remote list is matched by position with the existing rows. A
                    // null list leaves the screen as it is.
                    if (actionInfos != null && mViews.size() == 0) {
                        for (ActionInfo ai : actionInfos) {
                            renderAction(ai);
                        }
                    } else {
                        if (actionInfos != null && mViews.size() != 0) {
                            updateAction(actionInfos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable exception) {
            }
        });


        bp = new BillingProcessor(this, getString(R.string.sku), this);
        bp.loadOwnedPurchasesFromGoogle();

        // Read from Config, not from bp, so ads and the premium button follow the last stored
        // state; a purchase made now only hides the button, through onProductPurchased.
        boolean isPurcharse = Config.isPurcharse(getApplicationContext());
        FacebookUtils fbUtils = new FacebookUtils(this);

        if (!isPurcharse) {
            ViewGroup adContainer = findViewById(R.id.banner_container);
            fbUtils.setupBanner(adContainer);
        }

        if (isPurcharse) {
            findViewById(R.id.btn_upgrade_premium).setVisibility(View.GONE);
            findViewById(R.id.line_premium).setVisibility(View.GONE);
        } else {
            fbUtils.setupNativeAd(mContentWrapper);
        }

        // The prompt is skipped while the first-run flag keeps its default of true.
        if (!Config.isInitFirstTime(this)) {
            if (Config.isNeedShowDialogRate(this)) {
                showDialogAskRate();
            }
        }

    }

    /**
     * The rate and don't-show-again buttons both disable the prompt for good; cancel has no
     * listener, so the prompt returns the next time initial runs.
     */
    void showDialogAskRate() {
        DialogUtils.showBasicDialog(MainActivity.this, getString(R.string.notice),
                getString(R.string.rate_desc), getString(R.string.rate_us), getString(R.string.do_not_show_again),
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        rate();
                        Config.disableShowDialogRate(getApplicationContext());
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Config.disableShowDialogRate(getApplicationContext());
                    }
                }, null);
    }

    void rate() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * An empty or missing stored string renders nothing; otherwise each parsed ActionInfo becomes
     * a row in stored order.
     */
    public void loadSavedAction() {
        String listAction = Config.getListAction(getApplicationContext());
        if (!TextUtils.isEmpty(listAction)) {
            List<ActionInfo> list = ServerApi.parseJsonToActions(listAction);
            for (ActionInfo ai : list) {
                renderAction(ai);
            }
        }
    }


    /**
     * Inflated without a parent, then appended to both mViews and the container so positions in
     * the two stay aligned.
     */
    public void renderAction(final ActionInfo ai) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_action, null);
        inflateLayout(v, ai);
        mViews.add(v);
        mContentWrapper.addView(v);
    }

    /**
     * Matches rows and actions by position. Equal sizes rebind every row. With 3 rows and 2
     * actions, min is 2 == sizeAction, so rows 0 and 1 are rebound and row 2 is removed from the
     * container. With 2 rows and 4 actions, min equals size, so rows 0 and 1 are rebound and
     * actions 2 and 3 are rendered as new rows.
     */
    public void updateAction(List<ActionInfo> actions) {
        int size = mViews.size();
        int sizeAction = actions.size();
        int min = Math.min(size, sizeAction);

        if (min == size && min == sizeAction) {
            for (int i = 0; i < min; i++) {
                View v = mViews.get(i);
                inflateLayout(v, actions.get(i));
            }
        } else if (min == sizeAction) {
            for (int i = 0; i < size; i++) {
                if (i >= sizeAction) {
                    mContentWrapper.removeView(mViews.get(i));
                } else {
                    View v = mViews.get(i);
                    inflateLayout(v, actions.get(i));
                }
            }
        } else if (min == size) {
            for (int i = 0; i < sizeAction; i++) {
                if (i >= size) {
                    renderAction(actions.get(i));
                } else {
                    View v = mViews.get(i);
                    inflateLayout(v, actions.get(i));
                }
            }
        }
    }

    /**
     * Rebinds a row in place: the click listener is replaced so the button opens the package of
     * the current ai, and an empty subtitle hides its view instead of leaving old text visible.
     */
    public void inflateLayout(View v, final ActionInfo ai) {
        TextView textview = v.findViewById(R.id.txt_title);
        TextView subtitle = v.findViewById(R.id.txt_subtitle);
        textview.setText(ai.getTitle());
        v.findViewById(R.id.btn_customaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPkgName(ai.getPkgName());
            }
        });
        if (!TextUtils.isEmpty(ai.getSubTitle())) {
            subtitle.setText(ai.getSubTitle());
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    public void initWallpaperService() {
        mWallService = new FirelyWallpaperService();
    }

    /**
     * Records the first asset as the fallback name and keeps the saved wallpaper only if its
     * bitmap still loads; an empty saved name or a failed load resets it to wallAssets[0]. With no
     * files, reading wallAssets[0] throws, the catch logs it, and no preview is loaded.
     */
    private void initAsset() {
        final AssetManager assets = getAssets();
        try {
            String[] wallAssets = assets.list("wallpapers");
            String[] wallDisplay = new String[wallAssets.length];

            for (int i = 0; i < wallAssets.length; i++) {
                wallDisplay[i] = "Wallpaper " + (i + 1);
            }
            Config.setFirstWallpaperName(getApplicationContext(), wallAssets[0]);

            if (!TextUtils.isEmpty(Config.getCurrentWallName(getApplicationContext()))) {
                // A null bitmap is taken to mean the saved file is no longer in the wallpapers
                // folder.
                if (getBitmapFromAsset(getAssets(), Config.getCurrentWallName(getApplicationContext())) == null) {
                    Config.setCurrentWallName(getApplicationContext(), wallAssets[0]);
                }
            } else {
                Config.setCurrentWallName(getApplicationContext(), wallAssets[0]);
            }
            Picasso.with(getApplicationContext()).load("file:///android_asset/wallpapers/" + Config.getCurrentWallName(getApplicationContext())).into(mImgView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the folder prefix so callers pass only the bare file name, as Config stores it.
     */
    public Bitmap getBitmapFromAsset(AssetManager assetManager, String wallpaperName) {
        BitmapUtils bmUtils = new BitmapUtils();
        return bmUtils.getBitmapFromAsset(assetManager, "wallpapers/" + wallpaperName);
    }

    /**
     * Replaces any action already set on the intent and keeps the extras the caller added.
     */
    public void sendBroadCastReceiver(String action, Intent in) {
        in.setAction(action);
        sendBroadcast(in);
    }

    /**
     * Above API 15 the intent asks the system to preview this package's clazz, by canonical name,
     * as the live wallpaper; older versions, or any exception while building the intent, use the
     * generic live-wallpaper chooser. The result returns through onActivityResult with request
     * code 0.
     */
    protected void setWallpapers(Context context, Class<?> clazz) {
        Intent i = new Intent();
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                String className = clazz.getCanonicalName();
                i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(context.getPackageName(), className));
            } else {
                i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivityForResult(i, 0);
        mAdHelper.displayInterstitial();
    }

    /**
     * Dispatches by view id to the handler for each button that initial registered.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_how_to_use) {
            openHelp();
        } else if (v.getId() == R.id.btn_set_livewall) {
            setLiveWall();
        } else if (v.getId() == R.id.btn_more_live) {
            openMoreLive();
        } else if (v.getId() == R.id.btn_auto_change_bg) {
            toggleChangeBg();
        } else if (v.getId() == R.id.btn_change_bg) {
            changeBg();
        } else if (v.getId() == R.id.btn_share) {
            share();
        } else if (v.getId() == R.id.btn_wall_effect) {
            wallpaperEffect();
        } else if (v.getId() == R.id.btn_upgrade_premium) {
            // Only the upgrade button starts a purchase, for the SKU in R.string.sku; the result
            // reaches onProductPurchased.
            DialogUtils.showBasicDialog(this, getString(R.string.upgrade_premium),
                    getString(R.string.buy_me_a_coffee), getString(R.string.upgrade),
                    getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.e("MainActivity", "OnClick --- upgrade");
                            bp.purchase(MainActivity.this, getString(R.string.sku));
                        }
                    }, null);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // bp gets each activity result first so that a purchase started from the upgrade dialog
        // can complete.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.e("MainActivity", "purcharse " + productId);

        // A product other than R.string.sku stores false, which also clears an earlier true.
        boolean isPurcharse = productId
                .equals(getString(R.string.sku));

        Config.togglePurcharse(getApplicationContext(), isPurcharse);

        if (isPurcharse) {
            findViewById(R.id.btn_upgrade_premium).setVisibility(View.GONE);
            findViewById(R.id.line_premium).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        String sku = getString(R.string.sku);
        // Only ever writes true; if the SKU is not among the owned products, the stored value
        // stays as it was.
        for (String skuu : bp.listOwnedProducts()) {
            if (sku.equals(skuu)) {
                Config.togglePurcharse(getApplicationContext(), true);
                break;
            }
        }
    }

    /**
     * Billing errors are ignored, so the screen keeps the purchase state already stored in Config.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
}
