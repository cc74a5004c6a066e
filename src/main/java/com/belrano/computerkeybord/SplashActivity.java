/*
 * Runs the app's start screen. It wires the rate, share, feedback, rewarded-video and start
 * buttons, a horizontal list of other apps and a privacy-policy link, then fills the list and
 * picks an ad layout. A rewarded video goes from the video dialog through onWatchVideoClick, which
 * shows an ad that is already loaded or starts a load whose success callback shows it at once. A
 * failed load may fall back once to the other ad unit. Both load paths share the adLoading flag
 * and one progress dialog, and each reward adds to an interval preference that the video dialog
 * shows in minutes.
 */
package com.belrano.computerkeybord;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adcontrol.AdPolicy;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.adcontrol.ShareHelper;
import belrano.computer_keybord_shortcut.adcontrol.TimedFlag;
import belrano.computer_keybord_shortcut.adapter.MoreAppsAdapter;
import belrano.computer_keybord_shortcut.ads.AdSettings2;
import belrano.computer_keybord_shortcut.drawable.LoaderDrawable;
import belrano.computer_keybord_shortcut.progress.ProgressLoaderDrawable;

import com.android.objects.MoreAppData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends LocalBaseActivity {
	/**
	 * Uses the runtime class's simple name, so a subclass would log under its own name.
	 */
	private final String logTag = this.getClass().getSimpleName();
	/**
	 * Stays null if initDataSource fails, and is handed to the adapter as it is.
	 */
	private ImageLoader imageLoader;
	private ImageButton videoAdsButton;

	private RecyclerView moreAppsList;
	private MoreAppsAdapter moreAppsAdapter;
	/**
	 * Holds whichever dialog was shown last, the rate dialog or the video-ad dialog, because both
	 * assign it; dismissRateDialog therefore closes either kind.
	 */
	private AlertDialog rateDialog;
	/**
	 * Created on the first showProgress(true) call and kept afterwards; hiding it never discards
	 * it, so later calls reuse the same dialog.
	 */
	private Dialog progressDialog2;
	private final ArrayList<MoreAppData> moreApps = new ArrayList<>();

	/**
	 * One reference per ad unit; each is non-null only from a successful load until the ad is
	 * dismissed, fails to show, or the activity is destroyed.
	 */
	private RewardedAd adManagerRewardedAd;
	private RewardedAd rewardedAd;
	/**
	 * Shared by both ad units: any load sets it true, and either load callback sets it false,
	 * which the readiness checks depend on.
	 */
	private boolean adLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		setActivity(SplashActivity.this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Must run before the adapter is built below, because the adapter receives imageLoader at
		// construction.
		initDataSource();

		((ImageButton) findViewById(R.id.img_rate))
				.setOnClickListener(this::onRateClick);
		((ImageButton) findViewById(R.id.img_share))
				.setOnClickListener(this::onShareClick);
		((ImageButton) findViewById(R.id.img_feedback))
				.setOnClickListener(this::onFeedbackClick);
		videoAdsButton = findViewById(R.id.img_video_ads);
		videoAdsButton.setOnClickListener(this::onVideoAdClick);
		((Button) findViewById(R.id.img_lets_start))
				.setOnClickListener(this::onStartClick);

		moreAppsList = findViewById(R.id.list_more_apps);
		moreAppsList.setLayoutManager(
				new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
		moreAppsAdapter = new MoreAppsAdapter(imageLoader);
		moreAppsList.setAdapter(moreAppsAdapter);
		moreAppsAdapter.setOnMoreAppClickListener(this::onMoreAppClick);


		TextView txtPrivacy = findViewById(R.id.txt_privacy_policy);
		// If the string or span setup throws, the error is printed and the click listener below is
		// still attached.
		try {
			String privacyText = getString(R.string.privacy_policy);
			SpannableString content = new SpannableString(privacyText);
			// The underline spans the whole string, from 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, privacyText.length(), 0);
			txtPrivacy.setText(content);
		}catch (Exception e){
			e.printStackTrace();
		}
		txtPrivacy.setOnClickListener(this::onPrivacyClick);
		// Runs last because it uses moreAppsAdapter and videoAdsButton, which are assigned above.
		loadMoreApps();
	}

	/**
	 * Any exception from getInstance is logged, and imageLoader stays null. It is then passed to
	 * the adapter as null.
	 */
	private void initDataSource() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void openDashboard() {
		Intent intent = new Intent(getActivity(), DashboardActivity.class);
		// Request code 211 is the one onActivityResult reacts to when the dashboard returns.
		startActivityForResult(intent, 211);
	}

	private void onRateClick(View view) {
		rateApp();
	}

	private void onShareClick(View view) {
		shareApp();
	}

	private void onFeedbackClick(View view) {
		openFeedback();
	}

	private void onVideoAdClick(View view) {
		showVideoAdDialog();
	}

	private void onStartClick(View view) {
		openDashboardAfterAd();
	}

	private void onMoreAppClick(MoreAppData moreApp) {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			state.showAlertDialog(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);

		} else {
			// The package name of the tapped entry is passed on only when a network is available;
			// otherwise the connection alert is shown.
			ShareHelper.openApp(getActivity(), moreApp.package_name);
		}
	}

	private void onPrivacyClick(View view) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("web_url", ShareHelper.getPrivacyPolicyUrl(getActivity()));
		startActivityForResult(intent, 108);
	}

	/**
	 * The outer try logs any exception, so a failure at one step skips all the steps after it.
	 */
	public void loadMoreApps() {
		try {
			if (AdPolicy.isUpdateAvailable(getActivity())) {
				state.showUpdateDialog(getActivity());
			}
			// Removing Previous Entries
			moreApps.clear();
			// Clearing first means repeated calls replace the entries instead of appending
			// duplicates.
			moreApps.addAll(AdPolicy.getMoreAppList(getActivity()));
			moreAppsAdapter.setMoreApps(moreApps);
			updateVideoAdButton();
			try {
				final FrameLayout img_frm = findViewById(R.id.lay_add_display);
				ViewTreeObserver vto = img_frm.getViewTreeObserver();
				// Waits for layout because the frame's height is not known before then. The
				// listener removes itself first so it runs once; a frame taller than 250 dp in
				// pixels gets the direct ad, and any other height gets the banner.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						img_frm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						int height = img_frm.getHeight();
						Logger.logDebug(logTag, "Height img_frm: " + height);
						Logger.logDebug(logTag, "Height img_frm: " + AppUtils.dpToPx(250));
						if (height > AppUtils.dpToPx(250)) {
							loadDirectAd();
						} else {
							loadBannerAd();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// If the observer cannot be set up, the banner path is used directly.
				loadBannerAd();
			}
			// The preference defaults to false, so when it is absent checkProcessAd(true) runs.
			if (!AppUtils.getBooleanPref(getActivity(), "check_google_app_open_ad", Boolean.FALSE)) {
				checkProcessAd(true);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void onRateConfirm(DialogInterface dialog, int which) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The dialog is dismissed before the store is opened; a null dialog skips only the
			// dismiss.
			ShareHelper.openPlayStore(getActivity(), getPackageName());
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * An Ad Manager ad that is already ready takes priority over an AdMob one. With neither ready,
	 * the configured type decides: 5 loads Ad Manager, 4 loads AdMob, and any other value hides
	 * the video button and shows the no-video message. Loads started here pass false, so a failure
	 * may still try the other unit.
	 */
	private void onWatchVideoClick(DialogInterface dialog, int which) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (isAdManagerAdReady()) {
				showAdManagerRewardedVideo();
			} else if (isAdmobAdReady()) {
				showAdmobRewardedVideo();
			} else {
				int whichAd = AdPolicy.getRewardedVideoAdType(getActivity());
				Logger.logInfo(logTag, "whichRewardedVideoAdd::" + "which_ad_load>>" + whichAd);
				if (whichAd == 5) {
					loadAdManagerRewardedVideo(false);
				} else if (whichAd == 4) {
					loadAdmobRewardedVideo(false);
				} else {
					videoAdsButton.setVisibility(View.GONE);
					state.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc));
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void loadAdmobRewardedVideo(boolean isFallback) {
		// Starts a load only when no AdMob ad is held; while a load is pending the field is still
		// null.
		if (rewardedAd == null) {
			adLoading = true;
			showProgress(true);
			AdRequest adRequest = new AdRequest.Builder().build();
			final AdSettings2 adSettings = new AdSettings2();
			RewardedAd.load(getActivity(), adSettings.getAdmobRewardVideoId(getActivity()), adRequest,
					new RewardedAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull RewardedAd ad) {
							rewardedAd = ad;
							adLoading = false;
							showProgress(false);
							Logger.logInfo(logTag, "loadAdmobRewardedVideoAd onRewardedVideoAdLoaded");
							// adLoading was cleared just above, so the freshly loaded ad is shown
							// right away, since the user already asked for it.
							if (isAdmobAdReady()) {
								showAdmobRewardedVideo();
							}
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError adError) {
							rewardedAd = null;
							adLoading = false;
							Logger.logInfo(logTag, "loadAdmobRewardedVideoAd onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
							AdPolicy.incrementRewardedVideoAdMobError(getActivity());
							boolean loadBackupAd = false;
							// Fall back to the other ad unit once, when configured for it
							if (!isFallback) {
								// The fallback needs preference value 7 and a non-empty Ad Manager
								// id. The backup load passes true, so the chain stops: AdMob
								// fails, Ad Manager is tried with true, and if that also fails no
								// further load starts and the message appears.
								int whichAdd = AppUtils.getIntPref(getActivity(), "reward_video_add_data", 0);
								if (whichAdd == 7) {
									String adManagerId = new AdSettings2().getAdManagerRewardVideoId(getActivity());
									if (adManagerId.length() != 0) {
										loadBackupAd = true;
										loadAdManagerRewardedVideo(true);
									}
								}
							}
							// When a backup load started, the progress dialog stays up for it and
							// the loading count is raised; otherwise the progress closes and the
							// user is told no video is available.
							if (loadBackupAd) {
								AdPolicy.incrementRewardVideoLoadingCount(getActivity());
							} else {
								showProgress(false);
								state.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc));
								updateVideoAdButton();
							}
						}
					});
		}
	}

	public void loadAdManagerRewardedVideo(boolean isFallback) {
		// Mirrors the AdMob loader: it loads only when no Ad Manager ad is held, shows the ad as
		// soon as it arrives, and on failure may fall back once to the AdMob unit.
		if (adManagerRewardedAd == null) {
			adLoading = true;
			showProgress(true);
			AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
			final AdSettings2 adSettings = new AdSettings2();
			RewardedAd.load(getActivity(), adSettings.getAdManagerRewardVideoId(getActivity()), adRequest,
					new RewardedAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull RewardedAd ad) {
							adManagerRewardedAd = ad;
							adLoading = false;
							showProgress(false);
							Logger.logInfo(logTag, "loadAdManagerRewardedVideoAd onRewardedVideoAdLoaded");
							if (isAdManagerAdReady()) {
								showAdManagerRewardedVideo();
							}
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError adError) {
							adManagerRewardedAd = null;
							adLoading = false;
							Logger.logInfo(logTag, "loadAdManagerRewardedVideoAd onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
							AdPolicy.incrementRewardedVideoAdManagerError(getActivity());
							boolean loadBackupAd = false;
							// Fall back to the other ad unit once, when configured for it
							if (!isFallback) {
								// Same rule as the AdMob path: value 7 and a non-empty AdMob id
								// start a backup load marked true, so it cannot bounce back here.
								int whichAdd = AppUtils.getIntPref(getActivity(), "reward_video_add_data", 0);
								if (whichAdd == 7) {
									String admobId = new AdSettings2().getAdmobRewardVideoId(getActivity());
									if (admobId.length() != 0) {
										loadBackupAd = true;
										loadAdmobRewardedVideo(true);
									}
								}
							}
							if (loadBackupAd) {
								AdPolicy.incrementRewardVideoLoadingCount(getActivity());
							} else {
								showProgress(false);
								state.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc));
								updateVideoAdButton();
							}
						}
					});
		}
	}

	private void onAdmobRewarded(RewardItem rewardItem) {
		Logger.logInfo(logTag, "showAbmobRewardedVideo" + " onRewardedVideo! getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
		showProgress(false);
		removeAd();
		// Adds the base interval to the running total. For example, with a total of 0 and a base
		// of 600000, the total becomes 600000, and the next reward makes it 1200000, which the
		// video dialog shows as 20 minutes.
		long impressions = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0) + AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval", 0);
		AppUtils.putLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", impressions);
		// Records when this reward was earned.
		AppUtils.putLongPref(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
	}

	private void showAdmobRewardedVideo() {
		if (rewardedAd == null) {
			return;
		}

		// The callback is set before show so that dismissal, a failed show and a successful show
		// are all observed.
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				// Cleared because a rewarded ad object is shown once; leaving it null also lets
				// loadAdmobRewardedVideo start a fresh load next time.
				rewardedAd = null;
				showProgress(false);
				Logger.logInfo(logTag, "showAbmobRewardedVideo" + " onRewardedVideoAdClosed");
				if (rewardedAd != null) {
					rewardedAd = null;
				}
			}

			@Override
			public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
				rewardedAd = null;
				showProgress(false);
				Logger.logInfo(logTag, "showAbmobRewardedVideo" + " onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
				state.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc));
				updateVideoAdButton();
			}

			@Override
			public void onAdShowedFullScreenContent() {
				Logger.logDebug(AdPolicy.TAG, "showAbmobRewardedVideo" + " onAdShowedFullScreenContent");
				// The loading count rises when the ad actually appears on screen, not when it
				// loads.
				AdPolicy.incrementRewardVideoLoadingCount(getActivity());
			}
		});

		// onAdmobRewarded runs only when the user earns the reward, not when the ad merely closes.
		rewardedAd.show(getActivity(), this::onAdmobRewarded);
	}

	/**
	 * Same bookkeeping as onAdmobRewarded, for the Ad Manager unit.
	 */
	private void onAdManagerRewarded(RewardItem rewardItem) {
		Logger.logInfo(logTag, "showAdManagerRewardedVideo" + " onRewardedVideo! getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
		showProgress(false);
		removeAd();
		long impressions = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0) + AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval", 0);
		AppUtils.putLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", impressions);
		AppUtils.putLongPref(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
	}

	/**
	 * Mirrors showAdmobRewardedVideo for the Ad Manager reference: the callback is set first, and
	 * the field is cleared on dismissal or on a failed show.
	 */
	private void showAdManagerRewardedVideo() {
		if (adManagerRewardedAd == null) {
			return;
		}

		adManagerRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				adManagerRewardedAd = null;
				showProgress(false);
				Logger.logInfo(logTag, "showAdManagerRewardedVideo" + " onRewardedVideoAdClosed");
				if (adManagerRewardedAd != null) {
					adManagerRewardedAd = null;
				}
			}

			@Override
			public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
				adManagerRewardedAd = null;
				showProgress(false);
				Logger.logInfo(logTag, "showAdManagerRewardedVideo" + " onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
				state.showMessageDialog(getActivity(), getString(R.string.msg_no_video_desc));
				updateVideoAdButton();
			}

			@Override
			public void onAdShowedFullScreenContent() {
				Logger.logDebug(AdPolicy.TAG, "showAdManagerRewardedVideo" + " onAdShowedFullScreenContent");
				AdPolicy.incrementRewardVideoLoadingCount(getActivity());
			}
		});

		adManagerRewardedAd.show(getActivity(), this::onAdManagerRewarded);
	}

	/**
	 * Any exception while building or toggling the dialog is logged rather than thrown, so ad
	 * callbacks that call this cannot crash the screen.
	 */
	private void showProgress(boolean isVisible) {
		try {
			if (isVisible) {
				if (progressDialog2 == null) {
					progressDialog2 = new Dialog(getActivity());
					progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog2.setContentView(R.layout.dialog_custom_progress);
					// The user cannot cancel this dialog. It closes only through
					// showProgress(false) from an ad callback, or at onDestroy.
					progressDialog2.setCancelable(false);
					Window window = progressDialog2.getWindow();
					if (window != null) {
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						TextView textView = window.findViewById(R.id.txt_message);
						textView.setText(getString(R.string.loading));
						textView.setTextColor(getResources().getColor(R.color.clr_progress_loader));

						ProgressBar progressWheel = window.findViewById(R.id.custom_progress);
						LoaderDrawable drawable = new ProgressLoaderDrawable();
						drawable.setColor(getResources().getColor(R.color.clr_progress_loader));
						progressWheel.setIndeterminateDrawable(drawable);
					}
				}
				// A fallback load calls this again while the dialog is already visible, and this
				// check keeps it from being shown a second time.
				if (!progressDialog2.isShowing()) {
					progressDialog2.show();
				}
			} else {
				if (progressDialog2 != null) {
					// The dialog is cancelled and hidden but the field keeps it, so the next
					// showProgress(true) reuses it.
					progressDialog2.cancel();
					progressDialog2.hide();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public boolean isAdManagerAdReady() {
		// Ready means an ad is held and no load is pending. Because adLoading is shared, a pending
		// load of one unit makes a held ad of the other unit count as not ready.
		return adManagerRewardedAd != null && !adLoading;
	}

	public boolean isAdmobAdReady() {
		return rewardedAd != null && !adLoading;
	}

	public void openFeedback() {
		try {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				state.showAlertDialog(getActivity(),
						getString(R.string.title_connection),
						getString(R.string.msg_connection_not_available), false);

			} else {
				ShareHelper.sendFeedback(getActivity());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void openDashboardAfterAd() {
		// Hands openDashboard to processDirectAd as the action to run, with 1 as its second
		// argument.
		processDirectAd(this::openDashboard, 1);
	}

	public void rateApp() {
		try {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				state.showAlertDialog(getActivity(),
						getString(R.string.title_connection),
						getString(R.string.msg_connection_not_available), false);

			} else {
				showRateDialog();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void shareApp() {
		try {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				state.showAlertDialog(getActivity(),
						getString(R.string.title_connection),
						getString(R.string.msg_connection_not_available), false);

			} else {
				// Passes an empty string as the second argument.
				ShareHelper.shareApp(getActivity(), "");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void showRateDialog() {
		try {
			// Closes any earlier rate or video dialog first, so only one is held in rateDialog.
			dismissRateDialog();
			// The app name is substituted into both the title and the message formats.
			String title = String.format(getString(R.string.rate_us_title),
					"" + getString(R.string.app_name));
			String message = String.format(getString(R.string.rate_us_desc),
					"" + getString(R.string.app_name));
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setMessage(message);
			// The dialog cannot be cancelled by back or an outside tap; it closes only through its
			// two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.label_rate_us, this::onRateConfirm);
			builder.setNegativeButton(R.string.label_remind_later, (dialog, which) -> {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
			rateDialog = builder.create();
			rateDialog.show();
			// The button colours are set after show because AlertDialog buttons are available only
			// once the dialog has been shown.
			Button btnPositive = rateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			btnPositive.setTextColor(ContextCompat.getColor(getActivity(), R.color.btn_clr_positive));
			Button btnNegative = rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			btnNegative.setTextColor(ContextCompat.getColor(getActivity(), R.color.btn_clr_negative));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void showVideoAdDialog() {
		try {
			dismissRateDialog();
			// Uses the same total that the reward handlers write, converted to whole minutes with
			// truncation; 90000 ms shows as 1.
			long impressions = AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0) + AppUtils.getLongPref(getActivity(), "rewarded_video_ad_impressions_interval", 0);
			long minutes = TimeUnit.MILLISECONDS.toMinutes(impressions);
			String message = String.format(getString(R.string.msg_view_video_desc),
					"" + minutes);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.btn_video_ad));
			// The formatted message is parsed as HTML, so markup in the string resource is
			// rendered.
			builder.setMessage(Html.fromHtml(message));
			// Unlike the rate dialog, this one can be dismissed by back or an outside tap.
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.btn_watch_now, this::onWatchVideoClick);
			builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
			// Stored in rateDialog so dismissRateDialog and onDestroy close it as well.
			rateDialog = builder.create();
			rateDialog.show();
			Button btnPositive = rateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			btnPositive.setTextColor(getResources().getColor(R.color.colorAccent));
			Button btnNegative = rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			btnNegative.setTextColor(getResources().getColor(R.color.txt_light_gray));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The showing check guards the dismiss; the dialog is then cancelled and the field nulled, so
	 * the next call does nothing until a new dialog is assigned.
	 */
	private void dismissRateDialog() {
		try {
			if (rateDialog != null) {
				if (rateDialog.isShowing()) {
					rateDialog.dismiss();
				}
				rateDialog.cancel();
				rateDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The button is visible only when the ad type is non-zero and the stored flag is true; a
	 * missing flag defaults to false and hides it.
	 */
	public void updateVideoAdButton() {
		int ad_type = AdPolicy.getRewardedVideoAdType(getActivity());
		if (ad_type != 0) {
			boolean isRewardedVideo = AppUtils.getBooleanPref(getActivity(), "check_google_rewarded_video_ad", Boolean.FALSE);
			if (isRewardedVideo) {
				videoAdsButton.setVisibility(View.VISIBLE);
			} else {
				videoAdsButton.setVisibility(View.GONE);
			}
		} else {
			videoAdsButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to the dashboard's request code, and calls checkProcessAd(false) unless the
		// stored flag is set; an absent flag counts as false.
		if (requestCode == 211) {
			if (!AppUtils.getBooleanPref(getActivity(), "direct_add_progress", Boolean.FALSE)) {
				checkProcessAd(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Exit takes two back presses. The first arms TimedFlag for 3000 ms and shows a toast; a
		// second press while the flag is active sets RESULT_OK and finishes.
		if (TimedFlag.isActive()) {
			setResult(RESULT_OK);
			super.onBackPressed();
		} else {
			TimedFlag.activateFor(3000L);
			Toast.makeText(getActivity(), getString(R.string.exit_msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Closes the base class's dialogs, then this screen's rate, video and progress
			// dialogs, before detaching the list adapter and dropping both ad references.
			state.dismissDialogs();
			dismissRateDialog();
			showProgress(false);
			moreApps.clear();
			moreAppsAdapter.clearMoreApps();
			moreAppsList.removeAllViewsInLayout();
			moreAppsList.setAdapter(null);
			if (adManagerRewardedAd != null) {
				adManagerRewardedAd = null;
			}
			if (rewardedAd != null) {
				rewardedAd = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Placed outside the try, so the superclass teardown still runs if any cleanup step
		// throws.
		super.onDestroy();
	}
}
