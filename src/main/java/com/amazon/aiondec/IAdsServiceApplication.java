/*
 * Android application object that builds the process-wide service objects in onCreate and hands
 * them out through getters, which activities such as the text and skill-connection senders use.
 * The objects are created in dependency order: the SIM client manager, weblab and metrics come
 * first, then the config registry and its two stores, then the signature verifier and IAdsManager
 * that read those stores. After that, observers are attached to the APL state holder, config sync
 * starts in the background, and a package broadcast receiver is registered. onTerminate reverses
 * the observer and receiver registrations. The class also supplies WorkManager's configuration, so
 * sync workers are built from the same config registry.
 */
package com.amazon.aiondec;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PatternMatcher;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.DelegatingWorkerFactory;
import androidx.work.WorkManager;

import com.amazon.aiondec.service.AplRuntimePackageContentChangeReceiver;
import com.amazon.iadscore.IAdsManager;
import com.amazon.iadscore.MinervaMetricsManager;
import com.amazon.iadscore.NullIAdsManager;
import com.amazon.iadscore.adSession.AdSessionHolder;
import com.amazon.iadscore.adSession.BleedoverObserver;
import com.amazon.iadscore.aplstate.APLStateHolder;
import com.amazon.iadscore.auth.SignatureVerifier;
import com.amazon.iadscore.config.ArcusSyncManager;
import com.amazon.iadscore.config.model.AuthConfig;
import com.amazon.iadscore.config.model.RuntimeConfig;
import com.amazon.iadscore.config.store.ArcusConfigRegistry;
import com.amazon.iadscore.config.worker.ArcusSyncWorkerFactory;
import com.amazon.iadscore.handler.EndAdsMessageHandler;
import com.amazon.iadscore.sim.SimClientManager;
import com.amazon.iadscore.util.APLDeviceContextManager;
import com.amazon.iadscore.weblab.WeblabManager;
import com.amazon.identity.auth.device.api.DeviceDataStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IAdsServiceApplication extends Application implements Configuration.Provider {
    private SignatureVerifier mSignatureVerifier;
    private MinervaMetricsManager mMinervaMetricsManager;
    private APLStateHolder mAplStateHolder;
    private AdSessionHolder mAdSessionHolder;
    private IAdsManager mIAdsManager;
    private BleedoverObserver mBleedoverObserver;
    private SimClientManager mSimClientManager;
    private AplRuntimePackageContentChangeReceiver mAplChangeReceiver;
    private APLDeviceContextManager mAPLDeviceContextManager;
    private EndAdsMessageHandler mEndAdsMessageHandler;
    private WeblabManager mWeblabManager;
    private ArcusConfigRegistry mArcusConfigRegistry;
    private SharedPreferences mSharedPreferences;
    private NullIAdsManager mNullIAdsManager;
    private ExecutorService mExecutorService;

    /**
     * Each setter only replaces its field. Objects already built from the old instance in
     * onCreate, such as IAdsManager or the package receiver, are not rewired by it.
     */
    public void setAPLDeviceContextManager(APLDeviceContextManager aplDeviceContextManager) {
        mAPLDeviceContextManager = aplDeviceContextManager;
    }

    public void setAdSessionHolder(AdSessionHolder adSessionHolder) {
        mAdSessionHolder = adSessionHolder;
    }

    public void setAplChangeReceiver(AplRuntimePackageContentChangeReceiver aplChangeReceiver) {
        mAplChangeReceiver = aplChangeReceiver;
    }

    public void setAplStateHolder(APLStateHolder aplStateHolder) {
        mAplStateHolder = aplStateHolder;
    }

    public void setArcusConfigRegistry(ArcusConfigRegistry arcusConfigRegistry) {
        mArcusConfigRegistry = arcusConfigRegistry;
    }

    public void setBleedoverObserver(BleedoverObserver bleedoverObserver) {
        mBleedoverObserver = bleedoverObserver;
    }

    public void setEndAdsMessageHandler(EndAdsMessageHandler endAdsMessageHandler) {
        mEndAdsMessageHandler = endAdsMessageHandler;
    }

    public void setExecutorService(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    public void setIAdsManager(IAdsManager iAdsManager) {
        mIAdsManager = iAdsManager;
    }

    public void setMinervaMetricsManager(MinervaMetricsManager minervaMetricsManager) {
        mMinervaMetricsManager = minervaMetricsManager;
    }

    public void setNullIAdsManager(NullIAdsManager nullIAdsManager) {
        mNullIAdsManager = nullIAdsManager;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    public void setSignatureVerifier(SignatureVerifier signatureVerifier) {
        mSignatureVerifier = signatureVerifier;
    }

    public void setSimClientManager(SimClientManager simClientManager) {
        mSimClientManager = simClientManager;
    }

    public void setWeblabManager(WeblabManager weblabManager) {
        mWeblabManager = weblabManager;
    }

    /**
     * Getters return whatever onCreate or a setter last stored. Before onCreate runs, and with no
     * setter call, each returns null.
     */
    public APLStateHolder getAplStateHolder() {
        return mAplStateHolder;
    }

    public AplRuntimePackageContentChangeReceiver getAplChangeReceiver() {
        return mAplChangeReceiver;
    }

    public AdSessionHolder getAdSessionHolder() { return mAdSessionHolder; }

    public SimClientManager getSimClientManager() { return mSimClientManager; }

    public MinervaMetricsManager getMinervaMetricsManager() { return mMinervaMetricsManager; }

    public IAdsManager getIAdsManager() {
        return mIAdsManager;
    }

    public BleedoverObserver getBleedoverObserver() { return mBleedoverObserver; }

    public APLDeviceContextManager getAPLDeviceContextManager() { return mAPLDeviceContextManager; }

    public EndAdsMessageHandler getEndAdsMessageHandler() { return mEndAdsMessageHandler; }

    public WeblabManager getWeblabManager() { return mWeblabManager; }

    public ArcusConfigRegistry getArcusConfigRegistry() { return mArcusConfigRegistry; }

    public SharedPreferences getSharedPreferences() { return mSharedPreferences; }

    public SignatureVerifier getSignatureVerifier() { return mSignatureVerifier; }

    public NullIAdsManager getNullIAdsManager() { return mNullIAdsManager; }

    public ExecutorService getExecutorService() { return mExecutorService; }

    @Override
    public void onCreate() {
        super.onCreate();

        this.mNullIAdsManager = new NullIAdsManager();

        // The manager is built synchronously so the constructors below can receive it. Its static
        // init runs on the executor, so onCreate does not wait for it to finish.
        this.mSimClientManager = new SimClientManager(this);
        // A cached pool creates threads on demand and reuses idle ones. It is shared by the
        // startup tasks here and by initArcusSync.
        this.mExecutorService = Executors.newCachedThreadPool();
        this.mExecutorService.execute(() -> {
            SimClientManager.init(this);
        });

        this.mWeblabManager = new WeblabManager(this, false);
        this.mExecutorService.execute(() -> {
            // init weblabclient
            mWeblabManager.getOrInitWeblabClient();
        });

        this.mMinervaMetricsManager = new MinervaMetricsManager(this, getPackageManager());
        this.mAplStateHolder = new APLStateHolder();

        this.mAdSessionHolder = new AdSessionHolder();
        this.mAPLDeviceContextManager = new APLDeviceContextManager(mSimClientManager);
        this.mEndAdsMessageHandler = new EndAdsMessageHandler(mSimClientManager,
                mAPLDeviceContextManager, mAdSessionHolder);

        // Both config stores must be registered before the getStorage lookups below, which ask for
        // exactly AuthConfig and RuntimeConfig.
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.mArcusConfigRegistry = new ArcusConfigRegistry(mSharedPreferences);
        this.mArcusConfigRegistry.registerConfigStore(
                ArcusConfigRegistry.ConfigArn.AUTH_CONFIG.getArn(), AuthConfig.class);
        this.mArcusConfigRegistry.registerConfigStore(
                ArcusConfigRegistry.ConfigArn.RUNTIME_CONFIG.getArn(), RuntimeConfig.class);

        // The verifier reads signing settings from the auth config store, so it gets whatever that
        // store holds until sync updates it.
        this.mSignatureVerifier = new SignatureVerifier(
                this.mArcusConfigRegistry.getStorage(AuthConfig.class),
                mMinervaMetricsManager, getPackageManager(), false);
        this.mIAdsManager = new IAdsManager(this, mSimClientManager,
                mMinervaMetricsManager, mAdSessionHolder, mEndAdsMessageHandler,
                mAPLDeviceContextManager, mSignatureVerifier,
                this.mArcusConfigRegistry.getStorage(RuntimeConfig.class), mWeblabManager,
                BuildConfig.VERSION_NAME);
        // This should be before aplStateHolder starts observing.
        mIAdsManager.queryDeviceCapabilities();

        // The bleedover observer shares the session holder with IAdsManager and the end-ads
        // handler, so all of them see the same ad session state.
        this.mBleedoverObserver = new BleedoverObserver(mSimClientManager,
                mAdSessionHolder, mMinervaMetricsManager);
        mAplStateHolder.observe(mIAdsManager);
        mAplStateHolder.observe(mBleedoverObserver);

        // Must follow registry setup, because the sync task and getWorkManagerConfiguration both
        // read mArcusConfigRegistry.
        initArcusSync();

        // The receiver gets the IAdsManager current at this point. The filter matches only added
        // or changed broadcasts whose data is "package:com.amazon.aria", compared literally. A
        // broadcast for any other package name is not delivered.
        mAplChangeReceiver = new AplRuntimePackageContentChangeReceiver(getIAdsManager());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ARIA_PACKAGE_ADDED);
        intentFilter.addAction(Constants.ARIA_PACKAGE_CHANGED);
        intentFilter.addDataScheme(Constants.ARIA_PACKAGE_SCHEME);
        intentFilter.addDataSchemeSpecificPart(Constants.ARIA_PACKAGE_NAME, PatternMatcher.PATTERN_LITERAL);
        registerReceiver(mAplChangeReceiver, intentFilter);
    }

    /**
     * Runs off the main thread. It builds one sync manager per config store, passing each the same
     * WorkManager instance and its store's storage, then starts runtime sync before auth sync.
     */
    public void initArcusSync() {
        mExecutorService.execute(() -> {
            // Getting the instance here may make WorkManager build its configuration through
            // getWorkManagerConfiguration, which needs the registry already set.
            WorkManager workManager = WorkManager.getInstance(this);
            ArcusSyncManager runtimeSyncManager = ArcusSyncManager
                    .getOrCreate(workManager, mArcusConfigRegistry.getStorage(RuntimeConfig.class));
            ArcusSyncManager authSyncManager = ArcusSyncManager
                    .getOrCreate(workManager, mArcusConfigRegistry.getStorage(AuthConfig.class));
            runtimeSyncManager.initSync();
            authSyncManager.initSync();
        });
    }

    @Override
    public void onTerminate() {
        // Android calls this only in emulated processes; on a device the process is killed without
        // it. The observer removals mirror the two observe calls in onCreate.
        super.onTerminate();

        mAplStateHolder.removeObserver(mIAdsManager);
        mAplStateHolder.removeObserver(mBleedoverObserver);

        // These teardowns are static, matching the static SimClientManager.init used at startup.
        SimClientManager.teardown();
        MinervaMetricsManager.teardown();
        unregisterReceiver(mAplChangeReceiver);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // The delegating factory tries ArcusSyncWorkerFactory first, so sync workers get the
        // shared registry and the device data store. Worker classes it does not handle fall back
        // to WorkManager's default creation.
        DeviceDataStore dataStore = DeviceDataStore.getInstance(this);
        DelegatingWorkerFactory workerFactory = new DelegatingWorkerFactory();
        workerFactory.addFactory(
                new ArcusSyncWorkerFactory(mArcusConfigRegistry, dataStore));
        return new Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .build();
    }
}
