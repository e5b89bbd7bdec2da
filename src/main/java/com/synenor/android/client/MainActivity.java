/*
 * Hosts the whole app in a single activity and drives it from the shared view models. Navigation
 * events from GameViewModel swap fragments in the frame container, and theme events rebuild the
 * animated decorations in the background layout and tint the root view through colour
 * transformers. Purchases flow from the shop view model into the Play Billing client and come back
 * through onPurchasesUpdated, where they are consumed and turned into coins in the cache and the
 * cloud. A finished game updates best scores in a Firestore batch, updates achievements and stores
 * a local Game row before its result screen is shown. The background size is only known after the
 * first layout pass, so the first screen is built from a one-shot layout listener.
 */
package com.synenor.android.client;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.R;
import com.synenor.android.client.models.Character;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.models.Square;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.achievements.fragments.AchievementsFragment;
import com.synenor.android.client.ui.game.fragments.GameFragment;
import com.synenor.android.client.ui.game.fragments.ResultFragment;
import com.synenor.android.client.ui.game.fragments.TutorialFragment;
import com.synenor.android.client.ui.game.utils.GameButtonType;
import com.synenor.android.client.ui.home.fragments.HomeFragment;
import com.synenor.android.client.ui.shop.fragments.ShopFragment;
import com.synenor.android.client.ui.shop.listeners.SkuDetailsGetterListener;
import com.synenor.android.client.ui.statistics.fragments.StatisticsFragment;
import com.synenor.android.client.ui.top.fragments.LeaderboardsFragment;
import com.synenor.android.client.ui.user.fragments.UserFragment;
import com.synenor.android.client.ui.user.fragments.UserMoreFragment;
import com.synenor.android.client.utils.AchievementHelper;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.AppBackgroundHelper;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.utils.BillingUtils;
import com.synenor.android.client.utils.SquareBuilder;
import com.synenor.android.client.view_models.BillingViewModel;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.client.view_models.LoginViewModel;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.AppDatabase;
import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.Game;
import com.synenor.android.server.firestore.entities.Score;
import com.synenor.android.server.firestore.entities.User;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

