/*
 * Hosts the app's main screen: a lateral menu of sections, each backed by a fragment kept alive in
 * one container, a header whose text follows the chosen section, a login overlay, and the like,
 * rate and contact dialogs. onCreate sends the user to SplashActivity when the model has no
 * configuration; otherwise it wires the buttons, picks the start section through redirectToSplash
 * and opens the video player for a stored video push. Section clicks, menu and dark-layer taps and
 * a left-edge fling all go through toggleLateralMenu, whose open or closed state is read from the
 * width of the sidebar_margin spacer. While resumed, a Handler refreshes the model every minute,
 * and Facebook login results pass through callbackManager into a profile request whose JSON
 * reaches the registered JsonResultListener.
 */
package com.sybelia.videopass;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.sybelia.videopass.data.PushData;
import com.sybelia.videopass.data.User;
import com.sybelia.videopass.helper.PushDataStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * onCreate, onStart and onResume each check VideoPassModel's configuration and leave for
 * SplashActivity when it is null, so the screen is only built and refreshed once a configuration
 * exists.
 */
public class MainActivity extends SessionCheckActivity {
	
	/**
	 * Created in onCreate before the configuration check, so onActivityResult can forward to it
	 * even when the activity is about to finish.
	 */
	private CallbackManager callbackManager;
	/**
	 * Receives the Graph profile JSON; while null, profile results are dropped. Set through
	 * setResultListener.
	 */
	private JsonResultListener resultListener;
	
	/**
	 * Bridges a finished Graph "me" request to resultListener, read at completion time, so a
	 * listener set after the request started still gets the result.
	 */
	private class GraphProfileCallback implements GraphRequest.GraphJSONObjectCallback
	{
		@Override
		public void onCompleted(JSONObject object, GraphResponse response) {
			if(resultListener != null)
				resultListener.onResult(object);
		}
	}
	
	/**
	 * Callback for the profile JSON fetched after a Facebook login; the activity holds at most
	 * one, replaced by each setResultListener call.
	 */
	public interface JsonResultListener
	{
		public void onResult(JSONObject object);
	}
	
	/**
	 * Registered with LoginManager in onCreate. A success and a cancel can both end in a profile
	 * request; an error does nothing.
	 */
	private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
		
