/*
 * Maps the NetworkAdapter operations onto the Google Play games client held by the activity;
 * login, logout, achievements, leaderboards and scores all go through
 * mActivity.getGooglePlayServices(). A login is posted through a Handler on the calling thread and
 * then moved onto the UI thread. On success the current player is loaded, and the result is
 * reported through onLoginComplete or onLoginError. Subclasses can override loadGameUser to use
 * the player; the base version accepts any player.
 */
package com.brilavan.framework.socnet;

import android.os.Handler;

import com.brilavan.framework.BaseActivity;
import com.brilavan.framework.Logger;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

public class GooglePlayServicesAdapter extends NetworkAdapter
{
	static String TAG = "[GooglePlayServicesAdapter]";
	
	int lastOutboundWishCountFromServer = -1;
	
	/**
	 * Returns null unless the games client is connected.
	 */
	Player getCurrentPlayer()
	{
		Player current_player = null;

		if (mActivity.getGooglePlayServices().isConnectedGames())
			current_player = Games.Players.getCurrentPlayer(mActivity.getGooglePlayServices().getGoogleApiClient());

		return current_player;
	}
	
	/**
	 * Returns null unless the Plus client is connected.
	 */
	Person getCurrentPerson() 
	{
		Person current_person = null;

		if (mActivity.getGooglePlayServices().isConnectedPlus())
			current_person = Plus.PeopleApi.getCurrentPerson(mActivity.getGooglePlayServices().getGoogleApiClient());

		return current_person;
	}
	
	public GooglePlayServicesAdapter(BaseActivity activity)
	{
		super(activity);
		Logger.info(TAG+" create adapter");
	}

	@Override
	public boolean isLogged()
	{
		return mActivity.getGooglePlayServices().isLogged();
	}
	
	/**
	 * Errors pass straight to onLoginError. Completion does not report success itself; it goes
	 * through LoadUserProfile, which chooses between onLoginComplete and onLoginError.
	 */
	public void loginInternal()
	{
		mActivity.getGooglePlayServices().login(new GooglePlayServicesSingleton.LoginListener()
		{
			
			@Override
			public void onError(int error)
			{
				Logger.error(TAG+" login error: "+error);
				onLoginError(error);
			}
			
			@Override
			public void onComplete()
			{
				Logger.info(TAG+" login completed. Trying to load user profile.");
				LoadUserProfile();
			}

			
		});
	}
	
	/**
	 * Clears the cancel flag, then defers loginInternal with a zero-delay post so it runs after
	 * this call returns; returning true only means the attempt was scheduled.
	 */
	@Override
	public boolean login()
	{
		mActivity.getGooglePlayServices().setFlagLoginCancel(false);
		
		final Handler timerHandler = new Handler();
		timerHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						loginInternal();
					}
		        });
		    }
		}, 0);
		
		return true;
	}
	
	/**
	 * Reports success, or network_type_error_general_fail, through the adapter callbacks and
	 * returns the matching result.
	 */
	@Override
	public boolean logout()
	{
		Logger.info(TAG+" start logout");
		if (mActivity.getGooglePlayServices().logout(true) == true)
		{
			onLogoutComplete();
			return true;
		}
		
		onLogoutError(network_type_error_general_fail);
		return false;
	}
	
	/**
	 * Expects a JSON array of ids; for example ["a1","a2"] unlocks a1, then a2. With no connected
	 * client it returns false. Malformed or null JSON, or a failing unlock, is logged and gives
	 * false, but ids unlocked before the failure stay unlocked.
	 */
	public boolean syncAchievements(String achievement_ids)
	{
		if (mActivity.getGooglePlayServices().getGoogleApiClient()==null)
		{
			Logger.info(TAG+" syncAchievement have no game client");
			return false;
		}
		
		if (mActivity.getGooglePlayServices().getGoogleApiClient().isConnected()==false)
		{
			Logger.info(TAG+" syncAchievement not connected");
			return false;
		}
		
		boolean result = false;
		
		try
		{
			Gson gson = new Gson();
			String[] ids = gson.fromJson(achievement_ids, String[].class);
			for (String achievement : ids)
			{
				Games.Achievements.unlock(mActivity.getGooglePlayServices().getGoogleApiClient(), achievement);
			}
			
			result = true;
		} 
		catch(Exception ex)
		{
			Logger.info(TAG+" synchronizing achievements exception: " + ex.toString());
		}
		
		return result;
	}

	/**
	 * Unlike syncAchievements, this checks login state rather than client connection, and it
	 * unlocks one id.
	 */
	@Override
	public boolean processAchievement(String info)
	{
		if (isLogged()==false)
		{
			Logger.info(TAG+" processAchievement error: no login");
			return false;
		}
		
		Logger.info(TAG+" processAchievement for: "+info);

		Games.Achievements.unlock(mActivity.getGooglePlayServices().getGoogleApiClient(), info);
		return true;
	}
	
	/**
	 * A missing login is only logged and the call still goes ahead; only a null activity returns
	 * false.
	 */
	@Override
	public boolean showLeaderboard(String info)
	{
		if (isLogged()==false)
		{
			Logger.info(TAG+" showLeaderboard error: no login");
		}
		
		if (mActivity==null)
		{
			Logger.error(TAG+" showLeaderboard activity is null.");
			return false;
		}
		
		Logger.info(TAG+" begi show leaderboard: "+info);

		return mActivity.getGooglePlayServices().showLeaderboard(this, info);
	}
	
	
	@Override
	public boolean sendScores(String category, int value)
	{
		return mActivity.getGooglePlayServices().sendScores(category, value);
	}
	
	@Override
	public boolean showAchievments()
	{
		if (isLogged()==false)
		{
			Logger.info(TAG+" showAchievments error: no login");
		}
		
		if (mActivity==null)
		{
			Logger.error(TAG+"showAchievments activity is null.");
			return false;
		}
		
		return mActivity.getGooglePlayServices().showAchievments(this);
	}

	
	/**
	 * Hook for subclasses: returning false makes LoadUserProfile report a login error. The base
	 * version returns true, even for a null player.
	 */
	protected boolean loadGameUser(Player user_profile)
	{
		return true;
	}
	
	
	/**
	 * A login counts as complete only when the games client is connected and loadGameUser accepts
	 * the player; every other case ends in network_type_error_general_fail.
	 */
	void LoadUserProfile()
	{
		boolean loadResult = false;
		
		if (mActivity.getGooglePlayServices().isConnectedGames())
		{
			loadResult = loadGameUser(Games.Players.getCurrentPlayer(mActivity.getGooglePlayServices().getGoogleApiClient()));
			
			if (loadResult)
			{
				Logger.info(TAG+" loading user profile from game client");
			}

		}
		
		if (loadResult == false)
		{
			Logger.info(TAG+" can't get user profile. No connected clients");
			onLoginError(network_type_error_general_fail);
		}
		else
		{
			onLoginComplete();
		}
	}
	
	@Override
	protected void onLoginComplete()
	{
		super.onLoginComplete();
	}
	
	@Override
	protected void onLogoutComplete()
	{
		super.onLogoutComplete();
	}
}
