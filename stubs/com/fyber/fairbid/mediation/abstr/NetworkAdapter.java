// Stand-in for the FairBid SDK's NetworkAdapter base (outside code, not served): start (init then SDK start), fetch and show of one network, with its fetched ads kept by ad type and network id.
package com.fyber.fairbid.mediation.abstr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NetworkAdapter {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "fairbid-adapter");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs tasks on the main thread: at once when already there, else posted to it.
     */
    protected final ExecutorService uiThreadExecutorService = new MainThreadExecutor();
    protected final ExecutorService executorService = BACKGROUND;
    protected final SettableFuture<Boolean> adapterStarted = SettableFuture.create();

    private final AtomicBoolean startRequested = new AtomicBoolean();
    private final Map<String, CachedAd> cachedAds = new ConcurrentHashMap<>();
    private final Map<String, FetchFailure> lastFetchFailures = new ConcurrentHashMap<>();
    private AdapterConfiguration configuration;
    private ContextReference contextReference;

    public static class ConfigurationError extends Exception {
        public ConfigurationError(String message) {
            super(message);
        }
    }

    /**
     * The SDK keeps one adapter per network, in the pool of the loaded mediation configuration;
     * before a configuration is loaded, a bare adapter is made.
     */
    public static NetworkAdapter createAdapterFromKlass(Class<? extends NetworkAdapter> adapterClass) {
        SettableFuture<MediationConfig> config = MediationManager.getInstance().mediateEndpointRequester.configurationCacheFuture;
        if (config.isDone()) {
            try {
                NetworkAdapter pooled = config.get().getAdapterPool().getAdapter(adapterClass);
                if (pooled != null) {
                    return pooled;
                }
            } catch (Exception e) {
                Logger.error("NetworkAdapter - no configuration for " + adapterClass.getName(), e);
            }
        }
        try {
            return adapterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + adapterClass.getName(), e);
        }
    }

    public final void configure(AdapterConfiguration configuration, ContextReference contextReference) {
        this.configuration = configuration;
        this.contextReference = contextReference;
    }

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public ContextReference getContextReference() {
        return contextReference;
    }

    protected boolean isConfigEmpty(String key) {
        return configuration == null || TextUtils.isEmpty(configuration.getValue(key));
    }

    public String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public String getMarketingName() {
        return getNetwork().getMarketingName();
    }

    /**
     * Runs onInit then onStart once. The future fails with the ConfigurationError of onInit;
     * otherwise it is completed here, or by the adapter itself when its start is asynchronous.
     */
    public final SettableFuture<Boolean> start() {
        if (startRequested.compareAndSet(false, true)) {
            try {
                onInit();
                onStart();
                if (!isAdapterStartAsync()) {
                    adapterStarted.set(true);
                }
            } catch (ConfigurationError | RuntimeException e) {
                Logger.warn("NetworkAdapter - " + getCanonicalName() + " did not start - " + e.getMessage());
                adapterStarted.setException(e);
            }
        }
        return adapterStarted;
    }

    /**
     * Starts the adapter if needed, then fetches. The result is the adapter's DisplayableFetchResult;
     * a fill is kept for show, a failure for getLastFetchFailure.
     */
    public final SettableFuture<FetchResult> fetch(final FetchOptions fetchOptions) {
        final SettableFuture<FetchResult> result = SettableFuture.create();
        final String key = key(fetchOptions.getAdType(), fetchOptions.getCustomPlacementId());
        start().addListener(new SettableFuture.Listener() {
            @Override
            public void onComplete(Object started, Throwable t) {
                if (t != null || !Boolean.TRUE.equals(started)) {
                    FetchFailure failure = t != null && t.getCause() instanceof ConfigurationError
                            ? new FetchFailure(RequestFailure.CONFIGURATION_ERROR, t.getCause().getMessage())
                            : new FetchFailure(RequestFailure.UNKNOWN, "The adapter did not start");
                    lastFetchFailures.put(key, failure);
                    result.set(new FetchResult(failure));
                    return;
                }
                performNetworkFetch(fetchOptions).addListener(new SettableFuture.Listener() {
                    @Override
                    public void onComplete(Object value, Throwable error) {
                        if (error != null) {
                            result.setException(error.getCause());
                            return;
                        }
                        final DisplayableFetchResult fetchResult = (DisplayableFetchResult) value;
                        if (fetchResult.isSuccess()) {
                            lastFetchFailures.remove(key);
                            cachedAds.put(key, fetchResult.cachedAd);
                            fetchResult.cachedAd.setExpiryListener(new CachedAd.ExpiryListener() {
                                @Override
                                public void onExpired(boolean expired) {
                                    cachedAds.remove(key, fetchResult.cachedAd);
                                }
                            });
                        } else {
                            lastFetchFailures.put(key, fetchResult.fetchFailure);
                        }
                        result.set(fetchResult);
                    }
                }, executorService);
            }
        }, executorService);
        return result;
    }

    /**
     * Shows the ad fetched for the display options' ad type and network id; without one, the
     * display only reports NOT_READY.
     */
    public final AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions displayOptions) {
        CachedAd cachedAd = cachedAds.remove(key(displayOptions.getAdType(), displayOptions.networkModel.instanceId));
        if (cachedAd == null) {
            AdDisplay adDisplay = AdDisplay.newBuilder().build();
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            return adDisplay;
        }
        return cachedAd.show(request, result, displayOptions);
    }

    public final boolean isReady(DisplayOptions displayOptions) {
        return cachedAds.containsKey(key(displayOptions.getAdType(), displayOptions.networkModel.instanceId));
    }

    public final FetchFailure getLastFetchFailure(DisplayOptions displayOptions) {
        return lastFetchFailures.get(key(displayOptions.getAdType(), displayOptions.networkModel.instanceId));
    }

    private static String key(Constants.AdType adType, String networkId) {
        return adType + "/" + networkId;
    }

    protected boolean isAdapterStartAsync() {
        return false;
    }

    protected boolean shouldRefetchOnExpire(CachedAd cachedAd) {
        return true;
    }

    protected abstract void onInit() throws ConfigurationError;

    protected abstract void onStart();

    protected abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    public abstract Network getNetwork();

    public abstract boolean isOnBoard();

    public abstract String getMarketingVersion();

    public abstract boolean areCredentialsAvailable();

    public abstract List<String> getCredentialsInfo();

    public abstract int getIconResource();

    public abstract boolean onBackPressed();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities();

    public abstract List<String> getPermissions();

    public abstract List<String> getActivities();

    public abstract void setGdprConsent(int gdprConsent);

    private static final class MainThreadExecutor extends AbstractExecutorService {
        @Override
        public void execute(Runnable task) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                new Handler(Looper.getMainLooper()).post(task);
            }
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    }
}