		@Override
		public void onSuccess(LoginResult loginResult) {
			// Uses the fresh token from the login result; the request runs asynchronously and
			// reports through GraphProfileCallback.
			GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphProfileCallback()).executeAsync();
		}

		@Override
		public void onCancel() {
			// A cancelled login can leave an earlier token in place; when one exists the profile
			// is fetched with it, so an already logged-in user is still reported to the listener.
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if(accessToken != null) {
				GraphRequest.newMeRequest(accessToken, new GraphProfileCallback()).executeAsync();
		    }
		}

		@Override
		public void onError(FacebookException error) {
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result to the Facebook SDK, which routes it to FacebookLoginCallback;
		// super runs first so the base class still sees every result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * First step of the feedback flow: asks whether the user likes the app, then replaces itself
	 * with LikeRateDialog on yes or LikeContactDialog on no. All three dialogs inflate the same
	 * like_dialog layout and differ only in texts and button actions.
	 */
	public static class LikeQuestionDialog extends DialogFragment
	{
		private class YesLikeClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v) 
			{
				// The follow-up dialog is shown through this fragment's manager first, and only
				// then does this one dismiss itself.
				new LikeRateDialog().show(getFragmentManager(), "YesLikeDialogMainFragment");
				
				dismiss();
			}
		}
		private class NoLikeClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v) 
			{
				new LikeContactDialog().show(getFragmentManager(), "NoLikeDialogMainFragment");
				
				dismiss();
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Inflated with a null parent because AlertDialog.Builder.setView attaches it; here
			// the title always shows the app name.
			View likeView = inflater.inflate(R.layout.like_dialog, null);
			
			((TextView) likeView.findViewById(R.id.like_dialog_title)).setText(R.string.app_name);
			((TextView) likeView.findViewById(R.id.like_dialog_descrition)).setText(R.string.like_question);
			
			Button yesLikeButton = (Button) likeView.findViewById(R.id.like_dialog_button_yes);
			yesLikeButton.setText(R.string.yes);
			yesLikeButton.setOnClickListener(new YesLikeClickListener());
			
			Button noLikeButton = (Button) likeView.findViewById(R.id.like_dialog_button_no);
			noLikeButton.setText(R.string.no);
			noLikeButton.setOnClickListener(new NoLikeClickListener());
			
			builder.setView(likeView);
			
			return builder.create();
		}
	}
	
	/**
	 * Second step after a yes answer: offers to open the store page or just close.
	 */
	public static class LikeRateDialog extends DialogFragment
	{
		private class RateStoreClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v) 
			{
				// ACTION_VIEW with a market: URI hands the page to whichever installed app handles
				// that scheme.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setData(Uri.parse("market://details?id=YOUR_APP_ID"));

				startActivity(goToMarket);	        					
				
				dismiss();
			}
		}
		private class RateDismissClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v) 
			{				
				dismiss();
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View likeView = inflater.inflate(R.layout.like_dialog, null);
			
			((TextView) likeView.findViewById(R.id.like_dialog_title)).setText(R.string.like_rate_title);
			((TextView) likeView.findViewById(R.id.like_dialog_descrition)).setText(R.string.like_rate_msg);
			
			Button yesLikeButton = (Button) likeView.findViewById(R.id.like_dialog_button_yes);
			yesLikeButton.setText(R.string.rate_it);
			yesLikeButton.setOnClickListener(new RateStoreClickListener());
			
			Button noLikeButton = (Button) likeView.findViewById(R.id.like_dialog_button_no);
			noLikeButton.setText(R.string.no_thanks);
			noLikeButton.setOnClickListener(new RateDismissClickListener());
			
			builder.setView(likeView);
			
			return builder.create();
		}
	}
	
	/**
	 * Second step after a no answer: offers to send feedback by e-mail or just close.
	 */
	public static class LikeContactDialog extends DialogFragment
	{
		private class ContactEmailClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v) 
			{
				// ACTION_SENDTO with a mailto: URI limits the chooser to e-mail apps; the subject
				// is the localized subject text, a space and the app version from the model.
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "feedback@mail.example", null));
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.like_contact_mail_subject) + " " + VideoPassModel.getInstance().getAppVersion());
				
				startActivity(Intent.createChooser(i, getString(R.string.like_contact_send_email)));				
				
				dismiss();
			}
		}
		private class DismissClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v) 
			{				
				dismiss();
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View likeView = inflater.inflate(R.layout.like_dialog, null);
			
			((TextView) likeView.findViewById(R.id.like_dialog_title)).setText(R.string.like_contact_title);
			((TextView) likeView.findViewById(R.id.like_dialog_descrition)).setText(R.string.like_contact_msg);
			
			Button yesLikeButton = (Button) likeView.findViewById(R.id.like_dialog_button_yes);
			yesLikeButton.setText(R.string.help_us);
			yesLikeButton.setOnClickListener(new ContactEmailClickListener());
			
			Button noLikeButton = (Button) likeView.findViewById(R.id.like_dialog_button_no);
			noLikeButton.setText(R.string.no);
			noLikeButton.setOnClickListener(new DismissClickListener());
			
			builder.setView(likeView);
			
			return builder.create();
		}
	}
	
	/**
	 * Callback for background refreshes whose outcome is ignored; it passes an empty first string
	 * and the "Main" label to ErrorHandlingCallback.
	 */
	private class SilentApiCallback extends ErrorHandlingCallback {
		public SilentApiCallback(Context context) {
			super(context, "", "Main");
		}

		@Override
		public void onComplete(boolean success, Throwable error, Object result) {

		}
	}
	
	/**
	 * Opens the first feedback dialog from the header's like button, using the activity's support
	 * fragment manager.
	 */
	private class LikeButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			new LikeQuestionDialog().show(getSupportFragmentManager(), "LikeDialogMainFragment");
		}
	}
	
	private class LogoutConfirmListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{				
			logout();
		}
	}
	
	/**
	 * Asks for confirmation before logging out; only the positive button logs out, while the
	 * negative one has no listener and just closes the dialog.
	 */
	private class LogoutClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			
			builder.setTitle(getString(R.string.logout));
			builder.setMessage(getString(R.string.logout_question));
			
			builder.setPositiveButton(getString(R.string.yes), new LogoutConfirmListener());
			builder.setNegativeButton(getString(R.string.no), null);
			
			AlertDialog dialog = builder.create();

			dialog.show();
		}
	}
	
	private class MenuButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			toggleLateralMenu();
		}
	}
	
	/**
	 * Attached to the dark layer over the main content, which toggleLateralMenu makes visible only
	 * while the menu is open, so a tap there closes the menu.
	 */
	private class CloseMenuClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			toggleLateralMenu();
		}
	}
	
	/**
	 * Starts the player in live mode: IS_LIVE true, player type 2, start time 0 and the localized
	 * live title, with every extra key read from string resources.
	 */
	private class LiveClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{	
			Intent playerIntent = new Intent(MainActivity.this, VideoPlayerActivity.class); 

			playerIntent.putExtra(getString(R.string.IS_LIVE), true);
			playerIntent.putExtra(getString(R.string.VIDEO_PLAYER_TYPE), 2);
			playerIntent.putExtra(getString(R.string.VIDEO_PLAYER_TIME), 0);
			playerIntent.putExtra(getString(R.string.VIDEO_PLAYER_TITLE), getString(R.string.live)); // Sets video title in player				

			MainActivity.this.startActivity(playerIntent);
		}
	}
	
	/**
	 * Handles a tap on any of the eight section buttons in the lateral menu; each instance carries
	 * the section name later passed to showSection and updateHeader.
	 */
	private class SectionClickListener implements View.OnClickListener
	{
		private String sectionName;
		
		public SectionClickListener(String sectionName) 
		{
			this.sectionName = sectionName;		
		}
		@Override
		public void onClick(View clickedButton) 
		{
			ToggleButton homeButton = (ToggleButton) findViewById(R.id.lateral_menu_home);
			ToggleButton bestOfButton = (ToggleButton) findViewById(R.id.lateral_menu_best_of);
			ToggleButton allVideosButton = (ToggleButton) findViewById(R.id.lateral_menu_all_videos);
			ToggleButton grandPrixButton = (ToggleButton) findViewById(R.id.lateral_menu_grand_prix);
			ToggleButton pastSeasonsButton = (ToggleButton) findViewById(R.id.lateral_menu_past_seasons);
			ToggleButton showsButton = (ToggleButton) findViewById(R.id.lateral_menu_shows);
			ToggleButton spoilerFreeButton = (ToggleButton) findViewById(R.id.lateral_menu_no_spoiler_section);
			ToggleButton myLikesButton = (ToggleButton) findViewById(R.id.lateral_menu_my_likes);

			// All eight buttons are unchecked and given the normal text style first, so exactly
			// one ends up highlighted below.
			homeButton.setChecked(false);
			homeButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);	
			
			bestOfButton.setChecked(false);
			bestOfButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);
			
			allVideosButton.setChecked(false);
			allVideosButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);	
			
			grandPrixButton.setChecked(false);
			grandPrixButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);
			
			pastSeasonsButton.setChecked(false);
			pastSeasonsButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);
			
			showsButton.setChecked(false);
			showsButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);
			
			spoilerFreeButton.setChecked(false);
			spoilerFreeButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);
			
			myLikesButton.setChecked(false);
			myLikesButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonText);

			// Re-checking is needed because a ToggleButton flips its own checked state before its
			// click listener runs; without it, tapping the already selected section would leave it
			// unchecked.
			if (clickedButton == homeButton)
			{
				homeButton.setChecked(true);
				homeButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);
			}
			else if (clickedButton == bestOfButton)
			{
				bestOfButton.setChecked(true);
				bestOfButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);
			}
			else if (clickedButton == allVideosButton)
			{
				allVideosButton.setChecked(true);
				allVideosButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);
			}
			else if (clickedButton == grandPrixButton)
			{
				grandPrixButton.setChecked(true);
				grandPrixButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);
			}
			else if (clickedButton == pastSeasonsButton)
			{
				pastSeasonsButton.setChecked(true);
				pastSeasonsButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);
			}
			else if (clickedButton == showsButton)
			{
				showsButton.setChecked(true);
				showsButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);

			}
			else if (clickedButton == spoilerFreeButton)
			{
				spoilerFreeButton.setChecked(true);
				spoilerFreeButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);
			}
			else if (clickedButton == myLikesButton)
			{
				myLikesButton.setChecked(true);
				myLikesButton.setTextAppearance(MainActivity.this, R.style.LateralMenuButtonTextPressed);
			}
			// The buttons sit in the open menu, so this toggle closes it before the new section is
			// shown.
			toggleLateralMenu();
			
			showSection(sectionName);
			
			updateHeader(sectionName);
		}
	}
	
	/**
	 * Fragment currently visible in tabs_frame_layout; null until the first showSection call.
	 */
	private Fragment currentFragment;
	
	/**
	 * Section name to fragment, filled on first use or when a fragment restored by the fragment
	 * manager is found by its tag.
	 */
	private HashMap<String, Fragment> fragmentCache = new HashMap<String, Fragment>();
	
	// Shows the section's fragment, creating and caching it on first use, and hides the current one
	private void showSection(String sectionName)
	{
    	// Looks in the cache first, then by tag in the fragment manager, so a section is
    	// instantiated at most once per activity. Example: Home first adds HomeFragment; BestOf
    	// then hides Home and adds BestOfFragment; Home again hides BestOf and shows the cached
    	// HomeFragment; a second Home tap commits an empty transaction.
    	Fragment fragment = fragmentCache.get(sectionName);
    	if (fragment == null && (fragment = getSupportFragmentManager().findFragmentByTag(sectionName)) != null)
    	{
    		// A section restored with a recreated screen is reused, not added again.
    		fragmentCache.put(sectionName, fragment);
    	}

    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	  
    	if(currentFragment == null)
    	{
	  		// On the first call after a recreation, restored fragments sit in the container
	  		// without being tracked by currentFragment, so each one in that container except the
	  		// target is hidden.
	  		for (Fragment restored : getSupportFragmentManager().getFragments())
	  			if (restored != fragment && restored.getId() == R.id.tabs_frame_layout)
	  				transaction.hide(restored);
	  		if(fragment == null)
	  		{
	  			fragment = Fragment.instantiate(this, getSectionClassName(sectionName));
	  			
	  			fragmentCache.put(sectionName, fragment);
	  			
	  			transaction.add(R.id.tabs_frame_layout, fragment, sectionName);
	  		}
	  		else
	  			transaction.show(fragment);
	  		
	  		currentFragment = fragment;
    	}
    	else if(currentFragment != fragment)
    	{	    			  		
	  		if(currentFragment != null)
	  			transaction.hide(currentFragment);	  		
    	
	  		if(fragment == null)
	  		{
	  			fragment = Fragment.instantiate(this, getSectionClassName(sectionName));
	  			
	  			fragmentCache.put(sectionName, fragment);
	  			
	  			transaction.add(R.id.tabs_frame_layout, fragment, sectionName);
	  		}
	  		else
	  			transaction.show(fragment);
	  	
	  		currentFragment = fragment;
    	}
    	
    	transaction.commit();
    	
    	// Runs the commit at once, so the added fragment is attached and findable by its tag
    	// before this method returns rather than on a later pass of the main thread.
    	getSupportFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Sets title and subtitle for a section and hides the spoiler-free default toggle in every
	 * named section but SpoilerFree, where it is shown on tablets or large screens and left as it
	 * was on other devices. AllVideos and MyPendingList leave the title text untouched, and an
	 * unknown name changes nothing.
	 */
	private void updateHeader(String sectionName) {
		if (sectionName.equals("Home")) {
			// Locale.US fixes English weekday and month names whatever the device language: full
			// weekday, full month, two-digit day and four-digit year, taken from the model's
			// server date rather than the device clock.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"EEEE, MMMM dd, yyyy", Locale.US);
			Date date = VideoPassModel.getInstance().getCurrentServerDate();
			((TextView)findViewById(R.id.title)).setText(formatter.format(date));
			((TextView)findViewById(R.id.subtitle)).setText("");
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);

		} else if (sectionName.equals("BestOf")) {
			((TextView)findViewById(R.id.title)).setText(R.string.section_bestof_title);
			((TextView)findViewById(R.id.subtitle)).setText("");
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);


		} else if (sectionName.equals("AllVideos")) {
			// The fragment sets its own title and count, also when shown again.
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);
		} else if (sectionName.equals("GrandPrix")) {
			// Title is the latest season year followed by the localized Season word, the same text
			// put on the menu's grand prix button in onCreate.
			String season = String.format("%d %s",
					VideoPassModel.getInstance().getLatestYear(), getString(R.string.Season));
			((TextView)findViewById(R.id.title)).setText(season);
			((TextView)findViewById(R.id.subtitle)).setText("");
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);

		} else if (sectionName.equals("PastSeasons")) {
			((TextView)findViewById(R.id.title)).setText(R.string.past_seasons);
			((TextView)findViewById(R.id.subtitle)).setText("");
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);

		} else if (sectionName.equals("Shows")) {
			((TextView)findViewById(R.id.title)).setText(R.string.section_shows_title);
			((TextView)findViewById(R.id.subtitle)).setText("");
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);

		} else if (sectionName.equals("SpoilerFree")) {
			((TextView)findViewById(R.id.title)).setText(R.string.spoiler_free);
			((TextView)findViewById(R.id.subtitle)).setText("");
			if (AppUtils.isTablet(this) || AppUtils.isLargeScreen(this)) {

			findViewById(R.id.spoiler_free_set_default).setVisibility(View.VISIBLE);
			}

		} else if (sectionName.equals("MyLikes")) {
			((TextView)findViewById(R.id.title)).setText(R.string.my_likes);
			((TextView)findViewById(R.id.subtitle)).setText("");
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);

		} else if (sectionName.equals("MyPendingList")) {
			findViewById(R.id.spoiler_free_set_default).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps each known section name to its fragment class name; any other name yields an empty
	 * string, which Fragment.instantiate cannot load.
	 */
	private String getSectionClassName(String sectionName)
	{
		return  sectionName.equals("Home") ? HomeFragment.class.getName() :
				sectionName.equals("BestOf") ? BestOfFragment.class.getName() :
				sectionName.equals("AllVideos") ? AllVideosFragment.class.getName() :
				sectionName.equals("GrandPrix") ? CurrentSeasonFragment.class.getName() :
				sectionName.equals("PastSeasons") ? PreviousSeasonsFragment.class.getName() :
				sectionName.equals("Shows") ? ShowsFragment.class.getName() :
				sectionName.equals("SpoilerFree") ? SpoilerFreeFragment.class.getName() :
				sectionName.equals("MyLikes") ? MyLikesFragment.class.getName() :
				sectionName.equals("MyPendingList") ? MyPendingListFragment.class.getName() : "";
	}
	
	/**
	 * Stores the spoiler-free default only when the toggle differs from the model's current value,
	 * so a change that matches the stored value never calls setSession.
	 */
	private class SpoilerFreeToggleListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if(isChecked != VideoPassModel.getInstance().isNoSpoiler(MainActivity.this))
				VideoPassModel.getInstance().setSession(MainActivity.this, isChecked);
		}
	}
	
	// Opens the lateral menu when it is closed and closes it otherwise
	private void toggleLateralMenu()
	{
		// sidebar_margin is a spacer whose width encodes the menu state: 0 means closed, and any
		// other width, including one reached mid-animation, counts as open.
		final LinearLayout dummyLayout = (LinearLayout) findViewById(R.id.sidebar_margin);
		final FrameLayout realLayout = (FrameLayout) findViewById(R.id.leftside_menu_layout);
		LinearLayout.LayoutParams dummyParams = (LinearLayout.LayoutParams) dummyLayout.getLayoutParams();
		
		final View leftDarkLayer = findViewById(R.id.dark_layer_leftside_menu);
		View mainDarkLayer = findViewById(R.id.dark_layer_main_layout);
		
		Resources res = getResources();
		
		int initWidth = 0;
		int endWidth = 0;
		
		// Opening: the spacer grows from 0 to lateral_menu_width while the menu layout slides in
		// from half that width to the left. With a width resolving to 300 px, the spacer goes from
		// 0 to 300 and translationX from -150 to 0, both over 500 ms; the int cast drops any
		// fraction of the pixel size.
		if(dummyParams.width == 0)
		{
			initWidth = 0;
			endWidth = (int) res.getDimension(R.dimen.lateral_menu_width);
			    
		    final ObjectAnimator normalAnim = ObjectAnimator.ofFloat(realLayout, "translationX", -res.getDimension(R.dimen.lateral_menu_width)/2, 0);
		    normalAnim.setDuration(500);
		    
		    normalAnim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					menuIdle = true;
					
					TagLogger.logWarning("openCloseLateralMenu", "Finished!!");
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					menuIdle = true;
					
					TagLogger.logWarning("openCloseLateralMenu", "Finished!!");
				}
			});
		    menuIdle = false;
		    TagLogger.logWarning("openCloseLateralMenu", "Started!!");
		    normalAnim.start();
		    // The menu's own dark layer fades out and the main one fades in, so the main content
		    // dims and a tap on it reaches CloseMenuClickListener.
		    leftDarkLayer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			leftDarkLayer.setVisibility(View.GONE);
			
			mainDarkLayer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mainDarkLayer.setVisibility(View.VISIBLE);
		} 
		else
		{
			// Closing mirrors opening: spacer width from lateral_menu_width back to 0, slide from
			// 0 to minus half the width, and the dimming moves back onto the menu.
			initWidth = (int) res.getDimension(R.dimen.lateral_menu_width);
			endWidth = 0;
			
		    final ObjectAnimator normalAnim = ObjectAnimator.ofFloat(realLayout, "translationX", 0, -res.getDimension(R.dimen.lateral_menu_width)/2);
		    normalAnim.setDuration(500);
		    
		    normalAnim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					menuIdle = true;
					
					TagLogger.logWarning("openCloseLateralMenu", "Finished!!");
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					menuIdle = true;
					
					TagLogger.logWarning("openCloseLateralMenu", "Finished!!");
				}
			});
		    menuIdle = false;
		    TagLogger.logWarning("openCloseLateralMenu", "Started!!");
		    normalAnim.start();
		    leftDarkLayer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			leftDarkLayer.setVisibility(View.VISIBLE);
			
			mainDarkLayer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mainDarkLayer.setVisibility(View.GONE);
		}    
	    // Animating the spacer's layout width, not a translation, makes the parent lay out again
	    // on each frame; the update listener re-reads the params every time and writes the
	    // animated integer back.
	    ValueAnimator widthAnimator = ValueAnimator.ofInt(initWidth, endWidth);
	     
	    widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	        @Override
	        public void onAnimationUpdate(ValueAnimator valueAnimator) {
	            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dummyLayout.getLayoutParams();
	            params.width = (Integer) valueAnimator.getAnimatedValue();
	            dummyLayout.setLayoutParams(params);
	        }

	    });	    

	    widthAnimator.setDuration(500);
	    widthAnimator.start();
		
	}

	/**
	 * Clears the remembered login, shows the login overlay with a fade, clears the session, and
	 * logs out of Facebook only when a Facebook token exists.
	 */
	private void logout()
	{
		VideoPassModel.getInstance().clearRemember(this);
		
		View available = findViewById(R.id.loging_layout);
		available.setVisibility(View.VISIBLE);
		available.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

		VideoPassModel.getInstance().clearSession();

		if(AccessToken.getCurrentAccessToken() != null)
			LoginManager.getInstance().logOut();
	}
	
	/**
	 * Set by onDown when a touch begins at the left edge with the menu closed; the next fling
	 * clears it whether or not that fling opens the menu.
	 */
	private boolean menuOpenPending;
	
	/**
	 * Built in onCreate only when a configuration exists; stays null when onCreate leaves for the
	 * splash screen.
	 */
	private GestureDetectorCompat gestureDetector;
	
	private class MenuGestureListener implements GestureDetector.OnGestureListener	{
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			return false;
		}

		/**
		 * Opens the menu on a fling of at least 500 px per second horizontally, but only after an
		 * edge down and while the menu is still closed. The absolute value is compared, so a fling
		 * at -650 px/s passes as well as one at 650.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) 
		{
			Log.v("MenuTouch", "e1: (" + e1.getRawX() + ", " + e1.getRawY() + ") e2: (" + e2.getRawX() + ", " + e2.getRawY() + ") velocityX: " + velocityX + " velocityY: " + velocityY + " e2 action: " + e2.getAction());
			
			boolean result = false;
			
			if(menuOpenPending)
			{				
				menuOpenPending = false;
				
				if(Math.abs(velocityX) >= 500)
				{
					LinearLayout dummyLayout = (LinearLayout) findViewById(R.id.sidebar_margin);
					
					LinearLayout.LayoutParams dummyParams = (LinearLayout.LayoutParams) dummyLayout.getLayoutParams();
					if(dummyParams.width == 0)
					{
						toggleLateralMenu();
						
						result = true;
					}
				}
			}
			
			return result;
		}

		@Override
		public void onShowPress(MotionEvent event) {}

		@Override
		public void onLongPress(MotionEvent event) {}

		/**
		 * Returning true makes dispatchTouchEvent keep this down from the views below, so an edge
		 * swipe does not also act on them; other downs return false and pass through.
		 */
		@Override
		public boolean onDown(MotionEvent event) 
		{
			boolean result = false;
			
			// A swipe can only open the menu when it starts at the left edge and the menu is closed
			if(event.getRawX() < AppUtils.dpToPx(20, MainActivity.this))
			{
				Log.v("MenuTouch", "down e action: " + event.getAction());
				
				LinearLayout dummyLayout = (LinearLayout) findViewById(R.id.sidebar_margin);
				
				LinearLayout.LayoutParams dummyParams = (LinearLayout.LayoutParams) dummyLayout.getLayoutParams();
				
				if(dummyParams.width == 0)
				{					
					menuOpenPending = true;
					
					result = true;
				}
			}
			
			return result;
		}
	};	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// The detector sees each event first; when it reports the event handled, an edge down or a
		// fling that opened the menu, super is skipped and the views below never get it. While
		// gestureDetector is null the method returns false without dispatching.
		return gestureDetector != null && (gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev));
	}
	
	/**
	 * Replaces any previous listener; passing null stops profile results from being delivered.
	 */
	public void setResultListener(JsonResultListener listener) {
		this.resultListener = listener;
	}
	
	/**
	 * flag is a View visibility constant such as View.GONE; nothing happens when the layout has no
	 * progress_bar_login view.
	 */
	public void setLoginProgressVisibility(int flag) {
		View view = findViewById(R.id.progress_bar_login);
		if (view != null) view.setVisibility(flag);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The SDK is initialized before the callback manager is created and registered with
		// LoginManager.
		FacebookSdk.sdkInitialize(getApplicationContext());

		callbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());

		// Without a configuration the activity hands over to SplashActivity and finishes; the
		// layout is never set, so neither the screen nor the gesture detector is built.
		if(VideoPassModel.getInstance().getConfiguration() == null)
		{
			Intent goToSplashIntent = new Intent(MainActivity.this, SplashActivity.class); 
			startActivity(goToSplashIntent);
			finish();
		}
		else
		{
			if (AppUtils.isTablet(this) || AppUtils.isLargeScreen(this)) {
		        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
		        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			// requestWindowFeature has to come before setContentView; Android throws once content
			// has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);				
			
			gestureDetector = new GestureDetectorCompat(MainActivity.this, new MenuGestureListener());
			
			// The saved value is applied before the listener is attached, so restoring it does not
			// call setSession.
			final ToggleButton spoilerFreeOption = (ToggleButton) findViewById(R.id.spoiler_free_set_default);
			spoilerFreeOption.setChecked(VideoPassModel.getInstance().isNoSpoiler(this));
			spoilerFreeOption.setOnCheckedChangeListener(new SpoilerFreeToggleListener());
			
			
			// The loading and favorites-confirmation overlays start hidden; onBackPressed closes a
			// visible confirmation overlay before anything else.
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			findViewById(R.id.favdel_confirmation_layout).setVisibility(View.GONE);
			 
			findViewById(R.id.like_menu_button).setOnClickListener(new LikeButtonClickListener());
			findViewById(R.id.logout_button).setOnClickListener(new LogoutClickListener());
			findViewById(R.id.leftside_menu_button).setOnClickListener(new MenuButtonClickListener());
			findViewById(R.id.dark_layer_main_layout).setOnClickListener(new CloseMenuClickListener());
			
			// Initial dimming matches the closed menu: the menu's own dark layer shows and the
			// main one is hidden, the reverse of the open state set by toggleLateralMenu.
			findViewById(R.id.dark_layer_leftside_menu).setVisibility(View.VISIBLE);
			findViewById(R.id.dark_layer_main_layout).setVisibility(View.GONE);
			
			// The spacer starts at width 0, the closed state that each menu check reads.
			LinearLayout dummyLayout = (LinearLayout) findViewById(R.id.sidebar_margin);
			LinearLayout.LayoutParams dummyParams = (LinearLayout.LayoutParams) dummyLayout.getLayoutParams();
			dummyParams.width = 0;
			dummyLayout.setLayoutParams(dummyParams);
				
			// The login overlay stays visible unless the model holds a logged-in session, in which
			// case the user name is shown and the overlay hidden.
			if(VideoPassModel.getInstance().getSessionData() != null && VideoPassModel.getInstance().getSessionData().isLoggedIn())
			{
				showUsername();
				findViewById(R.id.loging_layout).setVisibility(View.GONE);
			}
					
			findViewById(R.id.lateral_menu_home).setOnClickListener(new SectionClickListener("Home"));
			findViewById(R.id.lateral_menu_best_of).setOnClickListener(new SectionClickListener("BestOf"));
			findViewById(R.id.lateral_menu_all_videos).setOnClickListener(new SectionClickListener("AllVideos"));
			findViewById(R.id.lateral_menu_grand_prix).setOnClickListener(new SectionClickListener("GrandPrix"));
			findViewById(R.id.lateral_menu_past_seasons).setOnClickListener(new SectionClickListener("PastSeasons"));
			findViewById(R.id.lateral_menu_shows).setOnClickListener(new SectionClickListener("Shows"));
			findViewById(R.id.lateral_menu_no_spoiler_section).setOnClickListener(new SectionClickListener("SpoilerFree"));
			findViewById(R.id.lateral_menu_my_likes).setOnClickListener(new SectionClickListener("MyLikes"));
			
			final FrameLayout realLayout = (FrameLayout) findViewById(R.id.main_content_layout);
			// The measured width is only known after the first layout pass, hence the global
			// layout listener.
			realLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() 
				{
					// The listener removes itself on its first call, with the method renamed in
					// JELLY_BEAN on newer systems and the deprecated name before, so the width is
					// fixed only once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						realLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						realLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					
					// Fix the content width to its first laid-out width
					LinearLayout.LayoutParams realParams = (LinearLayout.LayoutParams) realLayout.getLayoutParams();
					realParams.width = realLayout.getWidth();
					realLayout.setLayoutParams(realParams);
				}
			});	
			
			// The login overlay's pager; onBackPressed treats its page 0 as the first page.
			final ViewPager viewPager = (ViewPager) findViewById(R.id.login_view_pager);
			
			LoginPagerAdapter adapter = new LoginPagerAdapter(this);
			
			viewPager.setAdapter(adapter);
			
			findViewById(R.id.live_button).setOnClickListener(new LiveClickListener());
			
			// The on, off and current texts all get the season text, since a ToggleButton replaces
			// its text with textOn or textOff whenever its checked state changes.
			ToggleButton grandPrixSeasonButton = ((ToggleButton)findViewById(R.id.lateral_menu_grand_prix));
			String season = String.format("%d %s",VideoPassModel.getInstance().getLatestYear(),getString(R.string.Season));
			grandPrixSeasonButton.setTextOn(season);
			grandPrixSeasonButton.setTextOff(season);
			grandPrixSeasonButton.setText(season);
			
			// Sets the live button's visibility and opens the default section with its menu button
			// checked.
			redirectToSplash();
			
			// A launch carrying PUSH_ID opens the player only when the stored push data is of type
			// video; the store is cleared first, so the same push does not open the player again.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("PUSH_ID")) {
				PushData pushdata = PushDataStore.loadPushData(this);

				boolean isVideo = pushdata != null && "video".equals(pushdata.getType());

				if (isVideo) {

					PushDataStore.savePushData(this, null);

					Intent playerIntent = new Intent(this, VideoPlayerActivity.class);
					
					playerIntent.putExtra(getString(R.string.VIDEO_UID), pushdata.getNid());
					startActivity(playerIntent);
				}
			}
			
			// Reports the screen view to the Tag Manager data layer under the fixed screenName.
			TagManager.getInstance(this).getDataLayer().pushEvent("openScreen", DataLayer.mapOf("screenName", screenName));
		}
	}
	
	private final String screenName = "Home Screen";
   	
   	/**
   	 * True while no menu slide animation runs; toggleLateralMenu sets it false at the start and
   	 * true when the slide ends or is cancelled.
   	 */
   	private boolean menuIdle = true;

    @Override 
    protected void onResume() 
    {
        // super.onResume runs in both branches, as Android requires, even when the activity is
        // about to leave for the splash screen.
        if(VideoPassModel.getInstance().getConfiguration() == null)
		{
			super.onResume();
			Intent goToSplashIntent = new Intent(MainActivity.this, SplashActivity.class); 
			startActivity(goToSplashIntent);
			finish();
		}
        else
        {
    		// A new Handler on each resume; the first refresh runs 60 s after resuming, and the
    		// runnable then re-posts itself.
    		refreshHandler = new Handler();

    		// Refresh the model every minute while the activity is in the foreground
    		refreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
    	            // Only the events-list call reacts to its result, by updating the live button;
    	            // the status and data refreshes use SilentApiCallback.
    	            VideoPassModel.getInstance().fetchEventsList(MainActivity.this, new EventsListApiCallback(MainActivity.this));
    				VideoPassModel.getInstance().refreshStatus(MainActivity.this, new SilentApiCallback(MainActivity.this));
    				VideoPassModel.getInstance().refreshData(MainActivity.this, new SilentApiCallback(MainActivity.this));

					// The null check ends the chain once onPause has dropped the handler.
					if (refreshHandler != null) 
	            		refreshHandler.postDelayed(this, 60000);
					
			}}, 60000);
    		
        	super.onResume();
        }
    }
    
    @Override 
    protected void onPause() 
    {
        super.onPause();
        
        // Removing all callbacks and dropping the handler stops the refresh loop while paused;
        // onResume starts a new one.
        if (refreshHandler != null) {
        	refreshHandler.removeCallbacksAndMessages(null);
        	refreshHandler = null;
        }
    }
    
    private Handler refreshHandler;
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Shows the live button only while the model reports a live event.
     */
    public void updateLiveButton() {
    	if (VideoPassModel.getInstance().isLive()) {
    		findViewById(R.id.live_button).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.live_button).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Same configuration check as onCreate and onResume, with super.onStart called in both
     * branches.
     */
    @Override 
    protected void onStart() 
    {
        if(VideoPassModel.getInstance().getConfiguration() == null)
		{
			super.onStart();
			Intent goToSplashIntent = new Intent(MainActivity.this, SplashActivity.class); 
			startActivity(goToSplashIntent);
			finish();
		}
        else
            super.onStart();
    }
    
    /**
     * Sets the live button and opens the default section: SpoilerFree when the user's no-spoiler
     * setting is on, Home otherwise, checking and styling its menu button as a tap would, but
     * without toggling the menu.
     */
    public void redirectToSplash()
    {	
    	if (VideoPassModel.getInstance().isLive()) {
    		findViewById(R.id.live_button).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.live_button).setVisibility(View.GONE);
    	}

    	if (VideoPassModel.getInstance().isNoSpoiler(this)) {
    		showSection("SpoilerFree");
    		updateHeader("SpoilerFree");
    		
    		ToggleButton menuButton = ((ToggleButton)findViewById(R.id.lateral_menu_no_spoiler_section));
    		
    		menuButton.setChecked(true);
    		menuButton.setTextAppearance(this, R.style.LateralMenuButtonTextPressed);
    	} else
		{
    		showSection("Home");
    		updateHeader("Home");
    		
    		ToggleButton menuButton = ((ToggleButton)findViewById(R.id.lateral_menu_home));
    		
    		menuButton.setChecked(true);
    		menuButton.setTextAppearance(this, R.style.LateralMenuButtonTextPressed);
		}
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Back first closes the favorites confirmation overlay, then steps the login pager back to
    	// its first page, and only on page 0 with no overlay falls through to the default back
    	// handling.
    	View confirmationLayout = findViewById(R.id.favdel_confirmation_layout);
    	
    	if(confirmationLayout.getVisibility() == View.VISIBLE)
    	{
	   		confirmationLayout.setVisibility(View.GONE);
			confirmationLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    	}
    	else
    	{
    		ViewPager loginPager = (ViewPager) findViewById(R.id.login_view_pager);
    		
    		if(loginPager.getCurrentItem() == 0)
    		{
    			super.onBackPressed();
    		}
    		else
    			loginPager.setCurrentItem(0);
    	}
    }
    
    /**
     * A String overload beside Activity's setTitle(CharSequence); calls with a String argument
     * land here and write the header's title view, not the window title.
     */
    public void setTitle(String title)
    {
    	((TextView)findViewById(R.id.title)).setText(title);
    }
    
    public void setSubtitle(String subtitle)
    {
    	((TextView)findViewById(R.id.subtitle)).setText(subtitle);
    }

	/**
	 * Shows the session user's name, falling back to the e-mail, then to empty text; with no
	 * session the view is left unchanged.
	 */
	public void showUsername() {
		User userData = VideoPassModel.getInstance().getSessionData();

		if (userData != null) {
			TextView usernameTextView = (TextView) findViewById(R.id.username_text);
			
			if (userData.getName() != null) {
				usernameTextView.setText(userData.getName());
			} else if (userData.getEmail() != null) {
				usernameTextView.setText(userData.getEmail());
			} else
				usernameTextView.setText("");
		}
	}

	/**
	 * Only a successful events-list fetch updates the live button; a failure leaves the button as
	 * it was.
	 */
	private class EventsListApiCallback extends ErrorHandlingCallback {
		public EventsListApiCallback(Context context) {
			super(context, "events_list", "Main");
		}

		@Override
		public void onComplete(boolean success, Throwable error, Object result) {
			if (success) {
    			updateLiveButton();
			}
		}
	}
}
