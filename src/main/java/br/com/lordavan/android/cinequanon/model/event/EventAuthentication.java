package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.model.json.UserData;

/**
 * Class to represent update authentication fragments message data
 * 
 */
public class EventAuthentication {
	
	//Attributes ====================================================================================================

	/**
	 * Attribute to show that this message is the first access on the app
	 */
	private boolean isLogin;
	
	/**
	 * Attribute to show that this message is only a new register step
	 */
	private boolean isRegister;
	
	/**
	 * Attribute to show that this message is a new start screen step
	 */
	private boolean isStartScreen;
	
	/**
	 * Attribute to show that this message is a new timeline step
	 */
	private boolean isTimelineScreen;
	
	/**
	 * Current User Data
	 */
	private UserData userData;
	
	//Methods =======================================================================================================
	
	/**
	 * Login screen
	 */
	public void showLoginForm() {
		// Each show method sets exactly one flag and clears the other three, so at most one check
		// returns true. A new instance has all four false until a show method is called.
		this.isLogin = true;
		this.isRegister = false;
		this.isStartScreen = false;
		this.isTimelineScreen = false;
	}
	
	/**
	 * Indicate that this step is for login follow control
	 * 
	 * @return isLoginForm
	 */
	public boolean isLoginForm() {
		return this.isLogin;
	}
	
	/**
	 * Start screen
	 */
	public void showStartScreen() {
		this.isLogin = false;
		this.isRegister = false;
		this.isStartScreen = true;
		this.isTimelineScreen = false;
	}
	
	/**
	 * Indicate that this step is for start screen
	 * 
	 * @return isStartScreen
	 */
	public boolean isStartScreen() {
		return this.isStartScreen;
	}
	
	/**
	 * Register screen
	 */
	public void showRegisterForm(UserData userData) {
		// Only this step sets userData. The other show methods leave it as it was, so an earlier
		// value remains.
		this.isLogin = false;
		this.isRegister = true;
		this.isStartScreen = false;
		this.isTimelineScreen = false;
		this.userData = userData;
	}
	
	/**
	 * Return all current user data
	 * 
	 * @return the user data
	 */
	public UserData getUserData() {
		// Null unless showRegisterForm was called.
		return this.userData;
	}
	
	/**
	 * Indicate that this step is for register follow control
	 * 
	 * @return isRegisterForm
	 */
	public boolean isRegisterForm() {
		return this.isRegister;
	}
	
	/**
	 * Timeline screen
	 */
	public void showTimelineScreen() {
		this.isLogin = false;
		this.isRegister = false;
		this.isStartScreen = false;
		this.isTimelineScreen = true;
	}
	
	/**
	 * Indicate that this step is for timeline screen
	 * 
	 * @return isTimelineScreen
	 */
	public boolean isTimelineScreen() {
		return this.isTimelineScreen;
	}
	
}