/**
 * Implements PurchasesUpdatedListener because the billing client is built with setListener(this),
 * so purchase results land in onPurchasesUpdated. Implements DrawableUpdateListener so the
 * background transformers can push each intermediate drawable into onBackgroundDrawableUpdate.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, AppBackgroundHelper.DrawableUpdateListener {
    /**
     * Width of the background layout in pixels. It stays 0 until the first layout callback in
     * onCreate sets it, and every background builder uses it as the SquareBuilder bound and the
     * animation range.
     */
    private int gameWidth;
    /**
     * Height of the background layout in pixels. It follows the same rule as gameWidth, and it is
     * also the divisor for the falling-item start offsets.
     */
    private int gameHeight;
    /**
     * Activity-scoped view model whose LiveData events drive both fragment navigation and
     * background theme changes.
     */
    private GameViewModel mViewModel;
    /**
     * Carries SKU-details requests and purchase requests in from the shop UI, and pending-state
     * changes back out to it.
     */
    private BillingViewModel billingViewModel;
    /**
     * Only used to signal that the cached coin count changed after a consumed purchase.
     */
    private UserViewModel userViewModel;
    private LoginViewModel loginViewModel;
    /**
     * Can be replaced at runtime by the SKU-details observer when the client is not ready, so
     * every callback reads the field instead of keeping its own copy.
     */
    private BillingClient billingClient;
    /**
     * Shared Facebook callback manager. onActivityResult forwards every activity result to it, so
     * both login flows depend on this single instance.
     */
    private CallbackManager callbackManager;

    /**
     * Root container. Its background drawable is replaced on each colour-transition frame, and it
     * orders the frame above the decoration layer.
     */
    private RelativeLayout appContent;
    /**
     * Fragment container. Every navigation transaction targets this id.
     */
    private FrameLayout frame;
    /**
     * Decoration layer. It is cleared and refilled with animated ImageViews whenever the theme
     * changes.
     */
    private RelativeLayout background;
    /**
     * Theme currently applied to the background. It stays null until the first layout pass sets
     * STARS, and it is read as the "from" side of the colour transition before being overwritten.
     */
    private GameButtonType lastGameButtonType;

    /**
     * Startup order matters. The theme is set before inflation, the user id exists before anything
     * reads it, billing connects early so old purchases are credited, and observers are registered
     * only after the view models and views are assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Joda-Time must be initialised before any DateTime is created, for example by
        // randomGames.
        JodaTimeAndroid.init(this);
        // Applied before setContentView so the inflated views pick up the Black style, which
        // matches the initial STARS background.
        setTheme(R.style.Black);
        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // Initialisation completion is ignored, so nothing in this activity waits for the ads
            // SDK.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Get or generate unique id for an anonymous user
        String userId = Facade.getInstance().cache().getUserId(getApplicationContext());
        // First launch has no cached id. A cloud id and a generated name are created and cached,
        // and a User document with the ALIEN_1 character and zero best scores is written. Later
        // launches skip this block entirely.
        if (userId == null) {
            userId = Facade.getInstance().cloud().generateUserId();
            String userName = AppLoginManager.generateUserName(getApplicationContext());

            Facade.getInstance().cache().setUserId(getApplicationContext(), userId);
            Facade.getInstance().cache().setUserName(getApplicationContext(), userName);

            User user = new User();
            user.setName(userName);
            user.setCharacter(Character.ALIEN_1.name());
            user.setBestClicks(0);
            user.setBestSpeed(0);

            // Written without a completion listener, so the activity continues even if the cloud
            // write has not finished.
            Facade.getInstance().cloud().setUser(userId, user);
        }
        // Sign out if the previous login was not completed
        if (AppLoginManager.isUserLoggedIn() && !Facade.getInstance().cache().getLoginCompleted(getApplicationContext())) {
            // A session that exists without the cache's login-completed flag is discarded, so a
            // half-finished login never survives a restart.
            AppLoginManager.signOut();
        }

        // Must exist before any activity result arrives, because onActivityResult calls it
        // unconditionally.
        callbackManager = CallbackManager.Factory.create();
        // Create billing client with purchases listener
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Make connect with services
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only on a successful connection are already-owned in-app purchases read from the
                // client and passed to handlePurchases. This credits and consumes purchases left
                // over from earlier sessions; on any other response code nothing is queried.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    handlePurchases(result.getPurchasesList());
                }
            }

            // No reconnection happens here. The SKU-details observer instead rebuilds and
            // reconnects the client whenever isReady() is false.
            @Override
            public void onBillingServiceDisconnected() {}
        });

        appContent = findViewById(R.id.app_content);
        frame = findViewById(R.id.frame);
        background = findViewById(R.id.background);
        // ViewModelProvider(this) scopes these to the activity, so any fragment that asks for them
        // with the activity as owner receives the same instances and events.
        mViewModel = new ViewModelProvider(this).get(GameViewModel.class);
        billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // Each emitted listener is a request for shop SKU details. It is answered directly when
        // the client is connected; otherwise a fresh client is built and connected first.
        billingViewModel.getSkuDetailsGetterNotified().observe(this, new Observer<SkuDetailsGetterListener>() {
            @Override
            public void onChanged(final SkuDetailsGetterListener listener) {
                if (billingClient.isReady()) {
                    querySkuDetails(listener);
                } else {
                    //reinitialize the billing client
                    billingClient = BillingClient.newBuilder(getApplicationContext())
                            .setListener(MainActivity.this)
                            .enablePendingPurchases()
                            .build();

                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // On a failed reconnection the requester is told through onFailed, so
                            // it never waits for a response that will not come.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                querySkuDetails(listener);
                            } else {
                                listener.onFailed();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {}
                    });
                }
            }
        });

        // Fires when the shop picks a product. The purchase outcome does not come back here; it
        // arrives asynchronously in onPurchasesUpdated.
        billingViewModel.getSkuDetailsPurchased().observe(this, new Observer<SkuDetails>() {
            @Override
            public void onChanged(SkuDetails skuDetails) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                // Needs the activity instance because the billing library shows its purchase UI on
                // top of it.
                billingClient.launchBillingFlow(MainActivity.this, flowParams);
            }
        });

        // The background size is unknown until layout, so the first screen is built here. The
        // listener sets the size, draws stars, shows Home and then unregisters itself, so later
        // layout passes do not reset navigation.
        background.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                gameWidth = background.getWidth();
                gameHeight = background.getHeight();
                // Matches the Black theme and the star background drawn just below, so the first
                // theme event compares against the right value.
                lastGameButtonType = GameButtonType.STARS;

                updateStarsBackground();
                // Without this the newly added decoration views could be drawn over the fragment
                // container.
                appContent.bringChildToFront(frame);

                FragmentManager manager = getSupportFragmentManager();
                // Popping everything with POP_BACK_STACK_INCLUSIVE makes Home the root, so
                // pressing back on Home leaves the activity.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame, HomeFragment.newInstance());
                transaction.commit();

                // Removed from inside the callback so this one-time setup cannot run again on
                // later size changes.
                background.removeOnLayoutChangeListener(this);
            }
        });

        // Set up the user interaction to manually show or hide the system UI.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // If the status bar appears
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Immediately go fullscreen
                    hideSystemUI();
                }
            }
        });

        // Registered after every view model and view field is assigned, because the observers use
        // them as soon as LiveData delivers a value.
        observeGameEvents();
        observeLoginEvents();
    }

    /**
     * Bridges login requests from the UI to the Facebook SDK. Both flows report back through
     * callbackManager once onActivityResult forwards the result.
     */
    private void observeLoginEvents() {
        loginViewModel.getLoginByFacebookClicked().observe(this, new Observer<AppLoginManager.LoginStatusUpdateListener>() {
            @Override
            public void onChanged(AppLoginManager.LoginStatusUpdateListener listener) {
                // The listener is handed over with the shared callbackManager, so the login result
                // that reaches onActivityResult is routed to this listener.
                AppLoginManager.startLoginWithFacebookFlow(MainActivity.this, callbackManager, listener);
            }
        });

        loginViewModel.getUserFriendsPermissionRequested().observe(this, new Observer<FacebookCallback<LoginResult>>() {
            @Override
            public void onChanged(FacebookCallback<LoginResult> callback) {
                // Registers the supplied callback on the global LoginManager before the request,
                // so the result of the permission dialog is delivered to it.
                LoginManager.getInstance().registerCallback(callbackManager, callback);
                // Requests only the friends-list read permission. The answer comes back as an
                // activity result.
                LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("user_friends"));
            }
        });
    }

    /**
     * Maps every game UI event to a screen change. Home and the game itself clear the back stack
     * and become the root, while the other screens replace the current one and add a back-stack
     * entry so back returns to it.
     */
    private void observeGameEvents() {
        mViewModel.getBackgroundChanged().observe(this, new Observer<GameButtonType>() {
            @Override
            public void onChanged(GameButtonType gameButtonType) {
                // Re-selecting the current theme would tear down and restart every decoration
                // animation and run a colour transition to the same colour, so it is ignored.
                if (lastGameButtonType == gameButtonType) return;

                // updateBackgroundColor reads lastGameButtonType as the old theme, so the field is
                // only overwritten after both calls, on the assignment further down.
                updateBackgroundItems(gameButtonType);
                updateBackgroundColor(gameButtonType);

                // The decoration views were just re-added, so the fragment container has to be
                // raised above them again.
                appContent.bringChildToFront(frame);
                lastGameButtonType = gameButtonType;
            }
        });

        // Returns to Home as the only screen; any stacked screens are dropped.
        mViewModel.getHomeClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentManager manager = getSupportFragmentManager();
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame, HomeFragment.newInstance());
                transaction.commit();
            }
        });

        // Opens the user screen with a slide animation. Its back-stack entry makes back return to
        // the previous screen.
        mViewModel.getUserClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(R.id.frame, UserFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Uses add instead of replace, so the user screen stays underneath and reappears when this
        // entry is popped.
        mViewModel.getUserMoreClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The overlay has no custom animation and stacks on top of whatever is currently
                // in the frame.
                transaction.add(R.id.frame, UserMoreFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // The game runs as the root screen only after the tutorial has been shown. Otherwise the
        // tutorial is pushed with a back-stack entry, and the game is not opened.
        mViewModel.getGameClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Depends on a cache flag that this activity only reads, never writes.
                if (Facade.getInstance().cache().getGameInstructionsDisplayed(getApplicationContext())) {
                    FragmentManager manager = getSupportFragmentManager();
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frame, GameFragment.newInstance());
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame, TutorialFragment.newInstance());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Opens the tutorial on explicit request, whatever the instructions flag says.
        mViewModel.getTutorialClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, TutorialFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Handles the end of a game. Scores, achievements and the local game row are only recorded
        // when the result reports an internet connection, but the result screen is shown in both
        // branches and coins are synced afterwards either way.
        mViewModel.getGameFinished().observe(this, new Observer<GameResult>() {
            @Override
            public void onChanged(final GameResult gameResult) {
                // Save game data if an internet is connected
                if (gameResult.isInternetConnected()) {
                    // Update user score if needed
                    updateUserScore(gameResult.getClickCount(), gameResult.getSpeed());
                    // Update user achievements
                    updateUserAchievements(gameResult);

                    // Copies every tracked game statistic into the local database entity. Combo
                    // counts are not stored here; they only feed achievements.
                    Game game = new Game();
                    game.setClicks(gameResult.getClickCount());
                    game.setDate(gameResult.getDate());
                    game.setSpeed(gameResult.getSpeed());
                    game.setFinishType(gameResult.getFinishType());
                    game.setPlusTimeClicks(gameResult.getPlusTimeClicks());
                    game.setMissedPlusTimeClicks(gameResult.getMissedPlusTimes());
                    game.setHeartClicks(gameResult.getHeartClicks());
                    game.setMissedHeartClicks(gameResult.getMissedHearts());
                    game.setGameTime(gameResult.getGameTime());

                    // In the connected branch the result screen is pushed only from onSucceed,
                    // after the local row is written. onFailed does nothing, so in that case no
                    // screen change happens.
                    Facade.getInstance().local().insertOrUpdateGame(getApplicationContext(), game).execute(new ExecutionTaskListener<Void>() {
                        @Override
                        public void onSucceed(Void result) {
                            // Show game result
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            transaction.replace(R.id.frame, ResultFragment.newInstance(gameResult));
                            transaction.addToBackStack(null);
                            // The insert callback runs asynchronously and may arrive after the
                            // activity state is saved, where a plain commit would throw
                            // IllegalStateException.
                            transaction.commitAllowingStateLoss();
                        }

                        @Override
                        public void onFailed(Exception e) {}
                    });
                } else {
                    // Show game result
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    transaction.replace(R.id.frame, ResultFragment.newInstance(gameResult));
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }

                // Runs in both branches, but only for logged-in users and only when the game
                // earned regular or extra coins. It sends the cached total rather than the game's
                // earnings, so the cloud receives whatever the cache holds at this moment.
                if (AppLoginManager.isUserLoggedIn() && (gameResult.getCoins() != 0 || gameResult.getExtraCoins() != 0)) {
                    Facade.getInstance().cloud().updateCoins(
                            Facade.getInstance().cache().getUserId(getApplicationContext()),
                            Facade.getInstance().cache().getCoins(getApplicationContext())
                    );
                }
            }
        });

        // The statistics, leaderboard, shop and achievements screens below all use the same
        // pattern: slide animations, replace the frame, and add a back-stack entry.
        mViewModel.getChartClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(R.id.frame, StatisticsFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Leaderboard screen, pushed with the same slide-in and back-stack handling as statistics.
        mViewModel.getTopClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(R.id.frame, LeaderboardsFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Shop screen. Its SKU-details and purchase requests come back to this activity through
        // billingViewModel.
        mViewModel.getShopClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(R.id.frame, ShopFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Achievements screen, pushed with the same slide-in and back-stack handling.
        mViewModel.getAchievementsClicked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(R.id.frame, AchievementsFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * Asks Play Billing for the three shop products. On success it also starts consuming every
     * pending purchase and reports the SKUs involved, so the shop can show them as processing. On
     * any other response code the listener gets no call.
     */
    private void querySkuDetails(final SkuDetailsGetterListener listener) {
        // In-App SKU-identifiers
        List<String> skuList = new ArrayList<>();
        // The SKU ids come from string resources. Changing a product therefore means changing the
        // resource, and BillingUtils must map the same SKU to a coin amount.
        skuList.add(getString(R.string.bag_sku));
        skuList.add(getString(R.string.barrel_sku));
        skuList.add(getString(R.string.chest_sku));

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

        // The response is asynchronous and is handled on the billing callback, so this method
        // returns before the listener is called.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Map<String, Boolean> processingSkuList = new HashMap<>();
                    // Reads the client's cached in-app purchases synchronously, so it needs the
                    // connected client that the caller just checked or rebuilt.
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    for (final Purchase purchase : result.getPurchasesList()) {
                        // Consume earlier purchases in the pending state
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            // Consume pending purchases
                            billingClient.consumeAsync(
                                    ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                    new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String s) {
                                            // ITEM_NOT_OWNED means the pending purchase no longer
                                            // exists. It is replayed as a synthetic USER_CANCELED
                                            // through onPurchasesUpdated, whose cancel branch
                                            // posts (sku, true) to the shop.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                                onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), Arrays.asList(purchase));
                                            }
                                        }
                                    });

                            // Only pending SKUs appear in the map, always with true, and duplicate
                            // SKUs collapse into one key. For example, pending purchases of two
                            // bags and one chest give {bag: true, chest: true}.
                            processingSkuList.put(purchase.getSku(), true);
                        }
                    }

                    // Called right after the consume requests are sent, not after they finish, so
                    // later consume outcomes reach the shop separately.
                    listener.onResponse(skuDetails, processingSkuList);
                }
            }
        });
    }

    /**
     * Compares the game against the cached bests and writes any improvement to the cloud in one
     * batch. A cached value of 0 counts as no record yet, so the first game always becomes the
     * best.
     */
    private void updateUserScore(int clicks, int speed) {
        int bestClicks = Facade.getInstance().cache().getUserBestClicks(getApplicationContext());
        int bestSpeed = Facade.getInstance().cache().getUserBestSpeed(getApplicationContext());
        String id = Facade.getInstance().cache().getUserId(getApplicationContext());
        // The comparison is strict. With a best of 120, a 120-click game is not a new best, while
        // a 150-click game is.
        boolean isBestClicks = bestClicks == 0 || clicks > bestClicks;
        boolean isBestSpeed = bestSpeed == 0 || speed > bestSpeed;

        // Nothing is written, not even an empty batch, when neither value improved.
        if (isBestClicks || isBestSpeed) {
            WriteBatch batch = FirebaseFirestore.getInstance().batch();
            // Update clicks if needed
            if (isBestClicks) {
                // For a new best of 150 replacing 120, the batch gets an increment for 150 and, on
                // the next lines, a decrement for 120 and the user's best set to 150.
                Facade.getInstance().cloud().incrementClicks(batch, clicks);

                // With no previous record there is no old value to decrement, so only the
                // increment and the best update are queued.
                if (bestClicks != 0) {
                    Facade.getInstance().cloud().decrementClicks(batch, bestClicks);
                }

                // The cache is updated right away, without waiting for the batch commit.
                Facade.getInstance().cloud().updateBestClicks(batch, id, clicks);
                // Save updated data into the cache
                Facade.getInstance().cache().setUserBestClicks(getApplicationContext(), clicks);
            }
            // Save new speed value if needed
            if (isBestSpeed) {
                Facade.getInstance().cloud().incrementSpeed(batch, speed);

                if (bestSpeed != 0) {
                    Facade.getInstance().cloud().decrementSpeed(batch, bestSpeed);
                }

                Facade.getInstance().cloud().updateBestSpeed(batch, id, speed);
                // Save updated data into the cache
                Facade.getInstance().cache().setUserBestSpeed(getApplicationContext(), speed);
            }

            // All queued writes are applied together. The commit result is not observed here.
            batch.commit();
        }
    }

    /**
     * Passes each relevant game statistic to the achievement helper, then shows one snackbar when
     * the helper reports a count above zero, however many achievements changed.
     */
    private void updateUserAchievements(GameResult result) {
        AchievementHelper.updateAchievementGameClicks(getApplicationContext(), result.getClickCount());
        AchievementHelper.updateAchievementTotalClicks(getApplicationContext(), result.getClickCount());
        AchievementHelper.updateAchievementGameSpeed(getApplicationContext(), result.getSpeed());
        AchievementHelper.updateAchievementSequenceCombo(getApplicationContext(), result.getSequenceComboClicks());
        AchievementHelper.updateAchievementGameCombo(getApplicationContext(), result.getComboClicks());

        // Uses appContent as the snackbar anchor, so the snackbar appears over the whole app
        // rather than inside a fragment.
        if (AchievementHelper.getAchievementCount(getApplicationContext()) > 0) {
            Snackbar.make(appContent, R.string.achievement_completed_text, Snackbar.LENGTH_LONG).setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE).show();
        }
    }

    /**
     * Rebuilds the decoration layer for the new theme and switches the activity theme: Black for
     * stars, White for the other four. Any other value leaves the layer empty and the theme
     * unchanged.
     */
    private void updateBackgroundItems(GameButtonType type) {
        // clearAnimation stops the view animations that the stars use, before their views are
        // detached.
        for (int i=0 ; i<background.getChildCount() ; i++) {
            background.getChildAt(i).clearAnimation();
        }

        background.removeAllViews();

        // setTheme at this point affects only views and attributes resolved later; views that are
        // already inflated keep their current style.
        if (type == GameButtonType.STARS) {
            updateStarsBackground();
            setTheme(R.style.Black);
        } else if (type == GameButtonType.FRUITS) {
            updateFruitsBackground();
            setTheme(R.style.White);
        } else if (type == GameButtonType.CANDIES) {
            updateCandiesBackground();
            setTheme(R.style.White);
        } else if (type == GameButtonType.ANIMALS) {
            updateAnimalsBackground();
            setTheme(R.style.White);
        } else if (type == GameButtonType.BEACH) {
            updateBeachBackground();
            setTheme(R.style.White);
        }
    }

    /**
     * Animates the root background from the old theme to the new one. Beach is a two-colour
     * gradient, so leaving it and entering it use the beach transformer with one end replaced; any
     * other pair fades between two solid colours. Every transformer reports its frames to
     * onBackgroundDrawableUpdate.
     */
    private void updateBackgroundColor(GameButtonType type) {
        // If previous background is BEACH
        if (lastGameButtonType == GameButtonType.BEACH) {
            int defaultFrom = ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_beach_top);
            int defaultTo = ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_beach_bottom);
            // Starts from the beach gradient colours, and setToColor then makes the new theme's
            // solid colour the target.
            AppBackgroundHelper.BeachBackgroundTransformer transformer = new AppBackgroundHelper.BeachBackgroundTransformer(defaultFrom, defaultTo);
            int toColor = getBackgroundColorByType(type);
            // Set a new color
            transformer.setToColor(toColor);
            transformer.addUpdateListener(this);
            transformer.start();
        } else
        // If new background is BEACH
        if (type == GameButtonType.BEACH) {
            int defaultFrom = ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_beach_top);
            int defaultTo = ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_beach_bottom);
            AppBackgroundHelper.BeachBackgroundTransformer transformer = new AppBackgroundHelper.BeachBackgroundTransformer(defaultFrom, defaultTo);
            // The old solid colour becomes the start, and the transformer ends on the beach
            // gradient.
            int fromColor = getBackgroundColorByType(lastGameButtonType);
            // Set a previous color
            transformer.setFromColor(fromColor);
            transformer.addUpdateListener(this);
            transformer.start();
        } else {
            // Solid to solid, for example stars to fruits. If lastGameButtonType is still null,
            // the start colour is black.
            int from = getBackgroundColorByType(lastGameButtonType);
            int to = getBackgroundColorByType(type);
            AppBackgroundHelper.ColorBackgroundTransformer transformer = new AppBackgroundHelper.ColorBackgroundTransformer(from, to);
            transformer.addUpdateListener(this);
            transformer.start();
        }
    }

    /**
     * Maps each theme to its solid background colour. BEACH has no entry because it is always
     * handled as a gradient by the transformer.
     */
    private int getBackgroundColorByType(GameButtonType type) {
        if (type == GameButtonType.STARS) {
            return ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_stars);
        } else if (type == GameButtonType.FRUITS) {
            return ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_fruits);
        } else if (type == GameButtonType.CANDIES) {
            return ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_candies);
        } else if (type == GameButtonType.ANIMALS) {
            return ContextCompat.getColor(getApplicationContext(), R.color.color_app_background_animals);
        }

        // Used for BEACH, for any unlisted type and for null, since none of those match the
        // branches above.
        return Color.BLACK;
    }

    /**
     * Places a configurable number of stars inside the measured background area and makes each one
     * twinkle by fading its opacity back and forth forever. Each star starts at a random offset,
     * so they twinkle out of step.
     */
    private void updateStarsBackground() {
        // Its bounds are the measured background size, so this must run after the layout listener
        // has set gameWidth and gameHeight.
        SquareBuilder squareBuilder = new SquareBuilder(gameWidth, gameHeight);
        Resources resources = getResources();
        int totalStarsCount = resources.getInteger(R.integer.background_stars_count);

        // Every star gets the same size range; SquareBuilder picks the placement and the size for
        // each index.
        for (int i=0 ; i<totalStarsCount ; i++) {
            int minSize = resources.getInteger(R.integer.background_star_min_size);
            int maxSize = resources.getInteger(R.integer.background_star_max_size);
            squareBuilder.add(i, minSize, maxSize);
        }

        // build() returns the placed squares keyed by the index passed to add, and only the values
        // are used below.
        Map<Integer, Square> squares = squareBuilder.build();
        Random random = new Random();

        for (Square square : squares.values()) {
            ImageView imageView = new ImageView(this);
            setViewPosAndSize(imageView, square);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star));
            imageView.setColorFilter(Color.WHITE);

            // Opacity runs from 50% to full; REVERSE with INFINITE repeats makes it go back down,
            // so a star never fully disappears.
            Animation animation = new AlphaAnimation(0.5f, 1.0f);
            long duration = resources.getInteger(R.integer.background_star_animation_duration);
            animation.setDuration(duration);
            int minStartDelay = resources.getInteger(R.integer.background_star_animation_min_start);
            int maxStartDelay = resources.getInteger(R.integer.background_star_animation_max_start);
            // nextInt needs max start greater than min start, otherwise it throws. For example,
            // 200 and 1200 give offsets from 200 to 1199 ms.
            int startDelay = random.nextInt(maxStartDelay - minStartDelay) + minStartDelay;
            animation.setStartOffset(startDelay);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);

            imageView.startAnimation(animation);

            // Added after the animation starts; the animation runs once the view is attached and
            // drawn.
            background.addView(imageView);
        }
    }

    /**
     * Makes 25 leaves fall slowly and endlessly, each appearing at its placed height from the
     * start instead of all falling in from the top together.
     */
    private void updateFruitsBackground() {
        SquareBuilder builder = new SquareBuilder(gameWidth, gameHeight);

        int minSize = 150;
        int maxSize = 200;
        int squaresCount = 25;

        for (int i=0; i<squaresCount ; i++) {
            builder.add(i, minSize, maxSize);
        }

        // Each square's top is zeroed, so the view sits at the top edge and its vertical position
        // comes only from the translation animation.
        for (Square square : builder.build().values()) {
            int originTop = square.getTop();
            square.setTop(0);

            ImageView imageView = new ImageView(this);
            setViewPosAndSize(imageView, square);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_leaf));
            imageView.setPadding(50, 50, 50, 50);

            // One full fall takes five minutes.
            long animationDuration = 300000;
            // The placed top, as a fraction of the height, becomes the starting point in the
            // cycle. With a top of 540 px, a height of 1080 and size 200: fraction 0.5, start at
            // 150000 ms, translation −200 + 0.5 × 1480 = 540, the leaf's original spot.
            float currentTimeMultiplier = (float) originTop / (float) gameHeight;
            long currentTimePlay = (long) (currentTimeMultiplier * animationDuration);
            // Animate leaf rain
            AppAnimator.create()
                    .addTranslationY(imageView, -square.getSize(), gameHeight + square.getSize())
                    .withRepeatInfinite()
                    .withDuration(animationDuration)
                    .withCurrentPlayTime(currentTimePlay)
                    .withLinearInterpolator()
                    .start();
            // Animate leaf fade in
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(imageView);

            // The fade-in starts as soon as the view is added, so the new leaves appear gradually
            // while the old layer is already gone.
            background.addView(imageView);
        }
    }

    /**
     * Same falling pattern as the leaves, but with 15 larger candies (200–250 px) and smaller
     * padding.
     */
    private void updateCandiesBackground() {
        SquareBuilder builder = new SquareBuilder(gameWidth, gameHeight);

        int minSize = 200;
        int maxSize = 250;
        int squaresCount = 15;

        for (int i=0; i<squaresCount ; i++) {
            builder.add(i, minSize, maxSize);
        }

        // The top is moved into the starting play time the same way as for leaves, so candies
        // start spread over the screen height.
        for (Square square : builder.build().values()) {
            int originTop = square.getTop();
            square.setTop(0);

            ImageView imageView = new ImageView(this);
            setViewPosAndSize(imageView, square);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gummy));
            imageView.setPadding(25, 25, 25, 25);

            long animationDuration = 300000;
            float currentTimeMultiplier = (float) originTop / (float) gameHeight;
            long currentTimePlay = (long) (currentTimeMultiplier * animationDuration);
            // Animate candy rain
            AppAnimator.create()
                    .addTranslationY(imageView, -square.getSize(), gameHeight + square.getSize())
                    .withRepeatInfinite()
                    .withDuration(animationDuration)
                    .withCurrentPlayTime(currentTimePlay)
                    .withLinearInterpolator()
                    .start();
            // Animate candy fade in
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(imageView);

            background.addView(imageView);
        }
    }

    private void updateAnimalsBackground() {
        SquareBuilder builder = new SquareBuilder(gameWidth, gameHeight);

        int minSize = 200;
        int maxSize = 250;
        int squaresCount = 15;

        // Add clouds to squares builder
        for (int i=0; i<squaresCount ; i++) {
            builder.add(i, minSize, maxSize);
        }

        // Clouds drift left to right instead of falling, so the horizontal position is the one
        // moved into the animation.
        for (Square square : builder.build().values()) {
            // The left edge is zeroed, and translation X alone positions the cloud.
            int originLeft = square.getLeft();
            square.setLeft(0);

            ImageView imageView = new ImageView(this);
            setViewPosAndSize(imageView, square);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_cloud));
            imageView.setPadding(25, 25, 25, 25);

            // One crossing takes 150 s. For example, a left of 270 on a width of 1080 is a
            // fraction of 0.25 and a start at 37500 ms.
            long animationDuration = 150000;
            float currentTimeMultiplier = (float) originLeft / (float) gameWidth;
            long currentTimePlay = (long) (currentTimeMultiplier * animationDuration);
            // Animate cloud move
            AppAnimator.create()
                    .addTranslationX(imageView, -square.getSize(), gameWidth)
                    .withRepeatInfinite()
                    .withDuration(animationDuration)
                    .withCurrentPlayTime(currentTimePlay)
                    .withLinearInterpolator()
                    .start();
            // Animate cloud fade in
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(imageView);

            background.addView(imageView);
        }
    }

    /**
     * Splits the screen into a top band of 48% for drifting waves and the remaining lower part for
     * pulsing sand castles. For example, a height of 2000 gives a 960 px wave band.
     */
    private void updateBeachBackground() {
        int sandViewHeight = (int) (gameHeight * 0.48f);
        // Waves
        SquareBuilder wavesSquareBuilder = new SquareBuilder(gameWidth, sandViewHeight);
        // Ten waves of 200–250 px, placed with the band height as the vertical bound so they stay
        // in the top band.
        for (int i=0; i<10 ; i++) {
            wavesSquareBuilder.add(i, 200, 250);
        }

        for (Square square : wavesSquareBuilder.build().values()) {
            int originLeft = square.getLeft();
            square.setLeft(0);

            ImageView imageView = new ImageView(this);
            setViewPosAndSize(imageView, square);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_wave));
            imageView.setPadding(25, 25, 25, 25);

            long animationDuration = 150000;
            // The horizontal start offset divides by the full width, the same as for clouds.
            float currentTimeMultiplier = (float) originLeft / (float) gameWidth;
            long currentTimePlay = (long) (currentTimeMultiplier * animationDuration);
            // Animate wave move
            AppAnimator.create()
                    .addTranslationX(imageView, -square.getSize(), gameWidth)
                    .withRepeatInfinite()
                    .withDuration(animationDuration)
                    .withCurrentPlayTime(currentTimePlay)
                    .withLinearInterpolator()
                    .start();
            // Each wave fades in while it starts drifting.
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(imageView);

            background.addView(imageView);
        }
        // Sand castles
        SquareBuilder castlesSquareBuilder = new SquareBuilder(gameWidth, sandViewHeight);
        // Ten castles of 150–200 px are first laid out in a band of the same height and then
        // shifted down below it.
        for (int i=0; i<10 ; i++) {
            castlesSquareBuilder.add(i, 150, 200);
        }

        for (Square square : castlesSquareBuilder.build().values()) {
            // Shifts each castle down by its own size plus the height outside the band. With top
            // 100, size 180 and height 2000: 100 + 180 + 1040 = 1320.
            square.setTop(square.getTop() + square.getSize() + (gameHeight - sandViewHeight));

            ImageView imageView = new ImageView(this);
            setViewPosAndSize(imageView, square);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sand_castle));
            imageView.setPadding(25, 25, 25, 25);

            // Animate sand castle
            AppAnimator.create()
                    .addScale(imageView, 1.0f, 0.9f, 1.0f)
                    .withRepeatInfinite()
                    .withDuration(3000)
                    .withLinearInterpolator()
                    .start();
            // Castles have no starting play time, so their 3 s shrink-and-return pulse runs in
            // step.
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(imageView);

            background.addView(imageView);
        }
    }

    /**
     * Turns a square into absolute placement inside the background RelativeLayout: the side length
     * sets width and height, and the margins set the offset from the top-left corner.
     */
    private void setViewPosAndSize(View view, Square square) {
        int size = square.getSize();
        int left = square.getLeft();
        int top = square.getTop();

        // Built as RelativeLayout params because every caller adds the view to the background
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Immersive mode is lost whenever another window takes focus, so it is reapplied each time
     * focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Forwards the user leaving the app, for example by pressing Home, to the game view model.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (mViewModel != null) {
            mViewModel.setUserLeaved();
        }
    }

    /**
     * Lets the current fragment intercept back. A BaseFragment that returns true gets the default
     * behaviour (pop the back stack or finish); one that returns false has consumed the press.
     */
    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);

        if (frag instanceof BaseFragment) {
            if (((BaseFragment) frag).onBackPressed()) super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Facebook login dialogs return through activity results, so forwarding them is what completes
     * both login flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called repeatedly while a colour transition runs. It sets the root container's background,
     * not the decoration layer's.
     */
    @Override
    public void onBackgroundDrawableUpdate(Drawable drawable) {
        appContent.setBackground(drawable);
    }

    /**
     * From KitKat on, uses sticky immersive mode so both bars hide and come back only briefly on a
     * swipe. Older versions set only the layout and fullscreen flags, so the navigation bar stays
     * visible there.
     */
    private void hideSystemUI() {
        // Enables sticky immersive mode.
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide navigation bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // Hide status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Receives results from launchBillingFlow and the synthetic cancels posted after failed
     * consumes. Any other response code, or a null list, is ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED && purchases != null) {
            // Each cancelled purchase's SKU is posted to the shop with true.
            for (Purchase purchase : purchases) {
                billingViewModel.setSkuPendingChanged(Pair.create(purchase.getSku(), true));
            }
        }
    }

    /**
     * Turns owned purchases into coins. A PURCHASED item is consumed and credited only when
     * consumption succeeds; a PENDING item is flagged to the shop and a consume is attempted. Any
     * other state is skipped.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (final Purchase purchase : purchases) {
            // Crediting waits for consumption, so a failed consume adds no coins, and the purchase
            // is still owned and is picked up again by the query at the next start.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Consume purchased products
                billingClient.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String s) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Update view states
                                    billingViewModel.setSkuPendingChanged(Pair.create(purchase.getSku(), false));
                                    // Get coins amount by purchased product
                                    int purchasedCoins = BillingUtils.getCoinsBySku(getApplicationContext(), purchase.getSku());
                                    // Update coins in cache
                                    Facade.getInstance().cache().setCoins(
                                            getApplicationContext(),
                                            Facade.getInstance().cache().getCoins(getApplicationContext()) + purchasedCoins
                                    );
                                    // Notify coins count observers
                                    userViewModel.setCoinsChanged();

                                    if (AppLoginManager.isUserLoggedIn()) {
                                        // Update coins count in cloud
                                        Facade.getInstance().cloud().updateCoins(
                                                Facade.getInstance().cache().getUserId(getApplicationContext()),
                                                Facade.getInstance().cache().getCoins(getApplicationContext())
                                        );
                                    }
                                    // Show success snackbar
                                    showPurchaseSucceed(purchasedCoins);
                                }
                            }
                        });
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // The shop is told the SKU is processing before the consume attempt finishes.
                billingViewModel.setSkuPendingChanged(Pair.create(purchase.getSku(), true));
                // Consume pending purchases
                billingClient.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String s) {
                                // Same replay as in querySkuDetails: the vanished pending purchase
                                // goes through onPurchasesUpdated as a cancel.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                    onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), Arrays.asList(purchase));
                                }
                            }
                        });
            }
        }
    }

    /**
     * Builds the success text with the default locale's number grouping. For example, 1500 coins
     * gives "<success text>, +1,500 <coins word>" in an English locale.
     */
    private void showPurchaseSucceed(int purchasedCoins) {
        String coins = NumberFormat.getInstance().format(purchasedCoins);
        String postfix = getString(R.string.coins_lowercase);
        String message = String.format("%s, +%s %s", getString(R.string.success_purchase), coins, postfix);

        Snackbar.make(appContent, message, Snackbar.LENGTH_SHORT).setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE).show();
    }

    /**
     * Wipes local state: both preference files are cleared with commit, which blocks until
     * written, and every Room table is cleared on a background task, because Room rejects
     * clearAllTables on the main thread.
     */
    private void resetApp() {
        getSharedPreferences("User", MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("Settings", MODE_PRIVATE).edit().clear().commit();

        // The task is started with no listener, so the method returns before the tables are
        // cleared.
        new ExecutionTask<Void>() {
            @Override
            protected Void doTask() {
                AppDatabase.getInstance(getApplicationContext()).clearAllTables();
                
                return null;
            }
        }.execute();
    }

    /**
     * Fills the local database with 100 random games dated within the last 20 days and logs each
     * one.
     */
    private void randomGames() {
        Random random = new Random();

        for (int i=0 ; i<100 ; i++) {
            Game game = new Game();
            // Click counts from 1 to 250; speed below ranges from 75 to 224, and game time from
            // 4000 to 63999 ms.
            game.setClicks(random.nextInt(250) + 1);
            game.setDate(new DateTime().minusDays(random.nextInt(20)).plusHours(random.nextInt(23)).toDate());
            game.setSpeed(random.nextInt(150) + 75);
            game.setFinishType(random.nextBoolean() ? FinishType.TIME_OVER : FinishType.AD_CLICKED);
            game.setGameTime(random.nextInt(60000) + 4000);
            game.setPlusTimeClicks(random.nextInt(4));
            game.setMissedPlusTimeClicks(random.nextInt(4));
            // Hearts hit (0 to 2) limit the misses: with 2 hits, nextInt(2) gives 0 or 1, so hits
            // plus misses never exceed 3.
            int heartClicks = random.nextInt(3);
            game.setHeartClicks(heartClicks);
            game.setMissedHeartClicks(random.nextInt(4 - heartClicks));

            Log.e("@@", "Clicks: " + game.getClicks() +
                    "\nDate: " + game.getDate() +
                    "\nAverage Time: " + game.getSpeed() +
                    "\nFinish Type: " + game.getFinishType().name() +
                    "\nGame Time: " + game.getGameTime() +
                    "\nPlus Time Clicks: " + game.getPlusTimeClicks() +
                    "\nMissed Plus Time Clicks: " + game.getMissedPlusTimeClicks() +
                    "\nHeart Clicks: " + game.getHeartClicks() +
                    "\nMissed Heart Clicks: " + game.getMissedHeartClicks() +
                    "\n\n");

            // Inserted without a listener, so the 100 inserts are all started without waiting for
            // one another.
            Facade.getInstance().local().insertOrUpdateGame(getApplicationContext(), game).execute();
        }
    }

    /**
     * Seeds Firestore with sample users and the matching score-count documents. Users are written
     * first, then clicks counts, then speed counts, and each batch starts only after the previous
     * one succeeds.
     */
    void addSampleUsers() {
        WriteBatch batch = FirebaseFirestore.getInstance().batch();

        // Newline-separated display names; each line becomes one user document.
        String names = "Roseanna Chavez\n" +
                "Fannie Moody\n" +
                "Kacey Mclellan\n" +
                "Nellie Gutierrez\n" +
                "Scott Workman\n" +
                "Nur Gomez\n" +
                "Lana Patton\n" +
                "Nakita Harwood\n" +
                "Annabella Anthony\n" +
                "Federico Pham\n" +
                "Karl Daniels\n" +
                "Thomas Greaves\n" +
                "Benedict Ryder\n" +
                "Benny Beattie\n" +
                "Sophia Sierra\n" +
                "Luka Mccallum\n" +
                "Alessandro Wyatt\n" +
                "Wallace Nunez\n" +
                "Rehan Winters\n" +
                "Avneet Salinas\n" +
                "Aislinn Hanna\n" +
                "Anita Guevara\n" +
                "Leo Christensen\n" +
                "Arla Gilmour\n" +
                "Emilis Salas\n" +
                "Ariah Leonard\n" +
                "Inaayah Carty\n" +
                "Erika Bowen\n" +
                "Dimitri Thomas\n" +
                "Alix Berg\n" +
                "Henry Mueller\n" +
                "Lyndon Mcguire\n" +
                "Norah Thorne\n" +
                "Nimrah Carr\n" +
                "Kaelan Drummond\n" +
                "Joanne Miles\n" +
                "Carlton Stafford\n" +
                "Gladys Parker\n" +
                "Milena Johns\n" +
                "Danni Hollis\n" +
                "Tiernan Garrett\n" +
                "Casey Frost\n" +
                "Ian Colley\n" +
                "Juliette Acevedo\n" +
                "Shaurya Dotson\n" +
                "Perry Choi\n" +
                "Anisah Howard\n" +
                "Dollie Newman\n" +
                "Hisham Castro\n" +
                "Farrah Rutledge\n" +
                "Bobby Rodriguez\n" +
                "Ikrah Goldsmith\n" +
                "Connar Bartlett\n" +
                "Esmae Barnett\n" +
                "Kailan Wilkins\n" +
                "Esther Simpson\n" +
                "Finbar Skinner\n" +
                "Wren Ochoa\n" +
                "Rohit Gaines\n" +
                "Kaycee Gould\n" +
                "Emma Mellor\n" +
                "Ruth Morton\n" +
                "Geoffrey Shepherd\n" +
                "Husna Hammond\n" +
                "Tomos Simmonds\n" +
                "Larry Rivas\n" +
                "Vivienne Simmons\n" +
                "Jagdeep Pena\n" +
                "Lewie Harvey\n" +
                "Oriana Pitts\n" +
                "Seren Rosario\n" +
                "Conor Dickens\n" +
                "Aneeka Garcia\n" +
                "Darien Hulme\n" +
                "Dannielle Pace\n" +
                "Andrea Stone\n" +
                "Nola Prosser\n" +
                "Monet Simon\n" +
                "Cassie Wilcox\n" +
                "Kamile Barry\n" +
                "Harun Wheeler\n" +
                "Yuvaan Deacon\n" +
                "Konrad Curtis\n" +
                "Haaris Rooney\n" +
                "Rayhaan Cowan\n" +
                "Nafisa Alston\n" +
                "Aryan Walsh\n" +
                "Elyse Preston\n" +
                "Ho Ventura\n" +
                "Finnlay Barker\n" +
                "Vincent Roberson\n" +
                "Ellie Weiss\n" +
                "Reya Rosas\n" +
                "Aimee Guzman\n" +
                "Oliwia Schmitt\n" +
                "Helena Rodgers\n" +
                "Leilani Cisneros\n" +
                "Yousaf Britton\n" +
                "Ashton Velazquez\n" +
                "Margie Michael\n" +
                "Saul Rangel\n" +
                "Md Clements\n" +
                "Sylvia Garza\n" +
                "Hamid Sparrow\n" +
                "Khushi Hendricks\n" +
                "Alyx Andersen\n" +
                "Nikita Kaiser\n" +
                "Herbert Lambert\n" +
                "Ruby-Leigh Kay\n" +
                "Vickie Marquez\n" +
                "Rosemarie Traynor\n" +
                "Israel Ashley\n" +
                "Kaelan Heaton\n" +
                "Chanelle Frye\n" +
                "Talitha Adkins\n" +
                "Rui Barber\n" +
                "Tobias Everett\n" +
                "Maisie Brennan\n" +
                "Finnley Fuentes\n" +
                "Ralphie Solis\n" +
                "Paige Fuller\n" +
                "Olivia Higgins\n" +
                "Fenton Harris\n" +
                "Camilla Byrne\n" +
                "Dominick Wagstaff\n" +
                "Willie Lam\n" +
                "Glenn Pratt\n" +
                "Rabia Legge\n" +
                "Riley Duffy\n" +
                "Carrie-Ann Hodson\n" +
                "Corrina Garcia\n" +
                "Jac Sawyer\n" +
                "Lea Costa\n" +
                "Joe Mcdonald\n" +
                "Vivaan Davies\n" +
                "Bernadette Morrow\n" +
                "Caine Marriott\n" +
                "Alara Adam\n" +
                "Lexi Mcgill\n" +
                "Kristopher Spears\n" +
                "Jayden-James Draper\n" +
                "Marisa Giles\n" +
                "Jakob Hackett\n" +
                "Fahmida Walter\n" +
                "Devan Schmitt\n" +
                "Alexie Needham\n" +
                "Tayyib Cain\n" +
                "Ella-Rose Hume\n" +
                "Jagdeep Wilde\n" +
                "Taiba Milne\n" +
                "Kacey Gay\n" +
                "Susanna Mcconnell\n" +
                "Asa Sweet\n" +
                "Huey Robin\n" +
                "Syed Rich\n" +
                "Saima Becker\n" +
                "Esa Edge\n" +
                "Farrah Noel\n" +
                "Levison Lott\n" +
                "Jennie Duncan\n" +
                "Olivia-Rose Carrillo\n" +
                "Zaynab Mackie\n" +
                "Joann Talbot\n" +
                "Alanis Swan\n" +
                "Zarah Sanford\n" +
                "Kymani Dodd\n" +
                "Nur Beaumont\n" +
                "Dianne Liu\n" +
                "Roxy Woodard\n" +
                "Ronaldo Sharma\n" +
                "Abdulahi Curtis\n" +
                "Alia Lowery\n" +
                "Junior Watt\n" +
                "Mateusz Sharp\n" +
                "Rafferty Watkins\n" +
                "Nathanael Corona\n" +
                "Amaan White\n" +
                "Courteney Archer\n" +
                "Cydney Buck\n" +
                "Tatiana Reyna\n" +
                "Francesca Singh\n" +
                "Spencer Kent\n" +
                "Jaimee Velasquez\n" +
                "Izaan Tang\n" +
                "Reef Rawlings\n" +
                "Syeda Walsh\n" +
                "Cassie Marsh\n" +
                "Sanaa Hayward\n" +
                "Dane Lees\n" +
                "Gregory Williams\n" +
                "Terrell Gomez\n" +
                "Misbah Pugh\n" +
                "Neal Hartman\n" +
                "Ishaaq Moon\n" +
                "Marian Lacey\n" +
                "Daisy-Mae Stevens\n" +
                "Mathilda Wainwright\n" +
                "Alisa Underwood\n" +
                "Lacey-Mae Bull\n" +
                "Glenda Gale\n" +
                "Tasnia Downs\n" +
                "Ishika Bate\n" +
                "Kourtney Herrera\n" +
                "Avleen Escobar\n" +
                "Abdul Lord\n" +
                "Tiarna Leech\n" +
                "Catrina Vance\n" +
                "Kyron Ellis\n" +
                "Giuseppe Witt\n" +
                "Jordanna Mora\n" +
                "Trystan Whittaker\n" +
                "Astrid Bush\n" +
                "Rida Delaney\n" +
                "Freya Squires\n" +
                "Abdurahman Romero\n" +
                "Jermaine Gay\n" +
                "Ria Kirk\n" +
                "Ciaron Crane\n" +
                "Saif Evans\n" +
                "Ammaar Duran\n" +
                "Chelsea Ramos\n" +
                "Mica Gray\n" +
                "Saul Hyde\n" +
                "Leighton Fowler\n" +
                "Pearce Britt\n" +
                "Ziva Peters\n" +
                "Sami Stein\n" +
                "Poppy-Mae Pineda\n" +
                "Sulaiman Nielsen\n" +
                "Timur Meadows\n" +
                "Florrie Odom\n" +
                "Padraig Beltran\n" +
                "Fearne Bernal\n" +
                "Lenny Friedman\n" +
                "Holli Castaneda\n" +
                "Imaani Gordon\n" +
                "Kacper Marriott\n" +
                "Emmett Hulme\n" +
                "Akram Yates\n" +
                "Randy Leigh\n" +
                "Aiden Felix\n" +
                "Kush Wicks\n" +
                "Tammy Quintero\n" +
                "Evan Swift\n" +
                "Katie Levine\n" +
                "Keavy Sharples\n" +
                "Sky Colon\n" +
                "Maisie Frost\n" +
                "Owen Buckley\n" +
                "Lukas Piper\n" +
                "Anabia Hobbs\n" +
                "Kelvin Frye\n" +
                "Boyd Petty\n" +
                "Jozef Fox\n" +
                "Camden Stewart\n" +
                "Myra Mccall\n" +
                "Liya Nicholls\n" +
                "Krisha Dalton\n" +
                "Chantel Sanchez\n" +
                "Ema Branch\n" +
                "Devante Norman\n" +
                "Sammy-Jo Butler\n" +
                "Arman Hills\n" +
                "Korey Howard\n" +
                "Mikayla Maynard\n" +
                "Shreya Butt\n" +
                "Hal Drake\n" +
                "Geraint Herbert\n" +
                "Skylah Stevenson\n" +
                "Tayyibah Horn\n" +
                "Ellen Melia\n" +
                "Ibrahim Clark\n" +
                "Blaine West\n" +
                "Areebah Roberson\n" +
                "Caden Prince\n" +
                "Khadija Olson\n" +
                "Zackery Forrest\n" +
                "Emir Hudson\n" +
                "Naeem Klein\n" +
                "Dorian Vickers\n" +
                "Garin Wardle\n" +
                "Jacob Lowry\n" +
                "Abida Wheatley\n" +
                "Fatimah Mcnamara\n" +
                "Arissa Potter\n" +
                "Allison Davison\n" +
                "Moshe Mcleod\n" +
                "Dominik Walton\n" +
                "Mustafa Bob\n" +
                "Sameera French\n" +
                "Curtis Colley\n" +
                "Avani Sears\n" +
                "Cordelia Jordan\n" +
                "Antony Hackett\n" +
                "Luis Madden\n" +
                "Jiya Villarreal\n" +
                "Ruby Gibbons\n" +
                "Ariyah Suarez\n" +
                "Olive Fitzpatrick\n" +
                "Tillie Villegas\n" +
                "Harvie Strickland\n" +
                "Uzair Lutz\n" +
                "Eloisa Montgomery\n" +
                "Gurveer Ray\n" +
                "Alexander Snider\n" +
                "Dominykas Brown\n" +
                "Fenella Flowers\n" +
                "Rosanna Kenny\n" +
                "Eliott Humphries\n" +
                "Kiefer Ventura\n" +
                "Kayley Ferreira\n" +
                "Aneesha Reader\n" +
                "Spencer Prince\n" +
                "Zaynah Handley\n" +
                "Cynthia Warner\n" +
                "James Bass\n" +
                "Poppy-Mae Mcneil\n" +
                "Harriett Rees\n" +
                "Sameer Peralta\n" +
                "Helen Kaiser\n" +
                "Lucas Mack\n" +
                "Kourtney Luna\n" +
                "Zaydan Whelan\n" +
                "Sakina Mullins\n" +
                "Husnain Mccray\n" +
                "Mahima Atkinson\n" +
                "Lisa-Marie Moody\n" +
                "Ciara Mcintosh\n" +
                "Atif Jacobson\n" +
                "Sulaiman Mccann\n" +
                "Maddison Wright\n" +
                "Menna Sloan\n" +
                "Klara Foreman\n" +
                "Kirsten Cooley\n" +
                "Amandeep Rayner\n" +
                "Braiden Mclean\n" +
                "Rudra Mcguire\n" +
                "Abdi Johnston\n" +
                "Raya Grey\n" +
                "Anaya Singleton\n" +
                "Hoorain Greaves\n" +
                "Benjamin Vincent\n" +
                "Kyran Mejia\n" +
                "Mert Carney\n" +
                "Bernard Hoover\n" +
                "Raja Wilson\n" +
                "Giacomo Howells\n" +
                "Raheel Bloggs\n" +
                "Rogan Bouvet\n" +
                "Rufus Dodson\n" +
                "Lorna Werner\n" +
                "Shakil Cherry\n" +
                "Jayne Hickman\n" +
                "Jethro Weiss\n" +
                "Bertha Huang\n" +
                "Noor Blevins\n" +
                "Ashton Dodd\n" +
                "Sierra Huber\n" +
                "Gregor Goodman\n" +
                "Fraser Dunn\n" +
                "Issa Moyer\n" +
                "Arwa Ali\n" +
                "Maisie Parsons\n" +
                "Rajan Matthams\n" +
                "Ingrid Brandt\n" +
                "Jim Savage\n" +
                "Melina Erickson\n" +
                "Naseem Berg\n" +
                "Niko Mendoza\n" +
                "Xena Albert\n" +
                "Faizaan Huff\n" +
                "Harleigh Romero\n" +
                "Shiv O'Neill\n" +
                "Ella-May Sawyer\n" +
                "Shirley Foley\n" +
                "Zaki Lacey\n" +
                "Jacqueline Bishop\n" +
                "June Walls\n" +
                "Macauley Vinson\n" +
                "Ernie Howard\n" +
                "Aden Melia\n" +
                "Rhiannon Holcomb\n" +
                "Miles Allan\n" +
                "Lilly-Grace Abbott\n" +
                "Roseanna Mcculloch\n" +
                "Luke O'Gallagher\n" +
                "Carys Bowler\n" +
                "Kalvin Odom\n" +
                "Elvis Nelson\n" +
                "Nabiha Colley\n" +
                "Keeley Busby\n" +
                "Paolo Samuels\n" +
                "Daanyaal Bateman\n" +
                "Gracie-May Turnbull\n" +
                "Dayna Quintero\n" +
                "Nolan Christie\n" +
                "Mylie Meadows\n" +
                "Abbi Ramsay\n" +
                "Jonas Brett\n" +
                "India Cobb";

        // Splitting on newlines yields one entry per name, with no empty entries because the
        // string has no trailing newline.
        String[] items = names.split("\n");
        Random random = new Random();

        final Map<Integer, Integer> totalClicks = new HashMap<>();
        final Map<Integer, Integer> totalSpeed = new HashMap<>();

        for (String name : items) {
            User user = new User();
            user.setName(name);

            // Best clicks range from 10 to 571 and best speed from 15 to 314.
            int bestClicks = random.nextInt(562) + 10;
            int bestSpeed = random.nextInt(300) + 15;
            user.setBestClicks(bestClicks);
            user.setBestSpeed(bestSpeed);

            Character[] characters = Character.values();
            // The range is doubled and the upper half falls back to ALIEN_1. With six characters,
            // i runs 0 to 11, and ALIEN_1 gets 7 of the 12 outcomes.
            int i = random.nextInt(characters.length * 2);
            if (i >= characters.length)
                user.setCharacter(Character.ALIEN_1.name());
            else
                user.setCharacter(characters[i].name());

            // A missing key is seeded with 0 before the increment, so three users with a best of
            // 120 leave a count of 3 under 120.
            if (totalClicks.get(bestClicks) == null)
                totalClicks.put(bestClicks, 0);
            totalClicks.put(bestClicks, totalClicks.get(bestClicks) + 1);

            if (totalSpeed.get(bestSpeed) == null)
                totalSpeed.put(bestSpeed, 0);
            totalSpeed.put(bestSpeed, totalSpeed.get(bestSpeed) + 1);

            // document() with no argument generates a new id, so every run adds fresh user
            // documents instead of overwriting earlier ones.
            DocumentReference ref = FirebaseFirestore.getInstance().collection("users").document();
            batch.set(ref, user);
        }

        // The maps are final so that the nested callbacks can read them after this method returns.
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                WriteBatch batch = FirebaseFirestore.getInstance().batch();

                // One Score document per distinct clicks value, holding that value and the number
                // of sample users who have it.
                for (Integer clicks : totalClicks.keySet()) {
                    Score score = new Score();
                    score.setValue(clicks);
                    score.setCount(totalClicks.get(clicks));

                    // The value itself is the document id, and set replaces any existing document
                    // for that value instead of adding to its count.
                    DocumentReference ref = FirebaseFirestore.getInstance().collection("clicks").document(String.valueOf(clicks));
                    batch.set(ref, score);
                }

                // Speed counts are written only after the clicks batch succeeds; a failure there
                // stops the chain silently.
                batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        WriteBatch batch = FirebaseFirestore.getInstance().batch();

                        // Same shape as the clicks documents, in the speed collection.
                        for (Integer speed : totalSpeed.keySet()) {
                            Score score = new Score();
                            score.setValue(speed);
                            score.setCount(totalSpeed.get(speed));

                            DocumentReference ref = FirebaseFirestore.getInstance().collection("speed").document(String.valueOf(speed));
                            batch.set(ref, score);
                        }

                        // The last step of the chain; its result is not observed.
                        batch.commit();
                    }
                });
            }
        });
    }
}
